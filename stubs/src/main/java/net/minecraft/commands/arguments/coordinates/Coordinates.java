// Stand-in for Minecraft's Coordinates (host); written from this project's callers.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

/** Typed coordinates, resolved against the source (a "~" is relative to its position). */
public interface Coordinates {
    BlockPos getBlockPos(CommandSourceStack source);
}
