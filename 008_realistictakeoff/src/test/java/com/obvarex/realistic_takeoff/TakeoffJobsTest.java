/*
 * Drives whole takeoffs through the launcher with Flight, which puts a biplane on its own strip,
 * boards the player and starts the engine, then reads the client copy's TakeoffController after
 * each tick. Tests press keys to throttle, pull back and brake, then check phase order, warnings,
 * physics factors, payload sync, engine control and HUD text. Each test builds its own Flight, but
 * all share one static host, so held keys are released and opened screens or toggles are undone
 * before a test ends. One test starts a separate program in a temp dir to see the engine key with
 * the landing addon switched off.
 */
package com.obvarex.realistic_takeoff;

import static com.obvarex.realistic_takeoff.TakeoffPhase.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the takeoff addon, run through the launcher with the player flying a biplane. */
class TakeoffJobsTest {
    @Test
    void takeoffFromStandstillRunsThePhasesToAnAssessedReport() {
        Flight f = new Flight();
        // Flight's constructor ticks the host directly, which records nothing, so this is the
        // first tick that adds to phases and the list starts with READY.
        f.tick();
        assertEquals(READY, f.controller().phase());
        assertTrue(f.hud().contains("Ready"), f.hud());
        // Throttle is held for at most 800 ticks and stops as soon as the phase is ROTATE;
        // key.jump is released either way.
        f.fullThrottleUntil(ROTATE, 800);
        assertTrue(f.hud().contains("Rotate"), f.hud());
        // key.back is held only while the nose-up pitch (the negated X rotation) is under 10
        // degrees, so the nose hovers near 10 until FLIGHT or 1500 ticks.
        f.flyPitchUntil(10.0F, FLIGHT, 1500);
        // phases records only changes, so this equality means each phase came once in this order,
        // with none skipped or revisited.
        assertEquals(List.of(READY, ROLL, ROTATE, LIFTOFF, CLIMB, FLIGHT), f.phases);
        // Grass is rough; the nose was still down when VR came.
        assertTrue(f.warnings.containsAll(List.of(TakeoffWarning.ROUGH_RUNWAY, TakeoffWarning.ROTATE)), "" + f.warnings);
        TakeoffController c = f.controller();
        TakeoffAssessment report = c.assessment();
        // Once FLIGHT is reached there must be a rating, and it must be the report's score mapped
        // through fromScore.
        assertNotEquals(TakeoffRating.NONE, c.rating());
        assertEquals(TakeoffRating.fromScore(report.score()), c.rating());
        assertTrue(report.tipTranslationKey().startsWith("realistic_takeoff.tip."));
        // One more tick renders a frame after the assessment exists, so lastFrame holds the report
        // panel.
        f.tick();
        // The report panel is drawn once per frame, through renderHud.
        String hud = f.hud();
        // Counting lines that start with "Score " catches a panel drawn twice in the same frame.
        assertEquals(1, f.host().lastFrame().drawnText.stream().filter(t -> t.startsWith("Score ")).count(), hud);
        assertTrue(hud.contains("Runway") && hud.contains("Climb"), hud);
    }

    @Test
    void takeoffPhysicsShapeTheNativeFlightModel() {
        Flight f = new Flight();
        f.tick();
        TakeoffController c = f.controller();
        // Right after the engine start, the ground throttle threshold at a factor of 1.0 equals
        // the configured minimum.
        assertEquals(RealisticTakeoff.CONFIG.minimumGroundThrottle, c.groundThrottleThreshold(f.client, 1.0), 1e-6);
        float maximumGain = 0;
        float minimumThrust = 1;
        f.key("key.jump", true);
        for (int i = 0; i < 800 && c.phase() != ROTATE; i++) {
            // Speed is sampled before each tick so the difference is that tick's gain; only ROLL
            // ticks above 0.05 are counted, leaving out the start from rest.
            float before = c.forwardSpeed();
            f.tick();
            if (c.phase() == ROLL) {
                minimumThrust = Math.min(minimumThrust, c.groundThrustFactor());
            }
            if (c.phase() == ROLL && c.forwardSpeed() > 0.05F) {
                maximumGain = Math.max(maximumGain, c.forwardSpeed() - before);
                // During the roll the test expects thrust at 0.35 of pitch effect and a gravity
                // factor of 1.0, meaning the wings carry none of the weight yet.
                assertEquals(0.35F, c.thrustPitchFactor(), 1e-6);
                assertEquals(1.0F, c.gravityLiftFactor(), 1e-6);
            }
        }
        f.key("key.jump", false);
        // The native engine adds up to 0.03 a tick; the roll budget far less.
        assertTrue(maximumGain > 0 && maximumGain < 0.005F, "gain " + maximumGain);
        assertTrue(c.isTakeoffActive());
        // Below takeoff power the runway thrust falls toward the configured minimum.
        assertTrue(minimumThrust < 1 && minimumThrust >= RealisticTakeoff.CONFIG.minimumGroundThrust, "thrust " + minimumThrust);
        // At ROTATE the runway thrust factor is back to 1 and yaw input is damped below 0.8.
        assertEquals(1.0F, c.groundThrustFactor(), 1e-6);
        assertTrue(c.yawInputFactor() < 0.8F, "yaw " + c.yawInputFactor());
        float climbCeiling = Float.MAX_VALUE;
        for (int i = 0; i < 1500 && c.phase() != FLIGHT; i++) {
            f.key("key.back", -f.client.getXRot() < 10.0F);
            f.tick();
            if (c.phase() == CLIMB) {
                assertTrue(c.pitchInputFactor() <= 1.0F && c.pitchInputFactor() >= 0.55F);
                assertTrue(c.gravityLiftFactor() < 1.0F, "the wings carry part of the weight");
                // The allowance is 0.12 per unit of speed ratio above 0.75; at a ratio of 1.0 it
                // is 0.03, so a vertical speed of 0.04 gives 0.01.
                float energy = c.forwardSpeed() / c.safetySpeed();
                climbCeiling = Math.min(climbCeiling, (float) f.client.getDeltaMovement().y - Math.max(0, (energy - 0.75F) * 0.12F));
            }
        }
        f.key("key.back", false);
        assertTrue(climbCeiling <= 0.02F, "climb above the envelope by " + climbCeiling);
        // Reaching FLIGHT ends the active takeoff.
        assertFalse(c.isTakeoffActive());
        // With the landing addon loaded it supplies the continuous air drag, so this addon adds none.
        net.minecraft.world.phys.Vec3 before = f.client.getDeltaMovement();
        c.adjustStandaloneAirFriction(f.client);
        assertEquals(before, f.client.getDeltaMovement());
    }

    @Test
    void rejectedTakeoffBrakesToAStopAndRestoresControls() {
        Flight f = new Flight();
        f.key("key.jump", true);
        // Accelerates until forward speed reaches 0.2 (or 400 ticks pass), then releases throttle
        // and holds key.sneak to brake.
        for (int i = 0; i < 400 && f.controller().forwardSpeed() < 0.2F; i++) {
            f.tick();
        }
        f.key("key.jump", false);
        f.key("key.sneak", true);
        // REJECTED is expected within 40 ticks of braking at that speed.
        for (int i = 0; i < 40 && f.controller().phase() != REJECTED; i++) {
            f.tick();
        }
        assertEquals(REJECTED, f.controller().phase());
        assertEquals(TakeoffWarning.REJECTED, f.controller().warning());
        assertFalse(f.controller().isTakeoffActive());
        String hud = f.hud();
        assertTrue(hud.contains("Rejected Takeoff") && hud.contains("Controls restored"), hud);
        // The pilot holds the brakes until the airplane has stopped.
        for (int i = 0; i < 600 && f.controller().phase() == REJECTED; i++) {
            f.tick();
        }
        f.key("key.sneak", false);
        // Stopped means a horizontal speed of at most 0.03 once REJECTED ends or 600 ticks pass.
        assertTrue(f.client.getDeltaMovement().horizontalDistance() <= 0.03, "still rolling");
        // Only the first three phases are checked; whatever follows the stop is left open.
        assertEquals(List.of(READY, ROLL, REJECTED), f.phases.subList(0, 3));
    }

    @Test
    void payloadIsCountedOnTheServerAndSyncedToTheClient() {
        Flight f = new Flight();
        // The items go into the server entity's inventory only, so the client copy can learn the
        // load solely through sync.
        f.server.getInventory().setItem(0, new ItemStack(Items.STONE, 64));
        f.server.getInventory().setItem(1, new ItemStack(Items.STONE, 10));
        for (int i = 0; i < 12; i++) {
            f.tick();
        }
        // 0.0045 per stack plus 0.0002 per item: 2 × 0.0045 + 74 × 0.0002 = 0.009 + 0.0148 =
        // 0.0238.
        float expected = 2 * 0.0045F + 74 * 0.0002F;
        assertEquals(expected, TakeoffController.calculatePayloadLoad(f.server), 1e-6);
        // The client value is read through TakeoffPayloadAccess, so it is the synced field, not a
        // recount of the client's inventory.
        assertEquals(expected, ((TakeoffPayloadAccess) f.client).realisticTakeoff$getPayloadLoad(), 1e-6);
    }

    @Test
    void engineIdleDetentDefersToTheLandingAddonElseItsOwnKeyStartsTheEngine(@TempDir Path dir) throws Exception {
        Flight f = new Flight();
        float idle = com.obvarex.realistic_landing.RealisticLanding.CONFIG.idleThrottle;
        // With the landing addon present its engine control is available, and Flight's start
        // leaves the target at that addon's idle throttle.
        assertTrue(LandingInterop.engineControlAvailable());
        assertEquals(idle, f.client.getEngineTarget(), 1e-6);
        // Twenty ticks of key.sneak at idle leave the target at idle, so the detent keeps braking
        // from pulling it lower.
        f.key("key.sneak", true);
        for (int i = 0; i < 20; i++) {
            f.tick();
        }
        f.key("key.sneak", false);
        assertEquals(idle, f.client.getEngineTarget(), 1e-6);
        // 007 owns the engine: this addon's switch and detent stand aside, 007's key J shuts it off.
        TakeoffEngineControl.toggle(f.client);
        assertEquals(idle, f.client.getEngineTarget(), 1e-6);
        // While the landing addon owns the engine, filter passes a requested 0 through unchanged.
        assertEquals(0.0F, TakeoffEngineControl.filter(f.client, 0.0F));
        f.host().run("press key.realistic_landing.engine");
        assertEquals(0.0F, f.client.getEngineTarget(), 1e-6);
        // Ten ticks of full throttle do not raise a shut-off engine.
        f.key("key.jump", true);
        for (int i = 0; i < 10; i++) {
            f.tick();
        }
        f.key("key.jump", false);
        assertEquals(0.0F, f.client.getEngineTarget(), 1e-6);
        // With 007 turned off, this addon's own key starts the stopped engine at idle.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/realistic-landing.properties"), "enabled=false\n");
        Files.writeString(dir.resolve("config/realistic-takeoff.properties"), "engine_switch=true\n");
        // The child reads config/ from dir and runs to the quit that program appends; each see
        // prints an engine target line that the pattern below collects.
        String out = Flight.program(dir, "spawn immersive_aircraft:biplane", "ride", "tick", "see",
                "press key.realistic_takeoff.engine", "see");
        List<String> targets = Pattern.compile("engine target (\\S+)").matcher(out).results().map(m -> m.group(1)).toList();
        // Expected: 0.00 before the key, then the idle throttle at two decimals in the ROOT
        // locale, so an idle of 0.1 prints 0.10.
        assertEquals(List.of("0.00", String.format(Locale.ROOT, "%.2f", RealisticTakeoff.CONFIG.idleThrottle)), targets, out);
    }

    @Test
    void takeoffHudIsHiddenWhileAScreenIsOpen() {
        Flight f = new Flight();
        f.tick();
        assertTrue(f.hud().contains("Ready"), f.hud());
        // An anonymous Screen subclass opens a screen; the next frame must drop the HUD, and
        // setting null brings it back.
        net.minecraft.client.Minecraft.getInstance().setScreen(new net.minecraft.client.gui.screens.Screen(
                net.minecraft.network.chat.Component.literal("menu")) {});
        f.tick();
        assertFalse(f.hud().contains("Ready"), f.hud());
        net.minecraft.client.Minecraft.getInstance().setScreen(null);
        f.tick();
        assertTrue(f.hud().contains("Ready"), f.hud());
    }

    @Test
    void trainingKeyHidesTheLiveGuidance() {
        Flight f = new Flight();
        f.tick();
        assertTrue(f.hud().contains("Ready"), f.hud());
        // The training key toggles: the first press sets training and hides the guidance, the
        // second clears it and shows it again.
        f.host().run("press key.realistic_takeoff.training");
        assertTrue(f.controller().training());
        assertFalse(f.hud().contains("Ready"), f.hud());
        f.host().run("press key.realistic_takeoff.training");
        assertFalse(f.controller().training());
        assertTrue(f.hud().contains("Ready"), f.hud());
    }
}
