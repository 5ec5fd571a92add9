/*
 * Fixed text: two sound option labels and one level prompt.
 */
package unnamed;

public class TextData {
  public static String[] soundOptions = { "开", "关" };

  public static String levelPrompt = "试玩关卡到此结束";
}
