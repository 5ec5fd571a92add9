package unnamed;

public class ItemTable {
  public static short[][] table = new short[2][8];

  public static void init() {
  }
}
