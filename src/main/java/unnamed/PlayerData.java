package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The hero. Positions and speeds are in 1/256 pixel (pixel << 8). stats is a short[40]: 0 hp, 1
 * max hp, 2 mp, 3 max mp, 4 attack, 5 defence, 6 the value given to rollCrit, 11 exp to the next
 * level, 19 level, 20/21/24 the keys of the worn weapon, armour and ornament (-1 none), 35 exp, 36
 * skill points, 37 form.
 */
public class PlayerData extends Actor {
  public static boolean promptShown;

  public static boolean dead;

  public static boolean trialDone;

  public int gold;

  public String levelText;

  public int effectTimer;

  public Hashtable equipments;

  public Hashtable bagItems;

  public Equipment[] slotItems;

  public int jumps;

  public int skillPower;

  /* Exp needed to leave a level. */
  public static int expFor(int level) {
    // Level 1 needs 30 exp and level 4 needs 120. gainExp sets stats[11] from this.
    return level * 30;
  }

  public static boolean held(int mask) {
    // True while any bit of mask is set in KeyInput.state; 4 is left and 8 is right.
    return (KeyInput.state & mask) != 0;
  }

  public boolean init(int shell, int slot, boolean force) {
    if (!super.init(shell, slot, force)) {
      return false;
    }
    // The box is 16 pixels wide (8 each side) and 32 high. strike uses height for the upward
    // reach.
    halfWidth = 8;
    height = 32;
    drawOrder = 3;
    color = 3170559;
    // dead is static, so it is cleared for every new hero.
    dead = false;
    setState(0, -1, true);
    return true;
  }

  public void newGame() {
    // Level 1 starts with 100 max hp, 40 max mp, attack 12, defence 3 and stat 6 at 5. applyStats
    // below fills hp and mp.
    stats = new short[40];
    stats[1] = 100;
    stats[3] = 40;
    stats[4] = 12;
    stats[5] = 3;
    stats[6] = 5;
    stats[19] = 1;
    stats[11] = (short) expFor(1);
    stats[20] = -1;
    stats[21] = -1;
    stats[24] = -1;
    gold = 0;
    bagItems = new Hashtable();
    equipments = new Hashtable();
    slotItems = new Equipment[] { SaveStore.startItems[0], SaveStore.startItems[1] };
    applyStats(0, true);
    // A new game overwrites the save at once.
    SaveStore.save();
  }

  public void restore(PlayerData saved) {
    // This takes the saved arrays and tables themselves, not copies.
    stats = saved.stats;
    gold = saved.gold;
    bagItems = saved.bagItems;
    equipments = saved.equipments;
    slotItems = saved.slotItems;
    setFacing(saved.facing);
    // There is no refill, so the saved hp and mp stay.
    applyStats(stats[37], false);
  }

  /* Takes form (stats[37]) and, with refill, full hp and mp. */
  public void applyStats(int form, boolean refill) {
    stats[37] = (short) form;
    if (refill) {
      stats[0] = stats[1];
      stats[2] = stats[3];
    }
    levelText = String.valueOf(stats[19]);
    effectTimer = 0;
    flags |= 0x80000008;
  }

  /* The hero enters a map here (finishScene after a map change): the game is saved. */
  public void setPosition(int x, int y) {
    posX = x << 8;
    posY = y << 8;
    vx = 0;
    vy = 0;
    // The save is made after the position is set, so it holds the new map's entry point.
    SaveStore.save();
  }

  /* z: 0 right, 1 left; else the facing stays. */
  public int directionFor(int z) {
    return z == 0 || z == 1 ? z : facing;
  }

  /* Blinks while the hero can't be hurt after a hit. */
  public void tickEffect() {
    if (effectTimer > 0) {
      // Toggling bit 8 every frame makes the hero blink. At 0 the bit is set again.
      flags ^= 8;
    } else {
      flags |= 8;
    }
  }

  public void leaveScene() {
    sceneIndex = -1;
    vx = 0;
    vy = 0;
  }

  /* Touch in play: the soft keys' corners, left and right thirds walk, the middle
     jumps (top) or attacks (bottom); the key is up again when the touch ends. */
  public void onPointer(int x, int y) {
    // Bottom corners below y 285 are the soft keys (4096 left, 8192 right). x under 80 or over 160
    // walks. The middle jumps above y 200 and attacks below it.
    GameScreen.pressKey(y > 285 && x < 50 ? 4096 : y > 285 && x > 190 ? 8192
        : x < 80 ? 4 : x > 160 ? 8 : y < 200 ? 1 : 16384);
  }

  /* Keys: LEFT/RIGHT walk, UP or 2 jump (again in the air), FIRE or 5 attack, 1 and 3
     the skills, 7 the smallest hp or mp item, 0 the task list, LSK the role menu, RSK the pause menu. */
  public void update() {
    super.update();
    timer++;
    if (popupTimer > 0) {
      popupTimer--;
    }
    flags |= 0x80000000;
    // State 6 runs before the screen check. When timer reaches 20, the first death shows screen 33
    // and any later one sets dead.
    if (state == 6) {
      vx = 0;
      if (timer == 20) {
        if (promptShown) {
          dead = true;
        } else {
          promptShown = true;
          GameScreen.changeScreen(33);
        }
      }
      return;
    }
    // Off the play screen the hero only stops and reads no keys.
    if (GameScreen.screenId != 4) {
      vx = 0;
      return;
    }
    if (KeyInput.isPressed(4096)) {
      vx = 0;
      GameScreen.changeScreen(20);
      CraftScreen.changeScreen(0);
      return;
    }
    if (KeyInput.isPressed(8192)) {
      vx = 0;
      GameScreen.changeScreen(7);
      return;
    }
    if (KeyInput.isPressed(1 << 15)) {
      vx = 0;
      GameScreen.changeScreen(20);
      CraftScreen.changeScreen(6);
      return;
    }
    int dir = held(4) ? -1 : held(8) ? 1 : 0;
    if (dir != 0 && state != 3 && state != 4 && state != 5) {
      setFacing(dir < 0 ? 1 : 0);
    }
    // State 17 moves freely in four directions at 512 (2 pixels), and skips the fall check.
    if (state == 17) {
      vx = dir * 512;
      vy = held(1) ? -512 : held(2) ? 512 : 0;
      return;
    }
    // Falling 64 pixels below the map's bottom kills: with 20 rows, that is y past 384.
    if ((posY >> 8) > (MapLoader.getInstance().rows << 4) + 64) {
      stats[0] = 0;
      setState(6, -1, true);
      return;
    }
    if (state == 5) {
      // vx slides down to a stop: 768, 576, 432, ...
      vx = vx * 3 / 4;
      if (timer > 6) {
        setState(0, -1, true);
      }
      return;
    }
    if (state == 3 || state == 4) {
      vx = 0;
      if (timer == 3) {
        // The hit lands once, at timer 3. An attack reaches 32 pixels with stats[4]; a skill
        // reaches 96 with skillPower.
        strike(state == 3 ? 32 : 96, state == 3 ? stats[4] : skillPower);
      }
      if (timer >= (state == 3 ? 8 : 12)) {
        setState(0, -1, true);
      }
      return;
    }
    // 768 is 3 pixels in 1/256 units.
    vx = dir * 768;
    if (onGround) {
      jumps = 0;
    }
    // A jump from the ground is -2304 (9 pixels) and the one air jump is -2048. Walking off a
    // ledge leaves jumps at 0, so the air jump is still allowed.
    if (KeyInput.isPressed(1 | 1 << 17)) {
      if (onGround) {
        vy = -2304;
        jumps = 1;
      } else if (jumps < 2) {
        vy = -2048;
        jumps = 2;
      }
    }
    // One action a frame, by priority: attack, skill 1, skill 2, then the shortcut. Only with none
    // of these does the move state follow (2 air, 1 walk, 0 still).
    if (KeyInput.isPressed(16384 | 1 << 20)) {
      setState(3, -1, true);
    } else if (KeyInput.isPressed(1 << 16)) {
      castSkill(slotItems[0]);
    } else if (KeyInput.isPressed(1 << 18)) {
      castSkill(slotItems[1]);
    } else if (KeyInput.isPressed(1 << 22)) {
      useShortcut();
    } else {
      setState(vy != 0 ? 2 : dir != 0 ? 1 : 0, -1, false);
    }
  }

  public boolean hurt(Actor from, int attack, boolean crit) {
    if (effectTimer > 0 || state == 6) {
      return false;
    }
    // The 20-frame window is set before super.hurt runs.
    effectTimer = 20;
    return super.hurt(from, attack, crit);
  }

  /* A skill costs its mp (ItemTable [5]) and hits with attack plus its attack up to 96 pixels ahead. */
  public void castSkill(Equipment skill) {
    if (skill == null) {
      return;
    }
    // Column 5 of the skill's row is its mp cost. With too little mp, nothing is spent.
    int cost = ItemTable.table[skill.attrs[1]][5];
    if (stats[2] < cost) {
      say("法力不足");
      return;
    }
    stats[2] -= cost;
    skillPower = stats[4] + skill.getStats()[4];
    setState(4, -1, true);
  }

  private void strike(int range, int attack) {
    int x = posX >> 8;
    int y = posY >> 8;
    // The reach box runs forward by range from the hero's x, and up by height from its feet
    // (posY).
    int left = facing == 0 ? x : x - range;
    for (int i = GameScreen.firstActorIndex; i >= 0; i = GameScreen.nextActorIndex[i]) {
      Actor a = GameScreen.actorPool[i];
      // Only monsters with flag 0x80000000 that are not in state 6 can be hit. reward follows only
      // when hurt returns true.
      if (a instanceof MonsterActor && a.hasFlags(0x80000000) && a.state != 6
          && a.overlaps(left, y - height, left + range, y)
          && a.hurt(this, attack, rollCrit(stats[6]))) {
        reward((MonsterActor) a);
      }
    }
  }

  /* A kill's exp, gold and maybe a material into the bag. */
  public void reward(MonsterActor m) {
    gainExp(m.getExp());
    addGold(m.getGold());
    int drop = m.rollDrop();
    if (drop >= 0) {
      Equipment e = Equipment.create((short) 1, (short) drop);
      addItem(e);
      say(e.getName());
    }
  }

  /* Each level: max hp +20, max mp +10, attack +3, defence +1, a skill point, full hp and mp. */
  public void gainExp(int exp) {
    stats[35] += exp;
    // This loops, so one gain can give several levels. 70 exp at level 1 from 0 gives level 2 with
    // 40 of its 60.
    while (stats[35] >= stats[11]) {
      stats[35] -= stats[11];
      stats[19]++;
      stats[1] += 20;
      stats[3] += 10;
      stats[4] += 3;
      stats[5] += 1;
      stats[36]++;
      stats[11] = (short) expFor(stats[19]);
      applyStats(stats[37], true);
      say("升级");
    }
  }

  private void useShortcut() {
    Equipment best = null;
    for (Enumeration e = bagItems.elements(); e.hasMoreElements();) {
      Equipment item = (Equipment) e.nextElement();
      // This picks the usable item that restores the least. Ties go to the first one in Hashtable
      // order.
      if (item.getCount() > 0 && restores(item) > 0
          && (best == null || restores(item) < restores(best))) {
        best = item;
      }
    }
    if (best != null) {
      usePotion(best);
    }
  }

  /* The hp or mp a bag item gives back, 0 for other items. */
  private static int restores(Equipment item) {
    short[] row = ItemTable.table[item.attrs[1]];
    return row[0] == 1 && row[1] <= 1 ? row[2] : 0;
  }

  /* The worn equipment, weapon, armour, ornament; null when nothing is worn. */
  public Equipment[] getForgeItems() {
    Equipment[] worn = new Equipment[3];
    int n = 0;
    for (int i = 0; i < 3; i++) {
      // i = 0, 1, 2 reads stats 20, 21, 24. The result is packed: with no armour, the ornament
      // sits at index 1.
      Equipment e = (Equipment) equipments.get(String.valueOf(stats[i == 2 ? 24 : 20 + i]));
      if (e != null) {
        worn[n++] = e;
      }
    }
    if (n == 0) {
      return null;
    }
    Equipment[] items = new Equipment[n];
    System.arraycopy(worn, 0, items, 0, n);
    return items;
  }

  /* Takes e off: its stats go, its slot (stat 20, 21 or 24 by its type) is empty. */
  public void detachItem(Equipment e) {
    short[] add = e.getStats();
    for (int i = 1; i <= 6; i++) {
      stats[i] -= add[i];
    }
    // Max hp and max mp may have dropped, so current hp and mp are cut to them.
    stats[0] = (short) Math.min(stats[0], stats[1]);
    stats[2] = (short) Math.min(stats[2], stats[3]);
    int slot = e.getType() == 0 ? 20 : e.getType() == 1 ? 21 : 24;
    // The slot is emptied only if it holds e's key (attrs[6]).
    if (stats[slot] == e.attrs[6]) {
      stats[slot] = -1;
    }
  }

  /* Wears e in place of the one worn; false when the hero's level is below e's. */
  public boolean equip(Equipment e) {
    if (stats[19] < ItemTable.table[e.attrs[1]][2]) {
      return false;
    }
    int slot = e.getType() == 0 ? 20 : e.getType() == 1 ? 21 : 24;
    // The old item stays in equipments. e must be there under attrs[6] for getForgeItems to find
    // it.
    Equipment old = (Equipment) equipments.get(String.valueOf(stats[slot]));
    if (old != null) {
      detachItem(old);
    }
    stats[slot] = e.attrs[6];
    short[] add = e.getStats();
    for (int i = 1; i <= 6; i++) {
      stats[i] += add[i];
    }
    return true;
  }

  /* Spends cost of the gems under bag key itemKey. */
  public void applyForge(int itemKey, int cost) {
    Equipment gem = (Equipment) bagItems.get(String.valueOf(itemKey));
    if (gem != null) {
      removeItem(gem, cost);
    }
  }

  /* The gems held that forge e. */
  public int getGemCount(Equipment e) {
    // Gems are kept in the bag under 0x1000 | the gem id.
    Equipment gem = (Equipment) bagItems.get(String.valueOf(0x1000 | e.getGemId()));
    return gem == null ? 0 : gem.getCount();
  }

  /* Uses one hp or mp potion. */
  public void usePotion(Equipment e) {
    int add = ItemTable.table[e.attrs[1]][2];
    if (e.getType() == 0) {
      stats[0] = (short) Math.min(stats[1], stats[0] + add);
    } else {
      stats[2] = (short) Math.min(stats[3], stats[2] + add);
    }
    removeItem(e, 1);
  }

  public void addGold(int amount) {
    gold += amount;
  }

  public void sellItem(Equipment e, int count) {
    removeItem(e, count);
  }

  /* Takes count of e out of the bag. */
  public void removeItem(Equipment e, int count) {
    // attrs[2] is the count. At 0 or below, the entry leaves the bag under its key attrs[6].
    e.attrs[2] -= count;
    if (e.attrs[2] <= 0) {
      bagItems.remove(String.valueOf(e.attrs[6]));
    }
  }

  /* Adds one of item e (any kind) to the hero's: equipment under a new key, a bag item to
     its count, a skill into a free skill slot. */
  public void addItem(Equipment e) {
    // This is always a new object from create, never e itself.
    Equipment item = Equipment.create(e.attrs[0], e.attrs[1]);
    if (e.attrs[0] == 0) {
      short key = 0;
      for (Enumeration en = equipments.elements(); en.hasMoreElements();) {
        // The new key is one past the largest: keys 0 and 3 give 4, and an empty table gives 0.
        key = (short) Math.max(key, ((Equipment) en.nextElement()).attrs[6] + 1);
      }
      item.attrs[6] = key;
      equipments.put(String.valueOf(key), item);
    } else if (e.attrs[0] == 1) {
      Equipment held = (Equipment) bagItems.get(String.valueOf(item.attrs[6]));
      if (held == null) {
        bagItems.put(String.valueOf(item.attrs[6]), item);
      } else {
        held.attrs[2]++;
      }
    } else {
      // A skill is not added when both slots are full.
      for (int i = 0; i < slotItems.length; i++) {
        if (slotItems[i] == null) {
          slotItems[i] = item;
          return;
        }
      }
    }
  }

  /* The shop's second tab: equipment for gold. */
  public void exchangeItem(Equipment e) {
    addItem(e);
  }
}
