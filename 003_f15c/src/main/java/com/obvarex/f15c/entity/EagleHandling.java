package com.obvarex.f15c.entity;

public final class EagleHandling {
    private EagleHandling() {
    }

    /** NaN clamps to the minimum. */
    public static float clamp(float value, float min, float max) {
        return value >= min ? Math.min(max, value) : min;
    }

    /** Smoothstep of the argument clamped to 0..1. */
    public static float smooth(float value) {
        float t = clamp(value, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }
}
