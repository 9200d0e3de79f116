package com.obvarex.f15c;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Runtime tuning for flight feel, stored in {@code config/f15c-immersive-aircraft.json}.
 */
public final class F15CConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH = FMLPaths.CONFIGDIR.get().resolve("f15c-immersive-aircraft.json");

    /**
     * Holds the field defaults until load() replaces it with the parsed file.
     */
    private static F15CConfig instance = new F15CConfig();

    /** Tuning schema version; older configs are migrated to the latest tuned defaults. */
    public int tuningVersion = 0;

    /** Enable the afterburner. */
    public boolean afterburnerEnabled = true;

    /** Throttle fraction required to light the afterburner. */
    public float afterburnerActivatePower = 0.86f;

    /** Throttle fraction below which the afterburner cuts out. */
    public float afterburnerDeactivatePower = 0.8f;

    /** Horizontal thrust multiplier with afterburner active. */
    public float afterburnerThrustMultiplier = 1.15f;

    /** Ground taxi / takeoff rotation rate. */
    public float groundRotationSpeed = 0.72f;

    /** Fuel burn multiplier while afterburner is active. */
    public float afterburnerFuelMultiplier = 2.4f;

    /** Ticks to ramp into or out of afterburner. */
    public int afterburnerRampTicks = 20;

    /** Exhaust particles per engine per tick (0 = off). */
    public int exhaustParticleDensity = 2;

    /** Play engine and afterburner sounds on ridden fighter jets. */
    public boolean engineSoundsEnabled = true;

    /** Engine hum volume (0–2). */
    public float engineSoundVolume = 1.0f;

    /** Afterburner roar volume (0–2). */
    public float afterburnerSoundVolume = 1.0f;

    /** Multiplies the aircraft's top speed with afterburner active. */
    public float afterburnerTopSpeedMultiplier = 1.2f;

    /** Baseline ceiling before afterburner (m/s). */
    public float baseTopSpeed = 2.5f;

    /**
     * Below this horizontal speed (m/s) the wing can no longer keep the
     * nose up.
     */
    public float stallStartSpeed = 0.72f;

    /** Below this (m/s) the stall is total. */
    public float fullStallSpeed = 0.4f;

    /** Sink rate (blocks/tick) when fully stalled. */
    public float stallSinkRate = 0.06f;

    /** Maximum downward rotation in degrees while stalling. */
    public float stallNoseDropDegrees = 0.35f;

    public static F15CConfig get() {
        return instance;
    }

    /**
     * Reads the file if present, then migrates, clamps and always writes it back, so the file
     * gains new fields and holds the values in use. An unreadable file is logged and then
     * overwritten with the current values.
     */
    public static void load() {
        if (Files.isRegularFile(PATH)) {
            try (Reader reader = Files.newBufferedReader(PATH)) {
                F15CConfig loaded = GSON.fromJson(reader, F15CConfig.class);
                // Gson returns null for an empty file; the current values are then kept.
                if (loaded != null) {
                    instance = loaded;
                }
            } catch (Exception exception) {
                F15CImmersiveAircraft.LOGGER.warn("Could not read {}; using defaults", PATH, exception);
            }
        }

        instance.migrate();
        instance.sanitize();
        save();
    }

    /**
     * Each step runs once, in version order, and raises tuningVersion. A fresh or versionless
     * config starts at 0 and passes through every step. For example, thrust goes 1.2, 1.16, 1.2,
     * 1.10, 1.15, ending at the field default. The v2 step overwrites the seven speed and stall
     * fields unconditionally, so changing one of their initializers alone does not change a fresh
     * config.
     */
    private void migrate() {
        if (tuningVersion < 2) {
            // One-time reset to the v2 defaults.
            afterburnerThrustMultiplier = 1.2f;
            afterburnerTopSpeedMultiplier = 1.15f;
            baseTopSpeed = 2.05f;
            stallStartSpeed = 0.68f;
            fullStallSpeed = 0.34f;
            stallSinkRate = 0.065f;
            stallNoseDropDegrees = 0.55f;
            tuningVersion = 2;
        }
        if (tuningVersion < 3) {
            // Only rewrite fields still at their prior defaults.
            if (Math.abs(baseTopSpeed - 2.05f) < 1.0e-4f) {
                baseTopSpeed = 1.65f;
            }
            if (Math.abs(afterburnerThrustMultiplier - 1.2f) < 1.0e-4f) {
                afterburnerThrustMultiplier = 1.16f;
            }
            if (Math.abs(afterburnerTopSpeedMultiplier - 1.15f) < 1.0e-4f) {
                afterburnerTopSpeedMultiplier = 1.12f;
            }
            if (Math.abs(stallStartSpeed - 0.68f) < 1.0e-4f) {
                stallStartSpeed = 0.72f;
            }
            if (Math.abs(fullStallSpeed - 0.34f) < 1.0e-4f) {
                fullStallSpeed = 0.4f;
            }
            if (Math.abs(stallSinkRate - 0.065f) < 1.0e-4f) {
                stallSinkRate = 0.06f;
            }
            if (Math.abs(stallNoseDropDegrees - 0.55f) < 1.0e-4f) {
                stallNoseDropDegrees = 0.35f;
            }
            tuningVersion = 3;
        }
        if (tuningVersion < 4) {
            if (Math.abs(baseTopSpeed - 1.65f) < 1.0e-4f) {
                baseTopSpeed = 2.5f;
            }
            if (Math.abs(afterburnerThrustMultiplier - 1.16f) < 1.0e-4f) {
                afterburnerThrustMultiplier = 1.2f;
            }
            if (Math.abs(afterburnerTopSpeedMultiplier - 1.12f) < 1.0e-4f) {
                afterburnerTopSpeedMultiplier = 1.20f;
            }
            tuningVersion = 4;
        }
        if (tuningVersion < 5) {
            if (Math.abs(afterburnerThrustMultiplier - 1.20f) < 1.0e-4f) {
                afterburnerThrustMultiplier = 1.10f;
            }
            tuningVersion = 5;
        }
        if (tuningVersion < 6) {
            if (Math.abs(afterburnerThrustMultiplier - 1.10f) < 1.0e-4f) {
                afterburnerThrustMultiplier = 1.15f;
            }
            // This is an int field, so an exact comparison is enough.
            if (afterburnerRampTicks == 14) {
                afterburnerRampTicks = 20;
            }
            tuningVersion = 6;
        }
    }

    /**
     * Clamps every field into its working range. Order matters: bounds that depend on another
     * field read that field after it has been clamped.
     */
    private void sanitize() {
        groundRotationSpeed = clamp(groundRotationSpeed, 0.4f, 1.2f);
        afterburnerActivatePower = clamp(afterburnerActivatePower, 0.05f, 1.0f);
        // Keeps deactivate at least 0.01 below activate. For example, activate 0.86 caps
        // deactivate at 0.85, and the lowest activate, 0.05, still allows up to 0.04.
        afterburnerDeactivatePower = clamp(
            afterburnerDeactivatePower,
            0.0f,
            afterburnerActivatePower - 0.01f
        );
        afterburnerThrustMultiplier = clamp(afterburnerThrustMultiplier, 1.0f, 3.0f);
        afterburnerTopSpeedMultiplier = clamp(afterburnerTopSpeedMultiplier, 1.0f, 2.0f);
        afterburnerFuelMultiplier = clamp(afterburnerFuelMultiplier, 1.0f, 8.0f);
        afterburnerRampTicks = Math.max(1, Math.min(80, afterburnerRampTicks));
        engineSoundVolume = clamp(engineSoundVolume, 0.0f, 2.0f);
        afterburnerSoundVolume = clamp(afterburnerSoundVolume, 0.0f, 2.0f);
        baseTopSpeed = clamp(baseTopSpeed, 0.5f, 8.0f);
        exhaustParticleDensity = Math.max(0, Math.min(8, exhaustParticleDensity));
        stallStartSpeed = clamp(stallStartSpeed, 0.15f, 2.0f);
        // Stall start's minimum of 0.15 keeps this upper bound at 0.10 or more, above the 0.05
        // floor.
        fullStallSpeed = clamp(fullStallSpeed, 0.05f, stallStartSpeed - 0.05f);
        stallSinkRate = clamp(stallSinkRate, 0.005f, 0.2f);
        stallNoseDropDegrees = clamp(stallNoseDropDegrees, 0.05f, 2.0f);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Failures are only logged; the in-memory values stay in use.
     */
    private static void save() {
        try {
            Files.createDirectories(PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(PATH)) {
                GSON.toJson(instance, writer);
            }
        } catch (IOException exception) {
            F15CImmersiveAircraft.LOGGER.warn("Could not save {}", PATH, exception);
        }
    }
}
