package unnamed;

import javax.microedition.lcdui.Graphics;

/* Numbers that rise over the actors for a moment: show(x, y, value, kind) at map pixels x, y,
   kind 0 drawn with the num1 digits (damage dealt), 1 with num2 (damage taken). */
public class Hud {
  private static final int MAX = 16;

  private static final int FRAMES = 15;

  private static int[][] numbers = new int[MAX][];

  public static void show(int x, int y, int value, int kind) {
    int oldest = 0;
    for (int i = 0; i < MAX; i++) {
      if (numbers[i] == null) {
        oldest = i;
        break;
      }
      if (numbers[i][4] > numbers[oldest][4]) {
        oldest = i;
      }
    }
    numbers[oldest] = new int[] { x, y, value, kind, 0 };
  }

  public static void draw(Graphics g) {
    g.setClip(0, 0, 240, 320);
    for (int i = 0; i < MAX; i++) {
      int[] n = numbers[i];
      if (n != null) {
        DialogBox.drawImageNumber(g, GameScreen.numberImages[n[3]], String.valueOf(n[2]),
            n[0] - Camera.x, n[1] - Camera.y - 2 * n[4], 33, 10);
        if (++n[4] >= FRAMES) {
          numbers[i] = null;
        }
      }
    }
  }

  public static void reset() {
    for (int i = 0; i < MAX; i++) {
      numbers[i] = null;
    }
  }
}
