/*
 * Defines a short-lived flare or chaff decoy entity. Its kind is kept in a synced byte, so clients
 * know which particles to draw, and it is also saved under "Kind". Each tick it moves itself using
 * drag and a kind-specific sink rate. The server discards it after the configured lifetime, and it
 * ignores all damage.
 */
package com.obvarex.aerial_rockets;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class CountermeasureEntity extends Entity {
    private static final EntityDataAccessor<Byte> DATA_KIND = SynchedEntityData.defineId(
            CountermeasureEntity.class, EntityDataSerializers.BYTE
    );

    public CountermeasureEntity(
            EntityType<? extends CountermeasureEntity> type, Level level
    ) {
        super(type, level);
        // With gravity and physics off, only the manual step in tick moves the entity, and it does
        // not collide with blocks.
        setNoGravity(true);
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_KIND, (byte) 0);
    }

    public CountermeasureKind kind() {
        // The synced byte goes through byOrdinal, so an unexpected value reads as FLARE.
        return CountermeasureKind.byOrdinal(entityData.get(DATA_KIND));
    }

    public void setKind(CountermeasureKind kind) {
        entityData.set(DATA_KIND, (byte) kind.ordinal());
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 motion = getDeltaMovement();
        // Each tick the velocity is scaled by 0.965 and then lowered by the kind's gravity. A
        // flare starting at rest falls at 0.018, then 0.0354 blocks per tick, and approaches 0.018
        // / 0.035 ≈ 0.51. Chaff approaches about 0.23.
        double gravity = kind() == CountermeasureKind.FLARE ? 0.018 : 0.008;
        setDeltaMovement(motion.scale(0.965).add(0.0, -gravity, 0.0));
        // The position advances by the velocity captured before this tick's update.
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);

        if (level().isClientSide()) {
            spawnParticles();
        } else if (tickCount >= AerialRocketsAddon.CONFIG.countermeasureLifetimeTicks) {
            discard();
        }
    }

    private void spawnParticles() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        if (kind() == CountermeasureKind.FLARE) {
            level().addParticle(ParticleTypes.FLAME, getX(), getY(), getZ(), 0.0, 0.0, 0.0);
            level().addParticle(ParticleTypes.LAVA, getX(), getY(), getZ(),
                    random.nextDouble(-0.025, 0.025), random.nextDouble(-0.01, 0.04),
                    random.nextDouble(-0.025, 0.025));
            // Smoke appears on even ticks only, which halves its rate.
            if ((tickCount & 1) == 0) {
                level().addParticle(ParticleTypes.SMOKE, getX(), getY(), getZ(), 0.0, 0.015, 0.0);
            }
        } else {
            for (int i = 0; i < 2; i++) {
                // Chaff spawns two particles per tick with a jittered position. END_ROD appears
                // when (tickCount + i) is a multiple of 3. At tick 2 that gives CRIT, then
                // END_ROD.
                ParticleOptions particle = ((tickCount + i) % 3 == 0)
                        ? ParticleTypes.END_ROD : ParticleTypes.CRIT;
                level().addParticle(particle,
                        getX() + random.nextDouble(-0.2, 0.2),
                        getY() + random.nextDouble(-0.2, 0.2),
                        getZ() + random.nextDouble(-0.2, 0.2),
                        random.nextDouble(-0.025, 0.025), random.nextDouble(-0.01, 0.025),
                        random.nextDouble(-0.025, 0.025));
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Kind", kind().ordinal());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // A missing "Kind" reads as 0, which becomes FLARE.
        setKind(CountermeasureKind.byOrdinal(input.getIntOr("Kind", 0)));
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Always returns false, so no damage source can hurt or remove the decoy.
        return false;
    }

    public enum CountermeasureKind {
        FLARE,
        CHAFF;

        public static CountermeasureKind byOrdinal(int ordinal) {
            // Any value other than 1 maps to FLARE, including negative or out-of-range values.
            return ordinal == 1 ? CHAFF : FLARE;
        }
    }
}
