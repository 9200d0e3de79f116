// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.world.level.block.state;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return tag.contains(BuiltInRegistries.BLOCK.getKey(block));
    }

    public boolean isAir() {
        return block == net.minecraft.world.level.block.Blocks.AIR;
    }

    /** Whether the cell blocks movement (the host's plain collision treats such cells as full cubes). */
    public boolean isSolid() {
        return block.properties().solid;
    }

    public boolean blocksMotion() {
        return isSolid();
    }

    public float getFriction() {
        return block.properties().getFriction();
    }

    public float getDestroySpeed() {
        return block.properties().getDestroyTime();
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
