/*
 * Subscribes on the client to the event fired before each player render and passes the player, the
 * pose stack and the partial tick to FighterPilotFit.apply.
 */
package com.obvarex.f15c.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/** Adjusts the pilot's pose before a player is rendered. */
@EventBusSubscriber(modid = "f15c_immersive_aircraft", value = Dist.CLIENT)
public final class ModernFightersPilotFit {
    @SubscribeEvent
    public static void pre(RenderPlayerEvent.Pre event) {
        FighterPilotFit.apply(
                event.getEntity(), event.getPoseStack(), event.getPartialTick());
    }
}
