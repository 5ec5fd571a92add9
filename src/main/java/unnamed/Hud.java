package unnamed;

import javax.microedition.lcdui.Graphics;

public class Hud {
  public static void draw(Graphics g) {
  }

  public static void reset() {
  }
}
