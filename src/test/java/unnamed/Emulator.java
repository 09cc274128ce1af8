package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator, headless, in this JVM (records in memory), and presses
 * its keys.
 */
final class Emulator {
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;

    static GameMenuCanvas canvas;

    interface Condition {
        boolean holds();
    }

    /** Starts the MIDlet with the given JAD, once in this JVM. */
    static synchronized GameMenuCanvas start(final String jad) {
        // Only one emulator runs per JVM. A later call returns the canvas from the first start and
        // ignores its own JAD, so each test class that needs its own JAD must run in a JVM of its
        // own.
        if (canvas == null) {
            // Headless.main runs on its own thread so that this thread can poll for the MIDlet and
            // go on driving it.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", jad,
                            "--resizableDevice", "240", "320", "unnamed.BlocksMidlet" });
                }
            });
            // Daemon, so the emulator thread does not keep the JVM alive once the tests end.
            thread.setDaemon(true);
            thread.start();
            waitFor(new Condition() {
                public boolean holds() {
                    return GameMidlet.instance != null;
                }
            }, "the MIDlet");
            try {
                // the screen GameMidlet shows (the display's current one is set late, now and then)
                Field screen = GameMidlet.class.getDeclaredField("activeScreen");
                // The field is read by reflection; get(null) works because it is static.
                screen.setAccessible(true);
                canvas = (GameMenuCanvas) screen.get(null);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return canvas;
    }

    /** Starts the game with the default JAD and goes through the first start to the main menu. */
    static GameMenuCanvas startToMenu() {
        start("target/blocks.jad");
        screen(0);
        press(Canvas.KEY_NUM5);
        screen(1);
        press(RIGHT_SOFT);
        screen(3);
        press(FIRE);
        screen(5);
        return canvas;
    }

    static void press(int keyCode) {
        // Both press and release are sent, then 150 ms lets the MIDlet act on the key before the
        // next one.
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        pause(150);
    }

    /** Types digits, * and #. */
    static void type(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            // A char widens to its code, which matches the MIDP key codes: '5' is 53,
            // Canvas.KEY_NUM5; '*' is 42, KEY_STAR; '#' is 35, KEY_POUND.
            press(keys.charAt(i));
        }
    }

    static void screen(final int id) {
        waitFor(new Condition() {
            public boolean holds() {
                // The id alone is not enough. The page also needs a menuBoard whose type is not -1
                // before rows can be read.
                return canvas.screenId == id && canvas.menuBoard != null && canvas.menuBoard.getType() != -1;
            }
        }, "screen " + id);
    }

    static void state(final int state) {
        waitFor(new Condition() {
            public boolean holds() {
                return canvas.peekState() == state;
            }
        }, "state " + state);
    }

    /** @return the text of the page's entry, its lines joined by spaces */
    static String row(int entry) {
        StringBuffer sb = new StringBuffer();
        char[][] lines = canvas.menuBoard.getLines()[entry];
        for (int i = 0; i < lines.length; i++) {
            // Lines "Level" and "0" give "Level 0".
            sb.append(i == 0 ? "" : " ").append(lines[i]);
        }
        return sb.toString();
    }

    /** Selects the main menu's row with this text. */
    static void menu(String text) {
        screen(5);
        for (int i = 0; !row(canvas.menuBoard.getSelectedIndex()).equals(text); i++) {
            // At most 13 presses of DOWN; a row not met by then fails the test instead of looping.
            if (i > 12) {
                throw new AssertionError("no menu row " + text);
            }
            press(DOWN);
        }
        press(FIRE);
    }

    static void waitFor(Condition condition, String what) {
        // Gives up after 15 s, checking every 20 ms; the condition reads the canvas from the test
        // thread.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what);
            }
            pause(20);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
