/*
 * Walks a ByteSequence from index 0 up to its size, handing out one byte per nextByte call and
 * tracking the next index in position.
 */
package ml.vision.text.internal;

import java.util.NoSuchElementException;

public final class ByteArrayIterator extends ByteIteratorBase {

  public ByteArrayIterator(ByteSequence source) {
    this.source = source;
    limit = source.size();
  }


  public final ByteSequence source;

  /**
   * Read from source.size() once in the constructor, so this bound stays fixed for the life of the
   * iterator.
   */
  public final int limit;

  public int position = 0;

  @Override
  public final byte nextByte() {
    int i = position;
    if (i >= limit) {
      throw new NoSuchElementException();
    }
    position = i + 1;
    return source.byteAt(i);
  }

  @Override
  public final boolean hasNext() {
    return position < limit;
  }
}
