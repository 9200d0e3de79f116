// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    NATURAL, SPAWNER, SPAWN_ITEM_USE, COMMAND, TRIGGERED, EVENT, LOAD, DIMENSION_TRAVEL, BREEDING, CONVERSION, MOB_SUMMONED
}
