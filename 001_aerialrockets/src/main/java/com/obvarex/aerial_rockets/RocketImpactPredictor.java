/*
 * Estimates where a rocket fired now from a vehicle would hit a block. predict reuses a cached
 * Prediction for under three ticks. Otherwise calculate steps a simulated missile tick by tick
 * through ignition delay, boost, sustain and coast, clipping each step against block colliders. A
 * new impact point near the previous one is blended toward it. The weak-keyed cache is shared by
 * all calls under the class lock.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.InventoryVehicleEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Slightly smoothed ballistic preview. It mirrors the missile's boost, sustain and coast drag rules
 * and caches the result for a few ticks.
 */
public final class RocketImpactPredictor {
    private static final Map<InventoryVehicleEntity, CachedPrediction> CACHE = new WeakHashMap<>();

    private RocketImpactPredictor() {
    }

    public static synchronized Prediction predict(InventoryVehicleEntity vehicle) {
        CachedPrediction cached = CACHE.get(vehicle);
        // The same three-tick window applies, and null predictions are cached too.
        if (cached != null && vehicle.tickCount - cached.vehicleTick() < 3) {
            return cached.prediction();
        }

        Prediction prediction = calculate(vehicle);
        CACHE.put(vehicle, new CachedPrediction(vehicle.tickCount, prediction));
        return prediction;
    }

    private static Prediction calculate(InventoryVehicleEntity vehicle) {
        Vector3f rawForward = vehicle.getForwardDirection();
        Vec3 forward = new Vec3(rawForward.x(), rawForward.y(), rawForward.z()).normalize();
        // The shot starts 1.72 blocks ahead of the box center, with a launch speed of 2.35 blocks
        // per tick plus the vehicle's own motion.
        Vec3 start = vehicle.getBoundingBox().getCenter().add(forward.scale(1.72));
        Vec3 velocity = forward.scale(2.35).add(vehicle.getSpeedVector());
        // A zero velocity is rejected here because each step divides by speed.
        if (velocity.lengthSqr() < 1.0E-6) return null;

        AerialRocketsConfig config = AerialRocketsAddon.CONFIG;
        Vec3 point = start;
        double travelled = 0.0;
        HitResult impact = null;
        int impactTick = 0;

        // The simulation stops after 240 ticks or once the configured max range has been
        // travelled; with no hit, the result is null.
        for (int tick = 0; tick < 240 && travelled < config.maxRange; ++tick) {
            double speed = velocity.length();
            if (speed < 0.001) break;

            // The phases only rescale the speed and never turn it, so the predicted path is a
            // straight line. Speed is unchanged before ignition, gains boost or sustain
            // acceleration each tick capped at the maximum speed, then is multiplied by the coast
            // drag. For example, 2.35 plus a boost of 0.2 with a cap of 4 becomes 2.55.
            if (tick >= config.ignitionDelayTicks && tick < config.ignitionDelayTicks + config.boostTicks) {
                velocity = velocity.scale(Math.min(config.maximumMissileSpeed, speed + config.boostAcceleration) / speed);
            } else if (tick < config.ignitionDelayTicks + config.boostTicks + config.sustainTicks
                    && tick >= config.ignitionDelayTicks + config.boostTicks) {
                velocity = velocity.scale(Math.min(config.maximumMissileSpeed, speed + config.sustainAcceleration) / speed);
            } else if (tick >= config.ignitionDelayTicks + config.boostTicks + config.sustainTicks) {
                velocity = velocity.scale(config.coastDrag);
            }

            Vec3 next = point.add(velocity);
            // Only block collision shapes stop the path; fluids are not counted as hits.
            HitResult stepHit = vehicle.level().clip(new ClipContext(
                    point, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, vehicle));
            if (stepHit.getType() != HitResult.Type.MISS) {
                impact = stepHit;
                // impactTick counts the steps taken, including the one that hit.
                impactTick = tick + 1;
                break;
            }

            travelled += point.distanceTo(next);
            point = next;
        }
        if (impact == null) return null;

        Vec3 rawImpact = impact.getLocation();
        // The cache still holds the previous call's entry here, because predict stores the new one
        // only after calculate returns.
        CachedPrediction previous = CACHE.get(vehicle);
        if (previous != null && previous.prediction() != null) {
            Vec3 oldImpact = previous.prediction().position();
            // Within 32 blocks, the point moves 46% of the way from the old impact toward the new
            // one: an old x of 0 and a new x of 10 gives 4.6. Larger jumps are taken as they are.
            if (oldImpact.distanceToSqr(rawImpact) < 32.0 * 32.0) {
                rawImpact = oldImpact.lerp(rawImpact, 0.46);
            }
        }

        double distance = start.distanceTo(rawImpact);
        // Distance is measured from the launch point to the smoothed point, and the tick count is
        // at least 1.
        return new Prediction(rawImpact, distance, Math.max(1, impactTick));
    }

    public record Prediction(Vec3 position, double distance, int ticksToImpact) {
    }

    private record CachedPrediction(int vehicleTick, Prediction prediction) {
    }
}
