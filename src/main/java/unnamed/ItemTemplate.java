package unnamed;

/* A quest (ItemTemplate.all, made by ItemList.init). kind 0 main, 1 side; state 0 not taken,
   1 taken, 99 done (a script sets it) and not handed in, 100 handed in. Rewards: attr1/value1 and
   attr2/value2 (GameScreen.describeReward's codes), itemCount bag items itemId, equipCount
   equipment equipId; -32768 none. */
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
