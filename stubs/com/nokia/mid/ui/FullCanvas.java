/* Stand-in for Nokia's UI API (com.nokia.mid.ui.FullCanvas), which no registry serves:
   a MIDP Canvas that fills the whole screen. */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
  public FullCanvas() {
    setFullScreenMode(true);
  }
}
