/*
 * Defines a fighter airplane entity that adds a synced afterburner flag, manually toggled landing
 * gear, a synced reserve-fuel count and smoothed values for renderers. Each tick the server
 * settles the afterburner state with hysteresis and publishes drop-tank fuel. Then both sides
 * advance the afterburner ramps, exhaust envelope, burner length, gear deployment and
 * control-surface smoothing, and the client also accumulates wheel travel and spawns idle smoke.
 * updateController lets the base controller run, then overrides pitch and roll while on wheels and
 * adds afterburner thrust. Gear state lives in synced data and NBT, and the local deployment
 * fraction is snapped on load and on the first accepted snapshot so it does not animate from its
 * default.
 */
package com.obvarex.f15c.entity;

import com.obvarex.f15c.F15CConfig;
import com.obvarex.f15c.F15CImmersiveAircraft;
import com.obvarex.f15c.ModernFightersSounds;

import immersive_aircraft.entity.AircraftEntity;
import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.inventory.VehicleInventoryDescription;
import immersive_aircraft.entity.misc.TrailDescriptor;
import immersive_aircraft.item.upgrade.VehicleStat;
import immersive_aircraft.util.InterpolatedFloat;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class F35Entity extends AirplaneEntity implements ManualGearAircraft, ReferenceFlightState {
    /**
     * The gear moves 1/24 per tick toward its target, so a full extension or retraction takes 24
     * ticks.
     */
    private static final float GEAR_ANIMATION_TICKS = 24F;
    private static final boolean REFERENCE_ANCHORS_VERIFIED = true;
    /**
     * Model-space nozzle anchor for idle smoke, transformed by the vehicle matrix in
     * emitIdleExhaust.
     */
    private static final float NOZZLE_X = 3.36e-05f;
    private static final float NOZZLE_Y = 1.9066098f;
    private static final float NOZZLE_Z = -4.8015003f;
    /**
     * Written only on the server by updateAfterburnerState; clients read the synced copy.
     */
    private static final EntityDataAccessor<Boolean> AFTERBURNER = SynchedEntityData.defineId(F35Entity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> GEAR_RETRACTED = SynchedEntityData.defineId(F35Entity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Server-side copy of the installed drop tank's fuel, so clients can answer getFuelUtilization
     * and isFuelLow without the tank.
     */
    private static final EntityDataAccessor<Integer> RESERVE_FUEL = SynchedEntityData.defineId(F35Entity.class, EntityDataSerializers.INT);
    /**
     * Set true by the server constructor and synced, which lets gearInitialSnapshot accept the
     * first update on the client.
     */
    private static final EntityDataAccessor<Boolean> GEAR_SNAPSHOT_READY =
        SynchedEntityData.defineId(F35Entity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Both ramps get the same target and step count each tick, so they rise and fall together.
     */
    private final InterpolatedFloat leftAfterburnerRamp = new InterpolatedFloat(14F);
    private final InterpolatedFloat rightAfterburnerRamp = new InterpolatedFloat(14F);
    private final InterpolatedFloat visualRollControl = new InterpolatedFloat(8F);
    private final InterpolatedFloat visualPitchControl = new InterpolatedFloat(8F);
    private final InterpolatedFloat visualRudderControl = new InterpolatedFloat(14F);
    /**
     * Starting at -20 keeps the 6-tick toggle cooldown from blocking the first toggle: at
     * tickCount 0 the gap is 20.
     */
    private int lastGearToggleTick = -20;
    /**
     * 1 means fully down and 0 fully retracted; the previous value is kept for partial-tick
     * interpolation.
     */
    private float landingGearDeployment = 1F;
    private float previousLandingGearDeployment = 1F;
    private final FighterGearInitialSnapshot gearInitialSnapshot = new FighterGearInitialSnapshot();
    /**
     * Client-only distance rolled along the forward axis, read by getWheelRotation.
     */
    private double wheelTravel;
    private double previousWheelTravel;
    private final JetExhaustEnvelope exhaustEnvelope = new JetExhaustEnvelope();
    private float visualBurnerLength;
    private float previousVisualBurnerLength;

    public F35Entity(EntityType<? extends AircraftEntity> type, Level world) {
        super(type, world, true);
        // Only the server marks the snapshot ready; clients learn it through synced data.
        if (!world.isClientSide) {
            this.entityData.set(GEAR_SNAPSHOT_READY, true);
        }

        // Ramp length comes from config; tick reapplies it every tick so config changes take
        // effect without respawning.
        int steps = F15CConfig.get().afterburnerRampTicks;
        this.leftAfterburnerRamp.setSteps(steps);
        this.rightAfterburnerRamp.setSteps(steps);
        this.visualRollControl.setSteps(8F);
        this.visualPitchControl.setSteps(8F);
        this.visualRudderControl.setSteps(14F);
    }

    /**
     * Defaults: afterburner off, gear down, no reserve fuel, snapshot not ready. The base entity
     * builds synced data during construction, which is why the constructor can already set
     * GEAR_SNAPSHOT_READY.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) {
        super.defineSynchedData(data);
        data.define(AFTERBURNER, false);
        data.define(GEAR_RETRACTED, false);
        data.define(RESERVE_FUEL, 0);
        data.define(GEAR_SNAPSHOT_READY, false);
    }

    public Item asItem() {
        return F15CImmersiveAircraft.F35_ITEM.get();
    }

    @Override
    public void positionRider(Entity passenger, Entity.MoveFunction positionUpdater) {
        super.positionRider(passenger, positionUpdater);
        FighterPilotSeating.position(this, passenger, positionUpdater);
    }

    @Override
    public VehicleInventoryDescription getInventoryDescription() {
        return FighterWeaponSlots.restrict(super.getInventoryDescription());
    }

    /**
     * Wheels are settled both before and after the base tick so roll and low-speed pitch stay
     * zeroed on either side of the base physics step.
     */
    @Override
    public void tick() {
        FighterDropTank.refill(this);
        FighterWeaponSlots.ejectUnsupported(this);
        settleSupportedWheels();
        super.tick();
        settleSupportedWheels();

        // Afterburner state and reserve fuel are decided only on the server and reach clients
        // through synced data.
        if (!level().isClientSide) {
            updateAfterburnerState();
            entityData.set(RESERVE_FUEL, FighterDropTank.fuel(FighterDropTank.installed(this)));
        }

        int steps = F15CConfig.get().afterburnerRampTicks;
        leftAfterburnerRamp.setSteps(steps);
        rightAfterburnerRamp.setSteps(steps);

        float target = isAfterburnerActive() ? 1F : 0.0f;
        leftAfterburnerRamp.update(target);
        rightAfterburnerRamp.update(target);
        exhaustEnvelope.tick(isAfterburnerActive());
        previousVisualBurnerLength = visualBurnerLength;
        visualBurnerLength = EagleAfterburnerVisual.length(visualBurnerLength, getAfterburnerVisualLevel(1F), isAfterburnerActive());

        // Gear steps toward 0 when retracted and 1 when down; previous is stored first so
        // getLandingGearDeployment can interpolate.
        previousLandingGearDeployment = landingGearDeployment;
        float gearTarget = entityData.get(GEAR_RETRACTED).booleanValue() ? 0F : 1F;
        landingGearDeployment = Mth.approach(landingGearDeployment, gearTarget, 1F / GEAR_ANIMATION_TICKS);

        // With no passenger the surfaces relax to 0. The rudder follows the roll target, not a
        // separate yaw input.
        float rollTarget = isVehicle() ? FighterControlSurfaces.input(this.pressingInterpolatedX.getSmooth(1F)) : 0F;
        float pitchTarget = isVehicle() ? FighterControlSurfaces.input(this.pressingInterpolatedZ.getSmooth(1F)) : 0F;
        visualRollControl.update(rollTarget);
        visualPitchControl.update(pitchTarget);
        visualRudderControl.update(rollTarget);

        // Wheel travel is the dot product of horizontal velocity with the forward axis, counted
        // only on the ground with gear above 0.95: velocity (0.3, 0, 0.4) and forward (0, 0, 1)
        // add 0.4, and reversing subtracts.
        if (level().isClientSide) {
            previousWheelTravel = wheelTravel;
            if (onGround() && landingGearDeployment > 0.95F) {
                Vector3f forward = getForwardDirection();
                Vec3 velocity = getDeltaMovement();
                wheelTravel += velocity.x * forward.x() + velocity.z * forward.z();
            }
            emitIdleExhaust();
        }
    }

    /**
     * Hysteresis: forced off when disabled, unmanned or at or below the deactivate power; turned
     * on only at or above the activate power; otherwise kept. If the thresholds were 0.8 and 0.95,
     * power 0.9 would keep whichever state it had.
     */
    private void updateAfterburnerState() {
        F15CConfig config = F15CConfig.get();
        boolean active = entityData.get(AFTERBURNER);
        float enginePower = getEnginePower();
        if (!config.afterburnerEnabled || !isVehicle() || enginePower <= config.afterburnerDeactivatePower) {
            active = false;
        } else if (!active && enginePower >= config.afterburnerActivatePower) {
            active = true;
        }

        // Writes only on a change, avoiding redundant sets of the synced flag.
        if (active != entityData.get(AFTERBURNER)) {
            entityData.set(AFTERBURNER, active);
        }
    }

    /**
     * Nothing runs without a passenger, including afterburner thrust.
     */
    @Override
    protected void updateController() {
        if (!isVehicle()) {
            return;
        }

        // Support, speed and pitch are captured before the base controller changes them;
        // setOnGround passes the wheel-support result to the base controller.
        boolean grounded = hasWheelSupport();
        double speed = getDeltaMovement().horizontalDistance();
        float previousPitch = getXRot();
        setOnGround(grounded);
        super.updateController();
        // On wheels, unless the companion policy controls pitch, pitch is recomputed from the
        // pre-update pitch, clamped pitch input, speed and the scaled ground rotation rate, and
        // roll is zeroed.
        if (grounded && !FighterCompanionCompat.sample(this).controlsPitch()) {
            setXRot(F15GroundControl.pitch(
                previousPitch,
                Mth.clamp(pressingInterpolatedZ.getSmooth(), -1F, 1F),
                (float) speed,
                F15CConfig.get().groundRotationSpeed * FighterProfile.LIGHTNING.groundRotationRatio
            ));
            setZRot(0F);
            prevRoll = 0F;
        }
        // Extra thrust is added after the base controller so it stacks on the normal engine push.
        applyAfterburnerThrust();
    }

    /**
     * Contact means onGround with at most 0.2 clearance from a 0.7 probe;
     * F15GroundControl.supported makes the final call using gear deployment and vertical speed as
     * well.
     */
    private boolean hasWheelSupport() {
        double clearance = getGroundClearance(0.7D);
        return F15GroundControl.supported(
            onGround() && clearance <= 0.2D,
            landingGearDeployment,
            getDeltaMovement().y,
            clearance
        );
    }

    /**
     * Roll is always zeroed on wheels. Pitch is zeroed only at horizontal speeds up to the scaled
     * ground rotation speed, so slow taxiing keeps the nose level.
     */
    private void settleSupportedWheels() {
        if (!hasWheelSupport()) {
            return;
        }
        setZRot(0F);
        prevRoll = 0F;
        if (!FighterCompanionCompat.sample(this).controlsPitch()
            && getDeltaMovement().horizontalDistance()
                <= F15CConfig.get().groundRotationSpeed * FighterProfile.LIGHTNING.groundRotationRatio) {
            setXRot(0F);
            xRotO = 0F;
        }
    }

    /**
     * Server only, controlling passenger only, with a 6-tick cooldown. Lowering is always allowed;
     * raising must pass EagleGearControl.canRetract.
     */
    @Override
    public void toggleLandingGear(Player pilot) {
        if (level().isClientSide || pilot != getControllingPassenger() || tickCount - lastGearToggleTick < 6) {
            return;
        }
        lastGearToggleTick = tickCount;
        boolean retracted = entityData.get(GEAR_RETRACTED);
        if (!retracted && !EagleGearControl.canRetract(hasWheelSupport(), getGroundClearance(0.7D))) {
            pilot.displayClientMessage(Component.translatable("message.f15c.gear_ground_lock"), true);
            return;
        }
        entityData.set(GEAR_RETRACTED, !retracted);
        // The message uses the old state: retracted before the toggle means the gear is now going
        // down.
        pilot.displayClientMessage(Component.translatable(retracted ? "message.f15c.gear_down" : "message.f15c.gear_up"), true);
    }

    @Override
    public boolean isGearRetracted() {
        return entityData.get(GEAR_RETRACTED);
    }

    @Override
    public void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> updates) {
        super.onSyncedDataUpdated(updates);
        if (gearInitialSnapshot.accept(
            level().isClientSide,
            entityData.get(GEAR_SNAPSHOT_READY)
        )) {
            // Snaps deployment so a client joining a retracted aircraft does not watch the gear
            // fold up.
            landingGearDeployment = previousLandingGearDeployment = isGearRetracted() ? 0F : 1F;
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag nbt) {
        super.addAdditionalSaveData(nbt);
        nbt.putBoolean("LightningGearRetracted", isGearRetracted());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag nbt) {
        super.readAdditionalSaveData(nbt);
        boolean retracted = nbt.getBoolean("LightningGearRetracted");
        entityData.set(GEAR_RETRACTED, retracted);
        // Snaps both values to the loaded state so no gear animation plays after loading.
        landingGearDeployment = previousLandingGearDeployment = retracted ? 0F : 1F;
    }

    /**
     * Casts from 0.25 above the entity downward and subtracts that offset back, so the result is
     * distance below the entity position, clamped at 0. A miss returns infinity, failing every
     * caller's upper-bound check. Example: position y 64, hit at 63.6 gives 64.25 - 63.6 - 0.25 =
     * 0.4; a probe of 0.7 detects at most 0.45.
     */
    private double getGroundClearance(double maximumDistance) {
        Vec3 start = position().add(0D, 0.25D, 0D);
        Vec3 end = start.add(0D, -maximumDistance, 0D);
        BlockHitResult hit = level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() == HitResult.Type.MISS) {
            return Double.POSITIVE_INFINITY;
        }
        return Math.max(0D, start.y - hit.getLocation().y - 0.25D);
    }

    /**
     * Extra thrust = power squared × ENGINE_SPEED × (multiplier - 1) × ramp × thrustFactor. Power
     * 1, speed 0.05, multiplier 1.5, ramp 1 and factor 1 add 0.025 per tick along the nose.
     */
    private void applyAfterburnerThrust() {
        float ramp = getCombinedAfterburnerLevel(1F);
        if (ramp <= 0.001F) {
            return;
        }
        F15CConfig config = F15CConfig.get();
        float baseThrust = (float) (Math.pow(getEnginePower(), 2D) * getProperties().get(VehicleStat.ENGINE_SPEED));
        FighterCompanionCompat.TakeoffPolicy takeoff = FighterCompanionCompat.sample(this);
        float extraThrust = baseThrust * (config.afterburnerThrustMultiplier - 1F) * ramp * takeoff.thrustFactor();
        Vector3f direction = getForwardDirection().mul(extraThrust);
        // Only the climbing part of the push is scaled by upwardFactor; descending thrust is left
        // unchanged.
        if (direction.y() > 0F) {
            direction.y *= takeoff.upwardFactor();
        }
        setDeltaMovement(getDeltaMovement().add(direction.x(), direction.y(), direction.z()));
    }

    @Override
    public float consumeFuel(float consumption) {
        // The requested amount first passes through FighterDropTank.consume, and its result goes
        // to the base consumption.
        return super.consumeFuel(FighterDropTank.consume(this, consumption, random));
    }

    @Override
    public float getFuelUtilization() {
        float nativeFuel = super.getFuelUtilization();
        if (!level().isClientSide) {
            entityData.set(RESERVE_FUEL, FighterDropTank.fuel(FighterDropTank.installed(this)));
        }
        // Any reserve fuel reports full utilization.
        return entityData.get(RESERVE_FUEL) > 0 ? 1F : nativeFuel;
    }

    @Override
    public boolean isFuelLow() {
        // Clients use the synced count, the server reads the tank directly; low fuel needs a
        // reserve of at most 900 and the base check.
        int reserve = level().isClientSide
            ? entityData.get(RESERVE_FUEL)
            : FighterDropTank.fuel(FighterDropTank.installed(this));
        return reserve <= 900 && super.isFuelLow();
    }

    @Override
    public float getFuelConsumption() {
        float normal = super.getFuelConsumption();
        // Scales consumption from 1 up to the configured multiplier with afterburner level: level
        // 0.5 and multiplier 3 give 2.
        float multiplier = Mth.lerp(getCombinedAfterburnerLevel(1F), 1F, F15CConfig.get().afterburnerFuelMultiplier);
        return normal * multiplier;
    }

    private void emitIdleExhaust() {
        F15CConfig config = F15CConfig.get();
        // Idle smoke needs the afterburner off, every 7th tick, particle range, power above 0.05
        // and a positive density setting.
        if (isAfterburnerActive() || tickCount % 7 != 0 || !isWithinParticleRange() || getEnginePower() <= 0.05F || config.exhaustParticleDensity <= 0) {
            return;
        }

        Matrix4f transform = getVehicleTransform();
        Matrix3f normalTransform = getVehicleNormalTransform();
        Vec3 vehicleVelocity = getDeltaMovement();
        for (float x : new float[] { NOZZLE_X }) {
            // Smoke spawns slightly behind the nozzle anchor.
            Vector4f position = transformPosition(transform, x, NOZZLE_Y, NOZZLE_Z - 0.04F);
            // Smoke drifts backward in the vehicle frame plus the vehicle's velocity so it leaves
            // the nozzle while keeping pace with the aircraft; X and Y jitter stays within ±0.02.
            Vector3f exhaust = transformVector(normalTransform, 0F, 0F, -0.055F);
            double jitterX = (random.nextDouble() - 0.5D) * 0.04D;
            double jitterY = (random.nextDouble() - 0.5D) * 0.04D;
            level().addParticle(
                ParticleTypes.SMOKE,
                position.x() + jitterX,
                position.y() + jitterY,
                position.z(),
                exhaust.x() + vehicleVelocity.x,
                exhaust.y() + vehicleVelocity.y,
                exhaust.z() + vehicleVelocity.z
            );
        }
    }

    @Override
    public boolean isAfterburnerActive() {
        return entityData.get(AFTERBURNER);
    }

    public float getLeftAfterburnerLevel(float tickDelta) {
        // Every visual getter clamps tickDelta to 0..1 before interpolating.
        return leftAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0F, 1F));
    }

    public float getRightAfterburnerLevel(float tickDelta) {
        return rightAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0F, 1F));
    }

    @Override
    public float getAfterburnerVisualLevel(float tickDelta) {
        return exhaustEnvelope.sample(EagleHandling.clamp(tickDelta, 0F, 1F));
    }

    @Override
    public float getAfterburnerVisualLength(float tickDelta) {
        return Mth.lerp(EagleHandling.clamp(tickDelta, 0F, 1F), previousVisualBurnerLength, visualBurnerLength);
    }

    @Override
    public float getLandingGearDeployment(float tickDelta) {
        return Mth.lerp(EagleHandling.clamp(tickDelta, 0F, 1F), previousLandingGearDeployment, landingGearDeployment);
    }

    /**
     * Angle in radians is travel / radius wrapped at 2π: travel 10 and radius 0.5 give 20 - 3×2π ≈
     * 1.15. A non-finite or non-positive radius, or non-finite travel, gives 0; negative travel
     * gives negative angles.
     */
    @Override
    public float getWheelRotation(float tickDelta, float radius) {
        if (!Float.isFinite(radius) || radius <= 0F) {
            return 0F;
        }
        double travel = Mth.lerp(EagleHandling.clamp(tickDelta, 0F, 1F), previousWheelTravel, wheelTravel);
        if (!Double.isFinite(travel)) {
            return 0F;
        }
        return (float) ((travel / radius) % (Math.PI * 2D));
    }

    @Override
    public float getVisualRollControl(float tickDelta) {
        return visualRollControl.getSmooth(EagleHandling.clamp(tickDelta, 0F, 1F));
    }

    @Override
    public float getVisualPitchControl(float tickDelta) {
        return visualPitchControl.getSmooth(EagleHandling.clamp(tickDelta, 0F, 1F));
    }

    @Override
    public float getVisualRudderControl(float tickDelta) {
        return visualRudderControl.getSmooth(EagleHandling.clamp(tickDelta, 0F, 1F));
    }

    /**
     * Average of both ramps; drives thrust, fuel and engine pitch.
     */
    private float getCombinedAfterburnerLevel(float tickDelta) {
        return (getLeftAfterburnerLevel(tickDelta) + getRightAfterburnerLevel(tickDelta)) * 0.5F;
    }

    /**
     * The start sound plays only when engine sounds are enabled with positive volume; the looping
     * engine sound is always silent at volume 0.
     */
    protected SoundEvent getEngineStartSound() {
        return F15CConfig.get().engineSoundsEnabled && F15CConfig.get().engineSoundVolume > 0F
            ? ModernFightersSounds.START.get()
            : ModernFightersSounds.SILENCE.get();
    }

    protected SoundEvent getEngineSound() {
        return ModernFightersSounds.SILENCE.get();
    }

    protected float getEngineVolume() {
        return 0F;
    }

    protected float getEnginePitch() {
        // Full power with full afterburner gives 0.48 + 0.32 + 0.12 = 0.92.
        return 0.48f + getEnginePower() * 0.32f + getCombinedAfterburnerLevel(1F) * 0.12f;
    }

    protected float getEngineReactionSpeed() {
        return FighterProfile.LIGHTNING.engineSpoolSteps;
    }

    /**
     * No trail on wheels or within 1 block of ground from a 1.5 probe. The smoothing input is
     * (speed - 0.8) / 0.55, 0 at speed 0.8 and 1 at 1.35, using the larger of the two speed
     * measures.
     */
    protected float getBaseTrailWidth(Matrix4f transform, int trailIndex, TrailDescriptor trail) {
        if (hasWheelSupport() || getGroundClearance(1.5D) < 1F) {
            return 0F;
        }
        double speed = Math.max(getDeltaMovement().length(), getSpeedVector().length());
        return EagleHandling.smooth(((float) speed - 0.8F) / 0.55F) * 0.65F;
    }

    public double getZoom() {
        return FighterProfile.LIGHTNING.cameraDistance;
    }
}
