// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft.entity.bullet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A projectile that flies straight along its motion (kept by getInertia each tick, no gravity); the first solid
 * block or hittable entity along the step ends it through onHit, on each side.
 */
public class BulletEntity extends Projectile {
    private float damage;

    public BulletEntity(EntityType<? extends BulletEntity> type, Level level) {
        super(type, level);
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    protected float getInertia() {
        return 1.0F;
    }

    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) {
            return;
        }
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 end = hit.getType() == HitResult.Type.MISS ? to : hit.getLocation();
        Entity struck = null;
        double best = Double.MAX_VALUE;
        AABB sweep = getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0);
        for (Entity entity : level().getEntities(this, sweep, this::canHitEntity)) {
            var crossing = entity.getBoundingBox().inflate(0.3).clip(from, end);
            if (crossing.isPresent() && from.distanceToSqr(crossing.get()) < best) {
                best = from.distanceToSqr(crossing.get());
                struck = entity;
            }
        }
        if (struck != null) {
            hit = new EntityHitResult(struck);
        }
        if (hit.getType() != HitResult.Type.MISS) {
            onHit(hit);
            if (isRemoved()) {
                return;
            }
        }
        setPos(to);
        setDeltaMovement(getDeltaMovement().scale(getInertia()));
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (result instanceof EntityHitResult entityHit && damage > 0) {
            entityHit.getEntity().hurt(new net.minecraft.world.damagesource.DamageSource("bullet", this, getOwner()), damage);
        }
        discard();
    }
}
