package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The online part, a carrier with passwords (SPR), against the stand-in server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {
    @BeforeClass
    public static void startGame() throws Exception {
        start(StandIn.start("SPR"));
    }

    /** Multi-tap: each group of presses of a key is one letter. */
    static void typeName(String groups) {
        String[] letters = groups.split(" ");
        for (int i = 0; i < letters.length; i++) {
            type(letters[i]);
            pause(1100);
        }
    }

    @Test
    public void a_firstStartLogsInWithNicknameAndPassword_aWrongOneIsToldAndTriedAgain() {
        screen(0);
        // another phone took "tom" first
        assertTrue(Board.fetchProperty("nickname", new StringBuffer("tom|1234")) > 0);
        press(FIRE);
        screen(1);
        press(RIGHT_SOFT);
        screen(24);
        assertEquals("Play online", row(0));
        press(FIRE);
        screen(25);
        typeName("8 666 6");
        assertEquals("tom", new String(canvas.nameBuf));
        press(LEFT_SOFT);
        screen(26);
        type("99");
        press(LEFT_SOFT);
        screen(27);
        assertEquals("Wrong password for tom.", row(0));
        assertEquals(0, canvas.getNameBuffer().length);
        press(FIRE);
        screen(25);
        press(LEFT_SOFT);
        screen(26);
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        type("1234");
        press(LEFT_SOFT);
        screen(27);
        assertEquals("You are registered. Welcome!", row(0));
        assertEquals("tom", new String(canvas.getNameBuffer()));
        assertTrue(canvas.getProfileIndex() > 0);
        press(FIRE);
        screen(3);
        press(FIRE);
        screen(5);
    }

    @Test
    public void b_theEndOfAGameSendsItsScoreToTheLeaderboard() {
        menu("New game");
        screen(45);
        press(RIGHT_SOFT);
        GameTest.gameState(8);
        type("#7172");
        type("#9719");
        screen(43);
        assertEquals("Your score was sent.", row(0));
        press(FIRE);
        screen(49);
        press(FIRE);
        screen(5);
        menu("Online");
        screen(35);
        press(FIRE);
        screen(34);
        assertEquals("1 tom", new String(canvas.menuBoard.getLines()[0][0]));
        assertEquals("5000", new String(canvas.menuBoard.getLines()[0][1]));
        assertEquals("the player's own place", 1, canvas.getLevelInfo().bonus);
        press(RIGHT_SOFT);
        screen(35);
    }

    @Test
    public void c_theOnlineMenuPages() {
        press(DOWN);
        press(FIRE);
        screen(30);
        assertEquals("Prize 10", row(9));
        press(UP);
        press(FIRE);
        screen(31);
        assertEquals("You won: Prize 10!", row(0));
        press(FIRE);
        screen(35);
        press(DOWN);
        press(FIRE);
        screen(30);
        press(FIRE);
        screen(33);
        assertEquals("Prize 1 asks for more points than the player has", "No prize this time.", row(0));
        press(FIRE);
        screen(35);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        screen(37);
        assertTrue(row(0).endsWith("Pocket Bowling,Snake Run,Sky Jumper,Mini Golf"));
        press(RIGHT_SOFT);
        screen(35);
        int player = canvas.getProfileIndex();
        canvas.setProfileIndex(99);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        screen(38);
        canvas.setProfileIndex(player);
        press(RIGHT_SOFT);
        screen(35);
        press(DOWN);
        press(DOWN);
        press(DOWN);
        assertEquals("Game lobby", row(canvas.menuBoard.getSelectedIndex()));
        press(FIRE);
        assertEquals(35, canvas.screenId);
    }
}
