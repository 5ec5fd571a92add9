package unnamed;

public class Equipment {
  public short[] attrs;

  public static Equipment create(short kind, short templateId) {
    return null;
  }

  public short[] getStats() {
    return null;
  }

  public short[] getStatsAt(short level) {
    return null;
  }

  public short getType() {
    return (short) 0;
  }

  public String getName() {
    return null;
  }

  public String getDesc() {
    return null;
  }

  public int getId() {
    return 0;
  }

  public int getKey() {
    return 0;
  }

  public int getLevel() {
    return 0;
  }

  public int getSuccessRate(int level) {
    return 0;
  }

  public int getCost(int level) {
    return 0;
  }

  public boolean isMaxed() {
    return false;
  }

  public void clear() {
  }

  public void reduce() {
  }

  public short getCount() {
    return (short) 0;
  }

  public int getPrice() {
    return 0;
  }

  public int getDurability() {
    return 0;
  }

  public int getTemplateId() {
    return 0;
  }
}
