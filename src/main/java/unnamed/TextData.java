package unnamed;

public class TextData {
  public static String[] soundOptions;

  public static String levelPrompt;
}
