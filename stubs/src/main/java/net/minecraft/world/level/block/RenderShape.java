// Stand-in for Minecraft's RenderShape (host); written from this project's callers.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, MODEL
}
