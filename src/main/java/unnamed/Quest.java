package unnamed;

public class Quest {
  public static Quest[] all;

  public int[] ids;

  public int count;
}
