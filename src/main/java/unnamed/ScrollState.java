package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollState {
  public static boolean dirty;

  public static int scrollX;

  public static int scrollY;

  public static ScrollState current;

  public static void init() {
  }

  public static void loadScript(int mapId) {
  }

  public int width;

  public int height;

  public ScrollState(MapLoader loader) {
  }

  public void draw(Graphics g, int x, int y) {
  }

  public void scrollTo(int x, int y, boolean redraw) {
  }

  public void reset() {
  }

  public void drawOverlay(Graphics g) {
  }

  public void drawActor(Actor a) {
  }

  public void release(boolean all) {
  }
}
