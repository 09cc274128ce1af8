/*
 * Drives the real game's menu shell through the emulator: the MIDlet is started once from a JAD,
 * then each test presses keys and checks screen ids, rows and canvas fields. The tests share that
 * one running game and run in name order, so a_ must come first: it answers the first-start
 * questions and reaches the main menu, where every later test begins. The settings and language
 * that c_ changes are switched back before it leaves, because the later tests match English
 * labels.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menu shell, through the real MIDlet. Each test starts and ends on the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShellTest {
    @BeforeClass
    public static void startGame() {
        start("target/blocks.jad");
    }

    @Test
    public void a_firstStartAsksLanguageAndSoundThenShowsTitleAndMenu_andAnInterruptionPauses() {
        screen(0);
        assertEquals("English", row(0));
        assertEquals("Espa\u00f1ol", row(1));
        press(Canvas.KEY_NUM5);
        screen(1);
        String countdown = row(0);
        assertTrue(countdown, countdown.startsWith("Turn the sound on?"));
        // The countdown row must have changed text after a little over two seconds.
        pause(2200);
        assertFalse("the countdown goes on", countdown.equals(row(0)));
        // an interruption: the paused screen, then back to the question
        GameMidlet.instance.pauseApp();
        state(14);
        screen(2);
        assertEquals("Paused", new String(canvas.menuBoard.getRows()[0]));
        // After resuming, FIRE leaves the paused screen and the sound question comes back.
        GameMidlet.instance.startApp();
        press(FIRE);
        screen(1);
        // The right soft key answers no, so the sound stays off.
        press(RIGHT_SOFT);
        screen(3);
        assertFalse(canvas.soundOn);
        waitFor(new Condition() {
            public boolean holds() {
                return canvas.showPrompt != shownAtStart;
            }
            // This field is set when the Condition is built, before waitFor first calls holds, so
            // any later flip of the prompt ends the wait.
            boolean shownAtStart = canvas.showPrompt;
        }, "the blink of press a key");
        press(FIRE);
        screen(5);
        assertEquals("Main menu", new String(canvas.menuBoard.getRows()[0]));
    }

    @Test
    public void b_newGameAndExitGoBackToTheMenu() {
        menu("New game");
        screen(19);
        press(RIGHT_SOFT);
        screen(5);
        // The right soft key on the main menu asks for confirmation, and the right soft key on
        // that question (screen 16) declines and returns to the menu.
        press(RIGHT_SOFT);
        screen(16);
        assertEquals("Exit the game?", row(0));
        press(RIGHT_SOFT);
        screen(5);
    }

    @Test
    public void c_optionsAreSwitchedAndKept() {
        menu("Options");
        screen(6);
        assertEquals("Sound: off", row(0));
        press(FIRE);
        waitFor(new Condition() {
            public boolean holds() {
                return row(0).equals("Sound: on");
            }
        }, "sound on");
        assertTrue(canvas.soundOn);
        press(DOWN);
        // The start value is read rather than assumed; the test checks only that FIRE flips it,
        // here and again after the reload.
        boolean vibration = BlockGameCanvas.vibrationEnabled;
        press(FIRE);
        assertEquals(!vibration, BlockGameCanvas.vibrationEnabled);
        press(DOWN);
        press(FIRE);
        assertTrue(BlockGameCanvas.demoMode);
        assertEquals("Demo: on", row(2));
        press(DOWN);
        press(FIRE);
        screen(17);
        // The second entry is language 1, whose sound row reads in Spanish.
        press(DOWN);
        press(FIRE);
        screen(6);
        assertEquals(1, canvas.getLanguage());
        assertEquals("Sonido: s\u00ed", row(0));
        // what a restart reads back
        byte[] settings = GameCanvasBase.loadData("b");
        // The in-memory settings are cleared, then event 9 is queued; the wait ends only once the
        // language is 1 again, which proves the saved record was read back.
        canvas.setSoundOn(false);
        BlockGameCanvas.demoMode = false;
        canvas.setLanguage(0);
        canvas.enqueueEvent(9);
        waitFor(new Condition() {
            public boolean holds() {
                return canvas.getLanguage() == 1;
            }
        }, "the settings read back");
        assertTrue(canvas.soundOn);
        assertTrue(BlockGameCanvas.demoMode);
        assertEquals(!vibration, BlockGameCanvas.vibrationEnabled);
        // This undoes the changes: the first language entry is chosen again and demo mode is
        // switched off.
        press(UP);
        press(FIRE);
        screen(17);
        press(FIRE);
        screen(6);
        press(FIRE);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertFalse(BlockGameCanvas.demoMode);
        press(RIGHT_SOFT);
        screen(5);
        assertTrue(settings.length > 0);
    }

    @Test
    public void d_helpPagesScrollAndAboutNamesTheMidlet() {
        menu("Help");
        screen(11);
        assertEquals(4, canvas.menuBoard.count);
        for (int page = 0; page < 3; page++) {
            // The loop relies on the Help menu reopening on its first row: page 2 needs two DOWN
            // presses from the top.
            for (int i = 0; i < page; i++) {
                press(DOWN);
            }
            press(FIRE);
            screen(12 + page);
            assertTrue(canvas.isAtTop());
            while (!canvas.isAtBottom()) {
                int first = canvas.getFirstLine();
                press(DOWN);
                // Each DOWN scrolls the text by exactly one line until the bottom is reached.
                assertEquals(first + 1, canvas.getFirstLine());
            }
            press(RIGHT_SOFT);
            screen(11);
        }
        // UP from the first of the 4 entries wraps to the last one, About (screen 15).
        press(UP);
        press(FIRE);
        screen(15);
        assertEquals("Tower Blocks Version 1.0.0 Tower Blocks Developers", row(0));
        press(RIGHT_SOFT);
        screen(11);
        press(RIGHT_SOFT);
        screen(5);
    }

    @Test
    public void e_highScoresAwardsChallengesAndMoreGames() {
        menu("High scores");
        screen(9);
        assertEquals(10, canvas.menuBoard.count);
        // Each line holds a place-and-name cell and a score cell.
        assertEquals("1 Alex", new String(canvas.menuBoard.getLines()[0][0]));
        assertEquals("93500", new String(canvas.menuBoard.getLines()[0][1]));
        assertEquals("10 Kit", new String(canvas.menuBoard.getLines()[9][0]));
        press(RIGHT_SOFT);
        menu("Awards");
        screen(48);
        assertEquals(9, canvas.menuBoard.count);
        assertEquals("Not yet", new String(canvas.menuBoard.getLines()[0][1]));
        press(RIGHT_SOFT);
        menu("Challenges");
        screen(47);
        assertEquals(5, canvas.menuBoard.count);
        assertEquals("Pull 10 blocks", row(0));
        press(RIGHT_SOFT);
        menu("More games");
        screen(8);
        press(LEFT_SOFT);
        screen(5);
    }

    @Test
    public void f_typedCode3000ClearsTheNickname() {
        canvas.setName("Someone".toCharArray());
        // "12#300" leaves the nickname alone; only the final "0", completing "12#3000", clears it.
        type("12#300");
        assertEquals("Someone", new String(canvas.getNickname()));
        type("0");
        assertEquals(0, canvas.getNickname().length);
    }
}
