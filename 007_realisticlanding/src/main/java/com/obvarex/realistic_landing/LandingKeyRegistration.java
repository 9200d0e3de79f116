/*
 * Registers the engine key mapping during client key mapping registration, and only when
 * LandingClientControls created it, meaning the addon and its engine switch were enabled.
 */
package com.obvarex.realistic_landing;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

@EventBusSubscriber(modid = "immersive_aircraft_realistic_landing_addon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class LandingKeyRegistration {
    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        if (LandingClientControls.ENGINE != null) {
            event.register(LandingClientControls.ENGINE);
        }
    }
}
