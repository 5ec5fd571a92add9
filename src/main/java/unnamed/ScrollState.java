package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* Draws the loaded map (MapLoader) over the sky colour: 16x16 tiles from /img/tiles.png
   (cell 0 a '#' with open space above, cell 1 other '#', cell 2 '='), through a back buffer
   a MARGIN larger than the screen on each side, redrawn when the camera leaves it, on
   scrollTo(.., true) and after a screen change (dirty).
   The mini map (drawOverlay, switched on by the role menu's 地图): one pixel a tile, with its
   top-right corner at miniMapX, miniMapY + 40, each actor drawn this frame a dot of its colour. */
public class ScrollState {
  /**
   * The buffer is 304x384, so the view can move 32 pixels in any direction before a redraw.
   */
  private static final int MARGIN = 32;

  private static final int SKY = 0x5080c0;

  public static boolean dirty;

  public static int miniMapX;

  public static int miniMapY;

  public static ScrollState current;

  public static void init() {
    miniMapX = 240;
    miniMapY = 0;
    dirty = true;
  }

  /* Makes the current map's mini map. */
  public static void makeMiniMap(int mapId) {
    ScrollState map = current;
    // One extra pixel on each side holds the border. Tile (c, r) is pixel (1 + c, 1 + r).
    map.miniMap = Image.createImage(map.cols + 2, map.rows + 2);
    Graphics g = map.miniMap.getGraphics();
    g.setColor(0xffffff);
    g.fillRect(0, 0, map.cols + 2, map.rows + 2);
    g.setColor(0x203040);
    g.drawRect(0, 0, map.cols + 1, map.rows + 1);
    for (int i = 0; i < map.tiles.length; i++) {
      if (map.tiles[i] != '.') {
        g.fillRect(1 + i % map.cols, 1 + i / map.cols, 1, 1);
      }
    }
  }

  public int width;

  public int height;

  public int cols;

  public int rows;

  public byte[] tiles;

  private Image tileImage;

  private Image buffer;

  private int bufferX;

  private int bufferY;

  private Image miniMap;

  private int[] dots = new int[240];

  private int dotCount;

  public ScrollState(MapLoader loader) {
    cols = loader.cols;
    rows = loader.rows;
    tiles = loader.tiles;
    width = cols * 16;
    height = rows * 16;
    tileImage = DialogBox.loadImage("tiles");
    current = this;
  }

  public void draw(Graphics g, int x, int y) {
    if (tiles == null) {
      return;
    }
    scrollTo(x, y, false);
    g.setClip(0, 0, 240, 320);
    g.drawImage(buffer, bufferX - x + Windows.offsetX, bufferY - y + Windows.offsetY, 20);
    // Dots are gathered anew each frame, between draw and drawOverlay.
    dotCount = 0;
  }

  public void scrollTo(int x, int y, boolean redraw) {
    if (buffer == null) {
      buffer = Image.createImage(240 + 2 * MARGIN, 320 + 2 * MARGIN);
      redraw = true;
    }
    if (redraw || dirty || x < bufferX || y < bufferY
        || x + 240 > bufferX + buffer.getWidth() || y + 320 > bufferY + buffer.getHeight()) {
      bufferX = x - MARGIN;
      bufferY = y - MARGIN;
      Graphics g = buffer.getGraphics();
      g.setColor(SKY);
      g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
      // >> floors negative coordinates, and max(0, ...) skips space left of or above the map.
      for (int ty = Math.max(0, bufferY >> 4); ty < rows && ty << 4 < bufferY + buffer.getHeight(); ty++) {
        for (int tx = Math.max(0, bufferX >> 4); tx < cols && tx << 4 < bufferX + buffer.getWidth(); tx++) {
          byte tile = tiles[ty * cols + tx];
          if (tile != '.') {
            // '=' takes cell 2, a '#' under another '#' takes cell 1, and any other solid tile
            // takes cell 0.
            int cell = tile == '=' ? 2 : ty > 0 && tiles[(ty - 1) * cols + tx] == '#' ? 1 : 0;
            g.setClip((tx << 4) - bufferX, (ty << 4) - bufferY, 16, 16);
            // (tx - cell) << 4 shifts the sheet so the 16x16 clip shows only that cell.
            g.drawImage(tileImage, (tx - cell << 4) - bufferX, (ty << 4) - bufferY, 20);
          }
        }
      }
      dirty = false;
    }
  }

  /* Forgets the actors recorded for the mini map and draws the view anew. */
  public void reset() {
    dotCount = 0;
    dirty = true;
  }

  public void drawOverlay(Graphics g) {
    // The mini map's right edge sits at miniMapX.
    int left = miniMapX - miniMap.getWidth();
    int top = miniMapY + 40;
    g.setClip(0, 0, 240, 320);
    g.drawImage(miniMap, left, top, 20);
    for (int i = 0; i < dotCount; i += 3) {
      g.setColor(dots[i + 2]);
      g.fillRect(left + dots[i], top + dots[i + 1], 2, 2);
    }
  }

  public void addMiniMapDot(Actor a) {
    // 240 ints hold 80 dots. Further actors in the same frame are not shown.
    if (dotCount < dots.length) {
      // >> 12 is pixels / 16, one tile: posX 0x5000 is pixel 80, tile 5.
      dots[dotCount++] = (a.posX >> 12);
      dots[dotCount++] = (a.posY >> 12) - 1;
      dots[dotCount++] = a.color;
    }
  }

  /* Frees the back buffer and the mini map; all: the tiles too, and draw then draws nothing. */
  public void release(boolean all) {
    buffer = null;
    miniMap = null;
    if (all) {
      tiles = null;
      tileImage = null;
    }
  }
}
