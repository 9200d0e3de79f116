package com.obvarex.realistic_takeoff;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Handles game-bus client events for HUD rendering and interaction.
 * Keys are on {@link TakeoffClientControls}.
 */
@EventBusSubscriber(modid = "immersive_aircraft_realistic_takeoff_addon", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class TakeoffClientEvents {

    /**
     * Registers key mappings on the mod bus.
     */
    @EventBusSubscriber(modid = "immersive_aircraft_realistic_takeoff_addon", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Keys {
        /**
         * The mapping must be registered during this mod-bus event. Otherwise it is missing from
         * the controls menu and consumeClick never reports a press.
         */
        @SubscribeEvent
        public static void register(RegisterKeyMappingsEvent e) {
            e.register(TakeoffClientControls.TRAINING);
            e.register(TakeoffClientControls.ENGINE);
        }
    }

    @SubscribeEvent
    public static void draw(RenderGuiEvent.Post e) {
        // This runs after the vanilla GUI has drawn, so the takeoff HUD is drawn over it.
        TakeoffHud.renderHud(e.getGuiGraphics());
    }

    /** Processes key presses after every client tick. */
    @SubscribeEvent
    public static void tick(ClientTickEvent.Post e) {
        // This is the post-tick phase, so player and screen state already reflect the tick that
        // just ran.
        TakeoffClientControls.tick(Minecraft.getInstance());
    }
}
