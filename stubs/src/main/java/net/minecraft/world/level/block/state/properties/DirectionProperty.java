// Stand-in for Minecraft's DirectionProperty (host); written from this project's callers.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

import java.util.List;

public class DirectionProperty extends EnumProperty<Direction> {
    protected DirectionProperty(String name, List<Direction> values) {
        super(name, Direction.class, values);
    }

    public static DirectionProperty create(String name, Direction... values) {
        return new DirectionProperty(name, List.of(values.length == 0 ? Direction.values() : values));
    }
}
