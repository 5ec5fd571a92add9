package unnamed;

import javax.microedition.lcdui.Font;

public class Fonts {
  public static Font defaultFont = Font.getDefaultFont();

  public static Font boldFont;

  public static Font largeFont;

  public static Font bannerFont;

  public static int lineHeight = defaultFont.getHeight();

  public static int charWidth = defaultFont.charWidth('\u4e2d');

  public static String[] softKeyLabels;

  public static int[] colors;

  public static int[] sizes;
}
