package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The tower game: state 8 of GameMenuCanvas. The tower is a {@link Board} of rows of three
 * blocks; the player, or in the demo setting the computer, pulls one block at a time and puts
 * it on top. {@link GameTurn} rules each pull and scores it. A level asks for a number of
 * pulls; when the tower falls, the level's points are lost and it is played again.
 */
public abstract class BlockGameCanvas extends GameCanvasBase {
    /** Environment of each level 0-19 and of a challenge (20); 21 is the environment loaded. */
    public static int[] environments = { 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 1, -1 };
    public static boolean demoMode;
    public static boolean vibrationEnabled = true;

    /** Levels 0 (the tutorial) to 17; level 19 stands for a game that is over. */
    static final int LEVELS = 18;
    /** Pulls, base risk, and blocks missing at the start of each challenge. */
    static final int[][] CHALLENGES = { { 10, 4, 0 }, { 15, 6, 0 }, { 20, 8, 0 }, { 10, 8, 12 }, { 30, 6, 0 } };
    /** Award flags that the awards screen shows, in the order of their names (labels 81-90). */
    static final int[] AWARDS = { 3, 6, 8, 11, 12, 13, 14, 15, 16, 17 };
    /** Block colours of the row kinds 1-3 and of the special blocks 1 (half score) and 2 (double). */
    static final int[] ROW_COLORS = { 0xE6C83C, 0xB4B4C8, 0xC8A064 };
    static final int[] SPECIAL_COLORS = { 0xC83C3C, 0x3CB43C };
    static final int[] SKY_COLORS = { 0x87B4E6, 0xE6A064, 0x283C64 };

    public GameTurn[] players;
    public int level;
    public boolean[] achievementFlags;
    /** Values of the results rows: level, pulls, tower height, score, score kept. */
    public char[][] statusText;
    public int savedScore;
    /** The player's row in the high-score table, -1 for none yet. */
    public int scorePlace = -1;
    /** Special blocks pulled in all games. */
    public int specialsPulled;
    /** A challenge is played. */
    public boolean challengePlayed;
    public int challengeIndex;
    /** The level to go back to after a challenge. */
    public int returnLevel;
    /** The level was won. */
    public boolean levelWon;
    /** Ends the game at the next turn. */
    public boolean gameOver;
    /** The level is skipped as won (state 17). */
    public boolean bonusUnlocked;
    public boolean resetRequested;
    public boolean cheatPopup;
    /** Shows the risk of the selected block. */
    public boolean showRisk;
    /** The tower can't fall. */
    public boolean towerHolds;
    /** The risk of the pull being made, for GameTurn. */
    public int selectedDifficulty;
    /** 8 the player's turn, 15 the computer's, 17 points shown, 7 the tower falls, 9 level won. */
    public int gameState;
    /** The game's background strip, null until the game is loaded. */
    public Board backgroundStrip;
    /** The award popup: value is the time left to show it. */
    public Board awardPopup;
    public Board board;
    /** The selected row. */
    public int cursorIndex;
    /** The selected block of the row. */
    int column;
    int pulls;
    int target;
    int chance;
    int timer;
    char[] popupName;
    /** Awards won since the last return to the menu. */
    int challengeAwards;

    public abstract void drawFooter(Graphics g, char[] left, char[] right);

    public abstract void pushState(int state);

    public abstract int popState();

    protected abstract void insertScore(char[] name, int score);

    protected abstract char[] getPlayerName();

    protected abstract Board getSmallFont();

    public abstract char[][] getMessages();

    protected abstract Object getSelectCommand();

    protected abstract Object getBackCommand();

    // ---------------------------------------------------------------- the game's life

    /** Load task 7: the player and the popup. */
    public void startGame() {
        // Set before the first turn is made, so every GameTurn can reach this game.
        GameTurn.game = this;
        players = new GameTurn[] { new GameTurn() };
        awardPopup = new Board();
    }

    /**
     * A load task of a level: 5 the whole game, 6 a new environment, 12 the same environment
     * (each builds the level's tower); 13 the bonus, which wins the level.
     */
    public void loadResources(int task) {
        if (task == 13) {
            // The bonus builds no tower: the level is banked and the next one saved at once.
            advance();
            return;
        }
        if (task == 5) {
            // Only a load of the whole game reads the strip; the other tasks keep it.
            backgroundStrip = new Board("/bgstrip.png");
        }
        // Slot 21 follows the level loaded, so a challenge (level 20) loads environment 1.
        environments[21] = environments[level];
        buildTower();
    }

    /** Builds the level's tower: 18 full rows, some of a rarer wood, some special blocks. */
    void buildTower() {
        board = new Board();
        // 36 rows: the 18 built, plus room for all 54 blocks stacked on top at three a row, so
        // rowCount++ in pull stays in the array.
        board.rows = new Board[18 + 54 / 3];
        board.rowCount = 18;
        board.stage = environments[level];
        board.anchor = new Board();
        for (int r = 0; r < board.rows.length; r++) {
            board.rows[r] = new Board();
            board.rows[r].cells = new Board[3];
            int roll = GameMenuCanvas.randomInt(10);
            // One roll in ten gives kind 1, two give kind 2, seven give kind 3; the kind picks
            // ROW_COLORS[kind - 1].
            board.rows[r].value = roll == 0 ? 1 : roll < 3 ? 2 : 3;
            // Rows from 18 up get a cells array but no blocks; pull fills them from the left.
            for (int c = 0; c < 3 && r < board.rowCount; c++) {
                board.rows[r].cells[c] = new Board();
            }
        }
        // Level 9 gets 3 specials and a challenge 4; a cell drawn twice holds only one.
        int specials = level == 20 ? 4 : level / 3;
        for (int i = 0; i < specials; i++) {
            // The top two rows are left out, as pull refuses them.
            board.rows[GameMenuCanvas.randomInt(board.rowCount - 2)].cells[GameMenuCanvas.randomInt(3)].bonusKind = 1 + GameMenuCanvas.randomInt(2);
        }
        // Draws again until enough blocks are gone; each removal must leave its row standing.
        // Challenge 3 takes out 12.
        for (int missing = level == 20 ? CHALLENGES[challengeIndex][2] : 0; missing > 0;) {
            int r = GameMenuCanvas.randomInt(board.rowCount - 2);
            int c = GameMenuCanvas.randomInt(3);
            if (board.isCandidate(r, c, false)) {
                board.rows[r].cells[c] = null;
                missing--;
            }
        }
    }

    /** Entering state 8 from loading: the level begins. */
    public void startLevel() {
        GameTurn turn = players[0];
        if (level == 0) {
            scorePlace = -1;
        }
        // A level starts from the banked score, so losing it drops only its own points; a
        // challenge counts from 0.
        turn.totalScore = level == 20 ? 0 : turn.score;
        if (level == 20) {
            target = CHALLENGES[challengeIndex][0];
            chance = CHALLENGES[challengeIndex][1];
        } else {
            // Level 0 asks for 3 pulls, level 5 for 9.
            target = level == 0 ? 3 : 4 + level;
            chance = level;
        }
        turn.enabled = true;
        turn.candidates = new int[2][54];
        turn.missLimit = 4;
        turn.limitN = 2;
        // With chance 8: maxRoll 3 and minRoll 27.
        turn.maxRoll = 1 + chance / 4;
        turn.minRoll = 35 - chance;
        turn.steps = 0;
        turn.chances = new int[2];
        turn.setChance(1, 80);
        turn.setChance(2, 10);
        pulls = 0;
        cursorIndex = 0;
        column = 1;
        gameOver = false;
        levelWon = false;
        board.multiplierMode = 0;
        saveState(-1);
        // In the demo setting the computer plays from the first turn.
        setState(demoMode ? 15 : 8);
    }

    /** Back from the in-game menu: the computer takes its time again. */
    public void resumeLevel() {
        // The computer waits a full 200 ms after the menu closes before its next step.
        timer = 0;
    }

    /** Back to the menu: the level's points that are not banked are dropped, the music stops. */
    public void endGame() {
        // Points not yet banked by advance are dropped here.
        players[0].totalScore = players[0].score;
        for (int flag = 0; flag < achievementFlags.length; flag++) {
            // Bit n of challengeAwards is flag n; each award won since the last return to the menu
            // is set again.
            achievementFlags[flag] |= (challengeAwards & 1 << flag) != 0;
        }
        challengeAwards = 0;
        saveState(-1);
        stopSound();
    }

    /** A new game: no score yet. */
    public void resetGame(boolean keepScore) {
        if (!keepScore) {
            players[0].score = 0;
            players[0].totalScore = 0;
            savedScore = 0;
        }
    }

    public void setState(int state) {
        gameState = state;
        // Each state's timer starts at 0: the fall animation and its 1500 ms count from here.
        timer = 0;
        if (state == 8 || state == 15) {
            players[0].nextMove(true);
        } else if (state == 7) {
            stopSound();
            playSound(2, 0);
            if (vibrationEnabled) {
                vibrate(600);
            }
        }
    }

    // ---------------------------------------------------------------- a tick of play

    public void updateGame(int ms) {
        GameTurn turn = players[0];
        timer += ms;
        if (awardPopup.value > 0) {
            awardPopup.value -= ms;
        }
        for (int key; (key = nextKey()) != -1;) {
            // These keys open the in-game menu; keys still queued, and this tick's play, are
            // skipped.
            if (key == 22 || key == 21) {
                clearPending();
                return;
            }
            // Outside the player's turn every key but the menu keys is dropped.
            if (gameState == 8) {
                playerKey(key);
            }
        }
        switch (gameState) {
            case 8:
            case 15:
                // An ended game goes before a reached target, and both before a computer step.
                if (gameOver) {
                    endTheGame();
                } else if (pulls >= target) {
                    turn.scoreRound(board.rowCount - 1, 0, true);
                } else if (gameState == 15 && timer >= 200) {
                    timer = 0;
                    computerStep(turn);
                }
                break;
            case 17:
                turn.tick(false);
                break;
            case 7:
                // The tower falls for 1.5 s before the results.
                if (timer > 1500) {
                    loseLevel();
                }
                break;
            case 9:
                winLevel();
                break;
            default:
                break;
        }
    }

    private void playerKey(int key) {
        if (key == 15 || key == 16 || key == 2 || key == 8) {
            // Keys 2 and 8 act as 15 and 16.
            moveCursor(key == 2 ? 15 : key == 8 ? 16 : key);
        } else if (key == 17 || key == 4) {
            column = Math.max(column - 1, 0);
        } else if (key == 18 || key == 6) {
            column = Math.min(column + 1, 2);
        } else if (key == 14 || key == 5) {
            // Phase 0 for the middle block, 1 for a side block, as evaluate counts it.
            players[0].phase = column == 1 ? 0 : 1;
            pull(cursorIndex, column);
        }
    }

    /** Moves the selected row: 15 up, 16 down, round the tower. */
    void moveCursor(int key) {
        // Row 0 is at the bottom, so "up" adds 1; adding rowCount keeps the sum positive: row 0
        // down with 20 rows gives 19.
        cursorIndex = (cursorIndex + (key == 15 ? 1 : -1) + board.rowCount) % board.rowCount;
    }

    /** The computer's turn: to its block with the player's keys, then a pull or another choice. */
    private void computerStep(GameTurn turn) {
        int key = turn.activeCommand();
        if (key != -1) {
            moveCursor(key);
        } else if (column != turn.pickCol) {
            // One column per step, as a player's key would.
            column += column < turn.pickCol ? 1 : -1;
        } else if (turn.command == 8 || turn.tryMove(chance, GameMenuCanvas.randomInt(100))) {
            pull(turn.pickRow, turn.pickCol);
        } else {
            turn.tries++;
            turn.nextMove(false);
        }
    }

    /** Pulls a block: GameTurn says whether the tower holds; if so it goes on top and scores. */
    void pull(int r, int c) {
        GameTurn turn = players[0];
        Board[] cells = board.rows[r].cells;
        // The top two rows and empty cells can't be pulled; nothing is scored or counted.
        if (r >= board.rowCount - 2 || cells[c] == null) {
            return;
        }
        // Set before handleKey, which reads it for this pull.
        selectedDifficulty = board.evaluate(turn.phase, r, c, chance);
        turn.handleKey(1);
        if (turn.command == 7 && !towerHolds) {
            setState(7);
            return;
        }
        Board block = cells[c];
        cells[c] = null;
        // The special is used up, so it counts once and the block takes its new row's colour on
        // top.
        if (block.bonusKind != 0) {
            board.multiplierMode = block.bonusKind;
            block.bonusKind = 0;
            specialsPulled++;
        }
        Board[] top = board.rows[board.rowCount - 1].cells;
        // A full top row opens the next one, whose cells are all empty.
        if (top[0] != null && top[1] != null && top[2] != null) {
            top = board.rows[board.rowCount++].cells;
        }
        for (int i = 0; i < 3; i++) {
            if (top[i] == null) {
                top[i] = block;
                break;
            }
        }
        // The screen point of the pulled block's centre, taken after any new row has changed
        // rowHeight.
        board.anchor.value = blockX(c) + (blockWidth() >> 1);
        board.anchor.y = rowY(r);
        pulls++;
        Board.playCount++;
        award(12, specialsPulled >= 1);
        award(13, specialsPulled >= 10);
        award(15, Board.playCount >= 100);
        turn.scoreRound(r, board.blocks(r), false);
    }

    /** The tower fell: the level's points are lost and the level is played again. */
    private void loseLevel() {
        levelWon = false;
        showResults(players[0].totalScore);
        replaceTop(15);
    }

    /** The level's pulls are made: its points are banked, the next level comes. */
    void winLevel() {
        GameTurn turn = players[0];
        levelWon = true;
        showResults(turn.totalScore);
        // score still holds the points banked before this level, so this is the level's own gain.
        award(16, turn.totalScore - turn.score >= 1000);
        // A challenge neither banks its points nor moves the level.
        if (level == 20) {
            award(17, true);
            replaceTop(15);
            playSound(6, 0);
            return;
        }
        advance();
        replaceTop(level == 19 && isLoggedIn() && !isOffline() ? 16 : 15);
        // after the results have stopped the level's music
        playSound(6, 0);
    }

    /** The level counts as won: its awards, its points banked, the next level saved. */
    void advance() {
        GameTurn turn = players[0];
        award(3, level == 0);
        award(6, level == 6);
        award(8, level == 12);
        // Awarded on finishing the last level, 17.
        award(11, level == LEVELS - 1);
        turn.score = turn.totalScore;
        savedScore = turn.score;
        // After level 17 the level becomes 19, the game over, not 18.
        level = level + 1 >= LEVELS ? 19 : level + 1;
        insertScore(getPlayerName(), turn.score);
        saveState(-1);
    }

    /** The game is over: the score enters the high-score table, which is shown next. */
    private void endTheGame() {
        levelWon = true;
        showResults(players[0].totalScore);
        players[0].score = players[0].totalScore;
        insertScore(getPlayerName(), players[0].score);
        level = 19;
        saveState(-1);
        replaceTop(4);
    }

    private void showResults(int score) {
        // In the order of the statusText rows.
        int[] values = { level, pulls, board.rowCount, score, players[0].score };
        for (int i = 0; i < values.length; i++) {
            statusText[i] = String.valueOf(values[i]).toCharArray();
        }
    }

    /** Wins an award: it is saved, or after a challenge, whose end restores the saved game. */
    private void award(int flag, boolean won) {
        // Each award is won once; an award already held shows no popup.
        if (won && !achievementFlags[flag]) {
            achievementFlags[flag] = true;
            challengeAwards |= 1 << flag;
            showPopup(flag);
            saveState(-1);
        }
    }

    /** Shows that an award was won. */
    public void showPopup(int award) {
        // Shown for 2500 ms, counted down by updateGame.
        awardPopup.value = 2500;
        int index = 0;
        while (index < AWARDS.length && AWARDS[index] != award) {
            index++;
        }
        // Flag 12 is at index 4, so its name is label 85; a flag not in AWARDS gets an empty name.
        popupName = index < AWARDS.length ? textOf(81 + index, null, 1) : new char[0];
    }

    /** The bonus: state 17 loads it, and the level counts as won. */
    public void showScoreDialog() {
        replaceTop(17);
    }

    /** Opens the in-game menu. */
    public void clearPending() {
        pushState(7);
    }

    /** State 17 without the bonus: the level's images go, and the game goes on. */
    public void releaseImages() {
        Board.bgImage = null;
        replaceTop(8);
    }

    /** @return the font of the floating points */
    public Board createFont() {
        return largeFont;
    }

    // ---------------------------------------------------------------- the in-game menu (screen 39)

    public Board buildPage(int id) {
        char[][] messages = getMessages();
        startPage(id, -2, textOf(7, messages, 0), -2, -1, getSelectCommand(), getBackCommand());
        // Row 0 only in the fast setting; its data value 0 resumes the game.
        if (fastMode) {
            addRow(id, 0, textOf(150, messages, 0), null, -1);
        }
        addRow(id, 1, textOf(soundOn ? 27 : 28, messages, 0), null, -1);
        addRow(id, 2, textOf(151, messages, 0), null, -1);
        return finishPage();
    }

    public void onBoardAction(Board page, int id) {
        int choice = page.getDataValue();
        if (choice == 0) {
            popState();
        } else if (choice == 1) {
            setSoundOn(!soundOn);
            flush(-1);
            int selected = page.getSelectedIndex();
            // The page is built again so the sound row shows its new label; the selection is kept.
            setScreen(39);
            menuBoard.setSelectedIndex(selected);
        } else {
            // The menu is closed before the game screen is replaced.
            popState();
            replaceTop(3);
        }
    }

    /** The right soft key: back where the menu was opened. */
    public void onPageAction(int id, Object label) {
        popState();
    }

    // ---------------------------------------------------------------- drawing

    int blockWidth() {
        // Three blocks take a third of the screen: at 176 px wide a block is 19 px and the tower
        // 57 px.
        return width / 9;
    }

    int blockX(int c) {
        // Centres the three blocks: at 176 px, block 0 starts at 88 - 28 = 60.
        return (width >> 1) - (3 * blockWidth() >> 1) + c * blockWidth();
    }

    int rowHeight() {
        // At most 12 px; dividing by at least 20 rows keeps a short tower from growing taller
        // rows. Height 208 with 14 px lines gives (208 - 42) / 20 = 8.
        return Math.min(12, (height - 3 * getSmallFont().getLineHeight()) / Math.max(board.rowCount, 20));
    }

    int rowY(int r) {
        // Rows count upwards from just above the bottom line of text.
        return height - getSmallFont().getLineHeight() - 4 - (r + 1) * rowHeight();
    }

    public void paintBoard(Graphics g) {
        Board font = getSmallFont();
        char[][] messages = getMessages();
        g.setColor(SKY_COLORS[board.stage]);
        g.fillRect(0, 0, width, height);
        g.setColor(0x505028);
        g.fillRect(0, rowY(0) + rowHeight(), width, height);
        int w = blockWidth();
        int h = rowHeight();
        for (int r = 0; r < board.rowCount; r++) {
            // The fall grows with time squared and with the row; row 0 stays put. At 1000 ms row
            // 10 drops 250 px.
            int fall = gameState == 7 && r > 0 ? timer * timer * r / 40000 : 0;
            for (int c = 0; c < 3; c++) {
                Board block = board.rows[r].cells[c];
                if (block != null) {
                    // A block takes the colour of the row it stands in now, not of the row it came
                    // from.
                    g.setColor(block.bonusKind != 0 ? SPECIAL_COLORS[block.bonusKind - 1] : ROW_COLORS[board.rows[r].value - 1]);
                    // Odd rows drift right and even rows left, by half the fall.
                    g.fillRect(blockX(c) + ((r & 1) * 2 - 1) * fall / 2, rowY(r) + fall, w - 1, h - 1);
                }
            }
        }
        if (gameState == 8 || gameState == 15) {
            g.setColor(0xFFFFFF);
            // White frame round the selected row, red double frame round the selected block.
            g.drawRect(blockX(0) - 2, rowY(cursorIndex) - 1, 3 * w + 2, h);
            g.setColor(0xFF2020);
            g.drawRect(blockX(column), rowY(cursorIndex), w - 2, h - 2);
            g.drawRect(blockX(column) + 1, rowY(cursorIndex) + 1, w - 4, h - 4);
        }
        g.setColor(0xFFFFFF);
        char[] title = level == 20 ? textOf(147, messages, 0) : textOf(146, messages, 0);
        drawLine(g, font, title, level, 2, 2, 20);
        drawLine(g, font, textOf(148, messages, 0), players[0].totalScore, width - 2, 2, 24);
        drawLine(g, font, textOf(149, messages, 0), Math.max(target - pulls, 0), 2, 2 + font.getLineHeight(), 20);
        char[] note = board.multiplierMode == 0 ? null : board.multiplierMode == 1 ? "x1/2".toCharArray() : "x2".toCharArray();
        // The risk replaces the multiplier note, and only for a block that could be pulled.
        if (showRisk && cursorIndex < board.rowCount - 2 && board.rows[cursorIndex].cells[column] != null) {
            note = String.valueOf(board.evaluate(column == 1 ? 0 : 1, cursorIndex, column, chance)).toCharArray();
        }
        if (note != null) {
            font.drawText(g, note, note.length, width - 2, 2 + font.getLineHeight(), 24);
        }
        if (gameState == 17) {
            GameTurn turn = players[0];
            char[] points = String.valueOf(turn.lastBonus).toCharArray();
            g.setColor(0xFFFF40);
            createFont().drawText(g, points, points.length, turn.scoreX, turn.scoreY - font.getLineHeight(), 17);
        }
        if (awardPopup.value > 0) {
            char[] won = textOf(145, messages, 0);
            char[] name = popupName;
            int top = height / 3;
            g.setColor(0x202040);
            g.fillRect(10, top, width - 20, 3 * font.getLineHeight());
            g.setColor(0xFFFF40);
            font.drawText(g, won, won.length, width >> 1, top + (font.getLineHeight() >> 1), 17);
            font.drawText(g, name, name.length, width >> 1, top + 3 * font.getLineHeight() / 2, 17);
        }
        g.setColor(0xFFFFFF);
        if (demoMode) {
            char[] demo = textOf(39, messages, 0);
            font.drawText(g, demo, demo.length, 1, height - font.getLineHeight(), 20);
        }
        drawFooter(g, null, textOf(23, messages, 0));
    }

    /** Draws a text with its %0 filled in. */
    private void drawLine(Graphics g, Board font, char[] text, int value, int x, int y, int anchor) {
        // Only the first wrapped line is drawn.
        char[] line = wrapText(font, text, width, new char[][] { String.valueOf(value).toCharArray() })[0];
        font.drawText(g, line, line.length, x, y, anchor);
    }
}
