package unnamed;

public class Animation {
  public void release() {
  }
}
