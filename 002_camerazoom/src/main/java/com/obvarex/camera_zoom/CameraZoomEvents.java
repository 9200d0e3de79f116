/*
 * Passes client-side NeoForge events on to CameraZoomClient: key mapping registration, one update
 * after each client tick, and an immediate save when the player logs out.
 */
package com.obvarex.camera_zoom;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

@EventBusSubscriber(modid = "immersive_aircraft_camera_zoom_addon", value = Dist.CLIENT)
public final class CameraZoomEvents {
    private CameraZoomEvents() {
    }

    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        CameraZoomClient.registerKeys(event::register);
    }

    @SubscribeEvent
    public static void clientTick(ClientTickEvent.Post event) {
        // The Post event fires after the client's own tick work, once per tick.
        CameraZoomClient.tick(Minecraft.getInstance());
    }

    @SubscribeEvent
    public static void clientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        CameraZoomClient.saveNow();
    }
}
