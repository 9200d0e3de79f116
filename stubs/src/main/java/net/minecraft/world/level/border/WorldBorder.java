// Stand-in for Minecraft's WorldBorder (host); written from this project's callers.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** A square border around the origin. */
public class WorldBorder {
    private double size = 5.999997E7;

    public boolean isWithinBounds(BlockPos pos) {
        double half = size / 2;
        return pos.getX() + 1 > -half && pos.getX() < half && pos.getZ() + 1 > -half && pos.getZ() < half;
    }
}
