// Stand-in for Minecraft's EntityAttachment (host); written from this project's callers.
package net.minecraft.world.entity;

public enum EntityAttachment {
    PASSENGER,
    VEHICLE,
    NAME_TAG,
    WARDEN_CHEST
}
