package unnamed;

/* A box on the screen (pixels). */
public class Rect {
  /**
   * x and y are the top-left corner; w and h are the size, all in pixels.
   */
  public int x;

  public int y;

  public int w;

  public int h;

  public Rect(int x, int y, int w, int h) {
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
  }
}
