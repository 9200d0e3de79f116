// Stand-in for Minecraft's TooltipFlag (host); written from this project's callers.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}
