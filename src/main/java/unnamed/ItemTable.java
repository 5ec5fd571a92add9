package unnamed;

/* Every item, one row a template id (Equipment.attrs[1]):
   [0] kind (0 equipment, 1 bag item, 2 skill)
   [1] type: equipment 0 weapon, 1 armour, 4 ornament; bag item 0 hp potion, 1 mp potion,
       2 gem, 3 material, 4 quest item; skill 0
   [2] equipment: the hero's level it needs; potion: hp or mp it gives; skill: next stage (-1 none)
   [3] price in gold (sold for half)
   [4] icon: the action of the item-icon animation (ResourceIds.itemIconAnimation)
   [5] equipment: the gem that forges it (template id); skill: mp it costs
   [6] max level (equipment: forged up to it; skill: at it the skill becomes its next stage)
   [7..11] stats at level 1 by the hero's stat indexes 1, 3, 4, 5, 6 (hp, mp, attack, defence, crit)
   [12] gain a level of the main stat (weapon and skill attack, armour defence, ornament crit)
   Row 1 is no item: the hero's start, [3] and [5] its two first skills.
   Template ids 21 to 23 are quest items (not sold), 24 to 33 the ten materials to exchange. */
public class ItemTable {
  public static short[][] table;

  public static String[] names;

  public static String[] descs;

  /**
   * Row index is the template id, the same for names and descs.
   */
  public static void init() {
    // Rows 0-9 are equipment, 10-13 potions, 14-16 gems, 17-20 skills, 21-23 quest items, and
    // 24-33 materials. Row 0 needs level 1, costs 50, is forged with gem 14 up to 6, and gains 3
    // attack a level. Row 17 becomes skill 18 at its max of 3 and costs 5 mp. Row 18, the top
    // stage, has -1.
    table = new short[][] {
      { 0, 0, 1, 50, 0, 14, 6, 0, 0, 5, 0, 0, 3 },
      { 0, 0, 0, 17, 0, 19, 0, 0, 0, 0, 0, 0, 0 },
      { 0, 0, 3, 300, 0, 14, 6, 0, 0, 12, 0, 0, 4 },
      { 0, 0, 10, 2000, 0, 14, 6, 0, 0, 30, 0, 2, 6 },
      { 0, 1, 1, 50, 1, 15, 6, 20, 0, 0, 3, 0, 2 },
      { 0, 1, 3, 300, 1, 15, 6, 50, 0, 0, 8, 0, 3 },
      { 0, 1, 10, 2000, 1, 15, 6, 120, 0, 0, 20, 0, 5 },
      { 0, 4, 1, 80, 2, 16, 6, 0, 20, 0, 0, 2, 1 },
      { 0, 4, 5, 500, 2, 16, 6, 30, 30, 0, 0, 5, 1 },
      { 0, 4, 10, 2000, 2, 16, 6, 60, 60, 0, 0, 10, 2 },
      { 1, 0, 50, 20, 3, 0, 0, 0, 0, 0, 0, 0, 0 },
      { 1, 0, 200, 80, 3, 0, 0, 0, 0, 0, 0, 0, 0 },
      { 1, 1, 30, 20, 4, 0, 0, 0, 0, 0, 0, 0, 0 },
      { 1, 1, 100, 80, 4, 0, 0, 0, 0, 0, 0, 0, 0 },
      { 1, 2, 0, 100, 5, 0, 0, 0, 0, 0, 0, 0, 0 },
      { 1, 2, 0, 100, 5, 0, 0, 0, 0, 0, 0, 0, 0 },
      { 1, 2, 0, 100, 5, 0, 0, 0, 0, 0, 0, 0, 0 },
      { 2, 0, 18, 0, 8, 5, 3, 0, 0, 20, 0, 0, 5 },
      { 2, 0, -1, 0, 8, 10, 1, 0, 0, 50, 0, 0, 0 },
      { 2, 0, 20, 0, 9, 8, 3, 0, 0, 25, 0, 0, 6 },
      { 2, 0, -1, 0, 9, 15, 1, 0, 0, 60, 0, 0, 0 },
      { 1, 4, 0, 10, 7, 0, 0, 0, 0, 0, 0, 0, 0 },
      { 1, 4, 0, 10, 7, 0, 0, 0, 0, 0, 0, 0, 0 },
      { 1, 4, 0, 10, 7, 0, 0, 0, 0, 0, 0, 0, 0 },
      { 1, 3, 0, 10, 6, 0, 0, 0, 0, 0, 0, 0, 0 },
      { 1, 3, 0, 10, 6, 0, 0, 0, 0, 0, 0, 0, 0 },
      { 1, 3, 0, 10, 6, 0, 0, 0, 0, 0, 0, 0, 0 },
      { 1, 3, 0, 10, 6, 0, 0, 0, 0, 0, 0, 0, 0 },
      { 1, 3, 0, 10, 6, 0, 0, 0, 0, 0, 0, 0, 0 },
      { 1, 3, 0, 10, 6, 0, 0, 0, 0, 0, 0, 0, 0 },
      { 1, 3, 0, 10, 6, 0, 0, 0, 0, 0, 0, 0, 0 },
      { 1, 3, 0, 10, 6, 0, 0, 0, 0, 0, 0, 0, 0 },
      { 1, 3, 0, 10, 6, 0, 0, 0, 0, 0, 0, 0, 0 },
      { 1, 3, 0, 10, 6, 0, 0, 0, 0, 0, 0, 0, 0 }
    };
    // Name 1 is empty, as row 1 is no item.
    names = new String[] { "木剑", "", "铁剑", "龙泉剑", "布衣", "锁子甲", "玄铁甲", "玉佩", "护身符", "灵玉坠",
        "小还丹", "大还丹", "清心丹", "回灵丹", "裂刃诀", "玄甲诀", "暴灵诀", "剑气", "万剑诀", "火球", "烈焰",
        "玉简", "密信", "令牌", "狼皮", "蛇胆", "熊掌", "鹰羽", "虎骨", "鹿茸", "蛛丝", "蝎尾", "龙鳞", "凤羽" };
    descs = new String[] { "寻常的木剑", "", "精铁打造的长剑", "传说中的名剑", "粗布缝的衣服", "铁环编成的护甲",
        "玄铁铸成的重甲", "温润的玉佩", "能挡灾的符", "灵气逼人的玉坠", "恢复50点生命", "恢复200点生命",
        "恢复30点法力", "恢复100点法力", "镶嵌在武器上", "镶嵌在护甲上", "镶嵌在饰品上", "以剑气伤敌",
        "剑气的最高境界", "掷出一团火", "火球的最高境界", "刻着古字的玉简", "封好的书信", "出入关卡的令牌",
        "狼身上的皮", "蛇的胆", "熊的掌", "鹰的羽毛", "虎的骨头", "鹿的茸角", "蜘蛛吐的丝", "蝎子的尾巴",
        "龙身上的鳞", "凤凰的羽毛" };
  }
}
