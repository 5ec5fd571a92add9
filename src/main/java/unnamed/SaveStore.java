package unnamed;

public class SaveStore {
  public static PlayerData savedPlayer;

  public static Equipment[] startItems = new Equipment[2];

  public static boolean hasSave() {
    return false;
  }

  public static boolean load(String storeName, int recordId) {
    return false;
  }
}
