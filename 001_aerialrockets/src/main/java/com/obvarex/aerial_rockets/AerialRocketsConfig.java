/*
 * Holds every tunable motor, seeker, countermeasure, strike and HUD value as a public instance
 * field, with its default set at construction. load() builds a default instance, reads the
 * properties file and lays each stored value over the field of the same name by reflection,
 * parsing by the field's primitive type. It then writes the full current set back to the same
 * file. Because settings() picks up every non-static field, a new field becomes a file key with no
 * other change. The entity-seeker getters derive their values from the infrared fields on each
 * call, so editing those fields moves both seekers.
 */
package com.obvarex.aerial_rockets;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Server and HUD settings, kept in config/aerial-rockets.properties under the field names below.
 * A new instance holds the defaults; load() lays the file over them and writes every key back, so
 * missing keys appear with their defaults and unreadable values fall back to them.
 */
public final class AerialRocketsConfig {
    /**
     * Relative path, so it resolves against the process working directory; load() reads and then
     * rewrites this one file.
     */
    private static final Path PATH = Path.of("config", "aerial-rockets.properties");

    // Motor: ticks of ejection, boost and sustain, then coast with drag.
    public int ignitionDelayTicks = 5;
    public int boostTicks = 20;
    public int sustainTicks = 40;
    public double boostAcceleration = 0.12;
    public double sustainAcceleration = 0.03;
    public double coastDrag = 0.985;
    public double maximumMissileSpeed = 3.2;
    public double armingDistance = 6.0;
    public double maxRange = 320.0;

    // Guidance and seeker.
    public double proportionalNavigation = 3.0;
    public double homingLeadFactor = 0.85;
    public double homingTurnRateDegrees = 7.0;
    public double seekerGimbalDegrees = 30.0;
    public int seekerMemoryTicks = 20;
    public double proximityFuseRadius = 2.5;
    public double infraredLockRange = 200.0;
    public double homingFieldOfViewDegrees = 30.0;
    public double lockGainPerTick = 0.04;
    public double lockDecayPerTick = 0.05;
    public double lockReacquireRetention = 0.7;
    public int lockVisibilityGraceTicks = 8;
    public double minimumLaunchQuality = 0.8;
    public double incomingWarningRange = 160.0;

    // Countermeasures.
    public int countermeasureBurstSize = 4;
    public int countermeasureCooldownTicks = 40;
    public int countermeasureLifetimeTicks = 100;
    public double countermeasureEffectiveRange = 48.0;
    public double flareDecoyStrength = 0.7;
    public double chaffDecoyStrength = 0.6;

    // Unguided salvoes and effects.
    public double unguidedInaccuracy = 1.5;
    public int unguidedSalvoSize = 4;
    public int rippleDelayTicks = 3;
    public int trailDensity = 3;
    public float standardExplosionPower = 2.5f;
    public float guidedExplosionPower = 3.5f;
    public boolean friendlyFire = false;
    public boolean terrainDamage = false;

    // Coordinate strikes and chunk loading.
    public int coordinateLifetimeTicks = 2400;
    public double coordinateMaxRange = 1500.0;
    public double coordinateMinimumRange = 96.0;
    public int coordinateMaxActive = 8;
    public int coordinateMaxPerPilot = 2;
    public boolean missileChunkLoading = true;
    public int missileChunkLookAheadTicks = 10;

    // HUD.
    public boolean hudEnabled = true;
    public boolean colorblindHud = false;
    public boolean showImpactPredictor = true;
    public boolean cameraShake = true;
    public double hudScale = 1.0;
    public double hudOpacity = 1.0;
    public float hudOffsetX = 0.0f;
    public float hudOffsetY = 0.0f;

    /**
     * Entity and player seekers see 75% as far as the infrared aircraft seeker.
     */
    public double entityLockRange() {
        // With the default infrared range of 200 this gives 150.
        return infraredLockRange * 0.75;
    }

    /**
     * Entity and player seekers look through a cone 10 degrees wider.
     */
    public double entityFieldOfViewDegrees() {
        // With the default 30 degree cone this gives 40.
        return homingFieldOfViewDegrees + 10.0;
    }

    /**
     * Entity and player seekers lock 25% faster.
     */
    public double entityLockGainPerTick() {
        // With the default gain of 0.04 this gives 0.05 per tick.
        return lockGainPerTick * 1.25;
    }

    /**
     * Never throws for file problems: a read failure is logged and the defaults stand, and the
     * write back is still attempted.
     */
    public static AerialRocketsConfig load() {
        AerialRocketsConfig config = new AerialRocketsConfig();
        Properties stored = new Properties();
        try {
            // A missing file is not an error; stored stays empty, every field keeps its default,
            // and the whole default set is written out.
            if (Files.isRegularFile(PATH)) {
                try (Reader reader = Files.newBufferedReader(PATH)) {
                    stored.load(reader);
                }
            }
        } catch (IOException exception) {
            System.err.println("[Aerial Rockets] Could not read " + PATH + ": " + exception.getMessage());
        }
        // Output is built separately from what was read, so keys that match no field are dropped
        // from the rewritten file.
        Properties values = new Properties();
        for (Field field : settings()) {
            // Lookup uses the exact, case-sensitive field name, so "maxrange" would not set
            // maxRange.
            String text = stored.getProperty(field.getName());
            try {
                if (text != null) {
                    Class<?> type = field.getType();
                    // Trimmed because Properties keeps trailing spaces in a value, and
                    // Integer.parseInt would reject them.
                    String value = text.trim();
                    // Any type other than int, double or float is parsed as boolean, and
                    // Boolean.parseBoolean never throws, so "yes" gives false rather than the
                    // default. For "boostTicks=oops", parseInt throws before setInt runs, so
                    // boostTicks keeps 20.
                    if (type == int.class) field.setInt(config, Integer.parseInt(value));
                    else if (type == double.class) field.setDouble(config, Double.parseDouble(value));
                    else if (type == float.class) field.setFloat(config, Float.parseFloat(value));
                    else field.setBoolean(config, Boolean.parseBoolean(value));
                }
                // Writes the value the object now holds, not the text read, so "maxRange=3" is
                // stored back as "3.0".
                values.setProperty(field.getName(), String.valueOf(field.get(config)));
            } catch (NumberFormatException | IllegalAccessException exception) {
                // Prints the untrimmed text exactly as read.
                System.err.println("[Aerial Rockets] Bad value for " + field.getName() + ": " + text);
                try {
                    // Records the untouched default, so the bad entry is replaced by a valid one
                    // in the rewritten file.
                    values.setProperty(field.getName(), String.valueOf(field.get(config)));
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        try {
            // Creates the config directory on first run; without it newBufferedWriter would fail.
            Files.createDirectories(PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(PATH)) {
                // Properties.store adds a header comment and a timestamp line, and writes keys in
                // hash-table order rather than in declaration order.
                values.store(writer, "Aerial Rockets " + AerialRocketsAddon.VERSION);
            }
        } catch (IOException exception) {
            System.err.println("[Aerial Rockets] Could not save " + PATH + ": " + exception.getMessage());
        }
        // Returned even if reading or saving failed, holding whatever values were parsed.
        return config;
    }

    /**
     * Excludes the static PATH so it is never read or written as a setting. The fields are public,
     * so the reflective setters work without setAccessible.
     */
    private static Field[] settings() {
        return java.util.Arrays.stream(AerialRocketsConfig.class.getDeclaredFields())
                .filter(field -> !Modifier.isStatic(field.getModifiers())).toArray(Field[]::new);
    }
}
