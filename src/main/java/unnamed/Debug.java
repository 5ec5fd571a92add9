/*
 * Console logging for checks: check prints message only when condition is false; countActive only
 * increments activeCount, never resetting it.
 */
package unnamed;

public class Debug {
  public static boolean enabled = false;

  public static boolean keyLog = false;

  public static int activeCount;

  public static void check(boolean condition, String message) {
    if (!condition) {
      log(message);
    }
  }

  public static void log(String message) {
    System.out.println(message);
  }

  public static void countActive() {
    activeCount++;
  }
}
