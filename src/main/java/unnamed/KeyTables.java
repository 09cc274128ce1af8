/*
 * Holds static constants: a key computed once by Board.derive when the class loads, two 16-entry
 * int tables and two 6-entry ones.
 */
package unnamed;

public final class KeyTables extends Board {

    public static final int KEY = Board.derive(1459000, 3);

    static public int[] PROBE_DELTAS =
            {25, 16, 9, 4, 2, 0, 1, 1, 0, -1, -2, 1, 5, 12, 20, 27};
    static public int[] PROBE_WEIGHTS =
            {9, 7, 7, 9, 11, 12, 16, 17, 16, 15, 12, 10, 8, 7, 7, 9};

    static public int[] keyBlockA = {-95, 1, -47, -28, -27, -23};
    static public int[] keyBlockB = {5, 8, -14, -17, -58, -53};
}
