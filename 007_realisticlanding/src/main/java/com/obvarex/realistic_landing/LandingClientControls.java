/*
 * Turns presses of a client key into engine toggles for the aircraft the local player is piloting,
 * polled once per client tick.
 */
package com.obvarex.realistic_landing;

import com.mojang.blaze3d.platform.InputConstants;

import immersive_aircraft.entity.AirplaneEntity;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = RealisticLanding.MOD_ID, value = Dist.CLIENT)
public final class LandingClientControls {
    /**
     * Created only when the addon and its engine switch are enabled when this class loads;
     * otherwise null, which disables both the tick and the key registration. Defaults to J.
     */
    public static final KeyMapping ENGINE = RealisticLanding.CONFIG.enabled && RealisticLanding.CONFIG.engineSwitch
            ? new KeyMapping("key.realistic_landing.engine", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J, "key.categories.immersive_aircraft")
            : null;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        tick(Minecraft.getInstance());
    }

    public static void tick(Minecraft client) {
        if (ENGINE == null) return;
        // Drains every queued click; clicks made while a screen is open or while not piloting an
        // aircraft are consumed and dropped.
        while (ENGINE.consumeClick()) {
            LocalPlayer player = client.player;
            if (client.screen != null || player == null || !(player.getVehicle() instanceof AirplaneEntity plane)) continue;
            if (plane.getControllingPassenger() == player) LandingEngineControl.toggle(plane);
        }
    }

    private LandingClientControls() {}
}
