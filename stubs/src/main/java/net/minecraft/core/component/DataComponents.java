// Stand-in for Minecraft's DataComponents (host); written from this project's callers.
package net.minecraft.core.component;

import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("custom_data");

    private DataComponents() {
    }
}
