/*
 * Entry point: builds one shared GameScreen on first start and shows it each time the app starts
 * or resumes; destroyApp clears GameScreen.running.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

public class CMIDlet extends MIDlet {
  public static CMIDlet midlet;

  public static GameScreen gameScreen;

  public static boolean destroyed;

  public CMIDlet() {
    midlet = this;
  }

  public void startApp() {
    if (gameScreen == null) {
      gameScreen = new GameScreen();
    }
    Display.getDisplay(this).setCurrent(gameScreen);
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
    GameScreen.running = false;
    // The destroyed flag lets notifyDestroyed run only once, even if destroyApp is called again.
    if (!destroyed) {
      destroyed = true;
      notifyDestroyed();
    }
  }
}
