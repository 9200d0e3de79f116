package com.obvarex.f15c.entity;

import net.minecraft.util.Mth;

public final class FighterControlSurfaces {
    private FighterControlSurfaces() {
    }

    /** Control input as a surface deflection from -1 to 1; NaN or infinite input is neutral. */
    public static float input(float value) {
        return Float.isFinite(value) ? Mth.clamp(value, -1.0F, 1.0F) : 0.0F;
    }
}
