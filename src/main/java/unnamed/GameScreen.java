/*
 * Runs the whole game on one 240×320 full-screen canvas. A thread started in the constructor calls
 * repaint and serviceRepaints about every 50 ms, and paint both updates and draws whichever screen
 * screenId names. changeScreen is the one switch point: it runs a leave hook for the old id and an
 * enter hook for the new one, so screen resources are loaded and dropped there. World screens
 * share a pool of 80 actor shells kept in index-linked active and free lists, switched on and off
 * by comparing actor bounds with the camera. Map changes pass through a loading screen whose steps
 * run on a second thread, after which finishScene builds the scene for a new game, a save or a map
 * transition.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import game.CMIDlet;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends FullCanvas implements Runnable {
  /**
   * Size of actorPool and of the three index arrays that link it; shells are numbered 0 to 79, and
   * -1 ends every list.
   */
  private static final int MAX_ACTORS = 80;

  /**
   * Player object. initActorPool creates it once and reuses it across scene resets, always in
   * shell 0, and the default case of initActorShell leaves it in place there.
   */
  public static PlayerData heroActor;

  /**
   * Current screen id, read by paint, keyPressed and the pointer handlers; change it only through
   * changeScreen so the leave and enter hooks run.
   */
  public static int screenId;

  /**
   * Several screens return here on the back key. It holds one level only and is overwritten by
   * every screen change.
   */
  public static int previousScreenId;

  public static Graphics paintGraphics;

  public static DirectGraphics directGraphics;

  public static boolean isReady = false;

  /**
   * Reset to 0 by each changeScreen; the logo screen counts its frames with it.
   */
  public static int frameCounter;

  public static PlayerStore playerStore = PlayerStore.getInstance();

  public static ResourceIds dataManager = ResourceIds.getInstance();

  public static ScrollState mapRenderer;

  public static GameScreen instance;

  public static DialogMenu dialogMenu;

  /**
   * Used as several counters: the title menu counts frames with it, and while showPlayTime is on,
   * paintGameWorld treats it as milliseconds and takes 50 off each frame, matching the 50 ms frame
   * period of run.
   */
  public static int frameTimer = 0;

  public static boolean showPlayTime = false;

  public static boolean timeFrozen = false;

  private static Image currentImage;

  public static Image logoImage1;

  public static Image logoImage2;

  public static Image logoImage3;

  public static Image characterImage = null;

  public static Image cloudImage = null;

  /**
   * Set to 1 when the title menu selection moves. While it is 1 the menu ignores keys and
   * drawRegionFrame skips the label for one frame, then clears it.
   */
  private static int menuChangeFlag = 0;

  /**
   * Whether SaveStore reported a save when the title menu opened; it picks the default entry and
   * decides whether a new game first asks to delete the save.
   */
  private static boolean hasSave = false;

  private static boolean exitConfirmOpen = false;

  private static int idleTimer = 0;

  /**
   * Title menu entries, indexed the same way as the cases of handleMenuKey; cycleMenuIndex skips
   * null entries.
   */
  public static String[] menuItems = { "开始游戏", "继续游戏",
      "继续游戏", "设置", "帮助", "关于", "退出" };

  public static final String[] subMenuItems = { "继续游戏", "游戏帮助",
      "游戏设置" };

  public static int menuIndex;

  private static boolean noSaveDialogOpen;

  private static String noSaveMessage = "没 有 存 档。";

  private static boolean deleteConfirmOpen;

  private static String deleteConfirmMessage = "新游戏将删除存档!";

  private static boolean newGameStarting = false;

  private static int introMode = 0;

  private static int loadStep;

  private static int loadProgress;

  /**
   * Camera pan speed in 8-bit fixed point, so 1280 is 5 pixels per frame; updateCameraTarget
   * projects it along the pan direction.
   */
  public static int viewRange = 1280;

  /**
   * Per-frame camera offset in 8-bit fixed point, set by updateCameraTarget and added by
   * stepCameraMove.
   */
  public static int moveDx;

  public static int moveDy;

  /**
   * Pan target in the same fixed point as cameraX and cameraY, that is pixels times 256; it must
   * be set before screen 17 is entered.
   */
  public static int targetX;

  public static int targetY;

  public static int cameraX;

  public static int cameraY;

  /**
   * Frames left in the camera pan; screen 16 takes over when it reaches 0.
   */
  public static int moveSteps;

  /**
   * How finishScene builds the scene once loading ends: 0 new game, 1 load from save, 2 map
   * transition using the pending position.
   */
  public static byte mode;

  /**
   * Actor data slot created first by resetScene; createActor takes free shell 0 for it, and that
   * shell holds heroActor.
   */
  private static int playerActorId = 0;

  /**
   * Set on map 19; it hides the HUD, the map-name banner and the bottom hint images.
   */
  public static boolean transitioning = false;

  /**
   * Loading-screen tips; startTipScreen weights the pick so that entries 1, 4 and 7 come up more
   * often.
   */
  private static final String[] tipTexts = {
      "在跳跃过程中再按一次跳跃键为二段跳。",
      "武器，防具，饰品可以通过打造界面利用相应的宝石提高物品等级，记住只有穿在身上的装备，才可以打造。",
      "暴击可以产生很高的攻击。",
      "宝石打造有一定得成功率，成功的话每升一级会有非常可观的属性加成。",
      "快捷键使用的物品是物品栏只加生命或法力的物品，从小的开始使用。", 
      "提高你的技能等级才能获得更高的技能杀伤力。",
      "武器，防具，饰品可以通过打造界面利用相应的宝石提高物品等级，记住只有穿在身上的装备，才可以打造。",
      "在怪物身上爆出的素材可以在城内的伙计处兑换金币。" };

  private static int tipIndex = -1;

  public static String[] messageLines;

  /**
   * Pages of messageLines at 10 lines each; drawHelpPage recomputes it on every draw and the
   * scroll handlers read it.
   */
  private static int pageCount;

  public static int pageIndex = 0;

  private static int menuX;

  private static int menuY;

  private static Image deathImage = null;

  public static Image soundPromptImage;

  public static Image yesImage;

  public static Image noImage;

  private static Image leftHintImage = null;

  private static Image rightHintImage = null;

  public static boolean showMiniMap = false;

  public static short dialogStyle;

  public static short dialogActorIndex;

  public static short dialogFlag;

  public static short dialogIndex;

  public static short dialogTextIndex;

  public static Actor dialogActor;

  private static String dialogText;

  /**
   * Markup for dialogText as triples of character index, sign type and argument; drawDialogTextBox
   * applies them.
   */
  private static short[] dialogSigns;

  private static int dialogColor;

  /**
   * Last text color drawn, kept so the next page of a dialog starts in the color the previous page
   * ended with.
   */
  private static int savedColor;

  /**
   * With textEnd, the half-open character range of the current page. The draw routines shrink
   * textEnd to where the page filled up, and the update routines move on from there.
   */
  private static int textStart;

  private static int textEnd;

  /**
   * Text area as {unused, x, y, width, height}, the layout every box array here uses.
   */
  private static int[] textBox;

  public static int[] choiceBox;

  /**
   * Frames since the last confirm press in a style 2 dialog; updateDialogBox presses confirm by
   * itself when it runs out.
   */
  private static int keyHoldTimer;

  public static int selectedIndex;

  public static int selectionY;

  private static String[] choiceTexts;

  private static String choiceTitle;

  public static byte choiceSetIndex;

  private static short[] choiceSigns;

  /**
   * drawChoiceItems uses it as the number of rows shown: 3, or 2 when there are fewer than three
   * options.
   */
  private static byte visibleStart;

  /**
   * Number of options in the open choice set.
   */
  private static byte visibleEnd;

  /**
   * Index of the first option shown in the choice box.
   */
  public static byte scrollOffset;

  public static Selector portrait;

  /**
   * When set, keyPressed and keyReleased drop every key.
   */
  public static boolean inputLocked;

  public static boolean running = true;

  private static int[] mapAnimationIds;

  private static int[] lastMapAnimationIds;

  public static int lastMapId = -1;

  public static int currentMapId = 0;

  /**
   * Forward links of both actor lists: the active list starting at firstActorIndex and the free
   * list starting at freeActorIndex. A shell sits in one of them at a time.
   */
  public static int[] nextActorIndex;

  /**
   * Backward links matching nextActorIndex, so releaseActor can unlink a shell from the middle of
   * the active list in constant time.
   */
  public static int[] prevActorIndex;

  public static int firstActorIndex;

  public static int freeActorIndex;

  /**
   * Links of the depth-sorted draw list that drawActors rebuilds every frame; only entries of
   * shells drawn this frame are meaningful.
   */
  public static int[] drawNextIndex;

  /**
   * Shared walk cursor: the update loops store the next shell here before updating the current
   * one, and drawActors walks the draw list with it.
   */
  public static int drawCursor;

  /**
   * For each actor data slot, the shell now holding that actor, or -1 while it is inactive.
   */
  public static short[] actorActiveSlots;

  /**
   * For each actor data slot, a bitmask of the 512-unit map cells its bounds cover, computed once
   * in resetScene and compared with the camera's mask every frame.
   */
  public static long[] actorRegionMask;

  public static Actor[] actorPool = new Actor[MAX_ACTORS];

  /**
   * Class id for the next actor created without a data slot; initActorShell uses it once and
   * resets it to -1.
   */
  public static int pendingClassId;

  public static boolean mapLoaded;

  public static boolean showBanner;

  public static int bannerOffset;

  /**
   * 0 slides the banner in, 1 holds it, 2 slides it out; drawBanner advances it.
   */
  public static int bannerPhase;

  public static int bannerTimer;

  /**
   * Map names indexed by map id, drawn by the banner and the HUD, so map ids run from 0 to 19.
   */
  public static String[] sceneNames;

  public static boolean needsRedraw;

  /**
   * Index of the running cutscene, or -1 when none runs.
   */
  public static int currentScene;

  /**
   * Frame within the cutscene, or -1 until startScene has run.
   */
  public static int sceneFrame;

  /**
   * Sub-frame counter, three per frame, so slow motion can advance a frame on every third tick.
   */
  public static int sceneStep;

  public static int lastActorSlot;

  public static Actor sceneActor;

  /**
   * pendingX, pendingY and pendingFacing say where the player appears after a map transition;
   * finishScene applies them in mode 2.
   */
  private static int pendingX;

  private static int pendingY;

  private static int pendingFacing;

  /**
   * Whether finishScene returns to screen 16 rather than 4 after a map transition.
   */
  private static boolean pendingResumeScript;

  /**
   * Saved fields of persistent actors keyed by the decimal string of packActorKey, so a map can
   * give its actors their state back when the player returns.
   */
  public static Hashtable savedActorStates;

  public static Image[] hudIcons;

  public static Image[] numberImages;

  private static Image smallNumberImage;

  private static Image goldNumberImage;

  private static Image goldImage;

  private static Image arrowImage;

  public static boolean paused;

  public static Image pauseImage;

  /**
   * Position of the previous drag event; -1 until the first drag arrives.
   */
  private static int lastPointerX;

  private static int lastPointerY;

  /**
   * Touch areas as {x1, y1, x2, y2, extra}; extra is a menu index for entries 5 and 6 and 0
   * elsewhere.
   */
  private static final short[][] buttonRects;

  public static String[] helpLines;

  public static String[] helpLinesSecond;

  public static String helpAboutPath;

  /**
   * 1-based index into Quest.all of the quest list to show.
   */
  public static int questIndex;

  public static Quest currentQuest;

  public static int questScroll;

  public static int questSelect;

  /**
   * Quest screen modal flags; updateQuestPage tests rewardShown, completeRewardShown,
   * rewardTextShown, questTaken, questCompletable and confirmingAccept in that order before the
   * list input.
   */
  public static boolean confirmingAccept;

  /**
   * 0 selects yes and 1 selects no in the accept confirmation.
   */
  public static int confirmChoice;

  public static boolean questTaken;

  public static boolean questCompletable;

  public static boolean rewardShown;

  public static boolean completeRewardShown;

  public static boolean rewardTextShown;

  public static int[] rewardBox;

  public static int[] questBox;

  public static int[] questTextBox;

  /**
   * Vertical offset of the quest detail text, falling by 2 pixels per frame.
   */
  public static int questTextScroll;

  public static String acceptQuestText;

  private static Font textFont;

  public static boolean checkEnabled;

  private static Image introImage1;

  private static Image introImage2;

  public static Image shadowImage;

  private static int introX1;

  private static int introX2;

  /**
   * Buy menu entries, drawn and hit-tested by position in UiDraw layout 16.
   */
  public static String[] buyOptions;

  public static int buySelected;

  static {
    nextActorIndex = new int[MAX_ACTORS];
    prevActorIndex = new int[MAX_ACTORS];
    drawNextIndex = new int[MAX_ACTORS];
    ScrollState.init();
    pendingClassId = -1;
    mapLoaded = true;
    sceneNames = new String[] {
        "开场", "教学关卡1", "教学关卡2", "小镇", "珈蓝废墟1", "珈蓝废墟2", "珈蓝废墟3", "珈蓝废墟4",
        "废墟", "珈蓝山洞1", "珈蓝山洞2", "珈蓝山洞3", "珈蓝山洞4", "山洞", "珈蓝神殿1", "珈蓝神殿2",
        "珈蓝神殿3", "珈蓝神殿4", "神殿", "大地图" };
    needsRedraw = true;
    savedActorStates = new Hashtable();
    smallNumberImage = null;
    goldNumberImage = null;
    goldImage = null;
    arrowImage = null;
    paused = false;
    pauseImage = null;
    lastPointerX = -1;
    lastPointerY = -1;
    // Entries 0 and 1 are the bottom-left and bottom-right corners, 2 to 4 a row of three title
    // menu buttons, 5 and 6 two option rows matching drawSoundOption, 7 and 8 the page arrows
    // under the help text, and 9 and 10 two side strips.
    buttonRects = new short[][] {
        { 0, 285, 50, 320, 0 }, { 190, 285, 240, 320, 0 },
        { 35, 270, 80, 300, 0 }, { 80, 270, 160, 300, 0 },
        { 160, 270, 205, 300, 0 },
        { 60, 106, 180, (short) (106 + Fonts.lineHeight + 5), 0 },
        { 60, (short) (106 + Fonts.lineHeight + 5), 180,
            (short) (106 + Fonts.lineHeight * 2 + 10), 1 },
        { 70, 280, 120, 320, 0 }, { 120, 280, 170, 320, 1 },
        { 11, 94, 42, 210, 0 }, { 196, 94, 230, 210, 0 } };
    helpAboutPath = "/bin/help_about.bin";
    rewardBox = new int[] { 0, 45, 125, 150, 70 };
    questBox = new int[] { 0, 4, 236, 232, 80 };
    // A box twelve characters wide, centered across the screen, at least 64 high and centered on y
    // 160. With 12-pixel characters and 16-pixel lines it comes to x 48, width 144, height 64 and
    // y 128.
    questTextBox = new int[] { 0, (240 - 12 * Fonts.charWidth) / 2,
        160 - Math.max(Fonts.lineHeight * 3 + 8, 64) / 2,
        240 - (240 - 12 * Fonts.charWidth),
        Math.max(Fonts.lineHeight * 3 + 8, 64) };
    acceptQuestText = "接受此任务吗？";
    checkEnabled = true;
    introImage1 = null;
    introImage2 = null;
    shadowImage = null;
    introX1 = 0;
    introX2 = 240;
    buyOptions = new String[] { "购买金钱", "神佑套装", "购买等级" };
    buySelected = 0;
  }

  public GameScreen() {
    dialogMenu = new DialogMenu(240, 320);
    DialogMenu.setKeys(1, 2, 6, 7);
    dialogMenu.setup(true, false, true, CMIDlet.midlet);
    DialogMenu.init();
    DialogMenu.setItems(menuItems, 2);
    // screenId still holds its default 0 here, so this first change also runs the logo leave hook,
    // which reads the switch file that sets checkEnabled.
    changeScreen(40);
    dataManager.prepare();
    ItemList.init();
    dataManager.prepareText();
    dataManager.prepareTables();
    new UiDraw();
    ItemTable.init();
    Settings.soundOn = false;
    instance = this;
    // The frame loop starts before readHelpInfo; the help text is read only when the help or about
    // screen opens.
    new Thread(this).start();
    readHelpInfo();
  }

  /**
   * Order matters: the leave hook runs while screenId still holds the old id, then the enter hook
   * runs with the new id stored. Changing to the id already shown runs both hooks.
   */
  public static final void changeScreen(int screen) {
    previousScreenId = screenId;
    frameCounter = 0;
    switch (previousScreenId) {
      case 0:
        unloadLogo();
        break;
      case 2:
        unloadMenuImages();
        break;
      case 3:
        leaveTipScreen();
        break;
      case 7:
        closeMainMenu();
        break;
      case 10:
        clearMessage();
        break;
      case 14:
        closeQuestBoxes();
        break;
      case 15:
        closeDialogBox();
        break;
      case 16:
        stopSceneActors();
        break;
      case 18:
        closeChoiceBox();
        break;
      // Falls through: leaving 24 resumes music and then also collects garbage, as leaving 20
      // does.
      case 24:
        resumeMusic();
      case 20:
        runGc();
        break;
      case 33:
        resetChoiceData();
    }

    screenId = screen;
    
    switch (screen) {
      case 0:
        loadLogoImages();
        break;
      case 2:
        loadMenuImages();
        break;
      case 3:
        startTipScreen();
        break;
      case 4:
        loadTipImages();
        break;
      case 7:
        openMainMenu();
        break;
      case 9:
        loadHelpPage();
        break;
      case 10:
        loadAboutPage();
        break;
      case 14:
        initQuestScreen();
        break;
      case 15:
        openDialogBox();
        break;
      case 17:
        updateCameraTarget();
        break;
      case 18:
        openChoiceBox();
        break;
      // Falls through: entering 24 pauses music and then also sets up the sound option, as
      // entering 21 does.
      case 24:
        pauseMusic();
      case 21:
        initSoundOption();
        break;
      case 33: 
        initMessageBox();
    }

    ScrollState.dirty = true;
  }

  private static void loadLogoImages() {
    logoImage1 = DialogBox.loadImage("logo_1");
    logoImage2 = DialogBox.loadImage("logo_2");
    logoImage3 = DialogBox.loadImage("logo_3");

    currentImage = logoImage1;
  }

  /**
   * Besides dropping the logo images it reads the switch file, so checkEnabled is settled before
   * the title menu can start a game.
   */
  private static void unloadLogo() {
    loadSwitchFile();
    logoImage1 = null;
    logoImage2 = null;
    logoImage3 = null;
    currentImage = null;
  }

  /**
   * Shows each logo for 20 frames, about a second at 50 ms per frame: frames 1 to 19 show the
   * first, 20 to 39 the second, 40 to 59 the third, and frame 60 moves to screen 22. A missing
   * image is skipped and the next test decides, so with all three missing the first call moves on.
   */
  private static void updateLogo() {
    frameCounter++;

    if (frameCounter < 20 && logoImage1 != null) {
      currentImage = logoImage1;
    } else if (frameCounter < 40 && logoImage2 != null) {
      currentImage = logoImage2;
    } else if (frameCounter < 60 && logoImage3 != null) {
      currentImage = logoImage3;
    } else {
      changeScreen(22);
    }
  }

  private static void drawLogo(Graphics g) {
    fillBackground(g, 16777215);

    if (currentImage != null) {
      // Anchor 3 is HCENTER|VCENTER, so the image is centered on the 240×320 screen.
      g.drawImage(currentImage, 120, 160, 3);
    }
  }

  /**
   * Entering the title menu resets play-time and intro state, checks for a save and preselects
   * entry 1 when one exists, else entry 0.
   */
  private static void loadMenuImages() {
    if (Settings.soundOn) {
      Audio.play(0);
    }
    idleTimer = 0;
    hasSave = SaveStore.hasSave();

    frameTimer = 0;
    timeFrozen = false;
    showPlayTime = false;
    messageLines = null;
    newGameStarting = false;
    shadowImage = DialogBox.loadImage("s_s");
    cloudImage = DialogBox.loadImage("yun");

    characterImage = DialogBox.loadImage("MMchar");
    currentImage = DialogBox.loadImage("fengmian");

    menuIndex = hasSave ? 1 : 0;
    introX1 = 0;
    introX2 = 240;
    idleTimer = 0;
  }

  /**
   * Leaving the title menu drops its large images; cloudImage stays loaded.
   */
  private static void unloadMenuImages() {
    frameTimer = 0;
    introImage1 = null;
    introImage2 = null;
    shadowImage = null;
    currentImage = null;
    characterImage = null;
  }

  /**
   * With the exit confirmation open, either key bit closes it. Otherwise a key taken by
   * handleMenuKey ends the frame, and only when nothing was taken does the arrow input move the
   * selection, at most once per drawn frame because of menuChangeFlag.
   */
  private static void updateTitleMenu() {
    if (exitConfirmOpen) {
      if (KeyInput.isPressed(4096)) {
        exitConfirmOpen = false;
        return;
      }
      if (KeyInput.isPressed(8192)) {
        exitConfirmOpen = false;
      }
    } else {
      frameTimer++;
      if (handleMenuKey(menuIndex) || menuChangeFlag == 1) {
        return;
      }
      if (menuIndex != cycleMenuIndex(menuItems, menuIndex)) {
        menuIndex = cycleMenuIndex(menuItems, menuIndex);
        menuChangeFlag = 1;
        return;
      }
    }
  }

  /**
   * Draws the exit confirmation, the intro scroller once a new game has been chosen, or the cover
   * with drifting clouds, the selected entry and any open dialog.
   */
  private static void drawTitleMenu(Graphics g) {
    if (exitConfirmOpen) {
      fillBackground(g, 0);
      DialogBox.drawOutlinedString(g, "你确定访问", 120, 160 - 2 * (Fonts.lineHeight + 2), 17, 
          16777215, 10441728);
      DialogBox.drawOutlinedString(g, "QQ游戏中心", 120, 160 - Fonts.lineHeight, 17,
          16777215, 10441728);
      DialogBox.drawOutlinedString(g, "并退出游戏", 120, 162, 17, 
          16777215, 10441728);
      g.setColor(16777215);
      g.drawString("确定", 3, 318, 36);
      g.drawString("返回", 237, 318, 40);
      return;
    }
    
    // idleTimer wraps every 480 drawn frames, about 24 seconds, restarting the intro scroller
    // position.
    idleTimer++;
    if (idleTimer >= 480) {
      idleTimer = 0;
      introX1 = 0;
    }

    fillBackground(g, 0);
    if (newGameStarting && introMode != 0) {
      drawIntro(g, idleTimer);
      g.setClip(0, 205, 240, 115 - Fonts.lineHeight);
      if (messageLines != null) {
        DialogBox.drawLines(messageLines, 120, 320 - frameTimer - 15,
            15838549, -1, 33);
      }
      g.drawImage(shadowImage, 120, 200, 17);
      g.setColor(16777215);
      g.setClip(0, 295, 240, 320);
      g.drawString("按#键跳过", 240, 320, 40);
      return;
    } 
    if (currentImage == null)
      currentImage = DialogBox.loadImage("fengmian");

    g.drawImage(currentImage, 120, 160, 3);
    if (cloudImage != null) {
      // The cloud drifts 0 to 5 pixels with frameTimer % 6; the second copy uses transform 2, a
      // mirror, and drifts the other way.
      g.drawImage(cloudImage, 170 + frameTimer % 6, 300, 36);
      g.drawRegion(cloudImage, 0, 0, cloudImage.getWidth(), 
          cloudImage.getHeight(), 2, 
          70 - frameTimer % 6, 300, 40);
    } 
    // An entry ending in that suffix is drawn as outlined text; other entries come from the label
    // strip in characterImage.
    if (menuItems[menuIndex].endsWith("精彩推荐")) {
      DialogBox.drawOutlinedString(g, menuItems[menuIndex], 
          120 - menuItems[menuIndex].length() / 2 * Fonts.charWidth, 300, 
          36, 15838549, -1);
      menuChangeFlag = 0;
    } else {
      drawRegionFrame(g); 
    }
    Windows.drawNotice(g);
    if (noSaveDialogOpen)
      DialogBox.drawDialog(g, noSaveMessage, null, null, 
          13686171, 0);
    if (deleteConfirmOpen)
      DialogBox.drawDialog(g, deleteConfirmMessage, "确定", "取消", 
          13686171, 0);
  }

  /**
   * Key mask 10 steps forward and 5 steps back, wrapping around and skipping null entries; with 7
   * items, stepping forward from 6 gives 0. With neither key the index comes back unchanged.
   */
  public static final int cycleMenuIndex(String[] items, int index) {
    if (KeyInput.isPressed(10)) {
      index++;
      index %= items.length;
      while (items[index] == null) {
        index++;
        index %= items.length;
      }
    } else if (KeyInput.isPressed(5)) {
      index--;
      // Adding the length before the modulo keeps the first backward step non-negative: from 0
      // with 7 items it gives (−1 + 7) % 7 = 6.
      index += items.length;
      index %= items.length;
      while (items[index] == null) {
        index--;
        index %= items.length;
      }
    }
    return index;
  }

  /**
   * Returns true when it consumed the frame. A requested new game starts on the frame after the
   * request, and each open dialog takes the keys before the menu entries do.
   */
  public static final boolean handleMenuKey(int index) {
    if (newGameStarting) {
      // New game: clear quest, item and saved-actor state, then load map 0 in mode 0;
      // setCurrentMap switches to the loading screen.
      resetCaches();
      mode = 0;
      setCurrentMap(0);
      newGameStarting = false;
    } else if (noSaveDialogOpen) {
      if (KeyInput.anyKeyPressed()) {
        noSaveDialogOpen = false;
      }
    } else if (deleteConfirmOpen) {
      // 20480 combines the 16384 and 4096 bits, the same bits the dialogs and the exit prompt test
      // one at a time.
      if (KeyInput.isPressed(20480)) {
        try {
          // Both record stores are deleted before the new game starts; a failure, such as a store
          // that does not exist, is ignored.
          RecordStore.deleteRecordStore("CL_GAME_TL");
          RecordStore.deleteRecordStore("CL_GAME_RL");
        } catch (Exception e) {
        }
        deleteConfirmOpen = false;
        newGameStarting = true;
        frameTimer = 0;
      } else if (KeyInput.isPressed(8192)) {
        deleteConfirmOpen = false;
      }
    } else if (KeyInput.isPressed(20480)) {
      switch (index) {
        case 0:
          // When canStartGame refuses, the press does nothing.
          if (canStartGame()) {
            if (hasSave) {
              deleteConfirmOpen = true;
            } else {
              frameTimer = 0;
              newGameStarting = true;
              Windows.startEffect((byte) 1, 0, 1000);
            }
          }
          break;
        case 1:
          // After both stores load, mode 1 reloads currentMapId, and finishScene then restores the
          // player from SaveStore.savedPlayer.
          if (SaveStore.load("CL_GAME_TL", 1)) {
            SaveStore.load("CL_GAME_RL", 1);
            mode = 1;
            setCurrentMap(currentMapId);
          } else {
            noSaveDialogOpen = true;
          }
          break;
        case 2:
          DialogMenu.showMore();
          break;
        case 3:
          changeScreen(21);
          break;
        case 4:
          changeScreen(9);
          break;
        case 5:
          changeScreen(10);
          break;
        case 6:
          changeScreen(43);
          break;
      }
    } else {
      return false;
    }
    return true;
  }

  /**
   * Anchors 20 and 24 are TOP|LEFT and TOP|RIGHT, placing the labels in the last text line at the
   * two bottom corners.
   */
  public static final void drawSoftKeys(Graphics g, String leftLabel, String rightLabel, 
      int color, int shadowColor)
  {
    g.setClip(0, 0, 240, 320);
    if (leftLabel != null) {
      DialogBox.drawOutlinedString(g, leftLabel, 0, 320 - Fonts.lineHeight, 
          20, color, shadowColor);
    }
    if (rightLabel != null)
      DialogBox.drawOutlinedString(g, rightLabel, 240, 320 - Fonts.lineHeight, 24, 
          color, shadowColor);
  }

  /**
   * Runs runLoadStep on its own thread until loadStep reaches 100 while the frame thread keeps
   * drawing the loading screen. An exception ends the thread with loadStep below 100, so
   * updateLoading never calls finishScene.
   */
  private static void startLoadingThread() {
    new Thread() {
      public final void run() {
        try {
          while (GameScreen.getLoadStep() < 100)
            GameScreen.runLoadStepTick();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    .start();
  }
  
  /**
   * Sets up the pan on entering screen 17: cameraX and cameraY are the screen center in 8-bit
   * fixed point, the step is viewRange along the angle to the target, and moveSteps is the
   * distance in pixels divided by the step length in pixels. If DialogBox.distance gives 500 for
   * the offset, moveSteps is 500 / 5 = 100 frames.
   */
  private static void updateCameraTarget() {
    cameraX = (Camera.x + 120 << 8);
    cameraY = (Camera.y + 160 << 8);

    int angle = DialogBox.angle(targetX - cameraX, targetY - cameraY);

    moveDx = DialogBox.projectX(viewRange, angle);
    moveDy = DialogBox.projectY(viewRange, angle);

    if (viewRange <= 0) {
      viewRange = 1280;
    }

    int dx = Math.abs(cameraX - targetX) >> 8;
    int dy = Math.abs(cameraY - targetY) >> 8;
    int distance = DialogBox.distance(dx, dy);
    moveSteps = distance / (viewRange >> 8);
  }
  
  /**
   * Each frame moves the camera one step and runs updateScene; when no steps remain it hands over
   * to screen 16 instead. Because moveSteps was truncated, the pan can stop short of the target by
   * less than one step.
   */
  private void stepCameraMove() {
    if (0 == moveSteps) {
      changeScreen(16);
      return;
    }

    moveSteps -= 1;

    cameraX += moveDx;
    cameraY += moveDy;

    Camera.moveTo(cameraX >> 8, cameraY >> 8);
    updateScene();
  }
  
  private void paintScene(Graphics g) {
    paintGameWorld(g);
  }

  /**
   * Rebuilds the actor pool for a freshly loaded map: every slot inactive with its cell mask
   * computed, the player created in shell 0, the camera centered on the player and the map
   * scrolled with a full redraw. It needs the actor data and map that the loading steps provide.
   */
  public static final void resetScene() {
    initActorPool();
    linkActorList();
    for (int i = 0; i < ResourceIds.actorCount; i++) {
      actorActiveSlots[i] = -1;

      readActorBounds(i, Actor.tempBounds);

      actorRegionMask[i] = buildRegionMask(Actor.tempBounds);
    }

    Actor.counter = 0;
    Camera.locked = false;
    Windows.reset();

    // After linkActorList the free list starts at 0, so the player lands in shell 0, where
    // initActorPool put heroActor.
    createActor(playerActorId, true);

    heroActor.activate();
    ItemList.running = false;
    heroActor.centerCamera();
    Camera.follow(false);

    ItemList.actionScriptCount = 0;
    ItemList.moveScriptCount = 0;

    needsRedraw = true;
    Windows.offsetX = 0;
    Windows.offsetY = 0;

    KeyInput.clear();

    mapRenderer.scrollTo(Camera.x, Camera.y, needsRedraw);

    System.gc();

    CraftScreen.player = heroActor;

    // Activates every actor near the camera before the first frame is drawn.
    updateActorsActive();
  }

  /**
   * updateLoading calls this once both loading counters have reached 100.
   */
  public static final void finishScene() {
    resetBanner();
    switch (mode) {
      // New game: screen 4 is entered before the pool is rebuilt, then heroActor.newGame sets up a
      // fresh player.
      case 0:
        changeScreen(4);
        resetScene();
        heroActor.newGame();
        break;
      // Save: the pool is rebuilt, the saved player is applied and its position copied, then the
      // actors of this map get their saved state back.
      case 1:
        resetScene();
        heroActor.restore(SaveStore.savedPlayer);

        heroActor.posX = SaveStore.savedPlayer.posX;
        heroActor.posY = SaveStore.savedPlayer.posY;
        heroActor.centerCamera();
        Camera.follow(false);
        restoreActorStates(currentMapId);
        changeScreen(4);
        break;
      // Map transition: the player keeps its stats but takes the pending position and facing,
      // nearby actors are activated and saved actors restored, and screen 16 is entered instead of
      // 4 when the transition asked to resume the script.
      case 2:
        resetScene();
        heroActor.applyStats(heroActor.stats[37], false);
        heroActor.setPosition(pendingX, pendingY);
        heroActor.setFacing(heroActor.directionFor(pendingFacing));
        heroActor.setState(0, -1, true);
        updateActorsActive();

        restoreActorStates(currentMapId);

        heroActor.centerCamera();
        Camera.follow(false);
        if (pendingResumeScript)
          changeScreen(16);
        else
          changeScreen(4);
    }

    // Item values of type 2 are cleared on every scene load.
    for (int i = 0; i < ItemList.values.length; i++) {
      if (ItemList.types[i] == 2) {
        ItemList.values[i] = 0;
      }
    }

    KeyInput.clear();

    Camera.follow(false);
    // Map 19 is the last entry of sceneNames; there the player is put in state 17 and
    // transitioning hides the HUD and hint images.
    if (currentMapId == 19) {
      showMiniMap = false;
      heroActor.setState(17, -1, true);
      transitioning = true;
    } else {
      transitioning = false;
    }

    mapRenderer.reset();
  }

  /**
   * Entering the loading screen picks a tip, stops audio, loads the HUD images and starts the
   * loader thread.
   */
  private static void startTipScreen() {
    // Rolls from 0 to the last tip index plus 6, that is 0 to 13 for 8 tips. Rolls 8 to 13 map in
    // pairs to tips 1, 4 and 7, so those three are weighted; a roll of 11 gives 11 − 8 = 3, which
    // picks tip 4.
    int tipRoll = DialogBox.random(0, 
        tipTexts.length - 1 + 6);
    if (tipRoll > tipTexts.length - 1) {
      switch (tipRoll - tipTexts.length) {
        case 0:
        case 1:
          tipIndex = 1;
          break;
        case 2:
        case 3:
          tipIndex = 4;
          break;
        case 4:
        case 5:
          tipIndex = 7;
      }
    } else {
      tipIndex = tipRoll;
    }

    messageLines = null;

    // Wrapped to 180 pixels for drawLoading.
    messageLines = DialogBox.splitLines(tipTexts[tipIndex], Fonts.defaultFont,
        180);

    Audio.stop();

    loadHudImages();

    loadStep = 0;
    loadProgress = 0;

    startLoadingThread();
  }

  private static void leaveTipScreen() {
    if (Settings.soundOn) {
      Audio.play(0);
    }
    messageLines = null;
    Windows.clear();
  }

  /**
   * Runs on the frame thread: progress rises by 1 per frame up to 100, so the loading screen lasts
   * at least 100 frames, about 5 seconds, even when the loader is done sooner. It finishes only
   * when loadStep, advanced by the loader thread, has also reached 100.
   */
  private static void updateLoading() {
    loadProgress++;
    loadProgress = Math.min(100, loadProgress);

    if (loadProgress >= 100 && loadStep >= 100) {
      loadProgress = 0;
      finishScene();
    }
  }

  private static void drawLoading(Graphics g) {
    fillBackground(g, 0);

    // Progress 100 is shown as 99; the bottom-center anchor 33 places it against the bottom edge
    // at x 230.
    DialogBox.drawImageNumber(g, smallNumberImage, 
        (loadProgress == 100 ? 99 : loadProgress) + "", 
        230, 320, 33, 16);

    g.setColor(10180602);
    g.drawString("游戏提示", 120, 60, 33);

    DialogBox.drawLines(messageLines, 120, 60 + Fonts.lineHeight + 10, 4252415, -1, 
        33);
  }

  private static void paintLoading(Graphics g) {
    drawLoading(g);
  }

  /**
   * Help shows the first help string, wrapped to 220 pixels and paged 10 lines at a time.
   */
  public static final void loadHelpPage() {
    pageIndex = 0;
    messageLines = null;
    messageLines = DialogBox.splitLines(helpLines[0], Fonts.defaultFont,
        220);
  }

  /**
   * Back returns to whichever screen opened help. Keys 8 and 4 page forward and back within
   * pageCount, which drawHelpPage computes.
   */
  public static final void updateHelpScroll() {
    if (KeyInput.isPressed(8192)) {
      changeScreen(previousScreenId);
    }

    if (KeyInput.isPressed(8)) {
      if (pageIndex < pageCount - 1)
        pageIndex += 1;
    } else if (KeyInput.isPressed(4)) {
      if (pageIndex > 0)
        pageIndex -= 1;
    }
  }

  public static final void paintHelp(Graphics g) {
    fillBackground(g, 0);

    drawHelpPage(g);
    
    drawSoftKeys(g, "", Fonts.softKeyLabels[1], 16764672, 0);
  }

  private static void drawHelpPage(Graphics g) {
    pageCount = ((messageLines.length - 1) / 10 + 1);

    if ((pageIndex >= pageCount) || (pageIndex < 0)) {
      pageIndex = ((pageIndex + pageCount) % pageCount);
    }

    int start = pageIndex * 10;

    for (int i = 0; (i < 10) && (start + i < messageLines.length); i++) {
      DialogBox.drawOutlinedString(g, messageLines[(start + i)], 120, 
          60 + (Fonts.lineHeight + 3) * i, 33, 16764672, -1);

    }

    if (0 != pageIndex) {
      DialogBox.drawOutlinedString(g, "<<", 105, 295, 17, 16764672, -1);
    }

    if (pageIndex != pageCount - 1)
      DialogBox.drawOutlinedString(g, ">>", 135, 295, 17, 16764672, -1);
  }

  /**
   * Same layout as help, taken from the first string of the second list.
   */
  public static final void loadAboutPage() {
    pageIndex = 0;
    messageLines = null;
    messageLines = DialogBox.splitLines(helpLinesSecond[0], Fonts.defaultFont,
        220);
  }

  public static final void clearMessage() {
    messageLines = null;
  }

  /**
   * Same paging and back handling as updateHelpScroll.
   */
  public static final void updateAboutScroll() {
    if (KeyInput.isPressed(8192)) {
      changeScreen(previousScreenId);
    }

    if (KeyInput.isPressed(8)) {
      if (pageIndex < pageCount - 1)
        pageIndex += 1;
    } else if (KeyInput.isPressed(4)) {
      if (pageIndex > 0)
        pageIndex -= 1;
    }
  }

  public static final void paintAbout(Graphics g) {
    fillBackground(g, 0);

    drawHelpPage(g);
    
    drawSoftKeys(g, "", Fonts.softKeyLabels[1], 16764672, 0);
  }

  /**
   * Stops audio and opens a window sized for subMenuItems and centered vertically: with 16-pixel
   * lines it is 3 × 21 + 10 = 73 high and menuY is (320 − 63 − 20) / 2 = 118.
   */
  public static final void openMainMenu() {
    menuIndex = 0;
    Audio.stop();
    menuX = 60;
    menuY = (320 - subMenuItems.length * (Fonts.lineHeight + 5) - 20) / 2;

    Windows.mainWindow = Windows.open(menuX, menuY, 120, 
        subMenuItems.length * (Fonts.lineHeight + 5) + 10, 1,
        -1879048192, 3);
  }

  public static final void closeMainMenu() {
    Windows.close(Windows.mainWindow);
  }

  /**
   * Resume returns to screen 4 or 16 when the menu was opened from one of them, else to 4; back
   * returns to 4.
   */
  public static final void updateMenu() {
    menuIndex = cycleMenuIndex(subMenuItems, menuIndex);

    if (KeyInput.isPressed(20480))
      switch (menuIndex) {
        case -102: 
          CraftScreen.setCraftMode((byte) 0);
          CraftScreen.changeScreen(11);
          changeScreen(20); 
          CraftScreen.cursorIndex = 0;
          KeyInput.clear();
          break;
        case 0:
          if ((previousScreenId == 4) || (previousScreenId == 16))
            changeScreen(previousScreenId);
          else
            changeScreen(4);
          break;
        case 1:
          changeScreen(9);
          break;
        case 2:
          changeScreen(21);
          break;
        case 3:
          unloadScene(true);
          changeScreen(2);
      }
    else if (KeyInput.isPressed(8192))
      changeScreen(4);
  }

  /**
   * The entries are drawn over the world only once Windows.ready is set.
   */
  public static final void paintMenu(Graphics g) {
    paintGameWorld(g);
    g.setClip(0, 0, 240, 320);
    if (!Windows.ready)
      return;
    for (int i = 0; i < subMenuItems.length; i++) {
      int textColor = menuIndex == i ? 16711692 : 16764672;

      DialogBox.drawOutlinedString(g, subMenuItems[i], 120, 
          menuY + 6 + (Fonts.lineHeight + 5) * i, 17, 
          textColor, 9262607);
    }
  }

  /**
   * Any key drops the whole scene, animations and images included, and returns to the title menu.
   */
  private static void updateDeathScreen() {
    if (KeyInput.anyKeyPressed()) {
      KeyInput.clear();
      unloadScene(true);
      changeScreen(2);
    }
  }

  /**
   * The death image loads on the first draw and is kept afterwards.
   */
  private static void drawDeathScreen(Graphics g) {
    fillBackground(g, 0);
    if (deathImage == null) {
      deathImage = DialogBox.loadImage("die");
    }
    g.drawImage(deathImage, 120, 160, 3);
    DialogBox.drawOutlinedString(g, "- 按任意键返回 -", 120, 300, 33, 
        16764672, 9262607);
  }

  /**
   * Preselects 0 when sound is on and 1 when it is off, matching how updateSoundOption reads the
   * choice.
   */
  private static void initSoundOption() {
    if (Settings.soundOn)
      menuIndex = 0;
    else
      menuIndex = 1;
  }

  /**
   * Confirm treats entry 0 as sound on and any other as off, starting or stopping music at once;
   * confirm and back both return to the previous screen.
   */
  private static void updateSoundOption() {
    menuIndex = cycleMenuIndex(TextData.soundOptions, 
        menuIndex);
    if (KeyInput.isPressed(20480)) {
      if (0 == menuIndex) {
        Settings.soundOn = true;
        Audio.play(0);
      } else {
        Settings.soundOn = false;
        Audio.stop();
      }
      changeScreen(previousScreenId);
    } else if (KeyInput.isPressed(8192)) {
      changeScreen(previousScreenId);
    }
  }

  /**
   * Every option is drawn, then the selected one again on top in white with an outline.
   */
  private static void drawSoundOption(Graphics g) {
    fillBackground(g, 0);

    for (int i = 0; i < TextData.soundOptions.length; i++) {
      DialogBox.drawOutlinedString(g, TextData.soundOptions[i], 120, 106 + (Fonts.lineHeight + 5) * i, 
          17, 16764672, -1);
    }
    DialogBox.drawOutlinedString(g, TextData.soundOptions[menuIndex], 120, 
        106 + (Fonts.lineHeight + 5) * menuIndex, 17, 16777215, 
        10441728);
    drawSoftKeys(g, "确定", "取消", 16764672, -1);
  }

  /**
   * Answers the first-run sound question: confirm turns sound on and starts music, back turns it
   * off. Either way the prompt images are dropped and the title menu opens.
   */
  private static void updateSoundPrompt() {
    if (KeyInput.isPressed(20480)) {
      soundPromptImage = null;
      yesImage = null;
      noImage = null;
      Settings.soundOn = true;
      Audio.play(0);
      changeScreen(2);
    } else if (KeyInput.isPressed(8192)) {
      soundPromptImage = null;
      yesImage = null;
      noImage = null;
      Settings.soundOn = false;
      changeScreen(2);
    }
  }

  /**
   * The prompt images load on the first draw; the update clears them, so reopening the prompt
   * loads them again.
   */
  private static void drawSoundPrompt(Graphics g) {
    fillBackground(g, 0);
    if (soundPromptImage == null) {
      soundPromptImage = DialogBox.loadImage("needSound");
      yesImage = DialogBox.loadImage("yes");
      noImage = DialogBox.loadImage("no");
    }
    g.drawImage(soundPromptImage, 120, 130, 3);
    g.drawImage(yesImage, 0, 320, 36);
    g.drawImage(noImage, 240, 320, 40);
  }

  /**
   * Entering screen 4 resets the player's prompt flag, refreshes images and loads the corner hint
   * images once.
   */
  private static void loadTipImages() {
    PlayerData.promptShown = false;
    SoundPlayer.refresh(ResourceIds.images);

    if (leftHintImage == null) {
      leftHintImage = DialogBox.loadImage("tishi1");
      rightHintImage = DialogBox.loadImage("tishi2");
    }
  }

  /**
   * One gameplay frame: update the world, go to the death screen if the player died, otherwise let
   * the skip key fast-forward a cutscene. hadScene is read before updateScene, so only a cutscene
   * that was already running can be skipped.
   */
  private static void runSceneTick() {
    boolean hadScene = currentScene >= 0;

    updateScene();

    if (PlayerData.dead) {
      unloadScene(true);
      // The scene is unloaded before screen 23 opens; leaving the death screen then goes to the
      // title menu.
      changeScreen(23);
      KeyInput.clear();
      return;
    }

    updateSceneDialog(hadScene);
  }

  private static void runSceneLoop() {
    runSceneTick();
  }

  /**
   * Draws the world, the mini map when enabled, and the two corner hints unless transitioning.
   */
  private static void drawDialogScreen(Graphics g) {
    paintGameWorld(g);
    if (showMiniMap) {
      mapRenderer.drawOverlay(g);
    }
    if (!transitioning) {
      g.drawImage(leftHintImage, 0, 320, 36);
      g.drawImage(rightHintImage, 240, 320, 40);
    }
  }

  /**
   * Builds hours, minutes and seconds, leaving out zero hours and zero minutes. 3,725,000 ms is
   * 3725 s, giving 1 hour; the remaining 125 s give 2 minutes; then 5 seconds. Seconds always
   * appear, even when 0.
   */
  private static String formatTime(long millis) {
    String text = "";
    long secs;
    if ((secs = millis / 1000L) / 3600L > 0L) {
      text += secs / 3600L + "小时";
      secs %= 3600L;
    }
    if (secs / 60L > 0L) {
      text += secs / 60L + "分";
      secs %= 60L;
    }
    return text + secs + "秒";
  }
  
  /**
   * Shared base of every world screen: clear, advance the windows, draw map, actors, HUD and
   * banner, then panels and effects. With showPlayTime on it also prints frameTimer as a time and
   * counts it down by 50 ms per frame unless timeFrozen.
   */
  public static final void paintGameWorld(Graphics g) {
    fillBackground(g, 0);
    Windows.update();
    drawSceneLayers(g);
    Windows.drawPanels(g);
    Hud.draw(g);
    Windows.drawEffect(g);

    if (showPlayTime) {
      g.setClip(0, 0, 240, 320);
      g.setColor(16777215);
      g.drawString(formatTime(frameTimer), 235, 10, 24);
      if (!timeFrozen) {
        frameTimer -= 50;
      }
    }
  }

  /**
   * Screen 19: actors and the cutscene advance and the map scrolls, without the death and skip
   * checks of runSceneTick.
   */
  private void updateWorldView() {
    updateActorsActive();
    updateSceneStep();
    mapRenderer.scrollTo(Camera.x, Camera.y, needsRedraw);
    needsRedraw = false;
  }

  private void paintWorldView(Graphics g) {
    paintGameWorld(g);
  }

  /**
   * Loads the title, markup and options of choice set choiceSetIndex, opens the text window at the
   * bottom and an options window centered on y 160; with 16-pixel lines the options window is
   * max(56, 64) = 64 high at y 128. It reads the font from paintGraphics, so it needs a first
   * paint to have happened.
   */
  private static void openChoiceBox() {
    choiceTitle = ResourceIds.choiceTitles[choiceSetIndex];
    choiceSigns = ResourceIds.choiceSigns[choiceSetIndex];
    choiceTexts = ResourceIds.choiceOptions[choiceSetIndex];

    textStart = 0;
    textEnd = choiceTitle.length();
    // Three rows are shown when there are at least three options, otherwise two.
    if (choiceTexts.length >= 3)
      setChoiceRange((byte) 3, (byte) choiceTexts.length);
    else {
      setChoiceRange((byte) 2, (byte) choiceTexts.length);
    }

    Windows.mainWindow = Windows.open(4, 236, 232, 80, 6, 
        Windows.defaultColor, 3);
    textBox = new int[] { 0, 4, 236, 232, 80 };

    int boxHeight = Math.max(
        GameScreen.paintGraphics.getFont().getHeight() * 3 + 8, 64);
    int boxY = 160 - boxHeight / 2;
    Windows.subWindow = Windows.open(20, boxY, 200, boxHeight, 6, Windows.defaultColor, 3);
    choiceBox = new int[] { 0, 20, boxY, 200, boxHeight };

    KeyInput.clear();
  }

  private static void closeChoiceBox() {
    KeyInput.clear();
    Windows.close(Windows.mainWindow);
    Windows.close(Windows.subWindow);
  }

  /**
   * Also resets the selection to the first option and the scroll to the top.
   */
  private static void setChoiceRange(byte start, byte end) {
    visibleStart = start;
    visibleEnd = end;
    selectionY = 0;
    scrollOffset = 0;
  }

  /**
   * Actors keep updating while the box is open; input waits until the windows are ready.
   */
  private static void updateChoiceBox() {
    updateActors();

    if (!Windows.ready)
      return;
    if (KeyInput.isPressed(1)) {
      selectionY -= 1;

      if ((selectionY < visibleEnd - visibleStart) && 
          (scrollOffset >= visibleEnd - visibleStart)) {
        scrollOffset = (byte) (scrollOffset - 1);
      }
      // Moving up from the first option wraps to the last one with the list scrolled to its end.
      if (selectionY == -1) {
        selectionY = choiceTexts.length - 1;
        scrollOffset = (byte)(visibleEnd - visibleStart);
      }

      KeyInput.clear();
    } else if (KeyInput.isPressed(2)) {
      // Moving down scrolls once the selection passes the visible rows. With 5 options and 3 rows,
      // selecting 3 sets scrollOffset 1 and selecting 4 sets 2, showing options 2 to 4; moving
      // past 4 wraps to 0 with scroll 0.
      selectionY += 1;

      if ((selectionY >= visibleStart) && 
          (selectionY <= visibleEnd) && 
          (scrollOffset + visibleStart < visibleEnd)) {
        scrollOffset = (byte)(scrollOffset + 1);
      }
      if (selectionY == choiceTexts.length) {
        selectionY = 0;
        scrollOffset = 0;
      }
      KeyInput.clear();
    }
    // Key 8 shows the next page of a title longer than the box, or starts again from the first
    // page after the last.
    if (KeyInput.isPressed(8)) {
      if (textEnd == choiceTitle.length()) {
        textStart = 0;
        textEnd = choiceTitle.length();
      } else {
        textStart = textEnd;
        textEnd = choiceTitle.length();
      }
      KeyInput.clear();
    }
    // Confirm records the option index for choice set choiceSetIndex and returns control to screen
    // 16.
    if ((KeyInput.isPressed(16384)) && 
        (selectionY != -1)) {
      ResourceIds.choiceResults[choiceSetIndex] = selectionY;
      changeScreen(16);

      KeyInput.clear();
    }
  }

  private static void paintChoiceBox(Graphics g) {
    paintGameWorld(g);
    if (Windows.ready) {
      drawDialogText(g, choiceTitle, choiceSigns, 4, 
          textBox, 65535);
      drawChoiceItems(g, choiceBox, 16777215, 0);
    }
  }

  /**
   * Draws visibleStart rows starting at scrollOffset, one line height apart; the selected option
   * uses 65535 instead of color.
   */
  private static void drawChoiceItems(Graphics g, int[] box, int color, int shadowColor)
  {
    int x = box[1];
    int y = box[2] + 3;
    int width = box[3];
    int lineSpacing = Fonts.lineHeight;
    for (int i = scrollOffset; i < visibleStart + scrollOffset; i++)
    {
      if (selectionY == i) {
        DialogBox.drawStringInBox(g, choiceTexts[i], x, y + lineSpacing * (i - scrollOffset), 
            width, Fonts.lineHeight, 65535, shadowColor);
      }
      else
      {
        DialogBox.drawStringInBox(g, choiceTexts[i], x, y + lineSpacing * (i - scrollOffset), 
            width, Fonts.lineHeight, color, shadowColor);
      }
    }
  }

  /**
   * Draws text from textStart to textEnd into the box, wrapping at its right edge and at newline
   * signs. Once maxLines wraps have happened it sets textEnd to the current index, which also ends
   * the loop, so that character starts the next page. It takes its text and signs as arguments,
   * unlike drawDialogTextBox, and has no face sign.
   */
  private static void drawDialogText(Graphics g, String text, short[] signs, int maxLines, int[] box, int shadowColor)
  {
    int x = box[1];
    int y = box[2] + 3;
    int lines = 0;
    g.setColor(dialogColor);
    g.setFont(Fonts.defaultFont);
    for (int charIndex = textStart; charIndex < textEnd; charIndex++) {
      boolean isNewline = false;
      int signPos = 0;
      // Signs are triples of character index, type and argument; only the first triple matching
      // this index is applied.
      for (int signIdx = 0; signIdx < signs.length / 3; signIdx++, signPos += 3) {
        if (charIndex != signs[signPos])
          continue;
        switch (signs[(signPos + 1)]) {
          case 0:
            isNewline = true;
            break;
          case 1:
            break;
          case 2:
            short i = signs[(signPos + 2)];
            g.setColor(getSignColor(i));
            g.setFont(getSignFont(i));
            break;
          case 3:
            g.setColor(getSignColor(0));
            g.setFont(getSignFont(0));
            break;
          default:
            System.out.println("matchDialogSign():no match the dialog text sign = " + signs[(signIdx + 1)]);
        }

        break;
      }

      char charAt = text.charAt(charIndex);
      // A wrap happens when a sign asks for one or when the next glyph would cross box[1] +
      // box[3].
      if ((isNewline) || (x + g.getFont().charWidth(charAt) > box[1] + box[3]))
      {
        lines++;
        x = box[1];
        y += Fonts.lineHeight;
        if (lines >= maxLines) {
          textEnd = charIndex;
          continue;
        }
      }
      savedColor = g.getColor();
      // A non-negative shadowColor first draws the glyph shifted one pixel in each of four
      // directions, giving an outline; -1 turns it off.
      if (shadowColor >= 0) {
        g.setColor(shadowColor);
        g.drawChar(charAt, x + 1, y, 20);
        g.drawChar(charAt, x - 1, y, 20);
        g.drawChar(charAt, x, y + 1, 20);
        g.drawChar(charAt, x, y - 1, 20);
      }

      g.setColor(savedColor);
      g.drawChar(charAt, x, y, 20);

      x += g.getFont().charWidth(charAt);
      if (charIndex == text.length() - 1)
        textEnd = text.length();
    }
  }

  /**
   * Creates the speaker portrait at x 32, or 208 when dialogFlag is 1, at y 247. Nothing happens
   * when action is -1 or no portrait id is set, and an existing portrait is kept until
   * closeDialogBox releases it.
   */
  public static final void openPortrait(int action) {
    if ((action == -1) || (ResourceIds.portraitId < 0)) {
      return;
    }
    short slot = ResourceIds.portraitId;
    int x = 32;
    if (dialogFlag == 1) {
      x = 208;
    }

    if (portrait == null)
      portrait = new Selector(ResourceIds.animations[slot], 
          x, 247, action);
  }

  /**
   * Reads the speaker, text and markup for the current dialog, takes the whole text as the page
   * range and opens a window: styles 0, 2 and 3 at the bottom, style 1 in the middle. Text starts
   * white.
   */
  private static void openDialogBox() {
    dialogActor = ItemList.findActor(dialogActorIndex);
    dialogText = ItemList.texts[dialogTextIndex];
    dialogSigns = ItemList.textSigns[dialogTextIndex];
    openPortrait(dialogIndex);
    textStart = 0;
    textEnd = dialogText.length();
    dialogColor = 16777215;

    switch (dialogStyle) {
      case 0:
      case 2:
      case 3:
        Windows.mainWindow = Windows.open(4, 248, 232, 64, 6, 
            Windows.defaultColor, 3);

        textBox = new int[] { 0, 4, 248, 232, 64 };
        break;
      case 1:
        Windows.mainWindow = Windows.open(8, 120, 224, 80, 6, 
            Windows.defaultColor, 3);

        textBox = new int[] { 0, 8, 120, 224, 80 };
    }
  }

  private static void closeDialogBox()
  {
    if (dialogActor != null) {
      dialogActor = null;
    }
    dialogText = null;
    dialogSigns = null;
    textBox = null;
    if (portrait != null) {
      portrait.release();
      portrait = null;
    }
  }

  /**
   * Calls only update on each active actor, without the activation, script, movement and collision
   * steps of updateActorsActive. The next index goes into drawCursor first, so the walk goes on
   * even if the update unlinks the actor.
   */
  public static final void updateActors() {
    for (int i = firstActorIndex; i >= 0; i = drawCursor) {
      drawCursor = nextActorIndex[i];
      Actor actor = actorPool[i];
      actor.update();
    }
  }

  /**
   * Style 2 presses confirm by itself: after more than 18 frames without confirm, about a second,
   * it sets the 16384 bit in KeyInput.state. Confirm on the last page closes the window and hands
   * back to screen 16; otherwise it moves to the next page and carries the color over.
   */
  private static void updateDialogBox() {
    updateActors();
    if (!Windows.ready)
      return;
    switch (dialogStyle)
    {
      case 2:
        if (KeyInput.isPressed(16384)) {
          keyHoldTimer = 0;
        } else {
          keyHoldTimer += 1;
          if (keyHoldTimer > 18) {
            keyHoldTimer = 0;
            KeyInput.state |= 16384;
          }
        }

        break;
    }

    if (KeyInput.isPressed(16384)) {
      if (textEnd == dialogText.length()) {
        Windows.close(Windows.mainWindow);
        changeScreen(16);
      } else {
        textStart = textEnd;
        textEnd = dialogText.length();
        dialogColor = savedColor;
      }
      KeyInput.clear();
    }
  }

  /**
   * Style 1 draws only text. Styles 0 and 3 add the portrait, mirrored when dialogFlag is not 0,
   * in which case a small arrow also jitters 1 to 3 pixels at the lower right. Style 2 draws
   * nothing over the world.
   */
  private static void paintDialogBox(Graphics g) {
    paintGameWorld(g);

    switch (dialogStyle) {
      case 1:
        if (Windows.ready) {
          drawDialogTextBox(g, 2, -1, textBox, 14299509);
        }

        break;
      case 0:
      case 3:
        if (dialogFlag == 0) {
          if (Windows.ready) {
            if (portrait != null) {
              drawPanel(g, portrait);
            }
            drawDialogTextBox(g, 2, -1, textBox, 14299509);

          }

        }
        else if (Windows.ready) {
          if (portrait != null) {
            portrait.mirror = -1;

            drawPanel(g, portrait);
          }
          drawDialogTextBox(g, 2, -1, textBox, 14299509);
          g.drawImage(arrowImage, 236, 312 - 
              DialogBox.random(1, 3), 40);
        }

        break;
      case 2:
    }
  }

  /**
   * Same paging as drawDialogText, but for dialogText and dialogSigns with a 4-pixel inset. A
   * highlightRow above 0 first fills that row red. Sign type 1 switches to the color of style 3
   * and sets the speaker's face to the argument minus one. The last color is kept in savedColor
   * for the next page.
   */
  public static final void drawDialogTextBox(Graphics g, int maxLines, int highlightRow, int[] box, int shadowColor)
  {
    int x = box[1] + 4;
    int y = box[2] + 4;
    int lines = 0;
    if (highlightRow > 0) {
      g.setColor(16711680);
      g.fillRect(x, y + highlightRow * Fonts.lineHeight, box[3], 
          Fonts.lineHeight);
    }
    g.setColor(dialogColor);

    g.setFont(Fonts.defaultFont);

    for (int charIndex = textStart; charIndex < textEnd; charIndex++) {
      boolean needsWrap = false;
      int signPos = 0;
      for (int signIdx = 0; signIdx < dialogSigns.length / 3; signIdx++, signPos += 3) {
        if (charIndex != dialogSigns[signPos])
          continue;
        switch (dialogSigns[(signPos + 1)]) {
          case 0:
            needsWrap = true;
            break;
          case 1:
            g.setColor(getSignColor(3));
            if (dialogActor != null)
              dialogActor.setFace(dialogSigns[(signPos + 2)] - 1);
            break;
          case 2:
            short i = dialogSigns[(signPos + 2)];
            g.setColor(getSignColor(i));
            g.setFont(getSignFont(i));
            break;
          case 3:
            g.setColor(getSignColor(0));
            g.setFont(getSignFont(0));
            break;
          default:
            System.out.println("matchDialogSign():no match the dialog text sign = " + dialogSigns[(signIdx + 1)]);
        }

        break;
      }

      char charAt = dialogText.charAt(charIndex);
      if ((needsWrap) || (x + g.getFont().charWidth(charAt) > box[1] + box[3]))
      {
        lines++;
        x = box[1] + 4;
        y += Fonts.lineHeight;
        if (lines >= maxLines) {
          textEnd = charIndex;
          continue;
        }
      }
      savedColor = g.getColor();
      if (shadowColor >= 0) {
        g.setColor(shadowColor);
        g.drawChar(charAt, x + 1, y, 20);
        g.drawChar(charAt, x - 1, y, 20);
        g.drawChar(charAt, x, y + 1, 20);
        g.drawChar(charAt, x, y - 1, 20);
      }

      g.setColor(savedColor);
      g.drawChar(charAt, x, y, 20);

      x += g.getFont().charWidth(charAt);
      if (charIndex == dialogText.length() - 1)
        textEnd = dialogText.length();
    }

    savedColor = g.getColor();
  }

  /**
   * textStyles[id] holds a color id at [0] and a font id at [1]; font 1 is bold, 2 large, and any
   * other value the default font.
   */
  public static final Font getSignFont(int signId)
  {
    switch (ResourceIds.textStyles[signId][1]) {
      case 0:
        return Fonts.defaultFont;
      case 1:
        return Fonts.boldFont;
      case 2:
        return Fonts.largeFont;
    }
    return Fonts.defaultFont;
  }

  /**
   * Color id 0 gives white, 0xFFFFFF; other ids index Fonts.colors.
   */
  public static final int getSignColor(int signId)
  {
    short colorId = ResourceIds.textStyles[signId][0];
    switch (colorId) {
      case 0:
        return 16777215;
    }
    return Fonts.colors[colorId];
  }

  /**
   * -1 is treated as 0, and 0 gives 20; other ids index Fonts.sizes.
   */
  public static final int getSignSize(int signId)
  {
    if (signId == -1) {
      signId = 0;
    }
    switch (signId) {
      case 0:
        return 20;
    }
    return Fonts.sizes[signId];
  }

  /**
   * Updates, then draws, and reports whether the panel has reached state 4; a null panel gives
   * false.
   */
  public static final boolean drawPanelAndCheck(Graphics g, Selector panel)
  {
    if (panel == null) {
      return false;
    }
    panel.update();
    panel.draw(g);

    if (panel.hasState(4)) {
      return true;
    }
    return false;
  }

  /**
   * Refreshes the images first and draws before updating, the reverse order of drawPanelAndCheck.
   */
  public static final void drawPanel(Graphics g, Selector panel)
  {
    SoundPlayer.refresh(ResourceIds.images);

    if (panel == null) {
      return;
    }
    panel.draw(g);
    panel.update();
  }

  private static void stopSceneActors()
  {
    ItemList.running = false;
    KeyInput.clear();
  }

  /**
   * Screen 16 advances ItemList each frame; paintMapTick draws the world under it.
   */
  private static void updateMapTick() {
    ItemList.update();
  }

  private static void paintMapTick(Graphics g) {
    paintGameWorld(g);
  }

  /**
   * Each frame updates, then draws, the current screen. The draw runs only if the update kept the
   * same screenId, because a change may have freed images the old draw needs; the new screen gets
   * its first draw next frame.
   */
  public final void paint(Graphics g)
  {
    if (!running) {
      return;
    }
    paintGraphics = g;
    directGraphics = DirectUtils.getDirectGraphics(paintGraphics);
    Windows.frameStamp = Windows.stamp();
    // While paused nothing else updates, except that the loading screen keeps counting. Back
    // resumes, resetting the player's state on screen 16 and restarting music when sound is on.
    if (paused) {
      fillBackground(paintGraphics, 0);
      if (3 == screenId) {
        updateLoading();
      }
      // The pause image loads on the first paused frame and is drawn from the next one.
      if (pauseImage == null) {
        pauseImage = DialogBox.loadImage("pause");
      } else {
        paintGraphics.drawImage(pauseImage, 120, 160, 3);
        paintGraphics.setColor(39679);
        paintGraphics.drawString("返回", 240, 317, 40);
      }
      if (KeyInput.isPressed(8192)) {
        KeyInput.clear();
        if ((heroActor != null) && (16 == screenId)) {
          heroActor.setState(0, -1, true);
        }
        if (Settings.soundOn) {
          Audio.play(0);
        }
        paused = false;
      }
      return;
    }
    
    g.setFont(Fonts.defaultFont);
    switch (screenId) {
      case 0:
        updateLogo();
        if (screenId == 0)
          drawLogo(paintGraphics);
        return;
      case 2:
        updateTitleMenu();
        if (screenId == 2)
          drawTitleMenu(paintGraphics);
        return;
      case 3:
        updateLoading();
        if (screenId == 3)
          paintLoading(paintGraphics);
        return;
      case 4:
        runSceneLoop();
        if (screenId == 4) 
          drawDialogScreen(paintGraphics); 
        return;
      case 7:
        updateMenu();
        if (screenId == 7)
          paintMenu(paintGraphics);
        return;
      case 9:
        updateHelpScroll();
        if (screenId == 9)
          paintHelp(paintGraphics);
        return;
      case 10:
        updateAboutScroll();
        if (screenId == 10)
          paintAbout(paintGraphics);
        return;
      case 14:
        updateQuestPage();
        if (14 == screenId)
          paintQuestPage(paintGraphics);
        return;
      case 15:
        updateDialogBox();
        if (screenId == 15)
          paintDialogBox(paintGraphics);
        return;
      case 16:
        updateMapTick();
        if (screenId == 16)
          paintMapTick(paintGraphics);
        return;
      case 17:
        stepCameraMove();
        if (screenId == 17)
          paintScene(paintGraphics);
        return;
      case 18:
        updateChoiceBox();
        if (screenId == 18) 
          paintChoiceBox(paintGraphics); 
        return;
      case 19:
        updateWorldView();
        if (screenId == 19)
          paintWorldView(paintGraphics);
        return;
      case 20:
        updateOverlay();
        if (screenId == 20)
          paintOverlay(paintGraphics);
        return;
      case 21:
        updateSoundOption();
        if (screenId == 21)
          drawSoundOption(paintGraphics);
        return;
      case 22:
        updateSoundPrompt();
        if (screenId == 22)
          drawSoundPrompt(paintGraphics);
        return;
      case 23:
        updateDeathScreen();
        if (screenId == 23)
          drawDeathScreen(paintGraphics);
        return;
      case 30:
        updateBuyMenu();
        if (screenId == 30)
          paintBuyMenu(paintGraphics);
        return;
      case 31:
        updateLevelSelect();
        if (screenId == 31)
          paintLevelSelect(paintGraphics);
        return;
      case 33: 
        updateFinalPrompt();
        if (33 == screenId)
          paintDeathPrompt(paintGraphics);
        return;
      case 40:
        updateStartScreen();
        if (screenId == 40)
          DialogMenu.drawStartScreen(paintGraphics);
        return;
      case 42:
        updateMoreScreen();
        if (42 == screenId)
          DialogMenu.drawMoreScreen(paintGraphics);
        return;
      case 43:
        updateExitScreen();
        if (screenId == 43)
          DialogMenu.drawExitScreen(paintGraphics);
        return;
    }
  }

  /**
   * Screen 40 comes first. Choice 0 goes to the sound prompt; any other takes the sound setting
   * from the start screen and goes straight to the title menu.
   */
  public static final void updateStartScreen() {
    if (DialogMenu.finished) {
      DialogMenu.finished = false;
      if (DialogMenu.choice == 0) {
        changeScreen(22);
      } else {
        Settings.soundOn = DialogMenu.soundChoice;
        changeScreen(2);
      }
    } else {
      DialogMenu.updateStartScreen();
    }
  }

  /**
   * Screen 42 either resumes play on screen 4, restarting music when sound is on, or returns to
   * the title menu.
   */
  public static final void updateMoreScreen() {
    if (DialogMenu.finished) {
      DialogMenu.finished = false;
      if (DialogMenu.resumeGame) {
        if (Settings.soundOn)
          Audio.play(0);
        changeScreen(4);
      } else {
        changeScreen(2);
      }
    } else
      DialogMenu.updateMoreScreen();
  }
  
  /**
   * Confirm destroys the app and stops the frame loop; back returns to the title menu.
   */
  private static void updateExitScreen() {
    if (KeyInput.isPressed(20480)) {
      exitApp();
      running = false;
    }
    if (KeyInput.isPressed(8192))
      changeScreen(2);
  }

  private static void pauseMusic() {
    if (Settings.soundOn)
      Audio.stop();
  }

  private static void resumeMusic() {
    if (Settings.soundOn)
      Audio.play(0);
  }

  /**
   * Drops all input while inputLocked. Screens 40 and above also get the raw key code. A negative
   * code is made positive before it is mapped to a mask.
   */
  public final void keyPressed(int key) {
    if (inputLocked)
      return;
    if (screenId >= 40) {
      DialogMenu.handleKey(key);
    }
    pressKey(KeyInput.toMask(Math.abs(key)));
  }

  /**
   * Adds the key's bits to KeyInput.state; they stay set until releaseKey or KeyInput.clear.
   */
  public static final void pressKey(int mask)
  {
    KeyInput.state |= mask;

    if (Debug.keyLog) {
      System.out.print("press -----> ");
    }
    KeyInput.update(KeyInput.state);
  }

  public final void keyReleased(int key)
  {
    if (inputLocked)
      return;
    releaseKey(KeyInput.toMask(key));
  }

  /**
   * Removes the key's bits from KeyInput.state and passes the new state on.
   */
  public static final void releaseKey(int mask)
  {
    KeyInput.state &= ~mask;

    if (Debug.keyLog) {
      System.out.print("release <----- ");
    }
    KeyInput.update(KeyInput.state);
  }

  /**
   * Frame loop: read input, paint synchronously through serviceRepaints, then yield until 50 ms
   * after the frame began, so at most 20 frames run per second, and fewer when a frame takes
   * longer.
   */
  public final void run() {
    while (running) {
      long deadline = System.currentTimeMillis() + 50L;

      KeyInput.tick();

      repaint();
      serviceRepaints();

      while (deadline > System.currentTimeMillis()) {
        Thread.yield();
      }
    }
    if (!running)
      exitApp();
  }

  public static final void exitApp()
  {
    CMIDlet.midlet.destroyApp(true);
  }

  /**
   * Also resets the clip to the whole 240×320 screen, which the drawing that follows relies on.
   */
  public static final void fillBackground(Graphics g, int color)
  {
    g.setColor(color);
    g.setClip(0, 0, 240, 320);
    g.fillRect(0, 0, 240, 320);
  }

  /**
   * One loading step, run on the loader thread. Only steps 1, 15, 25, 59 and 80 do work, and every
   * call advances loadStep by one, so loading ends after 100 calls. The order matters: the old
   * scene and the previous map's animations are freed first, then map and scripts load, then the
   * animation ids, the animations, and finally the scenes and mini map.
   */
  private static int runLoadStep()
  {
    long freeBefore = 0L;
    if (loadStep == 1) {
      unloadScene(false);

      // lastMapId is -1 only before the first map load.
      if (lastMapId != -1) {

        lastMapAnimationIds = SoundPlayer.idsForMap(lastMapId);

        SoundPlayer.unload(lastMapAnimationIds, ResourceIds.animations, 
            ResourceIds.images);
      }
      System.gc();
    } else if (loadStep == 15) {
      freeBefore = Runtime.getRuntime().freeMemory();

      MapLoader mapLoader = MapLoader.getInstance();
      mapLoader.load(currentMapId, "/bin/map.bin");

      mapRenderer = new ScrollState(mapLoader);
      System.out.println("Map Mem  :" + (freeBefore - Runtime.getRuntime().freeMemory()) / 1023L + "k");

      ItemList.load(currentMapId);
    } else if (loadStep == 25) {
      // Must come after step 15 and before 59, which loads the animations listed here.
      mapAnimationIds = SoundPlayer.idsForMap(currentMapId);
    } else if (loadStep == 59) {
      freeBefore = Runtime.getRuntime().freeMemory();

      SoundPlayer.load("/bin/animation.bin", 
          mapAnimationIds, ResourceIds.animations, 
          ResourceIds.images);
      SoundPlayer.refresh(ResourceIds.images);
      loadStep = 59;
      System.out.println("Animation Mem  :" + (freeBefore - Runtime.getRuntime().freeMemory()) / 1023L + "k");
    } else if (loadStep == 80) {
      freeBefore = Runtime.getRuntime().freeMemory();

      dataManager.loadScenes(currentMapId);
      ScrollState.makeMiniMap(currentMapId);
      System.out.println("Scenes+Script Mem  :" + (freeBefore - Runtime.getRuntime().freeMemory()) / 1023L + "k");
    }

    loadStep++;
    return loadStep;
  }

  /**
   * True when any bit of flag is set in ResourceIds.flags.
   */
  public static final boolean testFlag(byte flag)
  {
    if ((ResourceIds.flags & flag) != 0) {
      return true;
    }
    return false;
  }

  /**
   * Drops per-map data: actor tables, scene and script tables and the craft selector, plus
   * animations and images when all is true. Actor updates fail afterwards, so the loading steps
   * must rebuild the scene before a world screen runs again.
   */
  public static final void unloadScene(boolean all) {
    ResourceIds.actorData = null;

    ResourceIds.actorOffsets = null;

    actorActiveSlots = null;
    actorRegionMask = null;

    // Releases through ScrollState.current, the renderer most recently created.
    if (mapRenderer != null) {
      ScrollState.current.release(all);
    }

    unloadAnimations(all);

    Hud.reset();

    ResourceIds.sceneLengths = null;
    ResourceIds.sceneActorCounts = null;
    ResourceIds.sceneActors = null;
    ResourceIds.sceneData = null;

    currentScene = -1;
    sceneFrame = -1;
    lastActorSlot = -1;

    ItemList.scriptData = null;
    ItemList.scriptIndex = null;
    ItemList.texts = null;

    if (CraftScreen.selector != null) {
      CraftScreen.selector.release();
      CraftScreen.selector = null;
    }

    System.gc();
  }

  /**
   * With all false it keeps every animation and image.
   */
  public static final void unloadAnimations(boolean all) {
    if (all) {
      for (int i = 0; i < ResourceIds.animationCount; i++) {
        if (ResourceIds.animations[i] != null) {
          ResourceIds.animations[i].release();
          ResourceIds.animations[i] = null;

          System.out.println("DEBUG >>\u3000realse animation[" + i + "].");
        }
      }
      for (int i = 0; i < ResourceIds.images.length; i++) {
        if (ResourceIds.images[i] != null) {
          ResourceIds.images[i].release();
          ResourceIds.images[i] = null;
        }
      }

      MapLoader.cache = null;
    }
  }

  /**
   * Word 0 of an actor's record indexes ResourceIds.classIds; a negative index gives -1.
   */
  public static final short getActorSlot(int index)
  {
    if (index < 0) return -1;
    return ResourceIds.actorData[0 + ResourceIds.actorOffsets[index]];
  }

  /**
   * Prepares pendingClassId from an existing actor's class, for an actor created with no data
   * slot.
   */
  public static final void setActorClassId(int index) {
    pendingClassId = ResourceIds.classIds[getActorSlot(index)];
  }

  /**
   * Takes the head of the free list, builds an object there through initActorShell and, if the
   * actor's init accepts, moves the shell to the head of the active list and records it for the
   * slot. From a fresh list: shell 0 is taken, freeActorIndex becomes 1, prevActorIndex[1] becomes
   * -1 and firstActorIndex becomes 0. A slot below 0 makes an actor with no data record.
   */
  public static final Actor createActor(int slot, boolean force) {
    Debug.check(freeActorIndex >= 0, "No available actor shells!");

    Debug.check((slot < 0) || (actorActiveSlots[slot] < 0), 
        "actor #" + slot + " has been already activated.");

    short shell = (short)freeActorIndex;

    initActorShell(slot, shell, force);

    if (shell < 0) {
      return null;
    }

    // When init refuses, the shell stays in the free list and null is returned.
    if (actorPool[shell].init(shell, slot, force)) {
      if (slot >= 0) {
        actorActiveSlots[slot] = shell;
      }
      freeActorIndex = nextActorIndex[shell];
      if (freeActorIndex >= 0) {
        prevActorIndex[freeActorIndex] = -1;
      }
      nextActorIndex[shell] = firstActorIndex;
      if (firstActorIndex >= 0) {
        prevActorIndex[firstActorIndex] = shell;
      }
      firstActorIndex = shell;

      Debug.countActive();
      return actorPool[shell];
    }

    return null;
  }

  /**
   * Chooses the object type for a shell from the class id, read from the slot's record or from
   * pendingClassId. It returns early, leaving the shell's old object, when a slotless actor is not
   * forced, when the record has flag 0x2 and force is false, or when the class id is negative.
   */
  public static final void initActorShell(int slot, int shellIndex, boolean force) {
    int classId = 0;

    if ((slot < 0) && (!force)) {
      return;
    }

    if (slot >= 0) {
      // Word 2 of a record holds its flags.
      if ((ResourceIds.actorData[2 + ResourceIds.actorOffsets[slot]] & 0x2) != 0) {
        if (!force) {
          return;
        }
      }

      short slotValue = ResourceIds.actorData[0 + ResourceIds.actorOffsets[slot]];

      classId = ResourceIds.classIds[slotValue];
    } else {
      classId = pendingClassId;
    }
    if (classId < 0) {
      Debug.log("ClassID 不存在 ");
      return;
    }

    switch (classId) {
      case 3:
      case 7:
      case 8:
      case 103:
      case 104:
      case 202:
      case 203:
      case 204:
      case 1000:
        actorPool[shellIndex] = new SpriteActor();
        break;
      case 4:
      case 113:
      case 114:
      case 221:
        actorPool[shellIndex] = new MonsterActor();
        actorPool[shellIndex].color = 16729344;
        break;
      case 9:
      case 213:
      case 222:
        actorPool[shellIndex] = new SpriteActor();
        actorPool[shellIndex].color = 16776960;
        break;
      case 100:
      case 101:
      case 105:
      case 110:
        actorPool[shellIndex] = new MonsterActor();
        actorPool[shellIndex].color = 16725815;
        break;
      case 102:
        actorPool[shellIndex] = new MonsterActor();
        break;
      case 111:
        actorPool[shellIndex] = new MonsterActor();
        actorPool[shellIndex].color = 16711935;
        break;
      default:
        // The player object in shell 0 is kept instead of being replaced by a plain Actor.
        if (actorPool[shellIndex] == heroActor) break;
        actorPool[shellIndex] = new Actor();
        if (classId == 81) {
          actorPool[shellIndex].color = 712478;
        }

        break;
    }

    // Every object built here starts in state -1, as linkActorList sets for all shells.
    actorPool[shellIndex].state = -1;

    if (pendingClassId >= 0)
      pendingClassId = -1;
  }

  /**
   * Unlinks a shell from the active list and pushes it onto the free list if its deactivate
   * agrees; the object stays in actorPool. With active list 3 → 7 → 2, releasing 7 sets next[3] to
   * 2 and prev[2] to 3, and 7 becomes the free head.
   */
  public static final Actor releaseActor(int shell)
  {
    int slotId = actorPool[shell].id;
    Debug.check((slotId < 0) || (actorActiveSlots[slotId] >= 0), 
        "actor " + slotId + " has not been activated yet.");

    if (actorPool[shell].deactivate()) {
      if (slotId >= 0) {
        actorActiveSlots[slotId] = -1;
      }

      if (prevActorIndex[shell] >= 0)
        nextActorIndex[prevActorIndex[shell]] = nextActorIndex[shell];
      else {
        firstActorIndex = nextActorIndex[shell];
      }

      if (nextActorIndex[shell] >= 0) {
        prevActorIndex[nextActorIndex[shell]] = prevActorIndex[shell];
      }

      prevActorIndex[shell] = -1;
      nextActorIndex[shell] = freeActorIndex;
      if (freeActorIndex >= 0) {
        prevActorIndex[freeActorIndex] = shell;
      }
      freeActorIndex = shell;
      Debug.activeCount--;
      if (Debug.enabled) {
        Debug.log(" -- _active_actors_count " + Debug.activeCount);
      }
      return actorPool[shell];
    }

    return null;
  }

  /**
   * Creates and activates the slot's actor if needed, regardless of its distance from the camera,
   * and returns it.
   */
  public static final Actor activateActor(int slot) {
    if (actorActiveSlots[slot] < 0) {
      createActor(slot, true).activate();
    }

    return actorPool[actorActiveSlots[slot]];
  }

  /**
   * Draw order: map, windows under actors, actors by depth, then HUD and map banner unless
   * transitioning.
   */
  public static final void drawSceneLayers(Graphics g)
  {
    mapRenderer.draw(g, Camera.x, Camera.y);

    Windows.drawUnderActors(g);

    drawActors(g);

    if (transitioning)
      return;
    drawHud(g);

    drawBanner(g, currentMapId);
  }

  public static final void resetBanner() {
    showBanner = true;
    bannerOffset = 0;
    bannerPhase = 0;
    bannerTimer = 0;
  }

  /**
   * Slides the map name up through a one-line band at y 106. Phase 0 moves it 1 pixel a frame
   * until it is fully in, phase 1 holds it 17 frames, phase 2 moves it 3 pixels a frame until it
   * has left. With a 16-pixel font the band is 19 high, sliding in takes 19 frames and sliding out
   * 7.
   */
  public static final void drawBanner(Graphics g, int index)
  {
    if (showBanner) {
      g.setColor(16777215);
      // Metrics come from the font in use before the banner font is set, and that font is put back
      // at the end.
      Font font = g.getFont();
      g.setFont(Fonts.bannerFont);
      g.setClip(0, 106, 240, font.getHeight() + 3);

      if (0 == bannerPhase) {
        bannerOffset += 1;
        if (bannerOffset >= font.getHeight() + 3)
          bannerPhase = 1;
      }
      else if (1 == bannerPhase) {
        if (bannerTimer++ > 15) {
          bannerPhase = 2;
          bannerTimer = 0;
        }

      }
      else if (2 == bannerPhase) {
        bannerOffset += 3;
        if (bannerOffset > 2 * (font.getHeight() + 3)) {
          showBanner = false;
        }

      }

      DialogBox.drawOutlinedString(g, sceneNames[index], 120, 
          106 + font.getHeight() + 3 - bannerOffset, 
          17, 2748566, 4473157);

      g.setFont(font);
    }
  }

  /**
   * Builds a draw list of active actors with a drawOrder of 0 or more that pass
   * hasFlags(-2147483640), inserting in ascending drawOrder, then draws each and adds it to the
   * mini map. A new actor goes before equal orders already listed: inserting 5, 2 and then another
   * 5 gives 2, the second 5, the first 5.
   */
  public static final void drawActors(Graphics g)
  {
    int sortHead = -1;

    for (int i = firstActorIndex; i >= 0; i = nextActorIndex[i]) {
      int order = actorPool[i].drawOrder;

      if ((order >= 0) && 
          (actorPool[i].hasFlags(-2147483640))) {
        int cur = sortHead;
        int prev = -1;
        while ((cur >= 0) && (actorPool[cur].drawOrder < order)) {
          prev = cur;
          cur = drawNextIndex[cur];
        }

        if (prev < 0) {
          sortHead = i;
        } else {
          drawNextIndex[prev] = i;
        }

        drawNextIndex[i] = cur;
      }
    }

    drawCursor = sortHead;
    while (drawCursor >= 0) {
      actorPool[drawCursor].draw(g);
      mapRenderer.addMiniMapDot(actorPool[drawCursor]);

      drawCursor = drawNextIndex[drawCursor];
    }
  }

  /**
   * Updates actors, then either advances a running cutscene or sets camera following: off during a
   * camera pan or while move scripts run, on otherwise. It then scrolls the map and clears
   * needsRedraw, so a full redraw request lasts one frame.
   */
  public static final void updateScene()
  {
    updateActorsActive();

    if (currentScene >= 0) {
      updateSceneStep();
    } else if (screenId == 17) {
      Camera.follow(false);
    } else {
      if (ItemList.moveScriptCount > 0)
        Camera.follow(false);
      else {
        Camera.follow(true);
      }
    }

    mapRenderer.scrollTo(Camera.x, Camera.y, needsRedraw);
    needsRedraw = false;
  }

  /**
   * Replaces every shell with a plain Actor, then reuses or creates heroActor, drops its sprite
   * and puts it in shell 0.
   */
  private static void initActorPool() {
    for (int i = 0; i < actorPool.length; i++) {
      actorPool[i] = new Actor();
      if (actorPool[i].sprite != null) {
        actorPool[i].sprite.release();
        actorPool[i].sprite = null;
      }
    }

    if (heroActor == null)
      heroActor = new PlayerData();
    heroActor.sprite = null;
    actorPool[0] = heroActor;
  }

  /**
   * Puts all 80 shells in the free list in index order and empties the active list.
   */
  private static void linkActorList()
  {
    if (Debug.enabled) {
      Debug.activeCount = 0;
    }

    for (int i = 0; i < MAX_ACTORS; i++) {
      nextActorIndex[i] = i + 1;
      prevActorIndex[i] = i - 1;
      actorPool[i].state = -1;
    }
    prevActorIndex[0] = -1;
    nextActorIndex[(MAX_ACTORS - 1)] = -1;

    firstActorIndex = -1;
    freeActorIndex = 0;
  }

  /**
   * First pass, over every actor record: an actor should be active when its flags have 0x4, or
   * when its cell mask overlaps the camera's and its bounds meet the camera bounds; the mask is a
   * cheap test before the exact one. Actors are created or released to match. The second pass runs
   * each active actor through the first branch that applies: cutscene, move script, action script,
   * or plain update with movement and collision.
   */
  private static void updateActorsActive()
  {
    long regionMask = buildRegionMask(Camera.bounds);

    for (int i = ResourceIds.actorCount - 1; i >= 0; i--) {
      short flags = ResourceIds.actorData[2 + ResourceIds.actorOffsets[i]];
      boolean alwaysActive = (flags & 0x4) == 4;
      boolean inMask = (actorRegionMask[i] & regionMask) != 0L;
      boolean inRegion = DialogBox.intersects(Camera.bounds, 
          readActorBounds(i, Actor.tempBounds));

      boolean wantActive = (alwaysActive) || ((inMask) && (inRegion));
      boolean wantInactive = !wantActive;

      short activeShell = actorActiveSlots[i];
      if (wantActive) {
        if (activeShell < 0) {
          Actor actor = createActor(i, false);
          if (actor != null)
            actor.activate();
        }
      }
      else if (wantInactive) {
        if (activeShell >= 0) {
          Actor actor = releaseActor(activeShell);
          if (actor != null)
            actor.onRemoved();
        }
        // When a released actor's record has both 0x40 and 0x02, bit 0x02 is cleared, so
        // initActorShell can build it again without force.
        if ((flags & 0x42) == 66) {
          Actor.setData(i, (short)2, flags & 
            0xFFFFFFFD);
        }
      }
    }

    // Cutscene actors run only once startScene has set sceneFrame and a cutscene is current.
    boolean sceneLive = (sceneFrame >= 0) && (currentScene >= 0);
    // drawCursor takes the next shell before the update, because an update may release the current
    // one.
    for (int i = firstActorIndex; i >= 0; i = drawCursor) {
      drawCursor = nextActorIndex[i];

      Actor actor = actorPool[i];

      if (sceneLive && (actor.sceneIndex >= 0)) {
        actor.update();
        actor.runScene();
      } else if ((ItemList.moveScriptCount > 0) && (actor.inMoveScript) && (screenId != 19)) {
        actor.update();
        actor.runMoveScript();
        if (!ItemList.moveScriptRunning() && ItemList.scriptActor != null && ItemList.scriptActor.scriptDone) {
          changeScreen(16);
          return;
        }
      }
      else if ((ItemList.actionScriptCount > 0) && (actor.inActionScript) && (screenId != 19)) {
        actor.runActionScript();
        if (!ItemList.actionScriptRunning() && ItemList.scriptActor != null && ItemList.scriptActor.scriptDone) {
          changeScreen(16);
          return;
        }
      }
      else {
        // With MonsterActor.frozen set, monsters skip update but still move and collide.
        if ((!MonsterActor.frozen) || (!(actor instanceof MonsterActor))) {
          if (actor == heroActor) {
            if (heroActor.effectTimer-- > 0) {
              heroActor.tickEffect();
            }
          }

          actor.update();
        }

        if (screenId == 17) {
          if (actor != heroActor) {
            actor.move();
            actor.checkCollision();
          }
        }
        else {
          // While any script runs, reaching the player ends the whole pass for this frame.
          if ((ItemList.actionScriptCount > 0) || (ItemList.moveScriptCount > 0)) {
            if (actor == heroActor) {
              return;
            }
          }
          actor.move();
          actor.checkCollision();

          if (screenId == 16) {
            return;
          }

          // The camera centers on Camera.focus when one is set, else on the player when the
          // player's turn comes.
          if (Camera.focus != null) {
            Camera.focus.centerCamera();
          }
          else if (heroActor == actor)
            heroActor.centerCamera();
        }
      }
    }
  }

  /**
   * Maps a {x1, y1, x2, y2} box onto 512-unit cells clamped to the map, one bit per cell in
   * row-major order with maxCol + 1 bits per row. A 2048-wide map has 4 columns; box {600, 100,
   * 1100, 700} covers columns 1 to 2 and rows 0 to 1, setting bits 1, 2, 5 and 6, which is 102.
   */
  public static final long buildRegionMask(short[] bounds) {
    long mask = 0;

    int maxCol = (ScrollState.current.width - 1 >> 9);
    int maxRow = (ScrollState.current.height - 1 >> 9);

    int col2 = bounds[2] >> 9;
    if (col2 > maxCol)
      col2 = maxCol;

    int row2 = bounds[3] >> 9;
    if (row2 > maxRow)
      row2 = maxRow;

    int row1 = bounds[1] >> 9;
    if (row1 < 0)
      row1 = 0;

    int col1 = bounds[0] >> 9;
    if (col1 < 0)
      col1 = 0;

    int rowStride = maxCol + 1;

    long rowBits = 1L << row1 * rowStride;
    while (row1 <= row2) {
      for (int col = col1; col <= col2; col++)
      {
        mask |= rowBits << col;
      }

      rowBits <<= rowStride;
      row1++;
    }

    return mask;
  }

  /**
   * Copies words 10 to 13 of the record into bounds and returns that same array, so callers can
   * reuse Actor.tempBounds.
   */
  public static final short[] readActorBounds(int index, short[] bounds)
  {
    System.arraycopy(ResourceIds.actorData, ResourceIds.actorOffsets[index] + 10, bounds, 0, 4);

    return bounds;
  }

  /**
   * Returns the first cutscene that lists this actor id, or -1.
   */
  public static final int findSceneIndex(int id) {
    for (int sceneIdx = 0; sceneIdx < ResourceIds.sceneCount; sceneIdx++) {
      for (int slot = 0; slot < ResourceIds.sceneActorCounts[sceneIdx]; slot++) {
        if (ResourceIds.sceneActors[sceneIdx][slot] == id) {
          return sceneIdx;
        }
      }

    }

    return -1;
  }

  /**
   * Clears every active actor's cutscene index, then activates each participant of currentScene,
   * numbers it in scene order and runs its first scene step.
   */
  public static final void startScene() {
    for (int i = firstActorIndex; i >= 0; i = nextActorIndex[i])
      actorPool[i].sceneIndex = -1;
    sceneFrame = 0;
    sceneStep = 0;

    for (int i = 0; i < ResourceIds.sceneActorCounts[currentScene]; i++) {
      Actor actor = activateActor(ResourceIds.sceneActors[currentScene][i]);
      actor.sceneIndex = i;
      actor.sceneFrame = 0;
      actor.runScene();
    }
  }

  /**
   * Resets cutscene state, deactivates the actor recorded in lastActorSlot, and, if the player
   * took part, puts it back in state 0 with its flags rewritten.
   */
  public static final void endScene() {
    currentScene = -1;
    sceneFrame = -1;
    sceneStep = -1;

    short shell = actorActiveSlots[lastActorSlot];
    if (shell >= 0) {
      actorPool[shell].setActive(false);
    }
    lastActorSlot = -1;
    sceneActor = null;

    if (heroActor.sceneIndex >= 0) {
      heroActor.leaveScene();
      heroActor.setState(0, -1, true);
      heroActor.flags &= 805306623;
      heroActor.addFlags(1077936128);
    }
  }

  /**
   * Skips a cutscene by running updateScene until it ends, all within one frame.
   */
  public static final void finishSceneActors() {
    while ((currentScene >= 0) && (sceneFrame >= 0))
      updateScene();
  }

  /**
   * Skipping needs key 4096, a cutscene already running before this frame, and a scene actor whose
   * camera mode is 0.
   */
  public static final void updateSceneDialog(boolean hadScene) {
    if ((sceneActor != null) && (sceneActor.getCameraMode(16399) == 0) && 
        (hadScene) && 
        (KeyInput.isPressed(4096))) {
      finishSceneActors();
    }
  }

  /**
   * In slow motion sceneStep rises by 1 and the frame on every third step; otherwise by 3 with one
   * frame, so sceneStep stays three times the frame count in normal play. At the scene's length
   * the cutscene ends, and screen 19 returns to the previous screen. Otherwise camera modes 1 and
   * 2 follow, mode 1 also centering on the player, and other modes aim the camera at the scene
   * actor.
   */
  public static final void updateSceneStep() {
    if (sceneFrame < 0)
      startScene();
    else {
      if (Windows.slowMotion) {
        sceneStep += 1;
        if (sceneStep % 3 == 0)
          sceneFrame += 1;
      }
      else {
        sceneStep += 3;
        sceneFrame += 1;
      }

      if (sceneFrame >= ResourceIds.sceneLengths[currentScene]) {
        endScene();

        if (screenId == 19)
          changeScreen(previousScreenId);
      }
      else if ((sceneActor.getCameraMode(16399) == 2) || (sceneActor.getCameraMode(16399) == 1)) {
        Camera.follow(true);
        if (sceneActor.getCameraMode(16399) == 1)
          heroActor.centerCamera();
      }
      else {
        Camera.targetX = (sceneActor.posX >> 8);
        Camera.targetY = (sceneActor.posY >> 8);

        if (sceneActor.sceneFrame == 0)
          Camera.follow(true);
        else
          Camera.follow(false);
      }
    }
  }

  /**
   * Writes the live state of flagged actors back into their records, snapshots the persistent
   * actors of the current map, then loads nextMap in mode 2 so finishScene places the player at x,
   * y with the given facing.
   */
  public static final void startTransition(int nextMap, int x, int y, int facing, boolean resumeScript) {
    pendingX = x;
    pendingY = y;
    pendingFacing = facing;
    pendingResumeScript = resumeScript;

    saveActorStates();
    loadActorStates(currentMapId);

    mode = 2;
    setCurrentMap(nextMap);
  }

  /**
   * lastMapId lets loading step 1 free the previous map's animations.
   */
  public static final void setCurrentMap(int mapId) {
    lastMapId = currentMapId;
    currentMapId = mapId;
    changeScreen(3);
  }

  /**
   * For active actors passing hasFlags(-2147483628), stores flags, pixel position (fixed point
   * shifted down by 8), facing and action into record words 2, 8, 9, 7 and 3.
   */
  private static final void saveActorStates() {
    for (int i = firstActorIndex; i >= 0; i = nextActorIndex[i]) {
      Actor actor = actorPool[i];
      if ((actor != null) && 
          (actor.hasFlags(-2147483628))) {
        Actor.setData(actor.id, (short)2, actor.flags);
        Actor.setData(actor.id, (short)8, actor.posX >> 8);
        Actor.setData(actor.id, (short)9, actor.posY >> 8);
        Actor.setData(actor.id, (short)7, actor.facing);
        Actor.setData(actor.id, (short)3, actor.actionId);
      }
    }
  }

  /**
   * For each record with both 0x4 and 0x10, gathers the record words and stats named by
   * Actor.getSaveFields into one array, record words first, and stores it as kind 0 for mapId. The
   * stats part reads the live actor, which exists because flag 0x4 keeps an actor active.
   */
  public static final void loadActorStates(int mapId)
  {
    for (int slot = ResourceIds.actorCount - 1; slot >= 0; slot--)
    {
      short flags = ResourceIds.actorData[2 + ResourceIds.actorOffsets[slot]];
      if (((flags & 0x4) == 4) && ((flags & 0x10) == 16)) {
        byte[][] fields = Actor.getSaveFields();
        if (fields != null) {
          if (fields.length != 2) {
            System.out.println("ERROR: , 获得保存信息出错！约定返回为2维数组");
          }
          else {
            int count = fields[0] == null ? 0 : fields[0].length;

            short[] values = new short[count + (fields[1] == null ? 0 : fields[1].length)];
            int valueIdx = 0;

            if (fields[0] != null) {
              for (int k = 0; k < count; k++) {
                values[(valueIdx++)] = ResourceIds.actorData[(fields[0][k] & 0xFF) + ResourceIds.actorOffsets[slot]];
              }
            }

            if (fields[1] != null) {
              Actor actor = actorPool[actorActiveSlots[slot]];
              for (int k = 0; k < fields[1].length; k++) {
                values[(valueIdx++)] = actor.stats[fields[1][k]];
              }
            }

            storeActorState(0, mapId, slot, values);
          }
        }
      }
    }
  }

  /**
   * Kind in bits 30 to 31, map id in 24 to 29, id in 0 to 23; only map ids 0 to 63 and ids below
   * 2^24 stay distinct. Kind 0, map 5, id 12 packs to 5 × 2^24 + 12 = 83886092.
   */
  public static final int packActorKey(int kind, int mapId, int id)
  {
    return (kind & 0x3) << 30 | (mapId & 0x3F) << 24 | id & 0xFFFFFF;
  }

  /**
   * A later store under the same key replaces the earlier values.
   */
  public static final void storeActorState(int kind, int mapId, int id, short[] values) {
    savedActorStates.put(String.valueOf(packActorKey(kind, mapId, id)), values);
  }

  /**
   * For kind 0 entries of mapId, writes the saved words back into the record and into the live
   * actor, turning positions back into fixed point, then the stats, in the order loadActorStates
   * stored them. An actor then passing hasFlags(-2147483520) is deactivated and gets no stats. If
   * an entry's actor is not active the method prints a notice and returns, so no later entries are
   * applied.
   */
  private static final void restoreActorStates(int mapId) {
    Enumeration keys = savedActorStates.keys();
    while (keys.hasMoreElements()) {
      String keyText = (String)keys.nextElement();
      int parsedKey = Integer.parseInt(keyText);
      if (mapId == (parsedKey >> 24 & 0x3F))
      {
        int kind = parsedKey >> 30 & 0x3;
        int id = parsedKey & 0xFFFFFF;
        short[] values = (short[])savedActorStates.get(keyText);

        switch (kind) {
          case 0:
            if (actorActiveSlots[id] < 0) {
              System.out.println("永久性对象没有全局激活，actorId = " + id);
              return;
            }

            Actor actor;
            byte[][] fields;
            if (((actor = actorPool[actorActiveSlots[id]]) != null) && 
              (actor.hasFlags(-2147483628)) && 
              ((fields = Actor.getSaveFields()) != null)) {
              int valueIdx = 0;

              if (fields[0] != null) {
                int length = fields[0].length;
                for (int k = 0; k < length; k++) {
                  short value = values[(valueIdx++)];
                  Actor.setData(actor.id, fields[0][k], value);

                  if (fields[0][k] == 2) {
                    actor.flags = value;
                  }
                  else if (fields[0][k] == 8) {
                    actor.posX = (value << 8);
                  }
                  else if (fields[0][k] == 9) {
                    actor.posY = (value << 8);
                  }
                  else if (fields[0][k] == 7) {
                    actor.facing = value;
                    actor.setFacing(actor.facing);
                  }
                  else if (fields[0][k] == 3) {
                    actor.actionId = value;
                    actor.setAction(actor.actionId);
                  }
                }

              }

              if (actor.hasFlags(-2147483520)) {
                actor.setActive(false);
                continue;
              }

              if (fields[1] != null) {
                int length = fields[1].length;
                for (int k = 0; k < length; k++) {
                  actor.stats[fields[1][k]] = values[(valueIdx++)];
                }
              }

              System.out.println("更改对象，actorID = " + actor.id);
            }

            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Loads each HUD image only when missing; unloadScene leaves them in place.
   */
  public static final void loadHudImages() {
    if (hudIcons == null) {
      hudIcons = new Image[4];
    }

    if (arrowImage == null) {
      arrowImage = DialogBox.loadImage("xiaojiantou");
    }

    if (smallNumberImage == null) {
      smallNumberImage = DialogBox.loadImage("smallnum");
    }
    if (goldImage == null) {
      goldImage = DialogBox.loadImage("gold");
    }
    if (goldNumberImage == null) {
      goldNumberImage = DialogBox.loadImage("goldnum");
    }
    if (hudIcons[0] == null) {
      hudIcons[0] = DialogBox.loadImage("hp");
    }
    if (hudIcons[1] == null) {
      hudIcons[1] = DialogBox.loadImage("mp");
    }
    if (hudIcons[2] == null) {
      hudIcons[2] = DialogBox.loadImage("exp");
    }
    if (hudIcons[3] == null) {
      hudIcons[3] = DialogBox.loadImage("ui");
    }
    if (numberImages == null) {
      numberImages = new Image[2];
    }
    if (numberImages[0] == null) {
      numberImages[0] = DialogBox.loadImage("num1");
    }
    if (numberImages[1] == null) {
      numberImages[1] = DialogBox.loadImage("num2");
    }
  }

  /**
   * Bars are drawn by clipping full images to a width proportional to the stat. Health spans 59
   * pixels, so 30 of 120 gives 59 × 30 / 120 = 14; mana and experience span 47. Numbers, map name
   * and gold are drawn on top.
   */
  public static final void drawHud(Graphics g) {
    PlayerData hero = heroActor;

    if (hudIcons[3] != null) {
      g.drawImage(hudIcons[3], 0, 0, 20);

      g.setClip(80, 4, 
          59 * hero.stats[0] / hero.stats[1], 8);
      g.drawImage(hudIcons[0], 80, 4, 0);

      g.setClip(80, 16, 
          47 * hero.stats[2] / hero.stats[3], 7);
      g.drawImage(hudIcons[1], 80, 16, 0);

      g.setClip(80, 28, 
          47 * hero.stats[35] / hero.stats[11], 7);
      g.drawImage(hudIcons[2], 80, 28, 0);

      g.setClip(0, 0, 240, 320);

      DialogBox.drawImageNumber(g, smallNumberImage, 
          hero.stats[0] + "/" + hero.stats[1], 86, 3, 20, 
          16);
      DialogBox.drawImageNumber(g, smallNumberImage, 
          hero.stats[2] + "/" + hero.stats[3], 83, 15, 20, 
          16);
      DialogBox.drawImageNumber(g, smallNumberImage, 
          hero.levelText, 100, 27, 
          20, 16);

      DialogBox.drawOutlinedString(g, sceneNames[currentMapId].trim(), 240, 22, 24, 
          16776961, 5384369);
      g.drawImage(goldImage, 5, 60, 20);
      DialogBox.drawImageNumber(g, goldNumberImage, 
          hero.gold + "", 27, 63, 
          20, 10);
    } }

  /**
   * Run when a new game starts: clears item values, sets every quest template to state 0, forgets
   * saved actor states and creates the two starting items.
   */
  public static final void resetCaches() { for (int i = 0; i < ItemList.values.length; i++) {
      ItemList.values[i] = 0;
    }
    for (int i = 0; i < ItemTemplate.all.length; i++) {
      if (ItemTemplate.all[i] != null) {
        ItemTemplate.all[i].state = 0;
      }
    }
    savedActorStates.clear();

    SaveStore.startItems[0] = Equipment.create((short)2, ItemTable.table[1][3]);
    SaveStore.startItems[1] = Equipment.create((short)2, ItemTable.table[1][5]);
  }

  private static void runGc()
  {
    System.gc();
  }

  /**
   * Screen 20 hands its update and drawing to CraftScreen.
   */
  private static void updateOverlay()
  {
    CraftScreen.resumeScreen();
  }

  private static void paintOverlay(Graphics g) {
    CraftScreen.paintCurrentScreen(g);
  }

  public final void showNotify()
  {
  }

  /**
   * Stops music when hidden, except during loading, and pauses the game except on the loading
   * screen and screen 42; on screen 42 it first waits about a second.
   */
  public final void hideNotify()
  {
    if ((Settings.soundOn) && (screenId != 3))
      Audio.stop();
    if ((running) && (screenId == 42)) {
      try {
        Thread.sleep(500L);
      } catch (InterruptedException e) {
      }
      try {
        Thread.sleep(500L);
      } catch (InterruptedException e) {
      }
    }
    if ((running) && (screenId != 3) && (screenId != 42))
      paused = true;
  }

  /**
   * Turns taps into key presses by screen: paused taps in the bottom corners, the level-select
   * button, buy menu rows, the craft screen's own handler, and handlePointer for menu screens. On
   * gameplay, script, dialog and choice screens the tap goes to the player.
   */
  public final void pointerPressed(int x, int y) {
    if (paused) {
      if (x < 50 && y > 280) {
        keyPressed(6);
      } else if (x > 190 && y > 280) {
        keyPressed(7);
      }
      frameTimer++;
      return;
    }
    if (screenId == 31) {
      if (x >= 17 && x <= 57 && y >= 165 && y <= 190) {
        keyPressed(6);
      }
      return;
    }
    if (screenId == 30) {
      if (CraftScreen.hitTest(x, y, UiDraw.getRect(16, 3), false)) {
        instance.keyPressed(7);
        return;
      }
      if (CraftScreen.hitTest(x, y, UiDraw.getRect(16, 2), false)) {
        instance.keyPressed(6);
        return;
      }
      // Tapping an unselected option selects it; tapping the selected one sends key 5.
      for (int i = 0; i < buyOptions.length; i++) {
        if (CraftScreen.hitTest(x, y, UiDraw.getRect(16, 8 + i), false)) {
          if (buySelected == i) {
            instance.keyPressed(5);
          } else {
            buySelected = i;
          }
        }
      }
      return;
    }
    if (screenId == 20) {
      CraftScreen.handleTouch(x, y);
      return;
    }
    if (screenId != 4 && screenId != 16 && screenId != 15 && screenId != 18) {
      handlePointer(x, y);
      return;
    }
    heroActor.onPointer(x, y);
  }

  /**
   * Releasing clears every held key, so a tap acts as one press.
   */
  public final void pointerReleased(int x, int y) {
    KeyInput.clear();
  }

  /**
   * The first drag event only records the position. After that, a move of more than 10 pixels on
   * screens 20, 7 or 2 becomes one direction key: vertical when the sideways move is under 10,
   * horizontal when the vertical move is under 10, nothing for diagonals. The reference point then
   * moves to the current position.
   */
  public final void pointerDragged(int x, int y) {
    int dx = 0;
    int dy = 0;
    if (lastPointerX == -1 && lastPointerY == -1) {
      lastPointerX = x;
      lastPointerY = y;
    } else {
      dx = x - lastPointerX;
      dy = y - lastPointerY;
    }
    if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
      if (screenId == 20 || screenId == 7 || screenId == 2) {
        KeyInput.clear();
        if (Math.abs(dx) < 10) {
          if (dy > 0) {
            instance.keyPressed(2);
          } else if (dy < 0) {
            instance.keyPressed(1);
          }
        } else if (Math.abs(dy) < 10) {
          if (dx > 0) {
            instance.keyPressed(4);
          } else if (dx < 0) {
            instance.keyPressed(3);
          }
        }
      }
      lastPointerX = x;
      lastPointerY = y;
    }
  }

  /**
   * Tests only the first four entries, as x1, y1, x2, y2.
   */
  public static final boolean hitRect(int x, int y, short[] rect) {
    return DialogBox.contains(x, y, new short[] { rect[0], rect[1], rect[2], rect[3] });
  }

  /**
   * Maps taps on non-gameplay screens to key codes. Screens 9, 10, 21 and 22 go on to test the
   * page arrows, buttonRects 7 and 8; those screens and screen 0 then test the two bottom corners.
   * Every other case returns early.
   */
  public static final void handlePointer(int x, int y) {
    if (screenId == 33) {
      if (hitRect(x, y, new short[] { 5, 160, 45, 200 })) {
        CMIDlet.gameScreen.keyPressed(6);
        return;
      }
      if (hitRect(x, y, new short[] { 200, 160, 230, 200 })) {
        instance.keyPressed(7);
      }
      return;
    }
    softKeys: {
      switch (screenId) {
        case 0:
          break softKeys;
        case 2:
          if (deleteConfirmOpen) {
            if (hitRect(x, y, new short[] { 15, 172, 65, 212, 0 })) {
              instance.keyPressed(6);
              return;
            }
            if (hitRect(x, y, new short[] { 175, 172, 225, 212, 0 })) {
              instance.keyPressed(7);
            }
            return;
          }
          if (exitConfirmOpen) {
            if (hitRect(x, y, new short[] { 0, 290, 40, 320, 0 })) {
              instance.keyPressed(6);
              return;
            }
            if (hitRect(x, y, new short[] { 200, 290, 240, 320, 0 })) {
              instance.keyPressed(7);
            }
            return;
          }
          if (noSaveDialogOpen) {
            instance.keyPressed(5);
            return;
          }
          if (deleteConfirmOpen) {
            if (hitRect(x, y, buttonRects[9])) {
              instance.keyPressed(6);
              return;
            }
            if (hitRect(x, y, buttonRects[10])) {
              instance.keyPressed(7);
            }
            return;
          }
          if (hitRect(x, y, buttonRects[2])) {
            instance.keyPressed(1);
            return;
          }
          if (hitRect(x, y, buttonRects[3])) {
            instance.keyPressed(5);
            return;
          }
          if (hitRect(x, y, buttonRects[4])) {
            instance.keyPressed(2);
          }
          return;
        case 7:
          // Rows match paintMenu: each is lineHeight + 5 high, starting at menuY + 6.
          for (int i = 0; i < subMenuItems.length; i++) {
            if (x >= 60 && x <= 180 && y > menuY + 6 + (Fonts.lineHeight + 5) * i
                && y < menuY + 6 + (Fonts.lineHeight + 5) * (i + 1)) {
              if (menuIndex == i) {
                instance.keyPressed(5);
              } else {
                menuIndex = i;
              }
            }
          }
          return;
        case 9:
        case 10:
          break;
        case 21:
        case 22:
          // Tapping an option row selects it, using its extra value as the index; tapping the row
          // already selected confirms with key 5.
          if (hitRect(x, y, buttonRects[5])) {
            if (menuIndex == buttonRects[5][4]) {
              instance.keyPressed(5);
              break;
            }
            menuIndex = buttonRects[5][4];
            break;
          }
          if (hitRect(x, y, buttonRects[6])) {
            if (menuIndex == buttonRects[6][4]) {
              instance.keyPressed(5);
              break;
            }
            menuIndex = buttonRects[6][4];
          }
          break;
        case 23:
          instance.keyPressed(5);
          return;
        case 40:
        case 43:
          DialogMenu.pointerStart(x, y);
          return;
        case 42:
          DialogMenu.pointerMore(x, y);
          return;
        default:
          return;
      }
      if (hitRect(x, y, buttonRects[7])) {
        instance.keyPressed(3);
      } else if (hitRect(x, y, buttonRects[8])) {
        instance.keyPressed(4);
      }
    }
    if (hitRect(x, y, buttonRects[0])) {
      instance.keyPressed(6);
      return;
    }
    if (hitRect(x, y, buttonRects[1])) {
      instance.keyPressed(7);
      return;
    }
  }

  /**
   * Reads the help file as an int count followed by that many UTF strings, twice: first the help
   * list, then the about list. A read error is only logged.
   */
  public final void readHelpInfo()
  {
    DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(helpAboutPath));
    try {
      int count = stream.readInt();
      helpLines = new String[count];
      for (int i = 0; i < count; i++) {
        helpLines[i] = stream.readUTF();
        System.out.println(helpLines[i]);
      }

      int count2 = stream.readInt();
      helpLinesSecond = new String[count2];
      for (int i = 0; i < count2; i++) {
        helpLinesSecond[i] = stream.readUTF();
        System.out.println(helpLinesSecond[i]);
      }
      stream.close();
    }
    catch (Exception ex) {
      System.out.println("readHelpAboutInfo() " + ex.getMessage());
    }
  }

  /**
   * questIndex is 1-based. Opens the detail window and the list window; the detail text starts
   * questBox[4], 80 pixels, down and scrolls up.
   */
  private static void initQuestScreen() {
    KeyInput.clear();
    currentQuest = Quest.all[(questIndex - 1)];
    questScroll = 0;
    questSelect = 0;
    Windows.mainWindow = Windows.open(questBox[1], questBox[2], questBox[3], questBox[4], 6, 
        Windows.defaultColor, 3);
    questTextScroll = questBox[4];

    Windows.subWindow = Windows.open(questTextBox[1], questTextBox[2], questTextBox[3], questTextBox[4], 6, 
        Windows.defaultColor, 3);
  }

  private static void closeQuestBoxes()
  {
    KeyInput.clear();
    Windows.close(Windows.mainWindow);
    Windows.close(Windows.subWindow);
  }

  /**
   * A chain of modal states tested in order; each consumes the confirm key and returns. Template
   * state 0 is not accepted, 1 accepted, 99 done but not handed in, 100 handed in. Accepting goes
   * 0 → 1 and shows the accept text; handing in goes 99 → 100, shows the completion text, then the
   * reward line, and calls ItemList.completeQuest when that is dismissed.
   */
  private static void updateQuestPage() {
    if (rewardShown) {
      if (KeyInput.isPressed(16384)) {
        rewardShown = false;
        Windows.close(Windows.popupWindow);
        Windows.mainWindow = Windows.open(questBox[1], questBox[2], questBox[3], questBox[4], 6, 
            Windows.defaultColor, 3);

        Windows.subWindow = Windows.open(questTextBox[1], questTextBox[2], questTextBox[3], questTextBox[4], 6, 
            Windows.defaultColor, 3);
        return;
      }
    }
    else if (completeRewardShown) {
      if (KeyInput.isPressed(16384)) {
        completeRewardShown = false;
        rewardTextShown = true;
        return;
      }
    }
    else if (rewardTextShown) {
      if (KeyInput.isPressed(16384)) {
        rewardTextShown = false;
        Windows.close(Windows.popupWindow);
        Windows.mainWindow = Windows.open(questBox[1], questBox[2], questBox[3], questBox[4], 6, 
            Windows.defaultColor, 3);

        Windows.subWindow = Windows.open(questTextBox[1], questTextBox[2], questTextBox[3], questTextBox[4], 6, 
            Windows.defaultColor, 3);

        ItemList.completeQuest(currentQuest.ids[(questScroll + questSelect)]);
        return;
      }
    }
    else if (questTaken) {
      if (KeyInput.isPressed(16384)) {
        questTaken = false;
        return;
      }
    }
    else if (questCompletable) {
      if (KeyInput.isPressed(16384)) {
        questCompletable = false;
        return;
      }
    }
    else if (confirmingAccept) {
      if (KeyInput.isPressed(1)) {
        confirmChoice = 0;
      }
      if (KeyInput.isPressed(2)) {
        confirmChoice = 1;
      }
      if (KeyInput.isPressed(16384)) {
        switch (confirmChoice) {
          case 0:
            ItemTemplate.all[currentQuest.ids[(questScroll + questSelect)]].state = 1;

            confirmingAccept = false;
            confirmChoice = 0;
            rewardShown = true;
            Windows.close(Windows.mainWindow);
            Windows.close(Windows.subWindow);
            Windows.popupWindow = Windows.open(rewardBox[1], rewardBox[2], rewardBox[3], rewardBox[4], 6, 
                Windows.defaultColor, 3);

            break;
          case 1:
            confirmingAccept = false;
            confirmChoice = 0;
        }

        return;
      }
    } else {
      // Three rows show at once: questSelect moves within them and questScroll moves the list at
      // the top or bottom row, and the selected quest is ids[questScroll + questSelect]. With 5
      // quests, down from scroll 0 and row 2 gives scroll 1, showing quests 1 to 3.
      if (KeyInput.isPressed(1)) {
        questCompletable = false;
        questTaken = false;
        if (questSelect == 0) {
          if (questScroll != 0)
            questScroll -= 1;
        }
        else {
          questSelect -= 1;
        }
      } else if (KeyInput.isPressed(2)) {
        questCompletable = false;
        questTaken = false;
        if (questScroll + questSelect + 1 < currentQuest.count) {
          if (questSelect < 2)
            questSelect += 1;
          else {
            questScroll += 1;
          }
        }
      }

      if (KeyInput.isPressed(16384)) {
        if (ItemTemplate.all[currentQuest.ids[(questScroll + questSelect)]].state == 0)
          confirmingAccept = true;
        else if (ItemTemplate.all[currentQuest.ids[(questScroll + questSelect)]].state == 99) {
          ItemTemplate.all[currentQuest.ids[(questScroll + questSelect)]].state = 100;

          completeRewardShown = true;
          Windows.close(Windows.mainWindow);
          Windows.close(Windows.subWindow);
          Windows.popupWindow = Windows.open(rewardBox[1], rewardBox[2], rewardBox[3], rewardBox[4], 6, 
              Windows.defaultColor, 3);
        }
        else if (ItemTemplate.all[currentQuest.ids[(questScroll + questSelect)]].state == 100)
          questCompletable = true;
        else {
          questTaken = true;
        }
      }

      // Back leaves only from the list state, returning to screen 16.
      if (KeyInput.isPressed(8192))
        changeScreen(16);
    }
  }

  /**
   * Shows the open popup text, or else the quest list and the detail text, once the windows are
   * ready.
   */
  private static void paintQuestPage(Graphics g)
  {
    paintGameWorld(g);
    if (Windows.ready) {
      if (rewardShown) {
        g.setColor(16711680);
        drawFramedText(g, ItemTemplate.all[currentQuest.ids[(questScroll + questSelect)]].acceptText, 
            rewardBox, 16776960, 16776960, false);
      }
      else if (completeRewardShown) {
        g.setColor(16711680);
        drawFramedText(g, ItemTemplate.all[currentQuest.ids[(questScroll + questSelect)]].completeText, 
            rewardBox, 16776960, 16776960, false);
      }
      else if (rewardTextShown) {
        g.setColor(16711680);
        drawFramedText(g, "获得奖励：" + describeReward(currentQuest.ids[(questScroll + questSelect)]), 
            rewardBox, 16776960, 16776960, false);
      }
      else {
        drawQuestList(g, questTextBox, 16777215, 65535);

        drawQuestDetail(g, questBox, 16777215, 65535);
      }
    }
  }

  /**
   * Builds a comma-separated reward line from up to two stat bonuses, an item and an equipment
   * piece; -32768 marks a part that is absent. Stat codes 1, 3, 4, 5, 14, 19 and 35 are named; any
   * other code adds no text.
   */
  public static final String describeReward(int itemIndex)
  {
    ItemTemplate template = ItemTemplate.all[itemIndex];
    String s = "";
    if (template.attr1 != -32768) {
      switch (template.attr1) {
        case 1:
          s += "最大生命+" + template.value1;
          break;
        case 3:
          s += "最大魔法+" + template.value1;
          break;
        case 4:
          s += "攻击力+" + template.value1;
          break;
        case 5:
          s += "防御力+" + template.value1;
          break;
        case 14:
          s += "金钱+" + template.value1;
          break;
        case 19:
          s += "等级+" + template.value1;
          break;
        case 35:
          s += "经验值+" + template.value1;
      }

    }

    if (template.attr2 != -32768) {
      if (s != "") {
        s += ",";
      }
      switch (template.attr2) {
        case 1:
          s += "最大生命+" + template.value2;
          break;
        case 3:
          s += "最大魔法+" + template.value2;
          break;
        case 4:
          s += "攻击力+" + template.value2;
          break;
        case 5:
          s += "防御力+" + template.value2;
          break;
        case 14:
          s += "金钱+" + template.value2;
          break;
        case 19:
          s += "等级+" + template.value2;
          break;
        case 35:
          s += "经验值+" + template.value2;
      }

    }

    if (template.itemId != -32768) {
      if (s != "") {
        s += ",";
      }
      // The item is created as kind 1 and the equipment as kind 0 only to read their names.
      Equipment equip1 = Equipment.create((short)1, template.itemId);

      s += equip1.getName() + "x" + template.itemCount;
    }

    if (template.equipId != -32768) {
      if (s != "") {
        s += ",";
      }
      Equipment equip0 = Equipment.create((short)0, template.equipId);

      s += equip0.getName() + "x" + template.equipCount;
    }
    return s;
  }

  /**
   * Up to three rows 20 pixels apart starting at questScroll and numbered from 1: the selected row
   * in color, handed-in quests in gray, the rest in shadowColor. Kind 0 is labelled as main line,
   * others as side quests.
   */
  public static final void drawQuestList(Graphics g, int[] box, int color, int shadowColor)
  {
    for (int i = 0; i < 3; i++) {
      ItemTemplate template = ItemTemplate.all[currentQuest.ids[(questScroll + i)]];
      if (questScroll + i >= currentQuest.count) return;

      String line;
      if (template.kind == 0)
        line = (questScroll + i + 1) + "." + "主线:" + template.title;
      else
        line = (questScroll + i + 1) + "." + "支线:" + template.title;
      if (questSelect == i) {
        g.setColor(color);
        g.drawString(line, box[1], box[2] + i * 20, 0);
      }
      else if (template.state == 100) {
        g.setColor(125, 125, 125);
        g.drawString(line, box[1], box[2] + i * 20, 0);
      }
      else {
        g.setColor(shadowColor);
        g.drawString(line, box[1], box[2] + i * 20, 0);
      }
    }
  }

  /**
   * Shows the accepted or completed notice, the yes/no confirmation, or the scrolling description
   * with status and reward. The text rises 2 pixels per frame and restarts at box[4] once it has
   * scrolled past its own height.
   */
  public static final void drawQuestDetail(Graphics g, int[] box, int color, int shadowColor)
  {
    if (questTaken) {
      g.setColor(shadowColor);
      g.drawString("你已经接受了这个任务！", box[1], box[2], 0);
      return;
    }
    if (questCompletable) {
      g.setColor(shadowColor);
      g.drawString("你已经完成了这个任务！", box[1], box[2], 0);
      return;
    }
    if (confirmingAccept) {
      g.setColor(shadowColor);
      g.drawString(acceptQuestText, box[1], box[2], 0);
      switch (confirmChoice) {
        case 0:
          g.setColor(color);
          g.drawString("是", box[1], box[2] + 20, 0);
          g.setColor(shadowColor);
          g.drawString("否", box[1], box[2] + 40, 0);
          break;
        case 1:
          g.setColor(shadowColor);
          g.drawString("是", box[1], box[2] + 20, 0);
          g.setColor(color);
          g.drawString("否", box[1], box[2] + 40, 0);
      }

      return;
    }

    ItemTemplate template = ItemTemplate.all[currentQuest.ids[(questScroll + questSelect)]];
    String status = "";

    switch (template.state) {
      case 0:
        status = "未接受";
        break;
      case 1:
        status = "未完成";
        break;
      case 99:
        status = "已完成,未提交";
        break;
      case 100:
        status = "已完成";
    }

    String part1 = template.description + "|" + "任务状态：" + status;

    String fullText = part1 + "|任务奖励：|" + describeReward(currentQuest.ids[(questScroll + questSelect)]);

    g.setColor(shadowColor);

    int textHeight = drawWrappedText(g, fullText, questTextScroll -= 2, box, 20);
    if (-questTextScroll > textHeight - box[2])
      questTextScroll = box[4];
  }

  /**
   * Splits text at '|' and wherever the width passes box[3], drawing each line at y + scroll
   * clipped to the box, and returns the y below the last line. On overflow it steps back one
   * character so that character starts the next line. Align 17 centers in the box, 20 draws from
   * the left edge, and other values only advance y.
   */
  public static final int drawWrappedText(Graphics g, String text, int scroll, int[] box, int lineAlign)
  {
    String line = null;

    int lineWidth = 0;

    int x = box[1];
    int y = box[2];
    int h = box[3];

    int result = 0;

    int segStart = 0;

    for (int ci = 0; ci < text.length(); ci++) {
      lineWidth += g.getFont().charWidth(text.charAt(ci));

      if (text.charAt(ci) == '|') {
        line = text.substring(segStart, ci - 1 + 1);
        segStart = ci + 1;
        lineWidth = 0;
      } else if (lineWidth > h) {
        ci--;
        line = text.substring(segStart, ci + 1);
        lineWidth = 0;
        segStart = ci + 1;
      } else if (ci == text.length() - 1) {
        line = text.substring(segStart, ci + 1);
        lineWidth = 0;
      }
      if (line != null) {
        g.setClip(box[1], box[2], box[3], box[4]);
        switch (lineAlign) {
          case 17:
            x = box[1] + box[3] / 2;
            g.drawString(line, x, y + scroll, lineAlign);
            break;
          case 20:
            g.drawString(line, x, y + scroll, lineAlign);
        }

        y += g.getFont().getHeight() + 2;
        result = y;
        line = null;

        g.setClip(0, 0, 240, 320);
      }
    }

    return result;
  }

  /**
   * Fits characters greedily into the box width less 4 using the small system font, breaking
   * before any '#', which is then skipped. With room to spare, 'AB#CD' draws 'AB' and then 'CD' on
   * the next row.
   */
  public static final void drawFramedText(Graphics g, String text, int[] box, int color, int outline, boolean outlined)
  {
    textFont = Font.getFont(0, 0, 8);

    int lineH = textFont.getHeight();

    int boxX = box[1];
    int boxW = box[3];
    int boxY = box[2];

    int textX = boxX + 2;

    g.setClip(box[1], box[2], box[3], box[4]);
    g.setFont(textFont);
    g.setColor(color);

    boolean done = false;
    boolean brk = false;
    int row = 0;
    int lineFrom = 0;
    int lineTo = 0;
    while (!done)
    {
      while (textFont.stringWidth(text.substring(lineFrom, lineTo)) < boxW - 4)
      {
        lineTo++;
        if (lineTo > text.length()) {
          done = true;
          break;
        }
        if (lineTo < text.length()) {
          if (text.charAt(lineTo) == '#') {
            brk = true;
            break;
          }
        }
      }

      if (!brk) {
        lineTo--;
      }
      if (outlined) {
        drawOutlinedText(g, text.substring(lineFrom, lineTo), textX, boxY + row * lineH + 2, color, outline, 0);
      }
      else {
        g.drawString(text.substring(lineFrom, lineTo), textX, boxY + row * lineH + 2, 20);
      }

      if (brk) {
        lineTo++;
      }
      lineFrom = lineTo;
      row++;
      brk = false;
    }
  }

  /**
   * Draws the text shifted one pixel in four directions in outlineColor, then on top in fillColor.
   */
  private static void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int fillColor, int anchor)
  {
    g.setColor(outlineColor);
    g.drawString(text, x - 1, y, anchor);
    g.drawString(text, x + 1, y, anchor);
    g.drawString(text, x, y - 1, anchor);
    g.drawString(text, x, y + 1, anchor);

    g.setColor(fillColor);
    g.drawString(text, x, y, anchor);
  }

  /**
   * Refuses a new game when isEmulatorRunning finds a match while checkEnabled is true; the switch
   * file can turn the check off.
   */
  private static boolean canStartGame() {
    if ((isEmulatorRunning()) && (checkEnabled)) {
      System.out.println("不能在模拟器上运行");
      return false;
    }
    return true;
  }

  /**
   * Reports a match when either class named by the two byte arrays can be loaded, or, failing
   * that, when the runtime's total memory is exactly 8,000,000 bytes.
   */
  public static final boolean isEmulatorRunning()
  {
    boolean found = false;

    try
    {
      if (Class.forName(new String(new byte[] { 106, 97, 118, 97, 46, 97, 112, 112, 108, 101, 116, 46, 65, 112, 112, 108, 101, 116 })) != null)
      {
        found = true;
      }
    } catch (ClassNotFoundException localClassNotFoundException) {
    }
    try {
      if (!found)
      {
        if (Class.forName(new String(new byte[] { 101, 109, 117, 108, 97, 116, 111, 114, 46, 69, 109, 117, 108, 97, 116, 111, 114 })) != null)
        {
          found = true;
        }
      }
    } catch (ClassNotFoundException localClassNotFoundException1) {
    }
    if (!found) {
      if (Runtime.getRuntime().totalMemory() == 8000000L)
      {
        found = true;
      }
    }
    return found;
  }

  /**
   * checkEnabled becomes false only when the first byte of /bin/switch.bin is 57; on a read error
   * it keeps its current value, which the static block sets to true.
   */
  public static final void loadSwitchFile() {
    try {
      DataInputStream stream;
      checkEnabled = (stream = new DataInputStream("".getClass().getResourceAsStream("/bin/switch.bin"))).readByte() != 57;
    }
    catch (Exception localException) {
      System.out.println(">>ERROR! ！！！！导入检测文件异常！！！！检查此文件");
    }
  }

  /**
   * characterImage is a strip of 93×17 labels, one per menu entry, so entry 3 is taken from y 51.
   * The label is left out on the frame after a selection change.
   */
  private static void drawRegionFrame(Graphics g)
  {
    if (menuChangeFlag == 0) {
      g.drawRegion(characterImage, 0, menuIndex * 17, 93, 17, 
          0, 120, 300, 33);
    }
    menuChangeFlag = 0;
  }

  /**
   * Scrolls two images left one pixel per idle tick; at tick 240 the first jumps to x 480, so it
   * re-enters from the right edge as the second leaves.
   */
  private static void drawIntro(Graphics graphics, int time) {
    if (time == 240) {
      introX1 = 480;
    }
    graphics.drawImage(introImage1, introX1 - time, 20, 20);
    graphics.drawImage(introImage2, introX2 - time, 20, 20);
  }
  
    /**
     * Opens the window behind the revive prompt of screen 33.
     */
    private static void initMessageBox() {
        Windows.mainWindow = Windows.open(
                10, 130, 220, 60, 6, Windows.defaultColor, 
                3);
    }
    
    /**
     * Back closes the prompt and opens the death screen.
     */
    private void updateFinalPrompt() { 
        if (KeyInput.isPressed(20480)) {
        return;
    }
        if (KeyInput.isPressed(8192)) {
            changeScreen(23);
            KeyInput.clear();
        }
    }
    
    /**
     * Draws the revive question over the world once the window is ready, yes at the lower left and
     * no at the lower right, matching the tap zones handlePointer checks for screen 33.
     */
    private void paintDeathPrompt(Graphics g) {
        paintGameWorld(g);
        if (!Windows.ready) {
            return;
        }
        g.setColor(10485504);
        DialogBox.drawOutlinedString(g, "你已经死亡，", 120, 135, 17, 
            16773120, 9380183);
        DialogBox.drawOutlinedString(g, "是否购买死亡复活?", 120, 151, 17, 
            16773120, 9380183);
        DialogBox.drawOutlinedString(g, "是", 12, 185, 36, 
            16773120, 9380183);
        DialogBox.drawOutlinedString(g, "否", 228, 185, 40, 
            16773120, 9380183);
    }
    
    /**
     * Leaving screen 33 drops the text box and every window.
     */
    private static void resetChoiceData() {
        textBox = null;
        Windows.clear();
    }
    
    /**
     * Back on a trial-level prompt marks the trial done and goes to screen 16 if it was already
     * done, otherwise to 4; back on any other prompt opens the buy menu.
     */
    private static void updateLevelSelect() {
        if (KeyInput.isPressed(8192)) {
            if (TextData.levelPrompt.startsWith("试玩关卡")) {
                if (PlayerData.trialDone) {
                    PlayerData.trialDone = true;
                    changeScreen(16);
                    return;
                }
                PlayerData.trialDone = true;
                changeScreen(4);
                return;
            }
            changeScreen(30);
        }
    }
    
    /**
     * Dims the map with a translucent fill, then draws the prompt box and a back label at its
     * lower right.
     */
    private static void paintLevelSelect(Graphics g) {
        mapRenderer.draw(g, Camera.x, Camera.y);
        
        g.setClip(0, 0, 240, 320);

        DialogBox.fillAlphaRect(g, 0, 0, 240, 320, 1614823488);

        Windows.drawFrame(g, 20, 130, 200, 60, Integer.MIN_VALUE, 0);
        DialogBox.drawOutlinedString(g, TextData.levelPrompt, 120, 160 - Fonts.lineHeight, 17,
                16777215, 10441728);
        
        g.setColor(65280);
        g.drawString("返回", 220, 190, Graphics.BOTTOM | Graphics.RIGHT);
    }
    
    /**
     * Up and down wrap through buyOptions; back leaves the same way as the trial branch of
     * updateLevelSelect.
     */
    private static void updateBuyMenu() {
        if (KeyInput.isPressed(1)) {
            buySelected--;
            if (buySelected < 0) {
                buySelected = buyOptions.length - 1;
                return;
            }
        } else if (KeyInput.isPressed(2)) {
            buySelected++;
            if (buySelected > buyOptions.length - 1) {
                buySelected = 0;
                return;
            }
        } else {
            if (KeyInput.isPressed(20480)) {
                return;
            }
            if (KeyInput.isPressed(8192)) {
                if (PlayerData.trialDone) {
                    PlayerData.trialDone = true;
                    changeScreen(16);
                    return;
                }
                PlayerData.trialDone = true;
                changeScreen(4);
            }
        }
    }
    
    /**
     * Uses UiDraw layout 16: the cursor in rect 4 + buySelected and each option in rect 8 + i.
     */
    private static void paintBuyMenu(Graphics g) {
        mapRenderer.draw(g, Camera.x, Camera.y);
        CraftScreen.paintSlots(g, 16);
        UiDraw.drawCursor(g, 16, 4 + buySelected, null);
        
        for (int i = 0; i < buyOptions.length; i++) {
            UiDraw.drawText(g, buyOptions[i], 16, 
                    i + 8, 33, 14089984, -1, 0);
        }
    }

  /**
   * Read by the loader thread's loop; runLoadStepTick lets that anonymous thread call the private
   * runLoadStep.
   */
  public static final int getLoadStep()
  {
    return loadStep;
  }

  public static final int runLoadStepTick() {
    return runLoadStep();
  }
}
