package com.obvarex.immersive_controls;

import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.VehicleEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import standin.gamepad.VirtualGamepad;
import standin.launcher.Host;
import standin.launcher.Launcher;

import java.nio.file.Files;
import java.nio.file.Path;

/** Starts the host once, with an older immersive-controls.properties in place so the first tick carries it over. */
final class Rig {
    static final Path CONFIG = Path.of("config", "gamepad-immersive-aircraft.properties");
    static final Path LEGACY = Path.of("config", "immersive-controls.properties");
    /** The new config file as the first client tick wrote it. */
    static String writtenConfig;
    private static Host host;

    private Rig() {
    }

    static synchronized Host host() throws Exception {
        if (host == null) {
            Files.createDirectories(CONFIG.getParent());
            Files.deleteIfExists(CONFIG);
            // A version 1 file: the old HUD offset default, the old curve/smoothing keys and an out-of-range id.
            Files.writeString(LEGACY, """
                    hud_offset_y=42
                    response_curve=1.0
                    smoothing_response=1.0
                    input_attack_response=1.0
                    left_stick_deadzone=0
                    right_stick_deadzone=0
                    trigger_deadzone=0
                    controller_id=-7
                    camera_look_sensitivity=1.5
                    """);
            host = Launcher.start();
            host.tick();
            writtenConfig = Files.readString(CONFIG);
        }
        return host;
    }

    /** Connects pad 0, spawns a fresh biplane, boards it and returns the pilot's (client) copy. */
    static AirplaneEntity fly(Host host) {
        VirtualGamepad.connect(0, "Xbox Wireless Controller");
        Entity plane = host.spawn("immersive_aircraft:biplane", 0, 20, 0);
        host.ride(plane);
        host.tick();
        return (AirplaneEntity) host.clientCopy(plane);
    }

    /** Lands: sticks centred, off the vehicle, pad gone, no screen. */
    static void land(Host host) {
        Minecraft.getInstance().setScreen(null);
        VehicleEntity vehicle = ControllerRuntime.controlledVehicle(Minecraft.getInstance());
        host.dismount();
        if (vehicle != null) {
            host.serverEntity(vehicle.getId()).discard();
        }
        VirtualGamepad.reset();
        host.tick();
    }
}
