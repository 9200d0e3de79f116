/*
 * Steers a coordinate-guided missile one tick at a time through climb, cruise, dive and departure
 * phases, and replays that steering to predict the time to impact. plan picks a phase from the
 * missile's altitude, horizontal distance, height above the target and heading, then returns a
 * unit direction. Outside a dive that direction turns at most 2.3 degrees of yaw and 1.2 degrees
 * of pitch per call; a dive turns up to 2.6 degrees in 3D. estimateTicks feeds plan's returned
 * phase back into the next call, and turn is the rate-limited rotation both rely on.
 */
package com.obvarex.aerial_rockets;

import net.minecraft.world.phys.Vec3;

public final class CoordinateFlight {
    public enum Phase { CLIMB, CRUISE, DIVE, DEPARTURE }
    public record Step(Vec3 direction, Phase phase) { }

    private CoordinateFlight() { }

    public static Step plan(Vec3 position, Vec3 velocity, Vec3 launch, Vec3 launchHeading, Vec3 target, double cruise, Phase phase) {
        // A minimum pitch of 0 and terminalClear true mean the climb pitch comes only from
        // geometry and a dive is never vetoed.
        return plan(position, velocity, launch, launchHeading, target, cruise, phase, 0.0, true);
    }

    public static Step plan(Vec3 position, Vec3 velocity, Vec3 launch, Vec3 launchHeading, Vec3 target, double cruise, Phase phase,
                            double minimumClimbPitch, boolean terminalClear) {
        Vec3 toTarget = target.subtract(position);
        // Distance is horizontal only; the height difference is handled separately through drop.
        double distance = Math.sqrt(toTarget.x * toTarget.x + toTarget.z * toTarget.z);
        Phase requested = phase;
        // Climb ends within 3 blocks below cruise altitude, e.g. cruise 200 switches at y 197.
        if (phase == Phase.CLIMB && position.y >= cruise - 3.0) phase = Phase.CRUISE;
        double drop = Math.max(0.0, position.y - target.y);
        Vec3 flatTarget = new Vec3(toTarget.x, 0, toTarget.z).normalize();
        Vec3 flatVelocity = new Vec3(velocity.x, 0, velocity.z).normalize();
        if (phase == Phase.DIVE && !terminalClear) phase = Phase.CRUISE;
        // Departure ends once the missile is far enough out, e.g. drop 100 gives max(256, 274) +
        // 128 = 402 blocks.
        if (phase == Phase.DEPARTURE && distance > Math.max(256.0, drop * 2.1 + 64.0) + 128.0) phase = Phase.CRUISE;
        // A dive starts only from a requested cruise, so a climb converted above cannot dive this
        // tick. It also needs near-level flight within 8 blocks of cruise and a heading within
        // about 32 degrees of the target (dot over 0.85). The distance must lie between drop and
        // max(192, 2.1·drop + 64), e.g. 100 to 274 blocks for drop 100.
        if (terminalClear && requested == Phase.CRUISE && Math.abs(position.y - cruise) < 8.0 && Math.abs(velocity.normalize().y) < 0.11
                && distance >= drop && distance <= Math.max(192.0, drop * 2.1 + 64.0) && flatVelocity.dot(flatTarget) > 0.85) {
            phase = Phase.DIVE;
        }
        // Too close and not pointed at the target: fly straight out along the current heading
        // until the departure limit above, then cruise back.
        if (phase == Phase.CRUISE && distance < Math.max(128.0, drop) && flatVelocity.dot(flatTarget) < 0.85) phase = Phase.DEPARTURE;
        if (phase == Phase.DIVE) return new Step(turn(velocity, toTarget, Math.toRadians(2.6)), phase);

        Vec3 yaw; double pitch;
        if (phase == Phase.CLIMB) {
            yaw = new Vec3(launchHeading.x, 0, launchHeading.z).normalize();
            if (yaw.lengthSqr() < 0.01) yaw = flatTarget;
            double climb = Math.max(2.0, cruise - position.y);
            // The run is climb / tan 35° but at least 48 blocks. A climb of 20 gives atan(20/48),
            // about 22.6°; large climbs settle at 35°.
            double requiredPitch = Math.atan2(climb, Math.max(48.0, climb / Math.tan(Math.toRadians(35.0))));
            // The caller's minimum is capped at 52 degrees and then acts only as a floor.
            pitch = Math.max(Math.min(Math.toRadians(52.0), minimumClimbPitch), requiredPitch);
        } else if (phase == Phase.CRUISE || phase == Phase.DEPARTURE) {
            yaw = phase == Phase.DEPARTURE ? flatVelocity : flatTarget;
            // Cruise aims at cruise altitude 96 blocks ahead, clamped to ±0.14 rad (about 8°).
            pitch = Math.max(-0.14, Math.min(0.14, Math.atan2(cruise - position.y, 96.0)));
        } else {
            yaw = flatTarget;
            pitch = Math.atan2(toTarget.y, Math.max(0.01, distance));
        }

        // With no horizontal motion, the yaw turn starts from the launch heading instead.
        if (flatVelocity.lengthSqr() < 0.01) flatVelocity = new Vec3(launchHeading.x, 0, launchHeading.z).normalize();
        Vec3 horizontal = turn(flatVelocity, yaw, Math.toRadians(2.3));
        double currentPitch = Math.asin(Math.max(-1.0, Math.min(1.0, velocity.normalize().y)));
        double step = Math.toRadians(1.2);
        currentPitch += Math.max(-step, Math.min(step, pitch - currentPitch));
        Vec3 direction = new Vec3(horizontal.x * Math.cos(currentPitch), Math.sin(currentPitch), horizontal.z * Math.cos(currentPitch)).normalize();
        return new Step(direction, phase);
    }

    /**
     * Returns the tick at which the simulated dive comes within 2.5 blocks of the target (6.25
     * squared), or -1 if the remaining lifetime runs out first.
     */
    public static int estimateTicks(Vec3 position, Vec3 velocity, Vec3 launch, Vec3 launchHeading, Vec3 target,
                              double cruise, Phase startPhase, int missileAge, AerialRocketsConfig config) {
        Phase phase = startPhase;
        int remaining = Math.max(0, config.coordinateLifetimeTicks - missileAge);
        for (int tick = 0; tick < remaining; tick++) {
            int age = missileAge + tick;
            double acceleration = age < config.ignitionDelayTicks ? 0.0
                    : age < config.ignitionDelayTicks + config.boostTicks ? config.boostAcceleration : config.sustainAcceleration;
            // Speed grows by the phase acceleration and is capped at the configured maximum;
            // before ignition the acceleration is zero.
            double speed = Math.min(config.maximumMissileSpeed, velocity.length() + acceleration);
            if (age >= config.ignitionDelayTicks) {
                Step step = plan(position, velocity, launch, launchHeading, target, cruise, phase);
                phase = step.phase();
                // Steered speed never drops below 0.6, so the simulation keeps moving.
                velocity = step.direction().scale(Math.max(0.6, speed));
            } else {
                velocity = velocity.normalize().scale(speed);
            }
            if (phase == Phase.DIVE && position.distanceToSqr(target) < 6.25) return tick;
            position = position.add(velocity);
        }
        return -1;
    }

    /**
     * Rotates current toward desired by at most maximum radians in the plane they span. It returns
     * desired exactly when that is already within reach, or when current has no length.
     */
    public static Vec3 turn(Vec3 current, Vec3 desired, double maximum) {
        Vec3 from = current.normalize();
        Vec3 to = desired.normalize();
        if (from.lengthSqr() < 0.01) return to;
        double dot = Math.max(-1.0, Math.min(1.0, from.dot(to)));
        double angle = Math.acos(dot);
        if (angle <= maximum) return to;
        Vec3 side = to.subtract(from.scale(dot));
        // Opposite vectors leave no side component, so a horizontal perpendicular is used; for a
        // vertical from, the x axis is used.
        if (side.lengthSqr() < 1.0E-8) side = new Vec3(-from.z, 0, from.x);
        if (side.lengthSqr() < 1.0E-8) side = new Vec3(1, 0, 0);
        return from.scale(Math.cos(maximum)).add(side.normalize().scale(Math.sin(maximum))).normalize();
    }
}
