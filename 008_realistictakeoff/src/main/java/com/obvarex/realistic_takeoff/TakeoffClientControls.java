package com.obvarex.realistic_takeoff;

import com.mojang.blaze3d.platform.InputConstants;

import immersive_aircraft.entity.AirplaneEntity;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

/**
 * Key mappings for the Unsupervised Training Mode and the engine switch.
 */
public final class TakeoffClientControls {

    /**
     * Dedicated mapping for unsupervised takeoff training.
     * Unbound by default.
     */
    public static final KeyMapping TRAINING = new KeyMapping(
            "key.realistic_takeoff.training",
            InputConstants.UNKNOWN.getValue(),
            "key.categories.immersive_aircraft");

    /** Starts a stopped engine or shuts a running one down, when the engine switch is on. */
    public static final KeyMapping ENGINE = new KeyMapping(
            "key.realistic_takeoff.engine",
            GLFW.GLFW_KEY_J,
            "key.categories.immersive_aircraft");

    /**
     * Handles the training and engine key presses.
     * Toggles training on the controller of the vehicle the player rides, when no screen is open.
     */
    public static void tick(Minecraft mc) {
        // The loop drains every queued press, so two presses in one tick toggle twice. Presses
        // made while a screen is open are consumed and dropped, not kept for later.
        while (TRAINING.consumeClick()) {
            if (mc.screen == null) {
                // Only vehicles implementing TakeoffStateAccess carry a controller. On foot or in
                // any other vehicle, a press does nothing.
                if (mc.player != null && mc.player.getVehicle() instanceof TakeoffStateAccess access) {
                    TakeoffHud.toggleTraining(access.realisticTakeoff$getController());
                }
            }
        }
        // Only the pilot of an airplane switches its engine.
        while (ENGINE.consumeClick()) {
            if (mc.screen == null && mc.player != null && mc.player.getVehicle() instanceof AirplaneEntity plane
                    && plane.getControllingPassenger() == mc.player) {
                TakeoffEngineControl.toggle(plane);
            }
        }
    }

    private TakeoffClientControls() {}
}
