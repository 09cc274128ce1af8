/*
 * Checks two Board rules on hand-built towers: isCandidate, which says whether a block may be
 * pulled, and evaluate, which scores how risky a pull is. The tower helper builds the boards
 * directly, so no game is needed to reach these states.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The tower's rules in Board: which block can be pulled and how risky a pull is. */
public class TowerRulesTest {
    /** A tower of rows given as "xxx" (x a block, . none), bottom first. */
    static Board tower(String... rows) {
        // Board serves as tower, row and block alike; only rows, rowCount and cells are set, and a
        // non-null cell is a block.
        Board board = new Board();
        board.rows = new Board[rows.length];
        board.rowCount = rows.length;
        for (int r = 0; r < rows.length; r++) {
            board.rows[r] = new Board();
            board.rows[r].cells = new Board[3];
            for (int c = 0; c < 3; c++) {
                // Each row string needs at least three characters; any character other than 'x'
                // leaves the cell empty.
                board.rows[r].cells[c] = rows[r].charAt(c) == 'x' ? new Board() : null;
            }
        }
        return board;
    }

    @Test
    public void aRowStandsOnItsMiddleOrOnBothSides() {
        Board board = tower("xxx", "xx.", ".xx", "x.x", "x..", ".x.");
        for (int c = 0; c < 3; c++) {
            assertTrue("any block of a full row", board.isCandidate(0, c, false));
        }
        assertTrue("a side beside the middle", board.isCandidate(1, 0, false));
        assertFalse("the middle with one side", board.isCandidate(1, 1, false));
        assertFalse("a missing block", board.isCandidate(1, 2, true));
        assertTrue(board.isCandidate(2, 2, false));
        assertFalse("a side without the middle", board.isCandidate(3, 0, false));
        // With the last argument true, a side block may be pulled even when the middle is gone.
        assertTrue("relaxed: a side without the middle", board.isCandidate(3, 0, true));
        assertFalse("a row's last block, even relaxed", board.isCandidate(4, 0, true));
        assertFalse(board.isCandidate(5, 1, true));
    }

    @Test
    public void theRiskGrowsWithTheBlocksMissingBelowAndAFallingRowIsHigh() {
        Board board = tower("x.x", "xx.", "xxx", "xxx");
        assertEquals("the chance and two blocks missing below", 7, board.evaluate(0, 3, 1, 5));
        assertEquals("pulled sideways", 4, board.evaluate(1, 2, 0, 0));
        int falling = board.evaluate(0, 0, 0, 0);
        assertEquals("the row falls", 30, falling);
        // A pull scoring 27 or more counts as high: the falling row's 30 crosses it, while the
        // same pull as the first check with last argument 0 stays below it.
        assertTrue("27 and above is high", falling >= 27 && board.evaluate(0, 3, 1, 0) < 27);
    }
}
