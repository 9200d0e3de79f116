/*
 * Checks the controller layer end to end, one whole job per test. Each test gets a host from Rig
 * and often seats the player in an aircraft. It then sets pad input through host commands such as
 * "pad axis" and "pad button" or through VirtualGamepad calls, and advances ticks or renders
 * frames. Finally it checks aircraft movement, key-mapping state, action-bar messages or drawn HUD
 * text. ControllerRuntime, ImmersiveControlsClient.CONFIG and the key mappings are static and
 * carry over between tests, so any test that rebinds a key or reinitialises the runtime puts it
 * back in a finally block.
 */
package com.obvarex.immersive_controls;

import immersive_aircraft.client.KeyBindings;
import immersive_aircraft.entity.AircraftEntity;
import immersive_aircraft.entity.AirplaneEntity;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.gamepad.VirtualGamepad;
import standin.launcher.Host;

import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** One test a job, each started through the launcher and driven by the virtual gamepad. */
class GamepadJobsTest {
    /**
     * Tolerance for float comparisons of movement, throttle and roll values.
     */
    private static final float EPS = 1e-4F;

    /**
     * Runs after every test and passes the host to Rig.land, so no test starts with the player
     * still riding an earlier aircraft.
     */
    @AfterEach
    void land() throws Exception {
        Rig.land(Rig.host());
    }

    private static String lastMessage(Host host) {
        // List.getLast throws NoSuchElementException when nothing has been shown, so callers use
        // this only after a tick that should have produced a message.
        return host.player.shownMessages.getLast();
    }

    @Test
    void configIsCarriedOverMigratedClampedAndWritten() throws Exception {
        Rig.host();
        ImmersiveControlsConfig config = ImmersiveControlsClient.CONFIG;
        String file = Rig.writtenConfig;
        assertTrue(Files.exists(Rig.LEGACY), "the older file stays");
        // The written file carries config_version=5 and the migrated values, checked as raw
        // key=value text.
        assertTrue(file.contains("config_version=5") && file.contains("hud_offset_y=58"), file);
        assertTrue(file.contains("flight_response_curve=1.0") && file.contains("input_release_response=1.0"), file);
        assertTrue(file.contains("camera_recenter_mode=none") && !file.contains("camera_look_sensitivity"), file);
        assertTrue(file.contains("controller_id=-7"), "the user's text is kept");
        assertTrue(file.contains("button_recenter_camera=10") && file.contains("hud_anchor=bottom_center"), file);
        // Lines starting with '#' are comments and are not counted; 60 current keys plus two
        // carried legacy keys gives 62.
        assertEquals(62, file.lines().filter(l -> !l.startsWith("#")).count(), "60 keys plus the two kept legacy ones: " + file);
        assertEquals(-1, config.controllerId);
        assertEquals(58, config.hudOffsetY);
        assertEquals(1.0F, config.flightResponseCurve);
    }

    @Test
    void connectAndDisconnectShowActionBarMessages() throws Exception {
        Host host = Rig.host();
        // The message count is taken before the tick, so a message added by the tick would show up
        // as a size change.
        int shown = host.player.shownMessages.size();
        host.tick();
        assertEquals(shown, host.player.shownMessages.size(), "no pad, no message");
        assertTrue(host.run("pad connect 0 DualSense Wireless Controller").contains("connected"));
        host.tick();
        assertEquals("[action bar] Gamepad connected: DualSense Wireless Controller", lastMessage(host));
        // A DualSense name maps to the PLAYSTATION device label.
        assertEquals("PLAYSTATION", ControllerRuntime.gamepad().deviceLabel());
        host.run("pad disconnect 0");
        host.tick();
        assertEquals("[action bar] Gamepad disconnected", lastMessage(host));
        assertFalse(ControllerRuntime.gamepad().connected());
    }

    @Test
    void sticksAndTriggersFlyTheAirplaneAndRollIt() throws Exception {
        Host host = Rig.host();
        AirplaneEntity plane = Rig.fly(host);
        host.run("pad axis lx 0.5");
        host.run("pad axis ly -0.4");
        host.run("pad axis rt 1");
        host.tick();
        host.tick();
        // The yaw factor is 1.0 on the ground and 0.85 in the air, so lx 0.5 gives -0.375 grounded
        // or -0.31875 airborne.
        float turn = plane.onGround() ? 1.0F : 0.85F;
        assertEquals(-0.5F * turn * 0.75F, plane.getMovementX(), EPS, "yaw follows roll");
        // The sign is inverted: ly -0.4 gives a pitch movement of +0.4.
        assertEquals(0.4F, plane.getMovementZ(), EPS, "stick back pitches up");
        assertEquals(0, plane.getMovementY(), "latched throttle goes to the engine target");
        // Full trigger: adjustment 1.65 (fast) x rate 0.2 x 0.1 per tick.
        assertEquals(0.033F, plane.getEngineTarget(), EPS);
        // In the air, 0.5 × 15 = 7.5 degrees of roll; on the ground the expected roll is 0.
        assertEquals(plane.onGround() ? 0 : 7.5F, plane.getZRot(), EPS, "roll 0.5 x ROLL_FACTOR 15");
        host.tick();
        // One more tick with the trigger held adds another 0.033 to the latched engine target.
        assertEquals(0.066F, plane.getEngineTarget(), EPS);
    }

    @Test
    void rotorcraftTakesLateralForwardAndVerticalInput() throws Exception {
        Host host = Rig.host();
        // The pad is connected directly here, and movement is read from the client copy of the
        // gyrodyne rather than from the spawned entity.
        VirtualGamepad.connect(0, "Steam Controller");
        var gyro = host.spawn("immersive_aircraft:gyrodyne", 0, 20, 0);
        host.ride(gyro);
        AircraftEntity copy = (AircraftEntity) host.clientCopy(gyro);
        VirtualGamepad.axis(0, 0, 0.5F);
        VirtualGamepad.axis(0, 1, 0.5F);
        // Axes 0, 1 and 5 at 0.5, 0.5 and 1 give lateral -0.5, forward 0.5 and vertical 1.0
        // respectively.
        VirtualGamepad.axis(0, 5, 1F);
        host.tick();
        host.tick();
        assertEquals(-0.5F, copy.getMovementX(), EPS);
        assertEquals(1.0F, copy.getMovementY(), EPS);
        assertEquals(0.5F, copy.getMovementZ(), EPS);
        // Axis 5 drops to -1 while axis 4 goes to 1, which must drive the vertical movement
        // negative.
        VirtualGamepad.axis(0, 5, -1F);
        VirtualGamepad.axis(0, 4, 1F);
        host.tick();
        host.tick();
        List<String> hud = host.lastFrame().drawnText;
        // Unlike the airplane's "3%" latch, the rotorcraft's signed throttle is drawn under THR
        // RATE with no percentage text.
        assertTrue(copy.getMovementY() < 0 && hud.contains("THR RATE") && hud.stream().noneMatch(t -> t.endsWith("%")),
                "a rotorcraft's signed throttle on the rate bar: " + hud);
    }

    @Test
    void buttonsPressKeyMappingsByNameAndReleaseOnlyTheirOwn() throws Exception {
        Host host = Rig.host();
        Minecraft client = Minecraft.getInstance();
        // aerial rockets' (001) five keys, by their real names
        List<KeyMapping> rockets = java.util.stream.Stream.of("cycle_target", "cycle_seeker", "deploy_smart_countermeasure", "deploy_flares",
                "deploy_chaff").map(name -> host.key("key.aerial_rockets." + name)).toList();
        KeyMapping zoomIn = host.key("key.immersive_aircraft_camera_zoom.zoom_in");
        while (KeyBindings.boost.consumeClick()) {
        }
        Rig.fly(host);
        KeyBindings.dismount.setDown(true); // held on the keyboard
        // Eight buttons go down together: they must press boost, the five rocket keys, zoom-in and
        // the use key in a single tick.
        for (int button : new int[] {0, 2, 3, 4, 5, 12, 13, 14}) {
            host.run("pad button " + button + " down");
        }
        host.tick();
        assertTrue(KeyBindings.boost.isDown() && rockets.stream().allMatch(KeyMapping::isDown) && zoomIn.isDown());
        assertTrue(client.options.keyUse.isDown(), "fire drives the use key while IA's use is left at default");
        assertTrue(KeyBindings.boost.consumeClick());
        while (KeyBindings.boost.consumeClick()) {
        }
        host.run("tick 3");
        assertFalse(KeyBindings.boost.consumeClick(), "a held button clicks once");
        for (int button : new int[] {0, 2, 3, 4, 5, 12, 13, 14}) {
            host.run("pad button " + button + " up");
        }
        host.tick();
        assertFalse(KeyBindings.boost.isDown() || rockets.stream().anyMatch(KeyMapping::isDown) || zoomIn.isDown() || client.options.keyUse.isDown());
        assertTrue(KeyBindings.dismount.isDown(), "a key the pad did not press stays down");
        KeyBindings.dismount.setDown(false);
        // Rebinds Immersive Aircraft's use key to keysym 70, so button 5 must then drive that
        // mapping and leave the vanilla use key up. The finally block releases the button and
        // restores the default binding for later tests.
        KeyBindings.use.setKey(com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM.getOrCreate(70));
        try {
            VirtualGamepad.button(0, 5, true);
            host.tick();
            assertTrue(KeyBindings.use.isDown() && !client.options.keyUse.isDown(), "a rebound use key is driven itself");
        } finally {
            VirtualGamepad.button(0, 5, false);
            host.tick();
            KeyBindings.use.setKey(KeyBindings.use.getDefaultKey());
        }
    }

    @Test
    void precisionModeTogglesWithTheBackButton() throws Exception {
        Host host = Rig.host();
        AirplaneEntity plane = Rig.fly(host);
        VirtualGamepad.axis(0, 1, -1F);
        host.run("pad button 6 down");
        host.tick();
        assertTrue(ControllerRuntime.precisionMode());
        assertEquals("[action bar] Precision mode on", lastMessage(host));
        host.run("pad button 6 up");
        host.tick();
        assertTrue(ControllerRuntime.precisionMode(), "toggle stays on after release");
        assertEquals(0.38F, plane.getMovementZ(), EPS, "flight scaled by the precision multiplier");
        VirtualGamepad.button(0, 6, true);
        host.tick();
        assertFalse(ControllerRuntime.precisionMode());
        assertEquals("[action bar] Precision mode off", lastMessage(host));
        VirtualGamepad.button(0, 6, false);
        host.tick();

        // Overwrites the config file with hold behaviour and rebuilds the runtime from it. The
        // finally block reinstalls the client's config so later tests see toggle mode again.
        Files.writeString(Rig.CONFIG, "config_version=5\nprecision_mode_behavior=hold\n");
        ControllerRuntime.initialize(ImmersiveControlsConfig.load(), ControllerRuntime.gamepad());
        try {
            VirtualGamepad.button(0, 6, true);
            host.tick();
            assertTrue(ControllerRuntime.precisionMode(), "hold: on while held");
            VirtualGamepad.button(0, 6, false);
            host.tick();
            assertFalse(ControllerRuntime.precisionMode(), "hold: off on release");
        } finally {
            ControllerRuntime.initialize(ImmersiveControlsClient.CONFIG, ControllerRuntime.gamepad());
        }
    }

    @Test
    void rightStickLooksAroundAndR3Recenters() throws Exception {
        Host host = Rig.host();
        AirplaneEntity plane = Rig.fly(host);
        // Aligning the player's yaw and pitch with the plane makes the later yaw difference
        // measure only what the stick added.
        host.player.setYRot(plane.getYRot());
        host.player.setXRot(plane.getXRot());
        host.run("pad axis rx 1");
        host.tick();
        // Three 0.1 s frames with rx at 1 must turn the view by more than 1 and less than 40
        // degrees.
        for (int i = 0; i < 3; i++) {
            frame(host);
        }
        float looked = host.player.getYRot() - plane.getYRot();
        assertTrue(looked > 1 && looked < 40, "turned right by " + looked);
        host.run("pad axis rx 0");
        // R3 is button 10, pressed for a single tick. The recentering it starts then carries on
        // across frames after the button is up.
        host.run("pad button 10 down");
        host.tick();
        host.run("pad button 10 up");
        // Renders at most 40 frames, about 4 s, stopping early once the yaw is within 0.01 of the
        // plane's; the assertion then allows 0.02.
        for (int i = 0; i < 40 && Math.abs(host.player.getYRot() - plane.getYRot()) > 0.01F; i++) {
            frame(host);
        }
        assertEquals(plane.getYRot(), host.player.getYRot(), 0.02F, "recentered on the aircraft");
    }

    /** A frame 0.1 s after the last one (the longest step the camera takes). */
    private static void frame(Host host) throws InterruptedException {
        // Sleeping 100 ms sets the elapsed time that the camera sees for the render that follows.
        Thread.sleep(100);
        host.render(1.0F);
    }

    @Test
    void hudPanelShowsThePadWhileFlying() throws Exception {
        Host host = Rig.host();
        Rig.fly(host);
        host.run("pad axis rt 1");
        host.tick();
        host.tick();
        List<String> hud = host.lastFrame().drawnText;
        // Labels the panel must draw while flying with an Xbox-style default pad.
        assertTrue(hud.containsAll(List.of("Gamepad", "XBOX", "FLT", "LOOK", "THR", "LT", "RT", "Boost", "Exit", "Fire", "Taxi")), hud.toString());
        // After two ticks the latch is 0.033, which is drawn as "3%".
        assertTrue(hud.contains("3%"), "latched throttle shown as percentage: " + hud);
        // With hideGui set, a render draws no text at all; the flag is restored in finally because
        // it is global client state.
        Minecraft.getInstance().options.hideGui = true;
        try {
            assertTrue(host.render(1.0F).drawnText.isEmpty());
        } finally {
            Minecraft.getInstance().options.hideGui = false;
        }
    }

    @Test
    void inputIsReleasedOnScreenDismountAndLogout() throws Exception {
        Host host = Rig.host();
        AirplaneEntity plane = Rig.fly(host);
        VirtualGamepad.button(0, 0, true);
        VirtualGamepad.axis(0, 1, -1F);
        host.tick();
        assertTrue(KeyBindings.boost.isDown());
        // Opening any screen, here an anonymous one, makes the next tick release the pad's keys
        // and zero its flight input.
        Minecraft.getInstance().setScreen(new Screen(Component.literal("Inventory")) {});
        host.tick();
        assertFalse(KeyBindings.boost.isDown(), "a screen releases the keys");
        assertEquals(0, plane.getMovementZ(), "and the sticks");
        // With the screen closed and button 0 still held, the next tick presses boost again.
        Minecraft.getInstance().setScreen(null);
        host.tick();
        assertTrue(KeyBindings.boost.isDown());
        // Posting the logging-out event releases keys at once, with no tick; the following tick
        // presses them again because the button is still down.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(host.player));
        assertFalse(KeyBindings.boost.isDown(), "logging out releases them");
        host.tick();
        assertTrue(KeyBindings.boost.isDown());
        // After dismounting, a tick leaves boost up even though the button is still held.
        host.dismount();
        host.tick();
        assertFalse(KeyBindings.boost.isDown(), "dismounting releases them");
    }
}
