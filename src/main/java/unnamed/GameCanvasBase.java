package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The screen framework: the loop, keys, pages built into one {@link Board}, texts and
 * languages, records, sound and the online requests.
 */
public abstract class GameCanvasBase extends Canvas implements Runnable {
    /** Code and name of each language; its texts are /code0.txt (messages) and /code1.txt (labels). */
    private static final String[] LANGUAGES = { "en", "English", "es", "Espa\u00f1ol" };

    public static Image gameBackground;
    public static boolean fastMode;
    /** Recommended games, from the server. */
    public static Vector recommendedGames = new Vector();
    public static int[] soundLengths;

    public volatile boolean running;
    public int width;
    public int height;

    // the page on screen
    public Board menuBoard;
    public int screenId;
    /** Labels of the left and right soft keys. */
    public Object leftLabel;
    public Object rightLabel;
    /** Scroll windows of the pages, 8 shorts each: first line, visible lines, last first line, row height, lines. */
    public short[] layoutTable;
    public int layoutIndex;
    public Board largeFont;
    public boolean awaitingName;
    public boolean dataLoaded;

    // text entry
    public char[] nameBuf;
    public char[] passwordBuf;
    public char[] digits;
    public char[][] keyMap;
    public int lastKey;
    public int keyRows;
    public int maxChars;
    /** Cursor blink: shows '_' after the text when set. */
    public boolean cursorShown;

    // sound
    public byte[][] soundData;
    public String[] soundNames;
    public int soundIndex;
    public Object soundLock;
    public boolean soundOn;

    private Thread thread;
    private int language = -1;
    private Board sprites;
    private int tickTime;
    private int pageTime;
    private int tapTime;
    private int blinkTime;
    private int keysHeld;
    private int keyState;
    private final Object keyLock = new Object();
    private Vector pendingKeys = new Vector();
    private Vector frameKeys = new Vector();
    private String typed = "";
    private final Vector codes = new Vector();
    private Player player;

    // ---------------------------------------------------------------- hooks of GameMenuCanvas

    public abstract void updateTick(int ms);

    public abstract int getDelay();

    public abstract void paintState(Graphics g);

    public abstract Board prepareScreen(int id);

    public abstract void onAction(Board page, int id, Object label);

    public abstract void onSelectItem(Board page, int id);

    public abstract void onTick(int id);

    public abstract void onTimeout(int id);

    public abstract int mapKey(int key);

    public abstract void onSelect();

    public abstract void onOk();

    public abstract void handleCheatCode(String typed);

    public abstract void suspend();

    public abstract void requestSave();

    public abstract void redrawState();

    public abstract void replaceTop(int state);

    public abstract boolean saveState(int record);

    public abstract void readState(DataInputStream in);

    public abstract void writeState(DataOutputStream out);

    public abstract void writeSettings(DataOutputStream out);

    public abstract char[][] buildPages(char[] text, char[][] args, int id, int width);

    /** In-game menu (state 7): its page, a row with no target, a soft key. */
    public abstract Board buildPage(int id);

    public abstract void onBoardAction(Board page, int id);

    public abstract void onPageAction(int id, Object label);

    /** Sets up the game at start (load task 7). */
    public abstract void startGame();

    // ---------------------------------------------------------------- MIDlet life

    public void onStart() {
        // onStart is called again after a pause, and this check stops a second loop thread from
        // starting.
        if (thread == null) {
            setFullScreenMode(true);
            width = getWidth();
            height = getHeight();
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    public void onPause() {
        // Runs under stateLock, so a pause never falls in the middle of a tick.
        synchronized (stateLock) {
            suspend();
        }
    }

    public void onStop() {
        synchronized (stateLock) {
            requestSave();
            stopSound();
            stopRequests();
        }
    }

    public void onExit() {
        GameMidlet.instance.notifyDestroyed();
    }

    /**
     * One pass per tick: updateTick gets the ms since the last pass, then the frame is painted at
     * once. The wait ends early when a key comes, since keyPressed notifies keyLock.
     */
    public void run() {
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            // Answers from the request queue and the MIDlet calls take the same lock, so they
            // never run in the middle of a tick.
            synchronized (stateLock) {
                updateTick((int) (now - last));
            }
            last = now;
            repaint();
            serviceRepaints();
            synchronized (keyLock) {
                if (pendingKeys.isEmpty()) {
                    try {
                        keyLock.wait(getDelay());
                    } catch (InterruptedException e) {}
                }
            }
        }
    }

    protected void paint(Graphics g) {
        paintState(g);
    }

    // ---------------------------------------------------------------- keys

    protected void keyPressed(int keyCode) {
        int key = toKey(keyCode);
        if (key >= 0) {
            synchronized (keyLock) {
                keysHeld |= 1 << key;
                pendingKeys.addElement(new Integer(key));
                keyLock.notify();
            }
        }
    }

    /** A key held down (or pressed again before the host saw it released) acts again. */
    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    protected void keyReleased(int keyCode) {
        int key = toKey(keyCode);
        if (key >= 0) {
            synchronized (keyLock) {
                keysHeld &= ~(1 << key);
            }
        }
    }

    /** @return the internal key number: 0-9, 10 '*', 11 '#', 14 fire, 15-18 arrows, 21/22 soft keys */
    private int toKey(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return keyCode - KEY_NUM0;
        }
        if (keyCode == KEY_STAR) {
            return 10;
        }
        if (keyCode == KEY_POUND) {
            return 11;
        }
        // -6 and -7 are taken as the left and right soft keys.
        if (keyCode == -6) {
            return 21;
        }
        if (keyCode == -7) {
            return 22;
        }
        try {
            // getGameAction throws IllegalArgumentException for a code that is not a key, which is
            // taken as no key.
            switch (getGameAction(keyCode)) {
                case FIRE:
                    return 14;
                case UP:
                    return 15;
                case DOWN:
                    return 16;
                case LEFT:
                    return 17;
                case RIGHT:
                    return 18;
                default:
                    return -1;
            }
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    public boolean isKeyDown(int key) {
        return (keyState & (1 << key)) != 0;
    }

    /**
     * Takes the keys pressed since the last tick: they are this tick's keys, the rest is dropped.
     * Digits, * and # typed also go to the cheat codes.
     */
    public void takeKeys() {
        synchronized (keyLock) {
            // The pending vector is swapped out whole under the lock, so presses that come during
            // the tick wait for the next one and none is lost or seen twice.
            frameKeys = pendingKeys;
            pendingKeys = new Vector();
            // A key tapped and released between two ticks is no longer in keysHeld, but it is
            // still marked down for this one tick.
            keyState = keysHeld;
            for (int i = 0; i < frameKeys.size(); i++) {
                keyState |= 1 << ((Integer) frameKeys.elementAt(i)).intValue();
            }
        }
        for (int i = 0; i < frameKeys.size(); i++) {
            int key = ((Integer) frameKeys.elementAt(i)).intValue();
            // Typing for the cheat codes only starts at '#', and each '#' starts it again. Digits
            // and '*' are added only after that; fire, arrows and soft keys leave it as it is.
            // Keys #, 4, 2 give "#42".
            if (key == 11) {
                typed = "#";
            } else if (key <= 10 && typed.length() > 0) {
                typed += key == 10 ? '*' : (char) ('0' + key);
            }
            for (int j = 0; j < codes.size(); j++) {
                // The whole typed string goes to handleCheatCode, not just the code that matched.
                // It is cleared first, so the same keys do not match again.
                if (typed.endsWith((String) codes.elementAt(j))) {
                    String code = typed;
                    typed = "";
                    handleCheatCode(code);
                }
            }
        }
    }

    /** @return the next key of this tick, or -1 */
    protected final int nextKey() {
        if (frameKeys.isEmpty()) {
            return -1;
        }
        int key = ((Integer) frameKeys.elementAt(0)).intValue();
        frameKeys.removeElementAt(0);
        return key;
    }

    /** Sets the keys held down: 0 drops this tick's keys, so that none acts twice. */
    public void setKeyState(int keys) {
        keyState = keys;
        frameKeys.removeAllElements();
    }

    /** Registers a cheat code: typing it calls handleCheatCode. */
    public void applyCode(String code) {
        if (!codes.contains(code)) {
            codes.addElement(code);
        }
    }

    // ---------------------------------------------------------------- pages

    public void resetPage() {
        menuBoard.empty();
    }

    /**
     * Starts a page.
     * @param leftMode -2 left key selects the row, -1 it sends leftLabel to onAction, -3 nothing
     * @param rightTarget screen the right key opens, -1 it sends rightLabel to onAction, -3 nothing
     */
    public void startPage(int id, int type, char[] title, int leftMode, int rightTarget, Object leftLabel, Object rightLabel) {
        menuBoard.begin(id, type, title == null ? null : buildPages(title, null, id, width), leftMode, rightTarget);
        // With -3 the label is dropped, so that soft key does nothing even when a label is passed.
        this.leftLabel = leftMode == -3 ? null : leftLabel;
        this.rightLabel = rightTarget == -3 ? null : rightLabel;
    }

    /**
     * Adds a row of text, cut into lines.
     * @param args texts for the placeholders %0, %1... of text
     * @param target screen that selecting the row opens, or -1 for onSelectItem
     */
    public void addRow(int id, int dataValue, char[] text, char[][] args, int target) {
        // Rows get seven eighths of the screen width, so a 176 pixel wide screen gives 154 pixels.
        menuBoard.add(dataValue, buildPages(text, args, id, width - (width >> 3)), target);
    }

    /** Adds a row of columns. */
    public void addMultiRow(int id, int dataValue, char[][] columns, char[][] args, int target) {
        menuBoard.add(dataValue, columns, target);
    }

    public Board finishPage() {
        menuBoard.end();
        return menuBoard;
    }

    /** Shows a screen: the page prepareScreen builds. */
    public void setScreen(int id) {
        menuBoard = prepareScreen(id);
        screenId = id;
        tickTime = 0;
        pageTime = 0;
    }

    /** Page timers, the text entry's cursor, and the keys of a page. */
    public void updateBoard(int ms) {
        Board page = menuBoard;
        int id = screenId;
        int tick = page.getMeta(4);
        if (tick > 0 && (tickTime += ms) >= tick) {
            tickTime = 0;
            ((GameMenuCanvas) this).showPrompt = !((GameMenuCanvas) this).showPrompt;
            onTick(id);
        }
        int duration = page.getMeta(5);
        // The pageTime < duration test makes onTimeout fire once per page. setScreen sets pageTime
        // to 0 again.
        if (duration > 0 && pageTime < duration && (pageTime += ms) >= duration) {
            onTimeout(id);
        }
        // A tap more than 1000 ms after the last one adds a new letter instead of changing the
        // last one.
        if (lastKey != -1 && (tapTime += ms) > 1000) {
            lastKey = -1;
        }
        if (page.getType() == -5 && (blinkTime += ms) >= 500) {
            blinkTime = 0;
            cursorShown = !cursorShown;
            redrawState();
        }
        // The loop stops once a key changes the screen. Keys left in frameKeys are not given to
        // the new page, and the next takeKeys drops them.
        for (int key; screenId == id && (key = nextKey()) != -1;) {
            pageKey(key);
        }
    }

    private void pageKey(int key) {
        Board page = menuBoard;
        int id = screenId;
        int type = page.getType();
        int mapped = mapKey(key);
        if (mapped != -1) {
            key = mapped;
        }
        // Meta 2 is the leftMode and meta 3 is the rightTarget given to startPage.
        if (key == 21) {
            if (page.getMeta(2) == -2) {
                selectRow(page, id);
            } else if (page.getMeta(2) == -1 && leftLabel != null) {
                onAction(page, id, leftLabel);
            }
        } else if (key == 22) {
            if (page.getMeta(3) >= 0) {
                setScreen(page.getMeta(3));
            } else if (page.getMeta(3) == -1 && rightLabel != null) {
                onAction(page, id, rightLabel);
            }
        } else if (type == -5 || type == -6) {
            if (key == 14) {
                selectRow(page, id);
            } else if (key == 15) {
                onSelect();
            } else if (key == 16) {
                onOk();
            } else if (key <= 11) {
                typeKey(type, key);
            }
        } else if (key == 5) {
            selectRow(page, id);
        } else if ((key == 2 || key == 8) && type == -2 && page.count > 0) {
            // Adding count keeps the sum from going below zero. With 4 rows, up from row 0 gives
            // (0 + 4 - 1) % 4 = 3.
            page.setSelectedIndex((page.getSelectedIndex() + page.count + (key == 2 ? -1 : 1)) % page.count);
        } else if ((key == 2 || key == 8) && layoutIndex >= 0) {
            // Each slot takes 8 shorts, so slot 2 starts at 16. The first line stays between 0 and
            // the last first line.
            int base = layoutIndex << 3;
            int first = layoutTable[base] + (key == 2 ? -1 : 1);
            layoutTable[base] = (short) Math.max(0, Math.min(first, layoutTable[base + 2]));
        }
    }

    private void selectRow(Board page, int id) {
        if (page.count > 0) {
            int target = page.getTarget();
            if (target >= 0) {
                setScreen(target);
            } else {
                onSelectItem(page, id);
            }
        }
    }

    /** Multi-tap letters into nameBuf (page -5), digits into passwordBuf (page -6). */
    private void typeKey(int type, int key) {
        if (type == -5) {
            char[] chars = keyMap[key];
            if (chars == null) {
                return;
            }
            // Pressing the same key again within the window moves the last letter on to the key's
            // next letter and wraps round. With "abc", 'b' becomes 'c' and 'c' becomes 'a'. If the
            // last letter is not on the key, indexOf gives -1 and the letter becomes chars[0].
            if (key == lastKey && nameBuf.length > 0) {
                int i = new String(chars).indexOf(nameBuf[nameBuf.length - 1]);
                nameBuf[nameBuf.length - 1] = chars[(i + 1) % chars.length];
            } else if (canAddChar()) {
                nameBuf = append(nameBuf, chars[0]);
            } else {
                return;
            }
            lastKey = key;
            tapTime = 0;
        } else {
            // Only keys below keyRows type a digit. The password uses the same maxChars limit as
            // the name.
            if (key >= keyRows || passwordBuf.length >= maxChars) {
                return;
            }
            passwordBuf = append(passwordBuf, digits[key]);
        }
        redrawState();
    }

    private static char[] append(char[] text, char c) {
        char[] longer = new char[text.length + 1];
        System.arraycopy(text, 0, longer, 0, text.length);
        longer[text.length] = c;
        return longer;
    }

    private static char[] dropLast(char[] text) {
        char[] shorter = new char[Math.max(text.length - 1, 0)];
        System.arraycopy(text, 0, shorter, 0, shorter.length);
        return shorter;
    }

    public boolean canAddChar() {
        return nameBuf.length < maxChars;
    }

    /** Deletes the last character of the name. */
    public void deleteChar() {
        nameBuf = dropLast(nameBuf);
        // Otherwise the next tap of the same key would change the letter that is now last.
        lastKey = -1;
        redrawState();
    }

    /** Deletes the last digit of the password. */
    public void deleteDigit() {
        passwordBuf = dropLast(passwordBuf);
        redrawState();
    }

    // scrolling of the page's layout slot

    public void clearLayout() {
        // Going back from a page gives up its slot by stepping down to the one before. The index
        // does not go below -1.
        if (layoutIndex >= 0) {
            layoutIndex--;
        }
    }

    public int getFirstLine() {
        return layoutTable[layoutIndex << 3];
    }

    public int getVisibleLines() {
        return layoutTable[(layoutIndex << 3) + 1];
    }

    public boolean isAtTop() {
        return layoutTable[layoutIndex << 3] <= 0;
    }

    public boolean isAtBottom() {
        return layoutTable[layoutIndex << 3] >= layoutTable[(layoutIndex << 3) + 2];
    }

    /** Scrolls a page further. */
    public void scrollPage() {
        int base = layoutIndex << 3;
        // Moves on by one window and stops at the last first line. With 5 visible lines and a last
        // first line of 12, the first line goes 0, 5, 10, 12.
        layoutTable[base] = (short) Math.min(layoutTable[base] + layoutTable[base + 1], layoutTable[base + 2]);
    }

    /** Frees the menu page and its music before a level loads. */
    public void releaseResources() {
        stopSound();
        menuBoard.empty();
    }

    /** Empties the menu page and its scroll windows, back from a game. */
    public void resetMenu() {
        menuBoard.empty();
        layoutIndex = -1;
    }

    /** Releases the fonts before they are loaded again. */
    public void releaseFonts() {
        Board.fontSpecs = null;
        largeFont = null;
    }

    /**
     * Cuts a text into lines no wider than width.
     * @param args texts for the placeholders %0, %1... of text, may be null
     */
    public static char[][] wrapText(Board font, char[] text, int width, char[][] args) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length; i++) {
            // Only one digit follows '%', so %0 to %9 can be used. A '%' with no matching non-null
            // argument is kept as it is. With args {"Ann"}, "Hi %0" gives "Hi Ann".
            int arg = i + 1 < text.length ? text[i + 1] - '0' : -1;
            if (text[i] == '%' && args != null && arg >= 0 && arg < args.length && args[arg] != null) {
                sb.append(args[arg]);
                i++;
            } else {
                sb.append(text[i]);
            }
        }
        Vector lines = new Vector();
        String[] paragraphs = Board.split(sb.toString(), '\n');
        for (int p = 0; p < paragraphs.length; p++) {
            String[] words = Board.split(paragraphs[p], ' ');
            String line = words[0];
            for (int w = 1; w < words.length; w++) {
                String longer = line + ' ' + words[w];
                // A word wider than the width is not cut. It stays alone on a line that is too
                // wide.
                if (font.measureWidth(longer.toCharArray(), longer.length()) > width) {
                    lines.addElement(line.toCharArray());
                    line = words[w];
                } else {
                    line = longer;
                }
            }
            lines.addElement(line.toCharArray());
        }
        char[][] result = new char[lines.size()][];
        lines.copyInto(result);
        return result;
    }

    // ---------------------------------------------------------------- texts and languages

    /**
     * Reads a text table of the current language.
     * @param table 0 messages, 1 labels
     * @return the texts by index
     */
    public char[][] loadLabels(int table) {
        try {
            // Before a language is chosen (-1), the first language's texts are read.
            String code = LANGUAGES[Math.max(language, 0) * 2];
            String[] lines = Board.split(new String(Board.readResource("/" + code + table + ".txt"), "UTF-8"), '\n');
            int size = 0;
            for (int i = 0; i < lines.length; i++) {
                int eq = lines[i].indexOf('=');
                if (eq > 0) {
                    // The table is as long as the highest index plus one. Indexes that are left
                    // out stay null, and textOf gives an empty text for them.
                    size = Math.max(size, Integer.parseInt(lines[i].substring(0, eq)) + 1);
                }
            }
            char[][] texts = new char[size][];
            for (int i = 0; i < lines.length; i++) {
                int eq = lines[i].indexOf('=');
                if (eq > 0) {
                    StringBuffer text = new StringBuffer();
                    String[] parts = Board.split(lines[i].substring(eq + 1).trim(), '\\');
                    text.append(parts[0]);
                    for (int j = 1; j < parts.length; j++) {
                        // In the file, "\n" is turned into a line break. Any other backslash is
                        // kept with the text after it.
                        text.append(parts[j].startsWith("n") ? "\n" + parts[j].substring(1) : '\\' + parts[j]);
                    }
                    texts[Integer.parseInt(lines[i].substring(0, eq))] = text.toString().toCharArray();
                }
            }
            return texts;
        } catch (Exception e) {
            return new char[0][];
        }
    }

    /**
     * @param table texts of loadLabels(which), read again when null
     * @return text i of the table, empty for -1
     */
    public char[] textOf(int i, char[][] table, int which) {
        // A null table reads the file again on every call.
        if (table == null) {
            table = loadLabels(which);
        }
        if (i < 0 || i >= table.length || table[i] == null) {
            return new char[0];
        }
        return table[i];
    }

    public static boolean isMultiLanguage() {
        return languageCount() > 1;
    }

    public static int languageCount() {
        return LANGUAGES.length / 2;
    }

    public char[] languageName(int i) {
        return LANGUAGES[i * 2 + 1].toCharArray();
    }

    /** @return whether the player chooses the language */
    public boolean hasLanguageChoice() {
        return isMultiLanguage();
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    // ---------------------------------------------------------------- records

    /** @return the record store's bytes, or null */
    public static byte[] loadData(String name) {
        RecordStore store = null;
        try {
            // Only record 1 is read. A store that does not exist yet throws, so this gives null.
            store = RecordStore.openRecordStore(name, false);
            return store.getRecord(1);
        } catch (Exception e) {
            return null;
        } finally {
            close(store);
        }
    }

    private static boolean storeData(String name, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            // The first write adds record 1 to the new store, and later writes replace it.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            close(store);
        }
    }

    private static void close(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {}
    }

    /** Writes the game (writeState) to record store "a". */
    public boolean persist(int record) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            writeState(new DataOutputStream(bytes));
        } catch (Exception e) {
            // If writeState fails, nothing is written and the record from before stays.
            return false;
        }
        return storeData("a", bytes.toByteArray());
    }

    /** Writes the settings (writeSettings) to record store "b". */
    public boolean flush(int record) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            writeSettings(new DataOutputStream(bytes));
        } catch (Exception e) {
            return false;
        }
        return storeData("b", bytes.toByteArray());
    }

    // ---------------------------------------------------------------- sound, vibration, browser

    public void loadSound(String path, String type, int slot) {
        byte[] data = Board.readResource(path);
        soundData[slot] = data;
        soundLengths[slot] = data == null ? 0 : data.length;
        soundNames[slot] = type;
    }

    /** @param loops times to play, -1 for ever */
    public void prepareSound(int slot, int loops) {
        synchronized (soundLock) {
            // Only one player exists at a time, so the one playing is closed first. If creating
            // the player fails, there is no player and soundIndex is -1.
            stopSound();
            try {
                player = Manager.createPlayer(new ByteArrayInputStream(soundData[slot], 0, soundLengths[slot]), soundNames[slot]);
                player.realize();
                player.prefetch();
                player.setLoopCount(loops);
                soundIndex = slot;
            } catch (Throwable t) {
                stopSound();
            }
        }
    }

    /** Plays a sound, from the given time in ms, when the sound is on. */
    public void playSound(int slot, int from) {
        if (!soundOn || soundLock == null) {
            return;
        }
        synchronized (soundLock) {
            // A different slot is prepared again to play once.
            if (player == null || soundIndex != slot) {
                prepareSound(slot, 1);
            }
            try {
                // The media time is in microseconds, so from = 1500 ms gives 1,500,000.
                player.setMediaTime(from * 1000L);
                player.start();
            } catch (Throwable t) {}
        }
    }

    public void stopSound() {
        // Sound calls do nothing until soundLock is set.
        if (soundLock == null) {
            return;
        }
        synchronized (soundLock) {
            if (player != null) {
                try {
                    player.close();
                } catch (Throwable t) {}
                player = null;
            }
            soundIndex = -1;
        }
    }

    public void setSoundOn(boolean on) {
        soundOn = on;
        if (!on) {
            stopSound();
        }
    }

    public static void vibrate(int ms) {
        Display.getDisplay(GameMidlet.instance).vibrate(ms);
    }

    public static void openUrl(String url) {
        try {
            GameMidlet.instance.platformRequest(url);
        } catch (Exception e) {}
    }

    // ---------------------------------------------------------------- images

    /** Paints the background strip down the whole background image. */
    public void setBackgroundStrip(Board strip) {
        sprites = strip;
        Graphics g = gameBackground.getGraphics();
        g.setColor(6466536);
        g.fillRect(0, 0, gameBackground.getWidth(), gameBackground.getHeight());
        if (strip.image != null) {
            // The strip is repeated from the top edge down at x 0, over the colour fill.
            for (int y = 0; y < gameBackground.getHeight(); y += strip.image.getHeight()) {
                g.drawImage(strip.image, 0, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /** @return the background image, or null before the strip is loaded */
    public Image getBackgroundImage() {
        return sprites == null || sprites.image == null ? null : gameBackground;
    }

    // ---------------------------------------------------------------- online

    private RequestQueue requestQueue;
    private char[] nickname = new char[0];
    private int profileIndex = -1;
    private int standing = -1;
    private boolean offline;
    private String title;
    private int status;
    private Board levelInfo;
    private final Object stateLock = new Object();

    /** @return the carrier, from the JAD's Phone-Model: SPR, NXT, CNG, IPC or another */
    public String getPhoneModel() {
        String model = GameMidlet.instance.getAppProperty("Phone-Model");
        // An empty string instead of null lets callers compare the model with equals.
        return model == null ? "" : model;
    }

    /** @return whether the game has its online part: the JAD names a server */
    public boolean isLoggedIn() {
        return GameMidlet.instance.getAppProperty("Server-URL") != null;
    }

    /** @return whether the player chose to play offline */
    public boolean isOffline() {
        return offline;
    }

    public void setOfflineMode(boolean offline) {
        this.offline = offline;
    }

    /** @return the player's nickname, empty when there is none */
    public char[] getNickname() {
        return nickname;
    }

    public void setName(char[] name) {
        nickname = name == null ? new char[0] : name;
        // Board.player always holds the same nickname as this field.
        Board.player = new String(nickname);
    }

    /** @return the player's id on the server, -1 before a login */
    public int getProfileIndex() {
        return profileIndex;
    }

    public void setProfileIndex(int id) {
        profileIndex = id;
    }

    /** Sets the player's standing on the server: above 0 for a registered player. */
    public void setStanding(int standing) {
        this.standing = standing;
    }

    public boolean isRegisteredPlayer() {
        return standing > 0;
    }

    /** Asks the server for the player's standing again. */
    public void requestStanding() {
        if (isLoggedIn() && profileIndex != -1) {
            getRequestQueue().requestStatus(profileIndex, "", getListener());
        }
    }

    /** @return the server's last message */
    public String getServerMessage() {
        return title;
    }

    /** @return the code of the last login */
    public int getLoginStatus() {
        return status;
    }

    /** @return the leaderboard last downloaded */
    public Board getLeaderboard() {
        return levelInfo;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = new RequestQueue();
        }
        return requestQueue;
    }

    public ResultListener getListener() {
        return (ResultListener) this;
    }

    /** Gives up the request that is waited for: its queue stops, a late answer is dropped. */
    public void stopRequests() {
        if (requestQueue != null) {
            requestQueue.stop();
            // The next getRequestQueue makes a new queue.
            requestQueue = null;
        }
    }

    /** Sends a score to the leaderboard. */
    public void sendScore(int score) {
        // The score is sent as a decimal string.
        getRequestQueue().requestSearch(String.valueOf(score), null, getListener());
    }

    private void keepMessage(String message) {
        // An empty message is kept as null, so callers can show label 126 instead.
        title = message == null || message.length() == 0 ? null : message;
    }

    /** The startup request: the online choice (24), or the failure (29). */
    public void onProfileResult(int result) {
        if (result < 0) {
            keepMessage(Board.lastMessage);
            if (title == null) {
                title = new String(textOf(126, null, 1));
            }
            setScreen(29);
        } else {
            setScreen(24);
        }
    }

    /** A login: the welcome, or the server's message and the name again (27). */
    public void onLoginResult(int result, String name, int code) {
        keepMessage(Board.lastMessage);
        if (name != null) {
            setName(name.toCharArray());
            setProfileIndex(result);
            setOfflineMode(false);
            // The name and profile are saved as soon as the login succeeds.
            saveState(-1);
            status = 0;
        } else {
            // Failure codes are kept at -40 or below: -3 becomes -40, and -55 stays -55.
            status = Math.min(code, -40);
            if (title == null) {
                title = new String(textOf(126, null, 1));
            }
        }
        setScreen(27);
    }

    /** A leaderboard: shown (34), or failed: the page 36 that SPR, NXT and CNG have, else the online menu (35). */
    public void onListResult(int count, int place) {
        if (count < 0) {
            String model = getPhoneModel();
            setScreen(model.equals("SPR") || model.equals("NXT") || model.equals("CNG") ? 36 : 35);
        } else {
            setScreen(34);
        }
    }

    /** A prize check: won (31), not won (33), no answer (32). */
    public void onCheckResult(int result) {
        setScreen(result > 0 ? 31 : result == 0 ? 33 : 32);
    }

    /** Recommended games: listed (37), none (38), no answer (36). */
    public void onDetailResult(int result) {
        setScreen(result > 0 ? 37 : result == 0 ? 38 : 36);
    }

    /** A score sent (43) or refused (44). */
    public void onSubmitResult(int result) {
        setScreen(result > 0 ? 43 : 44);
    }

    // ResultListener: answers come on the queue's thread, and are taken while the loop waits

    public void onDownload(int requestId, Board r, String key, int kind) {
        synchronized (stateLock) {
            levelInfo = r;
            onListResult(r.count, r.ownPlace);
        }
    }

    public void onDownloadFailed(int requestId) {
        synchronized (stateLock) {
            onListResult(-1, -1);
        }
    }

    public void onNickname(int requestId, String name) {
        synchronized (stateLock) {
            onLoginResult(Board.lastResult, name, 0);
        }
    }

    public void onNicknameFailed(int requestId, int result) {
        synchronized (stateLock) {
            onLoginResult(result, null, result);
        }
    }

    public void onSearch(int requestId, String key, String r) {
        synchronized (stateLock) {
            keepMessage(r);
            onSubmitResult(1);
        }
    }

    public void onSearchFailed(int requestId, String response, int result) {
        synchronized (stateLock) {
            keepMessage(response);
            onSubmitResult(-1);
        }
    }

    public void onCheckOk(int requestId, int slotId) {
        synchronized (stateLock) {
            onCheckResult(1);
        }
    }

    public void onCheckFailed(int requestId) {
        synchronized (stateLock) {
            onCheckResult(Board.lastResult < 0 ? -1 : 0);
        }
    }

    public void onDetail(int requestId, int result, String response) {
        synchronized (stateLock) {
            // The list is emptied first, and names are added only when result is above 0, so a
            // result of 0 leaves the list empty.
            recommendedGames.removeAllElements();
            String[] names = Board.split(response, ',');
            for (int i = 0; i < names.length && result > 0; i++) {
                recommendedGames.addElement(names[i]);
            }
            onDetailResult(result);
        }
    }

    public void onDetailFailed(int requestId) {
        synchronized (stateLock) {
            onDetailResult(-1);
        }
    }

    /** The player's standing, asked before each online page. */
    public void onStatus(int requestId, int result, String response) {
        synchronized (stateLock) {
            setStanding(result);
        }
    }

    public void onRecommend(int requestId, Vector segments) {
        synchronized (stateLock) {
            // The vector from the answer takes the place of the list.
            recommendedGames = segments;
            onProfileResult(1);
        }
    }

    public void onRecommendFailed(int requestId) {
        synchronized (stateLock) {
            onProfileResult(-1);
        }
    }
}
