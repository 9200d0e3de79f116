package com.obvarex.f15c.entity;

import net.minecraft.world.entity.Entity;

/** The nine Modern Fighters jets; everything else (and null) is outside the fleet. */
public final class FighterFleet {
    private FighterFleet() {
    }

    public static boolean contains(Entity entity) {
        return entity instanceof F15CEntity || entity instanceof F16Entity || entity instanceof GripenEntity
                || entity instanceof Mig29Entity || entity instanceof FA18EEntity || entity instanceof F14Entity
                || entity instanceof F35Entity || entity instanceof TyphoonEntity || entity instanceof Su35Entity;
    }
}
