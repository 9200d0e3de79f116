/*
 * Holds the mod's three NeoForge deferred registers, for items, entity types and sound events, and
 * attaches them to the mod event bus when the mod is constructed. Other classes queue entries
 * through the static helpers and keep the returned suppliers. The constructor calls
 * F15CImmersiveAircraft.init() before attaching the registers, then adds
 * EagleGearNetworking::register as a bus listener.
 */
package com.obvarex.f15c;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("f15c_immersive_aircraft")
public final class ModernFightersPlatform {
	private static final DeferredRegister<Item> ITEMS =
		DeferredRegister.create(Registries.ITEM, "f15c_immersive_aircraft");
	private static final DeferredRegister<EntityType<?>> ENTITIES =
		DeferredRegister.create(Registries.ENTITY_TYPE, "f15c_immersive_aircraft");
	private static final DeferredRegister<SoundEvent> SOUNDS =
		DeferredRegister.create(Registries.SOUND_EVENT, "f15c_immersive_aircraft");

	/**
	 * The returned supplier resolves to the registered sound only once the registry event has run,
	 * so callers must not call get() during construction.
	 */
	static Supplier<SoundEvent> registerSound(String key, Supplier<SoundEvent> sound) {
		return SOUNDS.register(key, sound);
	}

	/**
	 * Entries have to be queued before each register's registry event fires on this bus, so init
	 * runs before the registers attach.
	 */
	public ModernFightersPlatform(IEventBus bus) {
		F15CImmersiveAircraft.init();
		ITEMS.register(bus);
		ENTITIES.register(bus);
		SOUNDS.register(bus);
		bus.addListener(EagleGearNetworking::register);
	}

	static Supplier<Item> registerItem(String key, Supplier<Item> item) {
		return ITEMS.register(key, item);
	}

	static <T extends Entity> Supplier<EntityType<T>> registerEntity(
		String key,
		Supplier<EntityType<T>> entity
	) {
		return ENTITIES.register(key, entity);
	}
}
