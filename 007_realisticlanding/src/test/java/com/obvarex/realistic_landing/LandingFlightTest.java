/*
 * Flies landings, takeoff rolls and ground probes with a player riding real biplanes in a running
 * host, then checks the landing controller each airplane carries. board spawns each airplane in a
 * fresh lane along x, gives its server entity and client copy the same motion and throttle, and
 * seats the player. The tests then advance the host by ticks and key commands, read the controller
 * through the LandingStateAccess cast, and compare phases, warnings, ratings, HUD text and the
 * server's report. The static lane counter is also advanced by LandingRulesTest, which boards
 * airplanes through board.
 */
package com.obvarex.realistic_landing;

import static org.junit.jupiter.api.Assertions.*;

import immersive_aircraft.entity.AirplaneEntity;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.launcher.Host;
import standin.launcher.Launcher;

/** The landing jobs, flown through the launcher: the player rides a stand-in airplane and uses its keys. */
class LandingFlightTest {
    /**
     * Started once when the class initialises; board, server and the tests here all act on this
     * one host.
     */
    static final Host host = Launcher.start();
    /**
     * Next spawn x. It only ever grows, so every airplane lands on blocks no earlier airplane
     * used; the first board puts its airplane at x 1200.
     */
    static double lane = 1000;

    /** Spawns an airplane in its own lane, gives it motion and throttle on both sides, and boards it; returns the client copy. */
    static AirplaneEntity board(String type, double y, double speed, double sink, float throttle) {
        // Advanced before the spawn, so two calls in the same tick still get separate lanes.
        lane += 200;
        AirplaneEntity server = (AirplaneEntity) host.spawn(type, lane, y, 0);
        AirplaneEntity client = (AirplaneEntity) host.clientCopy(server);
        // Both sides start with the same velocity, with the sink as negative y and the speed along
        // +z, and the same engine target. Without this the client copy the tests read would start
        // from rest.
        for (AirplaneEntity plane : List.of(server, client)) {
            plane.setDeltaMovement(0, -sink, speed);
            plane.setEngineTarget(throttle);
        }
        // The player boards the server entity. Callers get the client copy and reach the server
        // side through server().
        host.ride(server);
        return client;
    }

    static LandingController controller(Object plane) {
        // Every airplane carries its LandingController behind this accessor, so the cast fails for
        // any entity without it.
        return ((LandingStateAccess) plane).realisticLanding$getController();
    }

    static AirplaneEntity server(AirplaneEntity client) {
        // Finds the server entity by the client copy's id, so server-only state such as health and
        // the stored report can be checked.
        return (AirplaneEntity) host.serverEntity(client.getId());
    }

    /** Ticks until the phase is reached (or the limit passes) and returns the phases seen, in order, without repeats. */
    static List<LandingPhase> flyUntil(AirplaneEntity plane, LandingPhase phase, int limit) {
        List<LandingPhase> seen = new ArrayList<>();
        // The loop stops on the first tick whose phase equals the target, so the list ends with
        // that phase unless the limit ran out; callers assert getLast() for this reason.
        for (int i = 0; i < limit && (seen.isEmpty() || seen.getLast() != phase); i++) {
            host.tick();
            LandingPhase now = controller(plane).phase();
            // A phase is recorded only when it differs from the last one, so a phase that lasts
            // many ticks appears once.
            if (seen.isEmpty() || seen.getLast() != now) seen.add(now);
        }
        return seen;
    }

    @Test
    void idleDescentRunsEveryPhaseAndTheServerRatesTheLanding() {
        // Twelve blocks up, moving 0.7 forward and sinking 0.05 per tick at throttle 0.1: an idle
        // glide that should pass through every landing phase.
        AirplaneEntity plane = board("immersive_aircraft:biplane", 12, 0.7, 0.05, 0.1F);
        List<String> hud = new ArrayList<>();
        List<LandingPhase> seen = new ArrayList<>();
        // Runs at most 400 ticks and stops at TOUCHDOWN. The text drawn in each frame is gathered,
        // so phases shown only briefly are still found.
        for (int i = 0; i < 400 && controller(plane).phase() != LandingPhase.TOUCHDOWN; i++) {
            host.tick();
            hud.addAll(host.lastFrame().drawnText);
            if (seen.isEmpty() || seen.getLast() != controller(plane).phase()) seen.add(controller(plane).phase());
        }
        // Requires this exact order, so a skipped phase or one that comes back fails the test.
        assertEquals(List.of(LandingPhase.FLIGHT, LandingPhase.APPROACH, LandingPhase.FLARE, LandingPhase.TOUCHDOWN), seen);
        assertTrue(hud.contains("APPROACH") && hud.contains("FLARE"), "landing HUD drawn: " + hud);
        assertNotEquals(LandingRating.NONE, controller(plane).rating());
        // Once the landing is rated, the screen text carries a score out of 100.
        assertTrue(host.see().contains("/100"), "the score card replaces the live readout");

        host.run("hold key.sneak"); // throttle down on the ground brakes
        // TOUCHDOWN is still the phase on the first tick, so the recorded sequence starts with it.
        seen = flyUntil(plane, LandingPhase.TAXI, 600);
        host.run("release key.sneak");
        assertEquals(List.of(LandingPhase.TOUCHDOWN, LandingPhase.ROLLOUT, LandingPhase.TAXI), seen);

        // The server watched the remote pilot land, rated it and sent the report to that pilot.
        LandingReport serverReport = controller(server(plane)).lastReport();
        // The report lives on the server entity's controller, not the client copy's.
        assertNotNull(serverReport);
        assertEquals(host.player.getUUID(), serverReport.pilot());
        assertNotNull(LandingClientReports.last());
        // Equal sequence numbers tie the report the client received to this landing on the server.
        assertEquals(serverReport.sequence(), LandingClientReports.last().sequence());
        assertEquals(100.0F, server(plane).getHealth(), "a gentle landing does no damage");
    }

    @Test
    void throttleAndPitchKeysTakeTheAirplaneOffTheGround() {
        // Parked on the ground, at rest, with the throttle at zero.
        AirplaneEntity plane = board("immersive_aircraft:biplane", 0, 0, 0, 0.0F);
        // The engine key comes first: with the engine stopped the throttle keys have no effect, as
        // the engine test below shows.
        host.run("press key.realistic_landing.engine");
        host.run("press key.jump 15");
        assertEquals(1.0F, plane.getEngineTarget());
        host.run("tick 40");
        // Still on the wheels but past 0.8 horizontal speed after 40 ticks at full throttle.
        assertTrue(plane.onGround() && plane.getDeltaMovement().horizontalDistance() > 0.8, "rolls faster and faster");
        // Eight presses of key.back raise the nose. After 20 ticks both sides must be airborne
        // above y 3 and at the same height.
        host.run("press key.back 8");
        host.run("tick 20");
        assertFalse(plane.onGround());
        assertTrue(plane.getY() > 3 && server(plane).getY() == plane.getY(), "lifted off: " + plane.position());
        host.run("press key.forward 8");
        // Nose down again and fifteen throttle steps off; after 100 more ticks the vertical speed
        // must be below zero.
        host.run("press key.sneak 15");
        host.run("tick 100");
        assertTrue(plane.getDeltaMovement().y < 0, "at low power it sinks again");
    }

    @Test
    void anApproachLevelledOffJustAboveTheGroundStillTouchesDown() {
        AirplaneEntity plane = board("immersive_aircraft:biplane", 12, 0.7, 0.05, 0.1F);
        assertEquals(LandingPhase.APPROACH, flyUntil(plane, LandingPhase.APPROACH, 200).getLast());
        // Held level a hair above the ground, it settles on it with no sink on its last airborne tick.
        plane.setPos(plane.getX(), 0.001, plane.getZ());
        plane.setDeltaMovement(plane.getDeltaMovement().x, 0, plane.getDeltaMovement().z);
        // Two ticks give the airplane one tick to settle and the controller one tick to see the
        // contact.
        host.run("tick 2");
        assertTrue(plane.onGround());
        assertEquals(LandingPhase.TOUCHDOWN, controller(plane).phase());
    }

    @Test
    void fullThrottleOnApproachGoesAround() {
        AirplaneEntity plane = board("immersive_aircraft:biplane", 12, 0.7, 0.05, 0.1F);
        assertEquals(LandingPhase.APPROACH, flyUntil(plane, LandingPhase.APPROACH, 200).getLast());
        // Holding key.jump keeps adding throttle each tick, and this test expects that to count as
        // a go-around within 20 ticks.
        host.run("hold key.jump");
        assertEquals(LandingPhase.GO_AROUND, flyUntil(plane, LandingPhase.GO_AROUND, 20).getLast());
        assertEquals(LandingWarning.GO_AROUND, controller(plane).warning());
        host.run("release key.jump");
        // The go-around leaves the engine target at or above the configured go-around throttle.
        assertTrue(plane.getEngineTarget() >= RealisticLanding.CONFIG.goAroundThrottle);
    }

    @Test
    void engineKeyJSwitchesTheEngineAndIdleIsADetent() {
        AirplaneEntity plane = board("immersive_aircraft:biplane", 0, 0, 0, 0.0F);
        // Five throttle presses while the engine is stopped must leave the target at 0.
        host.run("press key.jump 5");
        host.run("tick 20");
        assertEquals(0.0F, plane.getEngineTarget(), "a stopped engine ignores the throttle");
        host.run("press key.realistic_landing.engine");
        // Starting the engine sets the target to the configured idle throttle exactly, within
        // float tolerance.
        assertEquals(RealisticLanding.CONFIG.idleThrottle, plane.getEngineTarget(), 1e-6);
        host.run("press key.jump 4");
        assertTrue(plane.getEngineTarget() > RealisticLanding.CONFIG.idleThrottle);
        // Twenty steps down, more than the four taken up, must stop at idle and not at 0.
        host.run("press key.sneak 20");
        host.run("tick 20");
        assertEquals(RealisticLanding.CONFIG.idleThrottle, plane.getEngineTarget(), 1e-6, "throttle stops at idle");
        host.run("press key.realistic_landing.engine");
        assertEquals(0.0F, plane.getEngineTarget());
        // The engine switch made on the client copy also reaches the server entity.
        assertEquals(0.0F, server(plane).getEngineTarget(), "the server follows the pilot's engine");
    }

    @Test
    void surfaceAndGroundProbeReadTheBlocksBelow() {
        // Placed as a player places them; slime_block and moss_block are matched through the part's tags.
        String[][] cases = {{"ice", "SLIPPERY"}, {"grass_block", "ROUGH"}, {"stone", "PAVED"}, {"slime_block", "SLIPPERY"}, {"moss_block", "ROUGH"}};
        // Each case lays a five-block strip at y -1 in a new lane 50 blocks on and parks a biplane
        // on its middle block. Two ticks give the controller time to read the surface.
        for (String[] c : cases) {
            lane += 50;
            for (int dx = -2; dx <= 2; dx++) {
                // The reply to a setblock command begins with "set " when the block was placed.
                assertTrue(host.run("setblock " + (int) (lane + dx) + " -1 0 minecraft:" + c[0]).startsWith("set "), c[0]);
            }
            AirplaneEntity parked = (AirplaneEntity) host.spawn("immersive_aircraft:biplane", lane + 0.5, 0, 0.5);
            host.run("tick 2");
            assertEquals(c[1], controller(parked).surface().name(), c[0]);
        }
        lane += 50;
        AirplaneEntity high = (AirplaneEntity) host.spawn("immersive_aircraft:biplane", lane + 0.5, 10, 0.5);
        // A single stone block at y 3 under the spawn point, so its top is at y 4.
        host.serverLevel.setBlockAndUpdate(new BlockPos((int) lane, 3, 0), Blocks.STONE.defaultBlockState());
        host.tick();
        // The centre ray hits the block's top at y 4, the four others the ground at y 0: nearest hit and spread.
        assertEquals(6.08F, controller(high).groundDistance(), 0.1F);
        assertEquals(4.0F, controller(high).groundVariation(), 0.01F);
        lane += 50;
        // At y 60 the ground is beyond the probe's reach, so the distance reads as positive
        // infinity.
        AirplaneEntity beyondReach = (AirplaneEntity) host.spawn("immersive_aircraft:biplane", lane, 60, 0);
        host.tick();
        assertEquals(Float.POSITIVE_INFINITY, controller(beyondReach).groundDistance());
    }

    @Test
    void calibrationFollowsStatsAndPayload() {
        lane += 200;
        // Spawned on the ground and never boarded, so the calibration reads only the airplane's
        // stats and contents.
        AirplaneEntity plane = (AirplaneEntity) host.spawn("immersive_aircraft:biplane", lane, 0, 0);
        host.tick();
        // Reference landing speed with the biplane's default stats and nothing on board.
        assertEquals(0.68F, controller(plane).referenceLandingSpeed(), 0.001F);
        for (int slot = 0; slot < 3; slot++) {
            // Three full stacks: 3 non-empty slots and 192 items in all.
            plane.getInventory().setItem(slot, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.STONE, 64));
        }
        plane.getProperties().set(immersive_aircraft.item.upgrade.VehicleStat.LIFT, 0.10F);
        // Twenty ticks, so a recalibration falls inside the window.
        host.run("tick 20");
        // Lift 0.10: 1.02 / 1.0 + 0.041 lift bonus; payload 3 x 0.0045 + 192 x 0.0002 = 0.0519.
        assertEquals(0.0519F, controller(plane).payloadLoad(), 0.0001F);
        // The lift-adjusted speed of 1.061 is scaled by 1 + 0.0519 × 0.82, giving about 1.106.
        assertEquals((1.02F + 0.041F) * (1.0F + 0.0519F * 0.82F), controller(plane).referenceLandingSpeed(), 0.002F);
    }
}
