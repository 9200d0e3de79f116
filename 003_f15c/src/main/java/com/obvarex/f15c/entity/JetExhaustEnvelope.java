package com.obvarex.f15c.entity;

import net.minecraft.util.Mth;

/** Visible afterburner level: lights quickly and dies away more slowly, sampled between ticks. */
public final class JetExhaustEnvelope {
    private static final float ATTACK = 1.0F / 6.0F;
    private static final float RELEASE = 1.0F / 14.0F;

    private float previous;
    private float current;

    public void tick(boolean active) {
        previous = current;
        current = Mth.approach(current, active ? 1.0F : 0.0F, active ? ATTACK : RELEASE);
    }

    /** The partial tick is clamped here, since some callers pass it unclamped. */
    public float sample(float partialTick) {
        return Mth.lerp(EagleHandling.clamp(partialTick, 0.0F, 1.0F), previous, current);
    }
}
