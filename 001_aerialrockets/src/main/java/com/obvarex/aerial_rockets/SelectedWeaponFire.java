/*
 * Server-side handling of a fire request for one missile profile from a riding player. The request
 * is dropped unless the profile exists, is not coordinate-guided, the player can control the
 * vehicle and the vehicle carries that pod item. It then records the selection and fires every
 * matching pod whose mount is off cooldown, with per-mount cooldowns kept per vehicle.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.entity.weapon.Weapon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;

import org.joml.Matrix3f;
import org.joml.Vector3f;

/** Validated firing of every ready pod of the selected profile on the player's vehicle. */
public final class SelectedWeaponFire {
    /**
     * Weak keys let a vehicle's cooldown map go away once the vehicle is no longer referenced
     * elsewhere.
     */
    private static final Map<InventoryVehicleEntity, Map<Mount, Integer>> NEXT_FIRE = new WeakHashMap<>();
    private SelectedWeaponFire() {}
    /**
     * Identifies a pod by inventory slot and its position in that slot's weapon list.
     */
    private record Mount(int slot, int index) {}

    public static synchronized void receive(ServerPlayer player, int profileId) {
        MissileProfile requested=null;
        // If several profiles shared an id, the last match would win.
        for(MissileProfile profile:MissileProfile.values()) if(profile.serializedId()==profileId) requested=profile;
        if(requested==null || requested.coordinateGuided() || !(player.getVehicle() instanceof InventoryVehicleEntity vehicle) ||
            !AerialRocketsNetworking.canControl(player,vehicle) || !AircraftLoadout.contains(vehicle,AircraftLoadout.podItem(requested))) return;
        WeaponSelection.set(vehicle,requested);
        Map<Mount,Integer> ready=NEXT_FIRE.computeIfAbsent(vehicle,ignored->new HashMap<>());
        for(Map.Entry<Integer,List<Weapon>> entry:vehicle.getWeapons().entrySet()) for(int index=0;index<entry.getValue().size();index++) {
            Weapon weapon=entry.getValue().get(index); if(!(weapon instanceof RocketPodWeapon pod)||pod.profile()!=requested||
                !vehicle.getInventory().getItem(entry.getKey()).is(AircraftLoadout.podItem(requested))) continue;
            // A mount never fired defaults to Integer.MIN_VALUE, so it is always ready. After
            // firing at tick 100 it is skipped through tick 119 and fires again at 120.
            Mount mount=new Mount(entry.getKey(),index); if(vehicle.tickCount<ready.getOrDefault(mount,Integer.MIN_VALUE)) continue;
            // 20-tick cooldown per mount
            ready.put(mount,vehicle.tickCount+20);
            // Forward unit Z is rotated by the mount's transform, then by the vehicle's
            // orientation, to give the launch direction.
            Vector3f direction=new Vector3f(0,0,1).mul(new Matrix3f(pod.getMount().transform())).mul(vehicle.getVehicleNormalTransform()); pod.fire(direction);
        }
    }
}
