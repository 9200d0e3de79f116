/*
 * Lists the takeoff warnings, each pairing a translation key with a packed colour and a
 * TakeoffWarningSeverity. Some colours are shared, for example by RUNWAY_EDGE, RUNWAY_SHORT and
 * SINK_RATE, so colour alone does not identify a warning; severity is what groups them into
 * levels.
 */
package com.obvarex.realistic_takeoff;

public enum TakeoffWarning {
    /**
     * NONE carries severity NONE and marks the absence of an active warning rather than a message
     * to show.
     */
    NONE("", 0xFFAEB3A8, TakeoffWarningSeverity.NONE),
    TAKEOFF_POWER("realistic_takeoff.warning.takeoff_power", 0xFFFFD45A, TakeoffWarningSeverity.ADVISORY),
    LOW_ACCELERATION("realistic_takeoff.warning.low_acceleration", 0xFFFFB05A, TakeoffWarningSeverity.CAUTION),
    RUNWAY_EDGE("realistic_takeoff.warning.runway_edge", 0xFFFF625C, TakeoffWarningSeverity.CRITICAL),
    RUNWAY_SHORT("realistic_takeoff.warning.runway_short", 0xFFFF625C, TakeoffWarningSeverity.CRITICAL),
    ROUGH_RUNWAY("realistic_takeoff.warning.rough_runway", 0xFFFFB05A, TakeoffWarningSeverity.ADVISORY),
    SLIPPERY_RUNWAY("realistic_takeoff.warning.slippery_runway", 0xFF799CE8, TakeoffWarningSeverity.CAUTION),
    DIRECTIONAL_CONTROL("realistic_takeoff.warning.directional_control", 0xFFFF9A4A, TakeoffWarningSeverity.CAUTION),
    ROTATE("realistic_takeoff.warning.rotate", 0xFFFFD45A, TakeoffWarningSeverity.ADVISORY),
    EARLY_ROTATION("realistic_takeoff.warning.early_rotation", 0xFFFF786E, TakeoffWarningSeverity.CAUTION),
    OVER_ROTATION("realistic_takeoff.warning.over_rotation", 0xFFFF786E, TakeoffWarningSeverity.CAUTION),
    TAIL_STRIKE("realistic_takeoff.warning.tail_strike", 0xFFFF4E48, TakeoffWarningSeverity.CRITICAL),
    LOW_ENERGY("realistic_takeoff.warning.low_energy", 0xFFFF786E, TakeoffWarningSeverity.CRITICAL),
    SINK_RATE("realistic_takeoff.warning.sink_rate", 0xFFFF625C, TakeoffWarningSeverity.CRITICAL),
    LOW_CLIMB("realistic_takeoff.warning.low_climb", 0xFFFFB05A, TakeoffWarningSeverity.CAUTION),
    REJECTED("realistic_takeoff.warning.rejected", 0xFFFF9A4A, TakeoffWarningSeverity.ADVISORY);

    /**
     * Key used to look up the localized warning text.
     */
    public final String translationKey;
    /**
     * Packed as 0xAARRGGBB; every constant uses alpha 0xFF, so all of them are fully opaque.
     */
    public final int color;
    /**
     * Level the warning belongs to.
     */
    public final TakeoffWarningSeverity severity;

    TakeoffWarning(String translationKey, int color, TakeoffWarningSeverity severity) {
        this.translationKey = translationKey;
        this.color = color;
        this.severity = severity;
    }
}
