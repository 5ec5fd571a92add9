/*
 * Drives the screens shown before play through GameHarness. Each test puts the game on a screen,
 * feeds key codes or touch points, then checks GameScreen's static fields, Settings.soundOn, the
 * save record store and which screen is reached. The helpers set, title and startScreen change
 * game state inside onFrame, while flag reads a private static boolean of GameScreen directly by
 * reflection. The two tests that leave the title without a back key end with show(2).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/* The screens before play: start (40), sound prompt (22), title (2) and what its items open. */
public class TitleScreensTest extends GameHarness {
  /**
   * Writes a static field of GameScreen, private or not, by name. Reflection errors are rethrown
   * unchecked so that a misspelt field fails the test.
   */
  static void set(final String field, final Object value) {
    onFrame(new Runnable() {
      public void run() {
        try {
          Field f = GameScreen.class.getDeclaredField(field);
          f.setAccessible(true);
          f.set(null, value);
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    });
  }

  /**
   * Reads the field at once, outside onFrame, so it sees whatever the last finished frame left.
   */
  static boolean flag(String field) throws Exception {
    Field f = GameScreen.class.getDeclaredField(field);
    f.setAccessible(true);
    return f.getBoolean(null);
  }

  /* The title with its item `index` chosen. */
  static void title(int index) {
    show(2);
    set("menuIndex", index);
  }

  /**
   * Resets DialogMenu's choice, index and finished flag before opening screen 40, so an earlier
   * test's choice cannot carry over.
   */
  static void startScreen() {
    onFrame(new Runnable() {
      public void run() {
        DialogMenu.init();
        GameScreen.changeScreen(40);
      }
    });
  }

  /**
   * The store may not exist yet; either way there is no save afterwards, so the exception is
   * dropped.
   */
  static void deleteSave() {
    try {
      RecordStore.deleteRecordStore("CL_GAME_TL");
    } catch (Exception e) {
    }
  }

  @Test
  public void startScreenChoosesSoundOrLeavesItToThePrompt() {
    startScreen();
    // Down moves DialogMenu's index from 0 to 1 ("sound off"), and fire (5 once the sign is
    // dropped) confirms it.
    tap(-2);
    tap(-5);
    assertTrue(waitForScreen(2, 1000));
    assertFalse(Settings.soundOn);
    startScreen();
    tap(-6);
    assertTrue(waitForScreen(2, 1000));
    assertTrue(Settings.soundOn);
    startScreen();
    // The back soft key sets choice 0, which hands the sound question to screen 22.
    tap(-7);
    assertTrue(waitForScreen(22, 1000));
  }

  @Test
  public void soundPromptYesAndNoBothReachTitle() {
    show(22);
    tap(-6);
    assertTrue(waitForScreen(2, 1000));
    assertTrue(Settings.soundOn);
    show(22);
    tap(-7);
    assertTrue(waitForScreen(2, 1000));
    assertFalse(Settings.soundOn);
  }

  @Test
  public void titleMenuMovesOverAllItems() {
    title(0);
    tap(-2);
    tap(-2);
    assertEquals(2, GameScreen.menuIndex);
    assertTrue(GameScreen.menuItems[2].endsWith("精彩推荐"));
    tap(-1);
    // Going up from index 0 wraps to the last item, so 2 → 1 → 0 → 6 shows there are seven items.
    tap(-1);
    tap(-1);
    assertEquals(6, GameScreen.menuIndex);
  }

  @Test
  public void aKeyHeldDownActsOnce() {
    title(0);
    onFrame(new Runnable() {
      public void run() {
        GameScreen.instance.keyPressed(-2);
      }
    });
    // The key stays down for 15 frames, yet the index must move only once, from 0 to 1.
    frames(15);
    assertTrue(KeyInput.isHeld(2));
    onFrame(new Runnable() {
      public void run() {
        GameScreen.instance.keyReleased(-2);
      }
    });
    frames(2);
    assertEquals(1, GameScreen.menuIndex);
  }

  @Test
  public void startGameIsRefusedOnTheEmulator() throws Exception {
    title(0);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream old = System.out;
    // The console is captured as UTF-8 so the Chinese message compares correctly. The finally
    // block restores the old stream even if a tap throws.
    System.setOut(new PrintStream(out, true, "UTF-8"));
    try {
      tap(-5);
      frames(5);
    } finally {
      System.setOut(old);
    }
    assertTrue(out.toString("UTF-8").contains("不能在模拟器上运行"));
    assertEquals(2, GameScreen.screenId);
    assertFalse(flag("newGameStarting"));
  }

  @Test
  public void newGameOverASaveAsksFirst() throws Exception {
    onFrame(new Runnable() {
      public void run() {
        try {
          RecordStore store = RecordStore.openRecordStore("CL_GAME_TL", true);
          // A one-byte record is enough to make hasSave true.
          store.addRecord(new byte[] { 0 }, 0, 1);
          store.closeRecordStore();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    });
    title(0);
    assertTrue(flag("hasSave"));
    // behind canStartGame, as handleMenuKey does with a save present
    set("deleteConfirmOpen", true);
    // Declining must close the prompt and keep both the save and the title.
    tap(-7);
    assertFalse(flag("deleteConfirmOpen"));
    assertTrue(SaveStore.hasSave());
    assertEquals(2, GameScreen.screenId);
    set("deleteConfirmOpen", true);
    // Confirming deletes the save and starts a new game on map 0.
    tap(-6);
    assertFalse(SaveStore.hasSave());
    assertTrue(waitFor(new Condition() {
      public boolean holds() {
        return GameScreen.screenId != 2;
      }
    }, 2000));
    assertEquals(0, GameScreen.currentMapId);
    show(2);
  }

  @Test
  public void continueWithoutSaveSaysSoAndAnyKeyCloses() throws Exception {
    deleteSave();
    title(1);
    tap(-5);
    assertTrue(flag("noSaveDialogOpen"));
    assertEquals(2, GameScreen.screenId);
    // The digit 3 stands for any key here.
    tap('3');
    assertFalse(flag("noSaveDialogOpen"));
  }

  @Test
  public void moreGamesOpensAndBackReturnsToTitle() {
    title(2);
    tap(-5);
    assertTrue(waitForScreen(42, 1000));
    // Down only moves the list; it must not leave screen 42.
    tap(-2);
    tap(-7);
    assertTrue(waitForScreen(2, 1000));
  }

  @Test
  public void settingsSwitchesSoundAndReturns() {
    Settings.soundOn = false;
    title(3);
    tap(-5);
    assertTrue(waitForScreen(21, 1000));
    // Up then fire switches the sound on from off. Down then the left soft key switches it back
    // off.
    tap(-1);
    tap(-5);
    assertTrue(waitForScreen(2, 1000));
    assertTrue(Settings.soundOn);
    title(3);
    tap(-5);
    tap(-2);
    tap(-6);
    assertTrue(waitForScreen(2, 1000));
    assertFalse(Settings.soundOn);
  }

  @Test
  public void helpAndAboutTurnPagesAndReturn() {
    for (int item = 4; item <= 5; item++) {
      title(item);
      tap(-5);
      // Item 4 opens screen 9 and item 5 opens screen 10. Right and left turn one page each way.
      assertTrue(waitForScreen(item + 5, 1000));
      tap(-4);
      assertEquals(1, GameScreen.pageIndex);
      tap(-3);
      assertEquals(0, GameScreen.pageIndex);
      tap(-7);
      assertTrue(waitForScreen(2, 1000));
    }
  }

  @Test
  public void exitBackReturnsAndConfirmEndsTheMidlet() throws Exception {
    title(6);
    tap(-5);
    assertTrue(waitForScreen(43, 1000));
    tap(-7);
    assertTrue(waitForScreen(2, 1000));
    title(6);
    tap(-5);
    assertTrue(waitForScreen(43, 1000));
    // The left soft key on screen 43 must end the MIDlet exactly once.
    assertEquals(1, quitCountingNotifyDestroyed(-6));
    show(2);
  }

  @Test
  public void touchDrivesStartTitleMoreGamesAndExit() {
    startScreen();
    // The point (120,155) is in row (155 − 150) / rowHeight = 0 of DialogMenu's list. Row 0 is
    // already selected, so the touch confirms "sound on".
    touch(120, 155);
    assertTrue(waitForScreen(2, 1000));
    assertTrue(Settings.soundOn);
    title(1);
    touch(180, 285);
    assertEquals(2, GameScreen.menuIndex);
    touch(120, 285);
    assertTrue(waitForScreen(42, 1000));
    // The bottom-right corner acts as DialogMenu's back soft key.
    touch(230, 310);
    assertTrue(waitForScreen(2, 1000));
    title(6);
    touch(120, 285);
    assertTrue(waitForScreen(43, 1000));
    touch(230, 310);
    assertTrue(waitForScreen(2, 1000));
  }
}
