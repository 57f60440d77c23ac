/*
 * A message whose only field is a list of points, which is empty in a new instance. A default
 * instance is built and registered with BaseMessage when the class loads. dynamicMethod returns,
 * by selector, an object table naming TextPoint, a new instance, a TextPointOptionsBuilder or that
 * default.
 */
package ml.vision.text.internal;

public final class TextPointOptions extends BaseMessage implements TextMessageInfo {
  public static TextPointOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }


  private MessageList pointList;

  private static final TextPointOptions DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new TextPointOptions();
    BaseMessage.registerDefaultInstance(TextPointOptions.class, DEFAULT_INSTANCE);
  }

  public TextPointOptions() {
    pointList = BaseMessage.emptyProtobufList();
  }

  @Override
  public final Object dynamicMethod(int method, Object arg1, Object arg2) {
      // Selector 5 maps to case 4 and returns a new builder.
      switch (method - 1) {
          case 0:
              return (byte) 1;
          case 1:
              return null;
          case 2:
              final Object objects[] = {"", TextPoint.class};
              return BaseMessage.newMessageInfo(DEFAULT_INSTANCE, "", objects);
          case 3:
              return new TextPointOptions();
          case 4:
              return new TextPointOptionsBuilder(null);
          case 5:
              return DEFAULT_INSTANCE;
      }
      return null;
  }
}
