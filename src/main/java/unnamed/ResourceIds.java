package unnamed;

/* The data manager: the animation and image stores, the loaded map's actor records and
   cutscenes, the tables. Animation ids (ResourceIds.animations, /bin/animation.bin):
   0 hero, 1 and 2 monsters, 3 NPC, 4 objects (chest, sign), 5 item icons, 6 portraits. */
public class ResourceIds {
  public static short itemIconAnimation;

  public static Animation[] animations;

  public static int animationCount;

  public static ImageSet[] images;

  public static int actorCount;

  public static short[] actorData;

  public static int[] actorOffsets;

  public static int[] classIds;

  public static String[] choiceTitles;

  public static short[][] choiceSigns;

  public static String[][] choiceOptions;

  public static int[] choiceResults;

  public static short portraitId;

  public static short[][] textStyles;

  public static int flags;

  public static int sceneCount;

  public static short[] sceneLengths;

  public static short[] sceneActorCounts;

  public static short[][] sceneActors;

  public static byte[][][] sceneData;

  private static ResourceIds instance;

  /* Cutscenes by map: { length in frames, its actor records... }, and each record's track
     (Actor.runScene): the camera mode (Actor.getCameraMode), then steps { frames, action, dx, dy }. */
  private static final short[][][] SCENES = new short[20][][];

  private static final byte[][][][] TRACKS = new byte[20][][][];

  static {
    SCENES[0] = new short[][] { { 50, 4 } };
    // Map 0 has one 50-frame scene with actor record 4. Its track is camera mode 0, then 20 frames
    // of action 0, then 30 frames with dx 4: 20 + 30 = 50.
    TRACKS[0] = new byte[][][] { { { 0, 20, 0, 0, 0, 30, 0, 4, 0 } } };
  }

  public static ResourceIds getInstance() {
    if (instance == null) {
      // A single instance, made lazily on first use.
      instance = new ResourceIds();
    }
    return instance;
  }

  public void prepare() {
    animationCount = 7;
    animations = new Animation[animationCount];
    images = new ImageSet[animationCount];
    itemIconAnimation = 5;
    // Item icons and portraits are ids 5 and 6 of the seven animation slots.
    portraitId = 6;
  }

  public void prepareText() {
    textStyles = new short[][] { { 0, 0 }, { 2, 1 }, { 1, 0 }, { 4, 0 } };
    choiceTitles = new String[] { "村长：你愿意帮助村子吗？" };
    choiceSigns = new short[][] { { 0, 2, 1, 2, 3, 0 } };
    choiceOptions = new String[][] { { "愿意", "不愿意" } };
    choiceResults = new int[1];
  }

  public void prepareTables() {
    classIds = new int[] { 0, 4, 100, 3, 9, 81 };
  }

  /* The actor records of the map MapLoader has loaded (with GameScreen's tables of them),
     and the map's cutscenes. */
  public void loadScenes(int mapId) {
    short[][] actors = MapLoader.getInstance().actors;
    actorCount = actors.length;
    actorOffsets = new int[actorCount];
    int size = 0;
    for (int i = 0; i < actorCount; i++) {
      // The records are flattened into one array. Records of 5 and 7 shorts get offsets 0 and 5,
      // size 12.
      actorOffsets[i] = size;
      size += actors[i].length;
    }
    actorData = new short[size];
    for (int i = 0; i < actorCount; i++) {
      System.arraycopy(actors[i], 0, actorData, actorOffsets[i], actors[i].length);
    }
    // One entry per record, made anew on each map load.
    GameScreen.actorActiveSlots = new short[actorCount];
    GameScreen.actorRegionMask = new long[actorCount];
    short[][] scenes = SCENES[mapId];
    // A map with no scenes gets sceneCount 0 and null sceneData.
    sceneCount = scenes == null ? 0 : scenes.length;
    sceneLengths = new short[sceneCount];
    sceneActorCounts = new short[sceneCount];
    sceneActors = new short[sceneCount][];
    for (int i = 0; i < sceneCount; i++) {
      sceneLengths[i] = scenes[i][0];
      sceneActorCounts[i] = (short) (scenes[i].length - 1);
      sceneActors[i] = new short[scenes[i].length - 1];
      System.arraycopy(scenes[i], 1, sceneActors[i], 0, sceneActors[i].length);
    }
    sceneData = TRACKS[mapId];
  }
}
