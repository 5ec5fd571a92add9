package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

public class DialogBox {
  public static void drawDialog(Graphics g, String msg, String leftLabel, String rightLabel, int color, int shadowColor) {
  }

  public static void drawBar(Graphics g, int x, int y, int w, int h, int argb) {
  }

  public static int random(int min, int max) {
    return 0;
  }

  public static Image loadImage(String name) {
    return null;
  }

  public static void drawOutlinedString(Graphics g, String s, int x, int y, int anchor, int color, int outlineColor) {
  }

  public static void drawLines(String[] lines, int x, int y, int color, int outlineColor, int anchor) {
  }

  public static String[] splitLines(String text, Font font, int width) {
    return null;
  }

  public static int angle(int dx, int dy) {
    return 0;
  }

  public static int projectX(int length, int angle) {
    return 0;
  }

  public static int projectY(int length, int angle) {
    return 0;
  }

  public static int distance(int dx, int dy) {
    return 0;
  }

  public static void drawImageNumber(Graphics g, Image digits, String number, int x, int y, int anchor, int digitWidth) {
  }

  public static void drawStringInBox(Graphics g, String s, int x, int y, int w, int h, int color, int outlineColor) {
  }

  public static boolean intersects(short[] a, short[] b) {
    return false;
  }

  public static boolean contains(int x, int y, short[] rect) {
    return false;
  }

  public static void fillAlphaRect(Graphics g, int x, int y, int w, int h, int argb) {
  }
}
