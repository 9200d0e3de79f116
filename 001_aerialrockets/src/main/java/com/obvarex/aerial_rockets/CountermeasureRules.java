package com.obvarex.aerial_rockets;

/**
 * Which decoys fool which seekers, how often a rocket looks for decoys, and the chance that one
 * decoy pulls the seeker away.
 */
public final class CountermeasureRules {
    /**
     * A rocket checks for decoys at most once per this many ticks of its life.
     */
    private static final int CHECK_INTERVAL_TICKS = 2;

    private CountermeasureRules() {
    }

    /**
     * Flares fool the infrared aircraft seeker; chaff fools the entity and player seekers.
     */
    public static boolean accepts(TargetingProfile profile, boolean flare) {
        return switch (profile) {
            case AIRCRAFT_ONLY -> flare;
            case GENERAL_ENTITY, PLAYER_ONLY -> !flare;
            case NONE -> false;
        };
    }

    /**
     * The first check starts from Integer.MIN_VALUE, so the gap is taken in long arithmetic: an int
     * subtraction would wrap negative and no decoy would ever be checked.
     */
    public static boolean checkDue(int lifeTicks, int lastCheckTick) {
        return (long) lifeTicks - lastCheckTick >= CHECK_INTERVAL_TICKS;
    }

    /**
     * Strength scaled by the decoy's freshness, its alignment with the nose, its nearness, whether
     * it sits closer than the target, the target's manoeuvring and (inversely) the target's own
     * signature. Chaff blooms over its first 6 ticks, a flare over 3. Always in 0..1.
     */
    public static double diversionChance(boolean flare, double strength, int decoyAge, double decoyDistance,
                                         double effectiveRange, double alignment, double targetDistance,
                                         double maneuver, double signature) {
        double lifetime = Math.max(1, AerialRocketsAddon.CONFIG.countermeasureLifetimeTicks);
        double bloom = clamp((decoyAge + 1) / (flare ? 3.0 : 6.0), 0.0, 1.0);
        double freshness = clamp(1.0 - decoyAge / lifetime, 0.0, 1.0);
        double nearness = 1.0 - clamp(decoyDistance / Math.max(0.001, effectiveRange), 0.0, 1.0);
        double inFront = decoyDistance < targetDistance ? 1.0 : 0.7;
        double chance = strength * bloom * (0.35 + 0.65 * freshness) * alignment * (0.5 + 0.5 * nearness) * inFront
                * (0.75 + 0.25 * clamp(maneuver, 0.0, 1.0)) * (1.25 - 0.5 * clamp(signature, 0.0, 1.0));
        return clamp(chance, 0.0, 1.0);
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
