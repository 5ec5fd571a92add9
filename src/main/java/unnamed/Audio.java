package unnamed;

public class Audio {
  public static void play(int track) {
  }

  public static void stop() {
  }
}
