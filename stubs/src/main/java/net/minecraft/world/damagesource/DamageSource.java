// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;

    public DamageSource(String type, Entity directEntity, Entity causingEntity) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "DamageSource (" + type + ")";
    }
}
