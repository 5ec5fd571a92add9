package unnamed;

import javax.microedition.lcdui.Image;

/* The sheet image of an animation, /img/<name>.png; released images are loaded
   again by SoundPlayer.refresh. */
public class ImageSet {
  public String name;

  public Image image;

  public ImageSet(String name) {
    this.name = name;
  }

  public void release() {
    image = null;
  }
}
