package com.obvarex.orecasino;

import java.util.function.IntUnaryOperator;

/**
 * Rules of the ore hunt: a 4x4 board with a number of TNT tiles set by the risk. Each safe tile
 * raises the return by the fair odds of having survived so far, less the house edge, up to 16
 * times the wager.
 */
public final class OreHuntRules {
    public static final int TILES = 16;
    /** TNT tiles for the low, medium and high risk. */
    public static final int[] MINES = {3, 5, 8};

    private OreHuntRules() {}

    public static int mines(int risk) {
        return MINES[Math.max(0, Math.min(MINES.length - 1, risk))];
    }

    /**
     * Return after revealed safe tiles. Before the first tile it is the wager itself; after that it
     * is wager times the product of (16 - k) / (16 - mines - k), cut by edge percent, rounded down
     * and capped at 16 times the wager.
     */
    public static int payout(int wager, int mines, int revealed, int edgePercent) {
        if (revealed <= 0) return wager;
        double multiplier = 1D;
        for (int k = 0; k < revealed && k < TILES - mines; k++)
            multiplier *= (double) (TILES - k) / (TILES - mines - k);
        long value = (long) Math.floor(wager * multiplier * (100 - edgePercent) / 100D);
        return (int) Math.max(0, Math.min(16L * wager, value));
    }

    /** A 16-bit mask with exactly mines bits set; random.applyAsInt(bound) draws 0..bound-1. */
    public static int board(int mines, IntUnaryOperator random) {
        int board = 0;
        for (int placed = 0; placed < mines; placed++) {
            int pick = random.applyAsInt(TILES - placed);
            for (int i = 0; i < TILES; i++)
                if ((board & 1 << i) == 0 && pick-- == 0) { board |= 1 << i; break; }
        }
        return board;
    }

    /** Chance in percent that the next tile is safe, given how many safe tiles are already open. */
    public static double nextSafeChance(int mines, int revealed) {
        int hidden = TILES - revealed;
        return hidden <= 0 ? 0D : Math.max(0, hidden - mines) * 100D / hidden;
    }
}
