/*
 * Loads the addon settings from a properties file. Stored values are migrated, laid over defaults
 * and stamped with the current version, keys this class no longer reads are removed, and the
 * merged result is written back on every load. The values are then parsed into immutable public
 * fields. Each number is clamped to a range and falls back to its default when it cannot be
 * parsed. An IO failure is only logged, and whatever was merged before it is still used.
 */
package com.obvarex.realistic_takeoff;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

public final class TakeoffConfig {
    /**
     * Stamped into every saved file. A stored version below 3 triggers the fixes in migrate.
     */
    private static final int CURRENT_CONFIG_VERSION = 5;
    /**
     * A relative path, so it resolves against the process working directory.
     */
    private static final Path PATH = Path.of("config", "realistic-takeoff.properties");

    public final boolean enabled;
    public final float minimumGroundThrottle;
    public final float minimumGroundThrust;
    public final float takeoffPowerThreshold;
    public final float rotationSpeedMultiplier;
    public final float runwayDistanceMultiplier;
    public final float initialClimbHeight;
    public final boolean hudEnabled;
    public final int ratingDisplayTicks;
    public final HudAnchor hudAnchor;
    public final int hudOffsetX;
    public final int hudOffsetY;
    public final boolean engineSwitch;
    public final float idleThrottle;

    /**
     * Each field reads its key with a fallback and a clamp. For example,
     * rotation_speed_multiplier=2.0 becomes 1.22 and "abc" becomes 1.0. For booleans, anything
     * other than "true" in any letter case reads as false.
     */
    private TakeoffConfig(Properties values) {
        enabled = bool(values, "enabled", true);
        minimumGroundThrottle = decimal(values, "minimum_ground_throttle", 0.30F, 0.05F, 1.0F);
        minimumGroundThrust = decimal(values, "minimum_ground_thrust", 0.30F, 0.12F, 0.70F);
        takeoffPowerThreshold = decimal(values, "takeoff_power_threshold", 0.82F, 0.60F, 1.0F);
        rotationSpeedMultiplier = decimal(values, "rotation_speed_multiplier", 1.0F, 0.82F, 1.22F);
        runwayDistanceMultiplier = decimal(values, "runway_distance_multiplier", 1.0F, 0.65F, 1.60F);
        initialClimbHeight = decimal(values, "initial_climb_height", 12.0F, 6.0F, 28.0F);
        hudEnabled = bool(values, "hud_enabled", true);
        ratingDisplayTicks = integer(values, "rating_display_ticks", 140, 40, 300);
        // An unknown or blank anchor name falls back to MIDDLE_LEFT instead of failing.
        hudAnchor = HudAnchor.parse(values.getProperty("hud_anchor", "middle_left"));
        hudOffsetX = integer(values, "hud_offset_x", 9, -500, 500);
        hudOffsetY = integer(values, "hud_offset_y", -32, -500, 500);
        engineSwitch = bool(values, "engine_switch", false);
        idleThrottle = decimal(values, "idle_throttle", 0.10F, 0.02F, 0.30F);
    }

    /**
     * Stored values are migrated before they are laid over the defaults, so migration sees only
     * what the file held. Unrecognised keys that are not in the legacy list survive the merge and
     * are written back.
     */
    public static TakeoffConfig load() {
        Properties values = defaults();
        try {
            // Creating the directory first lets the write below succeed on a fresh install.
            Files.createDirectories(PATH.getParent());
            if (Files.isRegularFile(PATH)) {
                Properties stored = new Properties();
                try (Reader reader = Files.newBufferedReader(PATH)) {
                    stored.load(reader);
                }
                migrate(stored);
                values.putAll(stored);
            }
            // Overwrites the stored version after the merge, so a migrated file is saved as
            // current and is not migrated again.
            values.setProperty("config_version", Integer.toString(CURRENT_CONFIG_VERSION));
            removeLegacyModes(values);
            write(values);
        } catch (IOException exception) {
            System.err.println("[Realistic Takeoff] Could not read or create " + PATH
                    + ": " + exception.getMessage());
        }
        return new TakeoffConfig(values);
    }

    /**
     * A missing or non-numeric version reads as 0, so migration runs. Versions above the current
     * one are clamped to it.
     */
    private static void migrate(Properties values) {
        int version = integer(values, "config_version", 0, 0, CURRENT_CONFIG_VERSION);
        if (version < 3) {
            // Only an offset of exactly 0 is replaced. Any other offset the user set is kept.
            if ("0".equals(values.getProperty("hud_offset_y", "").trim())) {
                values.setProperty("hud_offset_y", "-32");
            }
            migrateBlank(values, "minimum_ground_thrust", "0.30");
            // Unlike migrateBlank, this also sets the value when the key is missing entirely,
            // since an absent key reads as empty here.
            String oldMultiplier = values.getProperty("rotation_speed_multiplier", "").trim();
            if (oldMultiplier.isEmpty()) {
                values.setProperty("rotation_speed_multiplier", "1.00");
            }
        }
    }

    /**
     * Replaces only a key that is present but blank. A missing key is left alone, so the default
     * shows through after the merge.
     */
    private static void migrateBlank(Properties values, String key, String replacement) {
        String stored = values.getProperty(key);
        if (stored != null && stored.trim().isEmpty()) {
            values.setProperty(key, replacement);
        }
    }

    /**
     * Removing these keys before writing drops them from the rewritten file.
     */
    private static void removeLegacyModes(Properties values) {
        values.remove("preset");
        values.remove("minimum_runway_ticks");
        values.remove("liftoff_ticks");
        values.remove("initial_climb_ticks");
        values.remove("pitch_smoothing");
        values.remove("runway_stability");
        values.remove("stall_assist");
        values.remove("stall_sink_strength");
        values.remove("payload_effects");
        values.remove("hud_layout_version");
    }

    /**
     * Replaces the whole file. Properties.store adds its own timestamp comment and does not keep
     * the previous key order or any hand-written comments.
     */
    private static void write(Properties values) throws IOException {
        try (Writer writer = Files.newBufferedWriter(PATH)) {
            values.store(writer, """
                    Realistic Takeoff 3.1.0
                    One authentic takeoff model: no difficulty or assistance modes.
                    Takeoff physics release after initial climb and during invalid airborne departures.""");
        }
    }

    /**
     * These strings must match the fallbacks passed in the constructor, or a fresh file and a
     * missing key would disagree.
     */
    private static Properties defaults() {
        Properties values = new Properties();
        values.setProperty("config_version", Integer.toString(CURRENT_CONFIG_VERSION));
        values.setProperty("enabled", "true");
        values.setProperty("minimum_ground_throttle", "0.30");
        values.setProperty("minimum_ground_thrust", "0.30");
        values.setProperty("takeoff_power_threshold", "0.82");
        values.setProperty("rotation_speed_multiplier", "1.00");
        values.setProperty("runway_distance_multiplier", "1.00");
        values.setProperty("initial_climb_height", "12.0");
        values.setProperty("hud_enabled", "true");
        values.setProperty("rating_display_ticks", "140");
        values.setProperty("hud_anchor", "middle_left");
        values.setProperty("hud_offset_x", "9");
        values.setProperty("hud_offset_y", "-32");
        values.setProperty("engine_switch", "false");
        values.setProperty("idle_throttle", "0.10");
        return values;
    }

    private static boolean bool(Properties values, String key, boolean fallback) {
        String value = values.getProperty(key);
        return value == null ? fallback : Boolean.parseBoolean(value.trim());
    }

    /**
     * A missing key parses the fallback instead. Out-of-range values are clamped, for example
     * rating_display_ticks=1000 becomes 300, while non-numeric text returns the fallback.
     */
    private static int integer(Properties values, String key, int fallback, int minimum, int maximum) {
        try {
            return Math.max(minimum, Math.min(maximum, Integer.parseInt(
                    values.getProperty(key, Integer.toString(fallback)).trim()
            )));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Works like integer. Float.parseFloat also accepts forms such as 0.5f or 1e-1, which are then
     * clamped like any other number.
     */
    private static float decimal(
            Properties values,
            String key,
            float fallback,
            float minimum,
            float maximum
    ) {
        try {
            return Math.max(minimum, Math.min(maximum, Float.parseFloat(
                    values.getProperty(key, Float.toString(fallback)).trim()
            )));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Each constant carries the lowercase name used for it in the properties file.
     */
    public enum HudAnchor {
        TOP_LEFT("top_left"),
        TOP_RIGHT("top_right"),
        TOP_CENTER("top_center"),
        MIDDLE_LEFT("middle_left"),
        MIDDLE_RIGHT("middle_right"),
        BOTTOM_LEFT("bottom_left"),
        BOTTOM_RIGHT("bottom_right"),
        BOTTOM_CENTER("bottom_center");

        public final String serializedName;

        HudAnchor(String serializedName) {
            this.serializedName = serializedName;
        }

        /**
         * Matching ignores surrounding spaces and letter case. Null, blank or unknown text gives
         * MIDDLE_LEFT, which is the same as the default.
         */
        static HudAnchor parse(String value) {
            String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
            for (HudAnchor candidate : values()) {
                if (candidate.serializedName.equals(normalized)) {
                    return candidate;
                }
            }
            return MIDDLE_LEFT;
        }
    }
}
