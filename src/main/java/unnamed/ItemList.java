package unnamed;

/* The map scripts, the game's variables and the quests.
   A map's scripts are lists of commands, each a byte[] { op, args... }; an actor record's +4 is
   the script it starts (-1 none: then +6, if not -1, is a text it just says) when the hero walks
   into its bounds (+10..+13, moved with the actor); walking out and in again starts it again.
   Coordinates in commands are tiles (16 pixels). Ops:
    0 END                          back to play
    1 TALK style actor flag face text   dialog (15): dialogStyle (0/3 box at the bottom with the
                                   portrait, 1 box in the middle), the record whose face the signs
                                   turn, the portrait side (0 left, 1 right), its action (-1 none)
    2 ASK set                      choice (18) of a ResourceIds choice set; answer in choiceResults
    3 IFASK set answer to          goes to command `to` unless the answer was `answer`
    4 QUEST giver                  the giver's quest page (14), 1-based Quest.all
    5 PAN x y                      the camera pans to x, y (17); Camera.locked meanwhile
    6 SCENE actor                  the cutscene (19) the record plays in; the record is hidden after
    7 GO map x y facing            to another map, the hero's feet at x, y
    8 SHOP mode                    the shop (role menu 11, CraftScreen's mode: 1 goods)
    9 SWAP                         the material exchange (role menu 13)
   10 LEVEL text                   the level prompt (31) saying the text; its buy menu (30)
   11 SET var value                values[var] = value
   12 IF var value to              goes to `to` unless values[var] == value
   13 QSET quest state             a quest's state (99: done, to hand in)
   14 QIF quest state to           goes to `to` unless the quest is in that state
   15 MOVE actor x                 the record walks to x; the script waits in play, the hero held
   16 ACT actor action frames      the record plays an action some frames; the script waits so too
   A text's signs are written in it: '|' a new line, '{n' style n of ResourceIds.textStyles,
   '}' back to style 0, '@n' the speaker turns (face n - 1: 0 right, 1 left). */
public class ItemList {
  /* A script has started and holds screen 16 (GameScreen clears it when 16 is left). */
  public static boolean running;

  /**
   * Set to 1, never higher, by the MOVE and ACT commands; the actor counts it down when done.
   */
  public static int actionScriptCount;

  public static int moveScriptCount;

  /* 0 the pan and cutscene seen, 1 the level prompt shown on this visit */
  public static int[] values = new int[2];

  /* 2: zeroed whenever a map is entered */
  public static byte[] types = { 0, 2 };

  public static String[] texts;

  public static short[][] textSigns;

  public static byte[][][] scriptData;

  public static byte[][][] scriptIndex;

  public static Actor scriptActor;

  static int moveTarget;

  private static byte[][] script;

  private static int pc;

  private static int metId = -1;

  /**
   * Indexed by map id; a map with no entry has null here.
   */
  private static final String[][] TEXTS = new String[20][];

  private static final byte[][][][] SCRIPTS = new byte[20][][][];

  static {
    TEXTS[0] = new String[] {
        "@2年轻人，你终于醒了。|最近{1魔物}越来越多，|村子很不太平啊。",
        "唉，那你再考虑考虑吧。",
        "@1前面是去{2小镇}的路，|最近路上魔物很多，|千万要小心。",
        "@2村长的信？好，我这就让开，|你回去告诉村长吧。",
        "前方好像有什么动静……",
        "木牌上写着：{3珈蓝村}。" };
    SCRIPTS[0] = new byte[][][] {
        { { 1, 0, 2, 0, 0, 0 }, { 2, 0 }, { 3, 0, 0, 5 }, { 4, 1 }, { 0 },
          { 1, 0, 2, 0, 0, 1 }, { 0 } },
        { { 14, 0, 1, 6 }, { 13, 0, 99 }, { 1, 3, 1, 1, 1, 3 }, { 15, 1, 28 }, { 16, 1, 0, 10 },
          { 0 }, { 1, 0, 1, 1, 1, 2 }, { 0 } },
        { { 12, 0, 0, 5 }, { 11, 0, 1 }, { 1, 1, -1, 0, -1, 4 }, { 5, 47, 20 }, { 6, 4 }, { 0 } },
        { { 7, 3, 3, 20, 0 } } };
    TEXTS[3] = new String[] {
        "@2哦，是村长让你来的？|{1任务完成}，回去找村长领赏吧。",
        "@2欢迎光临！看看需要些什么？",
        "@1在怪物身上爆出的素材，|十个可以在我这里换金币。" };
    SCRIPTS[3] = new byte[][][] {
        { { 7, 0, 59, 26, 1 } },
        { { 14, 1, 1, 3 }, { 13, 1, 99 }, { 1, 0, 2, 1, 1, 0 }, { 1, 0, 2, 1, 1, 1 }, { 8, 1 },
          { 0 } },
        { { 1, 0, 3, 1, 2, 2 }, { 9 }, { 0 } },
        { { 7, 19, 15, 20, 0 } } };
    TEXTS[19] = new String[] { "等级不够，无法进入珈蓝废墟！" };
    SCRIPTS[19] = new byte[][][] {
        { { 7, 0, 3, 26, 0 } },
        { { 7, 3, 3, 20, 0 } },
        { { 12, 1, 0, 3 }, { 11, 1, 1 }, { 10, 0 }, { 0 } } };
  }

  /**
   * Quest ids in state 1 (taken) or 99 (done, to hand in), in index order.
   */
  public static int[] getActiveQuestIds() {
    int n = 0;
    int[] ids = new int[ItemTemplate.all.length];
    for (int i = 0; i < ids.length; i++) {
      int state = ItemTemplate.all[i].state;
      if (state == 1 || state == 99) {
        ids[n++] = i;
      }
    }
    int[] taken = new int[n];
    System.arraycopy(ids, 0, taken, 0, n);
    return taken;
  }

  public static void init() {
    // Quest 0 gives 200 gold and 100 exp, and two of item 10. Quest 1 raises stat 4 by 5 and gives
    // one of equipment 2. -32768 means none.
    ItemTemplate.all = new ItemTemplate[] {
        quest("送信", "把村长的信交给村口的守卫。", "村长：信就拜托你了，守卫就在村口。",
            "村长：辛苦了，这是给你的报酬。", 0, 14, 200, 35, 100, 10, 2, -32768, 0),
        quest("拜访商人", "去小镇找商人打个招呼。", "村长：商人在小镇，顺路去看看他。",
            "村长：商人说你是个好小伙子，这把剑送你。", 1, 4, 5, -32768, 0, -32768, 0, 2, 1) };
    Quest elder = new Quest();
    elder.ids = new int[] { 0, 1, 0 };
    elder.count = 2;
    Quest.all = new Quest[] { elder };
  }

  private static ItemTemplate quest(String title, String description, String acceptText,
      String completeText, int kind, int attr1, int value1, int attr2, int value2, int itemId,
      int itemCount, int equipId, int equipCount) {
    ItemTemplate t = new ItemTemplate();
    t.title = title;
    t.description = description;
    t.acceptText = acceptText;
    t.completeText = completeText;
    t.kind = kind;
    t.attr1 = (short) attr1;
    t.value1 = (short) value1;
    t.attr2 = (short) attr2;
    t.value2 = (short) value2;
    t.itemId = (short) itemId;
    t.itemCount = (short) itemCount;
    t.equipId = (short) equipId;
    t.equipCount = (short) equipCount;
    return t;
  }

  public static Actor findActor(int index) {
    // index is a record slot; a negative active slot means it is not active.
    if (index < 0 || GameScreen.actorActiveSlots[index] < 0) {
      return null;
    }
    return GameScreen.actorPool[GameScreen.actorActiveSlots[index]];
  }

  /* Called by Actor.checkCollision each frame: an actor of class slot 3 to 5 (NPC, object, area) starts
     its script when the hero walks into its bounds during play. */
  public static void meet(Actor a) {
    short[] d = ResourceIds.actorData;
    int o = ResourceIds.actorOffsets[a.id];
    // Classes below 3 never start a script.
    if (d[o] < 3) {
      return;
    }
    // The bounds are stored for the record's own position, so they are shifted by how far the
    // actor has moved from it.
    int dx = (a.posX >> 8) - d[o + 8];
    int dy = (a.posY >> 8) - d[o + 9];
    int x = GameScreen.heroActor.posX >> 8;
    int y = GameScreen.heroActor.posY >> 8;
    // The bounds are inclusive on all four sides.
    if (x < d[o + 10] + dx || x > d[o + 12] + dx || y < d[o + 11] + dy || y > d[o + 13] + dy) {
      // Leaving the bounds lets this actor's script start again next time.
      if (metId == a.id) {
        metId = -1;
      }
      return;
    }
    // A hero still inside doesn't restart the script, and scripts start only from play (screen 4).
    if (metId == a.id || GameScreen.screenId != 4) {
      return;
    }
    metId = a.id;
    if (d[o + 4] >= 0) {
      script = scriptData[d[o + 4]];
    } else if (d[o + 6] >= 0) {
      // A one-off TALK with the actor's own face and no portrait. The slot and the text index must
      // fit in a byte.
      script = new byte[][] { { 1, 0, (byte) a.id, 0, -1, (byte) d[o + 6] }, { 0 } };
    } else {
      return;
    }
    pc = 0;
    scriptActor = a;
    running = true;
    GameScreen.changeScreen(16);
  }

  /* Screen 16: runs the script's commands up to one that leads to another screen. MOVE and ACT
     wait in play (4), the hero held, until GameScreen.updateActorsActive sees the actor done. */
  public static void update() {
    if (script == null) {
      GameScreen.changeScreen(4);
      return;
    }
    // Unlocked on every pass; only PAN locks the camera again.
    Camera.locked = false;
    while (true) {
      // Runs until a command returns. SET, QSET and the jumps fall through to the next command.
      byte[] c = script[pc++];
      switch (c[0]) {
        case 0:
          script = null;
          running = false;
          GameScreen.changeScreen(4);
          return;
        case 1:
          GameScreen.dialogStyle = c[1];
          GameScreen.dialogActorIndex = c[2];
          GameScreen.dialogFlag = c[3];
          GameScreen.dialogIndex = c[4];
          GameScreen.dialogTextIndex = c[5];
          if (c[4] >= 0) {
            SoundPlayer.loadAnimation(ResourceIds.portraitId);
          }
          GameScreen.changeScreen(15);
          return;
        case 2:
          GameScreen.choiceSetIndex = c[1];
          GameScreen.changeScreen(18);
          return;
        case 3:
          if (ResourceIds.choiceResults[c[1]] != c[2]) {
            pc = c[3];
          }
          break;
        case 4:
          GameScreen.questIndex = c[1];
          GameScreen.changeScreen(14);
          return;
        case 5:
          // & 0xFF reads tiles 0..255. << 12 is 16 pixels times 256, so tile 47 becomes pixel 752.
          GameScreen.targetX = (c[1] & 0xFF) << 12;
          GameScreen.targetY = (c[2] & 0xFF) << 12;
          Camera.locked = true;
          GameScreen.changeScreen(17);
          return;
        case 6:
          GameScreen.currentScene = GameScreen.findSceneIndex(c[1]);
          GameScreen.sceneActor = GameScreen.activateActor(c[1]);
          GameScreen.lastActorSlot = c[1];
          GameScreen.sceneFrame = -1;
          GameScreen.changeScreen(19);
          return;
        case 7:
          // The script is dropped first, so nothing runs after the map change.
          script = null;
          // These are plain pixels, not << 8, so tiles 3, 20 become 48, 320.
          GameScreen.startTransition(c[1], (c[2] & 0xFF) << 4, (c[3] & 0xFF) << 4, c[4], false);
          return;
        case 8:
          CraftScreen.setCraftMode(c[1]);
          CraftScreen.changeScreen(11);
          GameScreen.changeScreen(20);
          return;
        case 9:
          CraftScreen.changeScreen(13);
          GameScreen.changeScreen(20);
          return;
        case 10:
          script = null;
          TextData.levelPrompt = texts[c[1]];
          GameScreen.changeScreen(31);
          return;
        case 11:
          values[c[1]] = c[2];
          break;
        case 12:
          if (values[c[1]] != c[2]) {
            pc = c[3];
          }
          break;
        case 13:
          // The state byte is read unsigned, 0..255.
          ItemTemplate.all[c[1]].state = c[2] & 0xFF;
          break;
        case 14:
          if (ItemTemplate.all[c[1]].state != (c[2] & 0xFF)) {
            pc = c[3];
          }
          break;
        case 15:
          scriptActor = GameScreen.activateActor(c[1]);
          // Only x: the record walks sideways.
          moveTarget = (c[2] & 0xFF) << 12;
          scriptActor.inMoveScript = true;
          scriptActor.scriptDone = false;
          moveScriptCount = 1;
          // Back to play; the script goes on from pc once the actor is done.
          GameScreen.changeScreen(4);
          return;
        case 16:
          scriptActor = GameScreen.activateActor(c[1]);
          scriptActor.setAction(c[2]);
          // sceneFrame is reused as the frames to hold the action.
          scriptActor.sceneFrame = c[3];
          scriptActor.inActionScript = true;
          scriptActor.scriptDone = false;
          actionScriptCount = 1;
          GameScreen.changeScreen(4);
          return;
      }
    }
  }

  public static void load(int mapId) {
    scriptData = SCRIPTS[mapId];
    String[] raw = TEXTS[mapId];
    // A map without texts gets an empty list.
    texts = new String[raw == null ? 0 : raw.length];
    textSigns = new short[texts.length][];
    for (int i = 0; i < texts.length; i++) {
      StringBuffer b = new StringBuffer();
      // Three shorts a sign: its position in the stripped text, its type (0 '|', 1 '@', 2 '{', 3
      // '}'), and its digit. A character gives at most one sign, so length * 3 is always enough.
      short[] s = new short[raw[i].length() * 3];
      int n = 0;
      for (int k = 0; k < raw[i].length(); k++) {
        char ch = raw[i].charAt(k);
        int type = "|@{}".indexOf(ch);
        if (type < 0) {
          b.append(ch);
          continue;
        }
        s[n++] = (short) b.length();
        s[n++] = (short) type;
        // '@' and '{' take the one digit after them. "@2年" gives the sign { 0, 1, 2 } and the text
        // "年".
        s[n++] = (short) (type == 1 || type == 2 ? raw[i].charAt(++k) - '0' : 0);
      }
      texts[i] = b.toString();
      textSigns[i] = new short[n];
      System.arraycopy(s, 0, textSigns[i], 0, n);
    }
    // Leaving a map drops any script and clears metId, so an actor already under the hero starts
    // its script.
    script = null;
    running = false;
    metId = -1;
  }

  public static boolean moveScriptRunning() {
    return moveScriptCount > 0;
  }

  public static boolean actionScriptRunning() {
    return actionScriptCount > 0;
  }

  /* The reward of a handed-in quest: 14 gold, 35 exp, other codes raise that stat (1, 3, 4, 5,
     19); then its bag items and equipment. */
  public static void completeQuest(int questId) {
    ItemTemplate t = ItemTemplate.all[questId];
    reward(t.attr1, t.value1);
    reward(t.attr2, t.value2);
    // An itemId of -32768 gives nothing; otherwise one item is added per count.
    for (int i = 0; t.itemId != -32768 && i < t.itemCount; i++) {
      GameScreen.heroActor.addItem(Equipment.create((short) 1, t.itemId));
    }
    for (int i = 0; t.equipId != -32768 && i < t.equipCount; i++) {
      GameScreen.heroActor.addItem(Equipment.create((short) 0, t.equipId));
    }
  }

  private static void reward(int attr, int value) {
    PlayerData hero = GameScreen.heroActor;
    if (attr == 14) {
      hero.addGold(value);
    } else if (attr == 35) {
      hero.gainExp(value);
    } else if (attr != -32768) {
      // Any other code indexes hero.stats directly; the level text is refreshed in case stat 19
      // was raised.
      hero.stats[attr] += value;
      hero.levelText = String.valueOf(hero.stats[19]);
    }
  }
}
