/*
 * Drives the jets together with the takeoff, landing and camera-zoom controllers, acting as the
 * pilot through key presses and host ticks. Each test boards a fresh jet, ticks until a controller
 * reports the wanted phase or a tick cap runs out, then checks what jet and controller read from
 * each other. Held keys and changed views are released or restored at the end, since the host and
 * its player carry over into later tests.
 */
package com.obvarex.f15c;

import static org.junit.jupiter.api.Assertions.*;

import com.obvarex.f15c.entity.FighterCompanionCompat;
import com.obvarex.realistic_landing.LandingController;
import com.obvarex.realistic_landing.LandingPhase;
import com.obvarex.realistic_landing.LandingStateAccess;
import com.obvarex.realistic_landing.LandingWarning;
import com.obvarex.realistic_takeoff.TakeoffController;
import com.obvarex.realistic_takeoff.TakeoffPhase;
import com.obvarex.realistic_takeoff.TakeoffStateAccess;
import immersive_aircraft.entity.AirplaneEntity;
import java.lang.reflect.Method;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import standin.launcher.Host;

/** The jets with the real parts that read them loaded alongside: takeoff (008), landing (007), camera zoom (002). */
class CouplingTest {
    /**
     * Reuses the host JobsTest starts, so both classes run in one game and world.
     */
    static final Host host = JobsTest.host;

    @Test
    void takeoffDrivesTheJetsRollAndReadsTheirAfterburner() throws Exception {
        AirplaneEntity pilot = JobsTest.client(JobsTest.board("f15c", 2000, 0, 0));
        TakeoffController takeoff = ((TakeoffStateAccess) pilot).realisticTakeoff$getController();
        host.run("press " + JobsTest.ENGINE);
        host.run("hold key.jump");
        // At most 100 ticks are spent waiting for the roll; the assert below fails if the cap runs
        // out first.
        for (int i = 0; i < 100 && takeoff.phase() != TakeoffPhase.ROLL; i++) {
            host.tick();
        }
        assertEquals(TakeoffPhase.ROLL, takeoff.phase());
        // During the roll the sampled policy is active, carries the controller's own ground thrust
        // factor, and has pitch factor 0.35.
        assertEquals(new FighterCompanionCompat.TakeoffPolicy(true, takeoff.groundThrustFactor(), 0.35F), FighterCompanionCompat.sample(pilot));
        // The interop class is loaded by name and its sample method made accessible, so the check
        // reads the burner state the takeoff side reads, compared through its toString text.
        Method sample = Class.forName("com.obvarex.realistic_takeoff.AfterburnerInterop").getDeclaredMethod("sample", Object.class);
        sample.setAccessible(true);
        assertEquals("State[capable=true, active=" + ((com.obvarex.f15c.entity.ReferenceFlightState) pilot).isAfterburnerActive() + "]",
                sample.invoke(null, pilot).toString());
        host.run("tick 30");
        assertEquals("State[capable=true, active=true]", sample.invoke(null, pilot).toString());
        // Jump is released so later tests do not start with throttle held.
        host.run("release key.jump");
    }

    @Test
    void landingWarnsOfTheJetsRetractedGear() {
        AirplaneEntity jet = JobsTest.board("f16", 2200, 150, 0);
        AirplaneEntity pilot = JobsTest.client(jet);
        LandingController landing = ((LandingStateAccess) pilot).realisticLanding$getController();
        assertFalse(landing.gearUp());
        host.run("press key.f15c.landing_gear");
        host.run("tick 2");
        assertTrue(landing.gearUp());
        // Server jet and client copy get the same position and motion, 12 blocks up, sinking 0.05
        // and moving 0.7 along z per tick, so both sides fly one approach.
        for (AirplaneEntity side : new AirplaneEntity[]{jet, pilot}) {
            side.setPos(2200, 12, 0);
            side.setDeltaMovement(0, -0.05, 0.7);
        }
        for (int i = 0; i < 200 && landing.phase() != LandingPhase.APPROACH; i++) {
            host.tick();
        }
        host.tick();
        assertEquals(LandingWarning.GEAR_UP, landing.warning());
        for (int i = 0; i < 400 && landing.phase() != LandingPhase.TOUCHDOWN; i++) {
            host.tick();
        }
        host.run("tick 3");
        // the server reads its own jet's gear: the belly landing is reported and capped
        var report = ((LandingStateAccess) jet).realisticLanding$getController().lastReport();
        // The report's text is the failure message, so a failed check shows its score and flags.
        assertTrue(report.gearUp() && report.score() <= 20 && jet.getHealth() < 100.0F, report.toString());
    }

    @Test
    void cameraZoomStandsBackFromTheJetsOwnDistance() {
        AirplaneEntity jet = JobsTest.board("f14", 2400, 100, 0);
        jet.setNoGravity(true);
        host.clientCopy(jet).setNoGravity(true);
        host.run("view back");
        host.run("press key.immersive_aircraft_camera_zoom.reset_zoom");
        host.run("press key.immersive_aircraft_camera_zoom.cycle_preset");
        host.run("tick 20");
        assertTrue(host.lastFrame().drawnText.contains("20.0m"), host.lastFrame().drawnText.toString());
        host.render(1.0F);
        var eye = Minecraft.getInstance().player.getEyePosition(1.0F);
        // Expected distance is the Tomcat profile's cameraDistance 12.0 plus 8.0, giving the 20.0
        // shown on the HUD, within 0.05.
        assertEquals(12.0 + 8.0, Minecraft.getInstance().gameRenderer.getMainCamera().getPosition().distanceTo(eye), 0.05);
        host.run("press key.immersive_aircraft_camera_zoom.reset_zoom");
        host.run("view first");
    }
}
