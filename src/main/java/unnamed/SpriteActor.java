package unnamed;

/* An NPC or an object (chest, sign) of the map: stands and plays its action. */
public class SpriteActor extends Actor {
  public boolean init(int shell, int slot, boolean force) {
    if (!super.init(shell, slot, force)) {
      return false;
    }
    halfWidth = 8;
    height = 32;
    drawOrder = 1;
    return true;
  }
}
