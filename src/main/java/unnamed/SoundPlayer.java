package unnamed;

import java.util.Vector;

/* The animation store (not sound). /bin/animation.bin is a UTF-8 text file, one block an
   animation id (ResourceIds.animations index):
     anim <id> <frame width> <frame height> <ticks a frame> <anchor> <image name>
     act <frame> <frame> ...      one line an action, in action order (none: action i = frame i)
     end
   Lines starting with // are comments. The image is /img/<image name>.png, frames cut row by row. */
public class SoundPlayer {
  private static final String PATH = "/bin/animation.bin";

  public static void loadAnimation(int animId) {
    if (ResourceIds.animations[animId] == null) {
      // Only this id is read. Slots already loaded are not touched.
      load(PATH, new int[] { animId }, ResourceIds.animations, ResourceIds.images);
      // refresh loads every image slot still missing its image, not just this one.
      refresh(ResourceIds.images);
    }
  }

  public static void refresh(ImageSet[] images) {
    for (int i = 0; i < images.length; i++) {
      if (images[i] != null && images[i].image == null) {
        images[i].image = DialogBox.loadImage(images[i].name);
      }
    }
  }

  /* The sprite animations of a map's actor records (record field +1). */
  public static int[] idsForMap(int mapId) {
    short[][] actors = MapLoader.readActors(MapLoader.mapBlock(mapId, MapLoader.PATH));
    boolean[] seen = new boolean[ResourceIds.animationCount];
    int count = 0;
    for (int i = 0; i < actors.length; i++) {
      // A field 1 below 0 means no sprite. Ids must be below animationCount.
      if (actors[i][1] >= 0 && !seen[actors[i][1]]) {
        seen[actors[i][1]] = true;
        count++;
      }
    }
    int[] result = new int[count];
    for (int id = 0; id < seen.length; id++) {
      if (seen[id]) {
        // Filled from the end, so ids come out highest first: records {3, 1, 3} give [3, 1].
        result[--count] = id;
      }
    }
    return result;
  }

  public static void unload(int[] ids, Animation[] animations, ImageSet[] images) {
    for (int i = 0; i < ids.length; i++) {
      if (animations[ids[i]] != null) {
        animations[ids[i]].release();
        // Nulled so that loadAnimation reads them again.
        animations[ids[i]] = null;
      }
      if (images[ids[i]] != null) {
        images[ids[i]].release();
        images[ids[i]] = null;
      }
    }
  }

  /* Reads the animations ids that are not loaded; their images come with refresh(images). */
  public static void load(String path, int[] ids, Animation[] animations, ImageSet[] images) {
    String text = MapLoader.readText(path);
    for (int i = 0; i < ids.length; i++) {
      int id = ids[i];
      if (animations[id] != null) {
        continue;
      }
      Vector lines = MapLoader.block(text, "anim ", id);
      // head[0] is "anim" and head[1] the id, followed by width, height, ticks, anchor and image
      // name.
      String[] head = MapLoader.words((String) lines.elementAt(0));
      Animation anim = new Animation();
      anim.frameWidth = Integer.parseInt(head[2]);
      anim.frameHeight = Integer.parseInt(head[3]);
      anim.ticks = Integer.parseInt(head[4]);
      anim.anchor = Integer.parseInt(head[5]);
      if (images[id] == null) {
        // An ImageSet already held for this id is shared, not replaced.
        images[id] = new ImageSet(head[6]);
      }
      anim.image = images[id];
      // With no action lines, actions stays null.
      if (lines.size() > 1) {
        anim.actions = new short[lines.size() - 1][];
        for (int k = 1; k < lines.size(); k++) {
          anim.actions[k - 1] = MapLoader.numbers((String) lines.elementAt(k));
        }
      }
      animations[id] = anim;
    }
  }
}
