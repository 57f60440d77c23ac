package ml.vision.text.internal;

/**
 * A configuration message holding a script name, a language hint, a list of ConfigElement entries,
 * image info, an int list of features and several int settings. The object table handed to
 * BaseMessage carries ModelTypeVerifier, InputTypeVerifier and ResultTypeVerifier instances
 * alongside the ConfigElement class. As in the other messages, the default instance is registered
 * at load time and served through dynamicMethod.
 */
public final class TextRecognizerConfig extends BaseMessage implements TextMessageInfo {
  public static TextRecognizerConfig getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }


  private int bitField;

  private String scriptName;

  private MessageList elements;

  private ImageInfo imageInfo;

  private IntValueList featureList;

  private String languageHint;

  private int modelType;

  private int selectedIndex;

  private int inputType;

  private int resultType;

  private static final TextRecognizerConfig DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new TextRecognizerConfig();
    BaseMessage.registerDefaultInstance(TextRecognizerConfig.class, DEFAULT_INSTANCE);
  }

  public TextRecognizerConfig() {
    scriptName = "";
    elements = BaseMessage.emptyProtobufList();
    // selectedIndex starts at -1, while the other int fields keep Java's zero default.
    selectedIndex = -1;
    languageHint = "";
    featureList = BaseMessage.emptyIntList();
  }

  @Override
  public final Object dynamicMethod(int method, Object arg1, Object arg2) {
      switch (method - 1) {
          case 0:
              return (byte) 1;
          case 1:
              return null;
          case 2:
              final Object objects[] = {"", "", ModelTypeVerifier.INSTANCE, "", ConfigElement.class, "", "", "", "", InputTypeVerifier.INSTANCE, "", ResultTypeVerifier.INSTANCE, "", ""};
              return BaseMessage.newMessageInfo(DEFAULT_INSTANCE, "", objects);
          case 3:
              return new TextRecognizerConfig();
          case 4:
              return new TextRecognizerConfigBuilder(null);
          case 5:
              return DEFAULT_INSTANCE;
      }
      return null;
  }
}
