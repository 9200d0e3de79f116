/*
 * Two-step server handshake for coordinate launches. prepare checks control, launch conditions,
 * weapon selection, ammunition and cooldown. It then stores a pending entry with a random token,
 * the current target and the installed pod stack, and answers ARMED with that token and a 400-tick
 * expiry. confirm consumes the entry and fires only if the token, vehicle, 10–400 tick window,
 * target and exact pod stack all still match. cancel, invalidate and sweep discard entries. All
 * methods are synchronized on the class, and both maps are weak-keyed by player and vehicle.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.entity.weapon.Weapon;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class CoordinateLaunch {
    private record Pending(UUID vehicle, CoordinateTargets.Target target, ItemStack pod, int issued, int token) { }
    private static final Map<ServerPlayer, Pending> PENDING = new WeakHashMap<>();
    /**
     * Vehicle tick count of the last successful launch, used for a 40-tick cooldown.
     */
    private static final Map<InventoryVehicleEntity, Integer> LAST_LAUNCH = new WeakHashMap<>();

    private CoordinateLaunch() { }

    public static synchronized CoordinateTargets.Result prepare(ServerPlayer player, InventoryVehicleEntity vehicle) {
        // Any earlier pending entry is dropped first, so a failed prepare leaves the player with
        // nothing armed.
        PENDING.remove(player);
        if (!AerialRocketsNetworking.canControl(player, vehicle)) return CoordinateTargets.response(vehicle, CoordinateTargets.STATUS_INVALID);
        int error = CoordinateTargets.launchError(vehicle);
        if (error != CoordinateTargets.STATUS_ACCEPTED) return CoordinateTargets.response(vehicle, error);
        if (WeaponSelection.current(vehicle) != MissileProfile.COORDINATE) return CoordinateTargets.response(vehicle, CoordinateTargets.STATUS_INVALID);
        // Only checks that a missile is available; nothing is consumed here.
        if (!vehicle.isPilotCreative()) {
            var ammunition = MissileProfile.COORDINATE.ammunitionItem();
            int available = AircraftLoadout.count(vehicle.getInventory(), ammunition) + AircraftLoadout.count(player.getInventory(), ammunition);
            if (available < 1) return CoordinateTargets.response(vehicle, CoordinateTargets.STATUS_NO_MISSILE);
        }
        // The large negative default puts a vehicle with no recorded launch well past the
        // cooldown.
        if (vehicle.tickCount - LAST_LAUNCH.getOrDefault(vehicle, -1073741824) < 40) {
            return CoordinateTargets.response(vehicle, CoordinateTargets.STATUS_COOLDOWN);
        }
        // Stays null if no weapon slot holds coordinate pods; the first matching slot wins.
        ItemStack installed = null;
        for (var slot : vehicle.getInventoryDescription().getSlots("weapon")) {
            if (vehicle.getItem(slot.index()).is(AerialRocketsAddon.COORDINATE_MISSILE_PODS.get())) {
                installed = vehicle.getItem(slot.index());
                break;
            }
        }
        // The token ranges from 1 to MAX_VALUE − 1 and is never 0, which both confirm and the
        // screen treat as no token.
        int token = player.getRandom().nextInt(Integer.MAX_VALUE - 1) + 1;
        PENDING.put(player, new Pending(vehicle.getUUID(), CoordinateTargets.current(vehicle), installed, vehicle.tickCount, token));
        CoordinateTargets.Result ready = CoordinateTargets.response(vehicle, CoordinateTargets.STATUS_ARMED);
        // The ARMED response is rebuilt to carry the token and the same 400-tick expiry that
        // confirm enforces.
        return new CoordinateTargets.Result(ready.vehicle(), ready.status(), ready.x(), ready.y(), ready.z(), ready.range(), token, 400);
    }

    public static synchronized CoordinateTargets.Result confirm(ServerPlayer player, InventoryVehicleEntity vehicle, int token) {
        // Removed before any check, so each token is single use and every failure below needs a
        // fresh prepare.
        Pending pending = PENDING.remove(player);
        if (!AerialRocketsNetworking.canControl(player, vehicle)) return CoordinateTargets.response(vehicle, CoordinateTargets.STATUS_INVALID);
        if (pending == null || token == 0 || token != pending.token() || !vehicle.getUUID().equals(pending.vehicle())
                || vehicle.tickCount - pending.issued() < 10 || vehicle.tickCount - pending.issued() > 400) {
            return CoordinateTargets.response(vehicle, CoordinateTargets.STATUS_EXPIRED);
        }
        if (WeaponSelection.current(vehicle) != MissileProfile.COORDINATE || !pending.target().equals(CoordinateTargets.current(vehicle))) {
            return CoordinateTargets.response(vehicle, CoordinateTargets.STATUS_TARGET_CHANGED);
        }
        boolean stillInstalled = false;
        for (var slot : vehicle.getInventoryDescription().getSlots("weapon")) {
            // Reference comparison: replacing the pod with a different stack object, even an
            // identical one, counts as a change.
            if (vehicle.getItem(slot.index()) == pending.pod() && vehicle.getItem(slot.index()).is(AerialRocketsAddon.COORDINATE_MISSILE_PODS.get())) stillInstalled = true;
        }
        if (!stillInstalled) return CoordinateTargets.response(vehicle, CoordinateTargets.STATUS_TARGET_CHANGED);
        int error = CoordinateTargets.launchError(vehicle);
        if (error != CoordinateTargets.STATUS_ACCEPTED) return CoordinateTargets.response(vehicle, error);
        // The cooldown is checked again, since another launch may have happened after prepare.
        if (vehicle.tickCount - LAST_LAUNCH.getOrDefault(vehicle, -1073741824) < 40) return CoordinateTargets.response(vehicle, CoordinateTargets.STATUS_COOLDOWN);
        for (List<Weapon> group : vehicle.getWeapons().values()) {
            for (Weapon weapon : group) {
                if (weapon instanceof RocketPodWeapon pod && pod.profile() == MissileProfile.COORDINATE && pod.getStack() == pending.pod()) {
                    if (!pod.launchCoordinateConfirmed(player)) return CoordinateTargets.response(vehicle, CoordinateTargets.STATUS_NO_MISSILE);
                    // The cooldown is recorded only when the pod actually launched.
                    LAST_LAUNCH.put(vehicle, vehicle.tickCount);
                    return CoordinateTargets.response(vehicle, CoordinateTargets.STATUS_LAUNCH_STARTED);
                }
            }
        }
        // No weapon is backed by the pending pod stack.
        return CoordinateTargets.response(vehicle, CoordinateTargets.STATUS_INVALID);
    }

    public static synchronized void cancel(ServerPlayer player, int token) {
        Pending pending = PENDING.get(player);
        // Cancelling needs the matching token, so a cancel from an older screen cannot drop a
        // newer pending launch.
        if (pending != null && pending.token() == token) PENDING.remove(player);
    }

    public static synchronized void invalidate(InventoryVehicleEntity vehicle) {
        // Drops pending launches from every player for this vehicle.
        PENDING.entrySet().removeIf(entry -> entry.getValue().vehicle().equals(vehicle.getUUID()));
    }

    public static synchronized void sweep() {
        // Drops entries whose player left the vehicle, died, lost control, or switched vehicle,
        // weapon or target, and entries older than 400 ticks.
        PENDING.entrySet().removeIf(entry -> {
            ServerPlayer player = entry.getKey(); Pending pending = entry.getValue();
            if (!(player.getVehicle() instanceof InventoryVehicleEntity vehicle)) return true;
            return !player.isAlive() || !AerialRocketsNetworking.canControl(player, vehicle)
                    || !vehicle.getUUID().equals(pending.vehicle()) || vehicle.tickCount - pending.issued() > 400
                    || WeaponSelection.current(vehicle) != MissileProfile.COORDINATE
                    || !pending.target().equals(CoordinateTargets.current(vehicle));
        });
    }
}
