/*
 * Registers sound events through ModernFightersPlatform's deferred sound register: two single
 * sounds, plus a rumble, turbine and afterburner layer for each of four aircraft types, making
 * twelve loops keyed as type_layer. All registration happens in static initialisers, so loading
 * the class is what queues the sounds. loop() looks a layer up by type and layer name.
 */
package com.obvarex.f15c;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class ModernFightersSounds {
	public static final Supplier<SoundEvent> SILENCE = register("silence");
	public static final Supplier<SoundEvent> START = register("jet_start");

	/**
	 * Filled by the static block below; SILENCE and START run first but never touch this map.
	 */
	private static final Map<String, Supplier<SoundEvent>> LOOPS = new LinkedHashMap<>();

	static {
		for (String type : new String[] {"eagle", "falcon", "griffin", "fulcrum"}) {
			for (String layer : new String[] {"rumble", "turbine", "afterburner"}) {
				String key = type + "_" + layer;
				LOOPS.put(key, register(key));
			}
		}
	}

	/**
	 * Its only effect is to load the class and so run the static registrations.
	 */
	public static void init() {
	}

	/**
	 * Builds the key as type_layer, so loop("eagle", "turbine") reads eagle_turbine; any pair
	 * outside the twelve registered keys gets null from the map and fails on get().
	 */
	public static SoundEvent loop(String type, String layer) {
		return LOOPS.get(type + "_" + layer).get();
	}

	private static Supplier<SoundEvent> register(String key) {
		ResourceLocation id = F15CImmersiveAircraft.id(key);

		return ModernFightersPlatform.registerSound(
			key,
			() -> SoundEvent.createVariableRangeEvent(id)
		);
	}
}
