/*
 * Declares the mod entry point; the constructor receives the mod event bus but registers nothing.
 */
package com.obvarex.immersive_controls;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod("gamepad_immersive_aircraft")
public final class ImmersiveControlsMod {
    public ImmersiveControlsMod(IEventBus modBus) {
    }
}
