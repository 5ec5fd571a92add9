package unnamed;

/* Key masks: UP 1, DOWN 2, LEFT 4, RIGHT 8, left soft key 4096, right soft key 8192,
   FIRE 16384, number key n 1 << (15 + n), '*' 1 << 25, '#' 1 << 26. A press counts for one
   frame (from the next tick), a key set straight into state counts at once. */
public class KeyInput {
  public static int state;

  private static int down;

  private static int taps;

  private static int pressed;

  private static int holdTicks;

  private static final int[] MASKS = { 0, 1, 2, 4, 8, 16384, 4096, 8192 };

  public static boolean isPressed(int mask) {
    return ((pressed | (state & ~down)) & mask) != 0;
  }

  public static boolean isHeld(int mask) {
    return holdTicks >= 10 && (state & mask) != 0;
  }

  public static boolean anyKeyPressed() {
    return (pressed | (state & ~down)) != 0;
  }

  /* forgets the keys down and this frame's presses; a press no frame has seen yet still counts */
  public static void clear() {
    state = 0;
    down = 0;
    pressed = 0;
    holdTicks = 0;
  }

  public static int toMask(int keyCode) {
    if (keyCode >= -7 && keyCode <= 7) {
      return MASKS[Math.abs(keyCode)];
    }
    if (keyCode >= 48 && keyCode <= 57) {
      return 1 << (15 + keyCode - 48);
    }
    if (keyCode == 42) {
      return 1 << 25;
    }
    if (keyCode == 35) {
      return 1 << 26;
    }
    return 0;
  }

  public static synchronized void update(int state) {
    taps |= state & ~down;
    down = state;
  }

  public static synchronized void tick() {
    pressed = taps;
    taps = 0;
    if (state != 0 && state == down) {
      holdTicks++;
    } else {
      holdTicks = 0;
    }
    down = state;
  }
}
