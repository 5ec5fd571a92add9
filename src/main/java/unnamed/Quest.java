package unnamed;

/* A quest giver's page (GameScreen.questIndex - 1): the ItemTemplate.all ids offered, count of
   them; ids holds at least 3 (the page reads three rows before it looks at count). */
public class Quest {
  public static Quest[] all;

  public int[] ids;

  public int count;
}
