/*
 * Runs CoordinateLaunch.sweep after every server tick, and when the server is stopping, calls
 * RocketEntity.releaseWorldTickets for each of its levels.
 */
package com.obvarex.aerial_rockets;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "aerial_rockets")
public final class CoordinateSafetyTicks {
    @SubscribeEvent
    public static void tick(ServerTickEvent.Post e) {
        CoordinateLaunch.sweep();
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent e) {
        for (var w : e.getServer().getAllLevels()) RocketEntity.releaseWorldTickets(w);
    }
}
