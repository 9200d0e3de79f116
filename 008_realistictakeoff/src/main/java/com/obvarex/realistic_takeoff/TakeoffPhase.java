/*
 * Takeoff stages shown by the HUD, each with the translation key of its header label; FLIGHT has
 * an empty key and doubles as the idle state.
 */
package com.obvarex.realistic_takeoff;

public enum TakeoffPhase {
    READY("realistic_takeoff.hud.ready"),
    ROLL("realistic_takeoff.hud.roll"),
    ROTATE("realistic_takeoff.hud.rotate"),
    LIFTOFF("realistic_takeoff.hud.liftoff"),
    CLIMB("realistic_takeoff.hud.climb"),
    REJECTED("realistic_takeoff.hud.rejected"),
    FLIGHT("");

    public final String translationKey;

    TakeoffPhase(String translationKey) {
        this.translationKey = translationKey;
    }
}
