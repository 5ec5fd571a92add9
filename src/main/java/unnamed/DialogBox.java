/*
 * Static helpers for the 240x320 screen and plane maths: message boxes, outlined text, digit-strip
 * numbers and translucent fills, plus random ints, angles, projections and rect tests. drawDialog
 * wraps text with splitLines, shades with fillAlphaRect and writes with drawOutlinedString;
 * drawLines draws to GameScreen.paintGraphics rather than a passed Graphics.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* Drawing helpers and the small maths play uses. Angles are degrees 0..359 (0 along +x,
   90 along +y, screen y down); rects are {left, top, right, bottom}. */
public class DialogBox {
  private static final Random rand = new Random();

  /* a centred message box; soft-key labels sit in its bottom corners (touched at 40,192 and 200,192) */
  public static void drawDialog(Graphics g, String msg, String leftLabel, String rightLabel, int color, int shadowColor) {
    String[] lines = splitLines(msg, Fonts.defaultFont, 180);
    // Height fits the lines plus 20 pixels of padding; with labels the box is stretched down to y
    // 216, e.g. 2 lines of 16 give h 52 at y 134, then h 82 so the labels at 192 sit inside.
    int h = lines.length * Fonts.lineHeight + 20;
    int y = 160 - h / 2;
    if (leftLabel != null || rightLabel != null) {
      h = 216 - y;
    }
    // Clip is reset to the whole screen so an earlier clip cannot cut the box.
    g.setClip(0, 0, 240, 320);
    fillAlphaRect(g, 10, y, 220, h, 0xC0000000);
    g.setColor(color);
    // drawRect covers width+1 by height+1 pixels, so 219 and h - 1 match the 220 by h fill.
    g.drawRect(10, y, 219, h - 1);
    for (int i = 0; i < lines.length; i++) {
      drawOutlinedString(g, lines[i], 120, y + 10 + i * Fonts.lineHeight, 17, color, shadowColor);
    }
    if (leftLabel != null) {
      // Lifting by half a line centres each label's text on y 192.
      drawOutlinedString(g, leftLabel, 40, 192 - Fonts.lineHeight / 2, 17, color, shadowColor);
    }
    if (rightLabel != null) {
      drawOutlinedString(g, rightLabel, 200, 192 - Fonts.lineHeight / 2, 17, color, shadowColor);
    }
  }

  public static void drawBar(Graphics g, int x, int y, int w, int h, int argb) {
    fillAlphaRect(g, x, y, w, h, argb);
  }

  public static int random(int min, int max) {
    // Both ends are inclusive: random(3, 5) takes nextInt(3), 0..2, giving 3..5; max below min
    // makes nextInt throw.
    return min + rand.nextInt(max - min + 1);
  }

  public static Image loadImage(String name) {
    try {
      return Image.createImage("/img/" + name + ".png");
    } catch (Exception e) {
      System.out.println("loadImage " + name + " " + e);
      // A missing or bad image gives null after logging, so callers must cope with null.
      return null;
    }
  }

  public static void drawOutlinedString(Graphics g, String s, int x, int y, int anchor, int color, int outlineColor) {
    // A negative outline colour skips the four one-pixel offset copies.
    if (outlineColor >= 0) {
      g.setColor(outlineColor);
      g.drawString(s, x - 1, y, anchor);
      g.drawString(s, x + 1, y, anchor);
      g.drawString(s, x, y - 1, anchor);
      g.drawString(s, x, y + 1, anchor);
    }
    g.setColor(color);
    g.drawString(s, x, y, anchor);
  }

  public static void drawLines(String[] lines, int x, int y, int color, int outlineColor, int anchor) {
    for (int i = 0; i < lines.length; i++) {
      drawOutlinedString(GameScreen.paintGraphics, lines[i], x, y + i * (Fonts.lineHeight + 2), anchor, color, outlineColor);
    }
  }

  /* breaks text at '\n' and wherever the next character would pass width */
  public static String[] splitLines(String text, Font font, int width) {
    Vector lines = new Vector();
    int start = 0;
    int w = 0;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\n') {
        lines.addElement(text.substring(start, i));
        start = i + 1;
        w = 0;
      } else {
        int cw = font.charWidth(c);
        // The character that would pass width starts the next line; text ending in '\n' ends with
        // an empty line.
        if (w + cw > width) {
          lines.addElement(text.substring(start, i));
          start = i;
          w = 0;
        }
        w += cw;
      }
    }
    lines.addElement(text.substring(start));
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  public static int angle(int dx, int dy) {
    int ax = Math.abs(dx);
    int ay = Math.abs(dy);
    int a = 0;
    // Counts whole degrees until tan(a + 0.5) reaches ay/ax, rounding the first-quadrant angle: dx
    // 10, dy 10 stops at 45; dx 0 runs to 90; dx 0, dy 0 gives 0.
    while (a < 90 && ax * Math.sin(Math.toRadians(a + 0.5)) < ay * Math.cos(Math.toRadians(a + 0.5))) {
      a++;
    }
    // Mirroring picks the quadrant: dx -10, dy -10 goes 45, then 135, then 225.
    if (dx < 0) {
      a = 180 - a;
    }
    if (dy < 0) {
      a = 360 - a;
    }
    // Only 360 wraps, e.g. dx 100, dy -1 gives a 0, then 360, then 0.
    return a % 360;
  }

  public static int projectX(int length, int angle) {
    // Casting truncates toward zero: projectX(10, 45) is 7.
    return (int) (length * Math.cos(Math.toRadians(angle)));
  }

  public static int projectY(int length, int angle) {
    return (int) (length * Math.sin(Math.toRadians(angle)));
  }

  public static int distance(int dx, int dy) {
    // Squaring as doubles avoids int overflow; distance(3, 4) is 5.
    return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
  }

  /* digits is a strip of digitWidth-wide glyphs '0'..'9' then '/' */
  public static void drawImageNumber(Graphics g, Image digits, String number, int x, int y, int anchor, int digitWidth) {
    int w = number.length() * digitWidth;
    int h = digits.getHeight();
    // Glyphs are drawn TOP|LEFT, so the anchor is turned into a top-left corner first.
    if ((anchor & Graphics.HCENTER) != 0) {
      x -= w / 2;
    } else if ((anchor & Graphics.RIGHT) != 0) {
      x -= w;
    }
    if ((anchor & Graphics.VCENTER) != 0) {
      y -= h / 2;
    } else if ((anchor & Graphics.BOTTOM) != 0) {
      y -= h;
    }
    for (int i = 0; i < number.length(); i++) {
      char c = number.charAt(i);
      // Any character other than '/' is taken as a digit.
      int glyph = c == '/' ? 10 : c - '0';
      g.drawRegion(digits, glyph * digitWidth, 0, digitWidth, h, 0, x + i * digitWidth, y, 20);
    }
  }

  public static void drawStringInBox(Graphics g, String s, int x, int y, int w, int h, int color, int outlineColor) {
    // The clip is saved, narrowed to the box and restored, cutting the text at the box edges
    // without wrapping.
    int cx = g.getClipX();
    int cy = g.getClipY();
    int cw = g.getClipWidth();
    int ch = g.getClipHeight();
    g.clipRect(x, y, w, h);
    drawOutlinedString(g, s, x, y, 20, color, outlineColor);
    g.setClip(cx, cy, cw, ch);
  }

  public static boolean intersects(short[] a, short[] b) {
    // Edges are inclusive, so rects that only touch count as intersecting.
    return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
  }

  public static boolean contains(int x, int y, short[] rect) {
    return x >= rect[0] && x <= rect[2] && y >= rect[1] && y <= rect[3];
  }

  /* a translucent fill: a one-row ARGB image drawn h times (MIDP blends images' alpha) */
  public static void fillAlphaRect(Graphics g, int x, int y, int w, int h, int argb) {
    int[] row = new int[w];
    for (int i = 0; i < w; i++) {
      row[i] = argb;
    }
    // A new image is built on each call; createRGBImage throws for w 0.
    Image line = Image.createRGBImage(row, w, 1, true);
    for (int j = 0; j < h; j++) {
      g.drawImage(line, x, y + j, 20);
    }
  }
}
