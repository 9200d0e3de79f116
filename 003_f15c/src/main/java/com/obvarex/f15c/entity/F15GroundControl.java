package com.obvarex.f15c.entity;

import net.minecraft.util.Mth;

/** Pitch and support of a fighter rolling on its wheels (pitch in degrees, negative is nose up). */
public final class F15GroundControl {
    /** Largest nose-up attitude on the main gear before the tail would strike. */
    private static final float MAX_ROTATION = 12.0F;
    /** Degrees the attitude may change per tick on the wheels. */
    private static final float STEP = 1.5F;

    private F15GroundControl() {
    }

    /**
     * Below the rotation speed the nose wheel stays down. Above it, pulling back (negative input)
     * lifts the nose, with authority growing until twice the rotation speed; pushing never lowers
     * the nose below level.
     */
    public static float pitch(float previousPitch, float input, float speed, float rotationSpeed) {
        float authority = rotationSpeed > 0.0F ? EagleHandling.clamp((speed - rotationSpeed) / rotationSpeed, 0.0F, 1.0F) : 0.0F;
        float target = Math.min(0.0F, EagleHandling.clamp(input, -1.0F, 1.0F)) * MAX_ROTATION * authority;
        float start = Float.isFinite(previousPitch) ? previousPitch : 0.0F;
        return Mth.approach(start, target, STEP);
    }

    /**
     * The gear carries the aircraft when it is at least 95% down and either touches the ground, or
     * sits within 0.05 of it while not climbing.
     */
    public static boolean supported(boolean touch, float deployment, double verticalSpeed, double clearance) {
        if (!(deployment >= 0.95F)) {
            return false;
        }
        return touch || (clearance <= 0.05D && verticalSpeed <= 0.0D);
    }
}
