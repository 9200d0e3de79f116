// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A thrown or shot entity with an owner; subclasses move it and call onHit. */
public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public Entity getOwner() {
        return owner;
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
    }

    /** Aims along (x, y, z) at the given speed, scattered by inaccuracy like the host (a gaussian of 0.0075 per point). */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 direction = new Vec3(x, y, z).normalize().add(
                random.triangle(0.0, 0.0172275 * inaccuracy),
                random.triangle(0.0, 0.0172275 * inaccuracy),
                random.triangle(0.0, 0.0172275 * inaccuracy)).scale(velocity);
        setDeltaMovement(direction);
        double horizontal = direction.horizontalDistance();
        setYRot((float) (Math.atan2(direction.x, direction.z) * 180.0 / Math.PI));
        setXRot((float) (Math.atan2(direction.y, horizontal) * 180.0 / Math.PI));
    }

    protected boolean canHitEntity(Entity entity) {
        return !entity.isSpectator() && entity.isAlive() && entity.isPickable() && entity != owner;
    }

    protected void onHit(HitResult result) {
        if (result instanceof EntityHitResult entityHit) {
            onHitEntity(entityHit);
        }
    }

    protected void onHitEntity(EntityHitResult result) {
    }
}
