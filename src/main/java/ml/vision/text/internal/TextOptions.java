/*
 * A message holding a list of TextOption entries and an int of flags. Its default instance is
 * registered when the class loads. dynamicMethod hands BaseMessage, by selector, the object table,
 * a fresh instance, a TextOptionsBuilder or that default.
 */
package ml.vision.text.internal;

public final class TextOptions extends BaseMessage implements TextMessageInfo {
  public static TextOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }


  private MessageList optionList;

  private int flags;

  private static final TextOptions DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new TextOptions();
    BaseMessage.registerDefaultInstance(TextOptions.class, DEFAULT_INSTANCE);
  }

  public TextOptions() {
    // The list starts as the shared empty list rather than null.
    optionList = BaseMessage.emptyProtobufList();
  }

  @Override
  public final Object dynamicMethod(int method, Object arg1, Object arg2) {
      switch (method - 1) {
          case 0:
              return (byte) 1;
          case 1:
              return null;
          case 2:
              final Object objects[] = {"", TextOption.class, ""};
              return BaseMessage.newMessageInfo(DEFAULT_INSTANCE, "", objects);
          case 3:
              return new TextOptions();
          case 4:
              return new TextOptionsBuilder(null);
          case 5:
              return DEFAULT_INSTANCE;
      }
      return null;
  }
}
