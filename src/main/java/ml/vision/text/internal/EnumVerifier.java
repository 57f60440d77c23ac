/*
 * Accepts only the numbers 0, 1 and 3, so for example 2 fails.
 */
package ml.vision.text.internal;

public final class EnumVerifier implements ValueVerifier {

  public static final ValueVerifier INSTANCE = new EnumVerifier();

  @Override
  public final boolean isValid(int number) {
      return number == 0 || number == 1 || number == 3;
  }
}
