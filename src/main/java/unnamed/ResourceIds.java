package unnamed;

public class ResourceIds {
  public static short selectSound;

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

  public static ResourceIds getInstance() {
    if (instance == null) {
      instance = new ResourceIds();
    }
    return instance;
  }

  public void prepare() {
  }

  public void prepareText() {
  }

  public void prepareTables() {
  }

  public void loadScenes(int mapId) {
  }
}
