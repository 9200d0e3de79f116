// Stand-in for Minecraft's EnumProperty (host); written from this project's callers.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Locale;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> type, List<T> values) {
        super(name, type);
        this.values = List.copyOf(values);
    }

    @Override
    public List<T> getPossibleValues() {
        return values;
    }

    @Override
    public String getName(T value) {
        // Uses the lower-case constant name, where Minecraft uses the value's serialized name.
        return value.name().toLowerCase(Locale.ROOT);
    }
}
