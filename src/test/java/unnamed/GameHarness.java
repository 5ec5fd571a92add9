package unnamed;

import static org.junit.Assert.assertFalse;

import game.CMIDlet;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/** Starts the game once per test JVM in MicroEmulator's display-less host and drives it
    through the frame loop that the game runs there. */
public abstract class GameHarness {
  public interface Condition {
    boolean holds();
  }

  static {
    Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "game.CMIDlet" });
    // Waits until the game has a screen and a Graphics to paint with, at most 5 s. A timeout is
    // not reported here.
    waitFor(new Condition() {
      public boolean holds() {
        return GameScreen.instance != null && GameScreen.paintGraphics != null;
      }
    }, 5000);
  }

  /** Runs r on the thread that paints the frames, between two frames. */
  public static void onFrame(final Runnable r) {
    // An array so the inner Runnable can set the flag. It is also the lock.
    final boolean[] done = { false };
    Display.getDisplay(CMIDlet.midlet).callSerially(new Runnable() {
      public void run() {
        try {
          r.run();
        } finally {
          // Set in finally so that a throwing r still wakes the waiting test.
          synchronized (done) {
            done[0] = true;
            done.notifyAll();
          }
        }
      }
    });
    // Waits at most 5 s and returns either way; an interrupt returns at once. The 100 ms wait
    // rechecks the flag, which covers a notify sent before the wait began.
    synchronized (done) {
      long end = System.currentTimeMillis() + 5000;
      while (!done[0] && System.currentTimeMillis() < end) {
        try {
          done.wait(100);
        } catch (InterruptedException e) {
          return;
        }
      }
    }
  }

  /** Presses and releases a phone key (its MIDP code, e.g. -5 FIRE, -6 LSK, -7 RSK) as a player does. */
  public static void tap(final int code) {
    onFrame(new Runnable() {
      public void run() {
        GameScreen.instance.keyPressed(code);
      }
    });
    // Held for three frames so the game's per-frame key check sees it down.
    frames(3);
    onFrame(new Runnable() {
      public void run() {
        GameScreen.instance.keyReleased(code);
      }
    });
    frames(2);
  }

  /** Touches the screen at x, y. */
  public static void touch(final int x, final int y) {
    onFrame(new Runnable() {
      public void run() {
        GameScreen.instance.pointerPressed(x, y);
      }
    });
    frames(3);
    onFrame(new Runnable() {
      public void run() {
        GameScreen.instance.pointerReleased(x, y);
      }
    });
    frames(2);
  }

  /** Lets about n frames of the game loop (50 ms each) pass. */
  public static void frames(int n) {
    try {
      // 60 ms a frame is a little over the loop's 50 ms, so n frames have surely passed.
      Thread.sleep(60L * n);
    } catch (InterruptedException e) {
    }
  }

  /** Goes to a game screen between two frames. */
  public static void show(final int screen) {
    onFrame(new Runnable() {
      public void run() {
        GameScreen.changeScreen(screen);
      }
    });
    frames(2);
  }

  /** Begins a new game from the title behind the emulator check, with the calls that
      handleMenuKey makes after it. */
  public static void startNewGame() {
    show(2);
    onFrame(new Runnable() {
      public void run() {
        GameScreen.resetCaches();
        GameScreen.mode = 0;
        GameScreen.setCurrentMap(0);
      }
    });
  }

  public static boolean waitFor(Condition c, long millis) {
    long end = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < end) {
      if (c.holds()) {
        return true;
      }
      frames(1);
    }
    // One last check, so a condition met right at the deadline still counts.
    return c.holds();
  }

  public static boolean waitForScreen(final int screen, long millis) {
    return waitFor(new Condition() {
      public boolean holds() {
        return GameScreen.screenId == screen;
      }
    }, millis);
  }

  /** Presses the key that confirms quitting, waits for the frame loop to end and gives the
      number of notifyDestroyed calls. The host is told to do nothing on notifyDestroyed, and
      the game is started again afterwards, so the shared JVM and game go on. */
  public static int quitCountingNotifyDestroyed(final int code) throws Exception {
    final MicroEmulator host = MIDletBridge.getMicroEmulator();
    MIDletContext context = MIDletBridge.getMIDletContext(CMIDlet.midlet);
    final int[] notified = { 0 };
    Thread frameThread = null;
    // The frame loop's thread is the one running GameScreen.run. It is joined below to see the
    // loop end.
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      for (StackTraceElement e : t.getStackTrace()) {
        if (e.getClassName().equals("unnamed.GameScreen") && e.getMethodName().equals("run")) {
          frameThread = t;
        }
      }
    }
    // Every call goes to the real host except two: notifyDestroyed is counted and
    // destroyMIDletContext is dropped. This keeps the MIDlet alive for later tests.
    MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(GameHarness.class.getClassLoader(),
        new Class[] { MicroEmulator.class }, new InvocationHandler() {
          public Object invoke(Object p, Method m, Object[] args) throws Throwable {
            if (m.getName().equals("notifyDestroyed")) {
              notified[0]++;
              return null;
            }
            return m.getName().equals("destroyMIDletContext") ? null : m.invoke(host, args);
          }
        }));
    try {
      onFrame(new Runnable() {
        public void run() {
          GameScreen.instance.keyPressed(code);
        }
      });
      frameThread.join(3000);
      assertFalse(GameScreen.running);
    } finally {
      // Restores the host and context before a new frame thread starts, so the next quit reaches
      // the real host.
      MIDletBridge.setMicroEmulator(host);
      MIDletBridge.registerMIDletContext(context);
      GameScreen.running = true;
      CMIDlet.destroyed = false;
      new Thread(GameScreen.instance).start();
    }
    // Released only after the restart, with the new loop running.
    onFrame(new Runnable() {
      public void run() {
        GameScreen.instance.keyReleased(code);
      }
    });
    return notified[0];
  }
}
