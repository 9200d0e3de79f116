/*
 * Tests the camera zoom addon end to end. Each test starts a fresh host, seats the player in a
 * biplane at 0,60,0 with gravity off, switches to back view and resets the zoom. It then drives
 * the client with key presses, ticks, renders and screen commands, and reads the offsets, HUD
 * label, drawn HUD text and the config file. The number after "press" is the ticks the key is
 * held, so the expected values follow from the tap step, hold delay, repeat step and clamp.
 */
package com.obvarex.camera_zoom;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.launcher.Host;
import standin.launcher.Launcher;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The camera zoom jobs, run through the launcher as a player in a stand-in aircraft. */
class CameraZoomJobsTest {
    private static final String OUT = "key.immersive_aircraft_camera_zoom.zoom_out";
    private static final String IN = "key.immersive_aircraft_camera_zoom.zoom_in";
    /**
     * A relative path; some tests delete or overwrite this file.
     */
    private static final Path FILE = Path.of("config", "camera-zoom.properties");
    private Host host;
    private Entity aircraft;

    @BeforeEach
    void board() {
        host = Launcher.start();
        host.run("esc");
        host.dismount();
        host.tick();
        aircraft = host.spawn("immersive_aircraft:biplane", 0, 60, 0);
        // Gravity is switched off on both the server entity and its client copy, so neither falls
        // from 60 during a test.
        aircraft.setNoGravity(true);
        host.clientCopy(aircraft).setNoGravity(true);
        host.ride(aircraft);
        host.run("view back");
        // Resetting here makes every test start from a manual offset of 0.
        host.run("press key.immersive_aircraft_camera_zoom.reset_zoom");
    }

    @Test
    void tapStepsHoldRepeatsAfterDelayAndClamps() {
        host.run("press " + OUT + " 1");
        assertEquals(1.0, CameraZoomClient.getManualOffset(), 1e-9);
        // The first tick of the hold steps 1.0 back down to 0. Ticks 2 to 6 fall inside the hold
        // delay and do nothing.
        host.run("press " + IN + " 6");
        assertEquals(0.0, CameraZoomClient.getManualOffset(), 1e-9, "ticks 2..6 of a hold do nothing");
        host.run("press " + OUT + " 8");
        // An 8-tick hold gives one tap of 1.0 plus two repeats of 0.3, so 1.6.
        assertEquals(1.0 + 2 * 0.3, CameraZoomClient.getManualOffset(), 1e-9);
        host.run("press " + OUT + " 200");
        // A 200-tick hold stops at the clamp of 24.0.
        assertEquals(24.0, CameraZoomClient.getManualOffset(), 1e-9);
        host.run("hold " + OUT);
        // Both keys are held together for 10 ticks, and the offset stays at 24.
        host.run("hold " + IN);
        host.run("tick 10");
        host.run("release " + OUT);
        host.run("release " + IN);
        assertEquals(24.0, CameraZoomClient.getManualOffset(), 1e-9, "both keys cancel");
        host.run("press key.immersive_aircraft_camera_zoom.reset_zoom");
        assertEquals(0.0, CameraZoomClient.getManualOffset(), 1e-9);
    }

    @Test
    void cyclePresetWalksThePresetsAndWraps() {
        // The presets go 8, 16, -3 and then wrap back to 0, where the HUD label reads standard.
        double[] expected = {8.0, 16.0, -3.0, 0.0};
        for (double preset : expected) {
            host.run("press key.immersive_aircraft_camera_zoom.cycle_preset");
            assertEquals(preset, CameraZoomClient.getManualOffset(), 1e-9);
        }
        assertEquals("hud.immersive_aircraft_camera_zoom.standard", CameraZoomClient.getHudLabelKey());
    }

    @Test
    void presetPressesOnFootDoNotFireOnBoarding() {
        host.dismount();
        host.tick();
        // Preset presses made on foot must not be stored and applied when the player boards.
        host.run("press key.immersive_aircraft_camera_zoom.cycle_preset");
        host.run("press key.immersive_aircraft_camera_zoom.cycle_preset");
        host.ride(aircraft);
        host.tick();
        assertEquals(0.0, CameraZoomClient.getManualOffset(), 1e-9);
    }

    @Test
    void offsetIsRememberedPerAircraftTypeAndRestoredOnBoarding() {
        // The preset gives 8 and one tap adds 1, so 9. Dismounting zeroes the offset, and boarding
        // a second biplane brings back 9 with the remembered label, because the memory is per
        // aircraft type.
        host.run("press key.immersive_aircraft_camera_zoom.cycle_preset");
        host.run("press " + OUT + " 1");
        host.dismount();
        host.tick();
        assertEquals(0.0, CameraZoomClient.getManualOffset(), 1e-9, "leaving zeroes the offset");
        Entity other = host.spawn("immersive_aircraft:biplane", 20, 60, 0);
        host.ride(other);
        host.tick();
        assertEquals(9.0, CameraZoomClient.getManualOffset(), 1e-9);
        assertEquals("hud.immersive_aircraft_camera_zoom.remembered", CameraZoomClient.getHudLabelKey());
    }

    @Test
    void flyingFastZoomsOutBySpeed() {
        Entity flying = host.clientCopy(aircraft);
        for (int i = 0; i < 60; i++) {
            // The client copy's velocity is set to 1.5 along Z on each of 60 ticks. The
            // speed-based offset must end above 2 and at most 3.
            flying.setDeltaMovement(new Vec3(0, 0, 1.5));
            host.tick();
        }
        assertTrue(CameraZoomClient.getDynamicOffset() > 2.0, "dynamic " + CameraZoomClient.getDynamicOffset());
        assertTrue(CameraZoomClient.getDynamicOffset() <= 3.0);
    }

    @Test
    void cameraMixinMovesTheCameraBackAndProbesObstacles() {
        // The 8-tick hold gives 1.6, and 40 ticks let the camera settle at the 4.0 base plus 1.6.
        host.run("press " + OUT + " 8");
        host.run("tick 40");
        Entity pilot = Minecraft.getInstance().player;
        double open = host.render(1.0F).guiWidth() > 0 ? cameraDistance(pilot) : 0;
        assertEquals(4.0 + 1.6, open, 0.05, "base zoom plus the offset");
        // a wall two blocks behind the pilot stops the camera short of it
        int z = (int) Math.floor(pilot.getZ()) - 3;
        for (int y = 55; y < 70; y++) {
            for (int x = -3; x <= 3; x++) {
                host.run("setblock " + x + " " + y + " " + z + " minecraft:stone");
            }
        }
        double blocked = cameraDistance(pilot);
        assertTrue(blocked < 3.0, "camera pulled in front of the wall: " + blocked);
        for (int y = 55; y < 70; y++) {
            for (int x = -3; x <= 3; x++) {
                host.run("setblock " + x + " " + y + " " + z + " minecraft:air");
            }
        }
    }

    /**
     * Renders a frame first, so the camera position reflects the current offset and any wall
     * before the distance is measured.
     */
    private double cameraDistance(Entity pilot) {
        host.render(1.0F);
        return Minecraft.getInstance().gameRenderer.getMainCamera().getPosition().distanceTo(pilot.getEyePosition(1.0F));
    }

    @Test
    void hudPanelShowsAfterAChange() {
        host.run("press " + OUT + " 1");
        // After three ticks the panel is drawn. After 60 more it must be gone.
        host.run("tick 3");
        String hud = String.join(" | ", host.lastFrame().drawnText);
        assertTrue(hud.contains("Camera") && hud.contains("Custom") && hud.contains("Manual"), hud);
        host.run("tick 60");
        assertFalse(String.join(" | ", host.lastFrame().drawnText).contains("Camera"), "panel fades out");
    }

    @Test
    void configIsSavedAfterChangesAndOnLogout() throws Exception {
        host.run("press " + OUT + " 1");
        // The file is deleted right after a change. It must still be missing 10 ticks later and
        // present after 25, with the colon in the key escaped in properties form.
        Files.deleteIfExists(FILE);
        host.run("tick 10");
        assertFalse(Files.exists(FILE), "no save before the debounce ends");
        host.run("tick 15");
        assertTrue(Files.readString(FILE).contains("vehicle.immersive_aircraft\\:biplane=1.0000"));
        host.run("press " + OUT + " 1");
        Files.delete(FILE);
        // A change is still pending, and logout must write it at once instead of waiting for the
        // debounce.
        host.logout();
        assertTrue(Files.exists(FILE), "logout writes the pending save");
    }

    @Test
    void configFileIsClampedAndWrittenBack() throws Exception {
        Files.createDirectories(FILE.getParent());
        // Keeps the existing file so it can be written back at the end.
        String saved = Files.exists(FILE) ? Files.readString(FILE) : null;
        // 99 clamps to 64, -50 to -32, and 6.5 reads as 6. "yes" is read as false, and the stray
        // key is dropped when the file is written back with config_version=3.
        Files.writeString(FILE, "maximum_offset=99\nminimum_offset=-50\nhold_delay_ticks=6.5\ndynamic_zoom=yes\nstray=1\n");
        CameraZoomConfig config = CameraZoomConfig.load();
        assertEquals(64.0, config.maximumOffset);
        assertEquals(-32.0, config.minimumOffset);
        assertEquals(6, config.holdDelayTicks);
        assertFalse(config.dynamicZoomEnabled);
        String written = Files.readString(FILE);
        assertTrue(written.contains("maximum_offset=64.0000") && written.contains("config_version=3") && !written.contains("stray"));
        Files.writeString(FILE, "tap_step=\\u12\n");
        assertEquals(1.0, CameraZoomConfig.load().tapStep, "a malformed file falls back to the defaults");
        if (saved != null) {
            Files.writeString(FILE, saved);
        }
    }

    @Test
    void settingsScreenEditsPreviewsSavesAndCancels() throws Exception {
        String shown = host.run("config immersive_aircraft_camera_zoom_addon");
        assertTrue(shown.contains("Camera Settings") && shown.contains("[Editing: this aircraft]"), shown);
        // A distance slider at 0.5 previews an offset of 8.0, and the HUD names that preset
        // "Wide".
        host.run("slide Distance 0.5");
        assertEquals(8.0, CameraZoomClient.getManualOffset(), 1e-9, "preview of the distance slider");
        host.run("tick 3");
        String hud = String.join(" | ", host.lastFrame().drawnText);
        assertTrue(hud.contains("Wide"), "the HUD names the previewed preset: " + hud);
        host.run("slide Height 1.0");
        // Cancel puts back the offset and height captured when the screen opened.
        host.run("click Cancel");
        assertEquals(0.0, CameraZoomClient.getManualOffset(), 1e-9, "cancel restores the snapshot");
        assertEquals(0.0, CameraZoomClient.placement().height(), 1e-3);

        host.run("config immersive_aircraft_camera_zoom_addon");
        // A height slider at 1.0, once saved, gives 8.0. The camera then sits more than 7.5 above
        // the eye.
        host.run("slide Height 1.0");
        host.run("click Save");
        assertEquals(8.0, CameraZoomClient.placement().height(), 1e-9);
        assertTrue(Files.readString(FILE).contains("camera_height.immersive_aircraft\\:biplane=8.0000"));
        double before = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition().y;
        assertTrue(before > Minecraft.getInstance().player.getEyeY() + 7.5, "height moves the camera up");
        host.run("config immersive_aircraft_camera_zoom_addon");
        // Saves once more with the height slider moved off its maximum, so the saved height no
        // longer stays at 8.0.
        host.run("slide Height 0.2727272727272727");
        host.run("click Save");
    }
}
