package unnamed;

/**
 * The game's MIDlet: shows the menu canvas.
 */
public final class BlocksMidlet extends GameMidlet {
    public BlocksMidlet() {
        super(new GameMenuCanvas());
    }
}
