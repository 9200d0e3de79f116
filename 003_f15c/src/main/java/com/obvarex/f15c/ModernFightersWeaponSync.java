/*
 * Forwards three NeoForge game-bus events to FighterWeaponSync. Every entity that joins a level
 * goes to track. A server player starting to track an entity goes to tracking, with the tracked
 * target. The end of each server tick runs tick with the server.
 */
package com.obvarex.f15c;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "f15c_immersive_aircraft")
public final class ModernFightersWeaponSync {
	@SubscribeEvent
	public static void joined(EntityJoinLevelEvent event) {
		FighterWeaponSync.track(event.getEntity());
	}

	@SubscribeEvent
	public static void tracking(PlayerEvent.StartTracking event) {
		// FighterWeaponSync.tracking takes a ServerPlayer, so players of any other type are
		// skipped.
		if (event.getEntity() instanceof ServerPlayer player) {
			FighterWeaponSync.tracking(event.getTarget(), player);
		}
	}

	@SubscribeEvent
	public static void tick(ServerTickEvent.Post event) {
		FighterWeaponSync.tick(event.getServer());
	}
}
