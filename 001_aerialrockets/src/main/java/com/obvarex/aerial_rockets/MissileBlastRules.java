/*
 * Explosion damage rules bound to one rocket: any entity the rocket reports as protected takes no
 * damage, even where the default rules would hit it, and gets zero knockback.
 */
package com.obvarex.aerial_rockets;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;

/** Per-rocket blast rules: entities the rocket protects take no damage and no knockback. */
public final class MissileBlastRules extends ExplosionDamageCalculator {
    private final RocketEntity rocket;

    public MissileBlastRules(RocketEntity rocket) {
        this.rocket = rocket;
    }

    @Override
    public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
        return super.shouldDamageEntity(explosion, entity) && !rocket.protectsFromBlast(entity);
    }

    @Override
    public float getKnockbackMultiplier(Entity entity) {
        // Protected entities get a multiplier of zero; all others keep the default multiplier.
        return rocket.protectsFromBlast(entity) ? 0f : super.getKnockbackMultiplier(entity);
    }
}
