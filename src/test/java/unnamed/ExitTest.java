/*
 * Checks that the right soft key on the main menu opens screen 16 and that its left soft key ends
 * the canvas loop.
 */
package unnamed;

import static unnamed.Emulator.*;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitAsksAndEndsTheMidlet() {
        startToMenu();
        press(RIGHT_SOFT);
        screen(16);
        press(LEFT_SOFT);
        waitFor(new Condition() {
            public boolean holds() {
                return !canvas.running;
            }
        }, "the end of the loop");
    }
}
