// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.world.entity.player;

/** What a player may do; instabuild is creative mode's free use of items. */
public class Abilities {
    public boolean instabuild;
}
