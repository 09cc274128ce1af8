package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The tower game: state 8 of GameMenuCanvas.
 */
public abstract class BlockGameCanvas extends GameCanvasBase {
    /** Environment of each level 0-19 and of a challenge (20); 21 is the environment loaded. */
    public static int[] levelBonus = { 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 1, -1 };
    public static boolean demoMode;
    public static boolean vibrationEnabled = true;

    public GameTurn[] players;
    public int level;
    public boolean[] achievementFlags;
    public char[][] statusText;
    public int savedScore;
    public int selectedId = -1;
    public int eventCounter;
    public boolean moveEnabled;
    public int challengeIndex;
    public int fillCount;
    public boolean newGame;
    public boolean gameOver;
    public boolean bonusUnlocked;
    public boolean resetRequested;
    public boolean cheatPopup;
    public boolean cheatEnabled;
    public boolean cheatCredits;
    public int selectedDifficulty;
    public int gameState;
    public Board sideBoard;
    public Board gameField;
    public Board board;
    public int cursorIndex;

    public abstract void drawFooter(Graphics g, char[] left, char[] right);

    public void startGame() {
        GameTurn.game = this;
        players = new GameTurn[] { new GameTurn() };
        gameField = new Board();
    }

    public void loadResources(int task) {
        levelBonus[21] = levelBonus[level];
    }

    public void startLevel() {}

    public void resumeLevel() {}

    public void endGame() {}

    public void resetGame(boolean keepScore) {}

    public void updateGame(int ms) {}

    public void paintBoard(Graphics g) {}

    public void setState(int state) {
        gameState = state;
    }

    public void showPopup(int award) {}

    public void showScoreDialog() {}

    public void clearPending() {}

    public void releaseImages() {}

    public Board createFont() {
        return largeFont;
    }

    public Board buildPage(int id) {
        return menuBoard;
    }

    public void onBoardAction(Board page, int id) {}

    public void onPageAction(int id, Object label) {}
}
