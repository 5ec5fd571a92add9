/*
 * Lazily makes one shared PlayerStore on first getInstance, reused afterwards.
 */
package unnamed;

public class PlayerStore {
  private static PlayerStore instance;

  public static PlayerStore getInstance() {
    if (instance == null) {
      instance = new PlayerStore();
    }
    return instance;
  }
}
