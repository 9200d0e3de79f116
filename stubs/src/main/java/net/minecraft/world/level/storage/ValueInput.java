// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

/** Where an entity reads its saved values back (1.21.6+). */
public class ValueInput {
    private final Map<String, Object> values;

    public ValueInput(Map<String, Object> values) {
        this.values = new HashMap<>(values);
    }

    /** What was written, read back. */
    public static ValueInput of(ValueOutput output) {
        return new ValueInput(output.values);
    }

    public int getIntOr(String key, int fallback) {
        return values.get(key) instanceof Number number ? number.intValue() : fallback;
    }

    public double getDoubleOr(String key, double fallback) {
        return values.get(key) instanceof Number number ? number.doubleValue() : fallback;
    }
}
