package unnamed;

import javax.microedition.lcdui.Graphics;

public class Actor {
  public static short[] tempBounds;

  public static int counter;

  public static void setData(int actorId, short field, int value) {
  }

  public static byte[][] getSaveFields() {
    return null;
  }

  public int id;

  public int state;

  public int color;

  public int drawOrder;

  public int flags;

  public int posX;

  public int posY;

  public short facing;

  public short actionId;

  public short[] stats;

  public int sceneIndex;

  public int sceneFrame;

  public boolean inMoveScript;

  public boolean inActionScript;

  public boolean scriptDone;

  public Selector sprite;

  public Actor() {
  }

  public boolean init(int shell, int slot, boolean force) {
    return false;
  }

  public boolean deactivate() {
    return false;
  }

  public void activate() {
  }

  public void onRemoved() {
  }

  public boolean hasFlags(int mask) {
    return false;
  }

  public void draw(Graphics g) {
  }

  public void update() {
  }

  public void runScene() {
  }

  public void runMoveScript() {
  }

  public void runActionScript() {
  }

  public void move() {
  }

  public void checkCollision() {
  }

  public void centerCamera() {
  }

  public void setActive(boolean active) {
  }

  public int getProperty(int id) {
    return 0;
  }

  public void setFacing(int facing) {
  }

  public void setAction(int actionId) {
  }

  public void setFace(int face) {
  }
}
