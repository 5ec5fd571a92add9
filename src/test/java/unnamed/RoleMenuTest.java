/*
 * Drives the role menu, game screen 20, whose tabs and sub-screens CraftScreen tracks in
 * currentScreen. Screen is a Graphics that only records the strings drawn, so shown() paints one
 * frame on the frame thread and tests can search the result for exact values. Each test starts a
 * new game, sets stats, gold or bag items, then moves with keys or touches and checks both the
 * game state and the text drawn. menu opens the tab bar with the left soft key and steps right to
 * a tab, which wraps over six tabs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/* The role menu (screen 20), reached by the left soft key in play. */
public class RoleMenuTest extends GameHarness {
  /* A Graphics that keeps the strings drawn, to read what a frame shows. */
  static class Screen extends Graphics {
    /**
     * Holds every string drawn during one paint, in drawing order.
     */
    StringBuffer text = new StringBuffer();
    /**
     * Each string is followed by '|', so a value framed by bars matches only a whole string: "|6|"
     * does not match inside "|16|".
     */
    public void drawString(String s, int x, int y, int a) { text.append(s).append('|'); }
    /**
     * The game's own font is returned, so code that measures text while painting gets real sizes.
     */
    public Font getFont() { return Fonts.defaultFont; }
    public void setFont(Font f) {}
    public void setColor(int c) {}
    public int getColor() { return 0; }
    public void setClip(int x, int y, int w, int h) {}
    public void clipRect(int x, int y, int w, int h) {}
    public int getClipX() { return 0; }
    public int getClipY() { return 0; }
    /**
     * The clip is the whole 240 by 320 screen the harness starts the device with.
     */
    public int getClipWidth() { return 240; }
    public int getClipHeight() { return 320; }
    public void fillRect(int x, int y, int w, int h) {}
    public void drawRect(int x, int y, int w, int h) {}
    public void fillRoundRect(int x, int y, int w, int h, int a, int b) {}
    public void fillTriangle(int a, int b, int c, int d, int e, int f) {}
    public void drawImage(Image i, int x, int y, int a) {}
    public void drawRegion(Image i, int a, int b, int c, int d, int e, int f, int g, int h) {}
  }

  static String shown() {
    final Screen s = new Screen();
    onFrame(new Runnable() {
      public void run() {
        // Painting runs between two frames, so the game state does not change in the middle of the
        // paint.
        CraftScreen.paintCurrentScreen(s);
      }
    });
    return s.text.toString();
  }

  /* Waits a while for text to show. */
  static boolean shows(final String text) {
    // Repaints and searches about once a frame for up to 2 seconds.
    return waitFor(new Condition() {
      public boolean holds() {
        return shown().indexOf(text) >= 0;
      }
    }, 2000);
  }

  static PlayerData hero() {
    return GameScreen.heroActor;
  }

  static void give(int id, int n) {
    for (int i = 0; i < n; i++) {
      // Column 0 of the item's ItemTable row is passed to Equipment.create with the id; each pass
      // adds one item.
      hero().addItem(Equipment.create(ItemTable.table[id][0], (short) id));
    }
  }

  static Equipment bag(int id) {
    // Bag keys are decimal strings: item 10 is stored under "4106", which is 0x1000 + 10.
    return (Equipment) hero().bagItems.get(String.valueOf(0x1000 | id));
  }

  static void taps(int code, int n) {
    for (int i = 0; i < n; i++) {
      tap(code);
    }
  }

  /* The role menu from play, then its tab tab (0 stats .. 5 settings; -1 the tab bar). */
  static void menu(int tab) {
    tap(-6);
    assertEquals(0, CraftScreen.currentScreen);
    if (tab >= 0) {
      // Steps right from tabIndex to tab, wrapping at six: from tab 4 to tab 1 is (1 - 4 + 6) % 6
      // = 3 steps.
      taps(-4, (tab - CraftScreen.tabIndex + 6) % 6);
      tap(-5);
    }
  }

  /* A screen of the menu that no tab opens (shop, exchange), as a script does. */
  static void openScreen(final int screen) {
    PlayTest.newGame();
    screen(screen);
  }

  static void screen(final int screen) {
    onFrame(new Runnable() {
      public void run() {
        // Screen 20 is the role menu, and CraftScreen.changeScreen then chooses which of its
        // screens is shown.
        GameScreen.changeScreen(20);
        CraftScreen.changeScreen(screen);
      }
    });
    frames(2);
  }

  static void touchSlot(int section, int slot) {
    // The rectangle is x, y, width, height, and the touch lands on its centre.
    short[] r = UiDraw.getRect(section, slot);
    touch(r[0] + r[2] / 2, r[1] + r[3] / 2);
  }

  /* The tab bar by touch: the first touch picks a tab, the second opens it. */
  static void touchTab(int tab) {
    // Tabs sit 30 pixels apart from x 45 on the row at y 182, so tab 2 is touched at x 105.
    touch(45 + 30 * tab, 182);
    touch(45 + 30 * tab, 182);
  }

  @Test
  public void tabBarOpensEachTabAndRightSoftKeyReturnsToPlay() {
    PlayTest.newGame();
    menu(-1);
    // Tab i opens screens[i]; the last tab opens 7 because screen 6 is the task list that key '0'
    // opens.
    int[] screens = { 1, 2, 3, 4, 5, 7 };
    for (int i = 0; i < 6; i++) {
      taps(-4, (i - CraftScreen.tabIndex + 6) % 6);
      tap(-5);
      assertEquals(screens[i], CraftScreen.currentScreen);
      tap(-7);
      assertEquals(0, CraftScreen.currentScreen);
    }
    tap(-7);
    assertEquals(4, GameScreen.screenId);
  }

  @Test
  public void statsShowHpMpAttackDefenceCritExpLevelAndGold() {
    PlayTest.newGame();
    short[] st = hero().stats;
    // Each value is distinct so it shows as its own string; exp 15 of a 30 threshold is drawn as
    // 50%.
    st[0] = 77; st[1] = 120; st[2] = 31; st[3] = 40; st[4] = 15; st[5] = 6; st[6] = 7;
    st[35] = 15; st[11] = 30; st[19] = 2;
    hero().gold = 345;
    menu(0);
    String s = shown();
    String[] want = { "|77/120|", "|31/40|", "|15|", "|6|", "|7%|", "|50%|", "|2|", "|345|" };
    for (int i = 0; i < want.length; i++) {
      assertTrue(want[i] + " in " + s, s.indexOf(want[i]) >= 0);
    }
  }

  @Test
  public void equipmentShowsRiseAndFallWearsOneAndRefusesTooHighALevel() {
    PlayTest.newGame();
    give(0, 1);
    give(2, 1);
    give(3, 1);
    // Level 3 is enough for the item worn at 702 but not for the one tried at 710.
    hero().stats[19] = 3;
    int attack = hero().stats[4];
    menu(1);
    assertEquals(2, CraftScreen.currentScreen);
    tap(-5);
    taps(-2, 2);
    assertTrue(shows("|升|"));
    tap(-5);
    // Wearing it raises attack by 12 and sets stats[20] to 1.
    assertEquals(attack + 12, hero().stats[4]);
    assertEquals(1, hero().stats[20]);
    tap(-5);
    tap(-2);
    String s = shown();
    // The next item would lower attack: it shows the drop sign and attack + 5.
    assertTrue(s, s.indexOf("|降|") >= 0 && s.indexOf("|" + (attack + 5) + "|") >= 0);
    taps(-2, 2);
    tap(-5);
    assertTrue(shows("等级不够!"));
    assertEquals(1, hero().stats[20]);
    tap(-7);
    assertTrue(!CraftScreen.dialogOpen);
  }

  @Test
  public void bagUsesAPotionSellsSomeAndRefusesAQuestItem() {
    PlayTest.newGame();
    give(10, 3);
    give(24, 5);
    give(21, 1);
    // HP 10 makes the potion's effect visible: 10 + 50 = 60.
    hero().stats[0] = 10;
    menu(2);
    String s = shown();
    assertTrue(s, s.indexOf("药品|") >= 0 && s.indexOf("宝石|") >= 0 && s.indexOf("素材|") >= 0
        && s.indexOf("其他|") >= 0 && s.indexOf("小还丹|") >= 0);
    tap(-5);
    tap(-5);
    assertEquals(60, hero().stats[0]);
    assertEquals(2, bag(10).getCount());
    taps(-4, 2);
    tap(-5);
    taps(-4, 2);
    // Two steps right raise the count to sell from 1 to 3.
    assertTrue(shows("|3|"));
    tap(-5);
    assertTrue(shows("出售成功！"));
    assertEquals(2, bag(24).getCount());
    // Selling 3 of item 24 leaves 2 and yields 15 gold, 5 each.
    assertEquals(15, hero().gold);
    tap(-5);
    tap(-4);
    tap(-5);
    assertTrue(shows("无法出售！"));
    // Item 21 is refused and stays in the bag.
    assertEquals(1, bag(21).getCount());
    tap(-5);
  }

  @Test
  public void forgeGoesUpOrFailsUntilFullAndNeedsGems() {
    PlayTest.newGame();
    give(0, 1);
    // 200 gems are enough for every attempt up to the top level, since each attempt costs only the
    // current level.
    give(14, 200);
    final Equipment sword = (Equipment) hero().equipments.get("0");
    hero().equip(sword);
    // The attack before wearing the sword, whose first level adds 5.
    int base = hero().stats[4] - 5;
    menu(3);
    boolean up = false;
    for (int i = 0; i < 60 && !sword.isMaxed(); i++) {
      int level = sword.getLevel();
      int gems = bag(14).getCount();
      tap(-5);
      String s = shown();
      // An attempt costs gems equal to the sword's level: at level 3 it takes 3, and the last gem
      // removes the bag entry.
      assertEquals(gems - level, bag(14) == null ? 0 : bag(14).getCount());
      if (sword.getLevel() > level) {
        up = true;
        assertTrue(s.indexOf("恭喜，镶嵌成功！") >= 0);
      } else {
        // A failure drops one level but never below 1, and the message differs at level 1.
        assertEquals(Math.max(1, level - 1), sword.getLevel());
        assertTrue(s.indexOf(level > 1 ? "打造失败,装备降级！" : "真悲剧，打造失败！") >= 0);
      }
      // Each level above 1 adds 3 attack: level 4 gives base + 5 + 9.
      assertEquals(base + 5 + 3 * (sword.getLevel() - 1), hero().stats[4]);
      tap(-5);
    }
    assertTrue(up && sword.isMaxed());
    tap(-5);
    assertTrue(CraftScreen.slotsFull && shows("装备插槽已满|"));
    tap(-5);
    onFrame(new Runnable() {
      public void run() {
        sword.levelDown();
        // One level down and no gems, so the next attempt must report a lack of gems.
        hero().bagItems.remove(String.valueOf(0x1000 | 14));
      }
    });
    tap(-7);
    tap(-5);
    tap(-5);
    assertTrue(shows("宝石不够"));
    tap(-5);
  }

  @Test
  public void skillPointRaisesASkillToItsNextStageAndStopsAtTheTop() {
    PlayTest.newGame();
    // No skill points first, to see the refusal; with 3 points, two raises are spent and the
    // refusal at the top leaves 1.
    hero().stats[36] = 0;
    menu(4);
    assertEquals(5, CraftScreen.currentScreen);
    tap(-5);
    assertTrue(shows("没有技能点了"));
    tap(-5);
    hero().stats[36] = 3;
    tap(-5);
    assertEquals(2, hero().slotItems[0].getLevel());
    tap(-5);
    // The second raise swaps the slot's skill for template 18 rather than raising its level.
    assertEquals(18, hero().slotItems[0].getTemplateId());
    assertTrue(shows("恭喜，技能已升级！"));
    tap(-5);
    assertTrue(shows("万剑诀 1/1"));
    tap(-5);
    assertTrue(shows("技能已达最高等级"));
    assertEquals(1, hero().stats[36]);
    tap(-5);
  }

  @Test
  public void tasksListTheQuestsTakenWithDescriptionAndReward() {
    PlayTest.newGame();
    // Key '0' opens the task list, which is empty while no quest has a state.
    tap('0');
    assertEquals(6, CraftScreen.currentScreen);
    assertEquals(0, CraftScreen.listRows.length);
    // State 1 is listed as 未完成 and 99 as 未提交, each with its reward text.
    ItemTemplate.all[0].state = 1;
    ItemTemplate.all[1].state = 99;
    tap(-7);
    tap('0');
    String s = shown();
    assertTrue(s, s.indexOf(ItemTemplate.all[0].title + "(未完成)") >= 0
        && s.indexOf(ItemTemplate.all[1].title + "(未提交)") >= 0
        && s.indexOf("|" + GameScreen.describeReward(0) + "|") >= 0);
    tap(-2);
    s = shown();
    assertTrue(s, s.indexOf("|" + GameScreen.describeReward(1) + "|") >= 0
        && s.indexOf(ItemTemplate.all[1].description.substring(0, 4)) >= 0);
    tap(-7);
    assertEquals(4, GameScreen.screenId);
  }

  @Test
  public void settingsSwitchMusicAndMapOpenHelpAndConfirmMainMenuAndQuit() throws Exception {
    PlayTest.newGame();
    menu(5);
    assertEquals(7, CraftScreen.currentScreen);
    // Moves up settingsIndex times to reach row 0, the music switch.
    taps(-1, CraftScreen.settingsIndex);
    boolean music = Settings.soundOn;
    boolean map = GameScreen.showMiniMap;
    tap(-5);
    assertEquals(!music, Settings.soundOn);
    tap(-5);
    assertEquals(music, Settings.soundOn);
    tap(-2);
    tap(-5);
    assertEquals(!map, GameScreen.showMiniMap);
    tap(-2);
    tap(-2);
    tap(-2);
    tap(-5);
    assertTrue(shows("确定退出游戏"));
    tap(-7);
    // Refusing the quit confirmation leaves the frame loop running.
    assertTrue(GameScreen.running);
    tap(-1);
    tap(-5);
    assertTrue(shows("确定返回主菜单"));
    tap(-7);
    assertTrue(shows("回主菜单|"));
    tap(-1);
    tap(-5);
    // Row 2 opens game screen 9.
    assertEquals(9, GameScreen.screenId);
    PlayTest.newGame();
    menu(5);
    taps(-2, 3 - CraftScreen.settingsIndex);
    tap(-5);
    tap(-5);
    assertEquals(2, GameScreen.screenId);
    PlayTest.newGame();
    menu(5);
    taps(-2, 4 - CraftScreen.settingsIndex);
    tap(-5);
    assertTrue(shows("确定退出游戏"));
    // Confirming quit must stop the frame loop with exactly one notifyDestroyed call; the harness
    // then starts the game again.
    assertEquals(1, quitCountingNotifyDestroyed(-5));
    tap(-7);
    show(2);
  }

  @Test
  public void shopBuysACountOnTwoTabsAndRefusesWithoutGold() {
    CraftScreen.setCraftMode((byte) 1);
    openScreen(11);
    hero().gold = 100;
    assertEquals("小还丹", Navigator.instance.getSelected().getName());
    tap(-5);
    taps(-4, 2);
    tap(-5);
    assertTrue(shows("购买成功"));
    assertEquals(3, bag(10).getCount());
    // Three potions bought from 100 gold leave 40, 20 each.
    assertEquals(40, hero().gold);
    tap(-5);
    tap(-4);
    assertEquals("铁剑", Navigator.instance.getSelected().getName());
    tap(-5);
    tap(-5);
    assertTrue(shows("金钱不足"));
    // Buying the sword without enough gold adds no equipment.
    assertEquals(0, hero().equipments.size());
    tap(-7);
    tap(-7);
    tap(-7);
    assertEquals(4, GameScreen.screenId);
  }

  @Test
  public void exchangeTradesTenMaterialsForGoldAndFailsWhenShort() {
    openScreen(13);
    give(24, 12);
    tap(-5);
    assertTrue(shows("兑换成功"));
    // Ten of the 12 materials trade for 150 gold, leaving 2, too few for the next trade.
    assertEquals(150, hero().gold);
    assertEquals(2, bag(24).getCount());
    tap(-5);
    tap(-5);
    assertTrue(shows("兑换失败，素材不够"));
    tap(-5);
    tap(-7);
    assertEquals(4, GameScreen.screenId);
  }

  @Test
  public void touchWorksOnEveryTab() {
    PlayTest.newGame();
    give(10, 1);
    give(14, 1);
    give(0, 1);
    ItemTemplate.all[0].state = 1;
    ItemTemplate.all[1].state = 1;
    tap(-6);
    // The section passed to touchSlot follows the screen or input mode shown, as with section 9
    // while inputMode is 9.
    touchTab(2);
    assertEquals(3, CraftScreen.currentScreen);
    touchSlot(3, 6);
    assertEquals("裂刃诀", Navigator.instance.getSelected().getName());
    touchSlot(3, 5);
    touchSlot(3, 19);
    assertEquals(9, CraftScreen.inputMode);
    touchSlot(9, 2);
    assertEquals(null, bag(10));
    touchSlot(1, 12);
    touchTab(1);
    touchSlot(2, 15);
    touchSlot(2, 16);
    touchSlot(2, 16);
    assertEquals(0, hero().stats[20]);
    touchSlot(1, 12);
    touchTab(3);
    touchSlot(4, 1);
    assertEquals(null, bag(14));
    touch(20, 200);
    touchSlot(1, 12);
    touchTab(4);
    touchSlot(5, 10);
    assertEquals(19, Navigator.instance.getSelected().getTemplateId());
    touchSlot(1, 12);
    touchTab(5);
    touchSlot(7, 10);
    assertEquals(1, CraftScreen.settingsIndex);
    touchSlot(1, 12);
    // A touch at the bottom right, where the right soft key sits, leaves the menu for play.
    touch(217, 305);
    assertEquals(4, GameScreen.screenId);
    screen(6);
    touchSlot(6, 11);
    assertEquals(1, CraftScreen.cursorIndex);
    screen(11);
    touchSlot(11, 7);
    assertEquals("铁剑", Navigator.instance.getSelected().getName());
  }
}
