/*
 * A rocket projectile built on the aircraft mod's bullet entity that flies either unguided, homing
 * on an entity, or toward a saved block. Each tick it captures its launch point once, refills its
 * cached target and vehicle from synced ids, and runs a staged motor that sets speed. It then
 * steers by seeker guidance on both sides, where only the server may retarget or roll decoys, or
 * by a server-side coordinate flight plan. On the server it also keeps the chunks ahead loaded and
 * checks the proximity fuse. Range, lifetime, impact or fuse end the flight, and the owner gets at
 * most one terminal feedback code. Profile, target and vehicle ids, motor phase and seeker state
 * reach clients as synced data, and age, launch point and coordinate plan state are saved with the
 * entity.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.VehicleEntity;
import immersive_aircraft.entity.bullet.BulletEntity;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class RocketEntity extends BulletEntity {
    /**
     * Chunk ticket kept on the chunks around the rocket while it flies. Every chunk it is added to
     * is also recorded in TICKETED_CHUNKS, so releaseWorldTickets can remove it later.
     */
    private static final TicketType MISSILE_TICKET = new TicketType(8L, 6);
    /**
     * Synced to clients: the profile id, the target and vehicle entity ids (-1 for none), and the
     * motor and seeker enum ordinals stored as bytes. The readers below fall back to COAST or LOST
     * when an ordinal is out of range.
     */
    private static final EntityDataAccessor<Integer> DATA_PROFILE = SynchedEntityData.defineId(RocketEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_TARGET = SynchedEntityData.defineId(RocketEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SOURCE_VEHICLE = SynchedEntityData.defineId(RocketEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Byte> DATA_MOTOR_PHASE = SynchedEntityData.defineId(RocketEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> DATA_SEEKER_STATE = SynchedEntityData.defineId(RocketEntity.class, EntityDataSerializers.BYTE);

    /**
     * Ticks since spawn, incremented after super.tick(). It drives motor phases, seeker caging,
     * decoy check spacing, the lifetime cap and the flight report cadence, and it is restored from
     * the save.
     */
    private int lifeTicks;
    /**
     * Ensures launchPosition is captured exactly once, either on the first tick or on load.
     * isArmed stays false until it is set.
     */
    private boolean launchPositionSet;
    private Vec3 launchPosition = Vec3.ZERO;
    /**
     * Cached entity references that may go stale. resolveSyncedEntities fetches them again from
     * the synced ids when they are null or removed.
     */
    private Entity homingTarget;
    private VehicleEntity sourceVehicle;
    /**
     * Consecutive guidance ticks without a seeker sighting. It is reset on a sighting or a decoy
     * lock, and once it passes seekerMemoryTicks the target is dropped.
     */
    private int seekerLostTicks;
    /**
     * lifeTicks of the last countermeasure scan, passed to CountermeasureRules.checkDue.
     * Integer.MIN_VALUE means no scan has been made yet.
     */
    private int lastDecoyCheckTick = Integer.MIN_VALUE;
    /**
     * Last observed target centre and velocity. While the seeker cannot see, guidance aims at this
     * position plus the velocity times seekerLostTicks.
     */
    private Vec3 lastKnownTargetPosition;
    private Vec3 lastKnownTargetVelocity = Vec3.ZERO;
    /**
     * The previous desired direction, blended into the next one to damp steering. It is cleared on
     * loss or on a decoy lock, so the old heading does not pull the rocket toward a different aim
     * point.
     */
    private Vec3 smoothedGuidanceDirection;
    /**
     * One random roll per decoy entity id, kept for the rocket's whole life. Later scans of the
     * same decoy reuse the roll instead of drawing a new one each check.
     */
    private final Map<Integer, Double> countermeasureRolls = new HashMap<>();
    /**
     * One-shot guards: at most one terminal outcome and at most one decoy notice are sent to the
     * owner.
     */
    private boolean terminalFeedbackSent;
    private boolean decoyFeedbackSent;
    /**
     * Chunks given a missile ticket, per level, so they can be released when the server stops.
     */
    private static final Map<ServerLevel, Set<ChunkPos>> TICKETED_CHUNKS = new WeakHashMap<>();
    /**
     * Block that the coordinate profile flies to. It is null for other missiles, and
     * updateCoordinateFlight does nothing without it.
     */
    private BlockPos coordinateTarget;
    /**
     * Plan state for coordinate flight. launchHeading stays null until the first planning tick,
     * and that null also decides whether the plan fields are saved.
     */
    private CoordinateFlight.Phase coordinatePhase = CoordinateFlight.Phase.CLIMB;
    private Vec3 launchHeading;
    private double cruiseAltitude;

    public RocketEntity(EntityType<? extends BulletEntity> type, Level level) {
        super(type, level);
        // The inherited bullet damage is zeroed; this class does its harm through the explosion in
        // explodeRocket.
        setDamage(0.0f);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults are the standard profile, no target or vehicle (-1), the ejection motor phase
        // and no seeker.
        builder.define(DATA_PROFILE, MissileProfile.STANDARD.serializedId());
        builder.define(DATA_TARGET, -1);
        builder.define(DATA_SOURCE_VEHICLE, -1);
        builder.define(DATA_MOTOR_PHASE, (byte) MotorPhase.EJECTION.ordinal());
        builder.define(DATA_SEEKER_STATE, (byte) SeekerState.NONE.ordinal());
    }

    public float getScale() {
        return 0.48f;
    }

    public MissileProfile profile() {
        return MissileProfile.byOrdinal(entityData.get(DATA_PROFILE));
    }

    public void setProfile(MissileProfile profile) {
        entityData.set(DATA_PROFILE, profile.serializedId());
    }

    public MotorPhase motorPhase() {
        int ordinal = entityData.get(DATA_MOTOR_PHASE);
        MotorPhase[] phases = MotorPhase.values();
        return ordinal >= 0 && ordinal < phases.length ? phases[ordinal] : MotorPhase.COAST;
    }

    public SeekerState seekerState() {
        int ordinal = entityData.get(DATA_SEEKER_STATE);
        SeekerState[] states = SeekerState.values();
        return ordinal >= 0 && ordinal < states.length ? states[ordinal] : SeekerState.LOST;
    }

    public int ageTicks() {
        return lifeTicks;
    }

    public int targetEntityId() {
        return entityData.get(DATA_TARGET);
    }

    public int sourceVehicleId() {
        return entityData.get(DATA_SOURCE_VEHICLE);
    }

    /**
     * Sets the cache and the synced id together. A non-null target also seeds the last known
     * position and velocity, so guidance can aim before the first sighting.
     */
    public void setHomingTarget(Entity target) {
        homingTarget = target;
        entityData.set(DATA_TARGET, target == null ? -1 : target.getId());
        if (target != null) {
            lastKnownTargetPosition = target.getBoundingBox().getCenter();
            lastKnownTargetVelocity = target.getDeltaMovement();
        }
    }

    public void setCoordinateTarget(BlockPos target) {
        coordinateTarget = target;
    }

    /**
     * Like setHomingTarget, this keeps the cached reference and the synced id in step;
     * protectsFromBlast checks both.
     */
    public void setSourceVehicle(VehicleEntity vehicle) {
        sourceVehicle = vehicle;
        entityData.set(DATA_SOURCE_VEHICLE, vehicle == null ? -1 : vehicle.getId());
    }

    protected float getInertia() {
        return 1.0f;
    }

    public boolean fireImmune() {
        return true;
    }

    public boolean displayFireAnimation() {
        return false;
    }

    @Override
    public void tick() {
        // Fire is cleared every tick; together with fireImmune and displayFireAnimation, the
        // rocket never shows as burning.
        clearFire();
        // The launch point is whatever position the rocket has on its first tick. Loading a save
        // sets the flag, so a reloaded rocket keeps its saved launch point.
        if (!launchPositionSet) {
            launchPositionSet = true;
            launchPosition = position();
        }
        // Resolved first so that the motor, guidance and fuse all see the current entities on
        // either side.
        resolveSyncedEntities();
        updateMotor();
        // Guidance runs on both sides, but only the server may change the target or roll decoys.
        // Coordinate missiles follow their flight plan instead.
        if (profile().coordinateGuided()) {
            updateCoordinateFlight();
        } else {
            updateGuidance(!level().isClientSide());
        }
        // The fuse can explode and remove the rocket, so the method returns before the inherited
        // tick runs on a removed entity.
        if (!level().isClientSide()) {
            maintainChunkContinuity();
            checkProximityFuse();
            if (isRemoved()) {
                return;
            }
        }

        // The inherited tick runs only after the motor and steering have set this tick's velocity.
        super.tick();
        lifeTicks++;
        if (level().isClientSide()) {
            spawnTrail();
        }
        // Range is the straight-line distance from launch, compared squared; maxRange 300 expires
        // the rocket at 90000. Coordinate missiles skip this check and rely on their lifetime
        // instead.
        if (!profile().coordinateGuided() && position().distanceToSqr(launchPosition) >= square(AerialRocketsAddon.CONFIG.maxRange)) {
            expire();
            return;
        }
        // The hard lifetime cap removes the rocket without exploding it. Coordinate missiles use
        // their configured lifetime.
        if (!level().isClientSide() && lifeTicks > (profile().coordinateGuided() ? AerialRocketsAddon.CONFIG.coordinateLifetimeTicks : 240)) {
            reportFeedback(CombatFeedback.MISS, true);
            discard();
        }
    }

    /**
     * An unarmed rocket, still inside the arming distance, vanishes without a blast. An armed one
     * reports a direct hit for entity results or a terrain impact otherwise, then explodes.
     */
    protected void onHit(HitResult hitResult) {
        if (!isArmed()) {
            discard();
            return;
        }
        reportFeedback(hitResult instanceof EntityHitResult ? CombatFeedback.DIRECT_HIT : CombatFeedback.TERRAIN_IMPACT, true);
        explodeRocket();
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        if (protectsFromBlast(entity)) {
            return false;
        }
        return super.canHitEntity(entity);
    }

    /**
     * The entities the rocket neither hits nor harms: the launching vehicle, the owner and whatever
     * carries it, and allies of the vehicle unless friendly fire is on.
     */
    public boolean protectsFromBlast(Entity entity) {
        // Checks both the cached vehicle and the synced id, so protection holds on clients and
        // before the vehicle reference has been resolved.
        Entity owner = getOwner();
        return entity == sourceVehicle || entity.getId() == sourceVehicleId()
                || owner != null && (entity == owner || entity.hasPassenger(owner))
                || !AerialRocketsAddon.CONFIG.friendlyFire && sourceVehicle != null && sourceVehicle.isAlliedTo(entity);
    }

    /**
     * Returns false for every damage source, so the rocket is never harmed.
     */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public boolean ignoreExplosion(Explosion explosion) {
        return true;
    }

    /**
     * Sets and syncs the phase from age, then changes only the speed, never the direction. Boost
     * and sustain add their acceleration up to maximumMissileSpeed, and coast multiplies by
     * coastDrag. For example, speed 1.0 with boost acceleration 0.1 and a cap of 3.0 becomes 1.1.
     */
    private void updateMotor() {
        AerialRocketsConfig config = AerialRocketsAddon.CONFIG;
        MotorPhase phase;
        double acceleration;
        // Phase bounds are cumulative. With delay 5, boost 20 and sustain 40: ejection covers
        // ticks 0-4, boost 5-24, sustain 25-64, and coast from 65 on. A coordinate missile stays in
        // sustain, as CoordinateFlight.estimateTicks assumes.
        if (lifeTicks < config.ignitionDelayTicks) {
            phase = MotorPhase.EJECTION;
            acceleration = 0.0;
        } else if (lifeTicks < config.ignitionDelayTicks + config.boostTicks) {
            phase = MotorPhase.BOOST;
            acceleration = config.boostAcceleration;
        } else if (lifeTicks < config.ignitionDelayTicks + config.boostTicks + config.sustainTicks || profile().coordinateGuided()) {
            phase = MotorPhase.SUSTAIN;
            acceleration = config.sustainAcceleration;
        } else {
            phase = MotorPhase.COAST;
            acceleration = 0.0;
        }
        entityData.set(DATA_MOTOR_PHASE, (byte) phase.ordinal());

        Vec3 velocity = getDeltaMovement();
        double speed = velocity.length();
        // A nearly stationary rocket has no heading to scale along, and nextSpeed / speed would
        // divide by almost zero.
        if (speed < 0.001) {
            return;
        }
        if (phase == MotorPhase.COAST) {
            setDeltaMovement(velocity.scale(config.coastDrag));
            return;
        }

        double nextSpeed = Math.min(config.maximumMissileSpeed, speed + acceleration);
        setDeltaMovement(velocity.scale(nextSpeed / speed));
    }

    /**
     * Unguided profiles report NONE and rockets before ignition report CAGED; neither steers.
     * Otherwise the server checks decoys and the target category, the seeker looks for the target
     * or falls back to memory, and the heading turns toward a blend of lead pursuit and a
     * proportional correction. That turn is smoothed and limited by a turn rate that depends on
     * speed.
     */
    private void updateGuidance(boolean authoritative) {
        MissileProfile profile = profile();
        if (!profile.guided()) {
            entityData.set(DATA_SEEKER_STATE, (byte) SeekerState.NONE.ordinal());
            return;
        }
        if (lifeTicks < AerialRocketsAddon.CONFIG.ignitionDelayTicks) {
            entityData.set(DATA_SEEKER_STATE, (byte) SeekerState.CAGED.ordinal());
            return;
        }

        resolveSyncedEntities();
        // Only the server may switch to a decoy, because that changes the synced target.
        if (authoritative) {
            considerCountermeasures(profile);
        }

        Entity target = homingTarget;
        // A decoy lock skips the category check, so it is never dropped here.
        if (authoritative && target != null && sourceVehicle != null && !(target instanceof CountermeasureEntity)
                && !HomingTargeting.isTargetCategoryValid(sourceVehicle, target, profile)) {
            setHomingTarget(null);
            target = null;
        }

        Vec3 velocity = getDeltaMovement();
        double speed = velocity.length();
        // Below 0.05 blocks per tick nothing happens this tick: no steering, no seeker update, and
        // seekerLostTicks does not advance.
        if (speed < 0.05) {
            return;
        }
        Vec3 currentDirection = velocity.normalize();
        boolean observed = false;
        if (target != null && !target.isRemoved()) {
            Vec3 observedPoint = target.getBoundingBox().getCenter();
            Vec3 toObservedTarget = observedPoint.subtract(position());
            if (toObservedTarget.lengthSqr() > 0.0001) {
                // The seeker sees only inside a cone around the flight direction, and it also
                // needs line of sight. With 30 gimbal degrees the dot product must be at least cos
                // 30° ≈ 0.866.
                double seekerDot = currentDirection.dot(toObservedTarget.normalize());
                double minimumGimbalDot = Math.cos(Math.toRadians(AerialRocketsAddon.CONFIG.seekerGimbalDegrees));
                observed = seekerDot >= minimumGimbalDot && HomingTargeting.hasLineOfSight(this, target);
            }
            if (observed) {
                seekerLostTicks = 0;
                lastKnownTargetPosition = observedPoint;
                lastKnownTargetVelocity = target.getDeltaMovement();
                entityData.set(DATA_SEEKER_STATE, (byte) (target instanceof CountermeasureEntity
                        ? SeekerState.DECOYED : SeekerState.TRACKING).ordinal());
            }
        }
        // Every unseen tick counts toward memory, including ticks with no target at all.
        if (!observed) {
            seekerLostTicks++;
            entityData.set(DATA_SEEKER_STATE, (byte) SeekerState.MEMORY.ordinal());
        }
        // The lock is dropped when nothing was ever known or when memory has run out. A client
        // clears only its cache and leaves the synced id to the server.
        if (lastKnownTargetPosition == null || seekerLostTicks > AerialRocketsAddon.CONFIG.seekerMemoryTicks) {
            if (authoritative) {
                setHomingTarget(null);
            } else {
                homingTarget = null;
            }
            lastKnownTargetPosition = null;
            lastKnownTargetVelocity = Vec3.ZERO;
            smoothedGuidanceDirection = null;
            entityData.set(DATA_SEEKER_STATE, (byte) SeekerState.LOST.ordinal());
            return;
        }

        // Memory mode extrapolates the aim point. Unseen for 5 ticks with a last velocity of (0.4,
        // 0, 0), the rocket aims 2 blocks beyond the last seen point.
        Vec3 targetPoint = observed ? lastKnownTargetPosition
                : lastKnownTargetPosition.add(lastKnownTargetVelocity.scale(seekerLostTicks));
        Vec3 targetVelocity = observed && target != null ? target.getDeltaMovement() : lastKnownTargetVelocity;
        Vec3 relativePosition = targetPoint.subtract(position());
        double distance = relativePosition.length();
        if (distance < 0.01) {
            return;
        }

        Vec3 lineOfSight = relativePosition.scale(1.0 / distance);
        Vec3 relativeVelocity = targetVelocity.subtract(velocity);
        Math.max(0.0, -relativeVelocity.dot(lineOfSight));
        // Lateral velocity is the relative velocity with its line-of-sight part removed. Scaled by
        // the navigation gain over the distance (at least 1), it bends the heading against the
        // rotation of the sight line. For example, lateral 0.5 with gain 3 at distance 30 adds a
        // correction of length 0.05 to the unit pursuit vector.
        Vec3 lateralVelocity = relativeVelocity.subtract(lineOfSight.scale(relativeVelocity.dot(lineOfSight)));
        Vec3 proportionalCorrection = lateralVelocity.scale(
                AerialRocketsAddon.CONFIG.proportionalNavigation / Math.max(distance, 1.0));

        // The lead point is the aim point moved along the target's velocity by the intercept time
        // times homingLeadFactor.
        double interceptTime = solveInterceptTime(relativePosition, targetVelocity, speed);
        Vec3 leadPoint = targetPoint.add(targetVelocity.scale(
                interceptTime * AerialRocketsAddon.CONFIG.homingLeadFactor));
        Vec3 pursuit = leadPoint.subtract(position()).normalize();
        Vec3 desiredDirection = pursuit.add(proportionalCorrection).normalize();
        // Smoothing takes 38% of the new direction and keeps 62% of the previous one.
        if (smoothedGuidanceDirection != null && smoothedGuidanceDirection.lengthSqr() > 0.0001) {
            desiredDirection = smoothedGuidanceDirection.lerp(desiredDirection, 0.38).normalize();
        }
        smoothedGuidanceDirection = desiredDirection;

        double turnDot = clamp(currentDirection.dot(desiredDirection), -1.0, 1.0);
        double turnAngle = Math.acos(turnDot);
        if (turnAngle < 0.0001) {
            return;
        }
        // Slower rockets turn less. Speed 1.125 gives a factor of 0.5, the factor is clamped to
        // 0.32–1.0, and it is at least 0.64 during boost.
        double energyFactor = clamp(speed / 2.25, 0.32, 1.0);
        if (motorPhase() == MotorPhase.BOOST) {
            energyFactor = Math.max(energyFactor, 0.64);
        }
        double maximumTurn = Math.toRadians(AerialRocketsAddon.CONFIG.homingTurnRateDegrees) * energyFactor;
        // When the wanted turn exceeds the limit, the direction moves only part of the way. A 0.1
        // rad limit against a 0.4 rad turn lerps a quarter of the way.
        double blend = Math.min(1.0, maximumTurn / turnAngle);
        Vec3 guidedDirection = currentDirection.lerp(desiredDirection, blend).normalize();
        // Turning costs up to 1.8% of speed at the full turn rate; a turn at half the limit loses
        // 0.9%.
        double turnLoss = 1.0 - 0.018 * clamp(turnAngle / Math.max(maximumTurn, 0.001), 0.0, 1.0);
        setDeltaMovement(guidedDirection.scale(speed * turnLoss));
    }

    /**
     * Server only. After ignition the missile steers by CoordinateFlight's plan toward the block
     * saved on its pod, at no less than 0.6 blocks per tick, and reports its flight to the owner
     * every 10 ticks. The dive is held back while the line to the target is blocked.
     */
    private void updateCoordinateFlight() {
        if (level().isClientSide() || coordinateTarget == null) {
            return;
        }
        Vec3 target = coordinateTarget.getCenter();
        if (launchHeading == null) {
            launchHeading = getDeltaMovement();
            // Cruise 48 blocks above the higher of launch point and target, below the build limit.
            cruiseAltitude = Math.min(level().getMaxY() - 8.0, Math.max(launchPosition.y, target.y) + 48.0);
        }
        // A block-only ray from the rocket to the target centre. The terminal path counts as clear
        // when nothing is hit or when the hit lies within 2 blocks (4 squared) of the target.
        HitResult path = level().clip(new ClipContext(position(), target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        boolean terminalClear = path.getType() == HitResult.Type.MISS || path.getLocation().distanceToSqr(target) < 4.0;
        if (lifeTicks >= AerialRocketsAddon.CONFIG.ignitionDelayTicks) {
            CoordinateFlight.Step step = CoordinateFlight.plan(position(), getDeltaMovement(), launchPosition, launchHeading,
                    target, cruiseAltitude, coordinatePhase, 0.0, terminalClear);
            // The plan returns both the next phase and the direction, and the phase is kept for
            // the next call and for saving.
            coordinatePhase = step.phase();
            setDeltaMovement(step.direction().scale(Math.max(0.6, getDeltaMovement().length())));
        }
        // Reports every 10 ticks, even before ignition. waiting is true while the terminal path is
        // blocked.
        if (lifeTicks % 10 == 0) {
            sendFlightState(0, !terminalClear);
        }
    }

    /**
     * Outcome 0 means in flight, and reportFeedback sends 1 for reached and 2 for lost. A
     * remaining time is estimated only in flight once a plan has started, and it is sent rounded
     * up to whole seconds, so 21 ticks becomes 2; a negative estimate is sent as -1.
     */
    private void sendFlightState(int outcome, boolean waiting) {
        if (coordinateTarget == null || !(getOwner() instanceof ServerPlayer pilot)) {
            return;
        }
        int ticks = outcome != 0 || launchHeading == null ? 0 : CoordinateFlight.estimateTicks(position(), getDeltaMovement(),
                launchPosition, launchHeading, coordinateTarget.getCenter(), cruiseAltitude, coordinatePhase, lifeTicks,
                AerialRocketsAddon.CONFIG);
        CoordinateNetworking.sendFlight(pilot, new CoordinateNetworking.FlightState(getId(), sourceVehicleId(),
                coordinatePhase.ordinal(), ticks < 0 ? -1 : (ticks + 19) / 20, waiting, outcome));
    }

    /**
     * Removes every missile ticket this level was given.
     */
    public static void releaseWorldTickets(ServerLevel level) {
        Set<ChunkPos> chunks;
        // The level's set is taken out under the lock, and its tickets are removed outside the
        // lock.
        synchronized (TICKETED_CHUNKS) {
            chunks = TICKETED_CHUNKS.remove(level);
        }
        if (chunks != null) {
            for (ChunkPos chunk : chunks) {
                // Radius 2 matches the radius used in maintainChunkContinuity.
                level.getChunkSource().removeTicketWithRadius(MISSILE_TICKET, chunk, 2);
            }
        }
    }

    /**
     * Server side only. The profile picks flares if the first accepts call (true) allows it,
     * otherwise chaff if the second (false) does. No scan happens without a kind or a target,
     * while already locked on a decoy, or when the check is not due. Each decoy of that kind that
     * is in range, in sight and ahead of the rocket has its kept roll compared to its diversion
     * chance; among those whose roll falls below the chance, the one with the highest chance takes
     * the lock.
     */
    private void considerCountermeasures(MissileProfile profile) {
        CountermeasureEntity.CountermeasureKind matchingKind = CountermeasureRules.accepts(
                profile.targetingProfile(), true) ? CountermeasureEntity.CountermeasureKind.FLARE
                : CountermeasureRules.accepts(profile.targetingProfile(), false)
                ? CountermeasureEntity.CountermeasureKind.CHAFF : null;
        if (matchingKind == null || homingTarget instanceof CountermeasureEntity || homingTarget == null
                || !CountermeasureRules.checkDue(lifeTicks, lastDecoyCheckTick)) {
            return;
        }
        lastDecoyCheckTick = lifeTicks;
        double effectiveRange = AerialRocketsAddon.CONFIG.countermeasureEffectiveRange;
        AABB search = getBoundingBox().inflate(effectiveRange);
        List<CountermeasureEntity> decoys = level().getEntitiesOfClass(CountermeasureEntity.class, search,
                decoy -> !decoy.isRemoved() && decoy.kind() == matchingKind);
        if (decoys.isEmpty()) {
            return;
        }

        Vec3 direction = getDeltaMovement().normalize();
        // Nearest decoys come first, and a later decoy must have a strictly greater chance, so on
        // a tie the nearer decoy wins.
        decoys.sort(Comparator.comparingDouble(decoy -> decoy.distanceToSqr(this)));
        CountermeasureEntity bestDecoy = null;
        double bestChance = 0.0;
        double targetDistance = homingTarget == null ? effectiveRange : distanceTo(homingTarget);
        for (CountermeasureEntity decoy : decoys) {
            Vec3 toDecoy = decoy.position().subtract(position());
            double decoyDistance = toDecoy.length();
            if (decoyDistance < 0.1 || decoyDistance > effectiveRange
                    || !HomingTargeting.hasLineOfSight(this, decoy)) {
                continue;
            }
            // Alignment maps the cosine toward the decoy from 0.2–1.0 onto 0–1, so a cosine of 0.6
            // gives 0.5. Decoys about 78° or more off the nose are skipped.
            double alignment = clamp((direction.dot(
                    toDecoy.scale(1.0 / decoyDistance)) - 0.2) / 0.8, 0.0, 1.0);
            if (alignment <= 0.0) {
                continue;
            }
            double strength = matchingKind == CountermeasureEntity.CountermeasureKind.FLARE
                    ? AerialRocketsAddon.CONFIG.flareDecoyStrength
                    : AerialRocketsAddon.CONFIG.chaffDecoyStrength;
            double maneuver = targetManeuverFactor();
            double signature = homingTarget == null ? 0.65
                    : HomingTargeting.seekerSignature(this, homingTarget, profile);
            double chance = CountermeasureRules.diversionChance(matchingKind
                            == CountermeasureEntity.CountermeasureKind.FLARE, strength, decoy.tickCount,
                    decoyDistance, effectiveRange, alignment, targetDistance, maneuver, signature);
            double roll = countermeasureRolls.computeIfAbsent(decoy.getId(), ignored -> random.nextDouble());
            if (roll < chance && chance > bestChance) {
                bestChance = chance;
                bestDecoy = decoy;
            }
        }
        // Switching to the decoy resets memory and smoothing, so guidance turns fresh toward it.
        // The owner gets a single non-terminal DECOYED notice.
        if (bestDecoy != null) {
            setHomingTarget(bestDecoy);
            seekerLostTicks = 0;
            smoothedGuidanceDirection = null;
            entityData.set(DATA_SEEKER_STATE, (byte) SeekerState.DECOYED.ordinal());
            reportFeedback(CombatFeedback.DECOYED, false);
        }
    }

    /**
     * Lateral relative speed across the sight line, where 1.5 blocks per tick or more counts as
     * fully maneuvering. For example, 0.75 gives 0.5.
     */
    private double targetManeuverFactor() {
        if (homingTarget == null) {
            return 0.0;
        }
        Vec3 line = homingTarget.getBoundingBox().getCenter().subtract(position());
        if (line.lengthSqr() < 0.0001) {
            return 0.0;
        }
        Vec3 lineDirection = line.normalize();
        Vec3 relativeVelocity = homingTarget.getDeltaMovement().subtract(getDeltaMovement());
        Vec3 lateral = relativeVelocity.subtract(lineDirection.scale(relativeVelocity.dot(lineDirection)));
        return clamp(lateral.length() / 1.5, 0.0, 1.0);
    }

    /**
     * Puts a radius-2 ticket on the current chunk and on the chunk the rocket reaches after
     * missileChunkLookAheadTicks at its current velocity. Both chunks are recorded for release,
     * and the set ignores repeats.
     */
    private void maintainChunkContinuity() {
        if (!AerialRocketsAddon.CONFIG.missileChunkLoading || !(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        ChunkPos current = new ChunkPos(BlockPos.containing(position()));
        Vec3 aheadPosition = position().add(getDeltaMovement()
                .scale(AerialRocketsAddon.CONFIG.missileChunkLookAheadTicks));
        ChunkPos ahead = new ChunkPos(BlockPos.containing(aheadPosition));
        serverLevel.getChunkSource().addTicketWithRadius(MISSILE_TICKET, current, 2);
        if (!ahead.equals(current)) {
            serverLevel.getChunkSource().addTicketWithRadius(MISSILE_TICKET, ahead, 2);
        }
        synchronized (TICKETED_CHUNKS) {
            Set<ChunkPos> chunks = TICKETED_CHUNKS.computeIfAbsent(serverLevel, ignored -> new HashSet<>());
            chunks.add(current);
            chunks.add(ahead);
        }
    }

    /**
     * Solves |r + v t| = s t for t, that is (|v|² − s²)t² + 2(r·v)t + |r|² = 0, and the result is
     * always clamped to 0–30 ticks. For a still target 30 blocks away at speed 2, the roots are 15
     * and −15, giving 15. Without a real root, or without a positive one, it falls back to
     * distance over speed, with speed at least 0.25.
     */
    private static double solveInterceptTime(Vec3 relativePosition, Vec3 targetVelocity, double missileSpeed) {
        double quadraticTerm = targetVelocity.lengthSqr() - missileSpeed * missileSpeed;
        double linearTerm = 2.0 * relativePosition.dot(targetVelocity);
        double constantTerm = relativePosition.lengthSqr();
        if (Math.abs(quadraticTerm) < 1.0e-6) {
            // With near-equal speeds the equation is linear, t = −|r|² / (2 r·v). A target that is
            // not approaching leaves a tiny negative divisor, so the result hits the 30-tick cap.
            return clamp(-constantTerm / Math.min(-1.0e-6, linearTerm), 0.0, 30.0);
        }
        double discriminant = linearTerm * linearTerm - 4.0 * quadraticTerm * constantTerm;
        if (discriminant < 0.0) {
            return clamp(Math.sqrt(constantTerm) / Math.max(0.25, missileSpeed), 0.0, 30.0);
        }
        double root = Math.sqrt(discriminant);
        double first = (-linearTerm - root) / (2.0 * quadraticTerm);
        double second = (-linearTerm + root) / (2.0 * quadraticTerm);
        // The smaller root is used when both roots are positive; otherwise the larger one is used,
        // and a non-positive result falls back below.
        double time = first > 0.0 && second > 0.0 ? Math.min(first, second) : Math.max(first, second);
        return clamp(time > 0.0 ? time : Math.sqrt(constantTerm) / Math.max(0.25, missileSpeed), 0.0, 30.0);
    }

    /**
     * Only guided rockets that are armed and have a target in sight are fused. The check looks
     * ahead one tick of relative motion for the closest approach. The radius is the configured one
     * plus 35% of the target's larger dimension, so 3.0 plus 0.35 × 1.8 ≈ 3.63 for a 0.6 by 1.8
     * entity.
     */
    private void checkProximityFuse() {
        if (!profile().guided() || homingTarget == null || !isArmed()
                || !HomingTargeting.hasLineOfSight(this, homingTarget)) {
            return;
        }
        double radius = AerialRocketsAddon.CONFIG.proximityFuseRadius
                + Math.max(homingTarget.getBbWidth(), homingTarget.getBbHeight()) * 0.35;
        Vec3 relativePosition = homingTarget.getBoundingBox().getCenter().subtract(position());
        Vec3 relativeStep = homingTarget.getDeltaMovement().subtract(getDeltaMovement());
        double relativeSpeedSquared = relativeStep.lengthSqr();
        double closestTime = relativeSpeedSquared < 1.0e-6 ? 0.0
                : clamp(-relativePosition.dot(relativeStep) / relativeSpeedSquared, 0.0, 1.0);
        Vec3 closestApproach = relativePosition.add(relativeStep.scale(closestTime));
        double radiusSquared = radius * radius;
        if (closestApproach.lengthSqr() > radiusSquared) {
            return;
        }
        boolean closing = relativeStep.dot(relativePosition) < 0.0;
        // It fires when that approach falls inside the radius and the rocket is either closing or
        // already within the radius. A decoy target reports DECOYED instead of a proximity hit.
        if (closing || relativePosition.lengthSqr() <= radiusSquared) {
            reportFeedback(homingTarget instanceof CountermeasureEntity ? CombatFeedback.DECOYED : CombatFeedback.PROXIMITY_HIT, true);
            explodeRocket();
        }
    }

    /**
     * Clients know targets only by synced id, so the cached references are refilled from the ids
     * when they are missing or removed. A vehicle id that names a non-vehicle is ignored.
     */
    private void resolveSyncedEntities() {
        int targetId = targetEntityId();
        if ((homingTarget == null || homingTarget.isRemoved()) && targetId >= 0) {
            homingTarget = level().getEntity(targetId);
        }
        int sourceId = sourceVehicleId();
        if ((sourceVehicle == null || sourceVehicle.isRemoved()) && sourceId >= 0) {
            Entity source = level().getEntity(sourceId);
            if (source instanceof VehicleEntity vehicle) {
                sourceVehicle = vehicle;
            }
        }
    }

    /**
     * The miss is reported first, so the terminal-impact report inside explodeRocket is
     * suppressed. Only armed explosive rockets on the server explode; all others just vanish.
     */
    private void expire() {
        reportFeedback(CombatFeedback.MISS, true);
        if (!level().isClientSide() && profile().explosive() && isArmed()) {
            explodeRocket();
        } else {
            discard();
        }
    }

    /**
     * Does nothing once the rocket is removed. The server reports a terrain impact, which is
     * ignored if a terminal code already went out, plays a sound pitched 0.96–1.04, and explodes,
     * breaking blocks only when terrainDamage is on. The client shows local effects, and both
     * sides then discard the rocket.
     */
    private void explodeRocket() {
        if (isRemoved()) {
            return;
        }
        Level level = level();
        float power = explosionPower();
        if (!level.isClientSide()) {
            reportFeedback(CombatFeedback.TERRAIN_IMPACT, true);
            playSound(AerialRocketsAddon.randomExplosionSound(), 1.0f,
                    0.96f + ThreadLocalRandom.current().nextFloat() * 0.08f);
            Level.ExplosionInteraction interaction = AerialRocketsAddon.CONFIG.terrainDamage
                    ? Level.ExplosionInteraction.TNT
                    : Level.ExplosionInteraction.NONE;
            // The rocket itself is the source; ignoreExplosion keeps it out of its own blast, and
            // MissileBlastRules spares what the rocket protects.
            level.explode(this, null, new MissileBlastRules(this), getX(), getY(), getZ(), power, false, interaction);
        } else {
            spawnImpactEffects(power);
            ImpactFeedback.report(getX(), getY(), getZ(), power);
        }
        discard();
    }

    /**
     * Runs on the server only. Terminal codes and the decoy notice are each sent at most once, and
     * coordinate missiles also send their final flight state. Only an owner who is a ServerPlayer
     * receives the code.
     */
    private void reportFeedback(int code, boolean terminal) {
        if (level().isClientSide() || terminal && terminalFeedbackSent
                || !terminal && decoyFeedbackSent) {
            return;
        }
        if (terminal) {
            terminalFeedbackSent = true;
            // A coordinate missile's last flight report: reached when it ends within 8 blocks of
            // its target, otherwise lost.
            if (profile().coordinateGuided()) {
                sendFlightState(code != CombatFeedback.MISS && coordinateTarget != null
                        && position().distanceToSqr(coordinateTarget.getCenter()) < 64.0 ? 1 : 2, false);
            }
        } else {
            decoyFeedbackSent = true;
        }
        if (getOwner() instanceof ServerPlayer player) {
            AerialRocketsNetworking.sendCombatFeedback(player, code);
        }
    }

    /**
     * The rocket is armed once its straight-line distance from launch reaches armingDistance; 4
     * blocks means 16 squared. It is false before the first tick has set the launch point.
     */
    private boolean isArmed() {
        return launchPositionSet && position().distanceToSqr(launchPosition)
                >= square(AerialRocketsAddon.CONFIG.armingDistance);
    }

    /**
     * Only STANDARD has its own power; every other profile uses the guided power.
     */
    private float explosionPower() {
        return switch (profile()) {
            case STANDARD -> AerialRocketsAddon.CONFIG.standardExplosionPower;
            case AIRCRAFT_ONLY, PLAYER_ONLY, GENERAL_ENTITY, COORDINATE -> AerialRocketsAddon.CONFIG.guidedExplosionPower;
        };
    }

    /**
     * Particle count scales with power but is at least 12, so power 4 gives 16. Every third
     * particle is a flame and the rest are smoke, and every fourth adds lava at 1.4 times the
     * velocity.
     */
    private void spawnImpactEffects(float power) {
        level().addParticle(ParticleTypes.EXPLOSION_EMITTER, getX(), getY(), getZ(), 0.0, 0.0, 0.0);
        level().addParticle(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFF),
                getX(), getY(), getZ(), 0.0, 0.0, 0.0);
        ThreadLocalRandom random = ThreadLocalRandom.current();
        int particles = Math.max(12, Math.round(power * 4.0f));
        for (int i = 0; i < particles; i++) {
            double vx = random.nextDouble(-0.35, 0.35);
            double vy = random.nextDouble(0.02, 0.42);
            double vz = random.nextDouble(-0.35, 0.35);
            level().addParticle(i % 3 == 0 ? ParticleTypes.FLAME : ParticleTypes.SMOKE,
                    getX(), getY(), getZ(), vx, vy, vz);
            if (i % 4 == 0) {
                level().addParticle(ParticleTypes.LAVA, getX(), getY(), getZ(), vx * 1.4, vy * 1.4, vz * 1.4);
            }
        }
    }

    /**
     * Points go behind the rocket at 0.24 blocks plus 0.30 per step along the reverse heading,
     * with jitter that grows with each step. While the motor burns there are trailDensity points,
     * with lava at the nearest one and flame further back. Ejecting or coasting leaves only one
     * campfire smoke puff.
     */
    private void spawnTrail() {
        Vec3 motion = getDeltaMovement();
        if (motion.lengthSqr() < 0.001) {
            return;
        }
        Vec3 direction = motion.normalize();
        ThreadLocalRandom random = ThreadLocalRandom.current();
        boolean motorBurning = motorPhase() == MotorPhase.BOOST || motorPhase() == MotorPhase.SUSTAIN;
        int density = motorBurning ? AerialRocketsAddon.CONFIG.trailDensity : 1;
        for (int i = 0; i < density; i++) {
            double distance = 0.24 + i * 0.30;
            Vec3 trailPos = position().subtract(direction.scale(distance));
            double spread = 0.025 + i * 0.015;
            double x = trailPos.x + random.nextDouble(-spread, spread);
            double y = trailPos.y + random.nextDouble(-spread, spread);
            double z = trailPos.z + random.nextDouble(-spread, spread);
            if (motorBurning) {
                level().addParticle(i == 0 ? ParticleTypes.LAVA : ParticleTypes.FLAME,
                        x, y, z, 0.0, 0.0, 0.0);
            }
            level().addParticle(i % 3 == 0 ? ParticleTypes.CAMPFIRE_COSY_SMOKE : ParticleTypes.SMOKE,
                    x, y, z, 0.0, 0.0, 0.0);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Profile", profile().serializedId());
        output.putInt("LifeTicks", lifeTicks);
        output.putDouble("LaunchX", launchPosition.x);
        output.putDouble("LaunchY", launchPosition.y);
        output.putDouble("LaunchZ", launchPosition.z);
        // The target is written only when present, and the plan fields only after the plan has
        // started.
        if (coordinateTarget != null) {
            output.putInt("TargetX", coordinateTarget.getX());
            output.putInt("TargetY", coordinateTarget.getY());
            output.putInt("TargetZ", coordinateTarget.getZ());
        }
        if (launchHeading != null) {
            output.putInt("CoordinatePhase", coordinatePhase.ordinal());
            output.putDouble("HeadingX", launchHeading.x);
            output.putDouble("HeadingY", launchHeading.y);
            output.putDouble("HeadingZ", launchHeading.z);
            output.putDouble("CruiseAltitude", cruiseAltitude);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        setProfile(MissileProfile.byOrdinal(input.getIntOr("Profile", 0)));
        lifeTicks = input.getIntOr("LifeTicks", 0);
        launchPosition = new Vec3(
                input.getDoubleOr("LaunchX", 0.0),
                input.getDoubleOr("LaunchY", 0.0),
                input.getDoubleOr("LaunchZ", 0.0));
        launchPositionSet = true;
        int targetY = input.getIntOr("TargetY", Integer.MIN_VALUE);
        if (targetY != Integer.MIN_VALUE) {
            coordinateTarget = new BlockPos(input.getIntOr("TargetX", 0), targetY, input.getIntOr("TargetZ", 0));
        }
        int savedPhase = input.getIntOr("CoordinatePhase", -1);
        CoordinateFlight.Phase[] flightPhases = CoordinateFlight.Phase.values();
        if (savedPhase >= 0 && savedPhase < flightPhases.length) {
            coordinatePhase = flightPhases[savedPhase];
            launchHeading = new Vec3(
                    input.getDoubleOr("HeadingX", 0.0),
                    input.getDoubleOr("HeadingY", 0.0),
                    input.getDoubleOr("HeadingZ", 0.0));
            cruiseAltitude = input.getDoubleOr("CruiseAltitude", 0.0);
        }
    }

    private static double square(double value) {
        return value * value;
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * DATA_MOTOR_PHASE carries these ordinals, so reordering the constants changes what clients
     * decode.
     */
    public enum MotorPhase {
        EJECTION,
        BOOST,
        SUSTAIN,
        COAST
    }

    /**
     * Synced by ordinal as well. NONE is unguided, CAGED is before ignition, TRACKING and DECOYED
     * mean the seeker sees a real target or a decoy, MEMORY means flying on the last sighting, and
     * LOST means the lock was dropped.
     */
    public enum SeekerState {
        NONE,
        CAGED,
        TRACKING,
        MEMORY,
        DECOYED,
        LOST
    }
}
