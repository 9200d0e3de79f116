// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Display extends Entity {
    public Display(EntityType<?> type, Level level) {
        super(type, level);
    }
}
