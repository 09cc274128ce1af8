/*
 * Drives the online part against a ServerSocket the test holds, first keeping a connection open
 * with no answer, then closing the socket. The JAD is copied from stubs/blocks-online.jad with the
 * port and phone model replaced, so the MIDlet connects here as model IPC. The two tests run in
 * name order on one MIDlet and share the socket.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Emulator.*;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The online part on carrier IPC when the server hangs or is gone: a socket of the test's stands for it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineFailureTest {
    static ServerSocket gate;

    @BeforeClass
    public static void startGame() throws Exception {
        // Port 0 lets the system choose a free port, which is then written into the JAD copy.
        gate = new ServerSocket(0);
        String jad = new String(Files.readAllBytes(Paths.get("stubs/blocks-online.jad")), "UTF-8")
                .replace("8765", String.valueOf(gate.getLocalPort())).replace("Phone-Model: SPR", "Phone-Model: IPC");
        File file = new File("target/online-gate.jad");
        Writer out = new FileWriter(file);
        out.write(jad);
        out.close();
        start(file.getPath());
    }

    @Test
    public void a_cancelOnTheWaitingScreenGoesBackAndALateAnswerIsIgnored() throws Exception {
        screen(0);
        press(FIRE);
        screen(1);
        press(RIGHT_SOFT);
        // accept returns once the MIDlet connects; the connection gets no answer, so the waiting
        // screen, 22, stays up to be cancelled.
        Socket held = gate.accept();
        screen(22);
        press(RIGHT_SOFT);
        screen(28);
        press(FIRE);
        screen(3);
        // the answer comes now: a list of recommended games
        OutputStream raw = held.getOutputStream();
        // The late answer, an HTTP header and two ints, comes after the cancel; a second later the
        // screen must still be 3, not a page built from the answer.
        raw.write("HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\n\r\n".getBytes("ISO-8859-1"));
        DataOutputStream answer = new DataOutputStream(raw);
        answer.writeInt(1);
        answer.writeInt(0);
        answer.flush();
        held.close();
        pause(1000);
        assertEquals(3, canvas.screenId);
        press(FIRE);
        screen(5);
    }

    @Test
    public void b_aServerThatIsGoneLeadsBackToTheOnlineMenu() throws Exception {
        // With the socket closed each connection fails; every online page tried here ends on the
        // online menu, 35, or on screens 30 and 32, which FIRE leaves.
        gate.close();
        menu("Online");
        screen(35);
        press(FIRE);
        pause(500);
        screen(35);
        assertEquals("Leaderboard", row(0));
        press(DOWN);
        press(FIRE);
        screen(30);
        press(FIRE);
        screen(32);
        press(FIRE);
        screen(35);
        press(RIGHT_SOFT);
        screen(5);
    }
}
