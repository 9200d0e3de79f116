// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float health = 20.0F;
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    public float yBodyRot, yBodyRotO;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void setYBodyRot(float rot) {
        yBodyRot = rot;
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        // Always 20 here, unlike Minecraft, which reads the max health attribute.
        return 20.0F;
    }

    public boolean isDeadOrDying() {
        return health <= 0;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (amount <= 0 || isDeadOrDying()) {
            return false;
        }
        // Damage goes straight to health, with no armor or invulnerability time.
        setHealth(health - amount);
        return true;
    }

    /** The status effects on this entity; none are ever applied in the stand-in. */
    public java.util.Collection<net.minecraft.world.effect.MobEffectInstance> getActiveEffects() {
        return java.util.List.of();
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : offHand;
    }
}
