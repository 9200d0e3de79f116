/*
 * Launches flare or chaff bursts from an aircraft and counts the items involved. A deploy must
 * pass three checks in order before anything spawns: a per-vehicle cooldown, a dispenser item in
 * the vehicle inventory, and one cartridge taken from the vehicle or else the pilot. Creative
 * pilots skip the cartridge check. After that, the burst spawns, a sound plays and the pilot is
 * messaged. Cooldown ticks live in a weak map keyed by vehicle, so an entry does not keep a
 * vehicle alive on its own.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.InventoryVehicleEntity;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class CountermeasureSystem {
	private static final Map<InventoryVehicleEntity, Integer> LAST_DEPLOY_TICK = new WeakHashMap<>();

	private CountermeasureSystem() {
	}

	public static synchronized boolean deploy(InventoryVehicleEntity vehicle, Player pilot, CountermeasureEntity.CountermeasureKind kind) {
		// The default of MIN_VALUE / 2 lets the first deploy pass the cooldown without the
		// subtraction overflowing. For example, 100 - (-1073741824) is about 1.07 billion, well
		// above any cooldown, whereas subtracting MIN_VALUE itself would wrap to a negative
		// number.
		int lastDeploy = LAST_DEPLOY_TICK.getOrDefault(vehicle, Integer.MIN_VALUE / 2);
		if (vehicle.tickCount - lastDeploy < AerialRocketsAddon.CONFIG.countermeasureCooldownTicks) {
			pilot.displayClientMessage(Component.translatable("message.aerial_rockets.countermeasure_recharging"), true);
			return false;
		}
		if (!contains(vehicle.getInventory(), AerialRocketsAddon.COUNTERMEASURE_DISPENSER.get())) {
			pilot.displayClientMessage(Component.translatable("message.aerial_rockets.no_dispenser"), true);
			return false;
		}
		Item ammunition = kind == CountermeasureEntity.CountermeasureKind.FLARE ? AerialRocketsAddon.FLARE_CARTRIDGE.get() : AerialRocketsAddon.CHAFF_CARTRIDGE.get();
		// Short-circuiting means at most one cartridge is taken. The vehicle inventory is tried
		// first, and the pilot's inventory only if that fails.
		if (!pilot.getAbilities().instabuild && !consume(vehicle.getInventory(), ammunition) && !consume(pilot.getInventory(), ammunition)) {
			pilot.displayClientMessage(Component.translatable("message.aerial_rockets.no_countermeasures"), true);
			return false;
		}
		// The cooldown is stamped only on success, so a failed attempt does not restart the wait.
		LAST_DEPLOY_TICK.put(vehicle, vehicle.tickCount);
		spawnBurst(vehicle, kind);
		vehicle.playSound(AerialRocketsAddon.COUNTERMEASURE_DEPLOY.get(), 0.8f, kind == CountermeasureEntity.CountermeasureKind.FLARE ? 1.08f : 0.82f);
		pilot.displayClientMessage(Component.translatable(kind == CountermeasureEntity.CountermeasureKind.FLARE ? "message.aerial_rockets.flares_deployed" : "message.aerial_rockets.chaff_deployed"), true);
		return true;
	}

	/**
	 * Places each entity behind the aircraft's center and gives it 55% of the aircraft's motion
	 * plus a small rearward, sideways and upward scatter, so the burst trails behind instead of
	 * stopping dead.
	 */
	private static void spawnBurst(InventoryVehicleEntity vehicle, CountermeasureEntity.CountermeasureKind kind) {
		Vector3f forwardVector = vehicle.getForwardDirection();
		Vector3f rightVector = vehicle.getRightDirection();
		Vec3 forward = new Vec3(forwardVector.x(), forwardVector.y(), forwardVector.z()).normalize();
		Vec3 right = new Vec3(rightVector.x(), rightVector.y(), rightVector.z()).normalize();
		Vec3 aircraftMotion = vehicle.getDeltaMovement();
		ThreadLocalRandom random = ThreadLocalRandom.current();
		for (int i = 0; i < AerialRocketsAddon.CONFIG.countermeasureBurstSize; i++) {
			CountermeasureEntity countermeasure = AerialRocketsAddon.COUNTERMEASURE.get().create(vehicle.level(), EntitySpawnReason.TRIGGERED);
			// A null from create skips that slot, so fewer entities than the burst size can
			// appear.
			if (countermeasure == null) {
				continue;
			}
			// Even indices go left and odd ones go right, between 0.45 and 1.0 blocks out. For
			// example, i = 0 with a random 0.2 gives side = -0.65.
			double side = (i % 2 == 0 ? -1.0 : 1.0) * (0.45 + random.nextDouble(0.0, 0.55));
			Vec3 origin = vehicle.getBoundingBox().getCenter().subtract(forward.scale(1.0 + random.nextDouble(0.0, 0.65))).add(right.scale(side));
			Vec3 scatter = right.scale(side * 0.16).subtract(forward.scale(0.28 + random.nextDouble(0.0, 0.22))).add(random.nextDouble(-0.05, 0.05), random.nextDouble(0.01, 0.16), random.nextDouble(-0.05, 0.05));
			countermeasure.setKind(kind);
			countermeasure.setPos(origin);
			countermeasure.setDeltaMovement(aircraftMotion.scale(0.55).add(scatter));
			vehicle.level().addFreshEntity(countermeasure);
		}
	}

	public static boolean hasDispenser(InventoryVehicleEntity vehicle) {
		return contains(vehicle.getInventory(), AerialRocketsAddon.COUNTERMEASURE_DISPENSER.get());
	}

	/**
	 * Adds the controlling passenger's inventory only when that passenger is a player.
	 */
	public static int count(InventoryVehicleEntity vehicle, Item item) {
		int count = count(vehicle.getInventory(), item);
		if (vehicle.getControllingPassenger() instanceof Player pilot) {
			count += count(pilot.getInventory(), item);
		}
		return count;
	}

	private static boolean contains(Container inventory, Item item) {
		return count(inventory, item) > 0;
	}

	private static int count(Container inventory, Item item) {
		int total = 0;
		for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
			ItemStack stack = inventory.getItem(slot);
			if (!stack.isEmpty() && stack.getItem() == item) {
				total += stack.getCount();
			}
		}
		return total;
	}

	/**
	 * Takes one item from the first matching slot and marks the container changed. It returns
	 * false when no slot matches, which lets deploy fall through to the next inventory.
	 */
	private static boolean consume(Container inventory, Item item) {
		for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
			ItemStack stack = inventory.getItem(slot);
			if (!stack.isEmpty() && stack.getItem() == item) {
				stack.shrink(1);
				inventory.setChanged();
				return true;
			}
		}
		return false;
	}
}
