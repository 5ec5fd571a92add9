package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/* An actor of the map, made from its record in ResourceIds.actorData (the layout is at the
   top of MapLoader). flags: the record's flags (0x2 not made on sight, 0x4 always active,
   0x10 kept across maps, 0x40 made again once out of sight, 0x80 gone for good) plus
   0x8 drawn and 0x80000000 alive/active. posX/posY: the feet, pixels << 8.
   States: 0 stand, 1 walk, 2 air, 3 attack, 4 skill, 5 hurt, 6 die, 17 world map;
   the sprite's action is the state's (0 for 17). */
public class Actor {
  public static short[] tempBounds = new short[4];

  public static int counter;

  public static Random random = new Random();

  /**
   * Field indexes into an actor's record in ResourceIds.actorData.
   */
  private static final byte[][] saveFields = { { 2, 3, 7, 8, 9 }, null };

  public static void setData(int actorId, short field, int value) {
    ResourceIds.actorData[ResourceIds.actorOffsets[actorId] + field] = (short) value;
  }

  /* The record fields a kept actor keeps (flags, action, facing, x, y); no stats. */
  public static byte[][] getSaveFields() {
    return saveFields;
  }

  /* The tile under pixel x, y: '#' outside the map's sides, '.' above and below it. */
  public static int tileAt(int x, int y) {
    MapLoader map = MapLoader.getInstance();
    // Both sides count as walls, so nothing walks off the map. Above and below count as empty, so
    // a jump can rise past the top and a fall goes on below.
    if (x < 0 || x >= map.cols << 4) {
      return '#';
    }
    if (y < 0 || y >= map.rows << 4) {
      return '.';
    }
    // Tiles are 16 pixels square, so x 40, y 33 reads column 2 of row 2.
    return map.tiles[(y >> 4) * map.cols + (x >> 4)];
  }

  /* attack - defence, at least 1, doubled by a critical hit. */
  public static int damage(int attack, int defence, boolean crit) {
    // Attack 10 against defence 12 still does 1 damage, or 2 on a critical hit.
    int d = Math.max(1, attack - defence);
    return crit ? d * 2 : d;
  }

  public static boolean rollCrit(int percent) {
    // nextInt(100) gives 0..99, so 0 never crits and 100 always does.
    return random.nextInt(100) < percent;
  }

  public int id;

  public int state;

  public int color;

  public int drawOrder;

  public int flags;

  public int posX;

  public int posY;

  public short facing;

  public short actionId;

  public short[] stats;

  public int sceneIndex;

  public int sceneFrame;

  public boolean inMoveScript;

  public boolean inActionScript;

  public boolean scriptDone;

  public Selector sprite;

  public int kind;

  public int level;

  public int vx;

  public int vy;

  public boolean onGround;

  public boolean blocked;

  public int timer;

  public int halfWidth;

  public int height;

  public String popup;

  public int popupTimer;

  /**
   * Fills this actor from record slot. A record flagged 0x2 is made only when force is set;
   * otherwise this returns false and leaves the fields as they were.
   */
  public boolean init(int shell, int slot, boolean force) {
    int o = ResourceIds.actorOffsets[slot];
    short[] d = ResourceIds.actorData;
    if ((d[o + 2] & 0x2) != 0 && !force) {
      return false;
    }
    id = slot;
    // & 0xFFFF reads the record's flags unsigned and leaves the alive bit clear until activate.
    flags = d[o + 2] & 0xFFFF | 8;
    kind = d[o + 4];
    level = d[o + 5];
    // Record coordinates are pixels; the actor keeps them as pixels << 8.
    posX = d[o + 8] << 8;
    posY = d[o + 9] << 8;
    vx = 0;
    vy = 0;
    timer = 0;
    popupTimer = 0;
    sceneIndex = -1;
    sceneFrame = -1;
    // The stats array is made once and reused on later inits, so its values carry over.
    if (stats == null) {
      stats = new short[40];
    }
    // The sprite must be set before facing and action, because those only reach an existing
    // sprite.
    setSprite(d[o + 1]);
    drawOrder = sprite != null ? 0 : -1;
    setFacing(d[o + 7]);
    setAction(d[o + 3]);
    return true;
  }

  public void setSprite(int animId) {
    sprite = null;
    if (animId >= 0) {
      SoundPlayer.loadAnimation(animId);
      sprite = new Selector(ResourceIds.animations[animId], 0, 0, 0);
    }
  }

  public boolean deactivate() {
    // Clears only the alive bit; every other flag stays.
    flags &= 0x7FFFFFFF;
    return true;
  }

  public void activate() {
    flags |= 0x80000000;
  }

  public void onRemoved() {
    if (sprite != null) {
      sprite.release();
      sprite = null;
    }
  }

  /**
   * True only when every bit of mask is set, so a mask of 0 is always true.
   */
  public boolean hasFlags(int mask) {
    return (flags & mask) == mask;
  }

  public void addFlags(int mask) {
    flags |= mask;
  }

  public void setActive(boolean active) {
    if (active) {
      flags |= 0x80000000;
    } else {
      flags &= 0x7FFFFFFF;
    }
  }

  public void draw(Graphics g) {
    int x = (posX >> 8) - Camera.x;
    int y = (posY >> 8) - Camera.y;
    // Resets the clip to the whole 240x320 screen before drawing this actor.
    g.setClip(0, 0, 240, 320);
    if (sprite != null) {
      sprite.x = x;
      sprite.y = y;
      sprite.draw(g);
    } else {
      g.setColor(color);
      // With no sprite, a box of color is drawn, centred on x with its bottom at the feet.
      g.fillRect(x - halfWidth, y - height, halfWidth * 2, height);
    }
    if (popupTimer > 0) {
      // The text sits popupTimer pixels lower, so it climbs as the timer falls. Anchor 17 is
      // HCENTER | TOP, and the color is yellow.
      DialogBox.drawOutlinedString(g, popup, x, y - height - 20 + popupTimer, 17,
          16776960, 0);
    }
  }

  public void update() {
    if (sprite != null) {
      sprite.update();
    }
  }

  public void say(String text) {
    popup = text;
    popupTimer = 15;
  }

  /* One frame of the actor's cutscene track, ResourceIds.sceneData[scene][sceneIndex]:
     byte 0 the camera mode (getCameraMode(16399)), then steps { frames, action, dx, dy }. */
  public void runScene() {
    byte[] track = ResourceIds.sceneData[GameScreen.currentScene][sceneIndex];
    // Frames into the track. Each step's length is taken off until the step holding this frame is
    // found; with steps of 5 and 3 frames, frame 6 is frame 1 of the second step. Past the last
    // step nothing happens.
    int f = sceneFrame++;
    // A step cut short at the track's end is never read.
    for (int i = 1; i + 3 < track.length; i += 4) {
      if (f < track[i]) {
        // Action and facing are set only on a step's first frame, so the animation isn't restarted
        // every frame.
        if (f == 0) {
          setAction(track[i + 1]);
          // A dx of 0 keeps the facing; a negative dx faces left.
          if (track[i + 2] != 0) {
            setFacing(track[i + 2] < 0 ? 1 : 0);
          }
        }
        posX += track[i + 2] << 8;
        posY += track[i + 3] << 8;
        return;
      }
      f -= track[i];
    }
  }

  /* Walks 2 pixels a frame to ItemList.moveTarget; then the script goes on. */
  public void runMoveScript() {
    int d = ItemList.moveTarget - posX;
    setFacing(d < 0 ? 1 : 0);
    // The clamp is 2 pixels a frame in << 8 units. It lands exactly on the target, so the equality
    // test below ends the walk.
    posX += Math.max(-512, Math.min(512, d));
    if (posX == ItemList.moveTarget) {
      inMoveScript = false;
      ItemList.moveScriptCount--;
      scriptDone = true;
    }
  }

  /* Plays the action the script set for sceneFrame frames; then the script goes on. */
  public void runActionScript() {
    update();
    // sceneFrame counts the frames left here; a count of 0 or less ends after one frame.
    if (--sceneFrame <= 0) {
      inActionScript = false;
      ItemList.actionScriptCount--;
      scriptDone = true;
    }
  }

  /* Walks by vx and falls by vy against the map's tiles; only bodies (halfWidth > 0) move. */
  public void move() {
    // Only an active actor with a body moves.
    if (halfWidth == 0 || !hasFlags(0x80000000)) {
      return;
    }
    if (state != 17) {
      // Gravity adds 1 pixel a frame each frame, up to 10, except on the world map.
      vy = Math.min(vy + 256, 2560);
    }
    int x = posX >> 8;
    int y = posY >> 8;
    blocked = false;
    if (vx != 0) {
      int nx = (posX + vx) >> 8;
      // Leading edge: nx + halfWidth - 1 when moving right, nx - halfWidth when moving left.
      int edge = vx > 0 ? nx + halfWidth - 1 : nx - halfWidth;
      // Probes the feet, the middle and the head, so a wall at any height stops the actor.
      if (solid(edge, y - 1) || solid(edge, y - height / 2) || solid(edge, y - height + 1)) {
        blocked = true;
        // Puts the actor flush against the tile. With halfWidth 6 and a right edge of 37, the tile
        // starts at 32, nx becomes 26, and the right edge is 31.
        nx = vx > 0 ? (edge & ~15) - halfWidth : (edge & ~15) + 16 + halfWidth;
        posX = nx << 8;
        vx = 0;
      } else {
        posX += vx;
      }
      x = posX >> 8;
    }
    int ny = (posY + vy) >> 8;
    onGround = false;
    if (vy > 0) {
      // Checks each tile top between the old and new feet, so a fast fall can't pass through. The
      // scan starts at the next boundary at or below y, so a standing actor keeps testing the tile
      // under its feet.
      for (int t = (y + 15) & ~15; t <= ny; t += 16) {
        // ground counts '=' as well, so platforms are landed on only while falling. While rising,
        // only '#' blocks.
        if (ground(x - halfWidth, t) || ground(x + halfWidth - 1, t)) {
          posY = t << 8;
          vy = 0;
          onGround = true;
          return;
        }
      }
    } else if (vy < 0 && (solid(x - halfWidth, ny - height) || solid(x + halfWidth - 1, ny - height))) {
      // Puts the head at the bottom of the tile it hit.
      posY = (((ny - height) & ~15) + 16 + height) << 8;
      vy = 0;
      return;
    }
    // No ground was found in the fall, so the whole vy is applied.
    posY += vy;
  }

  public static boolean solid(int x, int y) {
    return tileAt(x, y) == '#';
  }

  public static boolean ground(int x, int y) {
    int t = tileAt(x, y);
    return t == '#' || t == '=';
  }

  public void checkCollision() {
    ItemList.meet(this);
  }

  /* Takes a hit of attack against stats[5]; at 0 hp the actor dies (state 6). True if killed. */
  public boolean hurt(Actor from, int attack, boolean crit) {
    // stats[0] is hp and never goes below 0.
    int d = damage(attack, stats[5], crit);
    stats[0] = (short) Math.max(0, stats[0] - d);
    Hud.show(posX >> 8, (posY >> 8) - height, d, this == GameScreen.heroActor ? 1 : 0);
    if (crit) {
      say("暴击");
    }
    // Knocked back 2 pixels a frame away from the attacker; an attacker at the same x pushes it
    // left.
    vx = from.posX < posX ? 512 : -512;
    // Forced, so a second hit restarts the hurt state and its timer.
    setState(stats[0] == 0 ? 6 : 5, -1, true);
    return stats[0] == 0;
  }

  public boolean overlaps(int left, int top, int right, int bottom) {
    int x = posX >> 8;
    int y = posY >> 8;
    // The box is centred on the feet; edges that only touch don't overlap.
    return x + halfWidth > left && x - halfWidth < right && y > top && y - height < bottom;
  }

  public void centerCamera() {
    Camera.targetX = posX >> 8;
    Camera.targetY = posY >> 8;
  }

  public void setState(int state, int arg, boolean force) {
    // A state already held is not restarted unless forced. An arg of 0 or more picks the action
    // instead of the state's own.
    if (force || state != this.state) {
      this.state = state;
      timer = 0;
      setAction(arg >= 0 ? arg : state == 17 ? 0 : state);
    }
  }

  /* 16399: the camera in a cutscene: 0 on this actor, 1 on the hero, 2 following as in play. */
  public int getCameraMode(int id) {
    // Outside a cutscene the camera stays on the hero.
    if (sceneIndex < 0 || GameScreen.currentScene < 0) {
      return 1;
    }
    return ResourceIds.sceneData[GameScreen.currentScene][sceneIndex][0];
  }

  public void setFacing(int facing) {
    this.facing = (short) facing;
    if (sprite != null) {
      // Facing 1 draws the sprite mirrored.
      sprite.mirror = facing == 1 ? -1 : 1;
    }
  }

  public void setAction(int actionId) {
    this.actionId = (short) actionId;
    // An action the sprite doesn't have is kept in actionId but not shown.
    if (sprite != null && sprite.anim != null && sprite.anim.actions != null
        && actionId < sprite.anim.actions.length) {
      sprite.setIndex(actionId);
    }
  }

  /* A dialog's face sign: the speaker turns (0 right, 1 left). */
  public void setFace(int face) {
    setFacing(face);
  }
}
