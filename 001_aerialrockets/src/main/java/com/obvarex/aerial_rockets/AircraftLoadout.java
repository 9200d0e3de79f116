/*
 * Reports which missile pods a vehicle carries by counting matching items across every inventory
 * slot. Each MissileProfile maps to exactly one pod item through podItem. The list and boolean
 * helpers walk MissileProfile.values() in declaration order, filtering by guided() and by
 * presence, so returned lists follow enum order.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.InventoryVehicleEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class AircraftLoadout {

    private AircraftLoadout() {
    }

    /**
     * Uses a fixed priority: homing rocket pods, then air-to-ground, then player-seeking. It
     * returns null when none of those three is present, even if other pods are loaded.
     */
    public static MissileProfile primaryGuidedProfile(InventoryVehicleEntity vehicle) {
        if (contains(vehicle, AerialRocketsAddon.HOMING_ROCKET_PODS.get())) {
            return MissileProfile.AIRCRAFT_ONLY;
        }
        if (contains(vehicle, AerialRocketsAddon.AIR_TO_GROUND_MISSILE_PODS.get())) {
            return MissileProfile.GENERAL_ENTITY;
        }
        if (contains(vehicle, AerialRocketsAddon.PLAYER_SEEKING_MISSILE_PODS.get())) {
            return MissileProfile.PLAYER_ONLY;
        }
        return null;
    }

    public static List<MissileProfile> guidedProfiles(InventoryVehicleEntity vehicle) {
        // Capacity 3 is only a size hint, and the list grows if more guided profiles match.
        List<MissileProfile> profiles = new ArrayList<>(3);
        for (MissileProfile profile : MissileProfile.values()) {
            if (profile.guided() && contains(vehicle, podItem(profile))) {
                profiles.add(profile);
            }
        }
        return profiles;
    }

    public static List<MissileProfile> weaponProfiles(InventoryVehicleEntity vehicle) {
        List<MissileProfile> profiles = new ArrayList<>(MissileProfile.values().length);
        for (MissileProfile profile : MissileProfile.values()) {
            if (contains(vehicle, podItem(profile))) {
                profiles.add(profile);
            }
        }
        return profiles;
    }

    public static boolean hasAnyWeapon(InventoryVehicleEntity vehicle) {
        for (MissileProfile profile : MissileProfile.values()) {
            if (contains(vehicle, podItem(profile))) return true;
        }
        return false;
    }

    public static boolean hasUnguidedWeapon(InventoryVehicleEntity vehicle) {
        for (MissileProfile profile : MissileProfile.values()) {
            if (!profile.guided() && contains(vehicle, podItem(profile))) return true;
        }
        return false;
    }

    /**
     * One item in any slot is enough to count as present.
     */
    public static boolean contains(InventoryVehicleEntity vehicle, Item item) {
        return count(vehicle, item) > 0;
    }

    public static int count(InventoryVehicleEntity vehicle, Item item) {
        return count(vehicle.getInventory(), item);
    }

    /**
     * Sums the stack sizes of every non-empty slot holding exactly this item. For example, 3 in
     * one slot and 2 in another give 5, and an empty container gives 0.
     */
    public static int count(Container inventory, Item item) {
        int total = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty() && stack.getItem() == item) {
                total += stack.getCount();
            }
        }
        return total;
    }

    public static Item podItem(MissileProfile profile) {
        // The switch covers every constant with no default, so a new MissileProfile constant will
        // not compile until it has a pod item here. Items are looked up through .get() on each
        // call.
        return switch (profile) {
            case STANDARD -> AerialRocketsAddon.ROCKET_PODS.get();
            case AIRCRAFT_ONLY -> AerialRocketsAddon.HOMING_ROCKET_PODS.get();
            case GENERAL_ENTITY -> AerialRocketsAddon.AIR_TO_GROUND_MISSILE_PODS.get();
            case PLAYER_ONLY -> AerialRocketsAddon.PLAYER_SEEKING_MISSILE_PODS.get();
            case COORDINATE -> AerialRocketsAddon.COORDINATE_MISSILE_PODS.get();
        };
    }
}
