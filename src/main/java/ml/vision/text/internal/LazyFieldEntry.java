/*
 * Wraps a map entry whose value is a LazyFieldValue, forwarding the key and sending setValue on to
 * that lazy value.
 */
package ml.vision.text.internal;

import java.util.Map;

public final class LazyFieldEntry implements Map.Entry {
  public final Map.Entry entry;

  public LazyFieldEntry(Map.Entry entry, LazyEntryTag unused) {
    this.entry = entry;
  }

  public final LazyFieldValue getLazyField() {
    return (LazyFieldValue) entry.getValue();
  }

  @Override
  public final Object getKey() {
    return entry.getKey();
  }

  @Override
  public final Object getValue() {
    // Returns null only when the stored lazy value is null; in every other case the method throws.
    if ((LazyFieldValue) entry.getValue() == null) {
      return null;
    }
    throw null;
  }

  @Override
  public final Object setValue(Object newValue) {
    // Only LiteMessage values are accepted; anything else raises IllegalArgumentException and
    // leaves the entry unchanged.
    if (newValue instanceof LiteMessage) {
      LazyFieldValue value = (LazyFieldValue) entry.getValue();
      return value.setValue((LiteMessage) newValue);
    }
    throw new IllegalArgumentException("LazyField now only used for MessageSet, and the value of MessageSet must be an instance of MessageLite");
  }
}
