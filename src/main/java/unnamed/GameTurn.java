/*
 * Chooses and scores a computer-driven turn on the shared BlockGameCanvas. nextMove gathers
 * eligible board cells, draws one at random (bonus cells may be rejected by per-kind percentages),
 * derives weight, phase and variant from the pick and issues a command through handleKey.
 * handleKey, tryMove and rollResult turn random rolls into command 3 or 7, shaped by steps,
 * limitN, minRoll and maxRoll. scoreRound computes the points of a finished round, sets nextState
 * and switches the canvas to state 17; tick then moves the score text and finally applies
 * nextState or hides the turn.
 */
package unnamed;

public final class GameTurn {
    int missLimit; // 达到该尝试次数后改用指令 8
    /**
     * Shared by every GameTurn and dereferenced by nextMove, handleKey, activeCommand, tick,
     * tryMove and scoreRound, so it must be set before any of them runs.
     */
    static BlockGameCanvas game;
    public boolean active; // 行动激活
    public boolean pendingWait;
    public boolean moved;
    /**
     * collectCandidates writes both arrays at the same index, so each needs room for (rowCount -
     * 2) * 3 entries.
     */
    int[][] candidates; // 候选位置：[0] 行，[1] 列

    int candidateCount; // 候选数量
    int steps;
    int minRoll; // 最小/最大随机值
    int maxRoll;
    int weight; // 权重
    int weightCopy;
    int limitN;
    int tries; // 尝试次数
    boolean firstMove = true;
    boolean enabled;
    int pickRow; // 选中的行
    int pickCol; // 选中的列
    int command; // 行动指令
    int phase;
    int delayTicks;
    int frame;
    public int nextState; // 计时结束后切换到的状态
    int cursor;
    int counter;
    public int scoreX; // 得分显示位置 x
    public int scoreY; // 得分显示位置 y
    int lastBonus; // 本回合得分
    int totalScore; // 累计得分
    int score;
    boolean retry;
    boolean extraRound;
    int variant;
    /**
     * Indexed by bonus kind minus one. Each value is a percentage compared with a roll of 0 to 99,
     * so 0 never triggers and 100 or more always does.
     */
    int chances[]; // 各效果类型触发率

    public final int nextMove(boolean reset) {
        firstMove = BlockGameCanvas.demoMode;

        // A reset rebuilds the pool with strict rules first and falls back to relaxed rules only
        // when the strict scan finds nothing; without a reset, drawing continues from what earlier
        // calls left.
        if (reset) {
            extraRound = false;
            tries = 0;
            collectCandidates(false);
            retry = false;
            if (candidateCount == 0) {
                collectCandidates(true);
            }
        }

        if (candidateCount > 0) {
            int index = GameMenuCanvas.randomInt(candidateCount);
            pickRow = candidates[0][index];
            pickCol = candidates[1][index];
            // Swap-remove: the last candidate fills the drawn slot, so the pool shrinks by one
            // without keeping its order.
            candidates[0][index] = candidates[0][candidateCount - 1];
            candidates[1][index] = candidates[1][candidateCount - 1];
            candidateCount--;
            int kind = game.board.rows[pickRow].cells[pickCol].bonusKind;
            boolean skip = false;
            if (kind != 0) {
                skip = rollChance(kind - 1);
            }

            // 被跳过时从剩余候选中重新抽取
            while (skip && candidateCount > 0) {
                index = GameMenuCanvas.randomInt(candidateCount);
                pickRow = candidates[0][index];
                pickCol = candidates[1][index];
                candidates[0][index] = candidates[0][candidateCount - 1];
                candidates[1][index] = candidates[1][candidateCount - 1];
                skip = false;
                candidateCount--;
                kind = game.board.rows[pickRow].cells[pickCol].bonusKind;
                if (kind != 0) {
                    skip = rollChance(kind - 1);
                }
            }
        }

        // Ranges from 5 when the pick is on the cursor row down to 2 at distance 54, using integer
        // division: distance 27 gives 2 + 81 / 54 = 3.
        weightCopy = weight = 2 + 3 * (54 - Math.abs(pickRow - game.cursorIndex)) / 54;
        if (pickCol == 1) {
            phase = 0;
        } else {
            phase = GameMenuCanvas.randomInt(2);
        }

        moved = false;
        if (this.phase == 0) {
            variant = 1;
            if (GameMenuCanvas.randomInt(2) == 0) {
                variant = 2;
            }
        } else {
            variant = 3;
        }

        if (tries >= missLimit) {
            this.handleKey(8);
            extraRound = true;
        } else {
            this.handleKey(0);
        }

        // Packs the row into the low byte and the column above it, e.g. row 5, column 2 gives 5 |
        // 512 = 517.
        return pickRow | (pickCol << 8);
    }

    /**
     * Scans rows 0 to rowCount - 3 and columns 0 to 2; with two rows or fewer the pool stays
     * empty.
     */
    private void collectCandidates(boolean relaxed) {
        candidateCount = 0;
        int rowLimit = game.board.rowCount - 2;
        for (int i = 0; i < rowLimit; ++i) {
            for (int j = 0; j < 3; ++j) {
                if (game.board.isCandidate(i, j, relaxed)) {
                    candidates[0][candidateCount] = i;
                    candidates[1][candidateCount] = j;
                    candidateCount++;
                }
            }
        }
    }

    public final void setChance(int type, int chance) {
        // type is 1-based, matching the kind - 1 index that rollChance receives.
        chances[type - 1] = chance;
    }

    /**
     * Does nothing unless enabled. Key 1 rolls 0 to 99 against the selected difficulty and
     * re-enters with the result (3 or 7), which then overwrites command; key 2 also clears cursor;
     * any other key only stores command.
     */
    public final void handleKey(int key) {
        if (enabled) {
            command = key;
            switch (key) {
                case 1:
                    int roll = GameMenuCanvas.randomInt(100);
                    int difficulty = game.selectedDifficulty;
                    key = rollResult(difficulty, roll);
                    handleKey(key);
                    break;
                case 2:
                    cursor = -1;
                    return;
            }
        }
    }

    /**
     * Treats the rows as a ring: it compares the direct distance from cursorIndex to pickRow with
     * the distance the other way around and returns -1 when they coincide, 15 when the shorter way
     * counts upward and 16 when it counts downward, the direct way winning ties. With 10 rows,
     * cursor 8 and pick 2, the direct 6 exceeds the wrap 4, giving 15.
     */
    final int activeCommand() {
        int result;

        int current = game.cursorIndex;
        if (current >= pickRow) {
            if (current <= pickRow) {
                return -1;
            }

            if (current - pickRow <= game.board.rowCount - current + pickRow) {
                result = 16;
            } else {
                result = 15;
            }
        } else if (pickRow - current <= game.board.rowCount - pickRow + current) {
            result = 15;
        } else {
            result = 16;
        }
        return result;
    }

    /**
     * After scoreRound sets delayTicks 12 and frame 3, calls 1 to 12 lower scoreY by 4 on calls 4,
     * 8 and 12 (12 in all) and call 13 ends the display.
     */
    public final void tick(boolean hideOnly) {
        delayTicks--;
        if (delayTicks < 0) {
            if (hideOnly) {
                active = false;
            } else {
                game.setState(nextState);
            }
        } else {
            frame--;
            if (frame < 0) {
                frame = 3;
                scoreY -= 4;
            }
        }
    }

    /**
     * True with a probability of chances[type] percent.
     */
    private boolean rollChance(int type) {
        int chance;
        int roll = GameMenuCanvas.randomInt(100);
        chance = chances[type];
        return roll < chance;
    }

    /**
     * Only outcome 3 issues command 0 and reports success.
     */
    final boolean tryMove(int chance, int roll) {
        int outcome;

        outcome = rollResult(game.board.evaluate(phase, pickRow, pickCol, chance), roll);

        if (outcome == 3) {
            handleKey(0);
            return true;
        } else {
            return false;
        }
    }

    /**
     * With an empty pool the result is always 3. Otherwise chance 27 or more counts as high. While
     * steps is below limitN, a low chance gives 3 and a high one 7. After that, a low chance gives
     * 3 only when roll exceeds maxRoll, and a high one gives 3 only when roll is below minRoll,
     * then also setting pendingWait without counting a step. Each other path gives 7.
     */
    private int rollResult(int chance, int roll) {
        if (candidateCount > 0) {
            boolean high = chance >= 27;
            pendingWait = false;

            if (limitN > steps) {
                if (!high) {
                    steps++;
                    return 3;
                }
            } else if (!high) {
                if (roll > maxRoll) {
                    steps++;
                    return 3;
                }
            } else if (roll < minRoll) {
                pendingWait = true;
                return 3;
            }
            return 7;
        }
        steps++;
        return 3;
    }

    public final void scoreRound(int row, int count, boolean cleared) {
        // 根据倍率模式确定得分倍数与百分比基准
        int multiplier = 1;
        Board board = game.board;
        int hundredBase = 1; // 百分比计算基准
        int mode = board.multiplierMode;
        // Mode 1 halves and mode 2 doubles the points (50 or 200 over a base of 100); any other
        // mode leaves a factor of 1.
        if (mode != 1) {
            if (mode == 2) {
                hundredBase = 100;
                multiplier = 200;
            }
        } else {
            multiplier = 50;
            hundredBase = 100;
        }

        if (!cleared) {
            int lineFactor = 1; // 行类型奖励系数
            if (count != 1) {
                int rowType = board.rows[row].value;
                if (rowType != 1) {
                    if (rowType == 2) {
                        lineFactor = 2;
                    }
                } else {
                    lineFactor = 3;
                }
            }
            // Example: mode 1, row value 2, more than one row, row 4, stage 1 gives 50 * 2 * 200 /
            // 100 + 25 + 200 = 425.
            lastBonus = multiplier * lineFactor * 200 / hundredBase + (row + 1) * 5 + game.board.stage * 200;
            totalScore += lastBonus;

            nextState = 8;
            if (BlockGameCanvas.demoMode) {
                nextState = 15;
            }
        } else {
            // A cleared board pays 20 per row, plus one extra row when the last row's value is 3;
            // with mode 0 and 10 rows that is 200.
            int last = board.rowCount - 1;
            int rowsCounted;
            if (board.rows[last].value == 3) {
                rowsCounted = last + 2;
            } else {
                rowsCounted = last + 1;
            }
            lastBonus = multiplier * 20 * rowsCounted / hundredBase;
            totalScore += lastBonus;

            nextState = 9;
            // Resetting the mode here means a multiplier applies to a clearing only once.
            board.multiplierMode = 0;
        }

        Board anchor = board.anchor;
        scoreX = anchor.value;
        char[] digits = Integer.toString(lastBonus).toCharArray();
        int halfWidth = game.createFont().measureWidth(digits, digits.length) >> 1;
        // When scoreX is smaller than half the width of the digits it is moved right by that half
        // width.
        if (this.scoreX < halfWidth) {
            scoreX = scoreX + halfWidth;
        }
        scoreY = anchor.y;
        delayTicks = 12;
        frame = 3;
        // delayTicks and frame must be set before the state switch, since tick counts them down
        // from here.
        game.setState(17);
    }
}
