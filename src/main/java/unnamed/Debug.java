package unnamed;

public class Debug {
  public static boolean enabled;

  public static boolean keyLog;

  public static int activeCount;

  public static void check(boolean condition, String message) {
  }

  public static void log(String message) {
  }

  public static void countActive() {
  }
}
