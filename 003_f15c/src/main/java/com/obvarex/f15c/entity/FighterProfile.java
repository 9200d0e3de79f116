package com.obvarex.f15c.entity;

/**
 * Per-type handling: the share of groundRotationSpeed at which the nose may rotate on the wheels,
 * the camera follow distance, and the engine spool steps.
 */
public enum FighterProfile {
    EAGLE(1.00F, 11.0D, 80.0F),
    FALCON(0.92F, 9.5D, 72.0F),
    GRIFFIN(0.88F, 9.0D, 70.0F),
    FULCRUM(0.96F, 10.0D, 76.0F),
    SUPER_HORNET(1.00F, 10.5D, 78.0F),
    TOMCAT(1.08F, 12.0D, 90.0F),
    LIGHTNING(0.96F, 10.0D, 74.0F),
    TYPHOON(0.92F, 10.0D, 70.0F),
    SUPER_FLANKER(1.05F, 11.5D, 84.0F);

    public final float groundRotationRatio;
    public final double cameraDistance;
    public final float engineSpoolSteps;

    FighterProfile(float groundRotationRatio, double cameraDistance, float engineSpoolSteps) {
        this.groundRotationRatio = groundRotationRatio;
        this.cameraDistance = cameraDistance;
        this.engineSpoolSteps = engineSpoolSteps;
    }
}
