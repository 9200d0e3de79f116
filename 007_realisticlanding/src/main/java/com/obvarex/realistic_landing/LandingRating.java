/*
 * Landing grades, each with a translation key, an ARGB colour and a severity rank from 0 for NONE
 * to 5 for SEVERE.
 */
package com.obvarex.realistic_landing;

public enum LandingRating {
    NONE("", 0xFFAEB3A8, 0),
    SMOOTH("realistic_landing.rating.smooth", 0xFF77E6A1, 1),
    GOOD("realistic_landing.rating.good", 0xFFA8DF77, 2),
    FIRM("realistic_landing.rating.firm", 0xFFFFD45A, 3),
    HARD("realistic_landing.rating.hard", 0xFFFF9A4A, 4),
    SEVERE("realistic_landing.rating.severe", 0xFFFF625C, 5);

    public final String translationKey;
    public final int color;
    public final int severity;

    LandingRating(String translationKey, int color, int severity) {
        this.translationKey = translationKey;
        this.color = color;
        this.severity = severity;
    }

    /**
     * Thresholds are checked from the top, so the first match wins: 92 or more is SMOOTH, 85 is
     * GOOD, 59 is HARD and anything under 38 is SEVERE. NONE is never returned.
     */
    public static LandingRating fromScore(int score) {
        if (score >= 92) {
            return SMOOTH;
        }
        if (score >= 78) {
            return GOOD;
        }
        if (score >= 60) {
            return FIRM;
        }
        if (score >= 38) {
            return HARD;
        }
        return SEVERE;
    }
}
