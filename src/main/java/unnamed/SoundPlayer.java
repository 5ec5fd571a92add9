package unnamed;

public class SoundPlayer {
  public static void play(int soundId) {
  }

  public static void refresh(ImageSet[] images) {
  }

  public static int[] idsForMap(int mapId) {
    return null;
  }

  public static void unload(int[] ids, Animation[] animations, ImageSet[] images) {
  }

  public static void load(String path, int[] ids, Animation[] animations, ImageSet[] images) {
  }
}
