package unnamed;

public class MapLoader {
  public static Object cache;

  private static MapLoader instance;

  public static MapLoader getInstance() {
    if (instance == null) {
      instance = new MapLoader();
    }
    return instance;
  }

  public void load(int mapId, String path) {
  }
}
