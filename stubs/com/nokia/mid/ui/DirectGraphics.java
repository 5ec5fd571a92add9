/* Stand-in for Nokia's UI API (com.nokia.mid.ui.DirectGraphics): the game only keeps one,
   so it holds nothing. */
package com.nokia.mid.ui;

public interface DirectGraphics {
}
