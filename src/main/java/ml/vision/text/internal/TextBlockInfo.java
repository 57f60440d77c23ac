/*
 * A message holding line flags, a text string, a confidence value and a list of points. One shared
 * default instance is built and registered with BaseMessage when the class loads. dynamicMethod is
 * the single entry point through which BaseMessage asks for the object table, a new instance, a
 * builder or that default.
 */
package ml.vision.text.internal;

public final class TextBlockInfo extends BaseMessage implements TextMessageInfo {
  public static TextBlockInfo getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }


  private int lineFlags;

  private String text;

  private double confidence;

  private MessageList pointList;

  private static final TextBlockInfo DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new TextBlockInfo();
    BaseMessage.registerDefaultInstance(TextBlockInfo.class, DEFAULT_INSTANCE);
  }

  public TextBlockInfo() {
    text = "";
    // Confidence starts at 1.0 rather than Java's zero default.
    confidence = 1.0;
    pointList = BaseMessage.emptyProtobufList();
  }

  @Override
  public final Object dynamicMethod(int method, Object arg1, Object arg2) {
      // The selector is shifted down by one, so method 4 reaches case 3 and builds a fresh
      // TextBlockInfo, while any unlisted value returns null.
      switch (method - 1) {
          case 0:
              return (byte) 1;
          case 1:
              return null;
          case 2:
              final Object objects[] = {"", "", "", ""};
              return BaseMessage.newMessageInfo(DEFAULT_INSTANCE, "", objects);
          case 3:
              return new TextBlockInfo();
          case 4:
              return new TextBlockInfoBuilder(null);
          case 5:
              return DEFAULT_INSTANCE;
      }
      return null;
  }
}
