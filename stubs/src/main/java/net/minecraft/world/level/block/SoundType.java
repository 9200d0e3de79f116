// Stand-in for Minecraft's SoundType (host); written from this project's callers.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType(), WOOD = new SoundType(), METAL = new SoundType(), COPPER = new SoundType();
}
