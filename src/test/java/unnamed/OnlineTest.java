/*
 * Drives the online part on a carrier model that uses passwords, against the server StandIn
 * starts, whose JAD path is given to the MIDlet. The tests run in name order on one MIDlet and
 * build on each other: the nickname registered in the first sends the score in the second and
 * opens the pages in the third, and the fourth stops the server. Key presses walk the screens, and
 * a few values are set directly to reach cases the keys cannot, such as another profile index or a
 * restart.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The online part, a carrier with passwords (SPR), against the stand-in server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {
    @BeforeClass
    public static void startGame() throws Exception {
        start(StandIn.start("SPR"));
    }

    /** Multi-tap: each group of presses of a key is one letter. */
    static void typeName(String groups) {
        // Groups are separated by spaces; the pause after each lets multi-tap commit the letter,
        // so two groups on one key are not merged.
        String[] letters = groups.split(" ");
        for (int i = 0; i < letters.length; i++) {
            type(letters[i]);
            pause(1100);
        }
    }

    /** A restart: the game loads again, as when the MIDlet starts. */
    static void restart() throws Exception {
        // stateLock is not accessible, so it is read by reflection; replaceTop runs while holding
        // it, under the canvas's own state lock.
        Field lock = GameCanvasBase.class.getDeclaredField("stateLock");
        lock.setAccessible(true);
        synchronized (lock.get(canvas)) {
            canvas.replaceTop(1);
        }
    }

    @Test
    public void a_aNicknameIsRegisteredThenLogsInAgain_aWrongPasswordIsToldAndTriedAgain() throws Exception {
        screen(0);
        press(FIRE);
        screen(1);
        press(RIGHT_SOFT);
        screen(24);
        // The first answer gives four recommended games, and the online entry screen, 24, opens
        // with Play online.
        assertEquals("the recommended games", 4, GameCanvasBase.recommendedGames.size());
        assertEquals("Play online", row(0));
        press(FIRE);
        screen(25);
        typeName("8 666 6");
        assertEquals("tom", new String(canvas.nameBuf));
        press(LEFT_SOFT);
        screen(26);
        // A password for a new nickname registers it; the profile index is then above 0, and the
        // later login must return the same index.
        type("1234");
        press(LEFT_SOFT);
        screen(27);
        assertEquals("You are registered. Welcome!", row(0));
        int registered = canvas.getProfileIndex();
        assertTrue(registered > 0);
        press(FIRE);
        screen(3);
        press(FIRE);
        screen(5);
        // #3000 forgets the nickname: the next start asks for it again
        type("#3000");
        restart();
        screen(1);
        press(RIGHT_SOFT);
        screen(24);
        press(FIRE);
        screen(25);
        typeName("8 666 6");
        press(LEFT_SOFT);
        screen(26);
        // A wrong password: the page names the nickname, none is kept, and FIRE goes back to the
        // nickname screen, which still holds the name.
        type("99");
        press(LEFT_SOFT);
        screen(27);
        assertEquals("Wrong password for tom.", row(0));
        assertEquals(0, canvas.getNickname().length);
        press(FIRE);
        screen(25);
        press(LEFT_SOFT);
        screen(26);
        // Two right soft presses delete the two digits typed before.
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        type("1234");
        press(LEFT_SOFT);
        screen(27);
        assertEquals("You are registered. Welcome!", row(0));
        assertEquals("tom", new String(canvas.getNickname()));
        assertEquals(registered, canvas.getProfileIndex());
        press(FIRE);
        screen(3);
        press(FIRE);
        screen(5);
    }

    @Test
    public void b_theEndOfAGameSendsItsScoreToTheLeaderboard() {
        // With a nickname kept, New game goes straight to the tutorial question; the codes add
        // 5000 and end the game, the score is sent, and the leaderboard then shows it in first
        // place.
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
        assertEquals("the player's own place", 1, canvas.getLeaderboard().ownPlace);
        press(RIGHT_SOFT);
        screen(35);
    }

    @Test
    public void c_theOnlineMenuPages() {
        press(DOWN);
        press(FIRE);
        screen(30);
        assertEquals("Prize 10", row(9));
        // UP from the first row wraps to the last, Prize 10, which the player wins; FIRE on the
        // first, Prize 1, gives no prize.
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
        // Profile 99 is set only while screen 38 opens and is then put back, so the later pages
        // use the registered profile.
        int player = canvas.getProfileIndex();
        canvas.setProfileIndex(99);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        screen(38);
        canvas.setProfileIndex(player);
        press(RIGHT_SOFT);
        screen(35);
        // the lobby: the host is asked to open the JAD's address
        final String[] asked = new String[1];
        // The request reaches the test as a MicroEmulator message; the listener keeps its text,
        // and the wait ends once any message arrives.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable thrown) {
                asked[0] = text;
            }
        });
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitFor(new Condition() {
            public boolean holds() {
                return asked[0] != null;
            }
        }, "the lobby");
        assertTrue(asked[0], asked[0].endsWith(" http://127.0.0.1:" + StandIn.port + "/lobby/blocks"));
    }

    @Test
    public void d_aServerThatIsGoneGivesTheFailurePage() {
        // With the server stopped, the next page is the failure page, screen 36, and right soft
        // returns to the online menu.
        StandIn.server.destroy();
        press(DOWN);
        press(FIRE);
        screen(36);
        assertEquals("The server could not be reached. Please try again later.", row(0));
        press(RIGHT_SOFT);
        screen(35);
    }
}
