package unnamed;

import javax.microedition.lcdui.Graphics;
import game.CMIDlet;

public class DialogMenu {
  public static boolean finished;

  public static int choice;

  public static boolean soundChoice;

  public static boolean resumeGame;

  public DialogMenu(int width, int height) {
  }

  public void setup(boolean a, boolean b, boolean c, CMIDlet midlet) {
  }

  public static void setKeys(int up, int down, int left, int right) {
  }

  public static void init() {
  }

  public static void setItems(String[] items, int index) {
  }

  public static void showMore() {
  }

  public static void drawStartScreen(Graphics g) {
  }

  public static void drawMoreScreen(Graphics g) {
  }

  public static void drawExitScreen(Graphics g) {
  }

  public static void updateStartScreen() {
  }

  public static void updateMoreScreen() {
  }

  public static void handleKey(int key) {
  }

  public static void pointerStart(int x, int y) {
  }

  public static void pointerMore(int x, int y) {
  }
}
