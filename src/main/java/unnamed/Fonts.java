package unnamed;

import javax.microedition.lcdui.Font;

public class Fonts {
  public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

  public static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

  public static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

  public static Font bannerFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

  public static int lineHeight = defaultFont.getHeight();

  public static int charWidth = defaultFont.charWidth('中');

  public static String[] softKeyLabels = { "确定", "返回" };

  /* text colours by style colour id (id 0 is white in GameScreen.getSignColor) */
  public static int[] colors = { 0xFFFFFF, 0xFFFF00, 0xFF4040, 0x40FF40, 0x40C0FF, 0xFF9900 };

  /* text sizes by sign id (sign 0 is 20 in GameScreen.getSignSize) */
  public static int[] sizes = { 20, 16, 24 };
}
