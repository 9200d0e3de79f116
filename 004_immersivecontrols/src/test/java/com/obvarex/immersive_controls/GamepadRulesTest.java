/*
 * Tests the rules the whole jobs depend on: config parsing, clamping, fallback and version
 * migration, GamepadManager's deadzone, curve and smoothing, pad selection and its connection
 * serial, keyboard pass-through, and the drop in pitch authority with airspeed. Configs are
 * written to Rig.CONFIG and loaded fresh, and some tests install one into ControllerRuntime. The
 * AfterEach therefore lands the player and reinstalls the client's config, so each test starts
 * from the same runtime state.
 */
package com.obvarex.immersive_controls;

import immersive_aircraft.entity.AirplaneEntity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.gamepad.VirtualGamepad;
import standin.launcher.Host;

import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.*;

/** The rules the jobs rest on: config parsing and migration, stick shaping, pad selection, throttle and authority. */
class GamepadRulesTest {
    private static final float EPS = 1e-4F;

    @AfterEach
    void land() throws Exception {
        // Reinitialising here undoes any config that a test passed to
        // ControllerRuntime.initialize.
        Rig.land(Rig.host());
        ControllerRuntime.initialize(ImmersiveControlsClient.CONFIG, ControllerRuntime.gamepad());
    }

    /**
     * Makes sure the host exists, overwrites the config file with the given text and parses it.
     * The returned config is not installed anywhere unless a caller passes it to initialize.
     */
    private static ImmersiveControlsConfig load(String text) throws Exception {
        Rig.host();
        Files.writeString(Rig.CONFIG, text);
        return ImmersiveControlsConfig.load();
    }

    @Test
    void configClampsFallsBackAndMigrates() throws Exception {
        // Expected outcomes: version 9 is rewritten as 5, id 40 clamps to 15, deadzone 9 clamps to
        // 0.8, "abc" falls back to 0.04, and "yes" reads as false. A full speed of 1 below the
        // start speed of 4 becomes 4.05, "weird" becomes LATCHED, and " Top_Right" is trimmed and
        // matched regardless of case.
        ImmersiveControlsConfig config = load("""
                config_version=9
                controller_id=40
                left_stick_deadzone=9
                trigger_deadzone=abc
                enabled=yes
                flight_authority_start_speed=4
                flight_authority_full_speed=1
                fixed_wing_throttle_mode=weird
                camera_recenter_mode=forward
                hud_anchor= Top_Right
                aircraft.immersive_aircraft.biplane.throttle_sensitivity=5
                aircraft.immersive_aircraft.biplane.pitch_sensitivity=0.8
                """);
        assertEquals(15, config.controllerId);
        assertEquals(0.8F, config.leftDeadzone);
        assertEquals(0.04F, config.triggerDeadzone, "malformed text takes the default");
        assertFalse(config.enabled, "only true reads as true");
        assertEquals(4.05F, config.flightAuthorityFullSpeed, EPS);
        assertEquals(ImmersiveControlsConfig.ThrottleMode.LATCHED, config.throttleMode);
        assertEquals(ImmersiveControlsConfig.CameraRecenterMode.NONE, config.cameraRecenterMode);
        assertEquals(ImmersiveControlsConfig.HudAnchor.TOP_RIGHT, config.hudAnchor);
        String file = Files.readString(Rig.CONFIG);
        // The rewritten file keeps the user's out-of-range text, left_stick_deadzone=9, while the
        // parsed value is clamped.
        assertTrue(file.contains("config_version=5") && file.contains("left_stick_deadzone=9"), file);

        Host host = Rig.host();
        // A biplane is spawned only to look up its per-aircraft profile: throttle 5 clamps to 2,
        // pitch 0.8 is kept, and roll falls back to the global roll sensitivity.
        AirplaneEntity plane = (AirplaneEntity) host.spawn("immersive_aircraft:biplane", 5, 20, 5);
        ImmersiveControlsConfig.AircraftProfile profile = config.profileFor(plane);
        assertEquals(2.0F, profile.throttle(), "per-aircraft throttle clamps at 2");
        assertEquals(0.8F, profile.pitch(), EPS);
        assertEquals(config.rollSensitivity, profile.roll());
        plane.discard();

        // With no config_version the file goes through every migration step. The offset 30 is
        // kept, hud_enabled=false becomes HudMode.OFF, 150 becomes 105, curve 1.1 resets to 1.0,
        // and the recenter mode ends at NONE.
        config = load("""
                hud_offset_y=30
                hud_enabled=false
                camera_recenter_maximum_degrees_per_second=150
                camera_response_curve=1.1
                """);
        assertEquals(30, config.hudOffsetY, "a custom offset survives the v2 step");
        assertEquals(ImmersiveControlsConfig.HudMode.OFF, config.hudMode);
        assertEquals(105F, config.cameraRecenterMaximumSpeed);
        assertEquals(1.0F, config.cameraResponseCurve);
        assertEquals(ImmersiveControlsConfig.CameraRecenterMode.NONE, config.cameraRecenterMode, "v4 forward undone by v5");
    }

    @Test
    void sticksAreShapedAndSmoothed() throws Exception {
        // Worked values: (0.55 - 0.1) / 0.9 = 0.5, squared by curve 2 gives 0.25, negated to
        // -0.25. A trigger at 0 maps to 0.5, and (0.5 - 0.1) / 0.9 = 0.4444 with no curve. Then
        // -0.25 + 0.5 × (1 + 0.25) = 0.375, and 0.375 + 0.25 × (0 - 0.375) = 0.28125.
        ImmersiveControlsConfig config = load("""
                config_version=5
                left_stick_deadzone=0.1
                flight_response_curve=2
                trigger_deadzone=0.1
                input_attack_response=0.5
                input_release_response=0.25
                """);
        // A fresh manager reading pad slot 3; it has no earlier value to smooth from, so its first
        // poll snaps to the target.
        GamepadManager pad = new GamepadManager();
        VirtualGamepad.connect(3, "Generic Pad");
        VirtualGamepad.axis(3, 0, -0.55F);
        VirtualGamepad.axis(3, 1, 0.05F);
        VirtualGamepad.axis(3, 4, 0F);
        pad.poll(config);
        assertEquals(-0.25F, pad.leftX(), EPS, "a new device snaps: deadzone then curve, sign kept");
        assertEquals(0, pad.leftY(), "inside the deadzone");
        assertEquals(0.4444F, pad.leftTrigger(), EPS, "trigger -1..1 mapped to 0..1 past its deadzone");
        VirtualGamepad.axis(3, 0, 1F);
        pad.poll(config);
        assertEquals(0.375F, pad.leftX(), EPS, "crossing zero uses the attack response");
        VirtualGamepad.axis(3, 0, 0F);
        pad.poll(config);
        assertEquals(0.28125F, pad.leftX(), EPS, "easing back uses the release response");
    }

    @Test
    void padSelectionConnectionSerialAndHeldButtons() throws Exception {
        Rig.host();
        ImmersiveControlsConfig auto = ImmersiveControlsClient.CONFIG;
        GamepadManager pad = new GamepadManager();
        VirtualGamepad.connect(3, "Pad Three");
        // Button 0 is already held when pad 3 first appears, yet the first poll reports it as
        // pressed; the second poll reports no new press.
        VirtualGamepad.button(3, 0, true);
        pad.poll(auto);
        assertEquals("Pad Three", pad.name());
        assertEquals(1, pad.connectionSerial());
        assertTrue(pad.buttonPressed(0), "held at connect counts as a press");
        pad.poll(auto);
        assertFalse(pad.buttonPressed(0));
        // In auto selection a newly connected lower slot does not take over the pad in use; only
        // after pad 3 disconnects does slot 2 get picked.
        VirtualGamepad.connect(2, "");
        pad.poll(auto);
        assertEquals("Pad Three", pad.name(), "auto keeps the current pad");
        VirtualGamepad.disconnect(3);
        pad.poll(auto);
        assertEquals("Gamepad", pad.name(), "then the lowest usable one; a blank name reads Gamepad");
        assertEquals(2, pad.connectionSerial());
        // The serial goes up once per change of pad: to 1 on the first connect, 2 on the switch, 3
        // on the loss, and a second poll while disconnected leaves it at 3.
        VirtualGamepad.disconnect(2);
        pad.poll(auto);
        pad.poll(auto);
        assertEquals(3, pad.connectionSerial(), "a loss counts once");

        // With controller_id=5 and only slot 1 present, the manager stays disconnected instead of
        // taking another pad.
        ImmersiveControlsConfig fixed = load("config_version=5\ncontroller_id=5\n");
        VirtualGamepad.connect(1, "Other");
        pad.poll(fixed);
        assertFalse(pad.connected(), "an explicit id never falls back");
    }

    @Test
    void keyboardPassesThroughAndAuthorityFallsWithAirspeed() throws Exception {
        Host host = Rig.host();
        AirplaneEntity plane = Rig.fly(host);
        plane.setEngineTarget(0.5F);
        // Keyboard keys held with both sticks centred must reach the plane at full value; the
        // finally block releases them so the pad checks below start clean.
        host.key("key.left").setDown(true);
        host.key("key.jump").setDown(true);
        try {
            host.tick();
            assertEquals(1.0F, plane.getMovementX(), "keyboard passes with the stick centred");
            assertEquals(1.0F, plane.getMovementY());
            // With the engine target set to 0.5, the displayed latch reads 0.6 after one tick with
            // jump held.
            assertEquals(0.6F, ControllerRuntime.displayedThrottle(), EPS, "the latch follows the keyboard throttle");
        } finally {
            host.key("key.left").setDown(false);
            host.key("key.jump").setDown(false);
        }
        // Full back stick with the plane airborne at 1.2 forward speed gives only 0.62 of pitch,
        // the least authority the config allows.
        host.run("pad axis ly -1");
        host.run("pad axis rt 1");
        host.tick();
        plane.setOnGround(false);
        plane.setDeltaMovement(new Vec3(0, 0, 1.2));
        host.tick();
        assertEquals(0.62F, plane.getMovementZ(), EPS, "full airspeed leaves the minimum pitch authority");

        // Direct mode with a zero trigger deadzone: full trigger × throttle rate 0.2 = 0.2
        // vertical movement.
        ControllerRuntime.initialize(load("config_version=5\nfixed_wing_throttle_mode=direct\ntrigger_deadzone=0\n"), ControllerRuntime.gamepad());
        host.tick();
        assertEquals(0.2F, plane.getMovementY(), EPS, "direct mode: trigger x throttle rate");
    }
}
