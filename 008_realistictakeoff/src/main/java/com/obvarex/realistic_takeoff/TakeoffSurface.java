/*
 * Ground types under the aircraft, each with a translation key and four tuning factors for rolling
 * resistance, grip and runway distance. PAVED is the baseline, with factors of one.
 */
package com.obvarex.realistic_takeoff;

public enum TakeoffSurface {
    PAVED("realistic_takeoff.surface.paved", 0.001f, 1f, 1.00f, 1f),
    ROUGH("realistic_takeoff.surface.rough", 0.0038f, 0.72f, 0.64f, 1.24f),
    SLIPPERY("realistic_takeoff.surface.slippery", 0.0005f, 0.80f, 0.24f, 1.14f);

    public final String translationKey;
    public final float rollingResistance;
    public final float accelerationGrip;
    public final float lateralGrip;
    public final float runwayDistanceFactor;

    TakeoffSurface(String translationKey, float rollingResistance, float accelerationGrip,
                   float lateralGrip, float runwayDistanceFactor) {
        this.translationKey = translationKey;
        this.rollingResistance = rollingResistance;
        this.accelerationGrip = accelerationGrip;
        this.lateralGrip = lateralGrip;
        this.runwayDistanceFactor = runwayDistanceFactor;
    }
}
