package unnamed;

import javax.microedition.lcdui.Graphics;

/* One animation of /bin/animation.bin (read by SoundPlayer.load): frames of frameWidth x
   frameHeight cut row by row from the sheet image, actions as lists of frame numbers, each
   frame shown for ticks frames, drawn at x, y by anchor. Without action lists, action i is
   frame i (item icons, portraits). */
public class Animation {
  public ImageSet image;

  public int frameWidth;

  public int frameHeight;

  public int ticks;

  public int anchor;

  public short[][] actions;

  public int frameCount(int action) {
    return actions == null ? 1 : actions[action].length;
  }

  public void draw(Graphics g, int action, int step, int x, int y, boolean mirror) {
    if (image.image == null) {
      return;
    }
    int frame = actions == null ? action : actions[action][step];
    int columns = image.image.getWidth() / frameWidth;
    g.drawRegion(image.image, frame % columns * frameWidth, frame / columns * frameHeight,
        frameWidth, frameHeight, mirror ? 2 : 0, x, y, anchor);
  }

  public void release() {
    image = null;
    actions = null;
  }
}
