package unnamed;

import javax.microedition.lcdui.Graphics;

public class Selector {
  public int x;

  public int y;

  public int mirror;

  public Selector(Animation anim, int x, int y, int index) {
  }

  public void setIndex(int index) {
  }

  public void update() {
  }

  public void draw(Graphics g) {
  }

  public boolean hasState(int state) {
    return false;
  }

  public void release() {
  }
}
