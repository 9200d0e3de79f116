/*
 * Decides from precomputed facts whether a targeting profile may choose a target. NONE and invalid
 * targets are refused first, then owners, passengers and friendlies unless friendly fire is on;
 * after that the profile picks which kind of target qualifies.
 */
package com.obvarex.aerial_rockets;

public final class TargetingProfileRules {
    private TargetingProfileRules() {
    }

    public static boolean accepts(TargetingProfile profile, TargetFacts target) {
        if (profile == TargetingProfile.NONE || target.invalid()) return false;
        if (!target.friendlyFire() && (target.ownerOrPassenger() || target.friendly())) return false;
        return switch (profile) {
            case NONE -> false;
            // Excludes players, aircraft and anything riding an aircraft; decorative entities
            // count only when explicitly included.
            case GENERAL_ENTITY -> !target.player() && !target.aircraft() && !target.ridingAircraft()
                    && ((target.living() && !target.decorative()) || (target.decorative() && target.explicitlyIncluded()));
            case AIRCRAFT_ONLY -> target.aircraft();
            // Players who are spectating, in creative or riding an aircraft are not valid targets.
            case PLAYER_ONLY -> target.player() && !target.spectator() && !target.creative() && !target.ridingAircraft();
        };
    }

    public record TargetFacts(boolean player, boolean aircraft, boolean living, boolean decorative,
                              boolean explicitlyIncluded, boolean ridingAircraft, boolean spectator,
                              boolean creative, boolean invalid, boolean ownerOrPassenger,
                              boolean friendly, boolean friendlyFire) {
    }
}
