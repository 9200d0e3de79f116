/*
 * Picks the single most pressing guided missile homing on a vehicle and describes it for warnings.
 * findPriority returns a cached answer when one exists for the vehicle's current tick. Otherwise
 * scan gathers live guided rockets inside the configured warning range whose target id is this
 * vehicle. assess turns each of them into a Threat with bearing, closing speed and time to impact,
 * and urgency ranks them. The cache is split by client or server side, and both public methods
 * lock on the class.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.VehicleEntity;

import java.util.Comparator;
import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Client/server-shared tactical assessment for guided missiles seeking the local vehicle.
 */
public final class IncomingMissileTracker {
    private static final SideScopedCache<VehicleEntity, CachedThreat> CACHE = new SideScopedCache<>();

    private IncomingMissileTracker() {}

    public static synchronized Threat findPriority(VehicleEntity vehicle) {
        CachedThreat cached = CACHE.on(vehicle.level().isClientSide()).get(vehicle);
        // A hit requires the stored tick to equal the current tickCount, so calls within one tick
        // share one scan; a null threat is cached too, because the record itself is non-null.
        if (cached != null && cached.vehicleTick() == vehicle.tickCount) {
            return cached.threat();
        }

        Threat threat = scan(vehicle);
        CACHE.on(vehicle.level().isClientSide()).put(vehicle, new CachedThreat(vehicle.tickCount, threat));
        return threat;
    }

    private static Threat scan(VehicleEntity vehicle) {
        double range = AerialRocketsAddon.CONFIG.incomingWarningRange;
        AABB search = vehicle.getBoundingBox().inflate(range);
        List<RocketEntity> missiles = vehicle.level().getEntitiesOfClass(
            RocketEntity.class,
            search,
            rocket -> !rocket.isRemoved()
                && rocket.profile().guided()
                && rocket.targetEntityId() == vehicle.getId());

        // Every Threat carries the total missile count; with no matching missiles the result is
        // null.
        return missiles.stream()
            .map(missile -> assess(vehicle, missile, missiles.size()))
            .min(Comparator.comparingDouble(IncomingMissileTracker::urgency)
                .thenComparingDouble(Threat::distance))
            .orElse(null);
    }

    private static Threat assess(VehicleEntity vehicle, RocketEntity missile, int threatCount) {
        Vec3 toMissile = missile.position().subtract(vehicle.position());
        double distance = toMissile.length();
        Vector3f rawForward = vehicle.getForwardDirection();
        Vector3f rawRight = vehicle.getRightDirection();
        Vec3 forward = new Vec3(rawForward.x(), rawForward.y(), rawForward.z()).normalize();
        Vec3 right = new Vec3(rawRight.x(), rawRight.y(), rawRight.z()).normalize();
        // At zero distance the direction becomes zero, so the division is avoided and atan2(0, 0)
        // gives a bearing of 0.
        Vec3 direction = distance > 0.001 ? toMissile.scale(1.0 / distance) : Vec3.ZERO;
        // Bearing is 0 dead ahead, positive to the right and near ±180 behind; a missile straight
        // off the right side gives 90.
        double bearing = Math.toDegrees(Math.atan2(direction.dot(right), direction.dot(forward)));

        Vec3 relativeVelocity = missile.getDeltaMovement().subtract(vehicle.getDeltaMovement());
        // Closing speed in blocks per tick is the part of relative velocity pointing toward the
        // vehicle; a receding missile is clamped to 0.
        double closingPerTick = Math.max(0.0, -relativeVelocity.dot(direction));
        // Seconds are ticks divided by 20: 40 blocks closing at 2 blocks per tick is 20 ticks, or
        // 1 second.
        double timeToImpact = closingPerTick > 0.01 ? distance / closingPerTick / 20.0 : Double.POSITIVE_INFINITY;

        // The suggested countermeasure follows the seeker type; an unguided profile gets null.
        CountermeasureEntity.CountermeasureKind defense = switch (missile.profile().targetingProfile()) {
            case AIRCRAFT_ONLY -> CountermeasureEntity.CountermeasureKind.FLARE;
            case PLAYER_ONLY, GENERAL_ENTITY -> CountermeasureEntity.CountermeasureKind.CHAFF;
            case NONE -> null;
        };

        return new Threat(
            missile,
            missile.profile(),
            distance,
            bearing,
            Math.min(99.0, timeToImpact),
            closingPerTick * 20.0,
            threatCount,
            defense);
    }

    private static double urgency(Threat threat) {
        // A real impact time under the 99-second cap ranks by seconds. Capped or infinite times
        // rank after every such threat at 100 plus distance/20, so 200 blocks scores 110.
        if (Double.isFinite(threat.timeToImpactSeconds()) && threat.timeToImpactSeconds() < 99.0) {
            return threat.timeToImpactSeconds();
        }
        return 100.0 + threat.distance() / 20.0;
    }

    public static void clear(VehicleEntity vehicle) {
        synchronized (IncomingMissileTracker.class) {
            CACHE.on(vehicle.level().isClientSide()).remove(vehicle);
        }
    }

    public record Threat(
        RocketEntity missile,
        MissileProfile profile,
        double distance,
        double bearingDegrees,
        double timeToImpactSeconds,
        double closingSpeedBlocksPerSecond,
        int threatCount,
        CountermeasureEntity.CountermeasureKind recommendedCountermeasure) {
        /**
         * Maps the targeting profile to the short seeker name shown in the warning.
         */
        public String seekerLabel() {
            return switch (profile.targetingProfile()) {
                case AIRCRAFT_ONLY -> "AIRCRAFT";
                case PLAYER_ONLY -> "PLAYER";
                case GENERAL_ENTITY -> "ENTITY";
                case NONE -> "UNKNOWN";
            };
        }
    }

    private record CachedThreat(int vehicleTick, Threat threat) {}
}
