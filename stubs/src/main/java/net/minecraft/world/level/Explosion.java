// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** One explosion. */
public class Explosion {
    public Explosion(Entity source, Vec3 center, float radius) {
    }
}
