package com.obvarex.aerial_rockets;

import net.neoforged.fml.ModList;

/**
 * The gamepad add-on drives Immersive Aircraft's own fire key, so pods answer that key only while
 * it is loaded; otherwise the addon's fire key is the only trigger.
 */
public final class ControllerFireCompatibility {
    private ControllerFireCompatibility() {
    }

    public static boolean ownsAircraftFireInput() {
        return ModList.get().isLoaded("gamepad_immersive_aircraft");
    }
}
