package unnamed;

public class ImageSet {
  public void release() {
  }
}
