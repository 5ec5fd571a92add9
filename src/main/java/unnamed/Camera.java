package unnamed;

public class Camera {
  public static int x;

  public static int y;

  public static int targetX;

  public static int targetY;

  public static boolean locked;

  public static short[] bounds;

  public static Actor focus;

  public static void moveTo(int x, int y) {
  }

  public static void follow(boolean smooth) {
  }
}
