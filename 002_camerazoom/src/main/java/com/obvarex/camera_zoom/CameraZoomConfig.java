/*
 * Loads the camera zoom settings from config/camera-zoom.properties, forces each value into a
 * fixed range, and writes the normalized set back. load() lays stored entries over built-in
 * defaults, and the constructor parses and clamps every key, including the per-vehicle ones found
 * by prefix. While the game runs, offsetFor and profileFor read framings, and remember and
 * setProfile change globalOffset, the camera placement and the per-vehicle maps. save() and copy()
 * both go back through properties(), which turns the current state into property text again.
 */
package com.obvarex.camera_zoom;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public final class CameraZoomConfig {
    private static final Path PATH = Path.of("config", "camera-zoom.properties");

    /**
     * Written as config_version on every load and save, whatever version the stored file named.
     */
    private static final int CURRENT_CONFIG_VERSION = 3;
    /**
     * Per-vehicle distance offsets are stored as vehicle.<id>, and placements as
     * camera_height.<id> plus camera_side.<id>; the id is the key text after the prefix.
     */
    private static final String VEHICLE_PREFIX = "vehicle.";
    private static final String HEIGHT_PREFIX = "camera_height.";
    private static final String SIDE_PREFIX = "camera_side.";

    public final boolean enabled;
    public final double minimumOffset;
    public final double maximumOffset;
    public final double tapStep;
    public final int holdDelayTicks;
    public final double holdSpeed;
    public double smoothing;
    public final double dynamicZoomResponse;
    public final double obstacleRecoverySpeed;
    public final int obstacleClearHoldMs;
    public final boolean rememberPerAircraft;
    public boolean dynamicZoomEnabled;
    public double dynamicZoomStrength;
    public final double dynamicZoomStartSpeed;
    public final double dynamicZoomFullSpeed;
    public final double closePreset;
    public final double standardPreset;
    public final double widePreset;
    public final double cinematicPreset;
    public final boolean hudEnabled;
    public final int hudDisplayTicks;
    public final HudAnchor hudAnchor;
    public final int hudOffsetX;
    public final int hudOffsetY;

    /**
     * Keyed by the bare vehicle id; every value has passed through clamp(), so it lies within
     * minimumOffset..maximumOffset.
     */
    private final Map<String, Double> vehicleOffsets = new HashMap<>();
    /**
     * Each array holds two values, {height, side}, in that order; profileFor and properties() read
     * index 0 as height and 1 as side.
     */
    private final Map<String, double[]> vehiclePlacements = new HashMap<>();
    /**
     * The last offset passed to remember or setProfile; used whenever per-aircraft memory is off
     * or no vehicle id is given.
     */
    private double globalOffset;
    private double cameraHeight;
    private double cameraSide;

    /**
     * Each numeric key goes through decimal() or integer(), which clamp a parsed value into its
     * range and return the fallback when the text does not parse.
     */
    private CameraZoomConfig(Properties values) {
        enabled = bool(values, "enabled", true);
        minimumOffset = decimal(values, "minimum_offset", -8.0, -32.0, 0.0);
        maximumOffset = Math.max(minimumOffset + 1.0, decimal(values, "maximum_offset", 24.0, 1.0, 64.0));
        tapStep = decimal(values, "tap_step", 1.0, 0.1, 8.0);
        holdDelayTicks = integer(values, "hold_delay_ticks", 6, 0, 40);
        holdSpeed = decimal(values, "hold_speed", 0.30, 0.02, 3.0);
        smoothing = decimal(values, "smoothing", 0.22, 0.02, 1.0);
        dynamicZoomResponse = decimal(values, "dynamic_zoom_response", 0.11, 0.02, 0.5);
        obstacleRecoverySpeed = decimal(values, "obstacle_recovery_speed", 8.0, 1.0, 30.0);
        obstacleClearHoldMs = integer(values, "obstacle_clear_hold_ms", 75, 0, 250);
        rememberPerAircraft = bool(values, "remember_per_aircraft", true);
        dynamicZoomEnabled = bool(values, "dynamic_zoom", true);
        dynamicZoomStrength = decimal(values, "dynamic_zoom_strength", 3.0, 0.0, 16.0);
        dynamicZoomStartSpeed = decimal(values, "dynamic_zoom_start_speed", 0.25, 0.0, 4.0);
        // Keeps full speed at least 0.05 above start speed; for example, start 2.0 with full 1.0
        // gives full 2.05.
        dynamicZoomFullSpeed = Math.max(dynamicZoomStartSpeed + 0.05, decimal(values, "dynamic_zoom_full_speed", 1.0, 0.05, 8.0));
        // The presets are first limited to -32..64, then narrowed by clamp() to the offset range,
        // so cinematic 40 with maximum 24 becomes 24; this needs minimumOffset and maximumOffset
        // to be assigned first.
        closePreset = clamp(decimal(values, "preset_close", -3.0, -32.0, 64.0));
        standardPreset = clamp(decimal(values, "preset_standard", 0.0, -32.0, 64.0));
        widePreset = clamp(decimal(values, "preset_wide", 8.0, -32.0, 64.0));
        cinematicPreset = clamp(decimal(values, "preset_cinematic", 16.0, -32.0, 64.0));
        hudEnabled = bool(values, "hud_enabled", true);
        hudDisplayTicks = integer(values, "hud_display_ticks", 36, 10, 200);
        // Unknown or misspelled anchor text becomes middle_right through HudAnchor.parse.
        hudAnchor = HudAnchor.parse(values.getProperty("hud_anchor", "middle_right"));
        hudOffsetX = integer(values, "hud_offset_x", 9, -500, 500);
        hudOffsetY = integer(values, "hud_offset_y", 0, -500, 500);
        // The standardPreset fallback only applies when the stored text fails to parse, since
        // defaultProperties() always supplies global_offset.
        globalOffset = clamp(decimal(values, "global_offset", standardPreset, minimumOffset, maximumOffset));

        // These base placements must be set before the loops below, because vehicles without their
        // own height or side keys fall back to them.
        cameraHeight = decimal(values, "camera_height", 0.0, -3.0, 8.0);
        cameraSide = decimal(values, "camera_side", 0.0, -6.0, 6.0);

        // Keys whose id is empty or only whitespace are skipped; an unparsable vehicle value falls
        // back to standardPreset and is then clamped.
        for (String key : values.stringPropertyNames()) {
            if (!key.startsWith(VEHICLE_PREFIX)) {
                continue;
            }
            String vehicleId = key.substring(VEHICLE_PREFIX.length());
            if (vehicleId.isBlank()) {
                continue;
            }
            vehicleOffsets.put(vehicleId, clamp(decimal(values, key, standardPreset, minimumOffset, maximumOffset)));
        }
        // Placements are found only through camera_height.<id> keys: a camera_side.<id> without a
        // matching height key is not read, and a missing side takes the base cameraSide.
        for (String key : values.stringPropertyNames()) {
            if (key.startsWith(HEIGHT_PREFIX) && key.length() > HEIGHT_PREFIX.length()) {
                String vehicleId = key.substring(HEIGHT_PREFIX.length());
                vehiclePlacements.put(vehicleId, new double[]{decimal(values, key, cameraHeight, -3.0, 8.0),
                        decimal(values, SIDE_PREFIX + vehicleId, cameraSide, -6.0, 6.0)});
            }
        }
    }

    public static CameraZoomConfig load() {
        Properties values = defaultProperties();
        try {
            Files.createDirectories(PATH.getParent());
            if (Files.isRegularFile(PATH)) {
                Properties stored = new Properties();
                try (Reader reader = Files.newBufferedReader(PATH)) {
                    stored.load(reader);
                }
                values.putAll(stored);
            }
        } catch (IOException | IllegalArgumentException exception) {
            System.err.println("[Camera Zoom] Could not read " + PATH + ": " + exception.getMessage());
        }
        values.setProperty("config_version", Integer.toString(CURRENT_CONFIG_VERSION));
        CameraZoomConfig config = new CameraZoomConfig(values);
        // The save writes the clamped values back, so a stored tap_step of 20 is rewritten as
        // 8.0000.
        config.save();
        return config;
    }

    /**
     * With per-aircraft memory on and an id given, a vehicle that has no entry gets
     * standardPreset, not globalOffset.
     */
    public double offsetFor(String vehicleId) {
        if (rememberPerAircraft && vehicleId != null) {
            return vehicleOffsets.getOrDefault(vehicleId, standardPreset);
        }
        return globalOffset;
    }

    /**
     * globalOffset is updated even when the offset is also stored for a vehicle, so defaults()
     * follows the last offset used on any aircraft.
     */
    public void remember(String vehicleId, double offset) {
        double clamped = clamp(offset);
        globalOffset = clamped;
        if (rememberPerAircraft && vehicleId != null) {
            vehicleOffsets.put(vehicleId, clamped);
        }
    }

    /**
     * Does the reverse of the constructor: every field becomes text that the constructor parses
     * again, with decimals formatted by number() to four places.
     */
    private Properties properties() {
        Properties values = new Properties();
        values.setProperty("config_version", Integer.toString(CURRENT_CONFIG_VERSION));
        values.setProperty("enabled", Boolean.toString(enabled));
        values.setProperty("minimum_offset", number(minimumOffset));
        values.setProperty("maximum_offset", number(maximumOffset));
        values.setProperty("tap_step", number(tapStep));
        values.setProperty("hold_delay_ticks", Integer.toString(holdDelayTicks));
        values.setProperty("hold_speed", number(holdSpeed));
        values.setProperty("smoothing", number(smoothing));
        values.setProperty("dynamic_zoom_response", number(dynamicZoomResponse));
        values.setProperty("obstacle_recovery_speed", number(obstacleRecoverySpeed));
        values.setProperty("obstacle_clear_hold_ms", Integer.toString(obstacleClearHoldMs));
        values.setProperty("remember_per_aircraft", Boolean.toString(rememberPerAircraft));
        values.setProperty("dynamic_zoom", Boolean.toString(dynamicZoomEnabled));
        values.setProperty("dynamic_zoom_strength", number(dynamicZoomStrength));
        values.setProperty("dynamic_zoom_start_speed", number(dynamicZoomStartSpeed));
        values.setProperty("dynamic_zoom_full_speed", number(dynamicZoomFullSpeed));
        values.setProperty("preset_close", number(closePreset));
        values.setProperty("preset_standard", number(standardPreset));
        values.setProperty("preset_wide", number(widePreset));
        values.setProperty("preset_cinematic", number(cinematicPreset));
        values.setProperty("hud_enabled", Boolean.toString(hudEnabled));
        values.setProperty("hud_display_ticks", Integer.toString(hudDisplayTicks));
        values.setProperty("hud_anchor", hudAnchor.serializedName);
        values.setProperty("hud_offset_x", Integer.toString(hudOffsetX));
        values.setProperty("hud_offset_y", Integer.toString(hudOffsetY));
        values.setProperty("global_offset", number(globalOffset));
        vehicleOffsets.forEach((id, offset) -> values.setProperty(VEHICLE_PREFIX + id, number(offset)));
        values.setProperty("camera_height", number(cameraHeight));
        values.setProperty("camera_side", number(cameraSide));
        vehiclePlacements.forEach((id, placement) -> {
            values.setProperty(HEIGHT_PREFIX + id, number(placement[0]));
            values.setProperty(SIDE_PREFIX + id, number(placement[1]));
        });
        return values;
    }

    /** An independent copy, so edits made on this one can be thrown away. */
    public CameraZoomConfig copy() {
        // Building a fresh instance from properties() gives the copy its own maps; values pass
        // through four-decimal formatting, so 0.123456 becomes 0.1235.
        return new CameraZoomConfig(properties());
    }

    /** The framing used when no aircraft has its own. */
    public CameraProfile defaults() {
        return new CameraProfile(globalOffset, cameraHeight, cameraSide, dynamicZoomStrength, CameraProfile.Mode.SPEED);
    }

    /**
     * distance comes from offsetFor, so a vehicle with no entry gets standardPreset; height and
     * side fall back to the base placement, and strength is the single global value.
     */
    public CameraProfile profileFor(String vehicleId) {
        if (!rememberPerAircraft || vehicleId == null) {
            return defaults();
        }
        double[] placement = vehiclePlacements.getOrDefault(vehicleId, new double[]{cameraHeight, cameraSide});
        return new CameraProfile(offsetFor(vehicleId), placement[0], placement[1], dynamicZoomStrength, CameraProfile.Mode.SPEED);
    }

    /** Stores a framing for one aircraft type, or as the defaults when vehicleId is null. */
    public void setProfile(String vehicleId, CameraProfile profile) {
        // The strength is kept within 0..16 and is shared by all vehicles, so setting one
        // aircraft's profile changes it for every profile.
        dynamicZoomStrength = Math.max(0.0, Math.min(16.0, profile.strength()));
        if (vehicleId == null || !rememberPerAircraft) {
            // The distance is clamped here, but height and side are stored as given; they are
            // clamped only when the constructor parses them again on load or copy.
            globalOffset = clamp(profile.distance());
            cameraHeight = profile.height();
            cameraSide = profile.side();
            return;
        }
        // remember also overwrites globalOffset with this distance.
        remember(vehicleId, profile.distance());
        vehiclePlacements.put(vehicleId, new double[]{profile.height(), profile.side()});
    }

    /**
     * Write failures are logged, not thrown, so the settings in memory stay usable.
     */
    public void save() {
        Properties values = properties();

        try {
            Files.createDirectories(PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(PATH)) {
                values.store(writer, "Camera Zoom 2.2.0\nOffsets are added to each Immersive Aircraft vehicle's normal camera distance.\nSpeed values are horizontal blocks per tick.");
            }
        } catch (IOException exception) {
            System.err.println("[Camera Zoom] Could not save " + PATH + ": " + exception.getMessage());
        }
    }

    /**
     * For example, with range -8..24, 30 becomes 24 and -10 becomes -8.
     */
    public double clamp(double value) {
        return Math.max(minimumOffset, Math.min(maximumOffset, value));
    }

    /**
     * Holds the text form of the constructor's fallbacks; global_offset must be present for the
     * constructor's comment on standardPreset to hold.
     */
    private static Properties defaultProperties() {
        Properties values = new Properties();
        values.setProperty("config_version", Integer.toString(CURRENT_CONFIG_VERSION));
        values.setProperty("enabled", "true");
        values.setProperty("minimum_offset", "-8.0");
        values.setProperty("maximum_offset", "24.0");
        values.setProperty("tap_step", "1.0");
        values.setProperty("hold_delay_ticks", "6");
        values.setProperty("hold_speed", "0.30");
        values.setProperty("smoothing", "0.22");
        values.setProperty("dynamic_zoom_response", "0.11");
        values.setProperty("obstacle_recovery_speed", "8.0");
        values.setProperty("obstacle_clear_hold_ms", "75");
        values.setProperty("remember_per_aircraft", "true");
        values.setProperty("dynamic_zoom", "true");
        values.setProperty("dynamic_zoom_strength", "3.0");
        values.setProperty("dynamic_zoom_start_speed", "0.25");
        values.setProperty("dynamic_zoom_full_speed", "1.0");
        values.setProperty("preset_close", "-3.0");
        values.setProperty("preset_standard", "0.0");
        values.setProperty("preset_wide", "8.0");
        values.setProperty("preset_cinematic", "16.0");
        values.setProperty("hud_enabled", "true");
        values.setProperty("hud_display_ticks", "36");
        values.setProperty("hud_anchor", "middle_right");
        values.setProperty("hud_offset_x", "9");
        values.setProperty("hud_offset_y", "0");
        values.setProperty("global_offset", "0.0");
        return values;
    }

    /**
     * Only a missing key uses the fallback; any text other than "true" (ignoring case) parses as
     * false, so "yes" gives false.
     */
    private static boolean bool(Properties values, String key, boolean fallback) {
        String value = values.getProperty(key);
        return value == null ? fallback : Boolean.parseBoolean(value.trim());
    }

    /**
     * A value out of range is clamped, so hold_delay_ticks 100 gives 40; on a parse failure the
     * fallback is returned unclamped, and every call passes a fallback that lies within its range.
     */
    private static int integer(Properties values, String key, int fallback, int minimum, int maximum) {
        try {
            return Math.max(minimum, Math.min(maximum, Integer.parseInt(values.getProperty(key, Integer.toString(fallback)).trim())));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Works like integer(): a parsed value is clamped, and unparsable text returns the fallback as
     * given.
     */
    private static double decimal(Properties values, String key, double fallback, double minimum, double maximum) {
        try {
            return Math.max(minimum, Math.min(maximum, Double.parseDouble(values.getProperty(key, Double.toString(fallback)).trim())));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator, so decimal() can read the text back on any
     * system locale.
     */
    private static String number(double value) {
        return String.format(Locale.ROOT, "%.4f", value);
    }

    public enum HudAnchor {
        TOP_LEFT("top_left"),
        TOP_RIGHT("top_right"),
        TOP_CENTER("top_center"),
        MIDDLE_LEFT("middle_left"),
        MIDDLE_RIGHT("middle_right"),
        BOTTOM_LEFT("bottom_left"),
        BOTTOM_RIGHT("bottom_right"),
        BOTTOM_CENTER("bottom_center");

        /**
         * The exact text stored under hud_anchor and matched by parse.
         */
        public final String serializedName;
        HudAnchor(String serializedName) {
            this.serializedName = serializedName;
        }

        /**
         * Trims and lowercases the input, so " Top_Left " matches TOP_LEFT; null, empty or unknown
         * text gives MIDDLE_RIGHT.
         */
        static HudAnchor parse(String value) {
            String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
            for (HudAnchor candidate : values()) {
                if (candidate.serializedName.equals(normalized)) {
                    return candidate;
                }
            }
            return MIDDLE_RIGHT;
        }
    }
}
