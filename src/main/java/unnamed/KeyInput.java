package unnamed;

public class KeyInput {
  public static int state;

  public static boolean isPressed(int mask) {
    return false;
  }

  public static boolean isHeld(int mask) {
    return false;
  }

  public static boolean anyKeyPressed() {
    return false;
  }

  public static void clear() {
  }

  public static int toMask(int keyCode) {
    return 0;
  }

  public static void update(int state) {
  }

  public static void tick() {
  }
}
