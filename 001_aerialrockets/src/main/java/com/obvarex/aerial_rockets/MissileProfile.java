/*
 * Enumerates the rocket kinds, each with a serialized id, a short HUD name, a targeting profile,
 * an accent color and an ammunition item. Lookup by number matches serializedId rather than the
 * enum ordinal, so the ids may have gaps and the constants can be reordered. Whether a rocket
 * homes on a seeker target depends only on its targeting profile.
 */
package com.obvarex.aerial_rockets;

import net.minecraft.world.item.Item;

/**
 * The three guided missile families plus the unguided standard rocket.
 */
public enum MissileProfile {
    /**
     * Serialized ids must stay unique, because byOrdinal returns the first constant that matches.
     */
    STANDARD(0, "STD", TargetingProfile.NONE, 13025188),
    AIRCRAFT_ONLY(4, "AIR", TargetingProfile.AIRCRAFT_ONLY, 13194814),
    GENERAL_ENTITY(7, "ENT", TargetingProfile.GENERAL_ENTITY, 12819269),
    PLAYER_ONLY(8, "PLY", TargetingProfile.PLAYER_ONLY, 10509252),
    /**
     * Flies to the coordinate saved on its pod instead of following a seeker target.
     */
    COORDINATE(9, "CRD", TargetingProfile.NONE, 16765018);

    private final int serializedId;
    private final String hudName;
    private final TargetingProfile targetingProfile;
    private final int accentColor;

    MissileProfile(int serializedId, String hudName, TargetingProfile targetingProfile, int accentColor) {
        this.serializedId = serializedId;
        this.hudName = hudName;
        this.targetingProfile = targetingProfile;
        this.accentColor = accentColor;
    }

    public int serializedId() {
        return serializedId;
    }

    public String hudName() {
        return hudName;
    }

    public TargetingProfile targetingProfile() {
        return targetingProfile;
    }

    public int accentColor() {
        return accentColor;
    }

    /**
     * Only a NONE targeting profile is unguided: STANDARD, and COORDINATE, which has no seeker.
     */
    public boolean guided() {
        return targetingProfile != TargetingProfile.NONE;
    }

    /**
     * True only for COORDINATE, which guided() reports as false, so coordinate flight has to be
     * checked separately.
     */
    public boolean coordinateGuided() {
        return this == COORDINATE;
    }

    /**
     * Every profile reports itself as explosive.
     */
    public boolean explosive() {
        return true;
    }

    /**
     * The switch must cover every constant to compile, and each call fetches the item through its
     * supplier.
     */
    public Item ammunitionItem() {
        return switch (this) {
            case STANDARD -> AerialRocketsAddon.STANDARD_ROCKET.get();
            case AIRCRAFT_ONLY -> AerialRocketsAddon.HOMING_ROCKET.get();
            case GENERAL_ENTITY -> AerialRocketsAddon.AIR_TO_GROUND_MISSILE.get();
            case PLAYER_ONLY -> AerialRocketsAddon.PLAYER_SEEKING_MISSILE.get();
            case COORDINATE -> AerialRocketsAddon.COORDINATE_MISSILE.get();
        };
    }

    /**
     * Despite the name, this matches serializedId; an unknown id such as 5 falls back to STANDARD.
     */
    public static MissileProfile byOrdinal(int serializedId) {
        for (MissileProfile profile : values()) {
            if (profile.serializedId == serializedId) {
                return profile;
            }
        }
        return STANDARD;
    }
}
