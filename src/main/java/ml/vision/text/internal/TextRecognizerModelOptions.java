/*
 * A message builder that starts from the default ModelOptions instance; its constructor ignores
 * the tag argument.
 */
package ml.vision.text.internal;

public final class TextRecognizerModelOptions extends BaseMessageBuilder implements TextMessageInfo {
  public TextRecognizerModelOptions(ModelOptionsBuilderTag builder) {
    super(ModelOptions.getDefaultInstance());
  }
}
