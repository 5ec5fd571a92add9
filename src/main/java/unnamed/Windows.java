package unnamed;

import javax.microedition.lcdui.Graphics;

/* The boxes drawn under dialogs and menus, and the screen effects.
   open() makes a window that unfolds from its middle, speed * 8 percent a frame (update());
   ready is true once every open window has unfolded. type is the frame style of drawFrame:
   1 a plain fill, other types a fill with a light double border.
   startEffect(type, colour, ms): 1 fade to the colour, 2 flash of the colour, 4 dim the map
   under the actors. offsetX/offsetY shift the map's drawing. */
public class Windows {
  private static final int MAX = 8;

  public static int mainWindow;

  public static int subWindow;

  public static int popupWindow;

  public static int defaultColor = 0xc0182848;

  public static boolean ready = true;

  public static int offsetX;

  public static int offsetY;

  public static long frameStamp;

  public static boolean slowMotion;

  private static int[][] windows = new int[MAX][];

  private static int[] progress = new int[MAX];

  private static byte effect;

  private static int effectColor;

  private static long effectStart;

  private static int effectTime;

  public static long stamp() {
    return System.currentTimeMillis();
  }

  /**
   * Takes the lowest free slot, so a closed slot is reused. The search has no bound of its own, so
   * callers keep at most MAX windows open.
   */
  public static int open(int x, int y, int w, int h, int type, int argb, int speed) {
    int id = 0;
    while (windows[id] != null) {
      id++;
    }
    windows[id] = new int[] { x, y, w, h, type, argb, speed };
    // Reset here because a reused slot still holds the last window's progress.
    progress[id] = 0;
    ready = false;
    return id;
  }

  public static void close(int window) {
    windows[window] = null;
  }

  public static void drawNotice(Graphics g) {
    drawEffect(g);
  }

  public static void startEffect(byte type, int color, int duration) {
    effect = type;
    effectColor = color;
    effectTime = duration;
    effectStart = stamp();
  }

  public static void reset() {
    clear();
    offsetX = 0;
    offsetY = 0;
    slowMotion = false;
  }

  public static void clear() {
    for (int i = 0; i < MAX; i++) {
      windows[i] = null;
    }
    ready = true;
    effect = 0;
  }

  public static void update() {
    // Starts true each frame so that closed slots never hold ready down.
    ready = true;
    for (int i = 0; i < MAX; i++) {
      if (windows[i] != null) {
        // Percent unfolded, capped at 100. Speed 3 gives 24, 48, 72, 96, 100, so the window is
        // open on the fifth frame. Speed 0 never finishes and ready stays false.
        progress[i] = Math.min(100, progress[i] + windows[i][6] * 8);
        ready &= progress[i] == 100;
      }
    }
    // effectStart comes from stamp(), so frameStamp must run on the same clock.
    if (frameStamp - effectStart > effectTime) {
      effect = 0;
    }
  }

  public static void drawPanels(Graphics g) {
    for (int i = 0; i < MAX; i++) {
      int[] w = windows[i];
      if (w != null) {
        // Grows from the middle: a window of h 100 at 24 percent draws 24 rows starting at y + 38.
        int h = w[3] * progress[i] / 100;
        drawFrame(g, w[0], w[1] + (w[3] - h) / 2, w[2], h, w[5], w[4]);
      }
    }
  }

  public static void drawEffect(Graphics g) {
    long time = frameStamp - effectStart;
    if ((effect == 1 || effect == 2) && time <= effectTime) {
      int alpha = (int) (255 * time / effectTime);
      if (effect == 2) {
        alpha = 255 - alpha;
      }
      g.setClip(0, 0, 240, 320);
      // effectColor must fit in the low 24 bits because the alpha goes on top. The clamp covers a
      // frameStamp still older than effectStart, which makes time negative.
      DialogBox.fillAlphaRect(g, 0, 0, 240, 320, Math.max(0, Math.min(255, alpha)) << 24 | effectColor);
    }
  }

  public static void drawUnderActors(Graphics g) {
    if (effect == 4) {
      g.setClip(0, 0, 240, 320);
      DialogBox.fillAlphaRect(g, 0, 0, 240, 320, 0x80000000 | effectColor);
    }
  }

  public static void drawFrame(Graphics g, int x, int y, int w, int h, int argb, int style) {
    g.setClip(0, 0, 240, 320);
    DialogBox.fillAlphaRect(g, x, y, w, h, argb);
    // The inner rect is inset 2 px and would have no height below 5 rows, so early unfolding
    // frames show only the fill.
    if (style != 1 && h > 4) {
      g.setColor(0xe0d0a0);
      g.drawRect(x, y, w - 1, h - 1);
      g.drawRect(x + 2, y + 2, w - 5, h - 5);
    }
  }
}
