/*
 * Keeps one client-side volume percentage and uses it to scale UI sound effects. The value is
 * loaded lazily from a JSON file under config the first time it is needed. The player cycles it
 * through fixed steps, and each change is written back to the file.
 */
package com.obvarex.orecasino.client;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;

/** Stores one shared volume for all Ore Casino machine sound effects. */
public final class CasinoSoundSettings {
    private static final Path FILE = Path.of("config", "block-jackpot-client.json");
    /**
     * A value of -1 marks "not loaded yet", and volume() replaces it on its first call.
     */
    private static int volume = -1;

    private CasinoSoundSettings() {}

    public static int volume() {
        if (volume < 0) {
            // The default of 100 stays if the file is absent or unreadable. Because the cache is
            // already set before reading, a failed read is not retried. A value that is read is
            // clamped to 0..100.
            volume = 100;
            if (Files.isRegularFile(FILE)) {
                try (BufferedReader reader = Files.newBufferedReader(FILE)) {
                    volume = Math.max(0, Math.min(100, JsonParser.parseReader(reader).getAsJsonObject().get("machineVolume").getAsInt()));
                } catch (Exception exception) {
                    System.err.println("[Block Jackpot] Cannot read client sound settings: " + exception);
                }
            }
        }
        return volume;
    }

    public static void cycle() {
        // Cycles 100 → 50 → 0 → 100. Any other loaded value, for example 75 from a hand-edited
        // file, jumps to 100.
        volume = volume() == 100 ? 50 : volume() == 50 ? 0 : 100;
        try {
            Files.createDirectories(FILE.getParent());
            JsonObject data = new JsonObject();
            data.addProperty("machineVolume", volume);
            try (BufferedWriter writer = Files.newBufferedWriter(FILE)) {
                new GsonBuilder().setPrettyPrinting().create().toJson(data, writer);
            }
        } catch (Exception exception) {
            System.err.println("[Block Jackpot] Cannot save client sound settings: " + exception);
        }
    }

    public static void play(SoundEvent sound, float pitch) {
        // Zero skips playback entirely. Otherwise the percentage becomes a 0..1 volume, so 50
        // plays at 0.5.
        if (volume() == 0) return;
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume() / 100.0F));
    }
}
