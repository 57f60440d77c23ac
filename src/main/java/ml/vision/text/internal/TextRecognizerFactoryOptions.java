/*
 * A message builder that starts from the default FactoryOptions instance; its constructor ignores
 * the tag argument.
 */
package ml.vision.text.internal;

public final class TextRecognizerFactoryOptions extends BaseMessageBuilder implements TextMessageInfo {
  public TextRecognizerFactoryOptions(FactoryOptionsBuilderTag builder) {
    super(FactoryOptions.getDefaultInstance());
  }
}
