/*
 * Plays one looping MIDI track at a time from /snd/m<n>.mid, keeping the open player when the same
 * track is asked for; any media error is ignored.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/* Music: track n is /snd/m<n>.mid, looped (a silent placeholder tune). */
public class Audio {
  private static Player player;

  private static int current;

  public static void play(int track) {
    try {
      // A different track closes the old player first, while the same track just starts the
      // existing one again.
      if (player != null && track != current) {
        player.close();
        player = null;
      }
      if (player == null) {
        player = Manager.createPlayer(Audio.class.getResourceAsStream("/snd/m" + track + ".mid"), "audio/midi");
        player.setLoopCount(-1);
        current = track;
      }
      player.start();
    } catch (Exception e) {
    }
  }

  public static void stop() {
    try {
      if (player != null) {
        player.stop();
      }
    } catch (Exception e) {
    }
  }
}
