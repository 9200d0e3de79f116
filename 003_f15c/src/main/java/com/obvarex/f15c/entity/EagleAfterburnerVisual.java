package com.obvarex.f15c.entity;

import net.minecraft.util.Mth;

/** Afterburner plume shape: its length follows the level, its radius and length flicker. */
public final class EagleAfterburnerVisual {
    private EagleAfterburnerVisual() {
    }

    /** Eases toward the level; a burner that is switching off trails at 70% of it. */
    public static float length(float previous, float level, boolean active) {
        float target = Mth.clamp(level, 0.0F, 1.0F) * (active ? 1.0F : 0.7F);
        return previous + (target - previous) * 0.3F;
    }

    /** Radial scale around 1, pulsing; the phase puts two nozzles out of step. */
    public static float radius(float time, float phase) {
        return 1.0F + 0.04F * Mth.sin((time + phase * 10.0F) * 1.7F);
    }

    /** Axial scale: the plume length with a faster flicker. */
    public static float axial(float length, float time, float phase) {
        return Math.max(0.0F, length) * (1.0F + 0.06F * Mth.sin((time + phase * 10.0F) * 2.3F));
    }
}
