/*
 * A message builder that starts from the default CloudTextOptions instance; the tag argument is
 * ignored.
 */
package ml.vision.text.internal;

public final class CloudTextOptionsWrapper extends BaseMessageBuilder implements TextMessageInfo {
  public CloudTextOptionsWrapper(CloudTextOptionsBuilderTag unused) {
    super(CloudTextOptions.getDefaultInstance());
  }
}
