/*
 * Checks the rules the landing jobs rest on, one test per area: warning priority, bounces and
 * damage, how far the controls reach, ground and air dynamics, the report's packet and save round
 * trips, the /landing command, config migration, and the shared HUD. Script builds an airplane
 * that is created but not added to the level, so only the state each step sets by hand and the
 * controller's own tick change it. Other tests drive the running host, or call LandingMotionModel,
 * LandingConfig and LandingController directly. The config test rewrites the real properties file
 * and puts its bytes back in a finally block.
 */
package com.obvarex.realistic_landing;

import static org.junit.jupiter.api.Assertions.*;

import immersive_aircraft.entity.AirplaneEntity;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.UUID;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.launcher.Host;
import standin.launcher.Launcher;

/** The rules the jobs rest on, some on a scripted airplane whose state each tick is set by hand. */
class LandingRulesTest {
    /**
     * Assigned in start() before any test runs and shared by all of them.
     */
    static Host host;
    /**
     * Lanes here count down from -1000, away from LandingFlightTest's lanes, which count up from
     * 1000. Tests here that use LandingFlightTest.board take their lanes from that counter
     * instead.
     */
    static double lane = -1000;

    @BeforeAll
    static void start() {
        host = Launcher.start();
    }

    /** A free airplane, not in the level, flown by script: each step sets its state and ticks its controller. */
    record Script(AirplaneEntity plane, LandingController c) {
        static Script create() {
            // Each script takes the next lane 200 blocks further down, so the first one starts at
            // x -1200.
            lane -= 200;
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse("immersive_aircraft:biplane"));
            // Made in the server level but never added to it, so the host's ticks never move it
            // and only step does.
            AirplaneEntity plane = (AirplaneEntity) type.create(host.serverLevel);
            plane.setPos(lane, 12, 0);
            return new Script(plane, ((LandingStateAccess) plane).realisticLanding$getController());
        }

        /**
         * One scripted tick: moves by dy with the height clamped at y 0 as the ground, advances z
         * by speed, sets the velocity and pitch, then runs the controller's tick alone.
         */
        void step(double dy, double vy, double speed, float pitchUp) {
            plane.setPos(plane.getX(), Math.max(0, plane.getY() + dy), plane.getZ() + speed);
            plane.setDeltaMovement(0, vy, speed);
            // The rotation is negative when the nose is up, so pitchUp is negated.
            plane.setXRot(-pitchUp);
            // Ground contact is taken from the clamp above: any step that would go below 0 lands
            // exactly on it.
            plane.setOnGround(plane.getY() <= 0);
            c.tick(plane);
        }

        /** 40 descending ticks from 12 blocks: approach. */
        Script approach() {
            // Forty steps of -0.05 take the airplane from y 12 to y 10 at 0.7 forward speed, which
            // must count as an approach.
            for (int i = 0; i < 40; i++) step(-0.05, -0.05, 0.7, 0);
            assertEquals(LandingPhase.APPROACH, c.phase());
            return this;
        }
    }

    @Test
    void warningsFollowTheirPriority() {
        Script s = Script.create().approach();
        // Each row gives forward speed, vertical speed, nose-up pitch and the expected warning.
        // The rows run in order on one script, each dropping another 0.05, so every row is checked
        // with the earlier rows' state behind it.
        Object[][] cases = {
                {0.7, -0.05, 0.0F, LandingWarning.NONE},
                {1.0, -0.05, 0.0F, LandingWarning.TOO_FAST},
                {0.44, -0.05, 0.0F, LandingWarning.TOO_SLOW},
                {0.7, -0.2, 0.0F, LandingWarning.SINK_RATE},
                {0.3, -0.2, 15.0F, LandingWarning.STALL},
                {0.7, -0.05, 4.0F, LandingWarning.EARLY_FLARE},
        };
        for (Object[] c : cases) {
            // Stored as Object, so each value is cast back to its own type before stepping.
            s.step(-0.05, (double) c[1], (double) c[0], (float) c[2]);
            assertEquals(c[3], s.c().warning(), "speed " + c[0] + " sink " + c[1] + " pitch " + c[2]);
        }
    }

    @Test
    void aBounceRefinesTheLandingAndOnlyTheIncreaseDamages() {
        Script s = Script.create().approach();
        while (s.plane().getY() > 0) s.step(-0.05, -0.05, 0.7, 3);
        assertEquals(LandingPhase.TOUCHDOWN, s.c().phase());
        int sequence = s.c().landingSequence();
        LandingRating gentle = s.c().rating();
        assertEquals(100.0F, s.plane().getHealth());
        // Bounces to y 1.5, then drops to 1.0 and back to 0, touching down with a sink of 0.5.
        s.step(1.5, 0.2, 0.7, 3);
        s.step(-0.5, -0.5, 0.7, 3);
        s.step(-1.0, -0.5, 0.7, 3);
        assertEquals(sequence, s.c().landingSequence(), "a bounce keeps the landing");
        // The impact sink now shows the harder second contact.
        assertEquals(0.5F, s.c().impactSinkRate(), 1e-6);
        assertTrue(s.c().rating().severity > gentle.severity);
        float afterBounce = s.plane().getHealth();
        assertTrue(afterBounce < 100.0F, "hard second contact damages");
        // A second bounce, up 1.0 and down in two steps of 0.5 at a sink of 0.2, softer than the
        // 0.5 that caused damage.
        s.step(1.0, 0.2, 0.7, 3);
        s.step(-0.5, -0.2, 0.7, 3);
        s.step(-0.5, -0.2, 0.7, 3);
        assertEquals(afterBounce, s.plane().getHealth(), "a softer bounce adds no damage");
        // A short hop is not a new landing.
        for (int i = 0; i < 30; i++) s.step(0, 0, 0.05, 0);
        assertEquals(LandingPhase.TAXI, s.c().phase());
        // A one-block hop at 0.2, back down at a sink of 0.5; the landing sequence must stay the
        // same.
        s.step(1.0, 0.1, 0.2, 0);
        s.step(-0.5, -0.5, 0.2, 0);
        s.step(-0.5, -0.5, 0.2, 0);
        assertEquals(sequence, s.c().landingSequence());
    }

    @Test
    void controlAuthorityIsLimitedOnApproachAndOnTheGround() {
        Script s = Script.create().approach();
        // A slow 0.4 on the approach should cut pitch authority, but to no less than 0.30.
        s.step(-0.05, -0.05, 0.4, 0);
        float factor = s.c().pitchInputFactor();
        assertTrue(factor < 1.0F && factor >= 0.30F);
        s.plane().setXRot(-4.0F);
        // limitFlightControls must scale the pitch the pilot set by exactly that factor.
        s.c().limitFlightControls(s.plane());
        assertEquals(-4.0F * factor, s.plane().getXRot(), 1e-4);

        while (s.plane().getY() > 0) s.step(-0.05, -0.05, 0.7, 3);
        // The controller records 179 on this step; the jump to -179 afterwards is then treated as
        // a turn across the ±180 seam.
        s.plane().setYRot(179.0F);
        s.step(0, 0, 0.7, 3);
        s.plane().setYRot(-179.0F);
        s.c().limitFlightControls(s.plane());
        // 179 to -179 is a 2 degree turn, scaled down at landing speed.
        assertEquals(179.0F + 2.0F * s.c().yawInputFactor(), s.plane().getYRot(), 1e-3);
        assertTrue(s.c().yawInputFactor() < 1.0F);
    }

    @Test
    void groundAndAirDynamics() {
        // Braking: holding the throttle down on the ground slows the roll far more than coasting.
        float[] speeds = new float[2];
        // Run 0 coasts and run 1 holds the throttle down; both start at 0.6 on the ground at
        // throttle 0.1, each in a new lane.
        for (int brake = 0; brake < 2; brake++) {
            AirplaneEntity plane = LandingFlightTest.board("immersive_aircraft:biplane", 0, 0.6, 0, 0.1F);
            if (brake == 1) host.run("hold key.sneak");
            host.run("tick 30");
            // Also released after the coasting run, which is harmless, so both runs leave the key
            // up.
            host.run("release key.sneak");
            speeds[brake] = (float) plane.getDeltaMovement().horizontalDistance();
        }
        assertTrue(speeds[1] < speeds[0] - 0.15F, "braked " + speeds[1] + " coasting " + speeds[0]);
        // Only the sixth argument, 0.5 or 1.5, differs between the two calls.
        float weak = LandingMotionModel.groundSpeed(0.6F, 1, 1, 0.0012F, 1, 0.5F, 0.1F);
        float strong = LandingMotionModel.groundSpeed(0.6F, 1, 1, 0.0012F, 1, 1.5F, 0.1F);
        assertTrue(strong < weak, "braking_strength scales the brake");

        // Ground throttle gate: below 30 % the host's taxi push applies and is capped; above it the engine drives.
        assertEquals(0.0F, new LandingController().groundThrottleComparison(0.29F));
        assertEquals(1.0F, new LandingController().groundThrottleComparison(0.31F));
        AirplaneEntity taxi = LandingFlightTest.board("immersive_aircraft:biplane", 0, 0, 0, 0.29F);
        host.run("tick 200");
        // At 0.29 after 200 ticks, the speed may not exceed the 0.2 cap; the extra 0.0001 allows
        // for float rounding.
        assertTrue(taxi.getDeltaMovement().horizontalDistance() <= 0.2001);
        AirplaneEntity roll = LandingFlightTest.board("immersive_aircraft:biplane", 0, 0, 0, 0.6F);
        host.run("tick 200");
        assertTrue(roll.getDeltaMovement().horizontalDistance() > 0.3);

        // Assisted descent: at or below half throttle the aircraft is drawn down to a steady sink; above it, far less.
        AirplaneEntity low = LandingFlightTest.board("immersive_aircraft:biplane", 20, 0.7, 0, 0.3F);
        host.run("tick 30");
        AirplaneEntity high = LandingFlightTest.board("immersive_aircraft:biplane", 20, 0.7, 0, 0.6F);
        host.run("tick 30");
        assertTrue(low.getDeltaMovement().y < -0.05 && high.getDeltaMovement().y > low.getDeltaMovement().y + 0.01,
                low.getDeltaMovement() + " / " + high.getDeltaMovement());
        assertEquals(-0.012F, LandingMotionModel.assistedSinkSpeed(0, 1, 0.2F, 5), 1e-6);
        // When the aircraft already sinks faster (-0.2) than the -0.05 given, the vertical speed
        // comes back unchanged.
        assertEquals(-0.2F, LandingMotionModel.assistedVerticalSpeed(-0.2F, -0.05F, 1, 0, false));

        // Air drag: an aligned, level flight keeps more speed than the host's drag; bad input leaves it alone.
        assertTrue(LandingMotionModel.airDragCorrection(0.01F, 0.97F, 1, 1, 0, 0) > 1.0F);
        // A NaN first argument yields the neutral factor 1.0, so the speed is left unchanged.
        assertEquals(1.0F, LandingMotionModel.airDragCorrection(Float.NaN, 0.97F, 1, 1, 0, 0));
    }

    @Test
    void reportTravelsSavesLoadsAndShowsOnCommand() {
        UUID pilot = host.player.getUUID();
        // Sequence 7, a ROUGH surface and this host's player as pilot.
        LandingReport report = new LandingReport(7, LandingAssessment.assess(0.2F, 0.082F, 1.3F, 0.1F, 20), LandingSurface.ROUGH,
                0.2F, 1.3F, 0.1F, 20, false, pilot);
        var buffer = new RegistryFriendlyByteBuf();
        // Encodes the packet, with vehicle id 5 and the report's saved form, then decodes it from
        // the same buffer.
        LandingNetworking.ReportPacket.CODEC.encode(buffer, new LandingNetworking.ReportPacket(5, report.save(), true));
        var packet = LandingNetworking.ReportPacket.CODEC.decode(buffer);
        assertEquals(report, LandingReport.load(packet.report()));
        assertEquals(5, packet.vehicle());

        // Saved on the entity and read back by a fresh one; an entity without a report saves no key.
        Script s = Script.create();
        // A fresh controller with no report writes no report key.
        assertFalse(s.plane().saveWithoutId(new CompoundTag()).contains("RealisticLandingReport"));
        s.c().restoreReport(report);
        CompoundTag saved = s.plane().saveWithoutId(new CompoundTag());
        Script fresh = Script.create();
        fresh.plane().load(saved);
        assertEquals(report, fresh.c().lastReport());
        // Loading data without the key clears the report, but the landing sequence keeps the 7 the
        // report brought.
        fresh.plane().load(new CompoundTag());
        assertNull(fresh.c().lastReport());
        assertEquals(7, fresh.c().landingSequence());

        // /landing: nothing to show fails; the ridden airplane's own report opens the report screen.
        host.dismount();
        host.run("esc");
        // Clears what the command keeps between calls, so no earlier report answers it.
        LandingCommands.clear();
        String none = host.run("/landing");
        // The reply starts with "result 0" when the command fails.
        assertTrue(none.startsWith("result 0") && none.contains("No landing report yet."), none);
        AirplaneEntity plane = LandingFlightTest.board("immersive_aircraft:biplane", 0, 0, 0, 0);
        // Stored on the server entity; the command must bring it to the client.
        controller(host.serverEntity(plane.getId())).restoreReport(report);
        assertTrue(host.run("/landing report").startsWith("result 1"));
        assertInstanceOf(LandingReportScreen.class, net.minecraft.client.Minecraft.getInstance().screen);
        assertEquals(report, controller(plane).lastReport(), "the client's airplane takes the report");
        String shown = String.join(" | ", host.render(1.0F).drawnText);
        assertTrue(shown.contains("Landing Report") && shown.contains("HARD") && shown.contains("Flare earlier"), shown);
        // Clicking Done must leave no screen open.
        assertEquals("no screen open", host.run("click Done"), "the screen's Done button closes it");
    }

    static LandingController controller(Object plane) {
        // Same lookup as LandingFlightTest.controller.
        return ((LandingStateAccess) plane).realisticLanding$getController();
    }

    @Test
    void configIsReadMigratedClampedAndWrittenBack() throws Exception {
        // The real config file, resolved against the working directory.
        Path file = Path.of("config", "realistic-landing.properties");
        // Saved first, so the finally block can put the file back whatever the assertions do.
        byte[] original = Files.readAllBytes(file);
        try {
            // A version-2 file with an old key (flare_height), values out of range, an anchor
            // written with spaces and mixed case, a preset and a key the config does not know.
            Files.writeString(file, "config_version=2\nflare_height=7\nhud_offset_y=42\ndecision_height=7.0\n"
                    + "go_around_throttle=0.5\nrating_display_ticks=1000\nhud_anchor= Top_Right \npreset=easy\nmy_key=kept\n");
            LandingConfig config = LandingConfig.load();
            // The old flare_height value ends up in maximumFlareHeight.
            assertEquals(7.0F, config.maximumFlareHeight);
            // Values as they come out of migration: hud_offset_y 42 reads as 54 and
            // decision_height 7.0 as 3.0.
            assertEquals(54, config.hudOffsetY);
            assertEquals(3.0F, config.decisionHeight);
            assertEquals(0.70F, config.goAroundThrottle, "clamped");
            assertEquals(300, config.ratingDisplayTicks, "clamped");
            assertEquals(LandingConfig.HudAnchor.TOP_RIGHT, config.hudAnchor);
            // Both flags come out true although the file does not set them.
            assertTrue(config.engineSwitch && config.practiceFeedback);
            Properties written = new Properties();
            try (var reader = Files.newBufferedReader(file)) {
                written.load(reader);
            }
            // Written back at version 6: the unknown key is kept, preset and the old key are
            // dropped, and missing keys appear with two decimals.
            assertEquals("6", written.getProperty("config_version"));
            assertEquals("kept", written.getProperty("my_key"));
            assertNull(written.getProperty("preset"));
            assertNull(written.getProperty("flare_height"));
            assertEquals("0.10", written.getProperty("idle_throttle"));
        } finally {
            Files.write(file, original);
        }
    }

    @Test
    void takeoffAddonAndSharedHudFindTheLandingState() {
        // This build must report that it controls the engine.
        assertTrue(LandingEngineControl.ownsEngineControl());

        assertTrue(SharedFlightHud.isHost(), "007's copy is the only one built");
        // Registers a provider that yields one row as a map of text, colour and priority.
        SharedFlightHud.registerProvider("landing_test", () -> java.util.List.of(
                java.util.Map.of("text", "TEST ROW", "color", 0xFFFFFFFF, "priority", 120)));
        assertTrue(host.render(1.0F).drawnText.contains("TEST ROW"), "the landing HUD frame draws the shared panel");
        // Registered again with an empty list, so later renders draw no test row.
        SharedFlightHud.registerProvider("landing_test", java.util.List::of);
    }
}
