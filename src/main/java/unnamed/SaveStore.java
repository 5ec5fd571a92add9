/*
 * Saves the hero and the world into two record stores and reads them back. save() builds each
 * record in memory with a DataOutputStream and passes it to write(), which keeps a single record
 * per store. load() runs once per store name and reads the fields in the same order they were
 * written. Arrays are stored as a short count followed by that many shorts, and item tables as a
 * count followed by a UTF key and attrs per entry; the paired helpers must stay in step. A loaded
 * hero goes into savedPlayer, while the world record is written straight into the shared
 * GameScreen, ItemList and ItemTemplate state.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/* The save, record 1 of two record stores, written when the hero enters a map:
   CL_GAME_TL the hero: map id, x, y, facing, gold, stats, skills, equipment, bag (an item is
   its attrs); CL_GAME_RL the world: the kept actor states (GameScreen.savedActorStates),
   the script values (ItemList.values) and the quests' states. */
public class SaveStore {
  /**
   * Loading the hero store puts the rebuilt hero here rather than into GameScreen.heroActor.
   */
  public static PlayerData savedPlayer;

  public static Equipment[] startItems = new Equipment[2];

  /**
   * Opening with create set to false throws when the store does not exist, and the catch turns
   * that into false; an existing but empty store also gives false.
   */
  public static boolean hasSave() {
    try {
      RecordStore store = RecordStore.openRecordStore("CL_GAME_TL", false);
      boolean saved = store.getNumRecords() > 0;
      store.closeRecordStore();
      return saved;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Any exception is printed and swallowed, so the caller gets no signal; the hero record is
   * written before the world record is even built.
   */
  public static void save() {
    try {
      PlayerData hero = GameScreen.heroActor;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeShort(GameScreen.currentMapId);
      // Only the whole part of a position is kept because the low 8 bits are dropped: posX 4736
      // (0x1280) is saved as 18 and loads back as 4608.
      out.writeShort(hero.posX >> 8);
      out.writeShort(hero.posY >> 8);
      out.writeShort(hero.facing);
      out.writeInt(hero.gold);
      writeShorts(out, hero.stats);
      out.writeShort(hero.slotItems.length);
      for (int i = 0; i < hero.slotItems.length; i++) {
        // An empty slot is written as a zero-length array, which readItem turns back into null.
        writeShorts(out, hero.slotItems[i] == null ? new short[0] : hero.slotItems[i].attrs);
      }
      writeItems(out, hero.equipments);
      writeItems(out, hero.bagItems);
      write("CL_GAME_TL", bytes);

      bytes = new ByteArrayOutputStream();
      out = new DataOutputStream(bytes);
      // Hashtable order is not fixed, but every entry carries its key, so load rebuilds the same
      // table whatever the order.
      out.writeShort(GameScreen.savedActorStates.size());
      for (Enumeration e = GameScreen.savedActorStates.keys(); e.hasMoreElements();) {
        String key = (String) e.nextElement();
        out.writeUTF(key);
        writeShorts(out, (short[]) GameScreen.savedActorStates.get(key));
      }
      out.writeShort(ItemList.values.length);
      for (int i = 0; i < ItemList.values.length; i++) {
        out.writeInt(ItemList.values[i]);
      }
      out.writeShort(ItemTemplate.all.length);
      for (int i = 0; i < ItemTemplate.all.length; i++) {
        // A missing template still takes an int, so on load the count and positions line up with
        // ItemTemplate.all.
        out.writeInt(ItemTemplate.all[i] == null ? 0 : ItemTemplate.all[i].state);
      }
      write("CL_GAME_RL", bytes);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns false on any failure, such as a missing store or a short record, and leaves in place
   * whatever was assigned before the failure.
   */
  public static boolean load(String storeName, int recordId) {
    try {
      RecordStore store = RecordStore.openRecordStore(storeName, false);
      DataInputStream in;
      try {
        in = new DataInputStream(new ByteArrayInputStream(store.getRecord(recordId)));
      } finally {
        // The store is closed as soon as the record bytes are in memory; parsing works on that
        // copy.
        store.closeRecordStore();
      }
      if (storeName.equals("CL_GAME_TL")) {
        GameScreen.currentMapId = in.readShort();
        PlayerData hero = new PlayerData();
        hero.posX = in.readShort() << 8;
        hero.posY = in.readShort() << 8;
        hero.facing = in.readShort();
        hero.gold = in.readInt();
        hero.stats = readShorts(in);
        hero.slotItems = new Equipment[in.readShort()];
        for (int i = 0; i < hero.slotItems.length; i++) {
          hero.slotItems[i] = readItem(readShorts(in));
        }
        hero.equipments = readItems(in);
        hero.bagItems = readItems(in);
        savedPlayer = hero;
      } else {
        GameScreen.savedActorStates.clear();
        // The entries are counted down, so the saved count alone decides how many are read.
        for (int n = in.readShort(); n > 0; n--) {
          GameScreen.savedActorStates.put(in.readUTF(), readShorts(in));
        }
        for (int i = 0, n = in.readShort(); i < n; i++) {
          ItemList.values[i] = in.readInt();
        }
        for (int i = 0, n = in.readShort(); i < n; i++) {
          if (ItemTemplate.all[i] != null) {
            ItemTemplate.all[i].state = in.readInt();
          } else {
            // The int of a missing template is read and dropped so that the stream stays aligned.
            in.readInt();
          }
        }
      }
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Keeps the save in record 1: an empty store gets its first record, which RMS numbers 1, and
   * otherwise record 1 is overwritten.
   */
  private static void write(String name, ByteArrayOutputStream bytes) throws Exception {
    byte[] data = bytes.toByteArray();
    RecordStore store = RecordStore.openRecordStore(name, true);
    try {
      if (store.getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(1, data, 0, data.length);
      }
    } finally {
      store.closeRecordStore();
    }
  }

  private static void writeShorts(DataOutputStream out, short[] values) throws Exception {
    out.writeShort(values.length);
    for (int i = 0; i < values.length; i++) {
      out.writeShort(values[i]);
    }
  }

  /**
   * Reads the exact format that writeShorts writes: a short count, then that many shorts.
   */
  private static short[] readShorts(DataInputStream in) throws Exception {
    short[] values = new short[in.readShort()];
    for (int i = 0; i < values.length; i++) {
      values[i] = in.readShort();
    }
    return values;
  }

  private static void writeItems(DataOutputStream out, Hashtable items) throws Exception {
    out.writeShort(items.size());
    for (Enumeration e = items.keys(); e.hasMoreElements();) {
      String key = (String) e.nextElement();
      out.writeUTF(key);
      writeShorts(out, ((Equipment) items.get(key)).attrs);
    }
  }

  private static Hashtable readItems(DataInputStream in) throws Exception {
    Hashtable items = new Hashtable();
    for (int n = in.readShort(); n > 0; n--) {
      String key = in.readUTF();
      items.put(key, readItem(readShorts(in)));
    }
    return items;
  }

  /**
   * Builds an item from its first two attrs, then copies every saved attr over the new item's
   * attrs, so the saved values replace what create set.
   */
  private static Equipment readItem(short[] attrs) {
    if (attrs.length == 0) {
      return null;
    }
    Equipment e = Equipment.create(attrs[0], attrs[1]);
    System.arraycopy(attrs, 0, e.attrs, 0, attrs.length);
    return e;
  }
}
