package unnamed;

import javax.microedition.lcdui.Graphics;

public class Windows {
  public static int mainWindow;

  public static int subWindow;

  public static int popupWindow;

  public static int defaultStyle;

  public static boolean ready;

  public static int offsetX;

  public static int offsetY;

  public static long frameStamp;

  public static boolean slowMotion;

  public static long stamp() {
    return 0;
  }

  public static int open(int x, int y, int w, int h, int type, int argb, int speed) {
    return 0;
  }

  public static void close(int window) {
  }

  public static void drawNotice(Graphics g) {
  }

  public static void startEffect(byte type, int arg, int duration) {
  }

  public static void reset() {
  }

  public static void clear() {
  }

  public static void update() {
  }

  public static void drawPanels(Graphics g) {
  }

  public static void drawPopups(Graphics g) {
  }

  public static void drawUnderActors(Graphics g) {
  }

  public static void drawFrame(Graphics g, int x, int y, int w, int h, int argb, int style) {
  }
}
