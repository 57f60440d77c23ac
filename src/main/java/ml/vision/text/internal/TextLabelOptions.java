/*
 * A message with two strings, label text and label code, both starting empty, plus an int bit
 * field. Its default instance is built and registered with BaseMessage in the static block.
 * dynamicMethod answers BaseMessage's requests by selector number.
 */
package ml.vision.text.internal;

public final class TextLabelOptions extends BaseMessage implements TextMessageInfo {
  public static TextLabelOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }


  private String labelText;

  private String labelCode;

  private int bitField;

  private static final TextLabelOptions DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new TextLabelOptions();
    BaseMessage.registerDefaultInstance(TextLabelOptions.class, DEFAULT_INSTANCE);
  }

  public TextLabelOptions() {
    labelText = "";
    labelCode = "";
  }

  @Override
  public final Object dynamicMethod(int method, Object arg1, Object arg2) {
      // Selector 6 maps to case 5 and returns the shared default; a selector of 0 or anything
      // above 6 falls through to null.
      switch (method - 1) {
          case 0:
              return (byte) 1;
          case 1:
              return null;
          case 2:
              final Object objects[] = {"", "", ""};
              return BaseMessage.newMessageInfo(DEFAULT_INSTANCE, "", objects);
          case 3:
              return new TextLabelOptions();
          case 4:
              return new TextLabelOptionsBuilder(null);
          case 5:
              return DEFAULT_INSTANCE;
      }
      return null;
  }
}
