package unnamed;

public class ItemTemplate {
  public static ItemTemplate[] all = new ItemTemplate[0];

  public int state;

  public String acceptText;

  public String completeText;

  public short attr1;

  public short value1;

  public short attr2;

  public short value2;

  public short itemId;

  public short itemCount;

  public short equipId;

  public short equipCount;

  public int kind;

  public String title;

  public String description;
}
