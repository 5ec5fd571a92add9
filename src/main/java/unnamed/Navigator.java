package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/* The role menu's lists and their cursor. Lists by id: 0 the three worn slots, 1 weapons,
   2 armours, 3 ornaments (each after a first null row, 返回), 4 to 7 the bag's tabs (potions,
   gems, materials, others), 8 the shop's goods, 9 the shop's second tab, 10 skills,
   12 materials to exchange. cursor is the row on screen, firstVisible the item in the top row. */
public class Navigator {
  /* Template ids of lists 8, 9 and 12. */
  private static final short[][] GOODS = { { 10, 11, 12, 13, 14, 15, 16 }, { 2, 5, 8, 3, 6, 9 },
      { 24, 25, 26, 27, 28, 29, 30, 31, 32, 33 } };

  /* Rows on screen by list id. */
  private static final byte[] ROWS = { 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 2, 0, 7 };

  /* Hero stats holding the worn weapon, armour and ornament keys. */
  private static final byte[] WORN = { 20, 21, 24 };

  public static Navigator instance = new Navigator();

  public int cursor;

  public int firstVisible;

  private int listId;

  private int lastList;

  private Vector items = new Vector();

  private Equipment chosen;

  /* Each list's firstVisible << 8 | cursor when last left. */
  private int[] places = new int[ROWS.length];

  public void navigate(int listId, boolean reset) {
    places[this.listId] = firstVisible << 8 | cursor;
    if (listId != this.listId) {
      lastList = this.listId;
    }
    this.listId = listId;
    cursor = reset ? 0 : places[listId] & 255;
    firstVisible = reset ? 0 : places[listId] >> 8;
    chosen = null;
    refresh();
  }

  /* UP and DOWN move the selection; true when it moved. */
  public boolean poll() {
    int index = getSelectedIndex();
    if (KeyInput.isPressed(1)) {
      setSelectedIndex(index - 1);
    } else if (KeyInput.isPressed(2)) {
      setSelectedIndex(index + 1);
    }
    return getSelectedIndex() != index;
  }

  public Equipment getSelected() {
    return getItemAt(getSelectedIndex());
  }

  public int getSelectedIndex() {
    return firstVisible + cursor;
  }

  /* Selects item index (kept in the list), scrolling so that it shows. */
  public void setSelectedIndex(int index) {
    int rows = getSlotCount();
    int n = items.size();
    index = Math.max(0, Math.min(index, n - 1));
    if (index < firstVisible) {
      firstVisible = index;
    } else if (index >= firstVisible + rows) {
      firstVisible = index - rows + 1;
    }
    firstVisible = Math.max(0, Math.min(firstVisible, n - rows));
    cursor = index - firstVisible;
  }

  public int getSlotCount() {
    return ROWS[listId];
  }

  public int getCount() {
    return items.size();
  }

  public Equipment getItemAt(int index) {
    return index >= 0 && index < items.size() ? (Equipment) items.elementAt(index) : null;
  }

  /* The item refresh keeps selected while it is still in the list. */
  public void selectItem(Equipment e) {
    chosen = e;
  }

  /* Builds the list again from the hero's items. */
  public void refresh() {
    PlayerData p = GameScreen.heroActor;
    items.removeAllElements();
    if (listId == 0) {
      for (int i = 0; i < WORN.length; i++) {
        items.addElement(p.equipments.get(String.valueOf(p.stats[WORN[i]])));
      }
    } else if (listId < 4) {
      items.addElement(null);
      addOwned(p.equipments);
    } else if (listId < 8) {
      addOwned(p.bagItems);
    } else if (listId == 10) {
      for (int i = 0; i < p.slotItems.length; i++) {
        if (p.slotItems[i] != null) {
          items.addElement(p.slotItems[i]);
        }
      }
    } else {
      short[] ids = GOODS[listId == 12 ? 2 : listId - 8];
      for (int i = 0; i < ids.length; i++) {
        items.addElement(Equipment.create(ItemTable.table[ids[i]][0], ids[i]));
      }
    }
    int index = chosen == null ? -1 : items.indexOf(chosen);
    setSelectedIndex(index < 0 ? getSelectedIndex() : index);
  }

  /* The items of this list's tab, in key order. */
  private void addOwned(Hashtable owned) {
    int first = items.size();
    for (Enumeration en = owned.elements(); en.hasMoreElements();) {
      Equipment e = (Equipment) en.nextElement();
      if (tabOf(e) == listId) {
        int at = items.size();
        while (at > first && ((Equipment) items.elementAt(at - 1)).attrs[6] > e.attrs[6]) {
          at--;
        }
        items.insertElementAt(e, at);
      }
    }
  }

  private static int tabOf(Equipment e) {
    if (e.attrs[0] == 0) {
      return e.attrs[3] == 0 ? 1 : e.attrs[3] == 1 ? 2 : 3;
    }
    return e.attrs[3] < 2 ? 4 : e.attrs[3] + 3;
  }

  /* Back to the list before this one. */
  public void back() {
    navigate(lastList, false);
  }

  public void setCursor(int cursor) {
    setSelectedIndex(firstVisible + cursor);
  }
}
