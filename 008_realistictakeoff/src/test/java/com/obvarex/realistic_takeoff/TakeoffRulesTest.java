/*
 * Checks the rules under the takeoff jobs on fixed inputs: config reading, migration, clamping and
 * rewrite, assessment scoring and tips, the motion model's formulas, and how other addons are read
 * by name. Only the config test and the last test touch the running program, through Flight.start
 * or a Flight. The config test restores the file it overwrites, since the shared config holds
 * engine_switch=true for the flight tests.
 */
package com.obvarex.realistic_takeoff;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The rules the takeoff jobs rest on. */
class TakeoffRulesTest {
    @Test
    void configIsReadMigratedClampedAndWrittenBack() throws Exception {
        // Flight.start creates the config file on first use, so it can be read and saved here.
        Flight.start();
        Path path = Path.of("config", "realistic-takeoff.properties");
        String saved = Files.readString(path);
        try {
            Files.writeString(path, String.join("\n", "config_version=2", "hud_offset_y=0",
                    "rotation_speed_multiplier=", "runway_distance_multiplier=2", "minimum_ground_throttle=abc",
                    "hud_anchor= Top_Right ", "hud_enabled=yes", "preset=arcade", "custom_key=kept", ""));
            TakeoffConfig config = TakeoffConfig.load();
            // A version 2 file's offset of 0 is migrated to -32, while a version 5 file keeps 0,
            // as checked below.
            assertEquals(-32, config.hudOffsetY);
            // An empty value gives 1.0.
            assertEquals(1.0F, config.rotationSpeedMultiplier);
            // A runway multiplier of 2 is clamped down to 1.60.
            assertEquals(1.60F, config.runwayDistanceMultiplier);
            // The unparsable abc gives 0.30.
            assertEquals(0.30F, config.minimumGroundThrottle);
            // The anchor is matched after trimming and regardless of case.
            assertEquals(TakeoffConfig.HudAnchor.TOP_RIGHT, config.hudAnchor);
            // yes is not read as true.
            assertFalse(config.hudEnabled);
            // engine_switch is absent from this file, so it is false although Flight.start wrote
            // true.
            assertFalse(config.engineSwitch);
            assertEquals(0.10F, config.idleThrottle);
            String written = Files.readString(path);
            // The rewrite bumps the version to 5, keeps the unknown custom_key, stores the
            // migrated offset and drops preset.
            assertTrue(written.contains("config_version=5") && written.contains("custom_key=kept")
                    && written.contains("hud_offset_y=-32") && !written.contains("preset"), written);
            // A current file keeps an offset of 0.
            Files.writeString(path, "config_version=5\nhud_offset_y=0\n");
            assertEquals(0, TakeoffConfig.load().hudOffsetY);
        } finally {
            Files.writeString(path, saved);
        }
    }

    @Test
    void assessmentScoresRatesAndPicksATip() {
        TakeoffAssessment clean = TakeoffAssessment.assess(0.92F, 1, 2, 0, 0, 0, 1, 0.06F, 0);
        assertEquals(100, clean.score());
        assertEquals("realistic_takeoff.tip.good", clean.tipTranslationKey());
        // Only the first argument changes from 0.92 to 0.5, which costs a runway penalty of 4 and
        // gives 100 − 4 = 96 with the runway tip.
        TakeoffAssessment longRoll = TakeoffAssessment.assess(0.5F, 1, 2, 0, 0, 0, 1, 0.06F, 0);
        assertEquals(4, longRoll.runwayPenalty());
        assertEquals(96, longRoll.score());
        assertEquals("realistic_takeoff.tip.runway", longRoll.tipTranslationKey());
        // A last argument of 0.5 instead of 0 switches the tip to tail_strike.
        assertEquals("realistic_takeoff.tip.tail_strike",
                TakeoffAssessment.assess(0.92F, 1, 2, 0, 0, 0, 1, 0.06F, 0.5F).tipTranslationKey());
        // Extreme inputs give a control penalty of 24, a score of 0 and the UNSAFE rating.
        TakeoffAssessment wild = TakeoffAssessment.assess(3, 2, 20, 1, 20, 90, 0, -1, 1);
        assertEquals(24, wild.controlPenalty());
        assertEquals(0, wild.score());
        assertEquals(TakeoffRating.UNSAFE, wild.rating());
        assertEquals(TakeoffRating.EXCELLENT, TakeoffRating.fromScore(92));
        assertEquals(TakeoffRating.GOOD, TakeoffRating.fromScore(78));
        assertEquals(TakeoffRating.FAIR, TakeoffRating.fromScore(60));
        // 38 is POOR and 37 UNSAFE, so the lower bound of POOR is 38.
        assertEquals(TakeoffRating.POOR, TakeoffRating.fromScore(38));
        assertEquals(TakeoffRating.UNSAFE, TakeoffRating.fromScore(37));
    }

    @Test
    void motionModelFollowsItsDocumentedExamples() {
        assertEquals(0.2F, TakeoffMotionModel.manualPushSpeed(0.1F, 0.05F, 0.5F), 1e-6);
        assertEquals(0.99575F, TakeoffMotionModel.rolloutSpeed(1, 1, 1, 0.002F, 1), 1e-5);
        assertEquals(0.0025F, TakeoffMotionModel.accelerationLimit(1, 1, 1, 0, 1, 20), 1e-6);
        // Halving the fifth argument from 1 to 0.5 quarters the limit, from 0.0025 to 0.000625.
        assertEquals(0.000625F, TakeoffMotionModel.accelerationLimit(1, 1, 1, 0, 0.5F, 20), 1e-6);
        assertEquals(0.0112F, TakeoffMotionModel.climbAccelerationLimit(0.08F, 1, 1, 0), 1e-6);
        assertEquals(1.937F, TakeoffMotionModel.fighterAccelerationFactor(true, 1, 0.08F, 1, 1, 0), 1e-3);
        assertEquals(0.2F, TakeoffMotionModel.rotationStep(4, 1), 1e-6);
        assertEquals(0.3F, TakeoffMotionModel.forwardSpeed(0.2F, 0.5F, 0.1F), 1e-6);
        assertEquals(0.02F, TakeoffMotionModel.departureRotationLimit(0, 0, 0, 12, 1), 1e-6);
        // A zero first argument gives 0; with 0.5 and a zero second argument the third, 0.1, is
        // returned, unless the last flag is true, which gives 0.
        assertEquals(0.0F, TakeoffMotionModel.engineTarget(0, 0.8F, 0.1F, false));
        assertEquals(0.1F, TakeoffMotionModel.engineTarget(0.5F, 0, 0.1F, false));
        assertEquals(0.0F, TakeoffMotionModel.engineTarget(0.5F, 0, 0.1F, true));
    }

    @Test
    void otherPartsAreReadByNameAndFallBackQuietly() {
        // isAfterburnerActive returns int here instead of boolean, and sampling falls back to
        // State(false, false).
        record Odd() {
            public int isAfterburnerActive() {
                return 1;
            }
        }
        assertEquals(new AfterburnerInterop.State(false, false), AfterburnerInterop.sample(new Odd()));
        // A known name maps to its constant; an unknown one such as HOVER maps to NONE.
        assertEquals(LandingInterop.State.FLARE, LandingInterop.State.fromName("FLARE"));
        assertEquals(LandingInterop.State.NONE, LandingInterop.State.fromName("HOVER"));
        assertTrue(LandingInterop.State.ROLLOUT.ownsLandingProcedure());
        assertFalse(LandingInterop.State.TAXI.ownsLandingProcedure());
        Flight f = new Flight();
        assertEquals(LandingInterop.State.FLIGHT, LandingInterop.state(f.client));
    }
}
