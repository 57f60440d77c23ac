/*
 * Lets callers check whether a message is initialized and fetch the default message for its type.
 */
package ml.vision.text.internal;

public interface TextMessageInfo {
  boolean isInitialized();

  LiteMessage getDefaultInstanceForType();
}
