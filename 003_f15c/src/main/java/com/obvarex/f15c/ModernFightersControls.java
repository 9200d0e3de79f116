/*
 * Runs after every client tick. It advances the engine audio, works out whether the local player
 * is piloting a ManualGearAircraft with no screen open, and shows the key hint once. It then
 * drains the gear key's queued clicks and hands the held state, the click flag and the piloting
 * flag to FighterGearKeyPress. When that returns true, the ridden vehicle's id is sent through
 * EagleGearNetworking.
 */
package com.obvarex.f15c;

import com.obvarex.f15c.client.FighterEngineAudio;
import com.obvarex.f15c.entity.FighterGearKeyPress;
import com.obvarex.f15c.entity.ManualGearAircraft;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side landing-gear key handling: shows a one-time key hint to pilots
 * and sends gear toggle requests to the server.
 */
@EventBusSubscriber(modid = F15CImmersiveAircraft.MOD_ID, value = Dist.CLIENT)
public final class ModernFightersControls {
    /**
     * Defaults to H, and players can rebind it in the controls screen under the
     * "key.categories.f15c" category.
     */
    public static final KeyMapping GEAR = new KeyMapping(
        "key.f15c.landing_gear",
        InputConstants.Type.KEYSYM,
        InputConstants.KEY_H,
        "key.categories.f15c"
    );

    /**
     * Never reset, so the hint appears at most once per game launch, however many aircraft are
     * flown.
     */
    private static boolean explained;

    private static final FighterGearKeyPress GEAR_PRESS = new FighterGearKeyPress();

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        FighterEngineAudio.tick(client);

        // The player must be the controlling passenger, so a passenger who is not controlling
        // never counts as piloting. An open screen also suppresses piloting.
        boolean piloting = client.screen == null
            && client.player != null
            && client.player.getVehicle() instanceof ManualGearAircraft
            && client.player.getVehicle().getControllingPassenger() == client.player;

        // One-time key hint the first time a pilot is at the controls.
        if (!explained && piloting) {
            boolean conflict = false;
            for (KeyMapping other : client.options.keyMappings) {
                // Another mapping conflicts when it is bound to the same key as GEAR. The scan
                // reports no conflict while GEAR is unbound, and the message key is chosen from
                // the result.
                if (other != GEAR && !GEAR.isUnbound()
                    && other.getKey().equals(GEAR.getKey())) {
                    conflict = true;
                    break;
                }
            }
            client.player.displayClientMessage(
                Component.translatable(
                    conflict ? "message.f15c.gear_key_conflict" : "message.f15c.gear_key_hint",
                    GEAR.getTranslatedKeyMessage()
                ),
                false
            );
            explained = true;
        }

        boolean clickedThisTick = false;
        // Draining every queued click keeps stale presses from leaking into later ticks. Several
        // presses in one tick collapse into a single true flag.
        while (GEAR.consumeClick()) {
            clickedThisTick = true;
        }

        // The decision to send rests entirely on FighterGearKeyPress.consume, which gets the held
        // state, the click flag and the piloting flag.
        if (GEAR_PRESS.consume(GEAR.isDown(), clickedThisTick, piloting)) {
            EagleGearNetworking.send(client.player.getVehicle().getId());
        }
    }
}
