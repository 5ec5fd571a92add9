package unnamed;

public class MonsterActor extends Actor {
  public static boolean frozen;

  public MonsterActor() {
  }
}
