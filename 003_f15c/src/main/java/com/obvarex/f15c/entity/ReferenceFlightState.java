package com.obvarex.f15c.entity;

/** Flight state the shared jet renderer and audio read from every fighter. */
public interface ReferenceFlightState {
    boolean isAfterburnerActive();

    float getAfterburnerVisualLevel(float partialTick);

    float getAfterburnerVisualLength(float partialTick);

    float getLandingGearDeployment(float partialTick);

    float getWheelRotation(float partialTick, float wheelRadius);

    float getVisualRollControl(float partialTick);

    float getVisualPitchControl(float partialTick);

    float getVisualRudderControl(float partialTick);
}
