/*
 * Runs a set of in-game menu screens as static state: a main tab menu, stats, equipment, bag,
 * forge, skills, tasks, settings, shop and material exchange. changeScreen keeps a history stack
 * of screen ids and runs the entry routine for the chosen screen. resumeScreen sends input to the
 * update handler of currentScreen, and paintCurrentScreen draws the map and then the screen on top
 * of the stack. The equipment, bag, skill, shop and exchange screens share one Navigator,
 * switching its list with navigate(listId, true). Result flags hold a dialog open until it is
 * dismissed, and handleTouch turns taps into key codes sent to display, using inputMode to choose
 * which hit regions apply.
 */
package unnamed;

import game.CMIDlet;

import javax.microedition.lcdui.Graphics;

public final class CraftScreen {
    /**
     * Shared list navigator. Each screen loads its own list id into it, so cursor, firstVisible
     * and the selected entry belong to whichever screen called navigate last.
     */
    public static Navigator menuState = Navigator.instance;
    public static int currentScreen; // current menu state
    /**
     * History stack with room for 15 ids, and historyTop at -1 when it is empty. changeScreen cuts
     * the stack back to an id that is already stacked instead of pushing it again, so an id
     * appears at most once.
     */
    private static int[] screenHistory = new int[15];
    /**
     * paintCurrentScreen indexes screenHistory with this value, so changeScreen must have run
     * before the first paint.
     */
    private static int historyTop = -1;
    /**
     * Reloaded from GameScreen.heroActor by enterMainScreen and by each resumeScreen call.
     */
    public static PlayerData player;
    /**
     * One icon sprite, created lazily by showSelector and moved to each slot just before every
     * icon is drawn.
     */
    public static Selector selector;
    /**
     * Set by changeScreen; handleTouch forwards synthetic key codes to it, so a screen change must
     * come before any touch.
     */
    public static GameScreen display;
    /**
     * Wraps over 0..5. Tabs 0..4 open screens 1..5, and tab 5 opens screen 7.
     */
    public static int tabIndex = 0;
    /**
     * One row per active quest: {title plus status suffix, description, reward text}.
     */
    public static String[][] listRows;
    /**
     * Index of the first visible task row; the absolute row is scrollOffset + cursorIndex.
     */
    public static int scrollOffset;
    /**
     * Position inside the visible window of at most four task rows.
     */
    public static int cursorIndex;
    /**
     * Category labels for the three equipment lines, indexed by navigator position when not
     * choosing a replacement.
     */
    private static final String[] equipSlotNames = { "武器", "护甲", "饰品" };
    /**
     * Candidate stat minus equipped stat for stat indices 1, 3, 4, 5 and 6, in that order; all
     * zero when nothing is being compared.
     */
    public static short[] statDelta = new short[5];
    /**
     * True while a replacement for one equipment category is being chosen from the candidate list.
     */
    private static boolean equipMode = false;
    private static int pendingItemId;
    /**
     * Set when player.equip refuses the chosen item. It shows levelTooLowMsg and swallows equip
     * input until the back key clears it.
     */
    public static boolean dialogOpen;
    public static String levelTooLowMsg = "等级不够!";
    /**
     * Items the forge can work on, fetched on entry; null leaves the forge screen inert.
     */
    public static Equipment[] forgeItems;
    public static int forgeIndex;
    /**
     * itemName, itemInfo and itemEffect are cached text rebuilt by refreshForgeInfo and drawn
     * every frame by paintForgeScreen.
     */
    public static String itemName;
    public static String itemInfo;
    public static String itemEffect;
    /**
     * itemFull and materialLacking are worked out ahead of time by refreshForgeInfo, so the accept
     * handler only has to read them.
     */
    public static boolean itemFull;
    public static boolean materialLacking;
    /**
     * forgeSucceeded, slotsFull, gemsLacking and forgeResultShown are modal flags;
     * updateForgeScreen checks them in that order and handles nothing else while one is set.
     */
    public static boolean forgeSucceeded;
    public static String forgeSuccessMsg = "恭喜，镶嵌成功！";
    public static boolean slotsFull;
    public static String slotsFullMsg = "装备插槽已满";
    public static boolean gemsLacking;
    public static String gemsLackingMsg = "宝石不够";
    public static boolean forgeResultShown;
    /**
     * After a failed forge, true means the item was at level 1 or lower and could not be
     * downgraded, which selects forgeDisasterMsg; false selects forgeDowngradeMsg.
     */
    public static boolean forgeFailed = false;
    public static String forgeDowngradeMsg = "打造失败,装备降级！";
    public static String forgeDisasterMsg = "真悲剧，打造失败！";
    /**
     * Bag tab, wrapping over 0..3 and mapped to navigator lists 4..7. Tab 0 leads to the
     * use/amount action menu; tabs 1..3 lead to selling.
     */
    private static int subMenuIndex = 0;
    /**
     * actionMenuOpen and actionChoice drive the two-entry action menu of bag tab 0.
     */
    private static boolean actionMenuOpen = false;
    private static int actionChoice;
    /**
     * Amount panel state; amount stays within 1..selected count and wraps at both ends.
     */
    private static boolean amountPicking = false;
    private static int amount = 1;
    private static String sellLabel = "出售";
    /**
     * sellBlocked and sellDone hold their dialog until any key is pressed.
     */
    private static boolean sellBlocked;
    private static String sellBlockedMsg = "无法出售！";
    private static boolean sellDone;
    private static String sellSuccessMsg = "出售成功！";
    private static boolean skillUpDone;
    private static String skillUpMsg = "恭喜，技能已升级！";
    private static boolean noSkillPointsFlag;
    private static String noSkillPointsMsg = "没有技能点了";
    private static boolean maxSkillFlag;
    private static String maxSkillMsg = "技能已达最高等级";
    /**
     * Cursor over settingsLabels, wrapping over 0..4.
     */
    public static int settingsIndex;
    private static final String[] settingsLabels = { "音乐设置", "地图", "游戏帮助",
            "回主菜单", "退出游戏" };
    /**
     * A confirmation flag turns the next accept into the actual action and the next back into a
     * cancel.
     */
    private static boolean confirmMainMenu = false;
    private static boolean confirmQuit = false;
    private static String confirmMainMenuMsg = "确定返回主菜单";
    private static String confirmQuitMsg = "确定退出游戏";
    /**
     * Set from outside through setCraftMode. A value of 1 makes the shop open on list 8
     * (craftChoice 0); any other value opens it on list 9.
     */
    private static byte craftMode = 0;
    private static int craftChoice = 0;
    /**
     * In buy mode the count starts at 1 and has a lower bound of 1 but no upper bound.
     */
    private static boolean buyingMode = false;
    private static int buyCount = 0;
    private static boolean buySucceeded = false;
    private static boolean buyFailed = false;
    private static String buySuccessMsg = "购买成功";
    private static String goldInsufficientMsg = "金钱不足";
    private static boolean exchangeDone = false;
    private static boolean exchangeFailed = false;
    private static String exchangeSuccessMsg = "兑换成功";
    private static String exchangeFailMsg = "兑换失败，素材不够";
    /**
     * Gold paid for ten units, indexed by the absolute position in exchange list 12.
     */
    private static final short[] exchangeCosts = { 150, 200, 200, 250, 250, 300, 300, 400, 500, 600 };
    /**
     * Recomputed by paintExchange from the selected entry and read by updateExchange, so the value
     * used on accept is the one from the most recent paint.
     */
    private static int exchangeItemId = 0;
    /**
     * Chooses the touch regions in handleTouch. changeScreen sets it to the screen id; the bag and
     * shop switch it to 9 (action menu), 12 (amount panel), 3 or 11 while their overlays open and
     * close.
     */
    public static int inputMode;
    /** Touch hit boxes. Each value: {x, y, width, height} */
    private static final short[][][] hitBoxes = {
            { // [0] main menu tabs (6 tabs)
                    { 32, 160, 26, 45 }, { 62, 160, 26, 45 }, { 92, 160, 26, 45 },
                    { 122, 160, 26, 45 }, { 152, 160, 26, 45 }, { 182, 160, 26, 45 } },
            { // [1] buttons of the count panel
                    { 62, 185, 33, 22 }, { 145, 185, 33, 22 } },
            { // [2] dialog buttons
                    { 0, 190, 45, 24 }, { 195, 190, 45, 24 } },
            { // [3] main menu corner buttons
                    { 195, 290, 45, 30 }, { 0, 290, 45, 30 } },
            { // [4]
                    { 70, 290, 100, 30 } }
    };

    /**
     * Draws only the scroll thumb, and only when the list is longer than the window. Callers pass
     * the selected index or first row as scroll, which ranges over 0..total-1. Example: total 10,
     * visible 4, region height 100 gives a thumb 40 high; scroll 0 puts it at the top, and scroll
     * 9 gives barY = drawY + 9*60/9 = drawY + 60, flush with the bottom.
     */
    public static final void drawScrollBar(Graphics g, int id, int slot, int total, int visible, int scroll, int color) {
        // draw the scroll bar of a list
        if (total <= visible)
            return;
        // Layout rectangles are {x, y, w, h} in layout space; subtracting the UiDraw offsets turns
        // them into screen coordinates.
        short[] rect = UiDraw.getRect(id, slot);
        int drawX = rect[0] - UiDraw.offsetX;
        int drawY = rect[1] - UiDraw.offsetY;
        short regionW = rect[2];
        short regionH = rect[3];
        // Bar height proportional to (visible / total) ratio
        int barH;
        int barY;
        if (total <= visible) {
            barH = regionH;
            barY = drawY;
        } else {
            // Integer division. With visible 5, total 7 and height 80, the thumb is 400/7 = 57
            // pixels high.
            barH = visible * regionH / total;
            barY = drawY + scroll * (regionH - barH) / (total - 1);
        }
        // The clip is left set to the thumb rectangle when the method returns.
        g.setClip(drawX, barY, regionW, barH);
        g.setColor(color);
        g.fillRect(drawX, barY, regionW, barH);
    }

    /**
     * Fills statDelta with what equipping candidate would change. Stats 20, 21 and 24 hold the id
     * of the equipped weapon, armor and ornament; a negative id means nothing is equipped, and
     * then the candidate's raw stats become the delta. Example: candidate stat 4 = 30 against
     * equipped 22 gives statDelta[2] = 8.
     */
    public static final void computeStatDelta(Equipment candidate) {
        if (candidate == null) {
            for (int i = 0; i < statDelta.length; i++) {
                statDelta[i] = 0;
            }
            return;
        }
        short[] newStats = candidate.getStats();
        short[] equippedStats = null;
        int equipSlot = -1;
        // Only item types 0, 1 and 4 have a slot mapping; for any other type equipSlot stays -1.
        switch (candidate.getType()) {
            case 0: // weapon
                equipSlot = 20;
                break;
            case 1: // armor
                equipSlot = 21;
                break;
            case 4: // ornament
                equipSlot = 24;
                break;
            default:
                break;
        }
        if (player.stats[equipSlot] >= 0) {
            // The equipment map is keyed by the decimal string of the item id.
            Equipment currentEquip = (Equipment) player.equipments.get(String.valueOf(player.stats[equipSlot]));
            if (currentEquip != null) {
                equippedStats = currentEquip.getStats();
            } else {
                System.out.println("------------------当前武器为空");
            }
        }
        // The five entries take stats 1, 3, 4, 5 and 6, which is the same order paintEquipMenu
        // uses to map them back.
        statDelta[0] = (short) (newStats[1] - (equippedStats != null ? equippedStats[1] : 0));
        statDelta[1] = (short) (newStats[3] - (equippedStats != null ? equippedStats[3] : 0));
        statDelta[2] = (short) (newStats[4] - (equippedStats != null ? equippedStats[4] : 0));
        statDelta[3] = (short) (newStats[5] - (equippedStats != null ? equippedStats[5] : 0));
        statDelta[4] = (short) (newStats[6] - (equippedStats != null ? equippedStats[6] : 0));
    }

    /**
     * Centers the shared icon sprite on a layout slot and sets its frame to itemId. An id of -1
     * means no icon, and the sprite is left where it was.
     */
    public static final void showSelector(int section, int slot, int itemId) {
        if (itemId == -1) {
            return;
        }
        short[] rect = UiDraw.getRect(section, slot);
        int cx = rect[0] + rect[2] / 2 - UiDraw.offsetX;
        int cy = rect[1] + rect[3] / 2 - UiDraw.offsetY;
        // The sprite and its animation are set up once; later calls only move it and change its
        // frame.
        if (selector == null) {
            selector = new Selector(ResourceIds.animations[ResourceIds.itemIconAnimation], cx, cy, itemId);
            SoundPlayer.loadAnimation(ResourceIds.itemIconAnimation);
        }
        selector.x = cx;
        selector.y = cy;
        selector.setIndex(itemId);
    }

    /**
     * Refreshes player and then runs the update handler for currentScreen; it does not paint.
     */
    public static final void resumeScreen() {
        player = GameScreen.heroActor;
        updateScreen(currentScreen);
    }

    /**
     * Clears the background and draws the map, then resets the clip to the full 240x320 screen,
     * because earlier drawing such as drawScrollBar can leave it narrowed. The screen drawn is the
     * top of the history stack, which changeScreen keeps equal to currentScreen.
     */
    public static final void paintCurrentScreen(Graphics g) {
        GameScreen.fillBackground(g, 0);
        SoundPlayer.loadAnimation(ResourceIds.itemIconAnimation);
        GameScreen.mapRenderer.draw(g, Camera.x, Camera.y);
        g.setClip(0, 0, 240, 320);
        g.setFont(Fonts.defaultFont);
        paintScreenById(g, screenHistory[historyTop]);
    }

    /**
     * Example: with history [0, 3], changeScreen(0) cuts it back to [0], and a following
     * changeScreen(4) gives [0, 4]. enterScreen runs in both cases, so returning to a screen also
     * resets it.
     */
    public static final void changeScreen(int newScreen) {
        display = CMIDlet.gameScreen;
        // The touch mode starts equal to the screen id.
        inputMode = newScreen;
        boolean stackChanged = false;
        for (int i = 0; i <= historyTop; i++) {
            if (screenHistory[i] == newScreen) {
                stackChanged = true;
                historyTop = i;
                currentScreen = screenHistory[historyTop];
                break;
            }
        }
        if (!stackChanged) {
            currentScreen = newScreen;
            historyTop++;
            screenHistory[historyTop] = currentScreen;
        }
        enterScreen(currentScreen);
    }

    /**
     * Runs the one-off setup of a screen. Screens 1 and 7 need none, and ids without a case do
     * nothing.
     */
    private static void enterScreen(int screenId) {
        switch (screenId) {
            case 0:
                enterMainScreen();
                break;
            case 2:
                resetEquipMenu();
                break;
            case 3:
                enterBag();
                break;
            case 4:
                enterForgeScreen();
                break;
            case 5:
                enterSkillScreen();
                break;
            case 6:
                enterTaskList();
                break;
            case 7:
                break;
            case 11:
                enterBuyScreen();
                break;
            case 13:
                enterExchange();
                break;
        }
    }

    /**
     * Each handler reads the KeyInput state and changes the static flags; screens 1 and 7 have
     * their own handlers here even though they have no setup.
     */
    private static void updateScreen(int screenId) {
        switch (screenId) {
            case 0:
                updateMainMenu();
                break;
            case 1:
                updateConfirmScreen();
                break;
            case 2:
                updateEquipMenu();
                break;
            case 3:
                updateBag();
                break;
            case 4:
                updateForgeScreen();
                break;
            case 5:
                updateSkillUp();
                break;
            case 6:
                updateTaskList();
                break;
            case 7:
                updateSettings();
                break;
            case 11:
                updateBuy();
                break;
            case 13:
                updateExchange();
                break;
        }
        // Runs after the screen handler, so a key press in this frame restarts UiDraw's press
        // animation counter.
        if (KeyInput.anyKeyPressed()) {
            UiDraw.pressFrame = 0;
        }
    }

    private static void paintScreenById(Graphics g, int screenId) {
        switch (screenId) {
            case 0:
                paintMainMenu(g);
                break;
            case 1:
                paintStats(g);
                break;
            case 2:
                paintEquipMenu(g);
                break;
            case 3:
                paintBag(g);
                break;
            case 4:
                paintForgeScreen(g);
                break;
            case 5:
                paintSkillUp(g);
                break;
            case 6:
                paintTaskList(g);
                break;
            case 7:
                paintSettings(g);
                break;
            case 11:
                paintBuy(g);
                break;
            case 13:
                paintExchange(g);
                break;
        }
    }

    /**
     * Draws every slot of one layout section in table order; the screens then draw their dynamic
     * text over it.
     */
    public static final void paintSlots(Graphics g, int sectionIdx) {
        for (int slotIdx = 0; slotIdx < UiDraw.slotTable[sectionIdx].length; slotIdx++) {
            UiDraw.drawSlot(g, sectionIdx, slotIdx);
        }
    }

    private static void enterMainScreen() {
        player = GameScreen.heroActor;
    }

    /**
     * Key masks 4 and 8 step the tab with wraparound over 0..5, and mask 20480 opens the tab's
     * screen. Mask 8192 leaves through GameScreen.changeScreen(4), which uses the outer game's
     * screen numbering, not this class's.
     */
    private static void updateMainMenu() {
        if (KeyInput.isPressed(4)) {
            if (tabIndex > 0) {
                tabIndex--;
            } else {
                tabIndex = 5;
            }
        }
        if (KeyInput.isPressed(8)) {
            if (tabIndex < 5) {
                tabIndex++;
            } else {
                tabIndex = 0;
            }
        }
        if (KeyInput.isPressed(20480)) {
            if (tabIndex == 5) { // last tab opens the settings screen
                changeScreen(7);
            } else {
                changeScreen(tabIndex + 1);
            }
        }
        if (KeyInput.isPressed(8192)) {
            GameScreen.changeScreen(4);
        }
    }

    private static void paintMainMenu(Graphics g) {
        paintSlots(g, 0);
        // Tab cursor slots start at index 2 of section 0.
        UiDraw.drawCursor(g, 0, 2 + tabIndex, new short[] { 0, 0 });
        // The ARGB value draws a semi-transparent dark strip one text line high along the bottom
        // edge, behind the soft key labels.
        DialogBox.drawBar(g, 0, 320 - Fonts.lineHeight, 240, Fonts.lineHeight, 0x91000000);
        GameScreen.drawSoftKeys(g, "确定", Fonts.softKeyLabels[1], 16764672, 0);
    }

    /**
     * The stats screen (id 1) only reacts to the back mask, which returns to the main menu.
     */
    private static void updateConfirmScreen() {
        if (KeyInput.isPressed(8192)) {
            changeScreen(0);
        }
    }

    /**
     * Shows hero stats as text in section 1; stats 2/3 and 0/1 are drawn as current/maximum pairs.
     */
    private static void paintStats(Graphics g) {
        paintSlots(g, 1);
        UiDraw.drawText(g, GameScreen.heroActor.stats[5] + "", 1, 14, 0, 14089984, -1, 14);
        UiDraw.drawText(g, GameScreen.heroActor.stats[4] + "", 1, 15, 0, 14089984, -1, 15);
        UiDraw.drawText(g, GameScreen.heroActor.stats[6] + "%", 1, 20, 0, 14089984, -1, 20);
        UiDraw.drawText(g, GameScreen.heroActor.stats[2] + "/" + GameScreen.heroActor.stats[3], 1, 16, 0, 14089984, -1,
                16);
        UiDraw.drawText(g, GameScreen.heroActor.stats[0] + "/" + GameScreen.heroActor.stats[1], 1, 17, 0, 14089984, -1,
                17);
        // Multiplying before dividing keeps the percentage from truncating to 0. Example: stat 35
        // = 45 and stat 11 = 180 give 4500/180 = 25%.
        UiDraw.drawText(g, 100 * GameScreen.heroActor.stats[35] / GameScreen.heroActor.stats[11] + "%", 1, 18, 0,
                14089984, -1, 18);
        UiDraw.drawText(g, GameScreen.heroActor.stats[19] + "", 1, 19, 0, 14089984, -1, -1);
        UiDraw.drawText(g, GameScreen.heroActor.gold + "", 1, 13, 0, 14089984, -1, -1);
        // Stat 37 picks which of the two overlay sections, 14 or 15, is drawn.
        if (GameScreen.heroActor.stats[37] == 0) {
            paintSlots(g, 14);
        } else {
            paintSlots(g, 15);
        }
    }

    /**
     * Builds listRows from the active quest ids. Quests in state 99 get one status suffix and all
     * others get the second. Cursor and scroll start at the top.
     */
    private static void enterTaskList() {
        int[] itemIds = ItemList.getActiveQuestIds();
        listRows = new String[itemIds.length][3];
        for (int i = 0; i < itemIds.length; i++) {
            listRows[i][0] = ItemTemplate.all[itemIds[i]].title;
            if (ItemTemplate.all[itemIds[i]].state == 99) {
                listRows[i][0] += "(未提交)";
            } else {
                listRows[i][0] += "(未完成)";
            }
            listRows[i][1] = ItemTemplate.all[itemIds[i]].description;
            listRows[i][2] = GameScreen.describeReward(itemIds[i]);
        }
        scrollOffset = 0;
        cursorIndex = 0;
        UiDraw.focusIndex = -1;
        UiDraw.setListIndex(0);
    }

    /**
     * Mask 1 moves up and mask 2 moves down inside a four-row window. The cursor moves first, and
     * the window scrolls only when the cursor is at an edge. Example: with 6 rows, cursor 3 and
     * offset 0, two more down presses raise scrollOffset to 2, its maximum of 6 - 4.
     */
    private static void updateTaskList() {
        if (KeyInput.isPressed(8192)) {
            GameScreen.changeScreen(4);
            return;
        }
        if (KeyInput.isPressed(1)) {
            if (cursorIndex > 0) {
                cursorIndex--;
            } else if (scrollOffset > 0) {
                scrollOffset--;
            }
            UiDraw.setListIndex(cursorIndex + scrollOffset);
        } else if (KeyInput.isPressed(2)) {
            int visibleRows = Math.min(4, listRows.length);
            if (cursorIndex < visibleRows - 1) {
                cursorIndex++;
            } else if (scrollOffset < listRows.length - 4) {
                scrollOffset++;
            }
            UiDraw.setListIndex(cursorIndex + scrollOffset);
        }
    }

    /**
     * Draws at most four rows starting at scrollOffset, then the description and reward text of
     * the row under the cursor.
     */
    private static void paintTaskList(Graphics g) {
        paintSlots(g, 6);
        if (listRows.length > 0) {
            UiDraw.drawCursor(g, 6, 10 + cursorIndex, null);
        }
        int visibleRows = Math.min(4, listRows.length);
        if (listRows.length > 0) {
            // The scroll position passed is the first visible row, not the cursor row.
            drawScrollBar(g, 6, 9, listRows.length, 4, scrollOffset, 16711680);
        }
        for (int row = 0; row < visibleRows; row++) {
            short[] listRect = UiDraw.getRect(6, 14 + row);
            Rect itemRect = new Rect(listRect[0] - UiDraw.offsetX, listRect[1] - UiDraw.offsetY, listRect[2], listRect[3]);
            UiDraw.drawListEntry(g, listRows[scrollOffset + row][0], itemRect, 14089984, row + scrollOffset);
        }
        if (cursorIndex + scrollOffset < listRows.length) {
            UiDraw.drawText(g, listRows[cursorIndex + scrollOffset][1], 6, 8, UiDraw.getSlotWidth(6, 8),
                    14089984, -1, cursorIndex + scrollOffset);
        }
        if (cursorIndex + scrollOffset < listRows.length) {
            short[] infoRect = UiDraw.getRect(6, 18);
            Rect infoBox = new Rect(infoRect[0] - UiDraw.offsetX, infoRect[1] - UiDraw.offsetY,
                    infoRect[2], infoRect[3]);
            UiDraw.drawListEntry(g, listRows[cursorIndex + scrollOffset][2], infoBox, 14089984,
                    cursorIndex + scrollOffset);
        }
    }

    /**
     * Returns to the category view: statDelta is cleared and list 0 is loaded.
     */
    private static void resetEquipMenu() {
        equipMode = false;
        computeStatDelta(null);
        menuState.navigate(0, true);
    }

    /**
     * Two levels: category view and equip mode. While the level dialog is up, only the back mask
     * acts, by closing it.
     */
    private static void updateEquipMenu() {
        if (dialogOpen) {
            if (KeyInput.isPressed(20480)) {
                return;
            } else if (KeyInput.isPressed(8192)) {
                dialogOpen = false;
                return;
            }
            return;
        }
        boolean isItemSelectedNow = menuState.poll();
        Equipment selectedItem = menuState.getSelected();
        // poll's result decides whether the highlighted candidate changed and the stat preview
        // needs recomputing.
        if (isItemSelectedNow && equipMode) {
            computeStatDelta(selectedItem);
        }
        if (equipMode) {
            if (KeyInput.isPressed(8192)) {
                equipMode = false;
                computeStatDelta(null);
                menuState.navigate(0, false);
            }
            if (KeyInput.isPressed(20480)) {
                // Index 0 of a candidate list is the return entry (painted as the return label),
                // so accepting it only leaves equip mode. Otherwise a false result from
                // player.equip opens the level dialog.
                if (menuState.getSelectedIndex() == 0 || player.equip(selectedItem)) {
                    equipMode = false;
                    computeStatDelta(null);
                    menuState.navigate(0, false);
                    return;
                }
                dialogOpen = true;
            }
            return;
        }
        if (KeyInput.isPressed(8192)) {
            // Back returns to outer screen 16 when this menu was reached from outer screens 15, 16
            // or 18, and otherwise to this class's main menu.
            if (GameScreen.previousScreenId == 15 || GameScreen.previousScreenId == 16 || GameScreen.previousScreenId == 18) {
                GameScreen.changeScreen(16);
            } else {
                changeScreen(0);
            }
            return;
        } else if (KeyInput.isPressed(20480)) {
            equipMode = true;
            // Category 0, 1 or 2 loads candidate list 1, 2 or 3, matching stat slots 20, 21 and
            // 24.
            switch (menuState.getSelectedIndex()) {
                case 0:
                    menuState.navigate(1, true);
                    pendingItemId = player.stats[20];
                    break;
                case 1:
                    menuState.navigate(2, true);
                    pendingItemId = player.stats[21];
                    break;
                case 2:
                    menuState.navigate(3, true);
                    pendingItemId = player.stats[24];
                    break;
            }
        }
    }

    /**
     * Shows each affected stat as current value plus delta: green with the up glyph for a gain,
     * red with the down glyph for a loss. Example: stat 4 = 50 with delta -5 shows a red "45". The
     * fifth entry (stat 6) is a percentage and uses slots 34/35 instead of the 12 - i and 32 - i
     * slots.
     */
    private static void paintEquipMenu(Graphics g) {
        paintSlots(g, 2);
        for (int i = 0; i < statDelta.length; i++) {
            int statId = 0;
            switch (i) {
                case 0:
                    statId = 1;
                    break;
                case 1:
                    statId = 3;
                    break;
                case 2:
                    statId = 4;
                    break;
                case 3:
                    statId = 5;
                    break;
                case 4:
                    statId = 6;
                    break;
            }
            int statColor = 0;
            String arrow = " ";
            if (statDelta[i] > 0) {
                statColor = 65280;
                arrow = "升";
            } else if (statDelta[i] < 0) {
                statColor = 16711680;
                arrow = "降";
            } else {
                statColor = 14089984;
            }
            if (i == 4) {
                UiDraw.drawText(g, GameScreen.heroActor.stats[statId] + statDelta[i] + "%", 2, 34, 0, statColor, -1,
                        12 - i);
                UiDraw.drawText(g, arrow, 2, 35, 0, statColor, -1, 32 - i);
            } else {
                UiDraw.drawText(g, GameScreen.heroActor.stats[statId] + statDelta[i] + "", 2, 12 - i, 0, statColor, -1,
                        12 - i);
                UiDraw.drawText(g, arrow, 2, 32 - i, 0, statColor, -1, 32 - i);
            }
        }
        if (equipMode) {
            // Only as many rows as both the window and the list allow are drawn.
            int candidateCount = Math.min(menuState.getSlotCount(), menuState.getCount());
            UiDraw.drawCursor(g, 2, 15 + menuState.cursor, null);
            for (int i = 0; i < candidateCount; i++) {
                Equipment candidate;
                // Absolute index 0 is the return entry, so getItemAt is not called for it.
                if (i + menuState.firstVisible == 0) {
                    UiDraw.drawText(g, "返回", 2, 15, 0, 14089984, -1, 15);
                } else {
                    candidate = menuState.getItemAt(i + menuState.firstVisible);
                    UiDraw.drawText(g, "装备" + candidate.getName(), 2, 15 + i, 0, 14089984, -1, 15);
                }
            }
        } else {
            UiDraw.drawCursor(g, 2, 15 + menuState.cursor, null);
            Equipment currentItem = null;
            // Category view: each category uses three slots, with the label at 18 + 3i, the icon
            // at 19 + 3i and the name at 20 + 3i.
            for (int i = 0; i < menuState.getSlotCount(); i++) {
                UiDraw.drawText(g, equipSlotNames[i + menuState.firstVisible], 2, 18 + i * 3, 0, 14089984, -1, 18);
                if ((currentItem = menuState.getItemAt(i + menuState.firstVisible)) != null) {
                    UiDraw.drawText(g, currentItem.getName(), 2, 20 + i * 3, 0, 14089984, -1, 20);
                    showSelector(2, 19 + i * 3, currentItem.getIconId());
                    GameScreen.drawPanel(g, selector);
                } else {
                    UiDraw.drawText(g, "未装备", 2, 20 + i * 3, 0, 14089984, -1, 20);
                }
            }
        }
        // The thumb follows the selected index rather than firstVisible.
        if (menuState.getCount() > 0) {
            drawScrollBar(g, 2, 27, menuState.getCount(), menuState.getSlotCount(),
                    menuState.getSelectedIndex(), 16711680);
        }
        if (menuState.getSelected() != null) {
            UiDraw.drawText(g, menuState.getSelected().getDesc(), 2, 14, 17,
                    14089984, -1, 15 + menuState.getSelectedIndex());
        }
        // Drawn last so the dialog covers the rest of the screen.
        if (dialogOpen) {
            DialogBox.drawDialog(g, levelTooLowMsg, null, "返回", 14089984, 0);
        }
    }

    /**
     * With no forge items the method returns before resetting the index or flags, and the update
     * and paint methods then stay inert.
     */
    private static void enterForgeScreen() {
        forgeItems = GameScreen.heroActor.getForgeItems();
        if (forgeItems == null) {
            return;
        }
        forgeIndex = 0;
        materialLacking = false;
        itemFull = false;
        refreshForgeInfo();
    }

    /**
     * Modal dialogs are handled first. Success and the failure result call refreshForgeInfo on
     * dismissal because the item's level has changed.
     */
    private static void updateForgeScreen() {
        if (forgeSucceeded) {
            if (KeyInput.anyKeyPressed()) {
                refreshForgeInfo();
                forgeSucceeded = false;
            }
            return;
        }
        if (gemsLacking) {
            if (KeyInput.anyKeyPressed()) {
                gemsLacking = false;
            }
            return;
        }
        if (slotsFull) {
            if (KeyInput.anyKeyPressed()) {
                slotsFull = false;
            }
            return;
        }
        if (forgeResultShown) {
            if (KeyInput.anyKeyPressed()) {
                refreshForgeInfo();
                forgeResultShown = false;
            }
            return;
        }
        // The back branch does not return, so the checks below still run in the same frame.
        if (KeyInput.isPressed(8192)) {
            if (GameScreen.previousScreenId == 15 || GameScreen.previousScreenId == 16 || GameScreen.previousScreenId == 18) {
                GameScreen.changeScreen(16);
            } else {
                changeScreen(0);
            }
        }
        if (forgeItems == null) {
            return;
        }
        // The readiness flags set by refreshForgeInfo turn accept into the matching dialog without
        // any roll.
        if (KeyInput.isPressed(20480)) {
            if (itemFull) {
                slotsFull = true;
                return;
            }
            if (materialLacking) {
                gemsLacking = true;
                return;
            }
            // A roll from 1 to 100 succeeds when it is at or below the rate for the next level.
            // With a rate of 70, rolls 1..70 succeed.
            int rndNum = DialogBox.random(1, 100);
            int nextLevel = forgeItems[forgeIndex].getLevel() + 1;
            if (rndNum <= forgeItems[forgeIndex].getSuccessRate(nextLevel)) {
                // The item is detached before levelUp and equipped again afterwards, so the level
                // change goes through the player's own equip path.
                GameScreen.heroActor.detachItem(forgeItems[forgeIndex]);
                forgeItems[forgeIndex].levelUp();
                GameScreen.heroActor.equip(forgeItems[forgeIndex]);
                // The gem item id is 0x1000 combined with the item's gem id. The same cost is
                // charged on success here and on failure below.
                GameScreen.heroActor.applyForge(0x1000 | forgeItems[forgeIndex].getGemId(),
                        forgeItems[forgeIndex].getCost(nextLevel));
                forgeSucceeded = true;
                return;
            }
            GameScreen.heroActor.applyForge(0x1000 | forgeItems[forgeIndex].getGemId(),
                    forgeItems[forgeIndex].getCost(nextLevel));
            // On failure, an item above level 1 loses a level through the same detach/equip
            // sequence; at level 1 or lower it keeps its level.
            if (forgeItems[forgeIndex].attrs[4] > 1) {
                GameScreen.heroActor.detachItem(forgeItems[forgeIndex]);
                forgeItems[forgeIndex].levelDown();
                GameScreen.heroActor.equip(forgeItems[forgeIndex]);
                forgeFailed = false;
            } else {
                forgeFailed = true;
            }
            forgeResultShown = true;
            // Clearing input keeps the accept press from dismissing the result dialog it has just
            // opened.
            KeyInput.clear();
            return;
        }
        // Browsing needs at least two items; masks 4 and 8 wrap the index at both ends.
        if (forgeItems.length < 2) {
            return;
        }
        if (KeyInput.isPressed(4)) {
            forgeIndex--;
            if (forgeIndex < 0) {
                forgeIndex = forgeItems.length - 1;
            }
            refreshForgeInfo();
            return;
        }
        if (KeyInput.isPressed(8)) {
            forgeIndex++;
            if (forgeIndex >= forgeItems.length) {
                forgeIndex = 0;
            }
            refreshForgeInfo();
        }
    }

    /**
     * Draws the current item's icon, name, info and effect, then whichever result dialogs are
     * flagged.
     */
    private static void paintForgeScreen(Graphics g) {
        if (forgeItems == null) {
            return;
        }
        paintSlots(g, 4);
        SoundPlayer.loadAnimation(ResourceIds.itemIconAnimation);
        showSelector(4, 10, forgeItems[forgeIndex].getIconId());
        GameScreen.drawPanel(g, selector);
        UiDraw.drawText(g, itemName, 4, 9, 17, 14089984, -1, 9);
        short[] descRect = UiDraw.getRect(4, 12);
        TextBox.drawWrapped(g, itemInfo, 0, descRect[0] - UiDraw.offsetX,
                descRect[1] - UiDraw.offsetY, descRect[2], descRect[3], 17, 14089984, -1);
        UiDraw.drawText(g, itemEffect, 4, 11, 17, 14089984, -1, 11);
        if (forgeSucceeded) {
            DialogBox.drawDialog(g, forgeSuccessMsg, null, null, 14089984, 0);
        }
        if (gemsLacking) {
            DialogBox.drawDialog(g, gemsLackingMsg, null, null, 14089984, 0);
        }
        if (slotsFull) {
            DialogBox.drawDialog(g, slotsFullMsg, null, null, 14089984, 0);
        }
        if (forgeResultShown) {
            if (forgeFailed) {
                DialogBox.drawDialog(g, forgeDisasterMsg, null, null, 14089984, 0);
            } else {
                DialogBox.drawDialog(g, forgeDowngradeMsg, null, null, 14089984, 0);
            }
        }
    }

    /**
     * Rebuilds the cached forge text and both readiness flags for forgeItems[forgeIndex]. A maxed
     * item only sets itemFull and stops there.
     */
    public static final void refreshForgeInfo() {
        if (forgeItems == null) {
            return;
        }
        UiDraw.focusIndex = -1;
        Equipment item = forgeItems[forgeIndex];
        itemName = item.getName();
        if (item.isMaxed()) {
            itemInfo = "装备插槽已满！";
            itemEffect = " ";
            itemFull = true;
            return;
        }
        // All figures below describe the next level.
        int lev = item.getLevel() + 1;
        String typeDisplay = "";
        short itemType = item.getType();
        if (itemType == 0) {
            typeDisplay = "裂刃诀";
        } else if (itemType == 1) {
            typeDisplay = "玄甲诀";
        } else {
            typeDisplay = "暴灵诀";
        }
        // materialLacking is true when the player's gem count for this item is below the cost of
        // the next level.
        int cost = item.getCost(lev);
        int power = GameScreen.heroActor.getGemCount(item);
        if (cost > power) {
            materialLacking = true;
        } else {
            materialLacking = false;
        }
        // success chance in percent per level
        final int[] chanceArr = new int[] { 90, 90, 80, 80, 70, 70, 60, 50, 40, 40, 40 };
        // Shows the gem count, then level - 1 against attrs[5] - 1 as a used/total pair, then the
        // rate.
        itemInfo = "有"
                + typeDisplay
                + power
                + "&"
                + "已附魔宝石"
                + (item.getLevel() - 1)
                + "/"
                + (item.attrs[5] - 1)
                + "&成功率："
                + chanceArr[lev] + "%";
        // Item type picks which stat of the next level to show: 4 for type 0, 5 for type 1, and 6
        // as a percentage for the rest.
        short[] itemStats = item.getStatsAt((short) (item.getLevel() + 1));
        short attack = itemStats[4];
        short defense = itemStats[5];
        short critRate = itemStats[6];
        if (itemType == 0) {
            itemEffect = "攻击 + " + attack;
        } else if (itemType == 1) {
            itemEffect = "防御 + " + defense;
        } else {
            itemEffect = "暴击 + " + critRate + "%";
        }
        itemFull = false;
    }

    /**
     * Opens on tab 0 (list 4) with both overlays closed.
     */
    private static void enterBag() {
        amountPicking = false;
        actionMenuOpen = false;
        subMenuIndex = 0;
        menuState.navigate(4, true);
    }

    /**
     * Input goes to one layer per frame, in priority order: result dialog, amount panel, action
     * menu, then tabs and list.
     */
    private static void updateBag() {
        if (sellBlocked || sellDone) {
            if (KeyInput.anyKeyPressed()) {
                sellBlocked = false;
                sellDone = false;
            }
            return;
        }
        if (amountPicking) {
            if (KeyInput.isPressed(4)) {
                if (amount > 1) {
                    amount--;
                } else {
                    // At 1, mask 4 wraps the amount up to the full stack count; at the full count,
                    // mask 8 wraps it down to 1.
                    amount = menuState.getSelected().getCount();
                }
                return;
            }
            if (KeyInput.isPressed(8)) {
                if (amount < menuState.getSelected().getCount()) {
                    amount++;
                } else {
                    amount = 1;
                }
                return;
            }
            if (KeyInput.isPressed(20480)) {
                Equipment item = menuState.getSelected();
                // Tab 1 sells through sellItem; every other tab, including a use/amount choice
                // from tab 0, goes through removeItem.
                switch (subMenuIndex) {
                    case 1: {
                        player.sellItem(item, amount);
                        break;
                    }
                    default: {
                        player.removeItem(item, amount);
                        break;
                    }
                }
                // Half the price per unit, with integer division: 3 units at price 25 pay 75/2 =
                // 37.
                player.addGold(amount * item.getPrice() / 2);
                sellDone = true;
                amountPicking = false;
                inputMode = 3;
                // When the stack is used up, the list view is reset and rebuilt so the empty entry
                // disappears.
                if (menuState.getSelected().getCount() <= 0) {
                    menuState.firstVisible = 0;
                    menuState.setSelectedIndex(menuState.getSelectedIndex());
                    menuState.selectItem(menuState.getSelected());
                    menuState.refresh();
                }
                return;
            }
            if (KeyInput.isPressed(8192)) {
                amountPicking = false;
                inputMode = 3;
                return;
            }
            return;
        }
        if (actionMenuOpen) {
            // Masks 1 and 2 both toggle between the two actions.
            if (KeyInput.isPressed(1) || KeyInput.isPressed(2)) {
                actionChoice = actionChoice == 0 ? 1 : 0;
            }
            if (KeyInput.isPressed(20480)) {
                switch (actionChoice) {
                    case 0:
                        actionMenuOpen = false;
                        GameScreen.heroActor.usePotion(menuState.getSelected());
                        inputMode = 3;
                        if (menuState.getSelected().getCount() <= 0) {
                            menuState.firstVisible = 0;
                            menuState.setSelectedIndex(menuState.getSelectedIndex());
                            menuState.selectItem(menuState.getSelected());
                            menuState.refresh();
                            return;
                        }
                        break;
                    case 1: // open the amount panel
                        actionMenuOpen = false;
                        amountPicking = true;
                        inputMode = 12;
                        amount = 1;
                        break;
                }
            }
            if (KeyInput.isPressed(8192)) {
                actionMenuOpen = false;
                inputMode = 3;
            }
            return;
        }
        menuState.poll();
        int prevIndex = subMenuIndex;
        // Masks 4 and 8 wrap the tab over 0..3. The list only reloads when the tab actually
        // changed.
        if (KeyInput.isPressed(4)) {
            if (subMenuIndex > 0) {
                subMenuIndex--;
            } else {
                subMenuIndex = 3;
            }
        }
        if (KeyInput.isPressed(8)) {
            if (subMenuIndex < 3) {
                subMenuIndex++;
            } else {
                subMenuIndex = 0;
            }
        }
        if (prevIndex != subMenuIndex) {
            UiDraw.focusIndex = -1;
            switch (subMenuIndex) {
                case 0:
                    menuState.navigate(4, true);
                    break;
                case 1:
                    menuState.navigate(5, true);
                    break;
                case 2:
                    menuState.navigate(6, true);
                    break;
                case 3:
                    menuState.navigate(7, true);
                    break;
            }
        }
        // Input is cleared once accept has been read. An empty list makes accept do nothing.
        if (KeyInput.isPressed(20480)) {
            KeyInput.clear();
            if (menuState.getCount() <= 0) {
                return;
            }
            Equipment item = menuState.getSelected();
            switch (subMenuIndex) {
                case 0:
                    actionMenuOpen = true;
                    actionChoice = 0;
                    inputMode = 9;
                    break;
                case 1:
                case 2:
                case 3:
                    // Selling is refused for items with no price or with attrs[1] equal to 21, 22
                    // or 23.
                    if (item.getPrice() <= 0
                            || item.attrs[1] == 21
                            || item.attrs[1] == 22
                            || item.attrs[1] == 23) {
                        sellBlocked = true;
                        return;
                    } else {
                        amountPicking = true;
                        inputMode = 12;
                        amount = 1;
                    }
                    break;
            }
        }
        if (KeyInput.isPressed(8192)) {
            changeScreen(0);
            return;
        }
    }

    /**
     * Before section 3 is painted, the coordinates of the selected tab's slot are written back
     * from their current values; afterwards they are set to -1. The action menu's chosen entry
     * uses the same pattern.
     */
    private static void paintBag(Graphics g) {
        int tabSlot = 5 + subMenuIndex;
        UiDraw.setSlotX(3, tabSlot, UiDraw.getSlotX(3, tabSlot));
        UiDraw.setSlotY(3, tabSlot, UiDraw.getSlotY(3, tabSlot));
        paintSlots(g, 3);
        UiDraw.setSlotX(3, tabSlot, (short) -1);
        UiDraw.setSlotY(3, tabSlot, (short) -1);
        int candidateCount = Math.min(menuState.getCount(), menuState.getSlotCount());
        UiDraw.drawCursor(g, 3, 19 + menuState.cursor, null);
        for (int i = 0; i < candidateCount; i++) {
            // Stops drawing once the absolute index runs past the item count.
            if (i + menuState.firstVisible > menuState.getCount()) {
                return;
            }
            Equipment entry = menuState.getItemAt(i + menuState.firstVisible);
            UiDraw.drawText(g, entry.getName(), 3, 24 + i * 3, 0, 14089984, -1, 24);
            UiDraw.drawText(g, entry.getCount() + "", 3, 25 + i * 3, 0, 14089984, -1, 25);
            showSelector(3, 23 + i * 3, entry.getIconId());
            GameScreen.drawPanel(g, selector);
        }
        if (menuState.getSelected() != null) {
            UiDraw.drawText(g, menuState.getSelected().getDesc(), 3, 18, 17,
                    14089984, -1, menuState.getSelectedIndex());
        }
        if (menuState.getCount() > 0) {
            drawScrollBar(g, 3, 36, menuState.getCount(), menuState.getSlotCount(),
                    menuState.getSelectedIndex(), 16711680);
        }
        if (actionMenuOpen) {
            UiDraw.setSlotX(9, 2 + actionChoice, UiDraw.getSlotX(9, 2 + actionChoice));
            UiDraw.setSlotY(9, 2 + actionChoice, UiDraw.getSlotY(9, 2 + actionChoice));
            paintSlots(g, 9);
            UiDraw.setSlotX(9, 2 + actionChoice, (short) -1);
            UiDraw.setSlotY(9, 2 + actionChoice, (short) -1);
        } else if (amountPicking) {
            paintSlots(g, 12);
            UiDraw.drawText(g, sellLabel, 12, 5, 17, 240895, -1, 5);
            UiDraw.drawText(g, menuState.getSelected().getName(), 12, 7, 17, 14089984, -1, 7);
            UiDraw.drawText(g, amount + "", 12, 4, 17, 14089984, -1, 4);
            // The preview uses the same half-price formula as the sale in updateBag.
            UiDraw.drawText(g, amount * menuState.getSelected().getPrice() / 2 + "",
                    12, 6, 17, 14089984, -1, 6);
        }
        if (sellBlocked) {
            DialogBox.drawDialog(g, sellBlockedMsg, null, null, 14089984, 0);
        } else if (sellDone) {
            DialogBox.drawDialog(g, sellSuccessMsg, null, null, 14089984, 0);
        }
    }

    /**
     * Input is cleared so the key that opened this screen has no effect on it.
     */
    private static void enterSkillScreen() {
        menuState.navigate(10, true);
        KeyInput.clear();
    }

    /**
     * Dismissing the upgrade dialog also refreshes the list, so a skill that moved to its next
     * stage shows up.
     */
    private static void updateSkillUp() {
        if (noSkillPointsFlag || maxSkillFlag) {
            if (KeyInput.anyKeyPressed()) {
                maxSkillFlag = false;
                noSkillPointsFlag = false;
                skillUpDone = false;
                KeyInput.clear();
            }
            return;
        }
        if (skillUpDone) {
            if (KeyInput.anyKeyPressed()) {
                maxSkillFlag = false;
                noSkillPointsFlag = false;
                skillUpDone = false;
                KeyInput.clear();
                menuState.refresh();
            }
            return;
        }
        menuState.poll();
        if (KeyInput.isPressed(8192)) {
            if (GameScreen.previousScreenId == 15 || GameScreen.previousScreenId == 16 || GameScreen.previousScreenId == 18) {
                GameScreen.changeScreen(16);
            } else {
                changeScreen(0);
            }
            return;
        }
        // Holding accept keeps spending points, one per frame, until a dialog stops it.
        if (KeyInput.isPressed(20480) || KeyInput.isHeld(20480)) {
            // Stat 36 is the spendable point pool.
            if (player.stats[36] <= 0) { // no skill points left
                noSkillPointsFlag = true;
                return;
            }
            if (menuState.getSelected().getLevelsLeft() < 0) {
                maxSkillFlag = true;
                return;
            }
            // Column 6 of ItemTable is the level cap and column 2 the template of the next stage.
            // Example: cap 5, level 4 → level 5, and the skill is replaced by a new item built
            // from column 2.
            short maxLevel = ItemTable.table[menuState.getSelected().getTemplateId()][6];
            player.stats[36]--;
            menuState.getSelected().attrs[4]++;
            if (menuState.getSelected().attrs[4] >= maxLevel) {
                // replace the skill by its next stage
                Equipment newItem = Equipment.create((short) 2, ItemTable.table[menuState.getSelected().getTemplateId()][2]);
                // slotItems entries are matched by reference, so every slot holding the upgraded
                // skill object gets the new one.
                for (int i = 0; i < player.slotItems.length; i++) {
                    if (player.slotItems[i] == menuState.getSelected()) {
                        player.slotItems[i] = newItem;
                    }
                }
                skillUpDone = true;
                KeyInput.clear();
            }
        }
    }

    /**
     * Each row gets a progress fill behind its "name level/cap" label. Example: a 60-pixel slot at
     * level 3 of 5 fills 36 pixels. A cap of 0 skips the fill, which also avoids dividing by zero.
     */
    private static void paintSkillUp(Graphics g) {
        paintSlots(g, 5);
        UiDraw.drawText(g, player.stats[36] + "", 5, 13, 17, 14089984, -1, 13);
        UiDraw.drawCursor(g, 5, 6 + menuState.cursor, new short[] { 0, 0 });
        for (int i = 0; i < Math.min(menuState.getSlotCount(), menuState.getCount()); i++) {
            short[] rect = UiDraw.getRect(5, 9 + i);
            Rect levelRect = new Rect(rect[0] - UiDraw.offsetX, rect[1] - UiDraw.offsetY,
                    rect[2], rect[3]);
            short upgradeMax = ItemTable.table[menuState.getItemAt(i + menuState.firstVisible).getTemplateId()][6];
            short currentLevel = menuState.getItemAt(i + menuState.firstVisible).attrs[4];
            if (upgradeMax > 0) {
                int fillWidth = rect[2] * currentLevel / upgradeMax;
                g.setClip(0, 0, 240, 320);
                g.setColor(16763648);
                g.fillRoundRect(rect[0] - UiDraw.offsetX, rect[1] - UiDraw.offsetY + 1,
                        fillWidth, rect[3] - 2, 3, 3);
            }
            UiDraw.drawListEntry(g,
                    menuState.getItemAt(i + menuState.firstVisible).getName()
                            + " " + currentLevel + "/" + upgradeMax,
                    levelRect, 14089984, i == menuState.cursor ? 0 : 1);
        }
        UiDraw.drawText(g, menuState.getSelected().getDesc(), 5, 4, 17, 14089984, -1, menuState.getSelectedIndex());
        if (GameScreen.heroActor.stats[37] == 0) {
            paintSlots(g, 14);
        } else {
            paintSlots(g, 15);
        }
        // Only one dialog is drawn, in the priority upgrade, no points, then max level.
        if (skillUpDone) {
            DialogBox.drawDialog(g, skillUpMsg, null, null, 14089984, 0);
        } else if (noSkillPointsFlag) {
            DialogBox.drawDialog(g, noSkillPointsMsg, null, null, 14089984, 0);
        } else if (maxSkillFlag) {
            DialogBox.drawDialog(g, maxSkillMsg, null, null, 14089984, 0);
        }
    }

    /**
     * Masks 1 and 2 move with wraparound. Accept either carries out a pending confirmation or acts
     * on the highlighted entry; back cancels a pending confirmation first and otherwise returns to
     * the main menu.
     */
    private static void updateSettings() {
        if (KeyInput.isPressed(1)) {
            settingsIndex--;
            if (settingsIndex < 0) {
                settingsIndex = settingsLabels.length - 1;
            } else {
                return;
            }
        } else if (KeyInput.isPressed(2)) {
            settingsIndex++;
            if (settingsIndex > settingsLabels.length - 1) {
                settingsIndex = 0;
            } else {
                return;
            }
        } else if (KeyInput.isPressed(20480)) {
            if (confirmMainMenu) {
                confirmMainMenu = false;
                // Both confirmed exits unload the scene first, then either switch to outer screen
                // 2 or clear GameScreen.running.
                GameScreen.unloadScene(true);
                GameScreen.changeScreen(2);
            } else if (confirmQuit) {
                GameScreen.unloadScene(true);
                GameScreen.running = false;
            } else {
                switch (settingsIndex) {
                    case 0:
                        // toggle music
                        Settings.soundOn = !Settings.soundOn;
                        if (!Settings.soundOn) {
                            Audio.stop();
                        } else {
                            Audio.play(0);
                        }
                        break;
                    case 1:
                        // mini map on or off
                        if (GameScreen.heroActor.stats[0] > 0) {
                            ScrollState.miniMapX = 240;
                            ScrollState.miniMapY = 0;
                            GameScreen.showMiniMap = !GameScreen.showMiniMap;
                        }
                        break;
                    case 2:
                        // To help
                        GameScreen.changeScreen(9);
                        break;
                    case 3:
                        confirmMainMenu = true;
                        break;
                    case 4:
                        confirmQuit = true;
                        break;
                }
            }
            return;
        } else if (KeyInput.isPressed(8192)) {
            if (confirmMainMenu) {
                confirmMainMenu = false;
            } else if (confirmQuit) {
                confirmQuit = false;
            } else {
                changeScreen(0);
            }
        }
    }

    /**
     * A pending confirmation replaces the whole list with its message.
     */
    private static void paintSettings(Graphics g) {
        paintSlots(g, 7);
        if (confirmMainMenu) {
            g.setColor(14089984);
            // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the text is centred on x = 120
            // and sits on y = 160.
            g.drawString(confirmMainMenuMsg, 120, 160, 33);
        } else if (confirmQuit) {
            g.setColor(14089984);
            g.drawString(confirmQuitMsg, 120, 160, 33);
        } else {
            UiDraw.drawText(g, "- 设置 -", 7, 3, 17, 240895, 0, 0);
            UiDraw.drawCursor(g, 7, 4 + settingsIndex, null);
            for (int i = 0; i < settingsLabels.length; i++) {
                // The entry whose label ends with the map text gets an on/off suffix from
                // GameScreen.showMiniMap.
                if (settingsLabels[i].endsWith("地图")) {
                    UiDraw.drawText(g, settingsLabels[i]
                            + (GameScreen.showMiniMap ? "  开" : "  关"),
                            7, i + 9, 33, 14089984, -1, 0);
                } else {
                    UiDraw.drawText(g, settingsLabels[i], 7, i + 9, 33, 14089984, -1, 0);
                }
            }
            UiDraw.drawText(g, Settings.soundOn ? "开" : "关", 7, 14, 17,
                    14089984, -1, 0);
        }
    }

    public static final void setCraftMode(byte flag) {
        craftMode = flag;
    }

    public static final byte getCraftMode() {
        return craftMode;
    }

    /**
     * Clears all buy state and opens the list chosen by craftMode: list 8 when it is 1, list 9
     * otherwise.
     */
    public static final void enterBuyScreen() {
        buyFailed = false;
        buySucceeded = false;
        buyCount = 0;
        buyingMode = false;
        craftChoice = craftMode == 1 ? 0 : 1;
        menuState.navigate(craftChoice == 0 ? 8 : 9, true);
    }

    /**
     * Pairs with the navigate call made on entry by stepping the shared navigator back.
     */
    public static final void leaveShop() {
        menuState.back();
    }

    /**
     * buyFailed is cleared only by back. In buy mode the total is recomputed every frame: price 40
     * × count 3 = 120, checked against the player's gold.
     */
    public static final void updateBuy() {
        if (buySucceeded) {
            if (KeyInput.anyKeyPressed()) {
                buySucceeded = false;
            }
            return;
        }
        if (buyFailed) {
            if (KeyInput.isPressed(20480)) {
                return;
            } else if (KeyInput.isPressed(8192)) {
                buyFailed = false;
                return;
            }
            return;
        }
        if (buyingMode) {
            if (KeyInput.isPressed(4)) {
                if (buyCount > 1) {
                    buyCount--;
                }
            }
            if (KeyInput.isPressed(8)) {
                buyCount++;
            }
            int totalCost = menuState.getSelected().getPrice() * buyCount;
            if (KeyInput.isPressed(20480)) {
                if (totalCost > player.gold) {
                    buyFailed = true;
                    return;
                } else {
                    buyingMode = false;
                    buySucceeded = true;
                    player.addGold(-totalCost);
                    // Choice 0 adds the selected item once per unit, and choice 1 calls
                    // exchangeItem once per unit.
                    switch (craftChoice) {
                        case 0:
                            for (int i = 0; i < buyCount; i++) {
                                player.addItem(menuState.getSelected());
                            }
                            break;
                        case 1:
                            for (int i = 0; i < buyCount; i++) {
                                player.exchangeItem(menuState.getSelected());
                            }
                            break;
                    }
                    inputMode = 11;
                }
            }
            if (KeyInput.isPressed(8192)) {
                buyingMode = false;
                inputMode = 11;
                buyCount = 0;
            }
            return;
        }
        // Masks 4 and 8 switch between lists 8 and 9; otherwise the navigator handles the key.
        if (KeyInput.isPressed(4) || KeyInput.isPressed(8)) {
            craftChoice = craftChoice == 0 ? 1 : 0;
            menuState.navigate(craftChoice == 0 ? 8 : 9, true);
        } else {
            menuState.poll();
        }
        if (KeyInput.isPressed(8192)) {
            // Leaving from outer screens 16 or 24 returns to 16, and any other origin returns to
            // 4.
            if (GameScreen.previousScreenId == 16 || GameScreen.previousScreenId == 24) {
                leaveShop();
                GameScreen.changeScreen(16);
            } else {
                leaveShop();
                GameScreen.changeScreen(4);
            }
        }
        if (KeyInput.isPressed(20480)) {
            buyCount = 1;
            buyingMode = true;
            inputMode = 12;
        }
    }

    /**
     * Draws the gold, the visible entries with icon and price, and the count panel or result
     * dialog over them.
     */
    public static final void paintBuy(Graphics g) {
        paintSlots(g, 11);
        UiDraw.drawCursor(g, 11, 6 + craftChoice, new short[] { 0, 0 });
        UiDraw.drawSlot(g, 11, 10);
        UiDraw.drawSlot(g, 11, 12);
        UiDraw.drawText(g, player.gold + "", 11, 20, 17, 14089984, -1, 20);
        int candidateCount = Math.min(menuState.getSlotCount(), menuState.getCount());
        UiDraw.drawCursor(g, 11, 15 + menuState.cursor, new short[] { 0, 0 });
        Equipment item = null;
        for (int i = 0; i < candidateCount; i++) {
            item = menuState.getItemAt(i + menuState.firstVisible);
            UiDraw.drawText(g, item.getName(), 11, 23 + i * 2, 0, 14089984, -1, 29);
            showSelector(11, 22 + i * 2, item.getIconId());
            GameScreen.drawPanel(g, selector);
            UiDraw.drawText(g, item.getPrice() + "", 11, 32 + i, 0, 14089984, -1, 32);
        }
        if (menuState.getCount() > 0) {
            drawScrollBar(g, 11, 21, menuState.getCount(), menuState.getSlotCount(),
                    menuState.getSelectedIndex(), 16711680);
        }
        if (menuState.getSelected() != null) {
            UiDraw.drawText(g, menuState.getSelected().getDesc(), 11, 14, 17,
                    14089984, -1, menuState.getSelectedIndex());
        }
        if (buyingMode) {
            paintSlots(g, 12);
            UiDraw.drawText(g, "购买", 12, 5, 17, 240895, -1, 5);
            UiDraw.drawText(g, menuState.getSelected().getName(), 12, 7, 17, 14089984, -1, 7);
            UiDraw.drawText(g, buyCount + "", 12, 4, 17, 14089984, -1, 4);
            UiDraw.drawText(g, menuState.getSelected().getPrice() * buyCount + "",
                    12, 6, 17, 14089984, -1, 6);
        }
        if (buySucceeded) {
            DialogBox.drawDialog(g, buySuccessMsg, null, null, 14089984, 0);
        } else if (buyFailed) {
            DialogBox.drawDialog(g, goldInsufficientMsg, null, "返回", 14089984, 0);
        }
    }

    /**
     * Exchange uses list 12; leaveExchange steps the navigator back.
     */
    public static final void enterExchange() {
        menuState.navigate(12, true);
    }

    public static final void leaveExchange() {
        menuState.back();
    }

    /**
     * Ten units of the selected material are exchanged for the gold listed in exchangeCosts.
     */
    public static final void updateExchange() {
        if (exchangeDone || exchangeFailed) {
            if (KeyInput.anyKeyPressed()) {
                exchangeDone = false;
                exchangeFailed = false;
            }
            return;
        }
        if (KeyInput.isPressed(8192)) {
            leaveExchange();
            // Returns to whichever outer screen was recorded as previous.
            GameScreen.changeScreen(GameScreen.previousScreenId);
        }
        if (KeyInput.isPressed(20480)) {
            Equipment bagItem = (Equipment) GameScreen.heroActor.bagItems
                    .get(exchangeItemId + "");
            if (bagItem == null) {
                exchangeFailed = true;
                return;
            }
            // attrs[2] is the stack count read by getCount. Example: 23 units become 13 and the
            // listed gold is added; an entry that reaches 0 is removed from the bag.
            if (bagItem.getCount() >= 10) {
                bagItem.attrs[2] -= 10;
                GameScreen.heroActor.addGold(exchangeCosts[menuState.cursor + menuState.firstVisible]);
                if (bagItem.getCount() <= 0) {
                    GameScreen.heroActor.bagItems
                            .remove(exchangeItemId + "");
                }
                exchangeDone = true;
            } else {
                exchangeFailed = true;
            }
        }
        menuState.poll();
    }

    public static final void paintExchange(Graphics g) {
        paintSlots(g, 13);
        UiDraw.drawCursor(g, 13, 9 + menuState.cursor, new short[] { 0, 0 });
        UiDraw.drawSlot(g, 13, 40 + menuState.cursor);
        Equipment eqp = null;
        int candidateCount = Math.min(menuState.getSlotCount(), menuState.getCount());
        for (int i = 0; i < candidateCount; i++) {
            eqp = menuState.getItemAt(i + menuState.firstVisible);
            UiDraw.drawText(g, eqp.getName() + "x10", 13, 24 + i, 0, 14089984, -1, -1);
            UiDraw.drawText(g, exchangeCosts[i + menuState.firstVisible] + "", 13, 31 + i, 0, 14089984, -1, -1);
            showSelector(13, 17 + i, eqp.getIconId());
            GameScreen.drawPanel(g, selector);
        }
        // Uses the same 0x1000-prefixed id form as forge gems; updateExchange reads this value.
        exchangeItemId = 0x1000 | menuState.getSelected().attrs[1];
        Equipment bagItem = (Equipment) GameScreen.heroActor.bagItems
                .get(exchangeItemId + "");
        short exchangeCount = 0;
        if (bagItem != null) {
            exchangeCount = bagItem.getCount();
        }
        UiDraw.drawText(g, exchangeCount + "", 13, 39, 0, 14089984, -1, -1);
        UiDraw.drawText(g, GameScreen.heroActor.gold + "", 13, 38, 0, 14089984, -1, -1);
        if (menuState.getCount() > 0) {
            drawScrollBar(g, 13, 6, menuState.getCount(), menuState.getSlotCount(),
                    menuState.getSelectedIndex(), 16711680);
        }
        if (exchangeDone) {
            DialogBox.drawDialog(g, exchangeSuccessMsg, null, null, 14089984, 0);
        } else if (exchangeFailed) {
            DialogBox.drawDialog(g, exchangeFailMsg, null, null, 14089984, 0);
        }
    }

    /**
     * Turns a tap into a key code for display. Single-message dialogs take any tap as code 5,
     * two-button dialogs map their side boxes to 6 and 7, and then inputMode picks the regions.
     * For list rows, the first tap on a row moves the cursor and a tap on the already selected row
     * sends 5.
     */
    public static final void handleTouch(int x, int y) {
        if (sellBlocked || slotsFull || gemsLacking
                || forgeSucceeded || buySucceeded
                || noSkillPointsFlag || skillUpDone
                || sellDone || exchangeDone
                || exchangeFailed) {
            display.keyPressed(5);
            return;
        }
        if (forgeResultShown || buyFailed || dialogOpen) {
            if (hitTest(x, y, hitBoxes[2][0], true)) {
                display.keyPressed(6);
            } else if (hitTest(x, y, hitBoxes[2][1], true)) {
                display.keyPressed(7);
            }
            return;
        }
        // In every mode except 0, slots 11 and 12 of section 1 send codes 6 and 7 before any
        // mode-specific test.
        if (inputMode != 0) {
            if (hitTest(x, y, UiDraw.getRect(1, 12), false)) {
                display.keyPressed(7);
                return;
            }
            if (hitTest(x, y, UiDraw.getRect(1, 11), false)) {
                display.keyPressed(6);
                return;
            }
        }
        switch (inputMode) {
            case 0:
                if (hitTest(x, y, hitBoxes[3][0], true)) {
                    display.keyPressed(7);
                    return;
                }
                if (hitTest(x, y, hitBoxes[3][1], true)) {
                    display.keyPressed(6);
                    return;
                }
                for (int i = 0; i < 6; i++) {
                    if (hitTest(x, y, hitBoxes[0][i], true)) {
                        if (tabIndex == i) {
                            display.keyPressed(5);
                        } else {
                            tabIndex = i;
                        }
                    }
                }
                return;
            case 1:
                return;
            case 2:
                for (int i = 0; i < 3; i++) {
                    if (hitTest(x, y, UiDraw.getRect(2, 15 + i), false)) {
                        if (menuState.cursor == i) {
                            display.keyPressed(5);
                        } else {
                            menuState.setCursor(i);
                        }
                    }
                }
                // Recomputed after every tap so the preview follows the tapped row.
                computeStatDelta(menuState.getSelected());
                return;
            case 3:
                // Tapping a bag tab loads its list straight away, with the same tab-to-list
                // mapping as the key path.
                for (int i = 0; i < 4; i++) {
                    if (hitTest(x, y, UiDraw.getRect(3, 5 + i), false)) {
                        subMenuIndex = i;
                        switch (subMenuIndex) {
                            case 0:
                                menuState.navigate(4, true);
                                break;
                            case 1:
                                menuState.navigate(5, true);
                                break;
                            case 2:
                                menuState.navigate(6, true);
                                break;
                            case 3:
                                menuState.navigate(7, true);
                                break;
                        }
                    }
                }
                for (int i = 0; i < 4; i++) {
                    if (hitTest(x, y, UiDraw.getRect(3, 19 + i), false)) {
                        if (menuState.cursor == i) {
                            display.keyPressed(5);
                        } else {
                            menuState.setCursor(i);
                        }
                    }
                }
                return;
            case 9:
                for (int i = 0; i < 2; i++) {
                    if (hitTest(x, y, UiDraw.getRect(9, 2 + i), false)) {
                        if (actionChoice == i) {
                            display.keyPressed(5);
                        } else {
                            actionChoice = i;
                        }
                    }
                }
                return;
            case 11:
                for (int i = 0; i < 2; i++) {
                    if (hitTest(x, y, UiDraw.getRect(11, 6 + i), false)) {
                        craftChoice = i;
                        menuState.navigate(craftChoice == 0 ? 8 : 9, true);
                    }
                }
                for (int i = 0; i < 5; i++) {
                    if (hitTest(x, y, UiDraw.getRect(11, 15 + i), false)) {
                        if (menuState.cursor == i) {
                            display.keyPressed(5);
                        } else {
                            menuState.setCursor(i);
                        }
                    }
                }
                return;
            case 12:
                // Amount panel: hitBoxes group 1 sends 6 and 7, and layout slots 3 and 2 send 3
                // and 4.
                if (hitTest(x, y, hitBoxes[1][0], true)) {
                    display.keyPressed(6);
                    return;
                }
                if (hitTest(x, y, hitBoxes[1][1], true)) {
                    display.keyPressed(7);
                    return;
                }
                if (hitTest(x, y, UiDraw.getRect(12, 3), false)) {
                    display.keyPressed(3);
                    return;
                }
                if (hitTest(x, y, UiDraw.getRect(12, 2), false)) {
                    display.keyPressed(4);
                    return;
                }
                return;
            case 4:
                // Forge taps on slots 1, 2 and 8 send codes 5, 4 and 3.
                if (hitTest(x, y, UiDraw.getRect(4, 1), false)) {
                    display.keyPressed(5);
                } else if (hitTest(x, y, UiDraw.getRect(4, 2), false)) {
                    display.keyPressed(4);
                } else if (hitTest(x, y, UiDraw.getRect(4, 8), false)) {
                    display.keyPressed(3);
                }
                return;
            case 5:
                for (int i = 0; i < 2; i++) {
                    if (hitTest(x, y, UiDraw.getRect(5, 9 + i), false)) {
                        if (menuState.cursor == i) {
                            display.keyPressed(5);
                        } else {
                            menuState.setCursor(i);
                        }
                    }
                }
                UiDraw.setListIndex(menuState.getSelectedIndex());
                return;
            case 6:
                // Task rows only move the cursor; no code is sent for them.
                for (int i = 0; i < Math.min(4, listRows.length); i++) {
                    if (hitTest(x, y, UiDraw.getRect(6, 10 + i), false)) {
                        cursorIndex = i;
                        UiDraw.setListIndex(cursorIndex + scrollOffset);
                    }
                }
                return;
            case 7:
                for (int i = 0; i < settingsLabels.length; i++) {
                    if (hitTest(x, y, UiDraw.getRect(7, 9 + i), false)) {
                        if (settingsIndex == i) {
                            display.keyPressed(5);
                        } else {
                            settingsIndex = i;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Bounds are strict, so edges miss: for {32, 160, 26, 45}, x from 33 to 57 hits and x = 32
     * misses. With allPanel false, the layout offset is added to the point, reversing the
     * subtraction used when drawing.
     */
    public static final boolean hitTest(int x, int y, short[] r, boolean allPanel) {
        if (!allPanel) {
            x += UiDraw.offsetX;
            y += UiDraw.offsetY;
        }
        if (x > r[0] && x < r[0] + r[2] && y > r[1] && y < r[1] + r[3]) {
            return true;
        }
        return false;
    }
}
