package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/* Text in a box, broken into lines at '&' and where a line would pass the box's width. */
public class TextBox {
  public static Vector split(String text, Font font, int w) {
    Vector lines = new Vector();
    int begin = 0;
    int width = 0;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '&') {
        lines.addElement(text.substring(begin, i));
        begin = i + 1;
        width = 0;
        continue;
      }
      width += font.charWidth(c);
      if (width > w && i > begin) {
        lines.addElement(text.substring(begin, i));
        begin = i;
        width = font.charWidth(c);
      }
    }
    lines.addElement(text.substring(begin));
    return lines;
  }

  /* Lines from line start on, in x, y, w, h: anchor HCENTER or RIGHT places them across,
     VCENTER or BOTTOM the block of lines down; outlineColor -1 draws no outline. */
  public static void drawWrapped(Graphics g, String text, int start, int x, int y, int w, int h, int anchor, int color, int outlineColor) {
    Font font = g.getFont();
    Vector lines = split(text, font, w);
    int lh = font.getHeight();
    int n = lines.size() - start;
    int top = y;
    if ((anchor & Graphics.VCENTER) != 0) {
      top = y + (h - n * lh) / 2;
    } else if ((anchor & Graphics.BOTTOM) != 0) {
      top = y + h - n * lh;
    }
    g.setClip(x, y, w, h);
    for (int i = 0; i < n; i++) {
      String line = (String) lines.elementAt(start + i);
      int lx = x;
      if ((anchor & Graphics.HCENTER) != 0) {
        lx = x + (w - font.stringWidth(line)) / 2;
      } else if ((anchor & Graphics.RIGHT) != 0) {
        lx = x + w - font.stringWidth(line);
      }
      drawOutlined(g, line, lx, top + i * lh, color, outlineColor);
    }
    g.setClip(0, 0, 240, 320);
  }

  public static void drawOutlined(Graphics g, String s, int x, int y, int color, int outlineColor) {
    if (outlineColor != -1) {
      g.setColor(outlineColor);
      g.drawString(s, x - 1, y, 20);
      g.drawString(s, x + 1, y, 20);
      g.drawString(s, x, y - 1, 20);
      g.drawString(s, x, y + 1, 20);
    }
    g.setColor(color);
    g.drawString(s, x, y, 20);
  }
}
