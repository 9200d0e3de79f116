/*
 * Loads gamepad flight, camera, HUD and button settings from a properties file in the loader's
 * config directory, upgrades older key layouts and exposes the parsed values as final fields.
 * load() chooses which file to read, reads it, passes the raw Properties through migrate, builds
 * the instance from them and then writes the file back with any missing keys filled in. Numeric
 * settings are clamped to fixed ranges, and enum settings fall back to a default on unrecognized
 * text. The raw Properties stay attached to the instance, so profileFor can later read
 * per-aircraft override keys, using the global fields as fallbacks.
 */
package com.obvarex.immersive_controls;

import immersive_aircraft.entity.VehicleEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.fml.loading.FMLPaths;

public final class ImmersiveControlsConfig {
    /**
     * Current file name; load() always writes here, even when the settings were read from the
     * legacy file.
     */
    private static final String FILE_NAME = "gamepad-immersive-aircraft.properties";
    /**
     * Older file name, read only as a fallback; nothing here renames or deletes it.
     */
    private static final String LEGACY_FILE_NAME = "immersive-controls.properties";

    /**
     * Target of migrate: every upgrade step below this number runs, and the stored config_version
     * is then set to this value.
     */
    private static final int CONFIG_VERSION = 5;

    public final boolean enabled;
    public final int controllerId;
    public final float leftDeadzone;
    public final float rightDeadzone;
    public final float triggerDeadzone;
    public final float flightResponseCurve;
    public final float cameraResponseCurve;
    public final float inputAttackResponse;
    public final float inputReleaseResponse;

    public final float pitchSensitivity;
    public final float rollSensitivity;
    public final float yawSensitivity;
    public final float coordinatedTurnStrength;
    public final float groundSteeringStrength;
    public final boolean speedSensitiveGroundSteering;
    public final float groundSteeringMinimumMultiplier;
    public final float groundSteeringHighSpeed;
    public final boolean airspeedSensitiveFlightControls;
    public final float flightAuthorityStartSpeed;
    public final float flightAuthorityFullSpeed;
    public final float minimumPitchAuthority;
    public final float minimumRollAuthority;
    public final float throttleSensitivity;
    public final ThrottleMode throttleMode;
    public final float latchedThrottleFineMultiplier;
    public final float latchedThrottleFastMultiplier;
    public final float latchedThrottleCurve;
    public final float rotorVerticalSensitivity;
    public final float cameraLookSpeed;
    public final float cameraMotionSmoothing;
    public final boolean fixedWingFreelook;
    public final CameraRecenterMode cameraRecenterMode;
    public final float cameraRecenterStrength;
    public final float cameraRecenterMaximumSpeed;

    public final boolean invertPitch;
    public final boolean invertRoll;
    public final boolean invertYaw;
    public final boolean invertLookY;
    public final boolean separateRollAndYaw;

    public final float precisionFlightMultiplier;
    public final float precisionThrottleMultiplier;
    public final PrecisionBehavior precisionBehavior;

    public final boolean hudEnabled;
    public final HudMode hudMode;
    public final HudAnchor hudAnchor;
    public final int hudOffsetX;
    public final int hudOffsetY;

    public final int buttonBoost;
    public final int buttonDismount;
    public final int buttonFire;
    public final int buttonCycleTarget;
    public final int buttonCycleSeeker;
    public final int buttonSmartDefense;
    public final int buttonFlares;
    public final int buttonChaff;
    public final int buttonZoomOut;
    public final int buttonZoomIn;
    public final int buttonPrecisionMode;
    public final int buttonRecenterCamera;

    /**
     * Raw loaded, migrated and default-filled key/value strings, shared by the parsers,
     * writeDefaults and profileFor. It can hold keys that no field reads, such as per-aircraft
     * overrides and legacy keys that migrate leaves in place.
     */
    private final Properties values;

    /**
     * Field order matters wherever one setting's fallback or bound comes from an earlier one, as
     * with the legacy curve and smoothing values and the flight authority speeds.
     */
    private ImmersiveControlsConfig(Properties values) {
        this.values = values;
        this.enabled = bool("enabled", true);
        // Clamped to -1..15. With no key, or with text that is not an integer, the fallback -1 is
        // used.
        this.controllerId = integer("controller_id", -1, -1, 15);
        this.leftDeadzone = decimal("left_stick_deadzone", 0.14F, 0F, 0.8F);
        this.rightDeadzone = decimal("right_stick_deadzone", 0.14F, 0F, 0.8F);
        this.triggerDeadzone = decimal("trigger_deadzone", 0.04F, 0F, 0.8F);
        // These legacy keys feed no field themselves; they only supply fallbacks for the newer
        // keys that replaced them.
        float legacyResponseCurve = decimal("response_curve", 1.35F, 0.25F, 4F);
        float legacySmoothing = decimal("smoothing_response", 0.55F, 0.05F, 1F);
        this.flightResponseCurve = decimal("flight_response_curve", legacyResponseCurve, 0.25F, 4F);
        this.cameraResponseCurve = decimal("camera_response_curve", 1F, 0.25F, 4F);
        this.inputAttackResponse = decimal("input_attack_response", 0.78F, 0.05F, 1F);
        // Default is the smaller of 0.46 and the legacy smoothing value: with no
        // smoothing_response the default is 0.46, and with smoothing_response=0.3 it is 0.3. For
        // files below version 4, migrate has already copied smoothing_response into this key, so
        // this fallback matters mainly for newer files that still carry the old key.
        this.inputReleaseResponse = decimal("input_release_response", Math.min(0.46F, legacySmoothing), 0.05F, 1F);
        this.pitchSensitivity = decimal("pitch_sensitivity", 1F, 0.05F, 3F);
        this.rollSensitivity = decimal("roll_sensitivity", 1F, 0.05F, 3F);
        this.yawSensitivity = decimal("yaw_sensitivity", 0.75F, 0.05F, 3F);
        this.coordinatedTurnStrength = decimal("coordinated_turn_strength", 0.85F, 0F, 2F);
        this.groundSteeringStrength = decimal("ground_steering_strength", 1F, 0F, 2F);
        this.speedSensitiveGroundSteering = bool("speed_sensitive_ground_steering", true);
        this.groundSteeringMinimumMultiplier = decimal("ground_steering_minimum_multiplier", 0.38F, 0.05F, 1F);
        this.groundSteeringHighSpeed = decimal("ground_steering_high_speed", 0.45F, 0.05F, 2F);
        this.airspeedSensitiveFlightControls = bool("airspeed_sensitive_flight_controls", true);
        this.flightAuthorityStartSpeed = decimal("flight_authority_start_speed", 0.45F, 0.05F, 4F);
        // The lower bound follows the start speed, so full speed always exceeds it by at least
        // 0.05. With start 0.45 the bound is 0.5; with start clamped to 4 the bound becomes 4.05,
        // still below the maximum of 6.
        this.flightAuthorityFullSpeed = decimal("flight_authority_full_speed", 1.2F, this.flightAuthorityStartSpeed + 0.05F, 6F);
        this.minimumPitchAuthority = decimal("minimum_pitch_authority", 0.62F, 0.1F, 1F);
        this.minimumRollAuthority = decimal("minimum_roll_authority", 0.68F, 0.1F, 1F);
        this.throttleSensitivity = decimal("fixed_wing_throttle_rate", 0.20F, 0.01F, 1F);
        // Read as a raw string instead of through a numeric parser; any text other than "direct"
        // gives LATCHED.
        this.throttleMode = ThrottleMode.parse(values.getProperty("fixed_wing_throttle_mode", "latched"));
        this.latchedThrottleFineMultiplier = decimal("latched_throttle_fine_multiplier", 0.25F, 0.05F, 1F);
        this.latchedThrottleFastMultiplier = decimal("latched_throttle_fast_multiplier", 1.65F, 1F, 3F);
        this.latchedThrottleCurve = decimal("latched_throttle_curve", 1.60F, 0.5F, 4F);
        this.rotorVerticalSensitivity = decimal("rotor_vertical_sensitivity", 1F, 0.05F, 2F);
        this.cameraLookSpeed = decimal("camera_look_speed_degrees_per_second", 120F, 20F, 360F);
        this.cameraMotionSmoothing = decimal("camera_motion_smoothing", 18F, 2F, 40F);
        this.fixedWingFreelook = bool("fixed_wing_freelook", true);
        // Values such as "forward" left by version 4 files are rewritten by migrate, and parse
        // would map them to NONE anyway.
        this.cameraRecenterMode = CameraRecenterMode.parse(values.getProperty("camera_recenter_mode", "none"));
        this.cameraRecenterStrength = decimal("camera_recenter_strength", 0.18F, 0.01F, 1F);
        this.cameraRecenterMaximumSpeed = decimal("camera_recenter_maximum_degrees_per_second", 105F, 20F, 720F);
        this.invertPitch = bool("invert_pitch", false);
        this.invertRoll = bool("invert_roll", false);
        this.invertYaw = bool("invert_yaw", false);
        this.invertLookY = bool("invert_camera_y", false);
        this.separateRollAndYaw = bool("separate_fixed_wing_roll_and_yaw", true);
        this.precisionFlightMultiplier = decimal("precision_flight_multiplier", 0.38F, 0.05F, 1F);
        this.precisionThrottleMultiplier = decimal("precision_throttle_multiplier", 0.30F, 0.05F, 1F);
        this.precisionBehavior = PrecisionBehavior.parse(values.getProperty("precision_mode_behavior", "toggle"));
        this.hudEnabled = bool("hud_enabled", true);
        this.hudMode = HudMode.parse(values.getProperty("hud_mode", "detailed"));
        this.hudAnchor = HudAnchor.parse(values.getProperty("hud_anchor", "bottom_center"));
        this.hudOffsetX = integer("hud_offset_x", 0, -1000, 1000);
        // Unlike the horizontal offset, this one cannot go below 0.
        this.hudOffsetY = integer("hud_offset_y", 58, 0, 1000);
        // Button indexes are clamped to -1..14; the header written to the file describes -1 as
        // disabling a button.
        this.buttonBoost = integer("button_boost", 0, -1, 14);
        this.buttonDismount = integer("button_dismount", 1, -1, 14);
        this.buttonFire = integer("button_fire_weapon", 5, -1, 14);
        this.buttonCycleTarget = integer("button_cycle_target", 4, -1, 14);
        this.buttonCycleSeeker = integer("button_cycle_seeker", 3, -1, 14);
        this.buttonSmartDefense = integer("button_smart_defense", 2, -1, 14);
        this.buttonFlares = integer("button_flares", 14, -1, 14);
        this.buttonChaff = integer("button_chaff", 12, -1, 14);
        this.buttonZoomOut = integer("button_camera_zoom_out", 11, -1, 14);
        this.buttonZoomIn = integer("button_camera_zoom_in", 13, -1, 14);
        this.buttonPrecisionMode = integer("button_precision_mode", 6, -1, 14);
        this.buttonRecenterCamera = integer("button_recenter_camera", 10, -1, 14);
    }

    /**
     * Reads, migrates, constructs and rewrites in that order: the constructor needs migrated keys,
     * and writeDefaults needs the constructed fields to fill in missing keys. Read or write
     * failures are only printed, so a broken file still produces a config built from defaults.
     */
    public static ImmersiveControlsConfig load() {
        Path configDir = FMLPaths.CONFIGDIR.get();
        Path path = configDir.resolve(FILE_NAME);
        Path legacyPath = configDir.resolve(LEGACY_FILE_NAME);
        // Read the legacy file only when the current one does not exist yet; always write the current one.
        Path readPath = !Files.isRegularFile(path) && Files.isRegularFile(legacyPath) ? legacyPath : path;
        Properties values = new Properties();
        // With no readable file, values stays empty, every parser returns its fallback, and the
        // first write creates a full default file.
        if (Files.isRegularFile(readPath)) {
            try (InputStream input = Files.newInputStream(readPath)) {
                values.load(input);
            } catch (IOException error) {
                System.err.println("[Immersive Aircraft: Controller support] Could not read " + readPath + ": " + error.getMessage());
            }
        }
        migrate(values);

        ImmersiveControlsConfig config = new ImmersiveControlsConfig(values);
        config.writeDefaults(path);
        return config;
    }

    /**
     * Builds an override key prefix from the entity type's registry key, with ':' and '/' turned
     * into dots. For example, immersive_aircraft:biplane gives
     * "aircraft.immersive_aircraft.biplane.". Each missing override falls back to the matching
     * global field. The Properties are read again on every call, and nothing is cached.
     */
    public AircraftProfile profileFor(VehicleEntity vehicle) {
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(vehicle.getType()).toString().replace(':', '.').replace('/', '.');
        String prefix = "aircraft." + id + '.';
        return new AircraftProfile(
                decimal(prefix + "pitch_sensitivity", pitchSensitivity, 0.05F, 3F),
                decimal(prefix + "roll_sensitivity", rollSensitivity, 0.05F, 3F),
                decimal(prefix + "yaw_sensitivity", yawSensitivity, 0.05F, 3F),
                decimal(prefix + "throttle_sensitivity", throttleSensitivity, 0.01F, 2F));
    }

    /**
     * Only fills keys absent from the loaded file, so user entries are written back exactly as
     * typed, even when out of range or unparsable, while the fields keep the clamped or fallback
     * value. Every key written here comes from the fields, so a missing key is filled with its
     * effective value, not a fixed constant.
     */
    private void writeDefaults(Path path) {
        // config_version is already set by migrate, so this entry never changes the stored value.
        putDefault("config_version", CONFIG_VERSION);
        putDefault("enabled", enabled);
        putDefault("controller_id", controllerId);
        putDefault("left_stick_deadzone", leftDeadzone);
        putDefault("right_stick_deadzone", rightDeadzone);
        putDefault("trigger_deadzone", triggerDeadzone);
        putDefault("flight_response_curve", flightResponseCurve);
        putDefault("camera_response_curve", cameraResponseCurve);
        putDefault("input_attack_response", inputAttackResponse);
        putDefault("input_release_response", inputReleaseResponse);
        putDefault("pitch_sensitivity", pitchSensitivity);
        putDefault("roll_sensitivity", rollSensitivity);
        putDefault("yaw_sensitivity", yawSensitivity);
        putDefault("coordinated_turn_strength", coordinatedTurnStrength);
        putDefault("ground_steering_strength", groundSteeringStrength);
        putDefault("speed_sensitive_ground_steering", speedSensitiveGroundSteering);
        putDefault("ground_steering_minimum_multiplier", groundSteeringMinimumMultiplier);
        putDefault("ground_steering_high_speed", groundSteeringHighSpeed);
        putDefault("airspeed_sensitive_flight_controls", airspeedSensitiveFlightControls);
        putDefault("flight_authority_start_speed", flightAuthorityStartSpeed);
        putDefault("flight_authority_full_speed", flightAuthorityFullSpeed);
        putDefault("minimum_pitch_authority", minimumPitchAuthority);
        putDefault("minimum_roll_authority", minimumRollAuthority);
        putDefault("fixed_wing_throttle_rate", throttleSensitivity);
        putDefault("fixed_wing_throttle_mode", throttleMode.configName);
        putDefault("latched_throttle_fine_multiplier", latchedThrottleFineMultiplier);
        putDefault("latched_throttle_fast_multiplier", latchedThrottleFastMultiplier);
        putDefault("latched_throttle_curve", latchedThrottleCurve);
        putDefault("rotor_vertical_sensitivity", rotorVerticalSensitivity);
        putDefault("camera_look_speed_degrees_per_second", cameraLookSpeed);
        putDefault("camera_motion_smoothing", cameraMotionSmoothing);
        putDefault("fixed_wing_freelook", fixedWingFreelook);
        putDefault("camera_recenter_mode", cameraRecenterMode.configName);
        putDefault("camera_recenter_strength", cameraRecenterStrength);
        putDefault("camera_recenter_maximum_degrees_per_second", cameraRecenterMaximumSpeed);
        putDefault("invert_pitch", invertPitch);
        putDefault("invert_roll", invertRoll);
        putDefault("invert_yaw", invertYaw);
        putDefault("invert_camera_y", invertLookY);
        putDefault("separate_fixed_wing_roll_and_yaw", separateRollAndYaw);
        putDefault("precision_flight_multiplier", precisionFlightMultiplier);
        putDefault("precision_throttle_multiplier", precisionThrottleMultiplier);
        putDefault("precision_mode_behavior", precisionBehavior.configName);
        putDefault("hud_enabled", hudEnabled);
        putDefault("hud_mode", hudMode.configName);
        putDefault("hud_anchor", hudAnchor.configName);
        putDefault("hud_offset_x", hudOffsetX);
        putDefault("hud_offset_y", hudOffsetY);
        putDefault("button_boost", buttonBoost);
        putDefault("button_dismount", buttonDismount);
        putDefault("button_fire_weapon", buttonFire);
        putDefault("button_cycle_target", buttonCycleTarget);
        putDefault("button_cycle_seeker", buttonCycleSeeker);
        putDefault("button_smart_defense", buttonSmartDefense);
        putDefault("button_flares", buttonFlares);
        putDefault("button_chaff", buttonChaff);
        putDefault("button_camera_zoom_out", buttonZoomOut);
        putDefault("button_camera_zoom_in", buttonZoomIn);
        putDefault("button_precision_mode", buttonPrecisionMode);
        putDefault("button_recenter_camera", buttonRecenterCamera);

        try {
            // Creates the config directory if needed before writing, because newOutputStream does
            // not create parent directories.
            Files.createDirectories(path.getParent());
            try (OutputStream output = Files.newOutputStream(path)) {
                // Properties.store escapes the header's line breaks into separate '#' comment
                // lines, and it also writes a timestamp line, so the file changes on every load.
                values.store(output, "Immersive Aircraft: Controller Support 1.3.0 - GLFW gamepad support\n"
                        + "Modes: fixed_wing_throttle_mode=latched|direct, precision_mode_behavior=toggle|hold, "
                        + "camera_recenter_mode=none|spring, hud_mode=detailed|compact|off, hud_anchor=bottom_center|bottom_left|bottom_right|top_center|top_left|top_right.\n"
                        + "Button numbers follow the GLFW layout: A/Cross=0, B/Circle=1, X/Square=2, Y/Triangle=3, LB=4, RB=5, Back/Create=6, Start/Options=7, L3/R3=9/10, D-pad Up/Right/Down/Left=11/12/13/14.\n"
                        + "Use -1 to disable a button. Per-aircraft overrides use keys such as aircraft.immersive_aircraft.biplane.pitch_sensitivity=0.8");
            }
        } catch (IOException error) {
            System.err.println("[Immersive Aircraft: Controller support] Could not write " + path + ": " + error.getMessage());
        }
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case; any other present
     * value, such as "yes" or "1", gives false, not the fallback.
     */
    private boolean bool(String key, boolean fallback) {
        String raw = values.getProperty(key);
        return raw == null ? fallback : Boolean.parseBoolean(raw.trim());
    }

    /**
     * A missing key parses the fallback's own text. A parsed value is clamped, so controller_id=20
     * gives 15. Non-numeric text skips the clamp and returns the fallback, so "abc" gives -1.
     */
    private int integer(String key, int fallback, int minimum, int maximum) {
        try {
            return Math.max(minimum, Math.min(maximum, Integer.parseInt(values.getProperty(key, Integer.toString(fallback)).trim())));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Same pattern as integer, using float parsing: left_stick_deadzone=0.9 is clamped to 0.8, and
     * unparsable text returns the fallback unclamped.
     */
    private float decimal(String key, float fallback, float minimum, float maximum) {
        try {
            return Math.max(minimum, Math.min(maximum, Float.parseFloat(values.getProperty(key, Float.toString(fallback)).trim())));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Stores the string form so later getProperty calls and store see it; putIfAbsent leaves any
     * existing entry untouched.
     */
    private void putDefault(String key, Object value) {
        values.putIfAbsent(key, String.valueOf(value));
    }

    /**
     * Upgrades run cumulatively: a file at version N goes through every step numbered above N. A
     * missing or non-numeric config_version counts as 1, so such files get every step. A version
     * above 5 skips all steps and is still rewritten to 5.
     */
    private static void migrate(Properties values) {
        int version;
        try {
            version = Integer.parseInt(values.getProperty("config_version", "1").trim());
        } catch (NumberFormatException ignored) {
            version = 1;
        }
        // Version 1 files get a vertical HUD offset of 58 when the key is missing or still holds
        // exactly "42"; any other value is kept.
        if (version < 2) {
            String oldHudOffset = values.getProperty("hud_offset_y");
            if (oldHudOffset == null || oldHudOffset.trim().equals("42")) {
                values.setProperty("hud_offset_y", "58");
            }
        }

        // The camera sensitivity copied here is deleted again by the version 5 step, which also
        // runs for every file below version 3.
        if (version < 3) {
            String oldCameraSensitivity = values.getProperty("rotor_camera_look_sensitivity");
            if (oldCameraSensitivity != null && values.getProperty("camera_look_sensitivity") == null) {
                values.setProperty("camera_look_sensitivity", oldCameraSensitivity);
            }
            // Turns an old disabled-HUD setting into hud_mode=off, but only when no hud_mode was
            // given. hud_enabled itself stays as it was.
            if ("false".equalsIgnoreCase(values.getProperty("hud_enabled")) && values.getProperty("hud_mode") == null) {
                values.setProperty("hud_mode", "off");
            }
        }
        // Copies the old curve and smoothing keys to their new names only when the new keys are
        // absent, and leaves the old keys in the file.
        if (version < 4) {
            String oldResponseCurve = values.getProperty("response_curve");
            if (oldResponseCurve != null && values.getProperty("flight_response_curve") == null) {
                values.setProperty("flight_response_curve", oldResponseCurve);
            }
            String oldSmoothing = values.getProperty("smoothing_response");
            if (oldSmoothing != null && values.getProperty("input_release_response") == null) {
                values.setProperty("input_release_response", oldSmoothing);
            }
            // Combined with the version 5 step below, a version 1 to 3 file with no recenter mode
            // ends up with "none": it becomes "forward" here and then "none" again.
            String oldRecenterMode = values.getProperty("camera_recenter_mode");
            if (oldRecenterMode == null || "none".equalsIgnoreCase(oldRecenterMode.trim())) {
                values.setProperty("camera_recenter_mode", "forward");
            }
        }
        // Text comparisons here are exact after trimming. A file holding "1.10" or "150" is
        // updated, but "1.100" or "150.00" is kept as written.
        if (version < 5) {
            String recenterMode = values.getProperty("camera_recenter_mode");
            if (recenterMode == null || "forward".equalsIgnoreCase(recenterMode.trim())) {
                values.setProperty("camera_recenter_mode", "none");
            }
            String cameraCurve = values.getProperty("camera_response_curve");
            if (cameraCurve == null || "1.1".equals(cameraCurve.trim()) || "1.10".equals(cameraCurve.trim())) {
                values.setProperty("camera_response_curve", "1.0");
            }
            String oldMaximumRecenterSpeed = values.getProperty("camera_recenter_maximum_degrees_per_second");
            if (oldMaximumRecenterSpeed == null || "150.0".equals(oldMaximumRecenterSpeed.trim()) || "150".equals(oldMaximumRecenterSpeed.trim())) {
                values.setProperty("camera_recenter_maximum_degrees_per_second", "105.0");
            }
            // Keys dropped here disappear from the rewritten file, because store only writes what
            // remains in values.
            values.remove("camera_look_sensitivity");
            values.remove("camera_recenter_delay_seconds");
            values.remove("camera_recenter_minimum_forward_speed");
        }
        // Runs even when no step applied, so writeDefaults always stores the current version.
        values.setProperty("config_version", Integer.toString(CONFIG_VERSION));
    }

    public enum ThrottleMode {
        DIRECT("direct"), LATCHED("latched");

        private final String configName;

        ThrottleMode(String configName) {
            this.configName = configName;
        }

        /**
         * Case-insensitive and whitespace-tolerant. A null or unknown value gives LATCHED.
         */
        private static ThrottleMode parse(String value) {
            return "direct".equalsIgnoreCase(value == null ? "" : value.trim()) ? DIRECT : LATCHED;
        }
    }

    public enum PrecisionBehavior {
        TOGGLE("toggle"), HOLD("hold");

        private final String configName;

        PrecisionBehavior(String configName) {
            this.configName = configName;
        }

        /**
         * Only "hold" selects HOLD; everything else, including null, gives TOGGLE.
         */
        private static PrecisionBehavior parse(String value) {
            return "hold".equalsIgnoreCase(value == null ? "" : value.trim()) ? HOLD : TOGGLE;
        }
    }

    public enum CameraRecenterMode {
        NONE("none"), SPRING("spring");

        private final String configName;

        CameraRecenterMode(String configName) {
            this.configName = configName;
        }

        /**
         * Only "spring" selects SPRING; "none", null and any other text give NONE.
         */
        private static CameraRecenterMode parse(String value) {
            String normalized = value == null ? "" : value.trim();
            if ("none".equalsIgnoreCase(normalized)) return NONE;
            if ("spring".equalsIgnoreCase(normalized)) return SPRING;
            return NONE;
        }
    }

    public enum HudMode {
        DETAILED("detailed"), COMPACT("compact"), OFF("off");

        private final String configName;

        HudMode(String configName) {
            this.configName = configName;
        }

        /**
         * Checks "off" and then "compact"; anything else, including null or an empty value, gives
         * DETAILED.
         */
        private static HudMode parse(String value) {
            String normalized = value == null ? "" : value.trim();
            if ("off".equalsIgnoreCase(normalized)) return OFF;
            if ("compact".equalsIgnoreCase(normalized)) return COMPACT;
            return DETAILED;
        }
    }

    public enum HudAnchor {
        BOTTOM_CENTER("bottom_center"), BOTTOM_LEFT("bottom_left"), BOTTOM_RIGHT("bottom_right"),
        TOP_CENTER("top_center"), TOP_LEFT("top_left"), TOP_RIGHT("top_right");

        private final String configName;

        HudAnchor(String configName) {
            this.configName = configName;
        }

        /**
         * Matches the trimmed text case-insensitively against each anchor's config name, so
         * "Top_Left" gives TOP_LEFT. No match gives BOTTOM_CENTER.
         */
        private static HudAnchor parse(String value) {
            String normalized = value == null ? "" : value.trim();
            for (HudAnchor anchor : values()) {
                if (anchor.configName.equalsIgnoreCase(normalized)) return anchor;
            }
            return BOTTOM_CENTER;
        }
    }

    /**
     * Per-aircraft values built by profileFor, each already clamped; throttle may reach 2, twice
     * the global cap.
     */
    public record AircraftProfile(float pitch, float roll, float yaw, float throttle) {
    }
}
