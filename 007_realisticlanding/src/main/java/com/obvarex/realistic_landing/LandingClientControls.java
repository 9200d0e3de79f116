package com.obvarex.realistic_landing;

import com.mojang.blaze3d.platform.InputConstants;

import immersive_aircraft.entity.AirplaneEntity;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.lwjgl.glfw.GLFW;

public final class LandingClientControls {
    /**
     * Null when the addon or engine switch is disabled at class load. Key registration and tick
     * both skip a null mapping.
     */
    public static final KeyMapping ENGINE = RealisticLanding.CONFIG.enabled && RealisticLanding.CONFIG.engineSwitch
            ? new KeyMapping("key.realistic_landing.engine", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J, "key.categories.immersive_aircraft")
            : null;

    public static void tick(Minecraft client) {
        if (ENGINE == null) return;
        // Drains every queued press. Presses with a screen open or while not riding an airplane
        // are consumed and dropped.
        while (ENGINE.consumeClick()) {
            LocalPlayer player = client.player;
            if (client.screen != null || player == null || !(player.getVehicle() instanceof AirplaneEntity plane)) continue;
            // Only the controlling passenger may toggle the engine.
            if (plane.getControllingPassenger() == player) LandingEngineControl.toggle(plane);
        }
    }

    private LandingClientControls() {}
}
