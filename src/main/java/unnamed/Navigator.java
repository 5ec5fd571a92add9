package unnamed;

public class Navigator {
  public static Navigator instance = new Navigator();

  public int cursor;

  public int firstVisible;

  public void navigate(int listId, boolean reset) {
  }

  public boolean poll() {
    return false;
  }

  public Equipment getSelected() {
    return null;
  }

  public int getSelectedIndex() {
    return 0;
  }

  public void setSelectedIndex(int index) {
  }

  public int getSlotCount() {
    return 0;
  }

  public int getCount() {
    return 0;
  }

  public Equipment getItemAt(int index) {
    return null;
  }

  public void selectItem(Equipment e) {
  }

  public void refresh() {
  }

  public void back() {
  }

  public void setCursor(int cursor) {
  }
}
