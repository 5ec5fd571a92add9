package unnamed;

import javax.microedition.lcdui.Graphics;

/* Plays action index of an animation at x, y (screen pixels, the animation's anchor);
   mirror -1 draws it mirrored. update() steps it, looping; hasState(4): the action has
   played through at least once since it was set. */
public class Selector {
  private static final int DONE = 4;

  public int x;

  public int y;

  public int mirror = 1;

  public Animation anim;

  public int index;

  public int step;

  public int tick;

  public int state;

  public Selector(Animation anim, int x, int y, int index) {
    this.anim = anim;
    this.x = x;
    this.y = y;
    this.index = index;
  }

  public void setIndex(int index) {
    if (index != this.index) {
      this.index = index;
      step = 0;
      tick = 0;
      state = 0;
    }
  }

  public void update() {
    if (++tick >= anim.ticks) {
      tick = 0;
      if (++step >= anim.frameCount(index)) {
        step = 0;
        state |= DONE;
      }
    }
  }

  public void draw(Graphics g) {
    anim.draw(g, index, step, x, y, mirror < 0);
  }

  public boolean hasState(int state) {
    return (this.state & state) != 0;
  }

  public void release() {
    anim = null;
  }
}
