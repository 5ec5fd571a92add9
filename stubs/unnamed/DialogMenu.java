/* Stand-in for the QQ game-centre SDK (an outside ad/portal service, not served by any
   registry): its start screen (40: sound on or off, or skip and let the game ask), its
   more-games list (42) and its exit screen (43: visit the game centre and quit). A plain
   stand-in doing only what GameScreen reads of it. */
package unnamed;

import javax.microedition.lcdui.Graphics;
import game.CMIDlet;

public class DialogMenu {
  public static boolean finished;

  public static int choice;

  public static boolean soundChoice;

  public static boolean resumeGame;

  private static int width;

  private static int height;

  private static int upKey;

  private static int downKey;

  private static int okKey;

  private static int backKey;

  private static int key;

  private static int index;

  private static final String[] soundItems = { "开启声音", "关闭声音" };

  private static final String[] games = { "QQ游戏大厅", "精品动作游戏", "经典休闲游戏", "棋牌游戏合集" };

  public DialogMenu(int width, int height) {
    DialogMenu.width = width;
    DialogMenu.height = height;
  }

  /* the SDK's options and host MIDlet; the stand-in needs none of them */
  public void setup(boolean a, boolean b, boolean c, CMIDlet midlet) {
  }

  /* key codes (as GameScreen.keyPressed gets them, sign dropped) for up, down, confirm, back */
  public static void setKeys(int up, int down, int ok, int back) {
    upKey = up;
    downKey = down;
    okKey = ok;
    backKey = back;
  }

  public static void init() {
    finished = false;
    choice = 0;
    soundChoice = false;
    resumeGame = false;
    index = 0;
    key = 0;
  }

  public static void setItems(String[] items, int index) {
    items[index] = "更多精彩推荐";
  }

  public static void showMore() {
    index = 0;
    key = 0;
    finished = false;
    resumeGame = false;
    GameScreen.changeScreen(42);
  }

  public static void drawStartScreen(Graphics g) {
    drawTitle(g, "QQ游戏中心");
    drawText(g, "欢迎进入游戏", 90, 0xFFFFFF);
    drawText(g, "是否开启游戏声音?", 90 + Fonts.lineHeight + 8, 0xFFFFFF);
    drawList(g, soundItems);
    drawSoftKey(g, "确定", "跳过");
  }

  public static void drawMoreScreen(Graphics g) {
    drawTitle(g, "更多精彩推荐");
    drawList(g, games);
    drawText(g, "请访问QQ游戏中心下载", 270 - Fonts.lineHeight, 0xAAAAAA);
    drawSoftKey(g, null, "返回");
  }

  public static void drawExitScreen(Graphics g) {
    drawTitle(g, "QQ游戏中心");
    drawText(g, "访问QQ游戏中心并退出游戏", 150, 0xFFFFFF);
    drawSoftKey(g, "确定", "返回");
  }

  public static void updateStartScreen() {
    int k = key;
    key = 0;
    if (k == upKey || k == downKey) {
      index = 1 - index;
    } else if (k == okKey || k == 5) {
      choice = 1;
      soundChoice = index == 0;
      finished = true;
    } else if (k == backKey) {
      choice = 0;
      finished = true;
    }
  }

  public static void updateMoreScreen() {
    int k = key;
    key = 0;
    if (k == upKey) {
      index = (index + games.length - 1) % games.length;
    } else if (k == downKey) {
      index = (index + 1) % games.length;
    } else if (k == backKey) {
      resumeGame = false;
      finished = true;
    }
  }

  public static void handleKey(int key) {
    DialogMenu.key = Math.abs(key);
  }

  /* screens 40 and 43: soft-key corners, and on 40 the two rows (touch selects, again confirms) */
  public static void pointerStart(int x, int y) {
    if (pointerSoftKey(x, y) || GameScreen.screenId != 40) {
      return;
    }
    pointerList(x, y, soundItems.length);
  }

  public static void pointerMore(int x, int y) {
    if (!pointerSoftKey(x, y)) {
      pointerList(x, y, games.length);
    }
  }

  private static boolean pointerSoftKey(int x, int y) {
    if (y > height - 35 && x < 50) {
      GameScreen.instance.keyPressed(okKey);
    } else if (y > height - 35 && x > width - 50) {
      GameScreen.instance.keyPressed(backKey);
    } else {
      return false;
    }
    return true;
  }

  private static void pointerList(int x, int y, int count) {
    int row = (y - listY()) / rowHeight();
    if (x >= 40 && x <= width - 40 && y >= listY() && row < count) {
      if (row == index) {
        GameScreen.instance.keyPressed(okKey);
      } else {
        index = row;
      }
    }
  }

  private static int listY() {
    return 150;
  }

  private static int rowHeight() {
    return Fonts.lineHeight + 8;
  }

  private static void drawTitle(Graphics g, String title) {
    GameScreen.fillBackground(g, 0x102040);
    g.setColor(0x3060A0);
    g.fillRect(0, 0, width, 40);
    drawText(g, title, 20 - Fonts.lineHeight / 2, 0xFFFFFF);
  }

  private static void drawText(Graphics g, String s, int y, int color) {
    g.setColor(color);
    g.drawString(s, width / 2, y, Graphics.TOP | Graphics.HCENTER);
  }

  private static void drawList(Graphics g, String[] items) {
    for (int i = 0; i < items.length; i++) {
      int y = listY() + i * rowHeight();
      if (i == index) {
        g.setColor(0x3060A0);
        g.fillRect(40, y, width - 80, rowHeight() - 2);
      }
      drawText(g, items[i], y + 3, i == index ? 0xFFFF00 : 0xFFFFFF);
    }
  }

  private static void drawSoftKey(Graphics g, String left, String right) {
    g.setColor(0xFFFFFF);
    if (left != null) {
      g.drawString(left, 2, height - 2, Graphics.BOTTOM | Graphics.LEFT);
    }
    if (right != null) {
      g.drawString(right, width - 2, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }
  }
}
