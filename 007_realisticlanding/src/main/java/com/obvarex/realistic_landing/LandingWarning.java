/*
 * Cautions the landing HUD can show, each with a translation key and an ARGB colour. NONE means
 * there is no caution, so the HUD shows the surface name instead, and the energy tape uses the
 * phase colour.
 */
package com.obvarex.realistic_landing;

public enum LandingWarning {
    NONE("", 0xFFAEB3A8),
    FLARE("realistic_landing.warning.flare", 0xFFFFD45A),
    EARLY_FLARE("realistic_landing.warning.early_flare", 0xFFFFB05A),
    LATE_FLARE("realistic_landing.warning.late_flare", 0xFFFF786E),
    TOO_FAST("realistic_landing.warning.too_fast", 0xFFFFB05A),
    TOO_SLOW("realistic_landing.warning.too_slow", 0xFFFF786E),
    /**
     * SINK_RATE, STALL and GROUND_LOOP are the only warnings whose arrival rings the HUD's bell.
     */
    SINK_RATE("realistic_landing.warning.sink_rate", 0xFFFF625C),
    SIDE_DRIFT("realistic_landing.warning.side_drift", 0xFFFF9A4A),
    STALL("realistic_landing.warning.stall", 0xFFFF4E48),
    UNEVEN_GROUND("realistic_landing.warning.uneven_ground", 0xFFFFB05A),
    SKID("realistic_landing.warning.skid", 0xFFFFB05A),
    GROUND_LOOP("realistic_landing.warning.ground_loop", 0xFFFF625C),
    GO_AROUND("realistic_landing.warning.go_around", 0xFFFF4E48),
    GEAR_UP("realistic_landing.warning.gear_up", 0xFFFF6572);

    public final String translationKey;
    public final int color;

    LandingWarning(String translationKey, int color) {
        this.translationKey = translationKey;
        this.color = color;
    }
}
