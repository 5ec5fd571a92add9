package unnamed;

/* A monster: patrols round where it was made, walks at the hero once it sees him, hits him
   in reach, drops gold, exp and sometimes a material when killed. Its record's +4 is its
   kind (a row of kinds), +5 its level (1 = the row's values). */
public class MonsterActor extends Actor {
  public static boolean frozen;

  /* max hp, attack, defence, crit %, exp, gold, material dropped (bag item id),
     drop %, speed (pixels << 8 a frame), half width, height */
  public static final short[][] kinds = {
      { 30, 14, 1, 5, 10, 5, 24, 100, 256, 8, 24 },
      { 60, 20, 3, 10, 25, 12, 25, 50, 384, 10, 32 },
      { 160, 30, 6, 10, 80, 40, 32, 100, 320, 14, 40 } };

  public int homeX;

  public boolean init(int shell, int slot, boolean force) {
    if (!super.init(shell, slot, force)) {
      return false;
    }
    short[] k = kinds[kind];
    int scale = Math.max(1, level) + 1;
    stats[1] = (short) (k[0] * scale / 2);
    stats[0] = stats[1];
    stats[4] = (short) (k[1] * scale / 2);
    stats[5] = k[2];
    stats[6] = k[3];
    stats[19] = (short) Math.max(1, level);
    halfWidth = k[9];
    height = k[10];
    homeX = posX;
    drawOrder = 2;
    return true;
  }

  public int getExp() {
    return kinds[kind][4] * stats[19];
  }

  public int getGold() {
    return kinds[kind][5] * stats[19];
  }

  /* The bag item this kill drops, or -1. */
  public int rollDrop() {
    return random.nextInt(100) < kinds[kind][7] ? kinds[kind][6] : -1;
  }

  public void update() {
    if (!hasFlags(0x80000000)) {
      return;
    }
    super.update();
    timer++;
    if (popupTimer > 0) {
      popupTimer--;
    }
    PlayerData hero = GameScreen.heroActor;
    int dx = (hero.posX - posX) >> 8;
    int dy = (hero.posY - posY) >> 8;
    switch (state) {
      case 6:
        vx = 0;
        if (timer > 12) {
          setData(id, (short) 2, ResourceIds.actorData[ResourceIds.actorOffsets[id] + 2] | 0x2);
          flags &= 0x7FFFFFF7;
        } else {
          flags ^= 8;
        }
        return;
      case 5:
        vx = vx * 3 / 4;
        if (timer > 6) {
          setState(0, -1, true);
        }
        return;
      case 3:
        vx = 0;
        if (timer == 6 && hero.stats[0] > 0) {
          int x = posX >> 8;
          int reach = halfWidth + 20;
          if (hero.overlaps(facing == 0 ? x : x - reach, (posY >> 8) - height,
              facing == 0 ? x + reach : x, posY >> 8)) {
            hero.hurt(this, stats[4], rollCrit(stats[6]));
          }
        }
        if (timer > 16) {
          setState(0, -1, true);
        }
        return;
    }
    int speed = kinds[kind][8];
    if (hero.stats[0] > 0 && hero.state != 17 && Math.abs(dx) < 120 && Math.abs(dy) < 48) {
      setFacing(dx < 0 ? 1 : 0);
      if (Math.abs(dx) < halfWidth + 24) {
        setState(3, -1, true);
        return;
      }
      vx = dx < 0 ? -speed * 3 / 2 : speed * 3 / 2;
    } else {
      int front = (posX >> 8) + (facing == 0 ? halfWidth : -halfWidth);
      if (blocked || !ground(front, posY >> 8) || Math.abs(posX - homeX) > 64 << 8
          && (posX > homeX) == (facing == 0)) {
        setFacing(1 - facing);
      }
      vx = facing == 0 ? speed : -speed;
    }
    setState(1, -1, false);
  }
}
