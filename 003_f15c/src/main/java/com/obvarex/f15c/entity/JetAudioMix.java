package com.obvarex.f15c.entity;

import net.minecraft.util.Mth;

/** Gain and pitch of the three jet layers (0 rumble, 1 turbine, 2 afterburner), and Doppler. */
public final class JetAudioMix {
    /** Speed of sound in blocks per tick (343 m/s at 20 ticks per second). */
    private static final float SOUND_SPEED = 17.15F;

    private JetAudioMix() {
    }

    public static float gain(int layer, float power, float wet) {
        float p = Mth.clamp(power, 0.0F, 1.0F);
        float w = Mth.clamp(wet, 0.0F, 1.0F);
        return switch (layer) {
            case 0 -> p * (0.7F + 0.3F * p) + 0.25F * w;
            case 1 -> 0.9F * p * (float) Math.sqrt(p);
            default -> w * (0.6F + 0.4F * p) * 1.2F;
        };
    }

    public static float pitch(int layer, float power) {
        float p = Mth.clamp(power, 0.0F, 1.0F);
        return switch (layer) {
            case 0 -> 0.6F + 0.4F * p;
            case 1 -> 0.7F + 0.65F * p;
            default -> 0.85F + 0.2F * p;
        };
    }

    /** Pitch factor for a radial speed (positive closing); limited to half the speed of sound. */
    public static float doppler(float radialSpeed) {
        if (!Float.isFinite(radialSpeed)) {
            return 1.0F;
        }
        float v = Mth.clamp(radialSpeed, -0.5F * SOUND_SPEED, 0.5F * SOUND_SPEED);
        return SOUND_SPEED / (SOUND_SPEED - v);
    }
}
