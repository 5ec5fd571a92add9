package unnamed;

/* The view: x, y its top-left in map pixels, kept inside the map. targetX/targetY (map pixels)
   is the point it follows: Actor.centerCamera() puts the actor's feet there, a cutscene its
   actor. bounds = the view plus MARGIN on each side, where actors are made active. */
public class Camera {
  private static final int MARGIN = 48;

  public static int x;

  public static int y;

  public static int targetX;

  public static int targetY;

  public static boolean locked;

  public static short[] bounds = new short[4];

  public static Actor focus;

  /* Centres the view on x, y. */
  public static void moveTo(int x, int y) {
    place(x - 120, y - 160);
  }

  /* Brings the target 200 pixels down the screen, at once or a quarter of the way a frame
     (the last 4 pixels at once). */
  public static void follow(boolean smooth) {
    if (locked) {
      return;
    }
    int dx = targetX - 120 - x;
    int dy = targetY - 200 - y;
    if (smooth && Math.abs(dx) > 4) {
      dx = dx / 4;
    }
    if (smooth && Math.abs(dy) > 4) {
      dy = dy / 4;
    }
    place(x + dx, y + dy);
  }

  private static void place(int left, int top) {
    ScrollState map = ScrollState.current;
    x = Math.max(0, Math.min(left, map.width - 240));
    y = Math.max(0, Math.min(top, map.height - 320));
    bounds[0] = (short) (x - MARGIN);
    bounds[1] = (short) (y - MARGIN);
    bounds[2] = (short) (x + 240 + MARGIN);
    bounds[3] = (short) (y + 320 + MARGIN);
  }
}
