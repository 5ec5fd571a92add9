/*
 * Plays the game with keys and touches as a player would, starting each test from a new game and
 * then reading the hero's and monsters' fields. Positions are fixed point with 8 fraction bits,
 * stats are indexed short arrays, and bag entries are keyed by the decimal string of 0x1000 | item
 * id. meetMonster places the hero beside the first monster record and runs one scene update on the
 * frame thread, so the monster actor can be read at once. Some tests set MonsterActor.frozen, and
 * newGame clears it first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest extends GameHarness {
  static PlayerData hero() {
    return GameScreen.heroActor;
  }

  /* A new game, begun behind the emulator check as handleMenuKey does after it. */
  static void newGame() {
    // The static flag outlives each test in the shared JVM, so a value set by an earlier test
    // would otherwise carry over.
    MonsterActor.frozen = false;
    startNewGame();
    assertTrue(waitForScreen(4, 20000));
    frames(10);
  }

  /* Sets the hero just left of the map's first monster record and makes the monster. */
  static MonsterActor meetMonster(final int hp) {
    final MonsterActor[] found = new MonsterActor[1];
    onFrame(new Runnable() {
      public void run() {
        int i = 0;
        // Finds the first index i for which getActorSlot returns 1; the same i then indexes
        // actorOffsets and actorActiveSlots.
        while (GameScreen.getActorSlot(i) != 1) {
          i++;
        }
        int o = ResourceIds.actorOffsets[i];
        // Minus binds tighter than shift, so this is (x - 20) << 8: 20 pixels left of the record's
        // position.
        hero().posX = ResourceIds.actorData[o + 8] - 20 << 8;
        hero().posY = ResourceIds.actorData[o + 9] << 8;
        hero().setFacing(0);
        hero().effectTimer = 0;
        hero().centerCamera();
        Camera.follow(false);
        // One scene update on the frame thread, after the camera has moved, lets the next line
        // read the monster's actor from actorPool.
        GameScreen.updateScene();
        found[0] = (MonsterActor) GameScreen.actorPool[GameScreen.actorActiveSlots[i]];
        // HP 1 makes the first hit a kill, while 500 leaves room to measure damage.
        found[0].stats[0] = (short) hp;
      }
    });
    return found[0];
  }

  /**
   * Holds the key for n frame lengths, then releases it and waits one more frame.
   */
  static void hold(int code, int n) {
    GameScreen.instance.keyPressed(code);
    frames(n);
    GameScreen.instance.keyReleased(code);
    frames(1);
  }

  @Test
  public void heroWalksJumpsDoubleJumpsAttacksAndCastsSkills() {
    newGame();
    int x = hero().posX;
    // Holding -4 for 6 frames must move the hero more than 10 pixels and leave it facing 0, while
    // a touch near the left edge must move it back and give facing 1.
    hold(-4, 6);
    assertTrue(hero().posX > x + (10 << 8));
    assertEquals(0, hero().facing);
    x = hero().posX;
    touch(20, 200);
    assertTrue(hero().posX < x);
    assertEquals(1, hero().facing);
    int ground = hero().posY;
    // The jump key leaves the ground with one jump, and key 50 adds the second.
    tap(-1);
    assertFalse(hero().onGround);
    assertEquals(1, hero().jumps);
    tap(50);
    assertEquals(2, hero().jumps);
    int top = hero().posY;
    while (!hero().onGround) {
      top = Math.min(top, hero().posY);
      frames(1);
    }
    // The y axis grows downward, so the peak must be more than 50 pixels above the ground.
    assertTrue(ground - top > 50 << 8);
    MonsterActor m = meetMonster(500);
    MonsterActor.frozen = true;
    tap(-5);
    assertTrue(m.stats[0] < 500);
    frames(6);
    int mp = hero().stats[2];
    tap(49);
    // Key 49 casts the skill in slot 0, which costs the MP in column 5 of that skill's ItemTable
    // row.
    assertEquals(mp - ItemTable.table[hero().slotItems[0].attrs[1]][5], hero().stats[2]);
    // The bound is the plain hit 12 - stats[5] plus the skill hit 12 + 20 - stats[5]; with defence
    // 2 that is 10 + 30, so HP must be at most 460.
    assertTrue(m.stats[0] <= 500 - (12 - m.stats[5]) - (12 + 20 - m.stats[5]));
  }

  @Test
  public void itemKeyUsesTheSmallestHpOrMpItem() {
    newGame();
    hero().addItem(Equipment.create((short) 1, (short) 10));
    hero().addItem(Equipment.create((short) 1, (short) 12));
    hero().addItem(Equipment.create((short) 1, (short) 14));
    // With MP at 0, key 55 must use item 12 and raise MP to 30, leaving item 10 untouched.
    hero().stats[2] = 0;
    tap(55);
    assertEquals(30, hero().stats[2]);
    Equipment used = (Equipment) hero().bagItems.get(String.valueOf(0x1000 | 12));
    // The used entry may have been removed from the bag or left at count 0; both pass.
    assertTrue(used == null || used.getCount() == 0);
    assertEquals(1, ((Equipment) hero().bagItems.get(String.valueOf(0x1000 | 10))).getCount());
  }

  @Test
  public void monstersFightBack() {
    newGame();
    meetMonster(500);
    assertTrue(waitFor(new Condition() {
      public boolean holds() {
        return hero().stats[0] < hero().stats[1];
      }
    }, 3000));
  }

  @Test
  public void killGivesExpGoldAndDrop() {
    newGame();
    final MonsterActor m = meetMonster(1);
    int exp = hero().stats[35];
    tap(-5);
    assertEquals(6, m.state);
    assertEquals(exp + m.getExp(), hero().stats[35]);
    assertEquals(m.getGold(), hero().gold);
    // The dropped item's id is column 6 of the monster's kinds row.
    Equipment drop = (Equipment) hero().bagItems.get(String.valueOf(0x1000 | MonsterActor.kinds[m.kind][6]));
    assertNotNull(drop);
    assertTrue(waitFor(new Condition() {
      public boolean holds() {
        return !m.hasFlags(8);
      }
    }, 2000));
  }

  @Test
  public void levelUpRaisesLevelAndStats() {
    newGame();
    MonsterActor m = meetMonster(1);
    // Exp one short of the threshold in stats[11] makes this kill cross it.
    hero().stats[35] = (short) (hero().stats[11] - 1);
    tap(-5);
    assertEquals(2, hero().stats[19]);
    assertEquals("2", hero().levelText);
    assertEquals(120, hero().stats[1]);
    assertEquals(15, hero().stats[4]);
    assertEquals(1, hero().stats[36]);
    // Exp left over after levelling is the kill's exp minus the 1 point that was missing, and the
    // next threshold is 60.
    assertEquals(m.getExp() - 1, hero().stats[35]);
    assertEquals(60, hero().stats[11]);
  }

  @Test
  public void levelsCarryExpAcrossThresholds() {
    newGame();
    // 30 fills level 1 and 60 fills level 2, so level 3 keeps 5 toward its threshold of 90 and HP
    // is refilled.
    hero().gainExp(30 + 60 + 5);
    assertEquals(3, hero().stats[19]);
    assertEquals(5, hero().stats[35]);
    assertEquals(90, hero().stats[11]);
    assertEquals(2, hero().stats[36]);
    assertEquals(hero().stats[1], hero().stats[0]);
  }

  @Test
  public void damageIsAttackLessDefenceAndCritsDouble() {
    // Damage is attack minus defence (20 - 5 = 15), a critical hit doubles it to 30, and 3 - 10 is
    // raised to 1.
    assertEquals(15, Actor.damage(20, 5, false));
    assertEquals(30, Actor.damage(20, 5, true));
    assertEquals(1, Actor.damage(3, 10, false));
    newGame();
    MonsterActor m = meetMonster(500);
    MonsterActor.frozen = true;
    // stats[6] at 100 makes the hit critical, so the monster loses 2 * (12 - defence).
    hero().stats[6] = 100;
    tap(-5);
    assertEquals(500 - 2 * (12 - m.stats[5]), m.stats[0]);
    assertTrue(m.popup.startsWith("暴击"));
  }

  @Test
  public void deathGoesThroughPromptAndDeathScreenToTitle() {
    newGame();
    meetMonster(500);
    // With HP 1 the monster's blows end the hero; the left soft key must not leave screen 33,
    // while the right one goes to 23.
    hero().stats[0] = 1;
    assertTrue(waitForScreen(33, 5000));
    tap(-6);
    assertEquals(33, GameScreen.screenId);
    tap(-7);
    assertEquals(23, GameScreen.screenId);
    tap(-5);
    assertTrue(waitForScreen(2, 2000));
  }

  @Test
  public void pauseMenuItems() {
    newGame();
    tap(-7);
    assertEquals(7, GameScreen.screenId);
    tap(-2);
    tap(-5);
    assertEquals(9, GameScreen.screenId);
    tap(-7);
    assertEquals(7, GameScreen.screenId);
    tap(-2);
    tap(-2);
    tap(-5);
    assertEquals(21, GameScreen.screenId);
    tap(-7);
    assertEquals(7, GameScreen.screenId);
    tap(-5);
    assertEquals(4, GameScreen.screenId);
    tap(-6);
    assertEquals(20, GameScreen.screenId);
    tap(-7);
    assertEquals(4, GameScreen.screenId);
  }

  @Test
  public void hidingPausesAndRightSoftKeyResumes() {
    newGame();
    GameScreen.instance.hideNotify();
    assertTrue(GameScreen.paused);
    int x = hero().posX;
    hold(-4, 4);
    assertEquals(x, hero().posX);
    tap(-7);
    assertFalse(GameScreen.paused);
    assertEquals(4, GameScreen.screenId);
  }

  @Test
  public void savedGameContinuesInNewRun() {
    newGame();
    meetMonster(1);
    tap(-5);
    final int x = hero().posX >> 8;
    final int y = hero().posY >> 8;
    onFrame(new Runnable() {
      public void run() {
        GameScreen.startTransition(0, x, y, 1, false);
      }
    });
    assertTrue(waitForScreen(4, 20000));
    short[] stats = (short[]) hero().stats.clone();
    int gold = hero().gold;
    int bag = hero().bagItems.size();
    onFrame(new Runnable() {
      public void run() {
        GameScreen.unloadScene(true);
        GameScreen.heroActor = null;
        GameScreen.savedActorStates.clear();
        GameScreen.currentMapId = 5;
        // Dropping the hero and saved states and setting another map id means the values checked
        // after FIRE can only come from the save.
        GameScreen.changeScreen(2);
      }
    });
    frames(2);
    // The title opens with entry 1 selected, so FIRE continues the saved run.
    assertEquals(1, GameScreen.menuIndex);
    tap(-5);
    assertTrue(waitForScreen(4, 20000));
    assertEquals(0, GameScreen.currentMapId);
    assertFalse(GameScreen.savedActorStates.isEmpty());
    assertEquals(gold, hero().gold);
    assertEquals(bag, hero().bagItems.size());
    assertEquals(stats[35], hero().stats[35]);
    assertEquals(stats[1], hero().stats[1]);
    assertEquals(x, hero().posX >> 8);
    assertNotNull(hero().slotItems[0]);
  }
}
