/*
 * Mod entry point registered under MOD_ID. Loading the class builds the shared CONFIG that the HUD
 * reads each frame, and construction only logs a line.
 */
package com.obvarex.realistic_landing;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(RealisticLanding.MOD_ID)
public final class RealisticLanding {
    public static final String MOD_ID = "immersive_aircraft_realistic_landing_addon";
    public static final LandingConfig CONFIG = LandingConfig.load();

    public RealisticLanding(IEventBus bus) {
        System.out.println("[Realistic Landing] 3.2.0 landing and taxi model loaded.");
    }
}
