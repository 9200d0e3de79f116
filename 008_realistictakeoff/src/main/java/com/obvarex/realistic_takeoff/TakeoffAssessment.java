/*
 * Turns measurements from one takeoff into a score from 0 to 100, a rating and a tip translation
 * key. Each measurement passes through a smoothstep curve to become a capped penalty in one of
 * four groups: runway, rotation, control and climb. The rounded group penalties are subtracted
 * from 100, and the largest group chooses the tip.
 */
package com.obvarex.realistic_takeoff;

public record TakeoffAssessment(
        int score,
        TakeoffRating rating,
        int runwayPenalty,
        int rotationPenalty,
        int controlPenalty,
        int climbPenalty,
        String tipTranslationKey
) {
    /**
     * Zero score with the NONE rating and the none tip key.
     */
    public static final TakeoffAssessment NONE = new TakeoffAssessment(
            0,
            TakeoffRating.NONE,
            0,
            0,
            0,
            0,
            "realistic_takeoff.tip.none"
    );

    public static TakeoffAssessment assess(
            float runwayRatio,
            float rotationSpeedRatio,
            float rotationRate,
            float lateralSpeed,
            float centrelineDeviation,
            float headingDeviation,
            float liftoffSpeedRatio,
            float climbRate,
            float tailStrikeSeverity
    ) {
        // Penalises runway use that is away from 0.92 in either direction. Within 0.18 of it there
        // is no penalty, and at a distance of 0.95 or more the full 18 apply. Example: a ratio of
        // 0.5 gives a distance of 0.42, progress 0.24/0.77 ≈ 0.312, eased ≈ 0.231, so 4 points.
        int runwayPenalty = Math.round(scalePenalty(Math.abs(runwayRatio - 0.92F), 0.18F, 0.95F, 18.0F));

        float rotationError = Math.abs(rotationSpeedRatio - 1.0F);
        // A rate between 0.35 and 5.5 is free. Outside that band, the error is the distance past
        // the nearer bound.
        float rotationRateError = rotationRate < 0.35F
                ? 0.35F - rotationRate
                : rotationRate > 5.5F ? rotationRate - 5.5F : 0.0F;
        // Tail-strike severity adds 18 points per unit with no cap here, so this group can exceed
        // 27.
        int rotationPenalty = Math.round(
                scalePenalty(rotationError, 0.06F, 0.42F, 19.0F)
                        + scalePenalty(rotationRateError, 0.0F, 5.0F, 8.0F)
                        + tailStrikeSeverity * 18.0F
        );

        // Capped at 24, even though the three parts together can reach 28.
        int controlPenalty = Math.round(Math.min(24.0F,
                scalePenalty(lateralSpeed, 0.025F, 0.24F, 10.0F)
                        + scalePenalty(centrelineDeviation, 0.7F, 7.0F, 10.0F)
                        + scalePenalty(headingDeviation, 2.5F, 24.0F, 8.0F)
        ));

        // Only shortfalls count: a liftoff above 0.9 or a climb rate above 0.045 adds nothing.
        float liftoffDeficit = Math.max(0.0F, 0.9F - liftoffSpeedRatio);
        float climbDeficit = Math.max(0.0F, 0.045F - climbRate);
        int climbPenalty = Math.round(
                scalePenalty(liftoffDeficit, 0.0F, 0.42F, 14.0F)
                        + scalePenalty(climbDeficit, 0.0F, 0.06F, 11.0F)
        );

        // Clamped at zero, because the group caps already sum to 94 before the uncapped
        // tail-strike term is added.
        int score = Math.max(0, 100 - runwayPenalty - rotationPenalty - controlPenalty - climbPenalty);
        TakeoffRating rating = TakeoffRating.fromScore(score);
        String tip = "realistic_takeoff.tip.good";
        int largest = Math.max(Math.max(runwayPenalty, rotationPenalty), Math.max(controlPenalty, climbPenalty));
        // A largest penalty of 2 or less keeps the good tip. Ties resolve in the order rotation,
        // control, climb, so runway gets the tip only when it is strictly the largest.
        if (largest > 2) {
            if (rotationPenalty == largest) {
                tip = tailStrikeSeverity > 0.05F
                        ? "realistic_takeoff.tip.tail_strike"
                        : "realistic_takeoff.tip.rotation";
            } else if (controlPenalty == largest) {
                tip = "realistic_takeoff.tip.centreline";
            } else if (climbPenalty == largest) {
                tip = "realistic_takeoff.tip.climb";
            } else {
                tip = "realistic_takeoff.tip.runway";
            }
        }
        return new TakeoffAssessment(score, rating, runwayPenalty, rotationPenalty, controlPenalty,
                climbPenalty, tip);
    }

    /**
     * Returns 0 up to safe and maximum at or beyond severe, with an eased curve in between.
     * Example: a value halfway between the thresholds gives progress 0.5, which eases to 0.5.
     */
    private static float scalePenalty(float value, float safe, float severe, float maximum) {
        if (value <= safe) {
            return 0.0F;
        }
        // The 0.0001 floor keeps equal or inverted thresholds from dividing by zero or giving
        // negative progress.
        float progress = Math.min(1.0F, (value - safe) / Math.max(0.0001F, severe - safe));
        // Smoothstep easing between the safe and severe thresholds.
        progress = progress * progress * (3.0F - 2.0F * progress);
        return progress * maximum;
    }
}
