/*
 * A single static flag that says whether sound is on.
 */
package unnamed;

public class Settings {
  public static boolean soundOn;
}
