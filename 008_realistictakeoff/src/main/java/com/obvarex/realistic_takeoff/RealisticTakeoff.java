/*
 * Mod entry point. Initialising this class reads or creates the config file once through
 * TakeoffConfig.load, and the constructor logs a startup line.
 */
package com.obvarex.realistic_takeoff;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(RealisticTakeoff.MOD_ID)
public final class RealisticTakeoff {
    public static final String MOD_ID = "immersive_aircraft_realistic_takeoff_addon";
    public static final TakeoffConfig CONFIG = TakeoffConfig.load();

    public RealisticTakeoff(IEventBus bus) {
        System.out.println("[Realistic Takeoff] 3.1.0 runway and rotation model loaded.");
    }
}
