// Stand-in for Minecraft's LevelReader (host); written from this project's callers.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}
