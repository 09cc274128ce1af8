/*
 * Runs the game's menus, loading screens and saved progress from a small stack of integer states.
 * Each push, pop or replace calls onStateChange, which picks the next screen and queues numbered
 * loading tasks in a circular buffer. updateTick runs those tasks for about 100 ms per tick, then
 * moves the top state on once computeProgress returns -65536, meaning nothing is loading.
 * buildScreen and prepareScreen turn a screen id into a Board page and its list layout, which
 * paintState then draws. Progress and settings are written behind the MIDlet-Version property and
 * are only read back when that version matches.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameMenuCanvas extends BlockGameCanvas implements ResultListener, Runnable {
    /**
     * Shared by randomInt. Loading task 1 creates it and seeds it from the clock, so randomInt
     * relies on that task having run first.
     */
    private static Random random;
    /**
     * Set just before the MIDlet is destroyed from the exit page. While it is true, requestSave
     * writes nothing.
     */
    protected boolean exiting;
    /**
     * Score values parallel to scoreNames, kept in descending order by insertScore. Task 1
     * installs a ten-entry default table, and readState may resize both arrays to the stored
     * count.
     */
    private int[] scores;
    /**
     * The score most recently passed to insertScore. The transition into state 6 submits it on
     * some phone models, and leaving high score screen 10 at the bottom resets it to -1.
     */
    private int lastScore;
    /**
     * Width in pixels of the widest entry of the current page. prepareScreen measures it, and
     * paintState uses it to center the list horizontally.
     */
    private int maxLabelWidth;
    /**
     * One-based place where insertScore put the last score, or -1 when that score did not enter
     * the table.
     */
    private int newScoreIndex;
    /**
     * Pixel height left for a page's list after its title rows, one font line and any footer.
     * prepareScreen computes it per page type; paintState reads it for clipping, scrolling and
     * hint placement.
     */
    private int listHeight;
    /**
     * Circular buffer of loading task ids, read from queueHead. It is allocated with ten slots
     * when the first task of a batch arrives, grows ten at a time, and is set to null by
     * updateTick when it runs empty.
     */
    private int[] eventQueue;
    /**
     * Index in eventQueue of the next task to run. It wraps modulo the array length.
     */
    private int queueHead;
    private char[][] scoreNames;
    /**
     * Number of tasks still waiting in eventQueue; zero means the next enqueueEvent starts a fresh
     * batch.
     */
    private int queueSize;
    /**
     * Number of tasks added since the queue was last empty, so it is the total of the current
     * batch and the denominator of the loading fraction. updateTick resets it to zero once nothing
     * is queued.
     */
    private int queueCount;
    /**
     * Progress carried over, as a 16.16 fixed-point fraction, from a batch that suspend cut short.
     * computeProgress starts the next batch from this value instead of from zero.
     */
    private int progress;
    /**
     * Text table loaded by task 4 and read through textOf with selector 1. It is dropped when a
     * level is loaded from the main menu state, and the next task 4 reloads it.
     */
    private char[][] labels;
    /**
     * True after suspend has folded the finished share of a batch into progress; computeProgress
     * then reports progress unchanged. Any enqueueEvent clears it.
     */
    private boolean ready;
    private Image towerImage;
    /**
     * Fixed stack of ten state ids; stackTop indexes the current one. Nothing checks the bounds,
     * so callers must keep the depth between one and ten entries.
     */
    private int[] stateStack;
    private int stackTop;
    private Image awardsImage;
    /**
     * The screen id a pending network request was started from, stored by enterState. onTimeout
     * uses it to pick which failure callback to run when the wait expires.
     */
    private int state;
    private char[][] messages;
    /**
     * Screen shown when No is pressed on waiting screen 22. The value -1 gives that page no
     * right-hand command, so the wait cannot be cancelled.
     */
    private int cancelTarget;
    private Board smallFont;
    /**
     * Number shown on countdown screen 1. Task 2 sets it to 10, and onTick lowers it by one on
     * each tick of that screen.
     */
    private int countdown;
    private Image splashImage;
    /**
     * Data value of the row last chosen on screen 30, kept so that confirmation screen 31 can pick
     * the matching text.
     */
    private int selectedRow;
    /**
     * Command labels set by task 10 from the messages table. They are the char arrays themselves,
     * held as Object; onMenuAction tells them apart by reference, and drawFooter draws them as
     * text.
     */
    private Object okCommand;
    private char[][] pageLabels;
    private Object backCommand;
    private boolean hasCatalogUrl;
    private Object selectCommand;
    private boolean hasContentFolder;
    private Object menuCommand;
    private Object exitCommand;
    private Object helpCommand;
    private Object cancelCommand;
    private Object clearCommand;
    private Object yesCommand;
    private Object noCommand;
    private Object acceptCommand;
    /**
     * Up and down scroll hints, drawn when a list or text page has more lines above or below the
     * visible window.
     */
    private char[] hintTop;
    private char[] hintBottom;
    private char[] playerName;
    /**
     * Milliseconds accumulated while state 1 is on top. States 1 and 2 move on to the main menu
     * once it exceeds 2000.
     */
    private int idleTime;
    /**
     * Screen id that was showing when suspend pushed pause state 14. Re-entering state 5 from 14
     * shows it again.
     */
    private int pausedScreen;
    /**
     * Splash image loaded by task 1 and drawn on splash page 3. It is released, with a garbage
     * collection hint, as soon as main menu screen 5 is shown.
     */
    private Image background;
    private char[] appVersion;
    private char[] appVendor;
    private char[] appName;
    /**
     * In-memory copy of the writeState output, refreshed by every saveState outside the challenge
     * level. restoreSavedState replays it through readState.
     */
    private byte[] savedState;
    /**
     * True when the last persist call in saveState failed. Task 8 then restores from savedState
     * after reading the stored record.
     */
    private boolean stateLoaded;
    /**
     * Whether the splash pages show their prompt text; when false they get an empty row instead.
     * Every tick in state 2 sets it back to true.
     */
    public boolean showPrompt = true;

    /**
     * Starts with stackTop at 0 over a zero-filled array, so the initial state is 0. The first
     * updateTick in that state replaces it with 1, which queues the startup batch.
     */
    public GameMenuCanvas() {
        this.stateStack = new int[10];
        this.stackTop = 0;
        this.stateLoaded = false;
    }

    /**
     * Writes version, sound, vibration, demo mode and language in the same order that loading task
     * 9 reads them back. An IOException is rethrown as a RuntimeException carrying its message.
     */
    public final void writeSettings(final DataOutputStream stream) {
        try {
            // The version comes first, so task 9 can skip a record written by a different version
            // before reading any setting.
            stream.writeUTF(GameMidlet.instance.getAppProperty("MIDlet-Version"));
            stream.writeBoolean(((GameCanvasBase)this).soundOn);
            stream.writeBoolean(BlockGameCanvas.vibrationEnabled);
            stream.writeBoolean(BlockGameCanvas.demoMode);
            stream.writeInt(((GameCanvasBase)this).getLanguage());
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Records which request is pending and where to go on cancel, then shows waiting screen 22.
     * That page lasts 60 seconds; on expiry onTimeout stops requests and sends a failure result
     * chosen by this state.
     */
    protected final void enterState(final int state, final int cancelTarget) {
        this.state = state;
        this.cancelTarget = cancelTarget;
        ((GameCanvasBase)this).setScreen(22);
    }

    protected final void pointerPressed(final int x, final int y) {}

    /**
     * Builds a two-part high score row: place and name joined by a space, then the score. For
     * example, place 3, name ABC and score 1200 give the parts "3 ABC" and "1200", which column
     * pages draw left and right.
     */
    private static char[][] buildLabel(final int place, final char[] name, final int score) {
        final char[][] label = new char[2][];
        final StringBuffer sb = new StringBuffer();
        sb.append(place);
        sb.append(" ");
        sb.append(name);
        label[0] = sb.toString().toCharArray();
        label[1] = String.valueOf(score).toCharArray();
        return label;
    }

    /**
     * Paints the whole canvas in one color and a second color inset 15 pixels on every side, so a
     * 240 by 320 screen gets an inner 210 by 290 rectangle. The caller's color is restored
     * afterwards.
     */
    private final void drawFrame(final Graphics graphics) {
        final int color = graphics.getColor();
        graphics.setColor(12945725);
        graphics.fillRect(0, 0, ((GameCanvasBase)this).width, ((GameCanvasBase)this).height);
        graphics.setColor(6466536);
        graphics.fillRect(15, 15, ((GameCanvasBase)this).width - 30, ((GameCanvasBase)this).height - 30);
        graphics.setColor(color);
    }

    /**
     * Replaces the top of the stack.
     * @param state the state to replace
     */
    public final void replaceTop(final int state) {
        // Keeps the stack depth unchanged and calls onStateChange only after the slot is written,
        // so any peekState inside the handler already sees the new state.
        final int previous = this.stateStack[this.stackTop];
        this.stateStack[this.stackTop] = state;
        this.onStateChange(previous, state);
    }

    /**
     * Pushes a new state onto the stack.
     * @param state the state to push
     */
    public final void pushState(final int state) {
        // Reads the outgoing state before moving stackTop, so onStateChange gets both ends of the
        // transition. A push when ten entries are already in use throws.
        final int previous = this.stateStack[this.stackTop];
        this.stackTop++;
        this.stateStack[this.stackTop] = state;
        this.onStateChange(previous, state);
    }

    /**
     * Returns the top of the stack.
     * @return the top of the stack
     */
    public final int peekState() {
        return this.stateStack[this.stackTop];
    }

    /**
     * Pops the top of the stack.
     * @return the new top of the stack
     */
    public final int popState() {
        // Java evaluates the first argument before the pre-decrement in the second, so the handler
        // receives the old top and then the entry beneath it. With a single entry left, stackTop
        // becomes -1 and the access throws.
        this.onStateChange(this.stateStack[this.stackTop], this.stateStack[--this.stackTop]);
        return this.stateStack[this.stackTop];
    }

    /**
     * Returns the state the pending request was started from.
     * @return the pending request state
     */
    protected final int getCurrentState() {
        return this.state;
    }

    /**
     * Returns the player name.
     * @return the player name
     */
    protected final char[] getPlayerName() {
        return this.playerName;
    }

    /**
     * Returns the small font.
     * @return the small font
     */
    protected final Board getSmallFont() {
        return this.smallFont;
    }

    /**
     * Returns the high score names.
     * @return the high score names
     */
    protected final char[][] getScoreNames() {
        return this.scoreNames;
    }

    /**
     * Returns the messages array.
     * @return the messages array
     */
    public final char[][] getMessages() {
        return this.messages;
    }

    /**
     * Returns the selectCommand.
     * @return the selectCommand
     */
    protected final Object getSelectCommand() {
        return this.selectCommand;
    }

    /**
     * Returns the backCommand.
     * @return the backCommand
     */
    protected final Object getBackCommand() {
        return this.backCommand;
    }

    /**
     * Returns the exitCommand.
     * @return the exitCommand
     */
    protected final Object getExitCommand() {
        return this.exitCommand;
    }

    /**
     * Returns the menuCommand.
     * @return the menuCommand
     */
    protected final Object getMenuCommand() {
        return this.menuCommand;
    }

    /**
     * Returns the okCommand.
     * @return the okCommand
     */
    protected final Object getOkCommand() {
        return this.okCommand;
    }

    /**
     * Select and OK both switch between name screen 25 and password screen 26 on the CNG, SPR and
     * NXT models; on other models they do nothing.
     */
    public final void onSelect() {
        this.toggleFormMode();
    }

    public final void onOk() {
        this.toggleFormMode();
    }

    /**
     * Sends a status request for the stored profile only when one is set. A profile index of -1
     * means none, and then nothing is sent.
     */
    private void submitScore() {
        if (((GameCanvasBase)this).getProfileIndex() != -1) {
            ((GameCanvasBase)this).getRequestQueue().requestStatus(((GameCanvasBase)this).getProfileIndex(), "", ((GameCanvasBase)this).getListener());
        }
    }

    /**
     * Shows the results.
     */
    public final void showResults() {
        // Shows the waiting screen for request state 42, returning to results page 49 on cancel.
        // Player 0's score is submitted only for levels 1 to 19 and only when logged in, so the
        // challenge level 20 is never sent.
        this.enterState(42, 49);
        if (super.level > 0 && super.level <= 19 && ((GameCanvasBase)this).isLoggedIn()) {
            ((GameCanvasBase)this).sendScore(super.players[0].score);
        }
    }

    /**
     * The tower picture belongs only to type -2 list pages, and only when its image loaded;
     * paintState and paintBackground both use this test.
     */
    private boolean showsTower(final int type) {
        if (type == -2 && this.towerImage != null) {
            return true;
        }
        return false;
    }

    /**
     * One second between ticks while countdown screen 1 shows, so each onTick lowers the countdown
     * by one second; 50 ms on every other screen.
     */
    public final int getDelay() {
        if (((GameCanvasBase)this).screenId == 1) {
            return 1000;
        }
        return 50;
    }

    /**
     * Flushes settings and saves progress, unless the MIDlet is already exiting and has saved.
     */
    public final void requestSave() {
        if (!this.exiting) {
            ((GameCanvasBase)this).flush(-1);
            this.saveState(-1);
        }
    }

    /**
     * Sets the current screen again, so its page is rebuilt from the latest state.
     */
    public final void redrawState() {
        ((GameCanvasBase)this).setScreen(((GameCanvasBase)this).screenId);
    }

    /**
     * Only the three listed models use a separate password screen, so only they alternate between
     * 25 and 26. From 25 the method returns at once, so the second test cannot flip it straight
     * back.
     */
    private final void toggleFormMode() {
        if (((GameCanvasBase)this).getPhoneModel().equals("CNG") || ((GameCanvasBase)this).getPhoneModel().equals("SPR") || ((GameCanvasBase)this).getPhoneModel().equals("NXT")) {
            if (((GameCanvasBase)this).screenId == 25) {
                ((GameCanvasBase)this).setScreen(26);
                return;
            }
            if (((GameCanvasBase)this).screenId == 26) {
                ((GameCanvasBase)this).setScreen(25);
            }
        }
    }

    /**
     * Wraps text to the given width with the small font. Screen 44 uses 98 percent of the width,
     * so 240 pixels become 235.
     */
    public final char[][] buildPages(final char[] text, final char[][] args, final int id, int width) {
        if (id == 44) {
            width = width * 98 / 100;
        }
        return GameCanvasBase.wrapText(this.smallFont, text, width, args);
    }

    /**
     * Draws at most maxLines entries of lines, starting at index first, each one line height plus
     * spacing below the previous. It returns the y below the last drawn line, so callers can
     * continue underneath.
     */
    protected final int drawLines(final Graphics graphics, final Board board, final char[][] lines, final int x, int y, final int width, int first, final int maxLines, final boolean centered, final int spacing) {
        final int length = lines.length;
        int drawn = 0;
        for (; first < length && drawn < maxLines; first++, drawn++) {
            int lineX;
            if (centered) {
                // The shift binds looser than the subtraction, so this adds half the leftover
                // width: a 100 pixel line in a 240 pixel area starts 70 pixels right of x.
                lineX = x + (width - board.measureWidth(lines[first], lines[first].length) >> 1);
            } else {
                lineX = x;
            }
            board.drawText(graphics, lines[first], lines[first].length, lineX, y, 20);
            y += board.getLineHeight() + spacing;
        }
        return y;
    }

    /**
     * Draws the soft key labels in white on the bottom font line. The left one sits 1 pixel from
     * the left edge and the right one is right-aligned 1 pixel from the right edge; a null label
     * leaves its side empty.
     */
    public final void drawFooter(final Graphics graphics, final char[] left, final char[] right) {
        final int lineHeight = this.smallFont.getLineHeight();
        // The footer starts one font line above the bottom edge, the space prepareScreen leaves
        // below the lists.
        final int y = ((GameCanvasBase)this).height - lineHeight;
        graphics.setColor(16777215);
        if (left != null) {
            this.smallFont.drawText(graphics, left, left.length, 1, y, 20);
        }
        if (right != null) {
            this.smallFont.drawText(graphics, right, right.length, ((GameCanvasBase)this).width - this.smallFont.measureWidth(right, right.length) - 1, y, 20);
        }
    }

    /**
     * Routes a command to onMenuAction when menu state 5, 6, 15 or 16 is on top, and to the
     * inherited onPageAction in state 7. In any other state the command is ignored.
     */
    public final void onAction(final Board board, final int id, final Object label) {
        final int current = this.peekState();
        if (current != 5 && current != 6 && current != 15 && current != 16) {
            if (current == 7) {
                ((GameCanvasBase)this).onPageAction(id, label);
            }
            return;
        }
        this.onMenuAction(board, id, label);
    }

    /**
     * Translates key codes 14 to 18 into 5, 2, 8, 4 and 6, and returns -1 for anything unmapped or
     * when mapping is off.
     */
    public final int mapKey(final int key) {
        final int current = this.peekState();
        // The && binds tighter than ||. Mapping applies in state 5 except on text entry screens
        // 19, 25 and 26, and in every state other than 5 and 8, so game state 8 never gets mapped
        // keys.
        if (current == 5 && ((GameCanvasBase)this).screenId != 19 && ((GameCanvasBase)this).screenId != 26 && ((GameCanvasBase)this).screenId != 25 || current != 5 && current != 8) {
            switch (key) {
                case 14:
                    return 5;
                case 15:
                    return 2;
                case 16:
                    return 8;
                case 17:
                    return 4;
                case 18:
                    return 6;
                default:
                    break;
            }
        }
        return -1;
    }

    /**
     * Returns a value from 0 to bound-1 for a positive bound, and 0 when bound is 0. The remainder
     * of nextInt keeps the sign of the dividend, so a negative one is flipped: nextInt -17 with
     * bound 5 gives -2, returned as 2.
     */
    public static int randomInt(final int bound) {
        int value = 0;
        if (bound != 0) {
            value = random.nextInt() % bound;
        }
        if (value < 0) {
            return -value;
        }
        return value;
    }

    /**
     * Counts filled score slots from the top, stopping at ten or at the first null name; entries
     * after a gap are not counted.
     */
    public final int countEntries() {
        int count;
        for (count = 0; count < 10 && this.scoreNames[count] != null; count++) {}
        return count;
    }

    /**
     * Returns the loading progress as a 16.16 fixed point fraction, or -65536 when nothing is loading.
     */
    private int computeProgress() {
        // A non-zero queueCount means a batch is running. Zero means the queue drained and
        // updateTick reset the count, which gives the -65536 value the state handlers wait for.
        if (this.queueCount != 0) {
            // Finished share of the batch. With 10 tasks queued and 4 still waiting, 6<<16 divided
            // by 10<<16 gives 39321, about 0.6.
            final int fraction = Board.divFixed(this.queueCount - this.queueSize << 16, this.queueCount << 16);
            if (this.progress != 0) {
                if (!this.ready) {
                    // Progress kept by suspend is extended by the new batch over the remaining
                    // share only: with progress 0.5 and fraction 0.6 the result is 0.5 + 0.5 * 0.6
                    // = 0.8, so the bar never moves backwards.
                    return this.progress + Board.mulFixed(65536 - this.progress, fraction);
                }
                return this.progress;
            }
            return fraction;
        }
        return -65536;
    }

    /**
     * In level loading states 9 to 11 it frees level graphics. In those states and in game state 8
     * it folds the unfinished loading batch into progress and drops it. From title state 2 or some
     * main menu screens it pushes pause state 14.
     */
    public final void suspend() {
        final int current = this.peekState();
        switch (current) {
            case 9:
            case 10:
            case 11:
                if (current == 9) {
                    // Only state 9 drops the background strip. A null strip later makes the main
                    // menu choose a full reload through state 9 instead of state 10 or 11.
                    super.backgroundStrip = null;
                }
                // States 9 and 11 release the shared Board background and sprites; state 10 keeps
                // them.
                if (current == 9 || current == 11) {
                    if (Board.bgImage != null) {
                        Board.bgImage = null;
                    }
                    if (Board.sprite1 != null) {
                        Board.sprite1.release();
                        Board.sprite1 = null;
                    }
                    if (Board.sprite2 != null) {
                        Board.sprite2.release();
                        Board.sprite2 = null;
                    }
                    if (Board.sprite3 != null) {
                        Board.sprite3.release();
                        Board.sprite3 = null;
                    }
                    if (Board.sprite4 != null) {
                        Board.sprite4.release();
                        Board.sprite4 = null;
                    }
                    if (Board.sprite5 != null) {
                        Board.sprite5.release();
                        Board.sprite5 = null;
                    }
                    if (Board.sprite6 != null) {
                        Board.sprite6.release();
                        Board.sprite6 = null;
                    }
                    if (Board.sprite7 != null) {
                        Board.sprite7.release();
                        Board.sprite7 = null;
                    }
                    if (Board.sprite8 != null) {
                        Board.sprite8.release();
                        Board.sprite8 = null;
                    }
                    if (Board.sprite9 != null) {
                        Board.sprite9.release();
                        Board.sprite9 = null;
                    }
                    if (Board.sprite10 != null) {
                        Board.sprite10.release();
                        Board.sprite10 = null;
                    }
                    if (Board.sprite11 != null) {
                        Board.sprite11.release();
                        Board.sprite11 = null;
                    }
                    if (Board.sprite12 != null) {
                        Board.sprite12.release();
                        Board.sprite12 = null;
                    }
                    if (Board.sprite13 != null) {
                        Board.sprite13.release();
                        Board.sprite13 = null;
                    }
                    if (Board.sprite14 != null) {
                        Board.sprite14.release();
                        Board.sprite14 = null;
                    }
                    if (Board.sprite15 != null) {
                        Board.sprite15.release();
                        Board.sprite15 = null;
                    }
                    if (Board.sprite16 != null) {
                        Board.sprite16.release();
                        Board.sprite16 = null;
                    }
                    if (Board.sprite17 != null) {
                        Board.sprite17.release();
                        Board.sprite17 = null;
                    }
                    // The sprite list has four slots; each non-null entry is released before the
                    // list itself is dropped.
                    if (Board.spriteList != null) {
                        for (int i = 0; i < 4; i++) {
                            if (Board.spriteList[i] != null) {
                                Board.spriteList[i].release();
                                Board.spriteList[i] = null;
                            }
                        }
                        Board.spriteList = null;
                    }
                    if (Board.sprite18 != null) {
                        Board.sprite18.release();
                        Board.sprite18 = null;
                    }
                }
                // fall through
            case 8:
                // Folds the finished share of the batch into progress before dropping the rest:
                // progress 0 with 6 of 10 tasks done becomes 65536*6/10 = 39321. The queue array
                // stays, and the next enqueueEvent replaces it because queueSize is now 0.
                if (this.queueSize > 0) {
                    this.progress += Board.divFixed(Board.mulFixed(65536 - this.progress, this.queueCount - this.queueSize << 16), this.queueCount << 16);
                    this.ready = true;
                    this.queueSize = 0;
                }
                // clearPending runs in states 8 to 11 whether or not any tasks were still pending.
                clearPending();
                break;
            default:
                break;
        }
        // Pauses only in title state 2, or when main menu state 5 shows screen 1, 3 or 4. The
        // screen is remembered, so resuming from 14 can show it again.
        if (current == 2 || current == 5 && (((GameCanvasBase)this).screenId == 4 || ((GameCanvasBase)this).screenId == 3 || ((GameCanvasBase)this).screenId == 1)) {
            this.pausedScreen = ((GameCanvasBase)this).screenId;
            this.pushState(14);
        }
    }

    /**
     * Replays the in-memory snapshot through readState. Any exception is swallowed, so a snapshot
     * that fails halfway leaves the fields already read.
     */
    private void restoreSavedState() {
        if (this.savedState != null) {
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(this.savedState));
            try {
                try {
                    this.readState(dataInputStream);
                } finally {
                    dataInputStream.close();
                }
            } catch (Exception ex) {}
        }
    }

    /**
     * No progress is saved during challenge level 20, and the method reports success. Otherwise it
     * persists through the base class, notes a failure in stateLoaded for task 8, takes a fresh
     * in-memory snapshot whatever the outcome, and returns whether persisting worked.
     */
    public final boolean saveState(final int record) {
        if (super.level != 20) {
            final boolean persisted = ((GameCanvasBase)this).persist(-1);
            this.stateLoaded = false;
            if (!persisted) {
                this.stateLoaded = true;
            }
            // Errors while taking the snapshot are ignored. savedState is only replaced after the
            // whole write succeeded, so a failure leaves the previous snapshot in place.
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            try {
                try {
                    this.writeState(dataOutputStream);
                    dataOutputStream.flush();
                    this.savedState = byteArrayOutputStream.toByteArray();
                } finally {
                    dataOutputStream.close();
                }
            } catch (Exception ex) {}
            return persisted;
        }
        return true;
    }

    /**
     * Appends a loading task to the circular task queue, growing it when full.
     */
    public final void enqueueEvent(final int task) {
        // Any new task means the bar is no longer frozen at the value suspend stored.
        this.ready = false;
        // An empty queue starts a new batch: a fresh ten-slot array and reset counters, so
        // progress is measured from this task.
        if (this.queueSize == 0) {
            this.eventQueue = new int[10];
            this.queueHead = 0;
            this.queueCount = 0;
        }
        int length = this.eventQueue.length;
        // When the buffer is full it is unrolled into a larger array with the head at index 0.
        // With length 10 and head 7, the three entries at 7 to 9 go to 0 to 2 and the seven at 0
        // to 6 go to 3 to 9, leaving room from index 10.
        if (this.queueSize == length) {
            final int tail = length - this.queueHead;
            final int[] grown = new int[length + 10];
            System.arraycopy(this.eventQueue, this.queueHead, grown, 0, tail);
            System.arraycopy(this.eventQueue, 0, grown, tail, this.queueHead);
            length += 10;
            this.eventQueue = grown;
            this.queueHead = 0;
        }
        // The tail slot wraps modulo the length: head 8 with 3 tasks queued in ten slots writes
        // slot 1.
        final int slot = (this.queueHead + this.queueSize) % length;
        this.eventQueue[slot] = task;
        // queueSize falls again as tasks run, while queueCount keeps the batch total for the
        // progress fraction.
        this.queueSize++;
        this.queueCount++;
    }

    /**
     * Inserts score into the descending table under the given name, using DEFAULT for a null or
     * empty name. A score only enters when it is strictly greater than an existing entry, so ties
     * keep the older entry.
     */
    protected final void insertScore(char[] array, final int score) {
        if (array == null || array.length == 0) {
            array = "DEFAULT".toCharArray();
        }
        int index = -1;
        int n2 = 0;
        final int length = this.scores.length;
        // When the player already holds a place (scorePlace not -1), only slots down to that place
        // are examined. A score below the player's own entry therefore changes nothing, and the
        // player never gets a second entry.
        while (n2 < length && (super.scorePlace == -1 || n2 <= super.scorePlace)) {
            if (score <= this.scores[n2]) {
                n2++;
                continue;
            }
            if (super.scorePlace != -1) {
                // Moves the entries between the new slot and the player's old place down one,
                // overwriting the old entry: new slot 2 with old place 5 moves entries 2, 3 and 4
                // to 3, 4 and 5.
                for (int n3 = super.scorePlace; n3 > n2; n3--) {
                    System.arraycopy(this.scoreNames, n3 - 1, this.scoreNames, n3, 1);
                    System.arraycopy(this.scores, n3 - 1, this.scores, n3, 1);
                }
            } else {
                // With no earlier entry, everything from the slot down shifts one place and the
                // last entry falls off; inserting at 2 in ten slots moves the seven entries 2 to
                // 8.
                final int n4 = length - n2 - 1;
                System.arraycopy(this.scoreNames, n2, this.scoreNames, n2 + 1, n4);
                System.arraycopy(this.scores, n2, this.scores, n2 + 1, n4);
            }
            // The new slot becomes the player's place, which limits the scan of later inserts.
            super.scorePlace = n2;
            this.scoreNames[n2] = array;
            index = n2 + 1;
            this.scores[n2] = score;
            break;
        }
        this.newScoreIndex = index;
        this.lastScore = score;
        // A new entry is saved at once unless the game is offline.
        if (this.newScoreIndex != -1 && !((GameCanvasBase)this).isOffline()) {
            ((GameCanvasBase)this).saveState(-1);
        }
    }

    /**
     * Builds a high score page of type -8, with one numbered multi-part row per filled entry. The
     * title is text 70 when the Content-Folder property exists and text 112 otherwise, the same
     * choice as the main menu row.
     */
    private Board buildHighScores(final int id, final Object left, final int leftMode, final Object right, final int rightTarget) {
        int title;
        if (this.hasContentFolder) {
            title = 70;
        } else {
            title = 112;
        }
        ((GameCanvasBase)this).startPage(id, -8, ((GameCanvasBase)this).textOf(title, this.labels, 1), leftMode, rightTarget, left, right);
        final int count = this.countEntries();
        for (int i = 0; i < count; i++) {
            ((GameCanvasBase)this).addMultiRow(id, i + 1, buildLabel(i + 1, this.scoreNames[i], this.scores[i]), null, -1);
        }
        return ((GameCanvasBase)this).finishPage();
    }

    /**
     * Builds a single-text page of type -4 with accept and back commands, passing rightTarget on
     * to startPage and args as the substitutions for the text.
     */
    private Board buildConfirmMenu(final int id, final int title, final char[][] texts, final int text, final char[][] args, final int rightTarget) {
        ((GameCanvasBase)this).startPage(id, -4, ((GameCanvasBase)this).textOf(title, texts, 0), -1, rightTarget, this.acceptCommand, this.backCommand);
        ((GameCanvasBase)this).addRow(id, 0, ((GameCanvasBase)this).textOf(text, texts, 0), args, -1);
        return ((GameCanvasBase)this).finishPage();
    }

    /**
     * Builds the help submenu and its text pages. Screen 11 gets a fourth row linking to page 15
     * that screen 41 lacks; any other id returns null.
     */
    protected final Board buildMenu(final int n, final int n2) {
        switch (n) {
            case 11:
            case 41: {
                ((GameCanvasBase)this).startPage(n, -2, ((GameCanvasBase)this).textOf(25, this.messages, 0), -2, n2, this.selectCommand, this.backCommand);
                ((GameCanvasBase)this).addRow(n, 0, ((GameCanvasBase)this).textOf(9, this.messages, 0), null, 12);
                ((GameCanvasBase)this).addRow(n, 1, ((GameCanvasBase)this).textOf(8, this.messages, 0), null, 13);
                ((GameCanvasBase)this).addRow(n, 2, ((GameCanvasBase)this).textOf(10, this.messages, 0), null, 14);
                if (n == 11) {
                    ((GameCanvasBase)this).addRow(n, 3, ((GameCanvasBase)this).textOf(13, this.messages, 0), null, 15);
                }
                return ((GameCanvasBase)this).finishPage();
            }
            case 12:
            case 14: {
                int title;
                int text;
                // Screen 12 uses title 9 with text 12, and screen 14 uses title 10 with text 11.
                if (n != 12) {
                    title = 10;
                    text = 11;
                } else {
                    title = 9;
                    text = 12;
                }
                return this.buildConfirmMenu(n, title, this.messages, text, null, n2);
            }
            case 13: {
                final char[][] array = new char[2][];
                // The cancel label's text is passed as the first substitution; the second stays
                // null.
                array[0] = (char[]) this.cancelCommand;
                return this.buildConfirmMenu(n, 8, this.messages, 52, array, n2);
            }
            case 15: {
                // Name, version and vendor from the MIDlet properties, read by task 1, fill the
                // about text.
                final char[][] array = { this.appName, this.appVersion, this.appVendor };
                return this.buildConfirmMenu(15, 13, this.messages, 14, array, n2);
            }
            default:
                return null;
        }
    }

    /**
     * Builds the page for screen n. Ids 22 to 44 are only built while logged in, and several of
     * them only on certain models. When nothing is built, the current menu board is returned
     * unchanged.
     */
    protected final Board buildScreen(final int n) {
        ((GameCanvasBase)this).resetPage();
        Board board = ((GameCanvasBase)this).menuBoard;
        switch (n) {
            case 0:
                // A language list is offered only in a multi-language build; otherwise the switch
                // falls out and the current board is returned.
                if (GameCanvasBase.isMultiLanguage()) {
                    ((GameCanvasBase)this).startPage(0, -2, "Language".toCharArray(), -2, -3, this.selectCommand, this.backCommand);
                    for (int i = 0; i < GameCanvasBase.languageCount(); i++) {
                        ((GameCanvasBase)this).addRow(0, i, ((GameCanvasBase)this).languageName(i), null, -1);
                    }
                    return ((GameCanvasBase)this).finishPage();
                }
                break;
            case 1: {
                ((GameCanvasBase)this).startPage(1, -3, null, -2, -1, this.menuCommand, this.exitCommand);
                final char[][] array = new char[1][];
                // The countdown value is the substitution in the text.
                array[0] = Integer.toString(this.countdown).toCharArray();
                // Text 65 or 66 is used depending on whether sound is on.
                if (!((GameCanvasBase)this).soundOn) {
                    ((GameCanvasBase)this).addRow(1, 0, ((GameCanvasBase)this).textOf(65, this.labels, 1), array, -1);
                } else {
                    ((GameCanvasBase)this).addRow(1, 0, ((GameCanvasBase)this).textOf(66, this.labels, 1), array, -1);
                }
                final Board page = ((GameCanvasBase)this).finishPage();
                // 1000 matches the one-second tick delay that getDelay uses for this screen.
                page.setTimeLimit(1000);
                return page;
            }
            case 3: {
                ((GameCanvasBase)this).startPage(3, -10, null, -3, -3, this.okCommand, this.backCommand);
                // With the prompt hidden the row holds an empty string, so the page still has its
                // one line for paintState to read.
                if (!this.showPrompt) {
                    ((GameCanvasBase)this).addRow(3, 0, "".toCharArray(), null, -1);
                } else {
                    ((GameCanvasBase)this).addRow(3, 0, ((GameCanvasBase)this).textOf(62, this.labels, 1), null, -1);
                }
                final Board page = ((GameCanvasBase)this).finishPage();
                // Pages 3 and 4 share the 600 time limit but last 10 and 2 seconds. When one
                // expires, onTimeout moves on.
                page.setTimeLimit(600);
                page.setDuration(10000);
                return page;
            }
            case 4: {
                ((GameCanvasBase)this).startPage(4, -11, null, -3, -3, null, this.backCommand);
                if (!this.showPrompt) {
                    ((GameCanvasBase)this).addRow(4, 0, "".toCharArray(), null, 3);
                } else {
                    ((GameCanvasBase)this).addRow(4, 0, ((GameCanvasBase)this).textOf(62, this.labels, 1), null, 3);
                }
                final Board page = ((GameCanvasBase)this).finishPage();
                page.setTimeLimit(600);
                page.setDuration(2000);
                return page;
            }
            case 5: {
                ((GameCanvasBase)this).startPage(5, -2, ((GameCanvasBase)this).textOf(72, this.labels, 1), -2, 16, this.selectCommand, this.helpCommand);
                // Link target of row 2: 45 by default, 18 when a level between 1 and 18 is in
                // progress (which also adds row 0), and 19 when the player is not logged in or is
                // offline.
                int target = 45;
                if (super.level > 0 && super.level <= 18) {
                    target = 18;
                    ((GameCanvasBase)this).addRow(5, 0, ((GameCanvasBase)this).textOf(60, this.labels, 1), null, -1);
                } else if (!((GameCanvasBase)this).isLoggedIn() || ((GameCanvasBase)this).isOffline()) {
                    target = 19;
                }
                ((GameCanvasBase)this).addRow(5, 1, ((GameCanvasBase)this).textOf(63, this.labels, 1), null, 47);
                ((GameCanvasBase)this).addRow(5, 2, ((GameCanvasBase)this).textOf(61, this.labels, 1), null, target);
                ((GameCanvasBase)this).addRow(5, 3, ((GameCanvasBase)this).textOf(79, this.labels, 1), null, 48);
                // Row 35 opens online menu 35 and appears only when logged in and online; its text
                // depends on the phone model.
                if (((GameCanvasBase)this).isLoggedIn() && !((GameCanvasBase)this).isOffline()) {
                    if (!((GameCanvasBase)this).getPhoneModel().equals("SPR") && !((GameCanvasBase)this).getPhoneModel().equals("NXT")) {
                        if (!((GameCanvasBase)this).getPhoneModel().equals("CNG")) {
                            ((GameCanvasBase)this).addRow(5, 35, ((GameCanvasBase)this).textOf(123, this.labels, 1), null, 35);
                        } else {
                            ((GameCanvasBase)this).addRow(5, 35, ((GameCanvasBase)this).textOf(-1, this.labels, 1), null, 35);
                        }
                    } else {
                        ((GameCanvasBase)this).addRow(5, 35, ((GameCanvasBase)this).textOf(105, this.labels, 1), null, 35);
                    }
                }
                ((GameCanvasBase)this).addRow(5, 5, ((GameCanvasBase)this).textOf(64, this.labels, 1), null, 6);
                // Row 6 appears only when the catalog property was present at task 2.
                if (this.hasCatalogUrl) {
                    ((GameCanvasBase)this).addRow(5, 6, ((GameCanvasBase)this).textOf(92, this.labels, 1), null, 8);
                }
                // The local high score row appears only when not logged in, titled like the high
                // score page itself.
                if (!((GameCanvasBase)this).isLoggedIn()) {
                    int title;
                    if (!this.hasContentFolder) {
                        title = 112;
                    } else {
                        title = 70;
                    }
                    ((GameCanvasBase)this).addRow(5, 9, ((GameCanvasBase)this).textOf(title, this.labels, 1), null, 9);
                }
                ((GameCanvasBase)this).addRow(5, 8, ((GameCanvasBase)this).textOf(25, this.messages, 0), null, 11);
                ((GameCanvasBase)this).addRow(5, 10, ((GameCanvasBase)this).textOf(20, this.messages, 0), null, 16);
                return ((GameCanvasBase)this).finishPage();
            }
            case 6: {
                ((GameCanvasBase)this).startPage(6, -2, ((GameCanvasBase)this).textOf(64, this.labels, 1), -2, 5, this.selectCommand, this.backCommand);
                char[] array2;
                if (((GameCanvasBase)this).soundOn) {
                    array2 = ((GameCanvasBase)this).textOf(27, this.messages, 0);
                } else {
                    array2 = ((GameCanvasBase)this).textOf(28, this.messages, 0);
                }
                ((GameCanvasBase)this).addRow(6, 1, array2, null, -1);
                char[] array3;
                if (BlockGameCanvas.vibrationEnabled) {
                    array3 = ((GameCanvasBase)this).textOf(37, this.messages, 0);
                } else {
                    array3 = ((GameCanvasBase)this).textOf(38, this.messages, 0);
                }
                ((GameCanvasBase)this).addRow(6, 4, array3, null, -1);
                char[] array4;
                // Text 40 is used when demo mode is off and 39 when it is on, the reverse order of
                // the sound and vibration rows.
                if (!BlockGameCanvas.demoMode) {
                    array4 = ((GameCanvasBase)this).textOf(40, this.messages, 0);
                } else {
                    array4 = ((GameCanvasBase)this).textOf(39, this.messages, 0);
                }
                ((GameCanvasBase)this).addRow(6, 5, array4, null, -1);
                // Row 0, the language choice, appears only when a choice exists. onSelectItem
                // treats data value 0 as language, 1 as sound, 4 as vibration and 5 as demo mode.
                if (((GameCanvasBase)this).hasLanguageChoice()) {
                    ((GameCanvasBase)this).addRow(6, 0, ((GameCanvasBase)this).textOf(71, this.labels, 1), null, -1);
                }
                return ((GameCanvasBase)this).finishPage();
            }
            case 7:
                break;
            // Screens 8, 16 and 18 are single-message pages with menu and exit commands, handled
            // in onMenuAction.
            case 8:
                ((GameCanvasBase)this).startPage(8, -3, null, -1, 5, this.menuCommand, this.exitCommand);
                ((GameCanvasBase)this).addRow(8, 0, ((GameCanvasBase)this).textOf(67, this.labels, 1), null, -1);
                return ((GameCanvasBase)this).finishPage();
            // Screen 9 returns to the main menu. Screen 10 has no right command and leaves through
            // onSelectItem once scrolled to the bottom.
            case 9:
                return this.buildHighScores(9, this.okCommand, -1, this.backCommand, 5);
            case 10:
                return this.buildHighScores(10, this.okCommand, -2, null, -3);
            case 11:
                return this.buildMenu(n, 5);
            case 12:
            case 13:
            case 14:
            case 15:
                return this.buildMenu(n, 11);
            case 16:
                ((GameCanvasBase)this).startPage(16, -3, null, -1, 5, this.menuCommand, this.exitCommand);
                ((GameCanvasBase)this).addRow(16, 0, ((GameCanvasBase)this).textOf(74, this.labels, 1), null, -1);
                return ((GameCanvasBase)this).finishPage();
            case 17:
                if (GameCanvasBase.isMultiLanguage()) {
                    ((GameCanvasBase)this).startPage(17, -2, ((GameCanvasBase)this).textOf(71, this.labels, 1), -2, 6, this.selectCommand, this.backCommand);
                    for (int i = 0; i < GameCanvasBase.languageCount(); i++) {
                        ((GameCanvasBase)this).addRow(17, i, ((GameCanvasBase)this).languageName(i), null, -1);
                    }
                    return ((GameCanvasBase)this).finishPage();
                }
                break;
            case 18:
                ((GameCanvasBase)this).startPage(18, -3, null, -1, 5, this.menuCommand, this.exitCommand);
                ((GameCanvasBase)this).addRow(18, 0, ((GameCanvasBase)this).textOf(69, this.labels, 1), null, -1);
                return ((GameCanvasBase)this).finishPage();
            case 19: {
                final char[] name = ((GameCanvasBase)this).nameBuf;
                char[] shown;
                // While another character fits, one extra character is appended: an underscore
                // (95) or a space (32), chosen by cursorShown. Either way the row keeps the same
                // length.
                if (((GameCanvasBase)this).canAddChar()) {
                    shown = new char[name.length + 1];
                    final int length = name.length;
                    System.arraycopy(name, 0, shown, 0, name.length);
                    int cursor;
                    if (((GameCanvasBase)this).cursorShown) {
                        cursor = 95;
                    } else {
                        cursor = 32;
                    }
                    shown[length] = (char) cursor;
                } else {
                    shown = name;
                }
                // With an empty name there is no select command and the right key goes back; once
                // a character is typed, the right key clears instead.
                int softKey;
                if (((GameCanvasBase)this).nameBuf.length == 0) {
                    softKey = -3;
                } else {
                    softKey = -1;
                }
                Object left;
                if (((GameCanvasBase)this).nameBuf.length == 0) {
                    left = null;
                } else {
                    left = this.selectCommand;
                }
                Object right;
                if (((GameCanvasBase)this).nameBuf.length != 0) {
                    right = this.clearCommand;
                } else {
                    right = this.backCommand;
                }
                ((GameCanvasBase)this).startPage(19, -5, null, softKey, -1, left, right);
                ((GameCanvasBase)this).addRow(19, 0, ((GameCanvasBase)this).textOf(68, this.labels, 1), null, -1);
                ((GameCanvasBase)this).addRow(19, 1, shown, null, -1);
                return ((GameCanvasBase)this).finishPage();
            }
            case 20:
                ((GameCanvasBase)this).startPage(20, -3, null, -2, -3, this.okCommand, this.backCommand);
                ((GameCanvasBase)this).addRow(20, 0, ((GameCanvasBase)this).textOf(73, this.labels, 1), null, -1);
                return ((GameCanvasBase)this).finishPage();
            case 45:
                ((GameCanvasBase)this).startPage(45, -3, null, -2, -1, this.menuCommand, this.exitCommand);
                ((GameCanvasBase)this).addRow(45, 0, ((GameCanvasBase)this).textOf(78, this.labels, 1), null, -1);
                return ((GameCanvasBase)this).finishPage();
            case 47:
                ((GameCanvasBase)this).startPage(47, -2, ((GameCanvasBase)this).textOf(93, this.labels, 1), -2, 5, this.selectCommand, this.backCommand);
                // Rows for texts 94 to 98 all share id 0. onSelectItem uses the selected index,
                // not the row id, as the challenge number.
                for (int i = 94; i <= 98; i++) {
                    ((GameCanvasBase)this).addRow(47, 0, ((GameCanvasBase)this).textOf(i, this.labels, 1), null, -1);
                }
                return ((GameCanvasBase)this).finishPage();
            case 48: {
                final Object accept = this.acceptCommand;
                int slot = 0;
                ((GameCanvasBase)this).startPage(48, -8, ((GameCanvasBase)this).textOf(80, this.labels, 1), -1, 5, accept, this.backCommand);
                int textIndex = 80;
                // textIndex is raised before the test, so slot k shows text 81+k, and slot 6 is
                // skipped, leaving nine award rows. AWARDS maps each slot to its entry in
                // achievementFlags; the status is text 29 when earned and 30 otherwise.
                for (; slot <= 9; slot++) {
                    textIndex++;
                    if (slot != 6) {
                        final char[] title = ((GameCanvasBase)this).textOf(textIndex, this.labels, 1);
                        int status;
                        if (super.achievementFlags[AWARDS[slot]]) {
                            status = 29;
                        } else {
                            status = 30;
                        }
                        final char[] statusText = ((GameCanvasBase)this).textOf(status, this.messages, 0);
                        ((GameCanvasBase)this).addMultiRow(48, slot, new char[][] { title, statusText }, null, -1);
                    }
                }
                return ((GameCanvasBase)this).finishPage();
            }
            case 49: {
                ((GameCanvasBase)this).resetPage();
                int title;
                // Title 43 for a won level of 18 or above, 41 for other wins, 42 for a loss.
                if (super.levelWon) {
                    if (super.level >= 18) {
                        title = 43;
                    } else {
                        title = 41;
                    }
                } else {
                    title = 42;
                }
                ((GameCanvasBase)this).startPage(49, -8, ((GameCanvasBase)this).textOf(title, this.messages, 0), -2, -1, this.okCommand, this.cancelCommand);
                int first;
                // The challenge level 20 starts at row 45, skipping the first result row.
                if (super.level != 20) {
                    first = 44;
                } else {
                    first = 45;
                }
                final GameTurn turn = super.players[0];
                final int score = turn.score;
                final int totalScore = turn.totalScore;
                int last;
                // A fifth row, 48, is added when no challenge was played and the level score is
                // positive and differs from the total.
                if (!super.challengePlayed && score > 0 && score != totalScore) {
                    last = 48;
                } else {
                    last = 47;
                }
                // Each row pairs message first with statusText[first-44]: rows 44 to 48 use
                // statusText 0 to 4, whose five slots state 0 allocates.
                for (; first <= last; first++) {
                    ((GameCanvasBase)this).addMultiRow(49, 0, new char[][] { ((GameCanvasBase)this).textOf(first, this.messages, 0), super.statusText[first - 44] }, null, -1);
                }
                return ((GameCanvasBase)this).finishPage();
            }
            default:
                if (((GameCanvasBase)this).isLoggedIn()) {
                    switch (n) {
                        case 22: {
                            int softKey;
                            // A cancelTarget of -1 means the wait cannot be cancelled, so no No
                            // command is offered.
                            if (this.cancelTarget == -1) {
                                softKey = -3;
                            } else {
                                softKey = -1;
                            }
                            Object right;
                            if (this.cancelTarget == -1) {
                                right = null;
                            } else {
                                right = this.noCommand;
                            }
                            ((GameCanvasBase)this).startPage(22, -3, null, -3, softKey, null, right);
                            ((GameCanvasBase)this).addRow(22, 0, ((GameCanvasBase)this).textOf(58, this.messages, 0), null, -1);
                            final Board page = ((GameCanvasBase)this).finishPage();
                            // 60 seconds pass before onTimeout(22) treats the request as failed.
                            page.setDuration(60000);
                            return page;
                        }
                        case 23:
                            ((GameCanvasBase)this).startPage(23, -3, ((GameCanvasBase)this).textOf(121, this.labels, 1), -1, -3, this.selectCommand, null);
                            ((GameCanvasBase)this).addRow(23, 0, ((GameCanvasBase)this).getNickname(), null, -1);
                            return ((GameCanvasBase)this).finishPage();
                        case 24:
                            ((GameCanvasBase)this).startPage(24, -2, ((GameCanvasBase)this).textOf(120, this.labels, 1), -1, -3, this.okCommand, this.backCommand);
                            if (!((GameCanvasBase)this).getPhoneModel().equals("SPR") && !((GameCanvasBase)this).getPhoneModel().equals("NXT")) {
                                if (!((GameCanvasBase)this).getPhoneModel().equals("CNG")) {
                                    ((GameCanvasBase)this).addRow(24, 0, ((GameCanvasBase)this).textOf(124, this.labels, 1), null, -1);
                                } else {
                                    ((GameCanvasBase)this).addRow(24, 0, ((GameCanvasBase)this).textOf(-1, this.labels, 1), null, -1);
                                }
                            } else {
                                ((GameCanvasBase)this).addRow(24, 0, ((GameCanvasBase)this).textOf(100, this.labels, 1), null, -1);
                            }
                            ((GameCanvasBase)this).addRow(24, 1, ((GameCanvasBase)this).textOf(122, this.labels, 1), null, -1);
                            return ((GameCanvasBase)this).finishPage();
                        case 25: {
                            // Other models ask only for a name. The CNG, SPR and NXT models show
                            // name and password together and switch to screen 26 to edit the
                            // password.
                            if (!((GameCanvasBase)this).getPhoneModel().equals("CNG") && !((GameCanvasBase)this).getPhoneModel().equals("SPR") && !((GameCanvasBase)this).getPhoneModel().equals("NXT")) {
                                char[] name = ((GameCanvasBase)this).nameBuf;
                                if (((GameCanvasBase)this).canAddChar()) {
                                    final char[] withCursor = new char[name.length + 1];
                                    System.arraycopy(name, 0, withCursor, 0, name.length);
                                    final int length = name.length;
                                    int cursor;
                                    if (((GameCanvasBase)this).cursorShown) {
                                        cursor = 95;
                                    } else {
                                        cursor = 32;
                                    }
                                    name = withCursor;
                                    withCursor[length] = (char) cursor;
                                }
                                final char[] title = ((GameCanvasBase)this).textOf(101, this.labels, 1);
                                Object left;
                                if (((GameCanvasBase)this).nameBuf.length != 0) {
                                    left = this.okCommand;
                                } else {
                                    left = null;
                                }
                                Object right;
                                if (((GameCanvasBase)this).nameBuf.length != 0) {
                                    right = this.clearCommand;
                                } else {
                                    right = this.backCommand;
                                }
                                ((GameCanvasBase)this).startPage(25, -5, title, -1, -1, left, right);
                                ((GameCanvasBase)this).addRow(25, 1, ((GameCanvasBase)this).textOf(102, this.labels, 1), null, -1);
                                ((GameCanvasBase)this).addRow(25, 2, name, null, -1);
                                final Board page = ((GameCanvasBase)this).finishPage();
                                // The selection stays on the first row, the name prompt.
                                page.setSelectedIndex(0);
                                return page;
                            }
                            char[] name = ((GameCanvasBase)this).nameBuf;
                            if (((GameCanvasBase)this).canAddChar()) {
                                final char[] withCursor = new char[name.length + 1];
                                final int length = name.length;
                                System.arraycopy(name, 0, withCursor, 0, name.length);
                                int cursor;
                                if (!((GameCanvasBase)this).cursorShown) {
                                    cursor = 32;
                                } else {
                                    cursor = 95;
                                }
                                withCursor[length] = (char) cursor;
                                name = withCursor;
                            }
                            // The password row shows the buffer as typed, without a cursor,
                            // because the password is edited on screen 26.
                            final char[] password = ((GameCanvasBase)this).passwordBuf;
                            final char[] title = ((GameCanvasBase)this).textOf(101, this.labels, 1);
                            Object left;
                            if (((GameCanvasBase)this).nameBuf.length == 0) {
                                left = null;
                            } else {
                                left = this.okCommand;
                            }
                            Object right;
                            if (((GameCanvasBase)this).nameBuf.length != 0) {
                                right = this.clearCommand;
                            } else {
                                right = this.backCommand;
                            }
                            ((GameCanvasBase)this).startPage(25, -5, title, -1, -1, left, right);
                            ((GameCanvasBase)this).addRow(25, 1, ((GameCanvasBase)this).textOf(102, this.labels, 1), null, -1);
                            if (name.length == 0) {
                                ((GameCanvasBase)this).addRow(25, 2, new char[0], null, -1);
                            } else {
                                ((GameCanvasBase)this).addRow(25, 2, name, null, -1);
                            }
                            ((GameCanvasBase)this).addRow(25, 3, ((GameCanvasBase)this).textOf(103, this.labels, 1), null, -1);
                            if (password.length == 0) {
                                ((GameCanvasBase)this).addRow(25, 4, new char[0], null, -1);
                            } else {
                                ((GameCanvasBase)this).addRow(25, 4, password, null, -1);
                            }
                            return ((GameCanvasBase)this).finishPage();
                        }
                        // Only the three listed models have a separate password screen; for others
                        // the switch breaks and the current board is returned.
                        case 26: {
                            if (!((GameCanvasBase)this).getPhoneModel().equals("CNG") && !((GameCanvasBase)this).getPhoneModel().equals("SPR") && !((GameCanvasBase)this).getPhoneModel().equals("NXT")) {
                                break;
                            }
                            final char[] password = ((GameCanvasBase)this).passwordBuf;
                            final char[] withCursor = new char[password.length + 1];
                            System.arraycopy(password, 0, withCursor, 0, password.length);
                            // An underscore always follows the password, so an empty password
                            // shows as a lone underscore.
                            withCursor[withCursor.length - 1] = '_';
                            final char[] name = ((GameCanvasBase)this).nameBuf;
                            final char[] title = ((GameCanvasBase)this).textOf(101, this.labels, 1);
                            Object left;
                            if (((GameCanvasBase)this).passwordBuf.length == 0) {
                                left = null;
                            } else {
                                left = this.selectCommand;
                            }
                            Object right;
                            if (((GameCanvasBase)this).passwordBuf.length == 0) {
                                right = this.backCommand;
                            } else {
                                right = this.clearCommand;
                            }
                            ((GameCanvasBase)this).startPage(26, -6, title, -1, -1, left, right);
                            ((GameCanvasBase)this).addRow(26, 1, ((GameCanvasBase)this).textOf(102, this.labels, 1), null, -1);
                            if (name.length == 0) {
                                ((GameCanvasBase)this).addRow(26, 2, new char[0], null, -1);
                            } else {
                                ((GameCanvasBase)this).addRow(26, 2, name, null, -1);
                            }
                            ((GameCanvasBase)this).addRow(26, 3, ((GameCanvasBase)this).textOf(103, this.labels, 1), null, -1);
                            if (withCursor.length == 0) {
                                ((GameCanvasBase)this).addRow(26, 4, new char[0], null, -1);
                            } else {
                                ((GameCanvasBase)this).addRow(26, 4, withCursor, null, -1);
                            }
                            final Board page = ((GameCanvasBase)this).finishPage();
                            // The selection starts on index 3, the password row of this four-row
                            // page.
                            page.setSelectedIndex(3);
                            return page;
                        }
                        case 27: {
                            char[] text = ((GameCanvasBase)this).getServerMessage().toCharArray();
                            int target = 25;
                            // A login status from -39 to 0 replaces the server text with a
                            // localized message and removes the row's link. Otherwise the row
                            // links back to login screen 25.
                            if (((GameCanvasBase)this).getLoginStatus() <= 0 && ((GameCanvasBase)this).getLoginStatus() > -40) {
                                target = -1;
                                if (!((GameCanvasBase)this).getPhoneModel().equals("SPR") && !((GameCanvasBase)this).getPhoneModel().equals("NXT")) {
                                    if (!((GameCanvasBase)this).getPhoneModel().equals("CNG")) {
                                        text = ((GameCanvasBase)this).textOf(125, this.labels, 1);
                                    } else {
                                        text = ((GameCanvasBase)this).textOf(-1, this.labels, 1);
                                    }
                                } else {
                                    text = ((GameCanvasBase)this).textOf(104, this.labels, 1);
                                }
                            }
                            ((GameCanvasBase)this).startPage(27, -3, null, -2, -3, this.okCommand, null);
                            ((GameCanvasBase)this).addRow(27, 0, text, null, target);
                            return ((GameCanvasBase)this).finishPage();
                        }
                        case 28:
                            ((GameCanvasBase)this).startPage(28, -3, null, -2, -3, this.okCommand, null);
                            if (!((GameCanvasBase)this).getPhoneModel().equals("SPR") && !((GameCanvasBase)this).getPhoneModel().equals("NXT")) {
                                if (!((GameCanvasBase)this).getPhoneModel().equals("CNG")) {
                                    if (((GameCanvasBase)this).getPhoneModel().equals("IPC")) {
                                        ((GameCanvasBase)this).addRow(28, 0, ((GameCanvasBase)this).textOf(126, this.labels, 1), null, -1);
                                    }
                                } else {
                                    ((GameCanvasBase)this).addRow(28, 0, ((GameCanvasBase)this).textOf(-1, this.labels, 1), null, -1);
                                }
                            } else {
                                ((GameCanvasBase)this).addRow(28, 0, ((GameCanvasBase)this).textOf(-1, this.labels, 1), null, -1);
                            }
                            return ((GameCanvasBase)this).finishPage();
                        case 29:
                            ((GameCanvasBase)this).startPage(29, -3, null, -2, -3, this.okCommand, this.backCommand);
                            ((GameCanvasBase)this).addRow(29, 0, ((GameCanvasBase)this).getServerMessage().toCharArray(), null, -1);
                            return ((GameCanvasBase)this).finishPage();
                        case 30:
                            // The model decides the row texts: 132 to 141 on SPR and NXT, 127 to
                            // 131 as rows 5 to 9 on IPC, and text index -1 on the rest.
                            if (!((GameCanvasBase)this).getPhoneModel().equals("IPC")) {
                                if (!((GameCanvasBase)this).getPhoneModel().equals("SPR") && !((GameCanvasBase)this).getPhoneModel().equals("NXT")) {
                                    ((GameCanvasBase)this).startPage(30, -2, ((GameCanvasBase)this).textOf(116, this.labels, 1), -2, 35, this.selectCommand, this.backCommand);
                                    ((GameCanvasBase)this).addRow(30, 0, ((GameCanvasBase)this).textOf(-1, this.labels, 1), null, -1);
                                    ((GameCanvasBase)this).addRow(30, 1, ((GameCanvasBase)this).textOf(-1, this.labels, 1), null, -1);
                                    ((GameCanvasBase)this).addRow(30, 2, ((GameCanvasBase)this).textOf(-1, this.labels, 1), null, -1);
                                    ((GameCanvasBase)this).addRow(30, 3, ((GameCanvasBase)this).textOf(-1, this.labels, 1), null, -1);
                                    ((GameCanvasBase)this).addRow(30, 4, ((GameCanvasBase)this).textOf(-1, this.labels, 1), null, -1);
                                    ((GameCanvasBase)this).addRow(30, 5, ((GameCanvasBase)this).textOf(-1, this.labels, 1), null, -1);
                                    ((GameCanvasBase)this).addRow(30, 6, ((GameCanvasBase)this).textOf(-1, this.labels, 1), null, -1);
                                    ((GameCanvasBase)this).addRow(30, 7, ((GameCanvasBase)this).textOf(-1, this.labels, 1), null, -1);
                                    ((GameCanvasBase)this).addRow(30, 8, ((GameCanvasBase)this).textOf(-1, this.labels, 1), null, -1);
                                    ((GameCanvasBase)this).addRow(30, 9, ((GameCanvasBase)this).textOf(-1, this.labels, 1), null, -1);
                                } else {
                                    ((GameCanvasBase)this).startPage(30, -2, ((GameCanvasBase)this).textOf(116, this.labels, 1), -2, 35, this.selectCommand, this.backCommand);
                                    ((GameCanvasBase)this).addRow(30, 0, ((GameCanvasBase)this).textOf(132, this.labels, 1), null, -1);
                                    ((GameCanvasBase)this).addRow(30, 1, ((GameCanvasBase)this).textOf(133, this.labels, 1), null, -1);
                                    ((GameCanvasBase)this).addRow(30, 2, ((GameCanvasBase)this).textOf(134, this.labels, 1), null, -1);
                                    ((GameCanvasBase)this).addRow(30, 3, ((GameCanvasBase)this).textOf(135, this.labels, 1), null, -1);
                                    ((GameCanvasBase)this).addRow(30, 4, ((GameCanvasBase)this).textOf(136, this.labels, 1), null, -1);
                                    ((GameCanvasBase)this).addRow(30, 5, ((GameCanvasBase)this).textOf(137, this.labels, 1), null, -1);
                                    ((GameCanvasBase)this).addRow(30, 6, ((GameCanvasBase)this).textOf(138, this.labels, 1), null, -1);
                                    ((GameCanvasBase)this).addRow(30, 7, ((GameCanvasBase)this).textOf(139, this.labels, 1), null, -1);
                                    ((GameCanvasBase)this).addRow(30, 8, ((GameCanvasBase)this).textOf(140, this.labels, 1), null, -1);
                                    ((GameCanvasBase)this).addRow(30, 9, ((GameCanvasBase)this).textOf(141, this.labels, 1), null, -1);
                                }
                            } else {
                                ((GameCanvasBase)this).startPage(30, -2, ((GameCanvasBase)this).textOf(116, this.labels, 1), -2, 35, this.selectCommand, this.backCommand);
                                ((GameCanvasBase)this).addRow(30, 5, ((GameCanvasBase)this).textOf(127, this.labels, 1), null, -1);
                                ((GameCanvasBase)this).addRow(30, 6, ((GameCanvasBase)this).textOf(128, this.labels, 1), null, -1);
                                ((GameCanvasBase)this).addRow(30, 7, ((GameCanvasBase)this).textOf(129, this.labels, 1), null, -1);
                                ((GameCanvasBase)this).addRow(30, 8, ((GameCanvasBase)this).textOf(130, this.labels, 1), null, -1);
                                ((GameCanvasBase)this).addRow(30, 9, ((GameCanvasBase)this).textOf(131, this.labels, 1), null, -1);
                            }
                            // Unlike the other cases, this one falls out to the final return
                            // board. CNG starts with row 5 selected.
                            board = ((GameCanvasBase)this).finishPage();
                            if (((GameCanvasBase)this).getPhoneModel().equals("CNG")) {
                                board.setSelectedIndex(5);
                            }
                            break;
                        case 31: {
                            final int selectedRow = this.selectedRow;
                            final char[][] array = new char[1][];
                            int textIndex;
                            // Maps the chosen row back to its text. SPR and NXT add 132 (row 2
                            // gives 134), IPC maps rows 5 to 9 onto 127 to 131 (row 7 gives 129),
                            // and other models use the row minus one.
                            if (!((GameCanvasBase)this).getPhoneModel().equals("SPR") && !((GameCanvasBase)this).getPhoneModel().equals("NXT")) {
                                if (!((GameCanvasBase)this).getPhoneModel().equals("IPC")) {
                                    textIndex = selectedRow - 1;
                                } else {
                                    textIndex = 127 + (selectedRow - 5);
                                }
                            } else {
                                textIndex = selectedRow + 132;
                            }
                            array[0] = ((GameCanvasBase)this).textOf(textIndex, this.labels, 1);
                            ((GameCanvasBase)this).startPage(31, -3, null, -2, 30, this.yesCommand, this.backCommand);
                            ((GameCanvasBase)this).addRow(31, 0, ((GameCanvasBase)this).textOf(117, this.labels, 1), array, -1);
                            return ((GameCanvasBase)this).finishPage();
                        }
                        case 32:
                            ((GameCanvasBase)this).startPage(32, -3, null, -2, -3, this.yesCommand, this.backCommand);
                            ((GameCanvasBase)this).addRow(32, 0, ((GameCanvasBase)this).textOf(118, this.labels, 1), null, -1);
                            return ((GameCanvasBase)this).finishPage();
                        case 33:
                            ((GameCanvasBase)this).startPage(33, -3, null, -2, -3, this.okCommand, this.backCommand);
                            ((GameCanvasBase)this).addRow(33, 0, ((GameCanvasBase)this).textOf(113, this.labels, 1), null, -1);
                            return ((GameCanvasBase)this).finishPage();
                        case 34:
                            ((GameCanvasBase)this).startPage(34, -9, ((GameCanvasBase)this).textOf(112, this.labels, 1), -1, 35, this.acceptCommand, this.backCommand);
                            // With entries, each leaderboard name and value becomes a numbered
                            // two-part row; an empty board shows text 119 instead.
                            if (((GameCanvasBase)this).getLeaderboard().count != 0) {
                                final int count = ((GameCanvasBase)this).getLeaderboard().count;
                                for (int i = 0; i < count; i++) {
                                    ((GameCanvasBase)this).addMultiRow(34, i + 1, buildLabel(i + 1, ((GameCanvasBase)this).getLeaderboard().names[i].toCharArray(), ((GameCanvasBase)this).getLeaderboard().values[i]), null, -1);
                                }
                            } else {
                                ((GameCanvasBase)this).addRow(34, 0, ((GameCanvasBase)this).textOf(119, this.labels, 1), null, -1);
                            }
                            // The footer under the list states the player's own place when it is
                            // known (non-zero) and otherwise uses text 143. prepareScreen reserves
                            // room for these wrapped lines on type -9 pages.
                            if (((GameCanvasBase)this).getLeaderboard().ownPlace != 0) {
                                final char[][] array = { new StringBuffer().append("").append(((GameCanvasBase)this).getLeaderboard().ownPlace).toString().toCharArray() };
                                this.pageLabels = GameCanvasBase.wrapText(this.smallFont, ((GameCanvasBase)this).textOf(142, this.labels, 1), ((GameCanvasBase)this).width, array);
                            } else {
                                this.pageLabels = GameCanvasBase.wrapText(this.smallFont, ((GameCanvasBase)this).textOf(143, this.labels, 1), ((GameCanvasBase)this).width, null);
                            }
                            return ((GameCanvasBase)this).finishPage();
                        case 35:
                            if (!((GameCanvasBase)this).getPhoneModel().equals("SPR") && !((GameCanvasBase)this).getPhoneModel().equals("NXT")) {
                                if (((GameCanvasBase)this).getPhoneModel().equals("CNG")) {
                                    ((GameCanvasBase)this).startPage(35, -2, ((GameCanvasBase)this).textOf(-1, this.labels, 1), -2, 5, this.selectCommand, this.backCommand);
                                } else {
                                    ((GameCanvasBase)this).startPage(35, -2, ((GameCanvasBase)this).textOf(123, this.labels, 1), -2, 5, this.selectCommand, this.backCommand);
                                }
                            } else {
                                ((GameCanvasBase)this).startPage(35, -2, ((GameCanvasBase)this).textOf(105, this.labels, 1), -2, 5, this.selectCommand, this.backCommand);
                            }
                            ((GameCanvasBase)this).addRow(35, 0, ((GameCanvasBase)this).textOf(106, this.labels, 1), null, -1);
                            ((GameCanvasBase)this).addRow(35, 1, ((GameCanvasBase)this).textOf(110, this.labels, 1), null, -1);
                            // Row 3 appears on CNG with text 107 and on SPR and NXT with text 108.
                            // Row 2, which opens the lobby URL, appears only on SPR.
                            if (!((GameCanvasBase)this).getPhoneModel().equals("SPR") && !((GameCanvasBase)this).getPhoneModel().equals("NXT")) {
                                if (((GameCanvasBase)this).getPhoneModel().equals("CNG")) {
                                    ((GameCanvasBase)this).addRow(35, 3, ((GameCanvasBase)this).textOf(107, this.labels, 1), null, -1);
                                }
                            } else {
                                ((GameCanvasBase)this).addRow(35, 3, ((GameCanvasBase)this).textOf(108, this.labels, 1), null, -1);
                                if (((GameCanvasBase)this).getPhoneModel().equals("SPR")) {
                                    ((GameCanvasBase)this).addRow(35, 2, ((GameCanvasBase)this).textOf(111, this.labels, 1), null, -1);
                                }
                            }
                            return ((GameCanvasBase)this).finishPage();
                        case 36:
                            if (!((GameCanvasBase)this).getPhoneModel().equals("SPR") && !((GameCanvasBase)this).getPhoneModel().equals("NXT") && !((GameCanvasBase)this).getPhoneModel().equals("CNG")) {
                                break;
                            }
                            ((GameCanvasBase)this).startPage(36, -3, null, -3, 35, null, this.backCommand);
                            ((GameCanvasBase)this).addRow(37, 0, ((GameCanvasBase)this).textOf(109, this.labels, 1), null, -1);
                            return ((GameCanvasBase)this).finishPage();
                        case 37: {
                            if (!((GameCanvasBase)this).getPhoneModel().equals("SPR") && !((GameCanvasBase)this).getPhoneModel().equals("NXT") && !((GameCanvasBase)this).getPhoneModel().equals("CNG")) {
                                break;
                            }
                            ((GameCanvasBase)this).startPage(37, -3, ((GameCanvasBase)this).textOf(108, this.labels, 1), -3, 35, null, this.backCommand);
                            // Builds text 114, a blank line, then the recommended games: the first
                            // after a space and the rest after commas, so entries A and B give "
                            // A,B" below the blank line.
                            final StringBuffer sb = new StringBuffer();
                            sb.insert(0, ((GameCanvasBase)this).textOf(114, this.labels, 1));
                            sb.append("\n\n");
                            for (int i = 0; i < GameCanvasBase.recommendedGames.size(); i++) {
                                final String entry = (String) GameCanvasBase.recommendedGames.elementAt(i);
                                if (i == 0) {
                                    sb.append(' ');
                                } else {
                                    sb.append(',');
                                }
                                sb.append(entry);
                            }
                            final char[] text = new char[sb.length()];
                            sb.getChars(0, sb.length(), text, 0);
                            ((GameCanvasBase)this).addRow(37, 0, text, null, -1);
                            return ((GameCanvasBase)this).finishPage();
                        }
                        case 38:
                            if (!((GameCanvasBase)this).getPhoneModel().equals("SPR") && !((GameCanvasBase)this).getPhoneModel().equals("NXT") && !((GameCanvasBase)this).getPhoneModel().equals("CNG")) {
                                break;
                            }
                            ((GameCanvasBase)this).startPage(38, -3, null, -3, 35, null, this.backCommand);
                            ((GameCanvasBase)this).addRow(38, 0, ((GameCanvasBase)this).textOf(115, this.labels, 1), null, -1);
                            return ((GameCanvasBase)this).finishPage();
                        case 42:
                            ((GameCanvasBase)this).startPage(42, -3, null, -1, -1, this.menuCommand, this.exitCommand);
                            // CNG models get text 144 instead of 59.
                            if (((GameCanvasBase)this).getPhoneModel().equals("CNG")) {
                                ((GameCanvasBase)this).addRow(42, 0, ((GameCanvasBase)this).textOf(144, this.messages, 0), null, -1);
                            } else {
                                ((GameCanvasBase)this).addRow(42, 0, ((GameCanvasBase)this).textOf(59, this.messages, 0), null, -1);
                            }
                            return ((GameCanvasBase)this).finishPage();
                        case 43:
                            ((GameCanvasBase)this).startPage(43, -3, null, -2, -3, this.okCommand, null);
                            ((GameCanvasBase)this).addRow(43, 0, ((GameCanvasBase)this).textOf(56, this.messages, 0), null, -1);
                            return ((GameCanvasBase)this).finishPage();
                        case 44:
                            ((GameCanvasBase)this).startPage(44, -3, null, -2, -3, this.okCommand, null);
                            // A server message, when present, replaces the fallback text 57.
                            if (((GameCanvasBase)this).getServerMessage() != null) {
                                ((GameCanvasBase)this).addRow(44, 0, ((GameCanvasBase)this).getServerMessage().toCharArray(), null, -1);
                            } else {
                                ((GameCanvasBase)this).addRow(44, 0, ((GameCanvasBase)this).textOf(57, this.messages, 0), null, -1);
                            }
                            return ((GameCanvasBase)this).finishPage();
                        default:
                            break;
                    }
                }
                break;
        }
        return board;
    }

    /**
     * Builds the page for screen id according to the state on top, then prepares its layout: the
     * list height, a scroll slot in layoutTable for scrolling page types, and the widest entry
     * width that paintState centers on.
     */
    public final Board prepareScreen(final int id) {
        final int current = this.peekState();
        final int previousType = ((GameCanvasBase)this).menuBoard.getType();
        Board page = null;
        // Menu and startup states build through buildScreen, state 7 through the inherited
        // buildPage, and pause state 14 gets a fixed page 2 with title text 7 and prompt 62.
        if (current != 1 && current != 3 && current != 4 && current != 5 && current != 6 && current != 15 && current != 16) {
            if (current != 7) {
                if (current == 14) {
                    ((GameCanvasBase)this).startPage(2, -3, ((GameCanvasBase)this).textOf(7, this.messages, 0), -3, -3, null, null);
                    ((GameCanvasBase)this).addRow(2, 0, ((GameCanvasBase)this).textOf(62, this.labels, 1), null, -1);
                    page = ((GameCanvasBase)this).finishPage();
                }
            } else {
                page = ((GameCanvasBase)this).buildPage(id);
            }
        } else {
            page = this.buildScreen(id);
        }
        switch (page.getType()) {
            case -9:
            case -8: {
                // Pages of type -8 and -9 reserve line height plus 3 per title row, one font line,
                // and for -9 the wrapped footer lines. With height 320, line height 16 and one
                // title row, a -8 page gets 320 - 19 - 16 = 285.
                int headerHeight;
                if (page.getRows() != null) {
                    headerHeight = this.smallFont.getLineHeight() * page.getRows().length + 3 * page.getRows().length;
                } else {
                    headerHeight = 0;
                }
                int footerHeight = 0;
                if (page.getType() == -9) {
                    footerHeight = this.pageLabels.length * (this.smallFont.getLineHeight() + 3);
                }
                final int lineHeight = this.smallFont.getLineHeight();
                this.listHeight = ((GameCanvasBase)this).height - headerHeight - lineHeight - footerHeight;
                break;
            }
            case -7:
            case -6:
            case -5:
            case -2: {
                int headerHeight;
                if (page.getRows() != null) {
                    headerHeight = this.smallFont.getLineHeight() * page.getRows().length + 3 * page.getRows().length;
                } else {
                    headerHeight = 0;
                }
                final int lineHeight = this.smallFont.getLineHeight();
                this.listHeight = ((GameCanvasBase)this).height - headerHeight - lineHeight;
                break;
            }
            case -4:
            case -3: {
                // Pages of type -3 and -4 drop the 3 pixel gap after the last title row.
                int headerHeight;
                if (page.getRows() != null) {
                    headerHeight = this.smallFont.getLineHeight() * page.getRows().length + 3 * page.getRows().length - 3;
                } else {
                    headerHeight = 0;
                }
                final int lineHeight = this.smallFont.getLineHeight();
                this.listHeight = ((GameCanvasBase)this).height - lineHeight - headerHeight;
                break;
            }
            default:
                break;
        }
        // Only pages of types other than -1, -2, -5 and -6 take a layout slot, so clearLayout runs
        // when the outgoing page was of such a type.
        if (previousType != -1 && previousType != -2 && previousType != -5 && previousType != -6) {
            ((GameCanvasBase)this).clearLayout();
        }
        if (page.getType() != -1 && page.getType() != -2 && page.getType() != -5 && page.getType() != -6) {
            // each layout slot holds 8 shorts describing the scroll window of a page
            final int margin = this.smallFont.getLineHeight() << 1;
            final int available = this.listHeight - margin;
            final int lineCount = page.getLineCount();
            final int rowHeight = this.smallFont.getLineHeight() + 3;
            // layoutIndex advances one slot per page but is capped at 4. With layoutTable's 40
            // shorts that is five slots of eight; task 1 starts the index at -1, so the first page
            // uses slot 0.
            final int slot = Math.min(((GameCanvasBase)this).layoutIndex + 1, 4);
            final int base = slot << 3;
            ((GameCanvasBase)this).layoutIndex = slot;
            if (rowHeight != 0) {
                int reserved = 0;
                // One row is held back, except on results, awards, leaderboard and local high
                // score pages. With listHeight 285 and line height 16: available 253, rowHeight
                // 19, 253/19 = 13, 12 after the reserve; entry 2 is the scroll range.
                if (id != 49 && id != 48 && id != 34 && id != 9) {
                    reserved = 1;
                }
                final short visible = (short) (available / rowHeight - reserved);
                ((GameCanvasBase)this).layoutTable[base + 1] = visible;
                ((GameCanvasBase)this).layoutTable[base + 2] = (short) (lineCount - visible);
            } else {
                ((GameCanvasBase)this).layoutTable[base + 2] = 0;
                ((GameCanvasBase)this).layoutTable[base + 1] = 0;
            }
            ((GameCanvasBase)this).layoutTable[base + 3] = (short) rowHeight;
            ((GameCanvasBase)this).layoutTable[base + 4] = (short) lineCount;
            ((GameCanvasBase)this).layoutTable[base] = 0;
            ((GameCanvasBase)this).layoutTable[base + 5] = 0;
            ((GameCanvasBase)this).layoutTable[base + 7] = 0;
            ((GameCanvasBase)this).layoutTable[base + 6] = 0;
        }
        // Column pages (-7 to -9) count each entry as the sum of its parts plus 6 pixels between
        // parts, so parts of 40 and 30 pixels make 76; other pages use their widest single part.
        int maxLabelWidth = 0;
        final int type = page.getType();
        if (type <= -7 && type >= -9) {
            for (int i = 0; i < page.getLines().length; i++) {
                int rowWidth = 0;
                final int length = page.getLines()[i].length;
                for (int j = 0; j < length; j++) {
                    rowWidth += this.smallFont.measureWidth(page.getLines()[i][j], page.getLines()[i][j].length);
                    if (j != length - 1) {
                        rowWidth += 6;
                    }
                }
                maxLabelWidth = Math.max(maxLabelWidth, rowWidth);
            }
        } else {
            for (int i = 0; i < page.getLines().length; i++) {
                for (int j = 0; j < page.getLines()[i].length; j++) {
                    maxLabelWidth = Math.max(maxLabelWidth, this.smallFont.measureWidth(page.getLines()[i][j], page.getLines()[i][j].length));
                }
            }
        }
        this.maxLabelWidth = maxLabelWidth;
        // Building the main menu from another state also makes 5 the top state.
        if (id == 5 && current != 5) {
            this.replaceTop(5);
        }
        return page;
    }

    /**
     * Draws the frame for the state on top: loading and splash states get a progress bar, menu
     * states draw the current Board page, and game state 8 draws the board. Any Throwable is
     * caught, so a failed draw only skips the rest of that frame.
     */
    public final void paintState(final Graphics graphics) {
        try {
            final int current = this.peekState();
            switch (current) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 17: {
                    // Loading states fill with the menu background color. State 1 paints white
                    // with the splash image centered; state 2 paints no background here.
                    if (current != 2 && current != 1) {
                        graphics.setColor(6466536);
                        graphics.fillRect(0, 0, ((GameCanvasBase)this).width, ((GameCanvasBase)this).height);
                    } else if (current == 1) {
                        graphics.setColor(16777215);
                        graphics.fillRect(0, 0, ((GameCanvasBase)this).width, ((GameCanvasBase)this).height);
                        if (this.splashImage != null) {
                            graphics.drawImage(this.splashImage, (((GameCanvasBase)this).width >> 1) - (this.splashImage.getWidth() >> 1), (((GameCanvasBase)this).height >> 1) - (this.splashImage.getHeight() >> 1), 20);
                        }
                    }
                    final int loaded = this.computeProgress();
                    // The bar appears only while a batch is running.
                    if (loaded != -65536) {
                        // Height times 10 by shifts: 320 gives 3200, so the bar top is at
                        // 3200*85/1000 = 272, 85 percent down.
                        final int scaledHeight = (((GameCanvasBase)this).height << 3) + (((GameCanvasBase)this).height << 1);
                        final int barTop = scaledHeight * 85 / 1000;
                        if (current != 1) {
                            char[] text;
                            // The caption is text 1 in states 9 to 11, text 1 or 3 in state 17
                            // depending on bonusUnlocked, and text 2 otherwise; state 1 has no
                            // caption.
                            if (current != 9 && current != 10 && current != 11) {
                                if (current == 17) {
                                    if (!super.bonusUnlocked) {
                                        text = ((GameCanvasBase)this).textOf(3, this.messages, 0);
                                    } else {
                                        text = ((GameCanvasBase)this).textOf(1, this.messages, 0);
                                    }
                                } else {
                                    text = ((GameCanvasBase)this).textOf(2, this.messages, 0);
                                }
                            } else {
                                text = ((GameCanvasBase)this).textOf(1, this.messages, 0);
                            }
                            graphics.setColor(16777215);
                            this.smallFont.drawText(graphics, text, text.length, (((GameCanvasBase)this).width >> 1) - (this.smallFont.measureWidth(text, text.length) >> 1), barTop - this.smallFont.getLineHeight(), 20);
                        }
                        // Width times 10 again: for 240 pixels the bar is 168 wide from x 36, and
                        // 3200*4/1000 = 12 pixels high.
                        final int scaledWidth = ((GameCanvasBase)this).width * 1000 / 100;
                        graphics.setColor(0);
                        final int barY = barTop + 1;
                        final int barWidth = scaledWidth * 70 / 1000;
                        final int barX = scaledWidth * 15 / 1000;
                        final int barHeight = (scaledHeight << 2) / 1000;
                        graphics.drawRect(barX, barY, barWidth, barHeight);
                        graphics.setColor(11206665);
                        // The fill width is the inner width scaled by the 16.16 fraction: with
                        // barWidth 168 and half loaded, (165<<16) times 0.5, shifted down 16,
                        // gives 82.
                        graphics.fillRect(barX + 2, barY + 2, Board.mulFixed(barWidth - 3 << 16, loaded) >> 16, barHeight - 3);
                    }
                    break;
                }
                case 5:
                case 6:
                case 7:
                case 14:
                case 15:
                case 16: {
                    final Board menuBoard = ((GameCanvasBase)this).menuBoard;
                    final int screenId = ((GameCanvasBase)this).screenId;
                    // On these scrolling text screens the left command is shown only while more
                    // remains below, and hidden at the bottom.
                    if (screenId == 12 || screenId == 13 || screenId == 14 || screenId == 15 || screenId == 9 || screenId == 48 || screenId == 34) {
                        if (!((GameCanvasBase)this).isAtBottom()) {
                            ((GameCanvasBase)this).leftLabel = this.acceptCommand;
                        } else {
                            ((GameCanvasBase)this).leftLabel = null;
                        }
                    }
                    graphics.setClip(0, 0, ((GameCanvasBase)this).width, ((GameCanvasBase)this).height);
                    switch (menuBoard.getType()) {
                        // Splash page -11: white background and, when showPrompt is set, the
                        // prompt lines centered just above the bottom edge.
                        case -11:
                            graphics.setColor(16777215);
                            graphics.fillRect(0, 0, ((GameCanvasBase)this).width, ((GameCanvasBase)this).height);
                            if (this.showPrompt) {
                                final int y = ((GameCanvasBase)this).height - this.smallFont.getLineHeight() * menuBoard.getLines()[0].length - 3;
                                this.drawLines(graphics, this.smallFont, menuBoard.getLines()[0], 0, y, ((GameCanvasBase)this).width, ((GameCanvasBase)this).getFirstLine(), ((GameCanvasBase)this).getVisibleLines(), true, 3);
                            }
                            drawFooter(graphics, (char[]) ((GameCanvasBase)this).leftLabel, (char[]) ((GameCanvasBase)this).rightLabel);
                            return;
                        // Splash page -10: black background under the centered splash image, or
                        // the painted frame once the image is gone, with white prompt lines near
                        // the bottom.
                        case -10: {
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, ((GameCanvasBase)this).width, ((GameCanvasBase)this).height);
                            if (this.background != null) {
                                graphics.drawImage(this.background, (((GameCanvasBase)this).width >> 1) - (this.background.getWidth() >> 1), (((GameCanvasBase)this).height >> 1) - (this.background.getHeight() >> 1), 20);
                            } else {
                                this.drawFrame(graphics);
                            }
                            final int y = ((GameCanvasBase)this).height - this.smallFont.getLineHeight() * menuBoard.getLines()[0].length - 3;
                            graphics.setColor(16777215);
                            this.drawLines(graphics, this.smallFont, menuBoard.getLines()[0], 0, y, ((GameCanvasBase)this).width, ((GameCanvasBase)this).getFirstLine(), ((GameCanvasBase)this).getVisibleLines(), true, 3);
                            break;
                        }
                        case -9:
                        case -8:
                        case -7:
                        case -6:
                        case -5:
                        case -2: {
                            int top = 0;
                            this.paintBackground(graphics, menuBoard, screenId);
                            // Title rows are centered at the top with anchor 17, each line height
                            // plus 3 below the last; top ends just below them.
                            if (menuBoard.getRows() != null) {
                                graphics.setColor(16777215);
                                int row = 0;
                                while (row < menuBoard.getRows().length) {
                                    this.smallFont.drawText(graphics, menuBoard.getRows()[row], menuBoard.getRows()[row].length, ((GameCanvasBase)this).width >> 1, top, 17);
                                    row++;
                                    top += this.smallFont.getLineHeight() + 3;
                                }
                            }
                            if (menuBoard.getLines() != null) {
                                final int listHeight = this.listHeight;
                                final int clipWidth = ((GameCanvasBase)this).width;
                                final int type = menuBoard.getType();
                                // The list area loses two font lines for the scroll hints.
                                // visibleRows is how many rows of line height plus 3 fit in the
                                // rest.
                                final int listSpace = listHeight - (this.smallFont.getLineHeight() << 1);
                                int y = top + this.smallFont.getLineHeight();
                                final int visibleRows = listSpace / (this.smallFont.getLineHeight() + 3);
                                boolean wideColumns = false;
                                boolean showDown = false;
                                final int lineCount = menuBoard.getLineCount();
                                boolean showUp = false;
                                if ((type > -7 || type < -9) && type != -5 && type != -6) {
                                    wideColumns = true;
                                }
                                // Clips drawing to the visible rows, starting 3 pixels above the
                                // first row.
                                graphics.clipRect(0, y - 3, clipWidth, visibleRows * (this.smallFont.getLineHeight() + 3));
                                // Selection-driven pages scroll so the selected entry stays near
                                // the middle. Pages of type -8 and -9 scroll by the offset stored
                                // in their layout slot instead.
                                if (type != -8 && type != -9) {
                                    if (lineCount > visibleRows) {
                                        showUp = true;
                                        // Element 7 of the first property array gives the selected
                                        // entry's position, used for scrolling.
                                        final int selected = ((int[]) menuBoard.properties[0])[7];
                                        showDown = true;
                                        // keep the selected entry near the middle of the visible list
                                        if ((this.smallFont.getLineHeight() + 3) * selected > listSpace >> 1) {
                                            // With line height 16, listSpace 253 and 20 one-part
                                            // entries, visibleRows is 13. Selected 10 lies 190
                                            // pixels down, past half the space, so the offset is
                                            // 19*(10-6) = 76, below the cap of 19*(20-13) = 133.
                                            final int centered = ((menuBoard.getLines()[menuBoard.getSelectedIndex()].length - 1) * (this.smallFont.getLineHeight() + 3) >> 1) + (this.smallFont.getLineHeight() + 3) * (selected - (visibleRows >> 1));
                                            final int maxScroll = (lineCount - visibleRows) * (this.smallFont.getLineHeight() + 3);
                                            if (centered >= maxScroll) {
                                                y -= maxScroll;
                                            } else {
                                                y -= centered;
                                            }
                                        }
                                    }
                                } else {
                                    // Entry 0 of the slot counts rows scrolled and entry 3 holds
                                    // the row height.
                                    final int layout = ((GameCanvasBase)this).layoutIndex << 3;
                                    y -= ((GameCanvasBase)this).layoutTable[layout] * ((GameCanvasBase)this).layoutTable[layout + 3];
                                    if (!((GameCanvasBase)this).isAtTop()) {
                                        showUp = true;
                                    }
                                    if (!((GameCanvasBase)this).isAtBottom()) {
                                        showDown = true;
                                    }
                                }
                                // Column pages add 10 pixels per gap between parts before
                                // centering.
                                int columnGap = 0;
                                final int highlightPad = 4 * ((GameCanvasBase)this).width / 100;
                                if (type <= -7 && type >= -9) {
                                    columnGap = (menuBoard.getLines()[0].length - 1) * 10;
                                }
                                final int centerLeft = ((GameCanvasBase)this).width - this.maxLabelWidth - columnGap >> 1;
                                int towerOffset;
                                // The list shifts left by half the tower image width so both fit,
                                // but never closer than a fortieth of the width to the left edge.
                                if (this.showsTower(type)) {
                                    towerOffset = this.towerImage.getWidth() >> 1;
                                } else {
                                    towerOffset = 0;
                                }
                                int left = centerLeft - towerOffset;
                                if (left < ((GameCanvasBase)this).width / 40) {
                                    left = ((GameCanvasBase)this).width / 40;
                                }
                                for (int entry = 0; entry < menuBoard.getLines().length; entry++) {
                                    // Only the selected entry of a -2 menu page is highlighted,
                                    // and never on awards screen 48.
                                    boolean highlight = menuBoard.getSelectedIndex() == entry && type == -2;
                                    if (type == -8 || type == -9) {
                                        highlight = false;
                                    }
                                    int entryWidth = 0;
                                    for (int part = 0; part < menuBoard.getLines()[entry].length; part++) {
                                        entryWidth = Math.max(entryWidth, this.smallFont.measureWidth(menuBoard.getLines()[entry][part], menuBoard.getLines()[entry][part].length));
                                    }
                                    if (highlight && ((GameCanvasBase)this).screenId != 48) {
                                        final int entryHeight = this.smallFont.getLineHeight() * menuBoard.getLines()[entry].length;
                                        graphics.setColor(1197449);
                                        // The highlight reaches 4 percent of the width beyond each
                                        // side of the entry's widest part.
                                        graphics.fillRect(left - highlightPad, y, entryWidth + (highlightPad << 1), entryHeight);
                                    }
                                    graphics.setColor(16777215);
                                    final int labelWidth = this.maxLabelWidth;
                                    final int length = menuBoard.getLines()[entry].length;
                                    final int entryType = menuBoard.getType();
                                    int anchor = 20;
                                    final boolean columns = entryType <= -7 && entryType >= -9;
                                    final boolean manyColumns = length > 2;
                                    int lineY = y;
                                    int x = left;
                                    for (int part = 0; part < length; part++) {
                                        final char[] text = menuBoard.getLines()[entry][part];
                                        if (columns) {
                                            // Two-part column rows draw the first part
                                            // left-aligned at left, then switch to anchor 24 at
                                            // the mirrored right position, so the second part ends
                                            // as far from the right edge as the first starts from
                                            // the left.
                                            if (!manyColumns) {
                                                this.smallFont.drawText(graphics, text, text.length, x, lineY, anchor);
                                                anchor = 24;
                                                final int right = ((GameCanvasBase)this).width;
                                                if (wideColumns) {
                                                    x = right - left;
                                                    if (x - left < labelWidth) {
                                                        x = left + labelWidth;
                                                    }
                                                } else {
                                                    x = right - left;
                                                }
                                            }
                                        } else {
                                            // Non-column entries stack each part on its own line.
                                            this.smallFont.drawText(graphics, text, text.length, left, lineY, 20);
                                            lineY += this.smallFont.getLineHeight();
                                        }
                                    }
                                    // Column rows advance one row; stacked entries advance one row
                                    // per part.
                                    int advance;
                                    if (columns) {
                                        advance = this.smallFont.getLineHeight() + 3;
                                    } else {
                                        advance = length * (this.smallFont.getLineHeight() + 3);
                                    }
                                    y += advance;
                                }
                                // The clip is reset so the hints, drawn in black, can sit outside
                                // the list area.
                                graphics.setClip(0, 0, ((GameCanvasBase)this).width, ((GameCanvasBase)this).height);
                                graphics.setColor(0);
                                if (showUp) {
                                    this.smallFont.drawText(graphics, this.hintTop, this.hintTop.length, ((GameCanvasBase)this).width >> 1, top - 3, 17);
                                }
                                if (showDown) {
                                    final int bottom = top + listHeight - this.smallFont.getLineHeight();
                                    this.smallFont.drawText(graphics, this.hintBottom, this.hintBottom.length, ((GameCanvasBase)this).width >> 1, bottom, 17);
                                }
                            }
                            // Pages of type -9 draw their wrapped footer lines below the list
                            // area.
                            if (menuBoard.getType() == -9) {
                                int line = 0;
                                graphics.setColor(16777215);
                                int y = top + this.listHeight;
                                for (; line < this.pageLabels.length; line++) {
                                    this.smallFont.drawText(graphics, this.pageLabels[line], this.pageLabels[line].length, ((GameCanvasBase)this).width >> 1, y, 273);
                                    y += this.smallFont.getLineHeight() + 3;
                                }
                            }
                            break;
                        }
                        case -4:
                        case -3: {
                            int top = 0;
                            this.paintBackground(graphics, menuBoard, screenId);
                            if (menuBoard.getRows() != null) {
                                int row = 0;
                                top = menuBoard.getRows().length * (this.smallFont.getLineHeight() + 3) - 3;
                                graphics.setColor(16777215);
                                for (; row < menuBoard.getRows().length; row++) {
                                    this.smallFont.drawText(graphics, menuBoard.getRows()[row], menuBoard.getRows()[row].length, ((GameCanvasBase)this).width >> 1, 0, 17);
                                }
                            }
                            int textHeight;
                            // The text block is as tall as its lines or the visible window,
                            // whichever is smaller, and is centered vertically in listHeight below
                            // one font line.
                            if (menuBoard.getLines()[0].length <= ((GameCanvasBase)this).getVisibleLines()) {
                                textHeight = menuBoard.getLines()[0].length * (this.smallFont.getLineHeight() + 3) - 3;
                            } else {
                                textHeight = ((GameCanvasBase)this).getVisibleLines() * (this.smallFont.getLineHeight() + 3) - 3;
                            }
                            final int y = this.smallFont.getLineHeight() + (this.listHeight - textHeight >> 1);
                            this.drawLines(graphics, this.smallFont, menuBoard.getLines()[0], 0, y, ((GameCanvasBase)this).width, ((GameCanvasBase)this).getFirstLine(), ((GameCanvasBase)this).getVisibleLines(), true, 3);
                            final int bottom = this.listHeight - this.smallFont.getLineHeight() + top;
                            if (!((GameCanvasBase)this).isAtTop()) {
                                this.smallFont.drawText(graphics, this.hintTop, this.hintTop.length, ((GameCanvasBase)this).width >> 1, top, 17);
                            }
                            if (!((GameCanvasBase)this).isAtBottom()) {
                                this.smallFont.drawText(graphics, this.hintBottom, this.hintBottom.length, ((GameCanvasBase)this).width >> 1, bottom, 17);
                            }
                            drawFooter(graphics, (char[]) ((GameCanvasBase)this).leftLabel, (char[]) ((GameCanvasBase)this).rightLabel);
                            return;
                        }
                        default:
                            return;
                    }
                    drawFooter(graphics, (char[]) ((GameCanvasBase)this).leftLabel, (char[]) ((GameCanvasBase)this).rightLabel);
                    return;
                }
                // The game state draws the board itself.
                case 8:
                    paintBoard(graphics);
                    return;
                default:
                    break;
            }
            return;
        } catch (Throwable t) {
            return;
        }
    }

    /**
     * Paints the background image when the base class has one and the frame otherwise, then the
     * side picture: the tower on -2 pages, or the awards picture on screen 48 and on won results
     * pages 49 and 43.
     */
    private final void paintBackground(final Graphics graphics, final Board board, final int id) {
        if (((GameCanvasBase)this).getBackgroundImage() == null) {
            this.drawFrame(graphics);
        } else {
            graphics.drawImage(GameCanvasBase.gameBackground, 0, 0, 0);
        }
        if (!this.showsTower(board.getType())) {
            boolean showAwards;
            // Both side pictures require towerImage, including the awards picture.
            if (id != 48 && (id != 49 && id != 43 || !super.levelWon) || this.towerImage == null) {
                showAwards = false;
            } else {
                showAwards = true;
            }
            if (showAwards) {
                final Image awardsImage = this.awardsImage;
                // Anchor 6 puts the picture's left edge at width minus its width, flush right,
                // centered vertically at mid height.
                graphics.drawImage(awardsImage, ((GameCanvasBase)this).width - awardsImage.getWidth(), ((GameCanvasBase)this).height >> 1, 6);
            }
            return;
        }
        final Image towerImage = this.towerImage;
        graphics.drawImage(towerImage, ((GameCanvasBase)this).width - towerImage.getWidth(), ((GameCanvasBase)this).height >> 1, 6);
    }

    /**
     * Applies numeric test codes. Most act only in game state 8; #3000, which clears the name and
     * saves, works in any state, and #4289 leaves offline mode and requests standings whenever the
     * entered string ends with it.
     */
    public final void handleCheatCode(final String code) {
        final int current = this.peekState();
        // #3939 sets flag 18 and shows its popup, leaving selectedDifficulty at 19 after the
        // post-increment.
        if (current == 8 && code.equals("#3939")) {
            super.selectedDifficulty = 18;
            super.achievementFlags[super.selectedDifficulty] = true;
            showPopup(super.selectedDifficulty++);
            super.cheatPopup = true;
        }
        if (current == 8 && code.equals("#9719")) {
            super.gameOver = true;
        }
        if (code.equals("#3000")) {
            ((GameCanvasBase)this).setName((char[]) null);
            this.saveState(-1);
        }
        if (current == 8 && code.equals("#7172")) {
            // #7172 adds 5000 to the first player's total score.
            super.players[0].totalScore = super.players[0].totalScore + 5000;
        }
        if (code.equals("#3738") && this.peekState() == 8) {
            super.bonusUnlocked = true;
            showScoreDialog();
        }
        if (current == 8 && code.equals("#2879")) {
            setState(7);
        }
        if (current == 8 && code.equals("#6364")) {
            super.showRisk = true;
        }
        if (current == 8 && code.equals("#4686")) {
            super.towerHolds = true;
        }
        if (current == 8 && code.equals("#4687")) {
            super.towerHolds = false;
        }
        // Matched with endsWith, unlike the other codes, so longer entries ending in #4289 also
        // match.
        if (code.endsWith("#4289")) {
            ((GameCanvasBase)this).setOfflineMode(false);
            ((GameCanvasBase)this).requestStanding();
        }
    }

    public final void readState(final DataInputStream dataInputStream) {
        try {
            // Fields are read only when the stored version equals the running MIDlet-Version; a
            // record from any other version is skipped entirely. The order must match writeState.
            if (GameMidlet.instance.getAppProperty("MIDlet-Version").equals(dataInputStream.readUTF())) {
                this.playerName = dataInputStream.readUTF().toCharArray();
                // The saved score is also copied into the first player when one exists.
                super.savedScore = dataInputStream.readInt();
                if (super.players != null) {
                    final GameTurn turn = super.players[0];
                    if (turn != null) {
                        turn.score = super.savedScore;
                    }
                }
                super.scorePlace = dataInputStream.readInt();
                // The score arrays take the stored count, which countEntries then scans.
                final int count = dataInputStream.readInt();
                this.scoreNames = new char[count][];
                this.scores = new int[count];
                for (int i = 0; i < count; i++) {
                    this.scoreNames[i] = dataInputStream.readUTF().toCharArray();
                    this.scores[i] = dataInputStream.readInt();
                }
                int i = 0;
                ((GameCanvasBase)this).setName(dataInputStream.readUTF().toCharArray());
                ((GameCanvasBase)this).setProfileIndex(dataInputStream.readInt());
                super.level = dataInputStream.readInt();
                // Reads as many flags as achievementFlags currently holds, so the array must
                // already have the length it had when saved.
                final int length = super.achievementFlags.length;
                for (; i < length; i++) {
                    super.achievementFlags[i] = dataInputStream.readBoolean();
                }
                Board.playCount = dataInputStream.readInt();
                super.specialsPulled = dataInputStream.readInt();
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Writes progress in the order readState expects. A missing name falls back to
     * Board.defaultName, and a current score of zero or less is replaced by savedScore.
     */
    public final void writeState(final DataOutputStream dataOutputStream) {
        try {
            dataOutputStream.writeUTF(GameMidlet.instance.getAppProperty("MIDlet-Version"));
            char[] name = this.playerName;
            if (name == null) {
                name = Board.defaultName;
            }
            dataOutputStream.writeUTF(new String(name));
            int score;
            if (super.players != null) {
                if (super.players[0] != null) {
                    score = super.players[0].score;
                } else {
                    score = 0;
                }
            } else {
                score = 0;
            }
            // With players but no positive score, for example right after a reset, the last saved
            // score is written again.
            if (score <= 0) {
                score = super.savedScore;
            }
            dataOutputStream.writeInt(score);
            dataOutputStream.writeInt(super.scorePlace);
            int n;
            if (this.scores != null) {
                n = this.scores.length;
            } else {
                n = 0;
            }
            dataOutputStream.writeInt(n);
            int n2;
            if (this.scores != null) {
                n2 = this.scores.length;
            } else {
                n2 = 0;
            }
            for (int i = 0; i < n2; i++) {
                dataOutputStream.writeUTF(new String(this.getScoreNames()[i]));
                dataOutputStream.writeInt(this.scores[i]);
            }
            int i = 0;
            dataOutputStream.writeUTF(new String(((GameCanvasBase)this).getNickname()));
            dataOutputStream.writeInt(((GameCanvasBase)this).getProfileIndex());
            dataOutputStream.writeInt(super.level);
            final int length = super.achievementFlags.length;
            for (; i < length; i++) {
                dataOutputStream.writeBoolean(super.achievementFlags[i]);
            }
            dataOutputStream.writeInt(Board.playCount);
            dataOutputStream.writeInt(super.specialsPulled);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Runs once per tick. It first works through queued loading tasks for about 100 ms, then reads
     * keys and advances the state on top; an exception while loading ends the tick before the
     * state step.
     */
    public final void updateTick(final int ms) {
        try {
            if (this.queueSize <= 0) {
                this.queueCount = 0;
            } else {
                final long startTime = System.currentTimeMillis();
                // run queued loading tasks for at most about 100 ms per tick
                while (true) {
                    // Tasks run strictly in queue order, and later tasks depend on earlier ones:
                    // task 10 reads the messages that task 0 loads.
                    final int task = this.eventQueue[this.queueHead];
                    switch (task) {
                        case 0:
                            this.messages = ((GameCanvasBase)this).loadLabels(0);
                            break;
                        case 1: {
                            final MIDlet instance = GameMidlet.instance;
                            final String appProperty = instance.getAppProperty("MIDlet-Version");
                            char[] appVersion;
                            // Missing MIDlet properties fall back to placeholder strings.
                            if (appProperty == null) {
                                appVersion = "?.?.?".toCharArray();
                            } else {
                                appVersion = appProperty.toCharArray();
                            }
                            this.appVersion = appVersion;
                            final String appProperty2 = instance.getAppProperty("MIDlet-Vendor");
                            char[] appVendor;
                            if (appProperty2 == null) {
                                appVendor = "??".toCharArray();
                            } else {
                                appVendor = appProperty2.toCharArray();
                            }
                            this.appVendor = appVendor;
                            final String appProperty3 = instance.getAppProperty("MIDlet-Name");
                            char[] appName;
                            if (appProperty3 != null) {
                                appName = appProperty3.toCharArray();
                            } else {
                                appName = "??".toCharArray();
                            }
                            this.appName = appName;
                            // Seeds the shared generator from the clock, so randomInt must not run
                            // before this task.
                            random = new Random(System.currentTimeMillis());
                            this.background = Board.loadImage("/splash.png");
                            ((GameCanvasBase)this).setBackgroundStrip(new Board("/bgstrip.png"));
                            this.towerImage = Board.loadImage("/tower.png");
                            this.awardsImage = Board.loadImage("/awardsbgimage.png");
                            ((GameCanvasBase)this).menuBoard = new Board(false, false, false, false, false, false, false, false);
                            ((GameCanvasBase)this).layoutIndex = -1;
                            ((GameCanvasBase)this).layoutTable = new short[40];
                            ((GameCanvasBase)this).setSoundOn(false);
                            ((GameCanvasBase)this).applyCode("#3000");
                            ((GameCanvasBase)this).setProfileIndex(-1);
                            ((GameCanvasBase)this).setStanding(-1);
                            ((GameCanvasBase)this).setLanguage(-1);
                            ((GameCanvasBase)this).nameBuf = new char[0];
                            ((GameCanvasBase)this).passwordBuf = new char[0];
                            ((GameCanvasBase)this).lastKey = -1;
                            ((GameCanvasBase)this).keyRows = 10;
                            ((GameCanvasBase)this).maxChars = 15;
                            ((GameCanvasBase)this).digits = "0123456789".toCharArray();
                            ((GameCanvasBase)this).keyMap = new char[][] { "0".toCharArray(), "1".toCharArray(), "abc2".toCharArray(), "def3".toCharArray(), "ghi4".toCharArray(), "jkl5".toCharArray(), "mno6".toCharArray(), "pqrs7".toCharArray(), "tuv8".toCharArray(), "wxyz9".toCharArray(), null, "_".toCharArray() };
                            ((GameCanvasBase)this).maxChars = 8;
                            // The arrays were just created, so countEntries finds nothing and the
                            // default ten-entry table is installed here. Task 8, queued later in
                            // the startup batch, replaces it with the saved table when one exists.
                            this.scoreNames = new char[10][];
                            this.scores = new int[10];
                            if (this.countEntries() == 0) {
                                this.scores = new int[] { 93500, 85000, 75900, 68100, 50450, 49650, 42800, 30250, 21400, 18600 };
                                this.scoreNames = new char[][] { "Alex".toCharArray(), "Blake".toCharArray(), "Casey".toCharArray(), "Dana".toCharArray(), "Ellis".toCharArray(), "Frankie".toCharArray(), "Gray".toCharArray(), "Harper".toCharArray(), "Jules".toCharArray(), "Kit".toCharArray() };
                            }
                            break;
                        }
                        case 2: {
                            boolean hasCatalogUrl;
                            // Optional MIDlet properties switch the catalog menu row on and choose
                            // the high score title.
                            if (GameMidlet.instance.getAppProperty("UNITYGAMECATALOGURL") != null) {
                                hasCatalogUrl = true;
                            } else {
                                hasCatalogUrl = false;
                            }
                            this.hasCatalogUrl = hasCatalogUrl;
                            boolean hasContentFolder;
                            if (GameMidlet.instance.getAppProperty("Content-Folder") == null) {
                                hasContentFolder = false;
                            } else {
                                hasContentFolder = true;
                            }
                            this.hasContentFolder = hasContentFolder;
                            // The countdown screen starts at 10.
                            this.countdown = 10;
                            break;
                        }
                        case 4:
                            this.labels = ((GameCanvasBase)this).loadLabels(1);
                            break;
                        case 3: {
                            // pairs of resource path and content type; an empty path marks an unused slot
                            final String[] sounds = { "/menu.mid", "audio/midi", "", "audio/midi", "/collapse.mid", "audio/midi", "/envmusic1.mid", "audio/midi", "/envmusic2.mid", "audio/midi", "/envmusic3.mid", "audio/midi", "/chime.mid", "audio/midi" };
                            // Seven sound slots, one per path and type pair.
                            final int count = sounds.length >> 1;
                            ((GameCanvasBase)this).soundData = new byte[count][];
                            GameCanvasBase.soundLengths = new int[count];
                            ((GameCanvasBase)this).soundNames = new String[count];
                            ((GameCanvasBase)this).soundIndex = -1;
                            ((GameCanvasBase)this).soundLock = new Object();
                            final int length = sounds.length;
                            for (int i = 0; i < length - 1; i += 2) {
                                // Compares by reference, which matches the empty string literal in
                                // the table. A slot that already holds data is not loaded again.
                                if (sounds[i] != "") {
                                    if (((GameCanvasBase)this).soundData[i >> 1] == null) {
                                        ((GameCanvasBase)this).loadSound(sounds[i], sounds[i + 1], i >> 1);
                                    }
                                }
                            }
                            break;
                        }
                        // Task 5 applies each test code through the base class before loading the
                        // resources for state 9; #4289 is applied only for registered players.
                        case 5:
                            if (((GameCanvasBase)this).isRegisteredPlayer()) {
                                ((GameCanvasBase)this).applyCode("#4289");
                            }
                            ((GameCanvasBase)this).applyCode("#7172");
                            ((GameCanvasBase)this).applyCode("#2879");
                            ((GameCanvasBase)this).applyCode("#3738");
                            ((GameCanvasBase)this).applyCode("#6364");
                            ((GameCanvasBase)this).applyCode("#3939");
                            ((GameCanvasBase)this).applyCode("#4686");
                            ((GameCanvasBase)this).applyCode("#4687");
                            ((GameCanvasBase)this).applyCode("#9719");
                            loadResources(task);
                            break;
                        case 6:
                        case 12:
                            loadResources(task);
                            break;
                        case 7:
                            ((GameCanvasBase)this).startGame();
                            break;
                        case 8: {
                            // Reads stored progress record "a" through the base readState. A read
                            // error is ignored and keeps what was read so far; if the last persist
                            // failed, the in-memory snapshot is replayed over it.
                            final byte[] data = GameCanvasBase.loadData("a");
                            if (data != null) {
                                final DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
                                try {
                                    try {
                                        ((GameCanvasBase)this).readState(stream);
                                    } finally {
                                        stream.close();
                                    }
                                } catch (Exception ex) {}
                            }
                            ((GameCanvasBase)this).dataLoaded = true;
                            if (this.stateLoaded) {
                                this.restoreSavedState();
                            }
                            break;
                        }
                        case 9: {
                            // Record "b" holds settings in writeSettings order and is applied only
                            // when its version matches.
                            final byte[] data = GameCanvasBase.loadData("b");
                            if (data != null) {
                                final DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
                                try {
                                    try {
                                        if (GameMidlet.instance.getAppProperty("MIDlet-Version").equals(stream.readUTF())) {
                                            setSoundOn(stream.readBoolean());
                                            BlockGameCanvas.vibrationEnabled = stream.readBoolean();
                                            BlockGameCanvas.demoMode = stream.readBoolean();
                                            setLanguage(stream.readInt());
                                        }
                                    } finally {
                                        stream.close();
                                    }
                                } catch (Exception ex) {}
                            }
                            ((GameCanvasBase)this).dataLoaded = true;
                            break;
                        }
                        // Needs the messages table from task 0, so every batch that queues 10
                        // queues 0 first.
                        case 10:
                            this.okCommand = ((GameCanvasBase)this).textOf(18, this.messages, 0);
                            this.backCommand = ((GameCanvasBase)this).textOf(19, this.messages, 0);
                            this.selectCommand = ((GameCanvasBase)this).textOf(22, this.messages, 0);
                            this.menuCommand = ((GameCanvasBase)this).textOf(16, this.messages, 0);
                            this.exitCommand = ((GameCanvasBase)this).textOf(17, this.messages, 0);
                            this.helpCommand = ((GameCanvasBase)this).textOf(20, this.messages, 0);
                            this.cancelCommand = ((GameCanvasBase)this).textOf(23, this.messages, 0);
                            this.clearCommand = ((GameCanvasBase)this).textOf(21, this.messages, 0);
                            this.yesCommand = ((GameCanvasBase)this).textOf(24, this.messages, 0);
                            this.noCommand = ((GameCanvasBase)this).textOf(26, this.messages, 0);
                            this.acceptCommand = ((GameCanvasBase)this).textOf(0, this.messages, 0);
                            this.hintTop = ((GameCanvasBase)this).textOf(35, this.messages, 0);
                            this.hintBottom = ((GameCanvasBase)this).textOf(36, this.messages, 0);
                            break;
                        // Releases the fonts, registers the spec from /PROPORTIONAL_PLAIN_LARGE
                        // with a size list of 72, then builds both the large and the small font
                        // from it.
                        case 11: {
                            ((GameCanvasBase)this).releaseFonts();
                            final int[] sizes = new int[1];
                            sizes[0] = 72;
                            if (Board.fontSpecs == null) {
                                Board.fontSpecs = new Vector();
                            }
                            final Object[] spec = Board.loadFontSpec("/PROPORTIONAL_PLAIN_LARGE");
                            spec[3] = sizes;
                            Board.fontSpecs.addElement(spec);
                            ((GameCanvasBase)this).largeFont = new Board(72, false);
                            this.smallFont = new Board(72, false);
                            break;
                        }
                        case 13:
                            loadResources(task);
                            break;
                        default:
                            break;
                    }
                    // The head only advances after the task has run. A task that throws skips this
                    // step, and the same task runs again on the next tick.
                    this.queueHead = (this.queueHead + 1) % this.eventQueue.length;
                    // When the last task finishes, the array is released and the batch ends. The
                    // next tick then zeroes queueCount, so computeProgress reports -65536.
                    if (--this.queueSize <= 0) {
                        this.queueSize = 0;
                        this.eventQueue = null;
                        break;
                    }
                    // Otherwise tasks continue until 100 ms have passed since this tick began.
                    if (System.currentTimeMillis() - startTime >= 100) {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            return;
        }
        try {
            ((GameCanvasBase)this).takeKeys();
            switch (this.peekState()) {
                // Initial state: allocates twenty achievement flags and five result texts and
                // loads the splash once. It moves to state 1 as soon as nothing is loading, and
                // that transition queues the startup batch.
                case 0:
                    super.achievementFlags = new boolean[20];
                    super.statusText = new char[5][];
                    if (this.splashImage == null) {
                        this.splashImage = Board.loadImage("/iplay.png");
                    }
                    if (this.computeProgress() == -65536) {
                        this.replaceTop(1);
                        return;
                    }
                    break;
                case 1:
                    this.idleTime += ms;
                    // Leaves the startup screen for the main menu once loading is done and more
                    // than two seconds have passed.
                    if (this.computeProgress() == -65536 && this.idleTime > 2000) {
                        this.replaceTop(5);
                        return;
                    }
                    break;
                case 2:
                    this.showPrompt = true;
                    // The title state waits for loading to finish and then for key 14, 21 or 22,
                    // or for the idle time.
                    if (this.computeProgress() == -65536 && (((GameCanvasBase)this).isKeyDown(14) || ((GameCanvasBase)this).isKeyDown(22) || this.idleTime > 2000 || ((GameCanvasBase)this).isKeyDown(21))) {
                        this.replaceTop(5);
                        return;
                    }
                    break;
                // States 3 and 12 return to the main menu once their reload finishes.
                case 3:
                case 12:
                    if (this.computeProgress() == -65536) {
                        this.replaceTop(5);
                    }
                    break;
                case 4:
                    // State 4 goes on to state 6 once loading finishes.
                    if (this.computeProgress() == -65536) {
                        this.replaceTop(6);
                        return;
                    }
                    break;
                case 5:
                case 6:
                case 7:
                case 14:
                case 15:
                case 16:
                    // On splash screen 4, key 14 returns to title state 2.
                    if (((GameCanvasBase)this).screenId == 4 && ((GameCanvasBase)this).isKeyDown(14)) {
                        this.replaceTop(2);
                        return;
                    }
                    // The splash image is released once main menu screen 5 is shown.
                    if (this.background != null && ((GameCanvasBase)this).screenId == 5) {
                        this.background = null;
                        System.gc();
                    }
                    ((GameCanvasBase)this).updateBoard(ms);
                    return;
                case 8:
                    updateGame(ms);
                    return;
                case 9:
                case 10:
                case 11:
                    // With the level loaded, game state 8 begins. With sound on, the environment's
                    // music starts, unless that environment has no music file.
                    if (this.computeProgress() == -65536) {
                        this.replaceTop(8);
                        if (((GameCanvasBase)this).soundOn && Board.musicFiles[BlockGameCanvas.environments[super.level]] != "") {
                            ((GameCanvasBase)this).stopSound();
                            ((GameCanvasBase)this).prepareSound(Board.musicIds[BlockGameCanvas.environments[super.level]], -1);
                            ((GameCanvasBase)this).playSound(Board.musicIds[BlockGameCanvas.environments[super.level]], 0);
                            return;
                        }
                    }
                    break;
                case 13:
                    if (this.computeProgress() == -65536) {
                        this.replaceTop(5);
                        return;
                    }
                    break;
                // After loading, state 17 releases images when there is no bonus. Otherwise it
                // clears the flag and loads the next level through state 11 or 10, depending on
                // whether its environment differs from environment 21, for levels up to 18, or
                // goes to title state 3.
                case 17:
                    if (this.computeProgress() == -65536) {
                        if (!super.bonusUnlocked) {
                            releaseImages();
                            return;
                        }
                        super.bonusUnlocked = false;
                        if (super.level <= 18) {
                            ((GameCanvasBase)this).awaitingName = false;
                            if (BlockGameCanvas.environments[super.level] != BlockGameCanvas.environments[21]) {
                                this.replaceTop(11);
                                return;
                            }
                            this.replaceTop(10);
                            return;
                        }
                        this.replaceTop(3);
                        return;
                    }
                    break;
                default:
                    break;
            }
            return;
        } catch (Exception ex) {}
    }

    /**
     * Does the work of entering state to, often depending on from. Every stack operation calls it
     * after the stack already holds the new state.
     */
    private void onStateChange(final int from, final int to) {
        switch (to) {
            case 1:
                // Creates the 240 by 320 background image once, then queues the startup batch.
                // Task 1 must run before task 8 so saved scores replace the defaults, and task 0
                // before task 10 so command labels have their texts.
                if (GameCanvasBase.gameBackground == null) {
                    GameCanvasBase.gameBackground = Image.createImage(240, 320);
                }
                this.enqueueEvent(7);
                this.enqueueEvent(11);
                this.enqueueEvent(1);
                this.enqueueEvent(2);
                this.enqueueEvent(9);
                this.enqueueEvent(8);
                this.enqueueEvent(0);
                this.enqueueEvent(10);
                this.enqueueEvent(3);
                this.enqueueEvent(4);
                return;
            case 2:
                ((GameCanvasBase)this).leftLabel = null;
                ((GameCanvasBase)this).rightLabel = null;
                return;
            case 3:
            case 4:
                super.challengePlayed = false;
                // Leaving results state 15 from challenge level 20 restores the level and the
                // snapshot taken before the challenge.
                if (from == 15 && super.level == 20) {
                    super.level = super.returnLevel;
                    this.restoreSavedState();
                    endGame();
                }
                // Leaving the game, pause or level loading also ends the game and resets the menu,
                // first restoring the pre-challenge level when needed.
                if (from == 7 || from == 8 || from == 9 || from == 11 || from == 10) {
                    if (super.level == 20) {
                        super.level = super.returnLevel;
                        this.restoreSavedState();
                    }
                    endGame();
                    ((GameCanvasBase)this).resetMenu();
                }
                ((GameCanvasBase)this).leftLabel = null;
                ((GameCanvasBase)this).rightLabel = null;
                // The labels table is reloaded because entering a level from the main menu drops
                // it; sound is stopped when on.
                this.enqueueEvent(4);
                if (((GameCanvasBase)this).soundOn) {
                    ((GameCanvasBase)this).stopSound();
                    return;
                }
                break;
            // The screen shown depends on where the transition came from: 2 shows splash 3, 6 and
            // 3 show menu screen 5 (3 also starts music), 1 the language list or countdown, 12 the
            // options, 13 the countdown, and 14 the screen saved by suspend.
            case 5:
                if (from == 2) {
                    this.splashImage = null;
                    ((GameCanvasBase)this).setScreen(3);
                    return;
                }
                if (from == 6) {
                    ((GameCanvasBase)this).setScreen(5);
                    return;
                }
                if (from != 3) {
                    if (from == 1) {
                        // Language 0 is set when there is a single language, or when none is
                        // chosen and no choice can be offered. A multi-language build still
                        // without a language then asks for one on screen 0.
                        if (GameCanvasBase.isMultiLanguage() && ((GameCanvasBase)this).getLanguage() == -1 && !((GameCanvasBase)this).hasLanguageChoice() || !GameCanvasBase.isMultiLanguage()) {
                            ((GameCanvasBase)this).setLanguage(0);
                        }
                        if (GameCanvasBase.isMultiLanguage() && ((GameCanvasBase)this).getLanguage() == -1) {
                            ((GameCanvasBase)this).setScreen(0);
                            return;
                        }
                        ((GameCanvasBase)this).setScreen(1);
                        return;
                    }
                    if (from != 12) {
                        if (from != 13) {
                            if (from == 14) {
                                ((GameCanvasBase)this).setScreen(this.pausedScreen);
                                return;
                            }
                            break;
                        }
                        ((GameCanvasBase)this).setScreen(1);
                        return;
                    }
                    ((GameCanvasBase)this).setScreen(6);
                    return;
                }
                ((GameCanvasBase)this).setScreen(5);
                if (((GameCanvasBase)this).soundOn) {
                    ((GameCanvasBase)this).playSound(0, 0);
                    return;
                }
                break;
            // When logged in, the CNG, SPR and NXT models submit lastScore behind waiting screen
            // 42, returning to the main menu on cancel; other models show screen 42 directly.
            // Without login, local high scores screen 10 is shown.
            case 6:
                if (((GameCanvasBase)this).isLoggedIn()) {
                    if (!((GameCanvasBase)this).getPhoneModel().equals("SPR") && !((GameCanvasBase)this).getPhoneModel().equals("NXT") && !((GameCanvasBase)this).getPhoneModel().equals("CNG")) {
                        ((GameCanvasBase)this).setScreen(42);
                        return;
                    }
                    this.enterState(42, 5);
                    ((GameCanvasBase)this).sendScore(this.lastScore);
                    return;
                }
                ((GameCanvasBase)this).setScreen(10);
                return;
            case 7:
                // The pause page is shown only when coming from the game, level loading or results
                // states.
                if (from != 8 && from != 9 && from != 11 && from != 10 && from != 15 && from != 16) {
                    break;
                }
                if (from == 16) {
                    // Rewrites the entry just below the top to 15. When 7 was pushed over 16, that
                    // is the slot 16 held, so popping back lands in results state 15.
                    this.stateStack[this.stackTop - 1] = 15;
                }
                if (from == 8) {
                    ((GameCanvasBase)this).stopSound();
                }
                // fastMode is on unless pausing from results outside the challenge level.
                GameCanvasBase.fastMode = true;
                if ((from == 15 || from == 16) && super.level != 20) {
                    GameCanvasBase.fastMode = false;
                }
                ((GameCanvasBase)this).setScreen(39);
                return;
            case 8:
                // From loading states 9 to 11 the level starts, using the default name when none
                // was entered.
                if (from != 9 && from != 11 && from != 10) {
                    // Returning from pause resets the keys and the award popup. When pause page 39
                    // was showing, it restarts the environment music, except in game states 19 and
                    // 7, and then resumes the level.
                    if (from == 7) {
                        ((GameCanvasBase)this).setKeyState(0);
                        super.awardPopup.reset();
                        if (((GameCanvasBase)this).screenId == 39 && ((GameCanvasBase)this).soundOn && Board.musicFiles[BlockGameCanvas.environments[super.level]] != "") {
                            final int gameState = super.gameState;
                            if (gameState != 19 && gameState != 7) {
                                ((GameCanvasBase)this).stopSound();
                                ((GameCanvasBase)this).prepareSound(Board.musicIds[BlockGameCanvas.environments[super.level]], -1);
                                ((GameCanvasBase)this).playSound(Board.musicIds[BlockGameCanvas.environments[super.level]], 0);
                            }
                        }
                        if (this.peekState() != 7) {
                            resumeLevel();
                            return;
                        }
                        break;
                    }
                    if (from != 15 && from != 16) {
                        break;
                    }
                    // From results, levels up to 18 load the next level through state 10 or 11,
                    // depending on whether its environment matches environment 21. Beyond that,
                    // the level resets to 0 or, in a challenge, the earlier level and snapshot
                    // come back, and title state 3 follows.
                    if (super.level <= 18) {
                        if (BlockGameCanvas.environments[super.level] == BlockGameCanvas.environments[21]) {
                            this.replaceTop(10);
                            break;
                        }
                        this.replaceTop(11);
                        return;
                    }
                    if (super.level != 20) {
                        super.level = 0;
                    } else {
                        super.level = super.returnLevel;
                        this.restoreSavedState();
                    }
                    this.replaceTop(3);
                    return;
                }
                if (this.playerName == null) {
                    this.playerName = Board.defaultName;
                }
                startLevel();
                return;
            case 9:
            case 10:
            case 11:
                // Except when resuming from pause, resources and layout are released first. Coming
                // from the main menu also drops the labels table, and a continuing non-challenge
                // game reloads saved progress with task 8.
                if (from != 7) {
                    ((GameCanvasBase)this).releaseResources();
                    ((GameCanvasBase)this).clearLayout();
                    if (from == 5) {
                        this.labels = null;
                        ((GameCanvasBase)this).releaseResources();
                    }
                    if (super.level > 0 && !super.challengePlayed) {
                        this.enqueueEvent(8);
                    }
                    ((GameCanvasBase)this).setKeyState(0);
                }
                // Each loading state queues its own resource task: 9 takes task 5, 10 takes task
                // 12 and 11 takes task 6.
                if (to == 9) {
                    this.enqueueEvent(5);
                }
                if (to == 10) {
                    this.enqueueEvent(12);
                }
                if (to == 11) {
                    this.enqueueEvent(6);
                }
                ((GameCanvasBase)this).leftLabel = null;
                ((GameCanvasBase)this).rightLabel = null;
                return;
            // After a language change, the messages, command labels and labels are reloaded in
            // that order.
            case 12:
            case 13:
                this.enqueueEvent(0);
                this.enqueueEvent(10);
                this.enqueueEvent(4);
                return;
            case 14:
                ((GameCanvasBase)this).setScreen(2);
                return;
            case 15:
                ((GameCanvasBase)this).stopSound();
                ((GameCanvasBase)this).setScreen(49);
                return;
            case 16:
                ((GameCanvasBase)this).stopSound();
                // SPR models go straight to result submission; others show screen 42 first.
                if (((GameCanvasBase)this).getPhoneModel().equals("SPR")) {
                    this.showResults();
                    return;
                }
                ((GameCanvasBase)this).setScreen(42);
                return;
            // Bonus state 17 loads its resources with task 13.
            case 17:
                this.enqueueEvent(13);
                return;
            default:
                break;
        }
    }

    /**
     * Handles a page's duration running out, only while menu state 5 or 6 is on top.
     */
    public final void onTimeout(final int id) {
        final int current = this.peekState();
        if (current == 5 || current == 6) {
            switch (id) {
                case 3:
                    // When splash page 3 expires, registered players go straight to level loading
                    // state 9; others get the main menu, with music when sound is on.
                    if (!((GameCanvasBase)this).isRegisteredPlayer()) {
                        if (((GameCanvasBase)this).soundOn) {
                            ((GameCanvasBase)this).playSound(0, 0);
                        }
                        ((GameCanvasBase)this).setScreen(5);
                        return;
                    }
                    ((GameCanvasBase)this).replaceTop(9);
                    return;
                // When splash page 4 expires, the title state 2 comes back.
                case 4:
                    ((GameCanvasBase)this).replaceTop(2);
                    return;
                default:
                    if (((GameCanvasBase)this).isLoggedIn()) {
                        switch (id) {
                            // The waiting screen expired: requests are stopped, and the handler
                            // for the pending request state receives the failure value -1.
                            case 22:
                                ((GameCanvasBase)this).stopRequests();
                                switch (this.state) {
                                    case 0:
                                        ((GameCanvasBase)this).onProfileResult(-1);
                                        return;
                                    case 3:
                                        ((GameCanvasBase)this).onDetailResult(-1);
                                        return;
                                    case 4:
                                        ((GameCanvasBase)this).onListResult(-1, -1);
                                        break;
                                    case 25:
                                    case 26:
                                        ((GameCanvasBase)this).onLoginResult(-1, (String) null, -1);
                                        return;
                                    case 30:
                                        ((GameCanvasBase)this).onCheckResult(-1);
                                        return;
                                    case 42:
                                        ((GameCanvasBase)this).onSubmitResult(-1);
                                        return;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Handles the periodic timer of the current page in menu states 5 and 6: splash pages are
     * rebuilt each tick and the countdown screen counts down.
     */
    public final void onTick(final int id) {
        final int current = this.peekState();
        if (current == 5 || current == 6) {
            if (id == 4 || id == 3) {
                this.buildScreen(id);
                return;
            }
            if (id == 1) {
                // Starting from 10, the screen shows 9 down to 0, and at -1 the countdown ends.
                this.countdown--;
                if (this.countdown > -1) {
                    this.buildScreen(id);
                    return;
                }
                // A failed settings flush shows error screen 20. Otherwise logged-in players with
                // a nickname go online to screen 23, those without one wait on screen 22 while a
                // recommendation is requested with 28 as the cancel target, and all others go to
                // title state 2.
                if (!((GameCanvasBase)this).flush(-1)) {
                    ((GameCanvasBase)this).setScreen(20);
                    return;
                }
                if (((GameCanvasBase)this).isLoggedIn()) {
                    if (((GameCanvasBase)this).getNickname() != null && ((GameCanvasBase)this).getNickname().length != 0) {
                        ((GameCanvasBase)this).setOfflineMode(false);
                        ((GameCanvasBase)this).setScreen(23);
                        return;
                    }
                    this.enterState(23, 28);
                    ((GameCanvasBase)this).getRequestQueue().requestRecommend(((GameCanvasBase)this).getListener());
                    return;
                }
                ((GameCanvasBase)this).replaceTop(2);
            }
        }
    }

    /**
     * Handles soft key command o on page n; o is compared by reference with the command labels
     * that task 10 set.
     */
    public final void onMenuAction(final Board board, final int n, final Object o) {
        switch (n) {
            case 1:
                // On countdown page 1 the menu command turns sound on and exit turns it off. Going
                // on then needs both the save and the settings flush to succeed; otherwise error
                // screen 20 appears.
                if (o != this.menuCommand) {
                    if (o == this.exitCommand) {
                        ((GameCanvasBase)this).setSoundOn(false);
                    }
                } else {
                    ((GameCanvasBase)this).setSoundOn(true);
                }
                if (((GameCanvasBase)this).saveState(-1) && ((GameCanvasBase)this).flush(-1)) {
                    if (!((GameCanvasBase)this).isLoggedIn()) {
                        ((GameCanvasBase)this).replaceTop(2);
                        return;
                    }
                    if (((GameCanvasBase)this).getNickname() != null && ((GameCanvasBase)this).getNickname().length != 0) {
                        ((GameCanvasBase)this).setOfflineMode(false);
                        ((GameCanvasBase)this).setScreen(23);
                        return;
                    }
                    this.enterState(23, 28);
                    ((GameCanvasBase)this).getRequestQueue().requestRecommend(((GameCanvasBase)this).getListener());
                    return;
                }
                ((GameCanvasBase)this).setScreen(20);
                return;
            case 7:
                ((GameCanvasBase)this).setScreen(6);
                return;
            case 8:
                // The menu command saves, opens the catalog URL from the MIDlet properties and
                // returns to the main menu.
                if (o == this.menuCommand) {
                    ((GameCanvasBase)this).flush(-1);
                    ((GameCanvasBase)this).saveState(-1);
                    GameCanvasBase.openUrl(GameMidlet.instance.getAppProperty("UNITYGAMECATALOGURL"));
                    ((GameCanvasBase)this).setScreen(5);
                    return;
                }
                break;
            case 9:
            case 12:
            case 13:
            case 14:
            case 15:
            case 48:
                // Text pages scroll on each command until the bottom is reached; at the bottom the
                // command does nothing here.
                if (!((GameCanvasBase)this).isAtBottom()) {
                    ((GameCanvasBase)this).scrollPage();
                    return;
                }
                break;
            case 16:
                // Exit saves first and marks exiting, so requestSave does nothing from then on.
                if (o == this.menuCommand) {
                    ((GameCanvasBase)this).flush(-1);
                    ((GameCanvasBase)this).saveState(-1);
                    this.exiting = true;
                    GameMidlet.instance.destroyApp(true);
                    return;
                }
                break;
            case 18:
                // A confirmed reset clears level, play count and specials, resets the game and
                // saves. It then asks for a name on screen 19 or, when logged in and online, uses
                // the nickname and goes to screen 45.
                if (o == this.menuCommand) {
                    super.resetRequested = true;
                    super.level = 0;
                    Board.playCount = 0;
                    super.specialsPulled = 0;
                    resetGame(false);
                    ((GameCanvasBase)this).saveState(-1);
                    if (((GameCanvasBase)this).isLoggedIn() && !((GameCanvasBase)this).isOffline()) {
                        this.playerName = ((GameCanvasBase)this).getNickname();
                        ((GameCanvasBase)this).setScreen(45);
                        return;
                    }
                    ((GameCanvasBase)this).setScreen(19);
                    return;
                }
                if (o == this.exitCommand) {
                    ((GameCanvasBase)this).setScreen(5);
                    return;
                }
                break;
            case 19:
                if (o == this.selectCommand) {
                    // Only a non-empty name is accepted; select on an empty buffer does nothing.
                    if (((GameCanvasBase)this).nameBuf.length > 0) {
                        this.playerName = ((GameCanvasBase)this).nameBuf;
                        ((GameCanvasBase)this).setScreen(45);
                        return;
                    }
                    break;
                }
                if (o != this.clearCommand) {
                    if (o == this.backCommand) {
                        ((GameCanvasBase)this).setScreen(5);
                        return;
                    }
                    break;
                }
                ((GameCanvasBase)this).deleteChar();
                return;
            // Starts a new game: scores and counters reset, then loading begins through state 9
            // when the background strip is gone, or through state 11 or 10 by environment. For any
            // command but menu, the game is then reset at level 1 with no high score place.
            case 45:
                if (super.players != null) {
                    super.players[0].score = 0;
                    super.savedScore = 0;
                }
                super.level = 0;
                Board.playCount = 0;
                super.specialsPulled = 0;
                if (super.backgroundStrip != null) {
                    if (BlockGameCanvas.environments[super.level] != BlockGameCanvas.environments[21]) {
                        ((GameCanvasBase)this).awaitingName = true;
                        ((GameCanvasBase)this).replaceTop(11);
                    } else {
                        ((GameCanvasBase)this).awaitingName = true;
                        ((GameCanvasBase)this).replaceTop(10);
                    }
                } else {
                    ((GameCanvasBase)this).replaceTop(9);
                }
                if (o != this.menuCommand) {
                    super.scorePlace = -1;
                    super.level = 1;
                    resetGame(false);
                    return;
                }
                break;
            case 49:
                // Cancel clears pending work; OK continues in game state 8.
                if (o == this.cancelCommand) {
                    clearPending();
                    break;
                }
                if (o == this.okCommand) {
                    ((GameCanvasBase)this).replaceTop(8);
                    return;
                }
                break;
            default:
                if (((GameCanvasBase)this).isLoggedIn()) {
                    switch (n) {
                        case 22:
                            // No on the waiting screen stops the request and returns to
                            // cancelTarget.
                            if (o == this.noCommand) {
                                ((GameCanvasBase)this).stopRequests();
                                ((GameCanvasBase)this).setScreen(this.cancelTarget);
                                return;
                            }
                            break;
                        case 23:
                            if (o == this.selectCommand) {
                                ((GameCanvasBase)this).replaceTop(2);
                                return;
                            }
                            break;
                        case 24:
                            if (o == this.okCommand) {
                                // A non-zero data value plays offline; 0 opens login screen 25.
                                if (board.getDataValue() != 0) {
                                    ((GameCanvasBase)this).setOfflineMode(true);
                                    ((GameCanvasBase)this).replaceTop(2);
                                    return;
                                }
                                ((GameCanvasBase)this).setScreen(25);
                                return;
                            }
                            break;
                        case 25:
                            if (o == this.okCommand) {
                                // Other models send the name without a password; the three listed
                                // models move to password screen 26 first.
                                if (!((GameCanvasBase)this).getPhoneModel().equals("CNG") && !((GameCanvasBase)this).getPhoneModel().equals("SPR") && !((GameCanvasBase)this).getPhoneModel().equals("NXT")) {
                                    ((GameCanvasBase)this).getRequestQueue().requestNickname(new String(((GameCanvasBase)this).nameBuf), null, ((GameCanvasBase)this).getListener());
                                    this.enterState(25, 25);
                                    return;
                                }
                                ((GameCanvasBase)this).setScreen(26);
                                return;
                            }
                            if (o == this.clearCommand) {
                                ((GameCanvasBase)this).deleteChar();
                                return;
                            }
                            if (o == this.backCommand) {
                                ((GameCanvasBase)this).setScreen(24);
                                return;
                            }
                            break;
                        case 26:
                            if (o == this.selectCommand) {
                                ((GameCanvasBase)this).getRequestQueue().requestNickname(new String(((GameCanvasBase)this).nameBuf), new String(((GameCanvasBase)this).passwordBuf), ((GameCanvasBase)this).getListener());
                                this.enterState(26, 26);
                                return;
                            }
                            if (o == this.clearCommand) {
                                ((GameCanvasBase)this).deleteDigit();
                                return;
                            }
                            if (o == this.backCommand) {
                                ((GameCanvasBase)this).setScreen(25);
                                return;
                            }
                            break;
                        case 30:
                            // The check request takes 10 minus the selected data value, so row 0
                            // sends 10; any other command returns to online menu 35.
                            if (o == this.selectCommand) {
                                final int n2 = 10 - board.getDataValue();
                                this.submitScore();
                                ((GameCanvasBase)this).getRequestQueue().requestCheck(n2, ((GameCanvasBase)this).getListener());
                                this.enterState(30, 30);
                                return;
                            }
                            ((GameCanvasBase)this).setScreen(35);
                            return;
                        case 34:
                            if (!((GameCanvasBase)this).isAtBottom()) {
                                ((GameCanvasBase)this).scrollPage();
                                return;
                            }
                            break;
                        case 42:
                            if (o == this.menuCommand) {
                                this.showResults();
                                return;
                            }
                            ((GameCanvasBase)this).replaceTop(15);
                            return;
                        default:
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Handles choosing a row on page id. In menu and results states it dispatches on the page id
     * with the row's data value; in state 7 it calls onBoardAction, and in pause state 14 it pops
     * back to the state beneath.
     */
    public final void onSelectItem(final Board board, final int id) {
        final int current = this.peekState();
        if (current == 5 || current == 6 || current == 16 || current == 15) {
            final int dataValue = board.getDataValue();
            switch (id) {
                case 0:
                    // A chosen language is saved, and state 13 reloads the texts before showing
                    // the countdown screen.
                    if (GameCanvasBase.isMultiLanguage()) {
                        ((GameCanvasBase)this).setLanguage(dataValue);
                        ((GameCanvasBase)this).flush(-1);
                        ((GameCanvasBase)this).replaceTop(13);
                        return;
                    }
                    return;
                case 1:
                    this.onMenuAction(board, id, this.menuCommand);
                    return;
                case 3:
                    if (((GameCanvasBase)this).isRegisteredPlayer()) {
                        ((GameCanvasBase)this).setScreen(45);
                        return;
                    }
                    if (((GameCanvasBase)this).soundOn) {
                        ((GameCanvasBase)this).playSound(0, 0);
                    }
                    ((GameCanvasBase)this).setScreen(5);
                    return;
                case 5:
                    // Data value 0 starts play: a full load through state 9 when the background
                    // strip is gone, otherwise state 11 or 10 by environment. Value 4 goes to name
                    // entry or, with an online nickname, straight to page 45; other values do
                    // nothing here.
                    if (dataValue != 0) {
                        if (dataValue == 4) {
                            if (((GameCanvasBase)this).isLoggedIn() && !((GameCanvasBase)this).isOffline()) {
                                this.playerName = ((GameCanvasBase)this).getNickname();
                                ((GameCanvasBase)this).setScreen(45);
                                return;
                            }
                            ((GameCanvasBase)this).setScreen(19);
                            return;
                        }
                        return;
                    }
                    if (super.backgroundStrip == null) {
                        ((GameCanvasBase)this).replaceTop(9);
                        return;
                    }
                    if (BlockGameCanvas.environments[super.level] != BlockGameCanvas.environments[21]) {
                        ((GameCanvasBase)this).awaitingName = true;
                        ((GameCanvasBase)this).replaceTop(11);
                        return;
                    }
                    ((GameCanvasBase)this).awaitingName = true;
                    ((GameCanvasBase)this).replaceTop(10);
                    return;
                case 6: {
                    boolean changed = false;
                    // Toggles the chosen setting. Changes are flushed, and options screen 6 is
                    // rebuilt with the same row selected again.
                    if (GameCanvasBase.isMultiLanguage() && dataValue == 0) {
                        ((GameCanvasBase)this).setScreen(17);
                    } else if (dataValue != 1) {
                        if (dataValue == 4) {
                            final boolean vibrationEnabled = !BlockGameCanvas.vibrationEnabled;
                            BlockGameCanvas.vibrationEnabled = vibrationEnabled;
                            if (vibrationEnabled) {
                                // Vibrates for 100 ms when vibration has just been switched on.
                                GameCanvasBase.vibrate(100);
                            }
                            changed = true;
                        } else if (dataValue == 5) {
                            BlockGameCanvas.demoMode = !BlockGameCanvas.demoMode;
                            changed = true;
                        }
                    } else {
                        ((GameCanvasBase)this).setSoundOn(!((GameCanvasBase)this).soundOn);
                        if (((GameCanvasBase)this).soundOn) {
                            ((GameCanvasBase)this).playSound(0, 0);
                        }
                        changed = true;
                    }
                    if (changed) {
                        ((GameCanvasBase)this).flush(-1);
                        final int selected = ((GameCanvasBase)this).menuBoard.getSelectedIndex();
                        ((GameCanvasBase)this).setScreen(6);
                        ((GameCanvasBase)this).menuBoard.setSelectedIndex(selected);
                        return;
                    }
                    return;
                }
                case 10:
                    // The after-game high score list returns to the main menu only from the
                    // bottom, clearing lastScore.
                    if (((GameCanvasBase)this).isAtBottom()) {
                        this.lastScore = -1;
                        ((GameCanvasBase)this).setScreen(5);
                        return;
                    }
                    // Not at the bottom yet: the switch is left and the page scrolls.
                    break;
                case 17:
                    // From options, the language change goes through state 12, which reloads the
                    // texts and returns to options.
                    if (GameCanvasBase.isMultiLanguage()) {
                        ((GameCanvasBase)this).setLanguage(dataValue);
                        ((GameCanvasBase)this).replaceTop(12);
                        ((GameCanvasBase)this).flush(-1);
                        return;
                    }
                    return;
                case 20:
                    if (!((GameCanvasBase)this).isLoggedIn()) {
                        ((GameCanvasBase)this).replaceTop(2);
                        return;
                    }
                    if (((GameCanvasBase)this).getNickname() != null && ((GameCanvasBase)this).getNickname().length != 0) {
                        ((GameCanvasBase)this).setOfflineMode(false);
                        ((GameCanvasBase)this).setScreen(23);
                        return;
                    }
                    this.enterState(23, 28);
                    ((GameCanvasBase)this).getRequestQueue().requestRecommend(((GameCanvasBase)this).getListener());
                    return;
                case 45:
                    if (super.players != null) {
                        super.players[0].score = 0;
                        super.savedScore = 0;
                    }
                    super.level = 0;
                    ((GameCanvasBase)this).replaceTop(9);
                    return;
                case 47:
                    // Starts a challenge: the selected row becomes challengeIndex, the current
                    // level is kept in returnLevel, and level 20 is loaded the same way as a
                    // normal level.
                    super.challengePlayed = true;
                    super.challengeIndex = board.getSelectedIndex();
                    super.returnLevel = super.level;
                    super.level = 20;
                    if (super.backgroundStrip != null) {
                        if (BlockGameCanvas.environments[super.level] != BlockGameCanvas.environments[21]) {
                            ((GameCanvasBase)this).awaitingName = true;
                            ((GameCanvasBase)this).replaceTop(11);
                            return;
                        }
                        ((GameCanvasBase)this).awaitingName = true;
                        ((GameCanvasBase)this).replaceTop(10);
                        return;
                    }
                    ((GameCanvasBase)this).replaceTop(9);
                    return;
                case 49:
                    ((GameCanvasBase)this).replaceTop(8);
                    return;
                default:
                    if (((GameCanvasBase)this).isLoggedIn()) {
                        switch (id) {
                            case 23:
                                ((GameCanvasBase)this).replaceTop(2);
                                return;
                            case 24:
                                // Data value 0 opens login screen 25; any other value plays
                                // offline from title state 2.
                                if (dataValue == 0) {
                                    ((GameCanvasBase)this).setScreen(25);
                                    return;
                                }
                                ((GameCanvasBase)this).replaceTop(2);
                                ((GameCanvasBase)this).setOfflineMode(true);
                                return;
                            case 25:
                                // An empty name is ignored. Otherwise other models send the name
                                // at once; the three listed models move to the password screen.
                                if (((GameCanvasBase)this).nameBuf.length > 0) {
                                    if (!((GameCanvasBase)this).getPhoneModel().equals("CNG") && !((GameCanvasBase)this).getPhoneModel().equals("SPR") && !((GameCanvasBase)this).getPhoneModel().equals("NXT")) {
                                        ((GameCanvasBase)this).getRequestQueue().requestNickname(new String(((GameCanvasBase)this).nameBuf), null, ((GameCanvasBase)this).getListener());
                                        this.enterState(25, 25);
                                        return;
                                    }
                                    ((GameCanvasBase)this).setScreen(26);
                                    return;
                                }
                                return;
                            case 26:
                                // An empty password is ignored; otherwise name and password are
                                // sent and the wait starts in state 26.
                                if (((GameCanvasBase)this).passwordBuf.length > 0) {
                                    ((GameCanvasBase)this).getRequestQueue().requestNickname(new String(((GameCanvasBase)this).nameBuf), new String(((GameCanvasBase)this).passwordBuf), ((GameCanvasBase)this).getListener());
                                    this.enterState(26, 26);
                                    return;
                                }
                                return;
                            case 27:
                            case 28:
                            case 29:
                                ((GameCanvasBase)this).replaceTop(2);
                                return;
                            case 30:
                                this.submitScore();
                                this.selectedRow = dataValue;
                                ((GameCanvasBase)this).getRequestQueue().requestCheck(10 - dataValue, ((GameCanvasBase)this).getListener());
                                this.enterState(30, 30);
                                return;
                            case 31:
                            case 32:
                            case 33:
                            case 36:
                            case 37:
                            case 38:
                                ((GameCanvasBase)this).setScreen(35);
                                return;
                            case 35:
                                // Online menu: 1 opens list 30, and 0 requests the download list
                                // behind waiting screen 22. 3 on the three listed models requests
                                // profile details, and 2 on SPR and NXT opens a URL joined from
                                // two MIDlet properties.
                                if (dataValue == 1) {
                                    ((GameCanvasBase)this).setScreen(30);
                                    return;
                                }
                                if (dataValue != 0) {
                                    if (!((GameCanvasBase)this).getPhoneModel().equals("SPR") && !((GameCanvasBase)this).getPhoneModel().equals("CNG") && !((GameCanvasBase)this).getPhoneModel().equals("NXT") || dataValue != 3) {
                                        if (!((GameCanvasBase)this).getPhoneModel().equals("SPR") && !((GameCanvasBase)this).getPhoneModel().equals("NXT") || dataValue != 2) {
                                            return;
                                        }
                                        final StringBuffer sb = new StringBuffer();
                                        sb.append(GameMidlet.instance.getAppProperty("PCS-Game-Lobby-URI"));
                                        sb.append(GameMidlet.instance.getAppProperty("PCS-Game-Main"));
                                        GameCanvasBase.openUrl(sb.toString());
                                        return;
                                    }
                                    this.submitScore();
                                    ((GameCanvasBase)this).getRequestQueue().requestDetail(((GameCanvasBase)this).getProfileIndex(), "", ((GameCanvasBase)this).getListener());
                                    this.enterState(3, 35);
                                    return;
                                }
                                this.submitScore();
                                ((GameCanvasBase)this).getRequestQueue().requestDownload("", ((GameCanvasBase)this).getListener());
                                this.enterState(34, 35);
                                return;
                            case 43:
                            case 44:
                                // At the bottom the page moves on to results state 15; before that
                                // it scrolls.
                                if (((GameCanvasBase)this).isAtBottom()) {
                                    ((GameCanvasBase)this).replaceTop(15);
                                    return;
                                }
                                ((GameCanvasBase)this).scrollPage();
                                return;
                            default:
                                return;
                        }
                    }
                    return;
            }
            ((GameCanvasBase)this).scrollPage();
            return;
        }
        if (current == 7) {
            ((GameCanvasBase)this).onBoardAction(board, id);
            return;
        }
        // Any selection on the pause page resumes by popping state 14.
        if (current == 14) {
            this.popState();
            return;
        }
    }
}
