// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import standin.launcher.ModsToml;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** en_us strings of every loaded mod (assets/MODID/lang/en_us.json). */
public class Language {
    private static Language instance;
    private final Map<String, String> strings = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            instance.load("assets/minecraft/lang/en_us.json"); // the game's own strings the parts use (gui.done)
            instance.load("assets/immersive_aircraft/lang/en_us.json"); // the host mod's own strings (stand-in's file)
            for (ModsToml mod : ModsToml.all()) {
                instance.load("assets/" + mod.modId() + "/lang/en_us.json");
            }
        }
        return instance;
    }

    private void load(String path) {
        try (InputStream in = ClassLoader.getSystemResourceAsStream(path)) {
            if (in == null) {
                return;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            json.entrySet().forEach(entry -> strings.put(entry.getKey(), entry.getValue().getAsString()));
        } catch (Exception e) {
            throw new IllegalStateException("Bad lang file " + path, e);
        }
    }

    public String getOrDefault(String key) {
        // A missing vanilla item or block key becomes words built from its id here, where the game
        // returns the key itself: item.minecraft.oak_planks gives "oak_planks", split at "_" and
        // capitalized to "Oak Planks".
        if (!strings.containsKey(key) && key.matches("(item|block)\\.minecraft\\.[a-z_]+")) { // no vanilla lang here: named from the id
            return java.util.Arrays.stream(key.substring(key.lastIndexOf('.') + 1).split("_"))
                    .map(w -> Character.toUpperCase(w.charAt(0)) + w.substring(1)).collect(java.util.stream.Collectors.joining(" "));
        }
        return strings.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return strings.containsKey(key);
    }
}
