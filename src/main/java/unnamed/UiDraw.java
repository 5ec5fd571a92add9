package unnamed;

import javax.microedition.lcdui.Graphics;

public class UiDraw {
  public static int offsetX;

  public static int offsetY;

  public static short[][][] slotTable;

  public static int pressFrame;

  public static int focusIndex;

  public UiDraw() {
  }

  public static short[] getRect(int section, int slot) {
    return null;
  }

  public static void drawSlot(Graphics g, int section, int slot) {
  }

  public static void drawCursor(Graphics g, int section, int slot, short[] offset) {
  }

  public static void drawText(Graphics g, String text, int section, int slot, int anchor, int color, int outlineColor, int listIndex) {
  }

  public static void setListIndex(int index) {
  }

  public static void drawListEntry(Graphics g, String text, Rect r, int color, int index) {
  }

  public static int getTextWidth(int section, int slot) {
    return 0;
  }

  public static short getSlotX(int section, int slot) {
    return (short) 0;
  }

  public static short getSlotY(int section, int slot) {
    return (short) 0;
  }

  public static void setSlotX(int section, int slot, short x) {
  }

  public static void setSlotY(int section, int slot, short y) {
  }
}
