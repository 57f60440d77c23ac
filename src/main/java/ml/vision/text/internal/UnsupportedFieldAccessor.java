/*
 * Each accessor throws null, so any call ends in a NullPointerException and never returns a value.
 */
package ml.vision.text.internal;

public final class UnsupportedFieldAccessor implements FieldDescriptorInfo {
  @Override
  public final int getNumber() {
    throw null;
  }

  @Override
  public final LiteMessage getMessage() {
    throw null;
  }

  @Override
  public final boolean isRepeated() {
    throw null;
  }
}
