/*
 * Keeps, on the client, the most urgent incoming lock warning for each target vehicle id, each
 * warning lasting twelve game ticks after it arrives. accept stores a report unless a more urgent
 * live one is already held. current returns the live warning and removes expired entries. Both
 * methods are synchronized because they share the static map.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.VehicleEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;

public final class TargetLockWarning {
    private static final Map<Integer, Warning> WARNINGS = new HashMap<>();

    private TargetLockWarning() {
    }

    public static synchronized void accept(int targetVehicleId, int sourceVehicleId, MissileProfile profile,
                                           HomingLockManager.LockPhase phase, float signal) {
        Minecraft minecraft = Minecraft.getInstance();
        // With no level loaded the time reads as 0.
        long now = minecraft.level == null ? 0L : minecraft.level.getGameTime();
        Warning incoming = new Warning(sourceVehicleId, profile, phase, signal, now + 12L);
        Warning current = WARNINGS.get(targetVehicleId);
        // An equal urgency replaces the stored warning, so its source and signal stay fresh. A
        // TRACKING report does not overwrite a live LOCKED one, but it does replace an expired
        // one.
        if (current == null || current.expiresAt() < now || urgency(incoming) >= urgency(current)) {
            WARNINGS.put(targetVehicleId, incoming);
        }
    }

    public static synchronized Warning current(VehicleEntity vehicle) {
        Minecraft minecraft = Minecraft.getInstance();
        long now = minecraft.level == null ? 0L : minecraft.level.getGameTime();
        Warning warning = WARNINGS.get(vehicle.getId());
        if (warning == null || warning.expiresAt() < now) {
            WARNINGS.remove(vehicle.getId());
            return null;
        }
        return warning;
    }

    /**
     * Ranks the phases from LOCKED at 3 down to SEARCHING at 0.
     */
    private static int urgency(Warning warning) {
        return switch (warning.phase()) {
            case LOCKED -> 3;
            case TRACKING -> 2;
            case ACQUIRING -> 1;
            case SEARCHING -> 0;
        };
    }

    public record Warning(int sourceVehicleId, MissileProfile profile, HomingLockManager.LockPhase phase,
                          float signal, long expiresAt) {
    }
}
