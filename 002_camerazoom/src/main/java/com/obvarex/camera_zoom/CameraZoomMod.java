package com.obvarex.camera_zoom;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod("immersive_aircraft_camera_zoom_addon")
public final class CameraZoomMod {
    public CameraZoomMod(IEventBus modBus) {
    }
}
