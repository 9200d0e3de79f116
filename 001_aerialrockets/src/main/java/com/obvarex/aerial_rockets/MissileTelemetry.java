/*
 * Client-side readout for the youngest live guided missile launched from a vehicle. latest
 * searches around the vehicle, picks the missile with the lowest age and resolves its target on
 * the client level. It then builds a Snapshot of the profile, motor phase, seeker state, distance
 * and seconds to target. Results, including a null for no missile, are reused for under three
 * ticks from a weak map keyed by the vehicle.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.InventoryVehicleEntity;

import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/**
 * Client-side range/time-to-target readout for the newest guided missile fired from a vehicle.
 * Results are cached for a few ticks to avoid rescanning entities every rendered frame.
 */
public final class MissileTelemetry {
    private static final Map<InventoryVehicleEntity, CachedSnapshot> CACHE = new WeakHashMap<>();

    private MissileTelemetry() {
    }

    public static synchronized Snapshot latest(InventoryVehicleEntity source) {
        Minecraft client = Minecraft.getInstance();
        // Without a loaded client level it returns null and caches nothing.
        if (client.level == null) {
            return null;
        }

        CachedSnapshot cached = CACHE.get(source);
        // An entry stored at tick 100 is reused at ticks 101 and 102, and the search runs again at
        // 103.
        if (cached != null && source.tickCount - cached.vehicleTick() < 3) {
            return cached.snapshot();
        }

        RocketEntity rocket = client.level.getEntitiesOfClass(
                RocketEntity.class,
                source.getBoundingBox().inflate(AerialRocketsAddon.CONFIG.maxRange + 32.0),
                candidate -> candidate.sourceVehicleId() == source.getId()
                        && candidate.profile().guided()
                        && !candidate.isRemoved())
                .stream()
                .min(Comparator.comparingInt(RocketEntity::ageTicks))
                .orElse(null);

        if (rocket == null) {
            CACHE.put(source, new CachedSnapshot(source.tickCount, null));
            return null;
        }

        // A negative target id means no target; distance and seconds then use -1 to mean unknown.
        Entity target = rocket.targetEntityId() < 0 ? null : client.level.getEntity(rocket.targetEntityId());
        double distance = target == null ? -1.0 : rocket.distanceTo(target);
        double speed = rocket.getDeltaMovement().length();
        // Seconds are distance / speed / 20: 60 blocks at 3 blocks per tick is 20 ticks, or 1
        // second.
        double seconds = distance < 0.0 || speed < 0.01 ? -1.0 : distance / speed / 20.0;
        Snapshot snapshot = new Snapshot(
                rocket.profile(),
                rocket.motorPhase(),
                rocket.seekerState(),
                distance,
                seconds);
        CACHE.put(source, new CachedSnapshot(source.tickCount, snapshot));
        return snapshot;
    }

    public record Snapshot(
            MissileProfile profile,
            RocketEntity.MotorPhase motorPhase,
            RocketEntity.SeekerState seekerState,
            double distance,
            double timeToTargetSeconds) {
    }

    private record CachedSnapshot(int vehicleTick, Snapshot snapshot) {
    }
}
