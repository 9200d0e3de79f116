// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER,
    CREATURE,
    AMBIENT,
    WATER_CREATURE,
    MISC
}
