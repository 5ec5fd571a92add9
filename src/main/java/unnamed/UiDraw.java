/*
 * Expands the compact LAYOUT table into per-section arrays of slots and draws slots, cursors and
 * text at their places. The constructor must run before any static method, because slotTable stays
 * null until then. Every drawing call subtracts offsetX and offsetY, so changing them shifts the
 * whole menu at once. Text wider than its slot either wraps through TextBox or, on one line,
 * scrolls on a clock driven by pressFrame and focusIndex, which setListIndex resets.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/* The role menu's layout: sections (0 tabs, 1 stats, 2 equipment, 3 bag, 4 forge, 5 skills,
   6 tasks, 7 settings, 9 use/sell popup, 11 shop, 12 amount panel, 13 exchange, 14/15 stats
   extras, 16 buy menu) of slots. A slot is {x, y, w, h, kind, arg, drawn x, drawn y}:
   kind 0 an area (text, icons, cursors and touches go there), 1 panel, 2 box, 3 label
   (LABELS[arg]), 4 button (box and label), 5 mark (a frame drawn only while set at its place
   by setSlotX/setSlotY), 6 arrow (arg 0 left, 1 right). */
public class UiDraw {
  /**
   * These values are stored at index 4 of a slot. drawSlot's switch has no AREA case, so area
   * slots draw nothing themselves.
   */
  private static final int AREA = 0, PANEL = 1, BOX = 2, LABEL = 3, BUTTON = 4, MARK = 5, ARROW = 6;

  /**
   * Indexed by the arg of a LABEL or BUTTON slot. In an expanded row the arg counts up, so section
   * 0's button row, with arg 3 and 6 copies, shows labels 3 to 8.
   */
  private static final String[] LABELS = { "确定", "返回", "角色", "状态", "装备", "物品", "镶嵌", "技能", "设置",
      "等级", "生命", "法力", "攻击", "防御", "暴击", "经验", "金钱", "药品", "宝石", "素材", "其他", "使用", "出售",
      "道具", "兑换", "任务", "奖励", "技能点", "总价", "取消", "购买", "持有", "常态", "变身", "商城",
      "左右选择 确定打开", "升级" };

  /* Rows of 6 shorts are one slot; rows of 9 are n slots {x, y, w, h, kind, arg, n, dx, dy},
     each dx, dy on from the last (a label's arg counts up). */
  private static final short[][][] LAYOUT = {
    { // 0 tabs
      { 16, 112, 208, 112, PANEL, 0 }, { 16, 116, 208, 22, LABEL, 2 },
      { 32, 160, 26, 45, BUTTON, 3, 6, 30, 0 }, { 16, 205, 208, 18, LABEL, 35 } },
    { // 1 stats
      { 0, 0, 240, 290, PANEL, 0 }, { 0, 4, 240, 22, LABEL, 3 }, { 16, 34, 60, 22, LABEL, 9, 8, 0, 26 },
      { 0, 290, 240, 30, BOX, 0 }, { 0, 290, 60, 30, AREA, 0 }, { 180, 290, 60, 30, LABEL, 1 },
      { 84, 216, 90, 22, AREA, 0 }, { 84, 138, 90, 22, AREA, 0 }, { 84, 112, 90, 22, AREA, 0 },
      { 84, 86, 90, 22, AREA, 0 }, { 84, 60, 90, 22, AREA, 0 }, { 84, 190, 90, 22, AREA, 0 },
      { 84, 34, 90, 22, AREA, 0 }, { 84, 164, 90, 22, AREA, 0 } },
    { // 2 equipment
      { 0, 0, 240, 290, PANEL, 0 }, { 0, 4, 240, 22, LABEL, 4 }, { 4, 28, 232, 94, BOX, 0 },
      { 12, 30, 40, 18, LABEL, 10, 5, 0, 18 }, { 0, 290, 240, 30, BOX, 0 },
      { 60, 84, 70, 18, AREA, 0, 4, 0, -18 }, { 4, 124, 232, 124, BOX, 0 }, { 4, 250, 232, 38, BOX, 0 },
      { 8, 127, 206, 38, AREA, 0, 3, 0, 40 },
      { 12, 127, 40, 38, AREA, 0 }, { 56, 130, 32, 32, AREA, 0 }, { 94, 127, 116, 38, AREA, 0 },
      { 12, 167, 40, 38, AREA, 0 }, { 56, 170, 32, 32, AREA, 0 }, { 94, 167, 116, 38, AREA, 0 },
      { 12, 207, 40, 38, AREA, 0 }, { 56, 210, 32, 32, AREA, 0 }, { 94, 207, 116, 38, AREA, 0 },
      { 218, 127, 10, 118, BOX, 0 }, { 180, 290, 60, 30, LABEL, 1 }, { 132, 84, 20, 18, AREA, 0, 4, 0, -18 },
      { 0, 290, 60, 30, LABEL, 0 }, { 60, 102, 70, 18, AREA, 0 }, { 132, 102, 20, 18, AREA, 0 } },
    { // 3 bag
      { 0, 0, 240, 290, PANEL, 0 }, { 6, 4, 54, 24, BUTTON, 17, 4, 58, 0 }, { 6, 4, 54, 24, MARK, 0, 4, 58, 0 },
      { 0, 290, 240, 30, BOX, 0 }, { 0, 290, 60, 30, LABEL, 0 }, { 180, 290, 60, 30, LABEL, 1 },
      { 4, 32, 232, 186, BOX, 0 }, { 0, 0, 0, 0, AREA, 0, 5, 0, 0 }, { 4, 222, 232, 64, BOX, 0 },
      { 8, 35, 206, 44, AREA, 0, 4, 0, 45 },
      { 12, 41, 32, 32, AREA, 0 }, { 50, 35, 110, 44, AREA, 0 }, { 164, 35, 48, 44, AREA, 0 },
      { 12, 86, 32, 32, AREA, 0 }, { 50, 80, 110, 44, AREA, 0 }, { 164, 80, 48, 44, AREA, 0 },
      { 12, 131, 32, 32, AREA, 0 }, { 50, 125, 110, 44, AREA, 0 }, { 164, 125, 48, 44, AREA, 0 },
      { 12, 176, 32, 32, AREA, 0 }, { 50, 170, 110, 44, AREA, 0 }, { 164, 170, 48, 44, AREA, 0 },
      { 0, 0, 0, 0, AREA, 0 }, { 218, 35, 10, 179, BOX, 0 } },
    { // 4 forge
      { 0, 0, 240, 290, PANEL, 0 }, { 80, 248, 80, 30, BUTTON, 6 }, { 200, 44, 28, 40, ARROW, 1 },
      { 0, 4, 240, 22, LABEL, 6 }, { 0, 290, 240, 30, BOX, 0 }, { 0, 290, 60, 30, LABEL, 0 },
      { 180, 290, 60, 30, LABEL, 1 }, { 12, 128, 216, 112, BOX, 0 }, { 12, 44, 28, 40, ARROW, 0 },
      { 20, 98, 200, 24, AREA, 0 }, { 96, 40, 48, 48, BOX, 0 }, { 20, 214, 200, 22, AREA, 0 },
      { 20, 132, 200, 80, AREA, 0 } },
    { // 5 skills
      { 0, 0, 240, 290, PANEL, 0 }, { 0, 4, 240, 22, LABEL, 7 }, { 8, 34, 64, 22, LABEL, 27 },
      { 0, 290, 240, 30, BOX, 0 }, { 4, 204, 232, 80, BOX, 0 }, { 0, 290, 60, 30, LABEL, 36 },
      { 8, 128, 206, 32, AREA, 0, 2, 0, 36 }, { 4, 124, 232, 76, BOX, 0 },
      { 14, 132, 194, 24, AREA, 0, 2, 0, 36 }, { 180, 290, 60, 30, LABEL, 1 }, { 0, 0, 0, 0, AREA, 0 },
      { 72, 38, 40, 18, AREA, 0 } },
    { // 6 tasks
      { 0, 0, 240, 290, PANEL, 0 }, { 0, 4, 240, 22, LABEL, 25 }, { 4, 28, 232, 116, BOX, 0 },
      { 4, 148, 232, 106, BOX, 0 }, { 8, 258, 40, 26, LABEL, 26 }, { 0, 290, 240, 30, BOX, 0 },
      { 180, 290, 60, 30, LABEL, 1 }, { 0, 0, 0, 0, AREA, 0 }, { 12, 152, 208, 98, AREA, 0 },
      { 218, 31, 10, 110, BOX, 0 }, { 8, 31, 206, 27, AREA, 0, 4, 0, 28 },
      { 14, 33, 196, 23, AREA, 0, 4, 0, 28 }, { 50, 258, 182, 26, AREA, 0 },
      { 0, 0, 0, 0, AREA, 0, 7, 0, 0 } },
    { // 7 settings
      { 0, 0, 240, 290, PANEL, 0 }, { 0, 290, 240, 30, BOX, 0 }, { 180, 290, 60, 30, LABEL, 1 },
      { 0, 40, 240, 24, AREA, 0 }, { 50, 78, 140, 32, AREA, 0, 5, 0, 38 },
      { 54, 80, 132, 26, AREA, 0, 5, 0, 38 }, { 156, 90, 30, 20, AREA, 0 }, { 0, 290, 60, 30, LABEL, 0 } },
    {},
    { // 9 use/sell popup
      { 60, 110, 120, 88, PANEL, 0 }, { 0, 0, 0, 0, AREA, 0 }, { 72, 122, 96, 28, MARK, 0, 2, 0, 34 },
      { 72, 122, 96, 28, LABEL, 21, 2, 0, 34 } },
    {},
    { // 11 shop
      { 0, 0, 240, 290, PANEL, 0 }, { 0, 0, 0, 0, AREA, 0 }, { 0, 290, 240, 30, BOX, 0 },
      { 0, 290, 60, 30, LABEL, 30 }, { 180, 290, 60, 30, LABEL, 1 }, { 4, 32, 232, 186, BOX, 0 },
      { 6, 4, 60, 24, BOX, 0, 2, 64, 0 }, { 136, 4, 40, 24, LABEL, 16 }, { 0, 0, 0, 0, AREA, 0 },
      { 6, 4, 60, 24, LABEL, 23 }, { 0, 0, 0, 0, AREA, 0 }, { 70, 4, 60, 24, LABEL, 4 },
      { 0, 0, 0, 0, AREA, 0 }, { 4, 222, 232, 64, BOX, 0 }, { 8, 35, 206, 36, AREA, 0, 5, 0, 36 },
      { 176, 8, 60, 20, AREA, 0 }, { 218, 35, 10, 180, BOX, 0 },
      { 12, 37, 32, 32, AREA, 0 }, { 50, 35, 110, 36, AREA, 0 }, { 12, 73, 32, 32, AREA, 0 },
      { 50, 71, 110, 36, AREA, 0 }, { 12, 109, 32, 32, AREA, 0 }, { 50, 107, 110, 36, AREA, 0 },
      { 12, 145, 32, 32, AREA, 0 }, { 50, 143, 110, 36, AREA, 0 }, { 12, 181, 32, 32, AREA, 0 },
      { 50, 179, 110, 36, AREA, 0 }, { 164, 35, 50, 36, AREA, 0, 5, 0, 36 } },
    { // 12 amount panel
      { 30, 100, 180, 112, PANEL, 0 }, { 0, 0, 0, 0, AREA, 0 }, { 150, 146, 24, 22, ARROW, 1 },
      { 66, 146, 24, 22, ARROW, 0 }, { 94, 146, 52, 22, AREA, 0 }, { 30, 102, 180, 22, AREA, 0 },
      { 100, 166, 90, 18, AREA, 0 }, { 30, 124, 180, 22, AREA, 0 }, { 40, 166, 56, 18, LABEL, 28 },
      { 62, 185, 33, 22, BUTTON, 0 }, { 145, 185, 33, 22, BUTTON, 29 } },
    { // 13 exchange
      { 0, 0, 240, 290, PANEL, 0 }, { 0, 4, 60, 22, LABEL, 24 }, { 64, 4, 40, 22, LABEL, 16 },
      { 160, 4, 40, 22, LABEL, 31 }, { 0, 290, 240, 30, BOX, 0 }, { 0, 290, 60, 30, LABEL, 24 },
      { 218, 31, 10, 252, AREA, 0 }, { 180, 290, 60, 30, LABEL, 1 }, { 4, 28, 232, 258, BOX, 0 },
      { 8, 31, 206, 36, AREA, 0, 7, 0, 36 }, { 0, 0, 0, 0, AREA, 0 }, { 12, 33, 32, 32, AREA, 0, 7, 0, 36 },
      { 48, 31, 100, 36, AREA, 0, 7, 0, 36 }, { 164, 31, 50, 36, AREA, 0, 7, 0, 36 },
      { 104, 4, 56, 22, AREA, 0 }, { 200, 4, 36, 22, AREA, 0 }, { 150, 43, 10, 12, ARROW, 1, 7, 0, 36 } },
    { // 14 stats extras, form 0
      { 178, 34, 56, 64, BOX, 0 }, { 178, 98, 56, 20, LABEL, 32 } },
    { // 15 stats extras, form 1
      { 178, 34, 56, 64, BOX, 0 }, { 178, 98, 56, 20, LABEL, 33 } },
    { // 16 buy menu (GameScreen screen 30)
      { 0, 290, 240, 30, BOX, 0 }, { 40, 96, 160, 146, PANEL, 0 }, { 0, 290, 60, 30, LABEL, 0 },
      { 180, 290, 60, 30, LABEL, 1 }, { 56, 126, 128, 32, AREA, 0, 3, 0, 36 }, { 40, 100, 160, 22, LABEL, 34 },
      { 56, 128, 128, 24, AREA, 0, 3, 0, 36 } }
  };

  /**
   * Subtracted from every slot position at draw time, for slots, cursors and text alike.
   */
  public static int offsetX;

  public static int offsetY;

  /**
   * Set by the constructor with one array per section and 8 shorts per slot. Indices 6 and 7 hold
   * the drawn place, which is -1 for a MARK until setSlotX or setSlotY sets it.
   */
  public static short[][][] slotTable;

  /* Frames since the last key (CraftScreen zeroes it): the clock of a scrolling row. */
  public static int pressFrame;

  /* The list index whose long row scrolls (-1 none). */
  public static int focusIndex = -1;

  /**
   * Runs two passes per section: the first counts slots so the array can be sized, the second
   * fills it. Section 1 gives 1+1+8+1+1+1+8 = 21 slots. The empty sections 8 and 10 get
   * zero-length arrays.
   */
  public UiDraw() {
    slotTable = new short[LAYOUT.length][][];
    for (int s = 0; s < LAYOUT.length; s++) {
      int n = 0;
      for (int i = 0; i < LAYOUT[s].length; i++) {
        // A row longer than 6 shorts stands for r[6] slots; any other row stands for one.
        n += LAYOUT[s][i].length > 6 ? LAYOUT[s][i][6] : 1;
      }
      slotTable[s] = new short[n][];
      n = 0;
      for (int i = 0; i < LAYOUT[s].length; i++) {
        short[] r = LAYOUT[s][i];
        int count = r.length > 6 ? r[6] : 1;
        for (int k = 0; k < count; k++) {
          // Offsets are multiplied by the copy number, so copy k sits k steps from the first.
          // Section 1's stat labels land at y 34, 60, 86, up to 216.
          int dx = r.length > 6 ? r[7] * k : 0;
          int dy = r.length > 6 ? r[8] * k : 0;
          // Only labels and buttons count their arg up, so section 13's seven arrows all keep arg
          // 1 and point right.
          int arg = r[4] == LABEL || r[4] == BUTTON ? r[5] + k : r[5];
          // Casting back to short is needed because the sums are ints. A MARK starts with drawn
          // place -1, which hides it.
          slotTable[s][n++] = new short[] { (short) (r[0] + dx), (short) (r[1] + dy), r[2], r[3], r[4], (short) arg,
              (short) (r[4] == MARK ? -1 : r[0] + dx), (short) (r[4] == MARK ? -1 : r[1] + dy) };
        }
      }
    }
  }

  /**
   * Returns the live slot array, so writing into it changes the layout for every later call.
   */
  public static short[] getRect(int section, int slot) {
    return slotTable[section][slot];
  }

  public static void drawSlot(Graphics g, int section, int slot) {
    short[] r = slotTable[section][slot];
    // Only the drawn x is tested, and any negative value hides the slot.
    if (r[6] < 0) {
      return;
    }
    // Uses the drawn place, not the layout place, so setSlotX and setSlotY move what is drawn
    // here.
    int x = r[6] - offsetX;
    int y = r[7] - offsetY;
    g.setClip(0, 0, 240, 320);
    switch (r[4]) {
      case PANEL:
        fill(g, x, y, r[2], r[3], 0x1a2744, 0x6c8cd5);
        break;
      case BOX:
        fill(g, x, y, r[2], r[3], 0x0f1a30, 0x4a6090);
        break;
      // There is no break, so a button draws its box and then falls through to the centred label.
      case BUTTON:
        fill(g, x, y, r[2], r[3], 0x2e4a7a, 0x9cb8f0);
      case LABEL:
        // The label is centred both ways in white, with -1 meaning no outline.
        TextBox.drawWrapped(g, LABELS[r[5]], 0, x, y, r[2], r[3], Graphics.HCENTER | Graphics.VCENTER, 0xffffff, -1);
        break;
      case MARK:
        frame(g, x, y, r[2], r[3]);
        break;
      case ARROW:
        g.setColor(0xffcc00);
        if (r[5] == 0) {
          // Arrow 0 has its tip at the middle of the left edge and so points left; arrow 1 mirrors
          // it.
          g.fillTriangle(x, y + r[3] / 2, x + r[2], y, x + r[2], y + r[3]);
        } else {
          g.fillTriangle(x + r[2], y + r[3] / 2, x, y, x, y + r[3]);
        }
        break;
    }
  }

  /**
   * The border uses w-1 and h-1 so it stays inside the w by h area.
   */
  private static void fill(Graphics g, int x, int y, int w, int h, int color, int border) {
    g.setColor(color);
    g.fillRect(x, y, w, h);
    g.setColor(border);
    g.drawRect(x, y, w - 1, h - 1);
  }

  /**
   * Two nested rectangles give a 2-pixel frame inside the slot.
   */
  private static void frame(Graphics g, int x, int y, int w, int h) {
    g.setColor(0xffcc00);
    g.drawRect(x, y, w - 1, h - 1);
    g.drawRect(x + 1, y + 1, w - 3, h - 3);
  }

  /* The highlight on a slot, moved by offset {dx, dy} (null none). */
  public static void drawCursor(Graphics g, int section, int slot, short[] offset) {
    // Uses the layout place, not the drawn place, so a cursor shows even on a MARK that is still
    // hidden.
    short[] r = slotTable[section][slot];
    g.setClip(0, 0, 240, 320);
    frame(g, r[0] - offsetX + (offset == null ? 0 : offset[0]), r[1] - offsetY + (offset == null ? 0 : offset[1]), r[2], r[3]);
  }

  /* Text in a slot by anchor (HCENTER/RIGHT across, TOP/BOTTOM down, else centred down);
     too long for one line it wraps where the slot has room for more lines, else it scrolls
     while listIndex is focusIndex. */
  public static void drawText(Graphics g, String text, int section, int slot, int anchor, int color, int outlineColor, int listIndex) {
    // The slot's own anchor is not used here; the caller's anchor decides placement.
    short[] r = slotTable[section][slot];
    int x = r[0] - offsetX;
    int y = r[1] - offsetY;
    Font font = g.getFont();
    // Text wraps only when it is too wide and the slot is at least two lines high; with a 16-pixel
    // font that means h of 32 or more. The wrapped path never scrolls.
    if (font.stringWidth(text) > r[2] && r[3] >= 2 * font.getHeight()) {
      TextBox.drawWrapped(g, text, 0, x, y, r[2], r[3], anchor, color, outlineColor);
      return;
    }
    drawLine(g, text, x, y, r[2], r[3], anchor, color, outlineColor, listIndex);
  }

  /**
   * Text is inset 2 pixels on each side, so it overflows when its width is more than w-4. A
   * 150-pixel text in a 110-wide slot is over by 44.
   */
  private static void drawLine(Graphics g, String text, int x, int y, int w, int h, int anchor, int color, int outlineColor, int index) {
    Font font = g.getFont();
    int tw = font.stringWidth(text);
    int tx = x + 2;
    // An overflowing line ignores its across anchor and starts at the left inset minus the scroll.
    if (tw > w - 4) {
      tx -= scroll(index, tw - w + 4);
    } else if ((anchor & Graphics.HCENTER) != 0) {
      tx = x + (w - tw) / 2;
    } else if ((anchor & Graphics.RIGHT) != 0) {
      tx = x + w - tw - 2;
    }
    // By default the line is centred down; TOP or BOTTOM override that.
    int ty = y + (h - font.getHeight()) / 2;
    if ((anchor & Graphics.TOP) != 0) {
      ty = y;
    } else if ((anchor & Graphics.BOTTOM) != 0) {
      ty = y + h - font.getHeight();
    }
    // The clip to the slot cuts scrolled text at the slot's edges and is reset to the full screen
    // afterwards.
    g.setClip(x, y, w, h);
    TextBox.drawOutlined(g, text, tx, ty, color, outlineColor);
    g.setClip(0, 0, 240, 320);
  }

  /* How far a row over by `over` pixels has scrolled: still a while, across, still, again. */
  private static int scroll(int index, int over) {
    // Only the focused row scrolls; every other row stays at offset 0 and leaves pressFrame
    // unchanged.
    if (index < 0 || index != focusIndex) {
      return 0;
    }
    // pressFrame advances by one per call, and one pixel is gained every two calls. With over 44
    // the cycle is 148 calls: 20 calls still at 0, then 88 calls moving across, then 40 calls held
    // at 44, then it starts again.
    int s = pressFrame++ / 2 % (over + 30) - 10;
    return s < 0 ? 0 : s > over ? over : s;
  }

  public static void setListIndex(int index) {
    // Resetting pressFrame makes a newly focused row start from its still phase.
    focusIndex = index;
    pressFrame = 0;
  }

  /* A list row: text left in r, outlined dark; a long one scrolls while index is focusIndex. */
  public static void drawListEntry(Graphics g, String text, Rect r, int color, int index) {
    // Anchor 0 puts the text at the left and centres it down. Outline colour 0 is not -1, so a
    // black outline is drawn.
    drawLine(g, text, r.x, r.y, r.w, r.h, 0, color, 0, index);
  }

  public static int getSlotWidth(int section, int slot) {
    // Returns the layout width; nothing here changes it after the constructor.
    return slotTable[section][slot][2];
  }

  /* A slot's place in the layout; setSlotX/setSlotY move where it is drawn (-1: not drawn). */
  public static short getSlotX(int section, int slot) {
    // Returns the layout x, which setSlotX does not change.
    return slotTable[section][slot][0];
  }

  public static short getSlotY(int section, int slot) {
    return slotTable[section][slot][1];
  }

  public static void setSlotX(int section, int slot, short x) {
    // Only x is tested when drawing, so setting y alone leaves a MARK hidden, and setting x
    // negative hides any kind of slot.
    slotTable[section][slot][6] = x;
  }

  public static void setSlotY(int section, int slot, short y) {
    slotTable[section][slot][7] = y;
  }
}
