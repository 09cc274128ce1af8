package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's small objects, one class for all of them: a menu page, a font, an image strip,
 * the tower, one of its rows or blocks, a screen point and a downloaded leaderboard; with the
 * static helpers (16.16 fixed point maths, images, resources and the server client).
 */
public class Board {
    // --- level resources, released by GameMenuCanvas.suspend() ---
    public static Image bgImage;
    public static Board sprite1, sprite2, sprite3, sprite4, sprite5, sprite6, sprite7, sprite8, sprite9;
    public static Board sprite10, sprite11, sprite12, sprite13, sprite14, sprite15, sprite16, sprite17, sprite18;
    public static Board[] spriteList;

    /** Music of each environment and the sound slot it is loaded in. */
    public static final String[] musicFiles = { "/envmusic1.mid", "/envmusic2.mid", "/envmusic3.mid" };
    public static final int[] musicIds = { 3, 4, 5 };

    /** Name used when the player gave none. */
    public static char[] defaultName = "Player".toCharArray();
    /** Blocks pulled in all games. */
    public static int playCount;
    /** Font descriptions: { face, style, size, ids } */
    public static Vector fontSpecs;

    // --- page ---
    /** Page data: id, type, left mode, right target, tick time, duration, selected entry, its first line. */
    public Object[] properties;
    private char[][] titleLines;
    private char[][][] entries;
    private int[] dataValues;
    private int[] targets;

    // --- font ---
    private Font font;

    // --- image strip ---
    public Image image;

    // --- tower, row, block, screen point ---
    public Board[] rows;
    public int rowCount;
    public int stage;
    public int multiplierMode;
    public Board anchor;
    public Board[] cells;
    public int value;
    public int y;
    public int bonusKind;

    // --- leaderboard (count is also the number of entries of a page) ---
    public int count;
    public String[] names;
    public int[] values;
    public int ownPlace;

    public Board() {}

    /**
     * An image strip.
     * @param path resource of the image
     */
    public Board(String path) {
        image = loadImage(path);
    }

    /**
     * A font, from the description in {@link #fontSpecs} that lists the id.
     * @param id font id
     * @param unused kept for the callers
     */
    public Board(int id, boolean unused) {
        // A later description that lists the same id replaces an earlier one; when none lists it,
        // font stays null.
        for (int i = 0; i < fontSpecs.size(); i++) {
            Object[] spec = (Object[]) fontSpecs.elementAt(i);
            int[] ids = (int[]) spec[3];
            for (int j = 0; j < ids.length; j++) {
                if (ids[j] == id) {
                    font = Font.getFont(((Integer) spec[0]).intValue(), ((Integer) spec[1]).intValue(), ((Integer) spec[2]).intValue());
                }
            }
        }
    }

    /** A leaderboard, filled by {@link #load(DataInputStream)}. */
    public Board(boolean a, boolean b, boolean c, boolean d, boolean e) {}

    /** A menu page, filled by GameCanvasBase's page builder. */
    public Board(boolean a, boolean b, boolean c, boolean d, boolean e, boolean f, boolean g, boolean h) {
        // All the page's numbers live in one int[8] at properties[0], laid out as the field's
        // comment lists.
        properties = new Object[] { new int[8] };
        empty();
    }

    // ---------------------------------------------------------------- page

    /** A screen point back at 0. */
    public final void reset() {
        value = 0;
        y = 0;
    }

    /** Empties the page (type -1). */
    final void empty() {
        int[] meta = (int[]) properties[0];
        for (int i = 0; i < meta.length; i++) {
            meta[i] = 0;
        }
        // Type -1 marks an empty page.
        meta[1] = -1;
        titleLines = null;
        entries = new char[0][][];
        dataValues = new int[0];
        targets = new int[0];
        count = 0;
    }

    final void begin(int id, int type, char[][] title, int leftMode, int rightTarget) {
        empty();
        int[] meta = (int[]) properties[0];
        meta[0] = id;
        meta[1] = type;
        meta[2] = leftMode;
        meta[3] = rightTarget;
        titleLines = title;
    }

    final void add(int dataValue, char[][] lines, int target) {
        // Grows by 8: the 9th entry takes the arrays from 8 slots to 16.
        if (count == entries.length) {
            char[][][] e = new char[count + 8][][];
            int[] d = new int[count + 8];
            int[] t = new int[count + 8];
            System.arraycopy(entries, 0, e, 0, count);
            System.arraycopy(dataValues, 0, d, 0, count);
            System.arraycopy(targets, 0, t, 0, count);
            entries = e;
            dataValues = d;
            targets = t;
        }
        entries[count] = lines;
        dataValues[count] = dataValue;
        targets[count] = target;
        count++;
    }

    /** Trims the page to its entries. */
    final void end() {
        // Only the entries are trimmed; dataValues and targets keep their spare slots, read only
        // through the selected index.
        char[][][] e = new char[count][][];
        System.arraycopy(entries, 0, e, 0, count);
        entries = e;
    }

    public final int getType() {
        return ((int[]) properties[0])[1];
    }

    final int getMeta(int i) {
        return ((int[]) properties[0])[i];
    }

    /** @return the title lines, or null */
    public final char[][] getRows() {
        return titleLines;
    }

    /** @return the lines of each entry */
    public final char[][][] getLines() {
        return entries;
    }

    final int getTarget() {
        return targets[getSelectedIndex()];
    }

    /** @return the lines the page scrolls through */
    public final int getLineCount() {
        int type = getType();
        // These types scroll through the lines of their first entry only, types -7 to -9 one line
        // per entry, the others all lines of all entries.
        if (type == -3 || type == -4 || type == -10 || type == -11) {
            return count == 0 ? 0 : entries[0].length;
        }
        if (type <= -7 && type >= -9) {
            return count;
        }
        int lines = 0;
        for (int i = 0; i < count; i++) {
            lines += entries[i].length;
        }
        return lines;
    }

    public final int getSelectedIndex() {
        return ((int[]) properties[0])[6];
    }

    public final void setSelectedIndex(int index) {
        int[] meta = (int[]) properties[0];
        meta[6] = index;
        meta[7] = 0;
        // meta[7] is the first line of the selected entry: with entries of 2 and 3 lines, index 2
        // gives 5. The index can't pass count.
        for (int i = 0; i < index; i++) {
            meta[7] += entries[i].length;
        }
    }

    public final int getDataValue() {
        return dataValues[getSelectedIndex()];
    }

    /** @param ms interval of the page's onTick */
    public final void setTimeLimit(int ms) {
        ((int[]) properties[0])[4] = ms;
    }

    /** @param ms time after which the page's onTimeout comes */
    public final void setDuration(int ms) {
        ((int[]) properties[0])[5] = ms;
    }

    // ---------------------------------------------------------------- tower

    /** @return the blocks left in row r */
    final int blocks(int r) {
        int n = 0;
        for (int c = 0; c < 3; c++) {
            if (rows[r].cells[c] != null) {
                n++;
            }
        }
        return n;
    }

    /** @return whether row r stands without its block c: on its middle block, or on both sides */
    final boolean standsWithout(int r, int c) {
        Board[] cells = rows[r].cells;
        // A side block can go when the middle one is there; the middle one only when both sides
        // are there.
        return c != 1 && cells[1] != null || c == 1 && cells[0] != null && cells[2] != null;
    }

    /**
     * @param relaxed also a block whose row would not stand without it, but not a row's last block
     * @return whether the block at row r, column c can be pulled
     */
    public final boolean isCandidate(int r, int c, boolean relaxed) {
        if (rows[r].cells[c] == null) {
            return false;
        }
        // Relaxed allows any block but a row's last one.
        return relaxed ? blocks(r) > 1 : standsWithout(r, c);
    }

    /**
     * The risk of a pull: the base chance, the blocks missing below the row, more for a side
     * block pulled sideways (phase 1), and 30 more when the row would not stand.
     * @return the risk, 27 and above is high
     */
    public final int evaluate(int phase, int r, int c, int chance) {
        // Chance 5, a side block, two blocks missing below and a row that stands: 5 + 2 + 2 = 9;
        // with a row that would not stand, 39.
        int risk = chance + phase * 2;
        for (int i = 0; i < r; i++) {
            // Only rows below r count, each missing block adding 1.
            risk += 3 - blocks(i);
        }
        if (!standsWithout(r, c)) {
            risk += 30;
        }
        return risk;
    }

    // ---------------------------------------------------------------- font

    public final int measureWidth(char[] text, int length) {
        return font.charsWidth(text, 0, length);
    }

    public final int getLineHeight() {
        return font.getHeight();
    }

    /**
     * Draws text; the anchor's horizontal part places it, its top is at y.
     */
    public final void drawText(Graphics g, char[] text, int length, int x, int y, int anchor) {
        // With MIDP's constants, 17 is TOP|HCENTER, 24 TOP|RIGHT and 20 TOP|LEFT; vertical bits
        // other than the top are not honoured, as drawing is always from the top left.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= measureWidth(text, length) >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= measureWidth(text, length);
        }
        g.setFont(font);
        g.drawChars(text, 0, length, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Reads a font description resource: face, style and size of a MIDP system font.
     * @return { face, style, size, ids (set by the caller) }
     */
    public static Object[] loadFontSpec(String path) {
        // Words split on single spaces after trimming, so two spaces in a row give an empty word
        // that Integer.valueOf rejects.
        String[] words = split(new String(readResource(path)).trim(), ' ');
        return new Object[] { Integer.valueOf(words[0]), Integer.valueOf(words[1]), Integer.valueOf(words[2]), null };
    }

    // ---------------------------------------------------------------- images, resources

    public final void release() {
        image = null;
    }

    /** @return the image, or null when it can't be read */
    public static Image loadImage(String path) {
        try {
            // A missing or unreadable image gives null, so an image strip can hold a null image.
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /** @return the bytes of a resource, or null */
    static byte[] readResource(String path) {
        InputStream in = Board.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            // read gives -1 at the end of the stream; a read of 0 also ends the loop.
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        // Empty parts are kept: "a  b" gives "a", "", "b", and text with no separator gives one
        // part.
        for (int i; (i = text.indexOf(separator, start)) >= 0; start = i + 1) {
            parts.addElement(text.substring(start, i));
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    // ---------------------------------------------------------------- server client

    /** Nickname of the player, sent with each request. */
    static String player = "";
    /** Code and message of the server's last answer. */
    static int lastResult;
    static String lastMessage;

    /** @return a POST connection to the server named by the JAD's Server-URL */
    public static HttpConnection openConnection() throws IOException {
        HttpConnection c = (HttpConnection) Connector.open(GameMidlet.instance.getAppProperty("Server-URL"));
        c.setRequestMethod(HttpConnection.POST);
        c.setRequestProperty("Content-Type", "application/octet-stream");
        return c;
    }

    /** @return the request body, begun with the protocol version and the player's nickname */
    public static DataOutputStream openOutput(HttpConnection c, int version) throws IOException {
        DataOutputStream out = c.openDataOutputStream();
        // Every request starts with the version and the nickname, before the operation's name.
        out.writeInt(version);
        out.writeUTF(player);
        return out;
    }

    /** Sends the request. @return the answer */
    public static DataInputStream openInput(HttpConnection c) throws IOException {
        DataInputStream in = c.openDataInputStream();
        if (c.getResponseCode() != HttpConnection.HTTP_OK) {
            in.close();
            throw new IOException("HTTP " + c.getResponseCode());
        }
        return in;
    }

    /**
     * Sends an operation with its fields (Integer or String, null as "").
     * @return the answer after its code and message (kept in lastResult, lastMessage), or null
     */
    private static DataInputStream call(String op, Object[] fields) {
        HttpConnection c = null;
        DataOutputStream out = null;
        DataInputStream in = null;
        // Reset first, so a failed call leaves -1 and null behind.
        lastResult = -1;
        lastMessage = null;
        try {
            c = openConnection();
            out = openOutput(c, 1);
            out.writeUTF(op);
            for (int i = 0; i < fields.length; i++) {
                if (fields[i] instanceof Integer) {
                    out.writeInt(((Integer) fields[i]).intValue());
                } else {
                    out.writeUTF(fields[i] == null ? "" : (String) fields[i]);
                }
            }
            in = openInput(c);
            // The whole body is read before finally closes the connection, so the answer returned
            // can still be read afterwards.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1;) {
                body.write(b);
            }
            DataInputStream answer = new DataInputStream(new ByteArrayInputStream(body.toByteArray()));
            // Every answer starts with a code and a message; the rest is left for the caller.
            lastResult = answer.readInt();
            lastMessage = answer.readUTF();
            return answer;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (c != null) {
                    c.close();
                }
            } catch (IOException e) {}
        }
    }

    /**
     * Asks the server for a property; value holds what is sent and gets the answer.
     * @return the server's code, above 0 when it succeeded, -1 without an answer
     */
    public static int fetchProperty(String name, StringBuffer value) {
        String sent = value.toString();
        // Emptied first: when the call fails, value stays empty.
        value.setLength(0);
        if (call("M7Property", new Object[] { name, sent }) == null) {
            return -1;
        }
        value.append(lastMessage);
        return lastResult;
    }

    /** Asks for the detail of a slot. @return the server's code, -1 without an answer */
    public static int querySlot(int slotId, String password, String suffix, StringBuffer response) {
        if (call("M7Query", new Object[] { new Integer(slotId), password, suffix }) == null) {
            return -1;
        }
        // The message is appended; response is not cleared first.
        response.append(lastMessage);
        return lastResult;
    }

    /** Sends a score (key) with a remark (precision). @return the player's place, 0 or less when refused */
    public static int search(String key, String precision, StringBuffer response) {
        if (call("M7SubmitScore", new Object[] { key, precision }) == null) {
            return -1;
        }
        response.append(lastMessage);
        return lastResult;
    }

    /** Checks a prize slot. @return above 0 when the prize is won */
    public static int checkSlot(int slotId, String password) {
        return call("M7Check", new Object[] { new Integer(slotId), password }) == null ? -1 : lastResult;
    }

    /** @return the leaderboard of the given kind (its top entries) to {@link #load}, or null */
    public static DataInputStream openDownload(int kind, int entries, String key) {
        DataInputStream in = call("M7Download", new Object[] { new Integer(kind), new Integer(entries), key });
        // Null both without an answer (code -1) and when the server answered with a code of 0 or
        // less.
        return lastResult > 0 ? in : null;
    }

    /**
     * Reads a leaderboard: count, then a name and a score each, then the player's place.
     * @return the count, -1 when the data is broken
     */
    public final int load(DataInputStream in) {
        try {
            count = in.readInt();
            names = new String[count];
            values = new int[count];
            for (int i = 0; i < count; i++) {
                names[i] = in.readUTF();
                values[i] = in.readInt();
            }
            // The player's place follows the entries.
            ownPlace = in.readInt();
            return count;
        } catch (IOException e) {
            return -1;
        }
    }

    // ---------------------------------------------------------------- fixed point

    public static int mulFixed(int a, int b) {
        // 16.16 fixed point: 1.5 (98304) times 2.0 (131072) gives 196608, 3.0; the product is
        // taken as a long so it can't overflow.
        return (int) ((long) a * b >> 16);
    }

    public static int divFixed(int a, int b) {
        // The shift is done as a long before dividing: 3.0 / 2.0 gives 98304, 1.5. A b of 0 throws
        // ArithmeticException.
        return (int) (((long) a << 16) / b);
    }

    /** @return value shifted right by the given bits */
    public static int derive(int value, int shift) {
        // An arithmetic shift rounds towards minus infinity: -3 shifted by 1 gives -2.
        return value >> shift;
    }
}
