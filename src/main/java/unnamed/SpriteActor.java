package unnamed;

public class SpriteActor extends Actor {
  public SpriteActor() {
  }
}
