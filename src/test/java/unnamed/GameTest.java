/*
 * Plays one tower game through the emulated MIDlet, driving it with key presses and checking the
 * canvas fields those presses change. The tests run in name order and each starts where the
 * previous one left off, so level, score, saved game and award flags carry over; running one alone
 * or in another order breaks the later ones. Several tests set fields directly, such as maxRoll,
 * minRoll, target or a row's value, to force an outcome a roll would otherwise decide. The helpers
 * poll screen and state ids with Emulator's fifteen-second wait, so a wrong id shows up as a
 * timeout rather than a failed assertion.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The tower game, through the real MIDlet: one game played on from test to test. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    /**
     * Runs once for the class: Emulator.start starts the MIDlet only once per JVM, and the rest
     * walks from the first start to the main menu.
     */
    @BeforeClass
    public static void startGame() {
        startToMenu();
    }

    /**
     * The first player's turn, which holds the scores and roll limits these tests read and set.
     */
    static GameTurn turn() {
        return canvas.players[0];
    }

    /**
     * Unlike Emulator.state, this also requires the top state to be 8, so a game state left over
     * beneath a menu or results state does not end the wait.
     */
    static void gameState(final int state) {
        waitFor(new Condition() {
            public boolean holds() {
                return canvas.peekState() == 8 && canvas.gameState == state;
            }
        }, "game state " + state);
    }

    /** Pulls the block at row r, column c with the keys. */
    static void pullWithKeys(int r, int c) {
        // Each pass makes one step, the row first and then the column; UP raises cursorIndex,
        // since the pulled block lands in the highest row. The loop allows 41 presses before it
        // gives up.
        for (int i = 0; canvas.cursorIndex != r || canvas.column != c; i++) {
            if (i > 40) {
                throw new AssertionError("the cursor stays off row " + r + ", column " + c);
            }
            if (canvas.cursorIndex != r) {
                press(canvas.cursorIndex < r ? UP : DOWN);
            } else {
                press(canvas.column < c ? RIGHT : LEFT);
            }
        }
        press(FIRE);
    }

    /**
     * Waits until play is back in game state 8 after the pull's points are shown, so the next pull
     * starts from a settled board.
     */
    static void pullAndWait(int r, int c) {
        pullWithKeys(r, c);
        gameState(8);
    }

    @Test
    public void a_newGameAsksANameThenTheTutorialQuestion() {
        menu("New game");
        screen(19);
        // OK with an empty name must leave the name screen up; the pause gives the canvas time to
        // act on the key before the check.
        press(LEFT_SOFT);
        pause(500);
        assertEquals("OK needs a name", 19, canvas.screenId);
        // Multi-tap: two presses of 2 give b, and after the pause the letter is committed, so 3
        // starts a new letter, d.
        type("22");
        pause(1200);
        type("3");
        assertEquals("bd", new String(canvas.nameBuf));
        // The right soft key deletes the last letter and leaves b.
        press(RIGHT_SOFT);
        assertEquals("b", new String(canvas.nameBuf));
        // One press of 2 adds a, which gives the name ba checked at the end.
        type("2");
        pause(1200);
        press(LEFT_SOFT);
        screen(45);
        assertEquals("Play the tutorial first?", row(0));
        // Left soft answers yes to the tutorial, so play opens at level 0 with an 18-row board.
        press(LEFT_SOFT);
        gameState(8);
        assertEquals(0, canvas.level);
        assertEquals(18, canvas.board.rowCount);
        assertEquals("ba", new String(canvas.getPlayerName()));
    }

    @Test
    public void b_aPullScoresFloatsUpAndGoesOnTop() {
        // Takes the middle block of row 2; it lands in a new top row, rows[18], so the tower grows
        // from 18 to 19 rows.
        pullWithKeys(2, 1);
        waitFor(new Condition() {
            public boolean holds() {
                return canvas.gameState == 17;
            }
        }, "the points shown");
        // Game state 17 shows the points; scoreY is read now so the later check can see it has
        // dropped, that is moved up, by the time play resumes.
        int y = turn().scoreY;
        assertTrue(turn().lastBonus > 0);
        assertNull(canvas.board.rows[2].cells[1]);
        assertEquals(19, canvas.board.rowCount);
        assertTrue(canvas.board.rows[18].cells[0] != null);
        gameState(8);
        assertTrue("the points float up", turn().scoreY < y);
        // The first pull's bonus is the whole total, so the game's total started at zero.
        assertEquals(turn().lastBonus, turn().totalScore);
    }

    @Test
    public void c_theLevelEndsInResultsThenTheNextLevel() {
        // maxRoll -1 comes before each pull in this class that must not topple the tower.
        turn().maxRoll = -1;
        pullAndWait(3, 1);
        // The third pull ends level 0: the results list level 0 and a 3 beside it, and the level
        // counter is already 1.
        pullWithKeys(4, 0);
        state(15);
        screen(49);
        assertEquals("Level complete!", new String(canvas.menuBoard.getRows()[0]));
        assertEquals("Level", new String(canvas.menuBoard.getLines()[0][0]));
        assertEquals("0", new String(canvas.menuBoard.getLines()[0][1]));
        assertEquals("3", new String(canvas.menuBoard.getLines()[1][1]));
        assertEquals(1, canvas.level);
        // score and totalScore agree here, so the level's points are in the total before the next
        // level starts.
        int banked = turn().score;
        assertEquals(banked, turn().totalScore);
        // Left soft leaves the results; the next level starts with a fresh 18-row board and the
        // same total.
        press(LEFT_SOFT);
        gameState(8);
        assertEquals(1, canvas.level);
        assertEquals(18, canvas.board.rowCount);
        assertEquals(banked, turn().totalScore);
    }

    @Test
    public void d_aRiskyPullMakesTheTowerFallAndTheLevelIsPlayedAgain() {
        // minRoll 0 and an empty middle cell in row 0 make the next pull risky; the evaluate check
        // asserts a risk of at least 27 before pulling.
        turn().minRoll = 0;
        canvas.board.rows[0].cells[1] = null;
        assertTrue(canvas.board.evaluate(1, 0, 0, canvas.chance) >= 27);
        // Pulling column 0 leaves row 0 with one block, at column 2; the tower falls, game state
        // 7, then the results say so.
        pullWithKeys(0, 0);
        gameState(7);
        state(15);
        assertEquals("The tower fell!", new String(canvas.menuBoard.getRows()[0]));
        // After FIRE the same level is played again: still level 1, and the emptied cell is filled
        // once more, so the board was built again.
        press(FIRE);
        gameState(8);
        assertEquals(1, canvas.level);
        assertTrue(canvas.board.rows[0].cells[1] != null);
    }

    @Test
    public void e_specialBlocksAndTheHalfAndDoubleScore() {
        GameTurn turn = turn();
        Board board = canvas.board;
        // Calls scoreRound directly to check the sums: with row 5's value at 3, mode 0 gives 200,
        // mode 1 halves it to 100 and mode 2 doubles it to 400, each plus the same 30.
        board.stage = 0;
        board.rows[5].value = 3;
        int[] expected = { 200 + 30, 100 + 30, 400 + 30 };
        for (int mode = 0; mode < 3; mode++) {
            board.multiplierMode = mode;
            turn.scoreRound(5, 2, false);
            assertEquals(expected[mode], turn.lastBonus);
            // Each call starts the points display, so the test waits for game state 8 before the
            // next one.
            gameState(8);
        }
        // Value 1 is the gold row: 600 is three times the 200 of mode 0.
        board.rows[5].value = 1;
        board.multiplierMode = 0;
        turn.scoreRound(5, 2, false);
        assertEquals("a gold row scores three times", 600 + 30, turn.lastBonus);
        gameState(8);
        // With the last argument true the bonus is 20 per row, doubled by mode 2, so 18 rows would
        // give 720; the call also sets the mode back to 0 and leads to the results, hence the wait
        // for state 15.
        board.multiplierMode = 2;
        board.rows[board.rowCount - 1].value = 2;
        turn.scoreRound(0, 0, true);
        assertEquals("the tower's bonus, doubled", 2 * 20 * board.rowCount, turn.lastBonus);
        assertEquals(0, board.multiplierMode);
        waitFor(new Condition() {
            public boolean holds() {
                return canvas.peekState() == 15;
            }
        }, "the results");
        press(FIRE);
        gameState(8);
        // A pulled block with bonusKind 2 sets multiplier mode 2, counts one more special block
        // and sets award flag 12, whose popup is then showing.
        int counter = canvas.specialsPulled;
        canvas.board.rows[1].cells[1].bonusKind = 2;
        turn().maxRoll = -1;
        pullAndWait(1, 1);
        assertEquals(2, canvas.board.multiplierMode);
        assertEquals(counter + 1, canvas.specialsPulled);
        assertTrue(canvas.achievementFlags[12]);
        assertTrue("the award's popup", canvas.awardPopup.value > 0);
    }

    @Test
    public void f_theInGameMenuPausesResumesAndQuits_andAMidletPauseOpensIt() {
        // Right soft in play opens the in-game menu, screen 39, in state 7; right soft there
        // resumes.
        press(RIGHT_SOFT);
        state(7);
        screen(39);
        assertEquals("Resume", row(0));
        press(RIGHT_SOFT);
        gameState(8);
        // pauseApp alone must lead to the same state 7; after startApp, FIRE resumes play.
        GameMidlet.instance.pauseApp();
        state(7);
        GameMidlet.instance.startApp();
        press(FIRE);
        gameState(8);
        int level = canvas.level;
        int banked = turn().score;
        press(RIGHT_SOFT);
        screen(39);
        // UP then FIRE chooses the quit row, which keeps the game saved: the main menu offers
        // Continue first, and it resumes at the same level and total.
        press(UP);
        press(FIRE);
        screen(5);
        assertEquals("Continue", row(0));
        menu("Continue");
        gameState(8);
        assertEquals(level, canvas.level);
        assertEquals(banked, turn().totalScore);
    }

    /**
     * The same path as the end of the previous test: in-game menu, UP to the quit row, FIRE, then
     * the main menu.
     */
    static void quitToMenu() {
        press(RIGHT_SOFT);
        screen(39);
        press(UP);
        press(FIRE);
        screen(5);
    }

    @Test
    public void g_eachChallengeIsItsOwnGameThenTheSavedLevelIsBack() {
        // The saved level and score must be back after each challenge, so a challenge must not
        // overwrite the saved game.
        int level = canvas.level;
        int banked = turn().score;
        quitToMenu();
        for (int i = 0; i < 5; i++) {
            menu("Challenges");
            screen(47);
            // Challenge i is reached by i presses of DOWN from the list's first row.
            for (int j = 0; j < i; j++) {
                press(DOWN);
            }
            press(FIRE);
            gameState(8);
            assertEquals(20, canvas.level);
            // Each challenge plays as level 20, its target from column 0 of its CHALLENGES row and
            // its count of missing blocks from column 2.
            assertEquals(BlockGameCanvas.CHALLENGES[i][0], canvas.target);
            assertEquals(54 - BlockGameCanvas.CHALLENGES[i][2], 54 - missing(canvas.board));
            quitToMenu();
            assertEquals(level, canvas.level);
            assertEquals(banked, turn().score);
        }
        // won, then left by OK and by the menu: the award is kept both ways
        for (int way = 0; way < 2; way++) {
            // Clearing flag 17 and saving first means only this round's win can set it again.
            canvas.achievementFlags[17] = false;
            canvas.saveState(-1);
            menu("Challenges");
            screen(47);
            press(FIRE);
            gameState(8);
            // With target 1, the single pull below wins the challenge.
            canvas.target = 1;
            turn().maxRoll = -1;
            pullWithKeys(1, 1);
            state(15);
            assertEquals("Well done!", new String(canvas.menuBoard.getRows()[0]));
            if (way == 0) {
                press(FIRE);
                screen(5);
            } else {
                quitToMenu();
            }
            assertEquals(level, canvas.level);
            assertTrue(canvas.achievementFlags[17]);
        }
    }

    /** @return the pixels of the board where the risk is drawn, painted now */
    static int[] noteArea() {
        // Paints the board now into an offscreen image and copies an 80 by 20 pixel strip from the
        // right edge, starting 2 pixels below the small font's line height, so two calls show
        // whether the risk note changed.
        Image image = Image.createImage(canvas.width, canvas.height);
        canvas.paintBoard(image.getGraphics());
        int[] rgb = new int[80 * 20];
        image.getRGB(rgb, 0, 80, canvas.width - 80, 2 + canvas.getSmallFont().getLineHeight(), 80, 20);
        return rgb;
    }

    static int missing(Board board) {
        // Counts empty cells, three blocks making a full row: 18 rows with two blocks pulled give
        // 2.
        int n = 0;
        for (int r = 0; r < board.rowCount; r++) {
            n += 3 - board.blocks(r);
        }
        return n;
    }

    @Test
    public void h_newGameOverASavedGameAsksFirst() {
        // A saved game makes New game ask first, screen 18: right soft keeps the save and returns
        // to the menu with Continue still first; left soft goes on to the name and tutorial
        // question.
        menu("New game");
        screen(18);
        press(RIGHT_SOFT);
        screen(5);
        assertEquals("Continue", row(0));
        menu("New game");
        screen(18);
        press(LEFT_SOFT);
        screen(19);
        press(LEFT_SOFT);
        screen(45);
        // Right soft declines the tutorial, so play starts at level 1 with a zero total and the
        // old save is gone.
        press(RIGHT_SOFT);
        gameState(8);
        assertEquals("the saved game is gone", 1, canvas.level);
        assertEquals(0, turn().totalScore);
        quitToMenu();
    }

    @Test
    public void i_theAwardsScreenShowsTheAwardsWon() {
        // The award list keeps a fixed order: row 0 was won by the tutorial in test a, row 4 by
        // the special block in test e, row 8 by the challenge in test g, and row 1 is still not
        // won.
        menu("Awards");
        screen(48);
        assertEquals("Tutorial done", new String(canvas.menuBoard.getLines()[0][0]));
        assertEquals("Won", new String(canvas.menuBoard.getLines()[0][1]));
        assertEquals("First special block", new String(canvas.menuBoard.getLines()[4][0]));
        assertEquals("Won", new String(canvas.menuBoard.getLines()[4][1]));
        assertEquals("Not yet", new String(canvas.menuBoard.getLines()[1][1]));
        assertEquals("a challenge's award", "Won", new String(canvas.menuBoard.getLines()[8][1]));
        press(RIGHT_SOFT);
        screen(5);
    }

    @Test
    public void j_inTheDemoSettingTheComputerPlays() {
        // demoMode is static and is switched off again before leaving, so the later tests play by
        // keys; the wait ends once the pull count rises with no key pressed.
        BlockGameCanvas.demoMode = true;
        menu("Continue");
        gameState(15);
        final int pulls = canvas.pulls;
        waitFor(new Condition() {
            public boolean holds() {
                return canvas.pulls > pulls;
            }
        }, "the computer's pull");
        BlockGameCanvas.demoMode = false;
        quitToMenu();
    }

    @Test
    public void k_typedCodesInAGame() {
        menu("Continue");
        gameState(8);
        int score = turn().totalScore;
        // Each code is typed as # and four digits in play and checked only by its effect: one adds
        // 5000 to the total, one sets award flag 18, one changes the pixels of the risk note.
        type("#7172");
        assertEquals(score + 5000, turn().totalScore);
        type("#3939");
        assertTrue(canvas.achievementFlags[18]);
        int[] note = noteArea();
        type("#6364");
        assertFalse("the risk is drawn", Arrays.equals(note, noteArea()));
        // a risky pull: the tower holds after #4686, and falls again after #4687
        turn().minRoll = 0;
        canvas.board.rows[0].cells[1] = null;
        type("#4686");
        pullAndWait(0, 0);
        type("#4687");
        pullWithKeys(0, 2);
        gameState(7);
        state(15);
        press(FIRE);
        gameState(8);
        // This code topples the tower with no pull: game state 7, then the results.
        type("#2879");
        gameState(7);
        state(15);
        press(FIRE);
        gameState(8);
        int level = canvas.level;
        // This code wins the level: the level rises by one and play resumes.
        type("#3738");
        gameState(8);
        assertEquals("the bonus wins the level", level + 1, canvas.level);
    }

    @Test
    public void l_theLastLevelLeadsBackToTheMenu() {
        // Winning the last level with target 1 ends the game: Well done!, then a main menu without
        // Continue, as no saved game is left.
        canvas.level = BlockGameCanvas.LEVELS - 1;
        canvas.target = 1;
        turn().maxRoll = -1;
        pullWithKeys(1, 1);
        state(15);
        assertEquals("Well done!", new String(canvas.menuBoard.getRows()[0]));
        press(FIRE);
        screen(5);
        assertFalse("no game to continue", row(0).equals("Continue"));
    }

    @Test
    public void m_theEndOfAGameEntersItsScoreInTheHighScores() {
        menu("New game");
        screen(19);
        // The name screen starts with the last name used; two right soft presses delete its two
        // letters and one press of 5 gives j.
        assertEquals("the last name", "ba", new String(canvas.nameBuf));
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        type("5");
        pause(1200);
        press(LEFT_SOFT);
        screen(45);
        press(RIGHT_SOFT);
        gameState(8);
        assertEquals(1, canvas.level);
        // A total of 60000 is set before the winning pull, then a code ends the game, state 6, and
        // the high scores, screen 10, list the player at row 4 with the turn's score and another
        // entry at row 5.
        turn().totalScore = 60000;
        canvas.target = 1;
        turn().maxRoll = -1;
        pullWithKeys(1, 1);
        state(15);
        press(FIRE);
        gameState(8);
        type("#9719");
        state(6);
        screen(10);
        assertEquals("5 j", new String(canvas.menuBoard.getLines()[4][0]));
        assertEquals(String.valueOf(turn().score), new String(canvas.menuBoard.getLines()[4][1]));
        assertEquals("one entry for the game", "6 Ellis", new String(canvas.menuBoard.getLines()[5][0]));
        press(FIRE);
        screen(5);
    }
}
