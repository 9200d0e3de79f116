/*
 * Loads controller and aircraft-handling settings from a properties file in the loader's config
 * directory, parses them into final fields, and writes the file back. The current file name is
 * preferred, and the legacy name is read only when the current file is absent. The calls run in a
 * fixed order: read, then migrate old keys, then parse each key (clamping numbers to a range and
 * falling back to defaults), then add any missing keys and store the file under the current name.
 * The raw Properties is kept after loading so that profileFor can look up per-aircraft overrides
 * at any later time.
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

/**
 * Persistent, human-readable controller and aircraft-handling settings.
 */
public final class ImmersiveControlsConfig {

    private static final String FILE_NAME = "gamepad-immersive-aircraft.properties";
    private static final String LEGACY_FILE_NAME = "immersive-controls.properties";
    /**
     * Version stamped by migrate; stored versions below 2 or below 3 trigger the matching upgrade
     * steps.
     */
    private static final int CONFIG_VERSION = 3;

    public final boolean enabled;
    public final int controllerId;
    public final float leftDeadzone;
    public final float rightDeadzone;
    public final float triggerDeadzone;
    public final float responseCurve;
    public final float smoothingResponse;
    public final float pitchSensitivity;
    public final float rollSensitivity;
    public final float yawSensitivity;
    public final float coordinatedTurnStrength;
    public final float groundSteeringStrength;
    public final boolean speedSensitiveGroundSteering;
    public final float groundSteeringMinimumMultiplier;
    public final float groundSteeringHighSpeed;
    public final float throttleSensitivity;
    public final ThrottleMode throttleMode;
    public final float rotorVerticalSensitivity;
    public final float cameraLookSensitivity;
    public final boolean fixedWingFreelook;
    public final CameraRecenterMode cameraRecenterMode;
    public final float cameraRecenterStrength;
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

    /**
     * Raw entries, kept after construction. writeDefaults only adds keys that are absent, so user
     * text, unknown keys and aircraft.* overrides survive the rewrite. profileFor reads overrides
     * from here.
     */
    private final Properties values;

    /**
     * Each field is read through bool, integer or decimal, so out-of-range numbers are clamped and
     * unparsable ones fall back to the default. For example, left_stick_deadzone=1.5 yields 0.80
     * and left_stick_deadzone=abc yields 0.14.
     */
    private ImmersiveControlsConfig(final Properties values) {
        this.values = values;
        this.enabled = bool("enabled", true);
        this.controllerId = integer("controller_id", -1, -1, 15);
        this.leftDeadzone = decimal("left_stick_deadzone", 0.14F, 0.0F, 0.80F);
        this.rightDeadzone = decimal("right_stick_deadzone", 0.14F, 0.0F, 0.80F);
        this.triggerDeadzone = decimal("trigger_deadzone", 0.04F, 0.0F, 0.80F);
        this.responseCurve = decimal("response_curve", 1.35F, 0.25F, 4.0F);
        this.smoothingResponse = decimal("smoothing_response", 0.55F, 0.05F, 1.0F);
        this.pitchSensitivity = decimal("pitch_sensitivity", 1.0F, 0.05F, 3.0F);
        this.rollSensitivity = decimal("roll_sensitivity", 1.0F, 0.05F, 3.0F);
        this.yawSensitivity = decimal("yaw_sensitivity", 0.75F, 0.05F, 3.0F);
        this.coordinatedTurnStrength = decimal("coordinated_turn_strength", 0.85F, 0.0F, 2.0F);
        this.groundSteeringStrength = decimal("ground_steering_strength", 1.0F, 0.0F, 2.0F);
        this.speedSensitiveGroundSteering = bool("speed_sensitive_ground_steering", true);
        this.groundSteeringMinimumMultiplier = decimal("ground_steering_minimum_multiplier", 0.38F, 0.05F, 1.0F);
        this.groundSteeringHighSpeed = decimal("ground_steering_high_speed", 0.45F, 0.05F, 2.0F);
        this.throttleSensitivity = decimal("fixed_wing_throttle_rate", 0.20F, 0.01F, 1.0F);
        // Enum parsing is lenient: any text other than "direct", including a typo, yields LATCHED.
        this.throttleMode = ThrottleMode.parse(values.getProperty("fixed_wing_throttle_mode", "latched"));
        this.rotorVerticalSensitivity = decimal("rotor_vertical_sensitivity", 1.0F, 0.05F, 2.0F);
        this.cameraLookSensitivity = decimal("camera_look_sensitivity", 4.0F, 0.0F, 12.0F);
        this.fixedWingFreelook = bool("fixed_wing_freelook", true);
        this.cameraRecenterMode = CameraRecenterMode.parse(values.getProperty("camera_recenter_mode", "none"));
        this.cameraRecenterStrength = decimal("camera_recenter_strength", 0.18F, 0.01F, 1.0F);
        this.invertPitch = bool("invert_pitch", false);
        this.invertRoll = bool("invert_roll", false);
        this.invertYaw = bool("invert_yaw", false);
        this.invertLookY = bool("invert_camera_y", false);
        this.separateRollAndYaw = bool("separate_fixed_wing_roll_and_yaw", true);
        this.precisionFlightMultiplier = decimal("precision_flight_multiplier", 0.38F, 0.05F, 1.0F);
        this.precisionThrottleMultiplier = decimal("precision_throttle_multiplier", 0.30F, 0.05F, 1.0F);
        this.precisionBehavior = PrecisionBehavior.parse(values.getProperty("precision_mode_behavior", "toggle"));
        this.hudEnabled = bool("hud_enabled", true);
        this.hudMode = HudMode.parse(values.getProperty("hud_mode", "detailed"));
        this.hudAnchor = HudAnchor.parse(values.getProperty("hud_anchor", "bottom_center"));
        this.hudOffsetX = integer("hud_offset_x", 0, -1000, 1000);
        // Unlike the X offset, the Y offset cannot go below 0; a stored -5 becomes 0.
        this.hudOffsetY = integer("hud_offset_y", 58, 0, 1000);
        // Button indices are clamped to -1..14, so a stored 20 becomes 14.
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
    }

    /**
     * Which file is read: if the current file exists it wins; if only the legacy file exists it is
     * read; if neither exists, the missing current path is chosen and values stays empty, so every
     * default applies.
     */
    public static ImmersiveControlsConfig load() {
        final Path directory = FMLPaths.CONFIGDIR.get();
        final Path path = directory.resolve(FILE_NAME);
        final Path legacyPath = directory.resolve(LEGACY_FILE_NAME);
        final Path readPath = Files.isRegularFile(path) || !Files.isRegularFile(legacyPath)
                ? path : legacyPath;
        final Properties values = new Properties();
        if (Files.isRegularFile(readPath)) {
            try (InputStream input = Files.newInputStream(readPath)) {
                values.load(input);
            } catch (final IOException error) {
                // A read failure is only logged, and loading continues with whatever entries
                // values holds, with defaults for the rest.
                System.err.println("[Gamepad - Immersive Aircraft] Could not read " + readPath
                        + ": " + error.getMessage());
            }
        }
        // migrate must run before the constructor so that the rewritten keys are the ones parsed.
        migrate(values);
        final ImmersiveControlsConfig config = new ImmersiveControlsConfig(values);
        // The file is always written to the current name, so settings read from the legacy file
        // are carried over to it.
        config.writeDefaults(path);
        return config;
    }

    /**
     * Builds a per-vehicle profile from keys named after the entity type's registry id, with ':'
     * and '/' turned into '.'. For example, immersive_aircraft:biplane gives
     * aircraft.immersive_aircraft.biplane.pitch_sensitivity. An unset override inherits the global
     * value. Note that throttle may go up to 2.0 here but only up to 1.0 globally. The entries are
     * parsed again on each call.
     */
    public AircraftProfile profileFor(VehicleEntity vehicle) {
        final String id = BuiltInRegistries.ENTITY_TYPE.getKey(vehicle.getType()).toString()
                .replace(':', '.').replace('/', '.');
        final String prefix = "aircraft." + id + ".";
        return new AircraftProfile(
                decimal(prefix + "pitch_sensitivity", pitchSensitivity, 0.05F, 3.0F),
                decimal(prefix + "roll_sensitivity", rollSensitivity, 0.05F, 3.0F),
                decimal(prefix + "yaw_sensitivity", yawSensitivity, 0.05F, 3.0F),
                decimal(prefix + "throttle_sensitivity", throttleSensitivity, 0.01F, 2.0F));
    }

    /**
     * Fills in absent keys from the parsed field values, then stores the whole set. Because
     * putIfAbsent keeps existing text, an invalid or out-of-range entry stays in the file as
     * written while the field holds the clamped or default value.
     */
    private void writeDefaults(final Path path) {
        putDefault("config_version", CONFIG_VERSION);
        putDefault("enabled", enabled);
        putDefault("controller_id", controllerId);
        putDefault("left_stick_deadzone", leftDeadzone);
        putDefault("right_stick_deadzone", rightDeadzone);
        putDefault("trigger_deadzone", triggerDeadzone);
        putDefault("response_curve", responseCurve);
        putDefault("smoothing_response", smoothingResponse);
        putDefault("pitch_sensitivity", pitchSensitivity);
        putDefault("roll_sensitivity", rollSensitivity);
        putDefault("yaw_sensitivity", yawSensitivity);
        putDefault("coordinated_turn_strength", coordinatedTurnStrength);
        putDefault("ground_steering_strength", groundSteeringStrength);
        putDefault("speed_sensitive_ground_steering", speedSensitiveGroundSteering);
        putDefault("ground_steering_minimum_multiplier", groundSteeringMinimumMultiplier);
        putDefault("ground_steering_high_speed", groundSteeringHighSpeed);
        putDefault("fixed_wing_throttle_rate", throttleSensitivity);
        putDefault("fixed_wing_throttle_mode", throttleMode.configName);
        putDefault("rotor_vertical_sensitivity", rotorVerticalSensitivity);
        putDefault("camera_look_sensitivity", cameraLookSensitivity);
        putDefault("fixed_wing_freelook", fixedWingFreelook);
        putDefault("camera_recenter_mode", cameraRecenterMode.configName);
        putDefault("camera_recenter_strength", cameraRecenterStrength);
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
        // A write failure is only logged, and load still returns the parsed config.
        try {
            Files.createDirectories(path.getParent());
            try (OutputStream output = Files.newOutputStream(path)) {
                values.store(output, "Gamepad - Immersive Aircraft 1.1.0 - GLFW gamepad support\n"
                        + "Modes: fixed_wing_throttle_mode=latched|direct, precision_mode_behavior=toggle|hold, "
                        + "camera_recenter_mode=none|spring, hud_mode=detailed|compact|off, "
                        + "hud_anchor=bottom_center|bottom_left|bottom_right|top_center|top_left|top_right.\n"
                        + "Button numbers follow the GLFW layout: A/Cross=0, B/Circle=1, X/Square=2, Y/Triangle=3, "
                        + "LB=4, RB=5, Back/Create=6, Start/Options=7, D-pad Up/Right/Down/Left=11/12/13/14.\n"
                        + "Use -1 to disable a button. Per-aircraft overrides use keys such as "
                        + "aircraft.immersive_aircraft.biplane.pitch_sensitivity=0.8");
            }
        } catch (final IOException error) {
            System.err.println("[Gamepad - Immersive Aircraft] Could not write " + path + ": "
                    + error.getMessage());
        }
    }

    /**
     * A missing key gives the fallback. Any present text other than "true" (in any case), such as
     * "yes", gives false rather than the fallback.
     */
    private boolean bool(final String key, final boolean fallback) {
        final String raw = values.getProperty(key);
        return raw == null ? fallback : Boolean.parseBoolean(raw.trim());
    }

    /**
     * A missing key parses the fallback's own text. A present value is trimmed, parsed and
     * clamped, so hud_offset_y=2000 becomes 1000. Text that does not parse returns the fallback
     * without clamping.
     */
    private int integer(final String key, final int fallback, final int minimum, final int maximum) {
        try {
            return Math.max(minimum, Math.min(maximum, Integer.parseInt(
                    values.getProperty(key, Integer.toString(fallback)).trim())));
        } catch (final NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Same scheme as integer for floats. For example, response_curve=0.1 clamps up to 0.25, and
     * response_curve=fast returns 1.35.
     */
    private float decimal(final String key, final float fallback, final float minimum, final float maximum) {
        try {
            return Math.max(minimum, Math.min(maximum, Float.parseFloat(
                    values.getProperty(key, Float.toString(fallback)).trim())));
        } catch (final NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Values are written as String.valueOf text, so a float default of 0.14F is stored as "0.14"
     * and booleans as "true" or "false".
     */
    private void putDefault(final String key, final Object value) {
        values.putIfAbsent(key, String.valueOf(value));
    }

    /**
     * Rewrites outdated keys in place. A missing or unparsable config_version counts as version 1,
     * so a file without a version receives every step.
     */
    private static void migrate(final Properties values) {
        int version;
        try {
            version = Integer.parseInt(values.getProperty("config_version", "1").trim());
        } catch (final NumberFormatException ignored) {
            version = 1;
        }
        // Version 1 files: a missing hud_offset_y or one equal to "42" is set to "58". Any other
        // user value is kept.
        if (version < 2) {
            final String oldHudOffset = values.getProperty("hud_offset_y");
            if (oldHudOffset == null || oldHudOffset.trim().equals("42")) {
                values.setProperty("hud_offset_y", "58");
            }
        }
        // Version 2 and older: copies rotor_camera_look_sensitivity into camera_look_sensitivity
        // only when the new key is unset, and leaves the old key in place. A disabled HUD with no
        // hud_mode becomes hud_mode=off, so the new setting keeps the HUD hidden.
        if (version < 3) {
            final String oldCameraSensitivity = values.getProperty("rotor_camera_look_sensitivity");
            if (oldCameraSensitivity != null && values.getProperty("camera_look_sensitivity") == null) {
                values.setProperty("camera_look_sensitivity", oldCameraSensitivity);
            }
            if ("false".equalsIgnoreCase(values.getProperty("hud_enabled"))
                    && values.getProperty("hud_mode") == null) {
                values.setProperty("hud_mode", "off");
            }
        }
        // Stamping the current version here, and writing it back in writeDefaults, means each
        // upgrade step runs only once per file.
        values.setProperty("config_version", Integer.toString(CONFIG_VERSION));
    }

    /**
     * Per-aircraft sensitivities returned by profileFor, already clamped.
     */
    public record AircraftProfile(float pitch, float roll, float yaw, float throttle) {}

    /**
     * Each of these enums stores configName as the text written to the file. Its parse method
     * trims the input, ignores case, and maps null or unknown text to a default constant.
     */
    public enum ThrottleMode {
        DIRECT("direct"), LATCHED("latched");
        private final String configName;
        ThrottleMode(final String configName) { this.configName = configName; }
        private static ThrottleMode parse(final String value) {
            return "direct".equalsIgnoreCase(value == null ? "" : value.trim()) ? DIRECT : LATCHED;
        }
    }

    public enum PrecisionBehavior {
        TOGGLE("toggle"), HOLD("hold");
        private final String configName;
        PrecisionBehavior(final String configName) { this.configName = configName; }
        private static PrecisionBehavior parse(final String value) {
            return "hold".equalsIgnoreCase(value == null ? "" : value.trim()) ? HOLD : TOGGLE;
        }
    }

    public enum CameraRecenterMode {
        NONE("none"), SPRING("spring");
        private final String configName;
        CameraRecenterMode(final String configName) { this.configName = configName; }
        private static CameraRecenterMode parse(final String value) {
            return "spring".equalsIgnoreCase(value == null ? "" : value.trim()) ? SPRING : NONE;
        }
    }

    public enum HudMode {
        DETAILED("detailed"), COMPACT("compact"), OFF("off");
        private final String configName;
        HudMode(final String configName) { this.configName = configName; }
        /**
         * OFF is checked first. Unknown text, as well as "detailed", falls through to DETAILED.
         */
        private static HudMode parse(final String value) {
            final String normalized = value == null ? "" : value.trim();
            if ("off".equalsIgnoreCase(normalized)) {
                return OFF;
            }
            return "compact".equalsIgnoreCase(normalized) ? COMPACT : DETAILED;
        }
    }

    public enum HudAnchor {
        BOTTOM_CENTER("bottom_center"), BOTTOM_LEFT("bottom_left"), BOTTOM_RIGHT("bottom_right"),
        TOP_CENTER("top_center"), TOP_LEFT("top_left"), TOP_RIGHT("top_right");
        private final String configName;
        HudAnchor(final String configName) { this.configName = configName; }
        /**
         * Matches against each constant's configName in declaration order. For example, " TOP_LEFT
         * " matches TOP_LEFT, and "middle" falls back to BOTTOM_CENTER.
         */
        private static HudAnchor parse(final String value) {
            final String normalized = value == null ? "" : value.trim();
            for (final HudAnchor anchor : values()) {
                if (anchor.configName.equalsIgnoreCase(normalized)) {
                    return anchor;
                }
            }
            return BOTTOM_CENTER;
        }
    }
}
