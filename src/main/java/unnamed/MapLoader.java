package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/* /bin/map.bin: a UTF-8 text file, one block a map:
     map <id> <cols> <rows>
     <rows lines of <cols> tiles, 16x16 pixels: '.' empty, '#' solid ground/wall,
      '=' platform (jump up through it, stand on it)>
     actor <s0> <s1> ... <s13> [more shorts]   one actor record a line, into ResourceIds.actorData
     end
   Lines starting with // are comments. */
public class MapLoader {
  public static final String PATH = "/bin/map.bin";

  public static String cache;

  private static MapLoader instance;

  public int cols;

  public int rows;

  public byte[] tiles;

  public short[][] actors;

  public static MapLoader getInstance() {
    if (instance == null) {
      instance = new MapLoader();
    }
    return instance;
  }

  public void load(int mapId, String path) {
    Vector lines = mapBlock(mapId, path);
    // After "map": [0] id, [1] cols, [2] rows. The next rows lines must each hold at least cols
    // tiles.
    short[] head = numbers((String) lines.elementAt(0));
    cols = head[1];
    rows = head[2];
    tiles = new byte[cols * rows];
    for (int r = 0; r < rows; r++) {
      String row = (String) lines.elementAt(1 + r);
      for (int c = 0; c < cols; c++) {
        // Tiles are kept as their character codes, so only ASCII tiles fit a byte.
        tiles[r * cols + c] = (byte) row.charAt(c);
      }
    }
    actors = readActors(lines);
  }

  public static short[][] readActors(Vector lines) {
    Vector records = new Vector();
    // Starts at 1 to skip the map line.
    for (int i = 1; i < lines.size(); i++) {
      String line = (String) lines.elementAt(i);
      if (line.startsWith("actor ")) {
        records.addElement(numbers(line));
      }
    }
    short[][] result = new short[records.size()][];
    records.copyInto(result);
    return result;
  }

  /* The lines of map mapId's block, the file kept in cache. */
  public static Vector mapBlock(int mapId, String path) {
    // The first path read is cached; later calls reuse it whatever path they pass.
    if (cache == null) {
      cache = readText(path);
    }
    return block(cache, "map ", mapId);
  }

  /* The lines of the block that starts with word and id, up to its "end". */
  public static Vector block(String text, String word, int id) {
    Vector lines = new Vector();
    boolean inside = false;
    int start = 0;
    while (start < text.length()) {
      int end = text.indexOf('\n', start);
      if (end < 0) {
        end = text.length();
      }
      // Trimming drops indentation and the '\r' of CRLF lines.
      String line = text.substring(start, end).trim();
      start = end + 1;
      if (line.startsWith("//") || line.length() == 0) {
        continue;
      }
      // Every "map" line restarts the match. The wanted header line is kept as lines[0]; its "end"
      // is not kept.
      if (line.startsWith(word)) {
        inside = Integer.parseInt(words(line)[1]) == id;
      } else if (line.equals("end") && inside) {
        return lines;
      }
      if (inside) {
        lines.addElement(line);
      }
    }
    // No such block, or no "end" after it, throws with the word and id.
    throw new IllegalArgumentException(word + id);
  }

  public static String readText(String path) {
    try {
      InputStream in = MapLoader.class.getResourceAsStream(path);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int n;
      // read gives -1 at the end of the stream.
      while ((n = in.read(buffer)) > 0) {
        out.write(buffer, 0, n);
      }
      in.close();
      return new String(out.toByteArray(), "UTF-8");
    } catch (Exception e) {
      // Any failure, a missing resource among them, ends as a RuntimeException naming the path.
      throw new RuntimeException(path);
    }
  }

  /* The words of a line, split at spaces. */
  public static String[] words(String line) {
    Vector values = new Vector();
    int i = 0;
    while (i < line.length()) {
      int end = line.indexOf(' ', i);
      if (end < 0) {
        end = line.length();
      }
      // Runs of spaces give no empty words.
      if (end > i) {
        values.addElement(line.substring(i, end));
      }
      i = end + 1;
    }
    String[] result = new String[values.size()];
    values.copyInto(result);
    return result;
  }

  /* The numbers after a line's first word. */
  public static short[] numbers(String line) {
    String[] words = words(line);
    short[] result = new short[words.length - 1];
    for (int k = 0; k < result.length; k++) {
      // Each value is cast to short, so values above 32767 wrap.
      result[k] = (short) Integer.parseInt(words[k + 1]);
    }
    return result;
  }
}
