/*
 * Keeps a process-wide client settings object, created and filled from its properties file the
 * first time get() is called and written back whole by save(). Both methods synchronise on the
 * class, so the lazy load and a concurrent save cannot interleave. Callers change the public
 * fields on the shared instance and then call save(); nothing is written until they do.
 */
package com.obvarex.aerial_rockets;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Client-only options set on the help screen, kept in config/aerial-rockets-client.properties:
 * the missile telemetry panel, the volume of lock and warning cues, and the detailed HUD panels.
 */
public final class HomingClientPreferences {
    private static final Path PATH = Path.of("config", "aerial-rockets-client.properties");
    /**
     * Lazily created and never reset, so every caller shares and mutates this one object.
     */
    private static HomingClientPreferences instance;

    public boolean telemetry = true;
    public float cueVolume = 1.0f;
    public boolean detailedHud = true;

    private HomingClientPreferences() {
    }

    /**
     * Loaded from the file on first use; a missing or unreadable file gives the defaults.
     */
    public static synchronized HomingClientPreferences get() {
        if (instance == null) {
            instance = new HomingClientPreferences();
            Properties values = new Properties();
            try {
                if (Files.isRegularFile(PATH)) {
                    try (Reader reader = Files.newBufferedReader(PATH)) {
                        values.load(reader);
                    }
                }
                // File keys are snake_case, not the field names, and an absent key falls back to
                // the literal default given here.
                instance.telemetry = Boolean.parseBoolean(values.getProperty("telemetry", "true"));
                // Clamped to 0..1, so a stored 1.5 loads as 1.0 and -2 loads as 0.0.
                instance.cueVolume = Math.max(0.0f, Math.min(1.0f, Float.parseFloat(values.getProperty("cue_volume", "1.0"))));
                instance.detailedHud = Boolean.parseBoolean(values.getProperty("detailed_hud", "true"));
            } catch (IOException | NumberFormatException exception) {
                System.err.println("[Aerial Rockets] Could not read " + PATH + ": " + exception.getMessage());
            }
        }
        return instance;
    }

    public static synchronized void save() {
        // Going through get() means a save before any read loads the file first, then writes the
        // instance's current values.
        HomingClientPreferences preferences = get();
        Properties values = new Properties();
        values.setProperty("telemetry", Boolean.toString(preferences.telemetry));
        values.setProperty("cue_volume", Float.toString(preferences.cueVolume));
        values.setProperty("detailed_hud", Boolean.toString(preferences.detailedHud));
        try {
            Files.createDirectories(PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(PATH)) {
                values.store(writer, "Aerial Rockets client preferences");
            }
        } catch (IOException exception) {
            System.err.println("[Aerial Rockets] Could not save " + PATH + ": " + exception.getMessage());
        }
    }
}
