/*
 * Grades a shot at the current homing lock into one Assessment that carries a HUD label and color.
 * The checks run in a fixed order: no target, not yet locked, too close, near the range limit, and
 * then a weighted score that picks optimal, good or marginal.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.VehicleEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Tactical assessment of whether a shot at the current lock is worth taking, shown on the weapon HUD.
 */
public final class LaunchEnvelope {
    private LaunchEnvelope() {
    }

    public static Assessment assess(
        VehicleEntity source,
        HomingLockManager.LockSnapshot lock
    ) {
        Entity target = lock.target();
        if (target == null) {
            return Assessment.NO_TARGET;
        }
        if (!lock.locked()) {
            return Assessment.HOLD_FOR_LOCK;
        }

        Vec3 sourcePoint = source.getBoundingBox().getCenter();
        Vec3 targetPoint = target.getBoundingBox().getCenter();
        Vec3 separation = targetPoint.subtract(sourcePoint);
        double distance = separation.length();
        // The minimum distance is the larger of 16 blocks and 1.45 times the arming distance; an
        // arming distance of 20 gives 29.
        double safeDistance = Math.max(16.0, AerialRocketsAddon.CONFIG.armingDistance * 1.45);
        if (distance <= safeDistance) {
            return Assessment.TOO_CLOSE;
        }

        // Useful range is the smaller of the configured max range and the lock range of the
        // profile; anything past 92% of it is reported as low energy.
        double usefulRange = Math.min(
            AerialRocketsAddon.CONFIG.maxRange,
            HomingTargeting.lockRange(lock.profile()));
        if (distance >= usefulRange * 0.92) {
            return Assessment.LOW_ENERGY;
        }

        Vec3 lineOfSight = distance > 0.001 ? separation.scale(1.0 / distance) : Vec3.ZERO;
        Vec3 relativeVelocity = target.getDeltaMovement().subtract(source.getDeltaMovement());
        // Positive when the target is moving away along the line of sight, negative when it is
        // closing.
        double openingSpeed = relativeVelocity.dot(lineOfSight);

        double rangeFactor = clamp(1.0 - (distance / usefulRange), 0.0, 1.0);
        // Gives 0.6 with no relative motion, rises to 1 as the target closes, and reaches 0 once
        // it opens at about 1.33 blocks per tick.
        double motionFactor = clamp(0.6 - openingSpeed * 0.45, 0.0, 1.0);
        // The weights sum to 1. For example, a signal of 1.0, a range factor of 0.5 and a motion
        // factor of 0.6 give 0.5 + 0.175 + 0.09 = 0.765, which is OPTIMAL.
        double score = lock.signal() * 0.50 + rangeFactor * 0.35 + motionFactor * 0.15;
        if (score >= 0.75) {
            return Assessment.OPTIMAL;
        }
        if (score >= 0.56) {
            return Assessment.GOOD;
        }
        return Assessment.MARGINAL;
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    public enum Assessment {
        /**
         * The colors are packed int values for the HUD; HOLD_FOR_LOCK and MARGINAL share the same
         * one.
         */
        NO_TARGET("NO TARGET", -5722723),
        HOLD_FOR_LOCK("HOLD FOR LOCK", -14275),
        TOO_CLOSE("TOO CLOSE", -46792),
        LOW_ENERGY("LOW ENERGY", -34248),
        MARGINAL("MARGINAL SHOT", -14275),
        GOOD("GOOD SHOT", -6560913),
        OPTIMAL("OPTIMAL SHOT", -10034557);

        private final String label;
        private final int color;

        Assessment(String label, int color) {
            this.label = label;
            this.color = color;
        }

        public String label() {
            return label;
        }

        public int color() {
            return color;
        }
    }
}
