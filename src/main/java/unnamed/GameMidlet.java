package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet that shows a {@link GameCanvasBase} and forwards the lifecycle calls to it.
 */
public abstract class GameMidlet extends MIDlet {
    /** The running MIDlet. */
    public static GameMidlet instance;

    /** The screen that is shown. */
    private static GameCanvasBase activeScreen;

    /**
     * Shows the given screen.
     * 
     * @param screen screen to show
     */
    public GameMidlet(GameCanvasBase screen) {
        // The field is static, so lifecycle calls always go to the screen of the most recently
        // constructed MIDlet.
        GameMidlet.instance = this;
        activeScreen = screen;
        Display.getDisplay(this).setCurrent(activeScreen);
    }

    protected void pauseApp() {
        activeScreen.onPause();
    }

    protected void startApp() {
        activeScreen.onStart();
    }

    /**
     * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
     */
    public void destroyApp(boolean unconditional) {
        GameCanvasBase screen = activeScreen;
        // Clears running before onStop, and onStop is called before onExit.
        screen.running = false;
        screen.onStop();
        screen.onExit();
    }
}
