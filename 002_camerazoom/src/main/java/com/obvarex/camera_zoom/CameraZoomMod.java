/*
 * Mod entry point: on construction it registers a config screen factory that builds a new
 * CameraSettingsScreen each time and ignores the parent screen passed in.
 */
package com.obvarex.camera_zoom;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod("immersive_aircraft_camera_zoom_addon")
public final class CameraZoomMod {
    public CameraZoomMod(IEventBus modBus, ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, (mod, parent) -> new CameraSettingsScreen());
    }
}
