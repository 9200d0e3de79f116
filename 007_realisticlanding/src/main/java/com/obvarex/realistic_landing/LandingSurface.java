/*
 * Ground types, each with a rolling resistance and factors for braking and sideways grip. PAVED
 * has the highest grip at 1.00, ROUGH less and SLIPPERY the least.
 */
package com.obvarex.realistic_landing;

public enum LandingSurface {
    PAVED("realistic_landing.surface.paved", 0.0012f, 1.00f, 1.00f),
    ROUGH("realistic_landing.surface.rough", 0.0034f, 0.68f, 0.62f),
    SLIPPERY("realistic_landing.surface.slippery", 0.0005f, 0.24f, 0.20f);

    public final String translationKey;
    public final float rollingResistance;
    public final float brakingGrip;
    public final float lateralGrip;

    LandingSurface(String translationKey, float rollingResistance, float brakingGrip, float lateralGrip) {
        this.translationKey = translationKey;
        this.rollingResistance = rollingResistance;
        this.brakingGrip = brakingGrip;
        this.lateralGrip = lateralGrip;
    }
}
