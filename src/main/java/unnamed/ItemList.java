package unnamed;

public class ItemList {
  public static boolean running;

  public static int actionScriptCount;

  public static int moveScriptCount;

  public static int[] values = new int[0];

  public static byte[] types = new byte[0];

  public static String[] texts;

  public static short[][] textSigns;

  public static byte[][][] scriptData;

  public static byte[][][] scriptIndex;

  public static Actor scriptActor;

  public static int[] getItemIds() {
    return null;
  }

  public static void init() {
  }

  public static Actor findActor(int index) {
    return null;
  }

  public static void update() {
  }

  public static void load(int mapId) {
  }

  public static boolean moveScriptRunning() {
    return false;
  }

  public static boolean actionScriptRunning() {
    return false;
  }

  public static void completeQuest(int questId) {
  }
}
