/*
 * track records each server-side fleet aircraft in a weak map with an empty-stack baseline. tick
 * then polls those entries every tenth server tick. missedSlot picks the slot to send: the
 * inventory description's last sync index, and only when that index is in range and is a weapon
 * slot. tick sends that slot to all tracking players whenever it differs from the stored copy.
 * tracking sends the same slot to one newly tracking player with no comparison.
 */
package com.obvarex.f15c;

import com.obvarex.f15c.entity.FighterFleet;

import immersive_aircraft.cobalt.network.NetworkHandler;
import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.entity.inventory.VehicleInventoryDescription;
import immersive_aircraft.network.s2c.InventoryUpdateMessage;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * Sends the last-synced weapon slot of fighter aircraft to clients: once when a
 * player starts tracking the aircraft, and from a periodic poll whenever the
 * slot's contents change.
 */
public final class FighterWeaponSync {
    /**
     * Weak keys let entries for vehicles no longer referenced elsewhere drop out without explicit
     * cleanup. Each value is the stack last broadcast for that vehicle.
     */
    private static final Map<InventoryVehicleEntity, ItemStack> LAST = new WeakHashMap<>();

    private FighterWeaponSync() {
    }

    public static void track(Entity entity) {
        if (!FighterFleet.contains(entity) || !(entity instanceof InventoryVehicleEntity vehicle)) {
            return;
        }

        if (entity.level().isClientSide) {
            return;
        }

        // An EMPTY baseline makes the first poll broadcast the slot unless it is also empty.
        LAST.put(vehicle, ItemStack.EMPTY);
    }

    /**
     * Returns -1 whenever there is nothing to send. For example, with a last sync index of 3 and
     * weapon slots 2 and 3 the result is 3, while index 5 in a five-slot inventory gives -1.
     */
    private static int missedSlot(InventoryVehicleEntity vehicle) {
        int lastSync = vehicle.getInventoryDescription().getLastSyncIndex();
        if (lastSync < 0 || lastSync >= vehicle.getInventory().getContainerSize()) {
            return -1;
        }

        boolean weaponSlot = vehicle.getInventoryDescription()
            .getSlots(VehicleInventoryDescription.WEAPON)
            .stream()
            .anyMatch(slot -> slot.index() == lastSync);

        return weaponSlot ? lastSync : -1;
    }

    public static void tracking(Entity entity, ServerPlayer player) {
        if (!FighterFleet.contains(entity) || !(entity instanceof InventoryVehicleEntity vehicle)) {
            return;
        }

        int slot = missedSlot(vehicle);
        if (slot >= 0) {
            NetworkHandler.sendToPlayer(
                new InventoryUpdateMessage(vehicle, slot, vehicle.getInventory().getItem(slot)),
                player
            );
        }
    }

    public static void tick(MinecraftServer server) {
        // Polling on every tenth tick caps the checks at two per second at the standard 20 ticks
        // per second.
        if (server.getTickCount() % 10 != 0) {
            return;
        }

        Iterator<Map.Entry<InventoryVehicleEntity, ItemStack>> iterator = LAST.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<InventoryVehicleEntity, ItemStack> entry = iterator.next();
            InventoryVehicleEntity vehicle = entry.getKey();

            if (vehicle.isRemoved()) {
                // Removing through the iterator is the only way to drop entries mid-loop without a
                // ConcurrentModificationException.
                iterator.remove();
                continue;
            }

            int slot = missedSlot(vehicle);
            if (slot < 0) {
                continue;
            }

            ItemStack current = vehicle.getInventory().getItem(slot);
            if (ItemStack.matches(current, entry.getValue())) {
                continue;
            }

            // The baseline must be a copy, because storing the live stack would let later changes
            // to it also change the baseline, so matches would never detect them.
            entry.setValue(current.copy());
            NetworkHandler.sendToTrackingPlayers(
                new InventoryUpdateMessage(vehicle, slot, current),
                vehicle
            );
        }
    }
}
