/*
 * Client-only event handlers that drive the controller runtime. On each post client tick they call
 * ImmersiveControlsClient.initialize and then ControllerRuntime.tick, on each frame start they
 * call renderFrame, and on logout they call shutdown.
 */
package com.obvarex.immersive_controls;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

@EventBusSubscriber(modid = "gamepad_immersive_aircraft", value = Dist.CLIENT)
public final class ImmersiveControlsEvents {
    private ImmersiveControlsEvents() {}

    @SubscribeEvent
    public static void clientTick(final ClientTickEvent.Post event) {
        // Called on every tick and always before tick, so the runtime never ticks ahead of this
        // call.
        ImmersiveControlsClient.initialize();
        ControllerRuntime.tick(Minecraft.getInstance());
    }

    @SubscribeEvent
    public static void renderFrame(final RenderFrameEvent.Pre event) {
        ControllerRuntime.renderFrame(Minecraft.getInstance());
    }

    @SubscribeEvent
    public static void clientLogout(final ClientPlayerNetworkEvent.LoggingOut event) {
        ControllerRuntime.shutdown();
    }
}
