// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;

/** Where an entity writes its saved values (1.21.6+); keeps them by key. */
public class ValueOutput {
    final Map<String, Object> values = new LinkedHashMap<>();

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }
}
