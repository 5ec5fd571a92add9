/*
 * Runs the map scripts of the first maps through play: talks, a choice, a quest from taking to
 * reward, a camera pan and cutscene, exits between maps, shop and exchange, and a level prompt.
 * play starts a new game with MonsterActor.frozen set and may move to another map; walkInto places
 * the hero at a pixel position and holds a direction key until a script changes the screen; fire
 * presses FIRE and waits for the next screen. Each test follows the screen ids that a script
 * passes through and checks the script variables, quest states and actor records it changes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScriptTest extends GameHarness {
  static PlayerData hero() {
    return GameScreen.heroActor;
  }

  /* A new game begun behind the emulator check, then (map > 0) a map change to map at x, y. */
  static void play(final int map, final int x, final int y) {
    // Set for every test here; PlayTest.newGame clears it again.
    MonsterActor.frozen = true;
    startNewGame();
    assertTrue(waitForScreen(4, 20000));
    if (map > 0) {
      onFrame(new Runnable() {
        public void run() {
          GameScreen.startTransition(map, x, y, 0, false);
        }
      });
      // Play counts as ready only when the new map id and screen 4 are both set.
      assertTrue(waitFor(new Condition() {
        public boolean holds() {
          return GameScreen.currentMapId == map && GameScreen.screenId == 4;
        }
      }, 20000));
    }
    frames(5);
  }

  /* Sets the hero at x, y (pixels), then holds the key until the game is on screen. */
  static void walkInto(final int x, final int y, int code, int screen) {
    onFrame(new Runnable() {
      public void run() {
        hero().posX = x << 8;
        hero().posY = y << 8;
      }
    });
    frames(2);
    // The key stays down until the script changes the screen, so the hero keeps walking into the
    // trigger.
    GameScreen.instance.keyPressed(code);
    assertTrue(waitForScreen(screen, 8000));
    GameScreen.instance.keyReleased(code);
    frames(12);
  }

  static void fire(int screen) {
    tap(-5);
    assertTrue(waitForScreen(screen, 8000));
    frames(12);
  }

  /* The guard's move script and action script run in play, then the script ends. */
  static void guardStepsAside() {
    assertTrue(waitFor(new Condition() {
      public boolean holds() {
        return ItemList.actionScriptCount > 0;
      }
    }, 5000));
    // While the guard's action script runs, record 1 is at x 448.
    assertEquals(448 << 8, record(1).posX);
    assertTrue(waitFor(new Condition() {
      public boolean holds() {
        return ItemList.actionScriptCount == 0 && GameScreen.screenId == 4;
      }
    }, 5000));
  }

  static Actor record(int index) {
    return ItemList.findActor(index);
  }

  @Test
  public void talkShowsDialogPageByPageAndPlayGoesOn() {
    play(0, 0, 0);
    walkInto(370, 416, -4, 15);
    assertEquals(2, GameScreen.dialogTextIndex);
    assertEquals("前面是去小镇的路，最近路上魔物很多，千万要小心。", ItemList.texts[2]);
    fire(15);
    fire(4);
    int x = hero().posX;
    // Walking left after the talk shows that control returned to the player.
    GameScreen.instance.keyPressed(-3);
    frames(6);
    GameScreen.instance.keyReleased(-3);
    assertTrue(hero().posX < x);
  }

  @Test
  public void choiceIsMadeAndScriptFollowsAnswer() {
    play(0, 0, 0);
    walkInto(130, 416, -4, 15);
    fire(15);
    fire(18);
    // One step down picks the second answer, stored as 1 in choiceResults[0], after which the
    // script shows text 1.
    tap(-2);
    fire(15);
    assertEquals(1, ResourceIds.choiceResults[0]);
    assertEquals(1, GameScreen.dialogTextIndex);
    fire(4);
  }

  @Test
  public void questIsTakenDoneHandedInAndRewarded() {
    play(0, 0, 0);
    walkInto(130, 416, -4, 15);
    fire(15);
    fire(18);
    fire(14);
    assertEquals(1, GameScreen.questIndex);
    fire(14);
    assertTrue(GameScreen.confirmingAccept);
    fire(14);
    assertEquals(1, ItemTemplate.all[0].state);
    assertTrue(GameScreen.rewardShown);
    assertEquals(0, ItemList.getActiveQuestIds()[0]);
    fire(14);
    tap(-7);
    assertTrue(waitForScreen(4, 3000));

    walkInto(370, 416, -4, 15);
    // Talking to the guard after taking the quest moves its state from 1 to 99.
    assertEquals(99, ItemTemplate.all[0].state);
    fire(4);
    guardStepsAside();

    int gold = hero().gold;
    walkInto(130, 416, -4, 15);
    fire(15);
    fire(18);
    fire(14);
    fire(14);
    // Handing in the quest sets its state to 100 and removes it from the active list.
    assertEquals(100, ItemTemplate.all[0].state);
    assertTrue(GameScreen.completeRewardShown);
    fire(14);
    assertTrue(GameScreen.rewardTextShown);
    fire(14);
    assertEquals(gold + 200, hero().gold);
    assertEquals(2, ((Equipment) hero().bagItems.get(String.valueOf(0x1000 | 10))).getCount());
    assertEquals(0, ItemList.getActiveQuestIds().length);
    tap(-7);
    assertTrue(waitForScreen(4, 3000));
  }

  @Test
  public void cameraPanAndCutscenePlayAndHandPlayBack() {
    play(0, 0, 0);
    walkInto(490, 416, -4, 15);
    assertEquals(4, GameScreen.dialogTextIndex);
    int cameraX = Camera.x;
    tap(-5);
    assertTrue(waitForScreen(17, 3000));
    // Screen 17 moves the camera more than 20 pixels right before the cutscene on screen 19.
    assertTrue(GameScreen.moveSteps > 0);
    frames(10);
    assertEquals(17, GameScreen.screenId);
    assertTrue(Camera.x > cameraX + 20);
    assertTrue(waitForScreen(19, 8000));
    frames(10);
    Actor stranger = record(4);
    assertEquals(0, stranger.sceneIndex);
    assertTrue(waitForScreen(4, 8000));
    // The stranger, record 4, ends at x 880 with flag 0x80000000 cleared, and script variable 0 is
    // 1.
    assertEquals(880 << 8, stranger.posX);
    assertFalse(stranger.hasFlags(0x80000000));
    assertEquals(1, ItemList.values[0]);
  }

  @Test
  public void exitsChangeMapsKeepActorsAndWorldMapTravels() {
    play(0, 0, 0);
    onFrame(new Runnable() {
      public void run() {
        // The quest is set as taken on the frame thread, so talking to the guard moves it aside
        // and opens the way east.
        ItemTemplate.all[0].state = 1;
      }
    });
    walkInto(370, 416, -4, 15);
    fire(4);
    guardStepsAside();

    // The exit at x 960 on map 0 goes through loading, screen 3, to map 3 at 48, 320.
    walkInto(960, 416, -4, 3);
    assertTrue(waitForScreen(4, 20000));
    assertEquals(3, GameScreen.currentMapId);
    assertEquals(48 << 8, hero().posX);
    assertEquals(320 << 8, hero().posY);

    // This exit leads to map 19, where the hero's state is 17 and transitioning is set.
    walkInto(580, 320, -4, 3);
    assertTrue(waitForScreen(4, 20000));
    assertEquals(19, GameScreen.currentMapId);
    assertEquals(17, hero().state);
    assertTrue(GameScreen.transitioning);

    walkInto(80, 330, -2, 3);
    assertTrue(waitForScreen(4, 20000));
    assertEquals(0, GameScreen.currentMapId);
    // Back on map 0 the guard is still at 448, so the actor state kept across maps was restored.
    assertEquals(448 << 8, record(1).posX);
  }

  @Test
  public void shopAndExchangeOpenFromMapAndReturn() {
    // Starts where the exit from map 0 places the hero.
    play(3, 48, 320);
    walkInto(210, 320, -4, 15);
    fire(20);
    assertEquals(11, CraftScreen.currentScreen);
    tap(-7);
    assertTrue(waitForScreen(4, 3000));

    walkInto(370, 320, -4, 15);
    fire(20);
    assertEquals(13, CraftScreen.currentScreen);
    tap(-7);
    assertTrue(waitForScreen(4, 3000));
  }

  /* The prompt comes once a visit: variable 1 is of type 2, zeroed when a map is entered. */
  @Test
  public void levelPromptAndBuyMenuAppearAndReturnToPlay() {
    play(19, 240, 200);
    walkInto(240, 330, -2, 31);
    assertEquals("等级不够，无法进入珈蓝废墟！", TextData.levelPrompt);
    tap(-7);
    assertTrue(waitForScreen(30, 3000));
    int gold = hero().gold;
    tap(-5);
    assertEquals(30, GameScreen.screenId);
    assertEquals(gold, hero().gold);
    tap(-7);
    assertTrue(waitForScreen(4, 3000));

    // Screen 4 already holds, so this only places the hero; holding down then passes y 352 with no
    // prompt, because variable 1 is already 1.
    walkInto(240, 330, -3, 4);
    GameScreen.instance.keyPressed(-2);
    frames(20);
    GameScreen.instance.keyReleased(-2);
    frames(5);
    assertTrue(hero().posY >= 352 << 8);
    assertEquals(4, GameScreen.screenId);
    assertEquals(1, ItemList.values[1]);
    onFrame(new Runnable() {
      public void run() {
        GameScreen.startTransition(19, 240, 330, 0, false);
      }
    });
    // Re-entering map 19 zeroes variable 1, so the prompt returns at the same spot.
    assertTrue(waitForScreen(3, 3000));
    assertTrue(waitForScreen(4, 20000));
    assertEquals(0, ItemList.values[1]);
    walkInto(240, 330, -2, 31);
  }
}
