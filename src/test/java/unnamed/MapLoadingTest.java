/*
 * Checks how a new game loads and unloads its scene through the shared harness. startNewGame puts
 * the game on screen 3, where a tip and a private progress counter are shown until play starts on
 * screen 4. The tests read that counter by reflection, compare the map size and camera limits with
 * the 240 by 320 view, and check that unloading a scene clears the resource tables and that a
 * second new game fills them again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class MapLoadingTest extends GameHarness {
  /**
   * getDeclaredField and setAccessible reach the field whatever its access, and getInt(null) works
   * because it is static.
   */
  static int loadProgress() throws Exception {
    Field f = GameScreen.class.getDeclaredField("loadProgress");
    f.setAccessible(true);
    return f.getInt(null);
  }

  @Test
  public void loadingShowsATipAndItsProgressThenPlay() throws Exception {
    startNewGame();
    assertEquals(3, GameScreen.screenId);
    assertTrue(GameScreen.messageLines.length > 0);
    int seen = 0;
    int last = -1;
    while (GameScreen.screenId == 3) {
      int p = loadProgress();
      // Progress may not fall between samples, except back to 0, which the check lets through.
      assertTrue(p >= last || p == 0);
      last = p;
      seen = Math.max(seen, p);
      frames(1);
    }
    // Sampling once a frame can miss the last steps before screen 4 appears, so the highest value
    // seen only needs to reach 90.
    assertTrue(seen >= 90);
    assertEquals(4, GameScreen.screenId);
    assertEquals(100, GameScreen.getLoadStep());
    assertNotNull(ResourceIds.animations[0]);
    assertNotNull(ResourceIds.images[0].image);
  }

  @Test
  public void playShowsTheMapAndTheCameraFollowsTheHeroToTheEdges() {
    startNewGame();
    assertTrue(waitForScreen(4, 20000));
    frames(5);
    ScrollState map = GameScreen.mapRenderer;
    // 64 by 30 tiles of 16 pixels give a 1024 by 480 map.
    assertEquals(64 * 16, map.width);
    assertEquals(30 * 16, map.height);
    // the hero starts by the left edge: the view stops there, at the bottom of the map
    assertEquals(0, Camera.x);
    // With a 320-pixel view the bottom limit is 480 - 320 = 160.
    assertEquals(map.height - 320, Camera.y);
    assertTrue(GameScreen.showBanner);
    onFrame(new Runnable() {
      public void run() {
        GameScreen.heroActor.posX = 500 << 8;
      }
    });
    frames(30);
    // Centring in a 240-pixel view gives 500 - 120 = 380, checked within 4.
    assertEquals(500 - 120, Camera.x, 4);
    onFrame(new Runnable() {
      public void run() {
        GameScreen.heroActor.posX = 950 << 8;
      }
    });
    frames(30);
    // Centring on 950 would give 830, past 1024 - 240 = 784, so the camera stops at 784.
    assertEquals(map.width - 240, Camera.x);
    assertTrue(!GameScreen.showBanner);
  }

  @Test
  public void leavingToTheTitleFreesTheMapAndANewGameLoadsItAgain() {
    startNewGame();
    assertTrue(waitForScreen(4, 20000));
    // what the role menu's 主菜单 and the death screen do
    onFrame(new Runnable() {
      public void run() {
        GameScreen.unloadScene(true);
        GameScreen.changeScreen(2);
      }
    });
    frames(2);
    // Leaving to the title must have emptied all four tables that the next new game refills.
    assertNull(ResourceIds.actorData);
    assertNull(ResourceIds.animations[0]);
    assertNull(ResourceIds.images[0]);
    assertNull(MapLoader.cache);
    startNewGame();
    assertTrue(waitForScreen(4, 20000));
    frames(3);
    assertNotNull(ResourceIds.actorData);
    assertNotNull(ResourceIds.images[0].image);
    assertEquals(GameScreen.heroActor, GameScreen.actorPool[GameScreen.actorActiveSlots[0]]);
  }
}
