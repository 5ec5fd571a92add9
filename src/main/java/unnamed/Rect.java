package unnamed;

public class Rect {
  public Rect(int x, int y, int w, int h) {
  }
}
