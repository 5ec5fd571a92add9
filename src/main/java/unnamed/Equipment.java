package unnamed;

/* An item of any kind, all of it in attrs (saving an item is saving attrs):
   [0] kind (0 equipment, 1 bag item, 2 skill), [1] template id (ItemTable row), [2] count,
   [3] type, [4] level, [5] max level, [6] key: a bag item's is 0x1000 | template id (its
   PlayerData.bagItems key), an equipment's its PlayerData.equipments key (stats 20/21/24
   hold the worn ones'), -1 until the hero owns it. */
public class Equipment {
  /* Forge success in percent by the level forged to. */
  private static final byte[] RATES = { 90, 90, 80, 80, 70, 70, 60, 50, 40, 40, 40 };

  /* The hero's stat indexes of the table's stat columns 7..11. */
  private static final byte[] STATS = { 1, 3, 4, 5, 6 };

  public short[] attrs;

  /**
   * Count 1 and level 1. A bag item's key is 0x1000 | id, so template 10 gets 0x100A.
   */
  public static Equipment create(short kind, short templateId) {
    short[] row = ItemTable.table[templateId];
    Equipment e = new Equipment();
    e.attrs = new short[] { kind, templateId, 1, row[1], 1, row[6], (short) (kind == 1 ? 0x1000 | templateId : -1) };
    return e;
  }

  public short[] getStats() {
    return getStatsAt(attrs[4]);
  }

  public short[] getStatsAt(short level) {
    short[] row = ItemTable.table[attrs[1]];
    short[] stats = new short[7];
    for (int i = 0; i < STATS.length; i++) {
      // Template 4's columns 7..11, { 20, 0, 0, 3, 0 }, give 20 hp and 3 defence.
      stats[STATS[i]] = row[7 + i];
    }
    // The main stat is defence for armour, crit for an ornament, and attack otherwise.
    int main = attrs[3] == 1 ? 5 : attrs[3] == 4 ? 6 : 4;
    // Template 4 at level 3 has 3 + 2 * 2 = 7 defence.
    stats[main] += row[12] * (level - 1);
    return stats;
  }

  public short getType() {
    return attrs[3];
  }

  public String getName() {
    return ItemTable.names[attrs[1]];
  }

  public String getDesc() {
    return ItemTable.descs[attrs[1]];
  }

  public int getIconId() {
    return ItemTable.table[attrs[1]][4];
  }

  public int getGemId() {
    return ItemTable.table[attrs[1]][5];
  }

  public int getLevel() {
    return attrs[4];
  }

  public int getSuccessRate(int level) {
    // Only levels 0 to 10 have a rate.
    return RATES[level];
  }

  /* Gems it takes to forge up to level. */
  public int getCost(int level) {
    // Level 2 takes 1 gem and level 6 takes 5.
    return level - 1;
  }

  public boolean isMaxed() {
    return attrs[4] >= attrs[5];
  }

  /* The forge went through: one level up. */
  public void levelUp() {
    attrs[4]++;
  }

  public void levelDown() {
    attrs[4]--;
  }

  public short getCount() {
    return attrs[2];
  }

  public int getPrice() {
    return ItemTable.table[attrs[1]][3];
  }

  /* Levels left to raise below the top; -1 at a skill's top stage. */
  public int getLevelsLeft() {
    // Max 6 at level 4 leaves 1. A skill of max 1 at level 1 gives -1.
    return attrs[5] - attrs[4] - 1;
  }

  public int getTemplateId() {
    return attrs[1];
  }
}
