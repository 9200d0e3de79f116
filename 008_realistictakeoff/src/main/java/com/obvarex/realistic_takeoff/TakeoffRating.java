/*
 * Grades a takeoff score into five bands, each with a display colour. NONE, with an empty key,
 * marks that no rating exists, and fromScore never returns it.
 */
package com.obvarex.realistic_takeoff;

public enum TakeoffRating {
    NONE("", 0xFFAEB3A8),
    EXCELLENT("realistic_takeoff.rating.excellent", 0xFF77E6A1),
    GOOD("realistic_takeoff.rating.good", 0xFFA8DF77),
    FAIR("realistic_takeoff.rating.fair", 0xFFFFD45A),
    POOR("realistic_takeoff.rating.poor", 0xFFFF9A4A),
    UNSAFE("realistic_takeoff.rating.unsafe", 0xFFFF625C);

    public final String translationKey;
    public final int color;

    TakeoffRating(String translationKey, int color) {
        this.translationKey = translationKey;
        this.color = color;
    }

    /**
     * Bands are checked from the top down and each threshold is inclusive: 92 gives EXCELLENT, 91
     * gives GOOD, and anything below 38, negatives included, gives UNSAFE.
     */
    public static TakeoffRating fromScore(int score) {
        if (score >= 92) {
            return EXCELLENT;
        }
        if (score >= 78) {
            return GOOD;
        }
        if (score >= 60) {
            return FAIR;
        }
        if (score >= 38) {
            return POOR;
        }
        return UNSAFE;
    }
}
