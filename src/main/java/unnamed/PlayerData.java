package unnamed;

import java.util.Hashtable;

public class PlayerData extends Actor {
  public static boolean promptShown;

  public static boolean dead;

  public static boolean trialDone;

  public int gold;

  public String levelText;

  public int effectTimer;

  public Hashtable equipments;

  public Hashtable bagItems;

  public Equipment[] slotItems;

  public PlayerData() {
  }

  public void newGame() {
  }

  public void restore(PlayerData saved) {
  }

  public void applyStats(int level, boolean flag) {
  }

  public void setPosition(int x, int y) {
  }

  public int directionFor(int z) {
    return 0;
  }

  public void setState(int state, int arg, boolean force) {
  }

  public void tickEffect() {
  }

  public void leaveScene() {
  }

  public void addFlags(int mask) {
  }

  public void onPointer(int x, int y) {
  }

  public Equipment[] getForgeItems() {
    return null;
  }

  public void detachItem(Equipment e) {
  }

  public boolean equip(Equipment e) {
    return false;
  }

  public void applyForge(int itemKey, int cost) {
  }

  public int getPower(Equipment e) {
    return 0;
  }

  public void equipItem(Equipment e) {
  }

  public void addGold(int amount) {
  }

  public void sellItem(Equipment e, int count) {
  }

  public void useItem(Equipment e, int count) {
  }

  public void buyItem(Equipment e) {
  }

  public void exchangeItem(Equipment e) {
  }
}
