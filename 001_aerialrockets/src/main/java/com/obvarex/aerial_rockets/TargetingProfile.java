package com.obvarex.aerial_rockets;

/**
 * What a seeker accepts as a target. NONE marks a profile without a seeker.
 */
public enum TargetingProfile {
    NONE("NONE"),
    AIRCRAFT_ONLY("AIRCRAFT"),
    GENERAL_ENTITY("ENTITY"),
    PLAYER_ONLY("PLAYER");

    private final String hudLabel;

    TargetingProfile(String hudLabel) {
        this.hudLabel = hudLabel;
    }

    public String hudLabel() {
        return hudLabel;
    }
}
