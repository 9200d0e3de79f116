/*
 * Tracks which missile profile each inventory vehicle has selected, with separate storage for the
 * client and server sides. Every method re-reads the vehicle's available profiles, so a selection
 * that is no longer loaded falls back to the first available profile, and an empty loadout clears
 * the entry and yields null.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.InventoryVehicleEntity;

import java.util.List;

public final class WeaponSelection {
    private static final SideScopedCache<InventoryVehicleEntity, MissileProfile> SELECTIONS = new SideScopedCache<>();

    private WeaponSelection() {
    }

    public static synchronized MissileProfile current(InventoryVehicleEntity vehicle) {
        List<MissileProfile> available = AircraftLoadout.weaponProfiles(vehicle);
        if (available.isEmpty()) {
            SELECTIONS.on(vehicle.level().isClientSide()).remove(vehicle);
            return null;
        }
        MissileProfile selected = SELECTIONS.on(vehicle.level().isClientSide()).get(vehicle);
        if (selected == null || !available.contains(selected)) {
            selected = available.getFirst();
            SELECTIONS.on(vehicle.level().isClientSide()).put(vehicle, selected);
        }
        return selected;
    }

    public static synchronized MissileProfile cycle(InventoryVehicleEntity vehicle, int direction) {
        List<MissileProfile> available = AircraftLoadout.weaponProfiles(vehicle);
        if (available.isEmpty()) {
            SELECTIONS.on(vehicle.level().isClientSide()).remove(vehicle);
            return null;
        }
        // If the current profile is not found, index 0 is used. Any negative direction steps back
        // one and any other value steps forward one, wrapping around; with three profiles at index
        // 0 and direction -1, floorMod(-1, 3) gives 2, the last profile.
        int currentIndex = Math.max(0, available.indexOf(current(vehicle)));
        MissileProfile next = available.get(Math.floorMod(currentIndex + (direction < 0 ? -1 : 1), available.size()));
        SELECTIONS.on(vehicle.level().isClientSide()).put(vehicle, next);
        return next;
    }

    public static synchronized void set(InventoryVehicleEntity vehicle, MissileProfile profile) {
        // A null profile, or one not in the vehicle's loadout, is ignored without a message and
        // the selection stays as it was.
        if (profile != null && AircraftLoadout.weaponProfiles(vehicle).contains(profile)) {
            SELECTIONS.on(vehicle.level().isClientSide()).put(vehicle, profile);
        }
    }
}
