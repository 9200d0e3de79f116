/*
 * Runs a jet aircraft entity on top of the base airplane physics, adding synced afterburner,
 * landing-gear and reserve-fuel state. Each tick, drop-tank refill and weapon-slot checks happen
 * first, and wheel settling runs on both sides of the base tick. The server then decides the
 * afterburner state and publishes reserve fuel. After that, both sides advance the ramps, exhaust
 * envelope, gear animation and control-surface smoothing. updateController feeds wheel-based
 * ground contact into the base controller, overrides ground pitch and adds afterburner thrust. The
 * render getters blend each previous and current value by partial tick.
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

public final class F16Entity extends AirplaneEntity implements ManualGearAircraft, ReferenceFlightState {
    /**
     * Gear deployment moves by 1/24 per tick, so a full raise or lower takes 24 ticks.
     */
    private static final float GEAR_ANIMATION_TICKS = 24.0F;
    /**
     * These synced keys are registered with their defaults in defineSynchedData; the server writes
     * them and clients read the synced copies.
     */
    private static final EntityDataAccessor<Boolean> AFTERBURNER = SynchedEntityData.defineId(F16Entity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> GEAR_RETRACTED = SynchedEntityData.defineId(F16Entity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> RESERVE_FUEL = SynchedEntityData.defineId(F16Entity.class, EntityDataSerializers.INT);
    /**
     * Only the server constructor sets this true; it is passed to gearInitialSnapshot on every
     * sync update.
     */
    private static final EntityDataAccessor<Boolean> GEAR_SNAPSHOT_READY = SynchedEntityData.defineId(F16Entity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Both ramps receive the same step count and target every tick; getCombinedAfterburnerLevel
     * averages them.
     */
    private final InterpolatedFloat leftAfterburnerRamp = new InterpolatedFloat(14.0F);
    private final InterpolatedFloat rightAfterburnerRamp = new InterpolatedFloat(14.0F);
    private final InterpolatedFloat visualRollControl = new InterpolatedFloat(6.0F);
    private final InterpolatedFloat visualPitchControl = new InterpolatedFloat(6.0F);
    private final InterpolatedFloat visualRudderControl = new InterpolatedFloat(12.0F);
    /**
     * Starting at -20 means tickCount minus this is at least 20 from tick 0, so the 6-tick toggle
     * cooldown never blocks the first toggle.
     */
    private int lastGearToggleTick = -20;
    /**
     * 1.0 is fully down and 0.0 is fully up; the previous value is kept for partial-tick
     * interpolation.
     */
    private float landingGearDeployment = 1.0F;
    private float previousLandingGearDeployment = 1.0F;
    private final FighterGearInitialSnapshot gearInitialSnapshot = new FighterGearInitialSnapshot();
    /**
     * Signed ground distance rolled forward on the client, turned into wheel spin angle by
     * getWheelRotation.
     */
    private double wheelTravel;
    private double previousWheelTravel;
    private final JetExhaustEnvelope exhaustEnvelope = new JetExhaustEnvelope();
    private float visualBurnerLength;
    private float previousVisualBurnerLength;

    public F16Entity(EntityType<? extends AircraftEntity> type, Level level) {
        super(type, level, true);

        // A client keeps the default false until the server's true value arrives by sync.
        if (!level.isClientSide) {
            this.entityData.set(GEAR_SNAPSHOT_READY, true);
        }

        // The ramp length comes from config here and is read again every tick, so config changes
        // take effect on a live entity.
        int rampSteps = F15CConfig.get().afterburnerRampTicks;
        this.leftAfterburnerRamp.setSteps(rampSteps);
        this.rightAfterburnerRamp.setSteps(rampSteps);
        this.visualRollControl.setSteps(6.0F);
        this.visualPitchControl.setSteps(6.0F);
        this.visualRudderControl.setSteps(12.0F);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(AFTERBURNER, false);
        builder.define(GEAR_RETRACTED, false);
        builder.define(RESERVE_FUEL, 0);
        builder.define(GEAR_SNAPSHOT_READY, false);
    }

    public Item asItem() {
        return F15CImmersiveAircraft.F16_ITEM.get();
    }

    @Override
    public void positionRider(Entity passenger, Entity.MoveFunction moveFunction) {
        super.positionRider(passenger, moveFunction);
        FighterPilotSeating.position(this, passenger, moveFunction);
    }

    @Override
    public VehicleInventoryDescription getInventoryDescription() {
        return FighterWeaponSlots.restrict(super.getInventoryDescription());
    }

    @Override
    public void tick() {
        // Refill and weapon ejection run before physics, so this tick uses the updated tank and
        // slots.
        FighterDropTank.refill(this);
        FighterWeaponSlots.ejectUnsupported(this);
        // Settling runs before and after the base tick, so roll (and pitch at low speed) are
        // zeroed both for the physics step and for what is left afterwards.
        settleSupportedWheels();
        super.tick();
        settleSupportedWheels();
        // Server only; clients receive AFTERBURNER and RESERVE_FUEL through synced data.
        if (!this.level().isClientSide) {
            updateAfterburnerState();
            this.entityData.set(RESERVE_FUEL, FighterDropTank.fuel(FighterDropTank.installed(this)));
        }

        int rampSteps = F15CConfig.get().afterburnerRampTicks;
        this.leftAfterburnerRamp.setSteps(rampSteps);
        this.rightAfterburnerRamp.setSteps(rampSteps);
        float targetRamp = isAfterburnerActive() ? 1.0F : 0.0F;
        this.leftAfterburnerRamp.update(targetRamp);
        this.rightAfterburnerRamp.update(targetRamp);
        // The envelope and the burner length below are fed the synced afterburner flag, so they
        // run the same way on client and server.
        this.exhaustEnvelope.tick(isAfterburnerActive());
        this.previousVisualBurnerLength = this.visualBurnerLength;
        this.visualBurnerLength = EagleAfterburnerVisual.length(
                this.visualBurnerLength, getAfterburnerVisualLevel(1.0F), isAfterburnerActive());
        this.previousLandingGearDeployment = this.landingGearDeployment;
        // Example: after retracting, deployment goes 1.0, 0.958, 0.917 and so on, reaching 0.0 on
        // the 24th tick.
        float targetGearDeployment = this.entityData.get(GEAR_RETRACTED) ? 0.0F : 1.0F;
        this.landingGearDeployment = Mth.approach(
                this.landingGearDeployment, targetGearDeployment, 1.0F / GEAR_ANIMATION_TICKS);

        // With no passengers the targets are 0, so the control surfaces ease back to neutral.
        float targetVisualRollControl = isVehicle()
                ? FighterControlSurfaces.input(this.pressingInterpolatedX.getSmooth(1.0F)) : 0.0F;
        float targetVisualPitchControl = isVehicle()
                ? FighterControlSurfaces.input(this.pressingInterpolatedZ.getSmooth(1.0F)) : 0.0F;
        this.visualRollControl.update(targetVisualRollControl);
        this.visualPitchControl.update(targetVisualPitchControl);
        // The rudder follows the roll input, with its own slower 12-step smoothing.
        this.visualRudderControl.update(targetVisualRollControl);

        if (this.level().isClientSide) {
            this.previousWheelTravel = this.wheelTravel;
            // Wheels only roll while on the ground with the gear at least 95% down. Travel is the
            // horizontal velocity dotted with the forward direction, so rolling backwards lowers
            // it and the wheels spin the other way.
            if (this.onGround() && this.landingGearDeployment > 0.95F) {
                Vector3f forward = getForwardDirection();
                Vec3 movement = getDeltaMovement();
                this.wheelTravel += movement.x * forward.x() + movement.z * forward.z();
            }
            emitIdleExhaust();
        }
    }

    /**
     * Applies hysteresis: the afterburner turns on at or above the activate power and stays on
     * until power drops to the deactivate power or below. For example, with 0.9 and 0.8, a power
     * of 0.85 keeps whatever state it already had. Disabled config or no passenger forces it off.
     * The synced value is only written when it changes.
     */
    private void updateAfterburnerState() {
        F15CConfig config = F15CConfig.get();
        boolean active = this.entityData.get(AFTERBURNER);
        float power = getEnginePower();
        if (!config.afterburnerEnabled || !isVehicle() || power <= config.afterburnerDeactivatePower) {
            active = false;
        } else if (!active && power >= config.afterburnerActivatePower) {
            active = true;
        }

        if (active != this.entityData.get(AFTERBURNER)) {
            this.entityData.set(AFTERBURNER, active);
        }
    }

    @Override
    protected void updateController() {
        // An empty aircraft gets no controller update and no afterburner thrust.
        if (!isVehicle()) {
            return;
        }

        // Ground contact and pitch are captured before the base controller runs, so it sees
        // wheel-based contact and the ground pitch below starts from the pre-controller pitch.
        boolean groundContact = hasWheelSupport();
        double horizontalSpeed = getDeltaMovement().horizontalDistance();
        float previousPitch = getXRot();

        this.setOnGround(groundContact);
        super.updateController();

        // On wheels, unless the companion sample controls pitch, pitch is taken from
        // F15GroundControl using the clamped pitch input, horizontal speed and the scaled ground
        // rotation speed. Roll is forced level.
        if (groundContact && !FighterCompanionCompat.sample(this).controlsPitch()) {
            setXRot(F15GroundControl.pitch(previousPitch, Mth.clamp(this.pressingInterpolatedZ.getSmooth(), -1.0F, 1.0F),
                    (float) horizontalSpeed,
                    F15CConfig.get().groundRotationSpeed * FighterProfile.FALCON.groundRotationRatio));
            setZRot(0.0F);
            this.prevRoll = 0.0F;
        }

        applyAfterburnerThrust();
    }

    /**
     * Casts 0.7 blocks down. Native touch needs the entity's own on-ground flag and a clearance of
     * 0.20 or less; F15GroundControl makes the final call using gear deployment and vertical speed
     * as well.
     */
    private boolean hasWheelSupport() {
        double groundSearchDistance = 0.7;
        double groundDistance = getGroundClearance(groundSearchDistance);
        boolean nativeGearTouch = this.onGround() && groundDistance <= 0.20;
        return F15GroundControl.supported(nativeGearTouch, this.landingGearDeployment, this.getDeltaMovement().y, groundDistance);
    }

    private void settleSupportedWheels() {
        if (!hasWheelSupport()) {
            return;
        }
        // Roll is cleared on every supported tick, including prevRoll, so interpolation does not
        // show leftover bank.
        this.setZRot(0.0F);
        prevRoll = 0.0F;
        // Pitch is only levelled at or below the scaled ground rotation speed, so faster ground
        // rolls keep the pitch set by updateController. xRotO is cleared too so the render does
        // not blend from the old tilt.
        if (!FighterCompanionCompat.sample(this).controlsPitch()
                && this.getDeltaMovement().horizontalDistance() <= F15CConfig.get().groundRotationSpeed * FighterProfile.FALCON.groundRotationRatio) {
            setXRot(0.0F);
            this.xRotO = 0.0F;
        }
    }

    @Override
    public void toggleLandingGear(Player player) {
        // Only the server acts, only for the controlling passenger, and at most once every 6
        // ticks.
        if (this.level().isClientSide || player != this.getControllingPassenger() || this.tickCount - this.lastGearToggleTick < 6) {
            return;
        }

        this.lastGearToggleTick = this.tickCount;
        boolean retracted = this.entityData.get(GEAR_RETRACTED);
        // Only raising the gear is checked against ground support and clearance; lowering is
        // always allowed.
        if (!retracted && !EagleGearControl.canRetract(hasWheelSupport(), getGroundClearance(0.7))) {
            player.displayClientMessage(Component.translatable("message.f15c.gear_ground_lock"), true);
            return;
        }

        this.entityData.set(GEAR_RETRACTED, !retracted);
        // The message uses the old state: gear that was retracted is now down.
        player.displayClientMessage(Component.translatable(retracted ? "message.f15c.gear_down" : "message.f15c.gear_up"), true);
    }

    @Override
    public boolean isGearRetracted() {
        return this.entityData.get(GEAR_RETRACTED);
    }

    @Override
    public void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values) {
        super.onSyncedDataUpdated(values);
        // When the snapshot accepts this update, deployment jumps straight to the synced gear
        // state instead of animating from the default fully-down 1.0.
        if (this.gearInitialSnapshot.accept(this.level().isClientSide, this.entityData.get(GEAR_SNAPSHOT_READY))) {
            this.landingGearDeployment = this.previousLandingGearDeployment = isGearRetracted() ? 0.0F : 1.0F;
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("FalconGearRetracted", isGearRetracted());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key reads as false, so the gear then loads down.
        boolean retracted = tag.getBoolean("FalconGearRetracted");
        this.entityData.set(GEAR_RETRACTED, retracted);
        // Loading snaps the gear to its saved position with no animation.
        this.landingGearDeployment = this.previousLandingGearDeployment = retracted ? 0.0F : 1.0F;
    }

    /**
     * The ray starts 0.25 above the entity, and that offset is subtracted again from the result,
     * clamped at 0. It hits only block colliders and ignores fluids. A miss returns positive
     * infinity. Example: with maxDistance 0.7 and a hit 0.4 below the start, the result is 0.15.
     */
    private double getGroundClearance(double maxDistance) {
        Vec3 start = position().add(0.0, 0.25, 0.0);
        Vec3 end = start.add(0.0, -maxDistance, 0.0);
        BlockHitResult hit = level().clip(new ClipContext(
                start,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this));
        if (hit.getType() == HitResult.Type.MISS) {
            return Double.POSITIVE_INFINITY;
        }
        return Math.max(0.0, start.y - hit.getLocation().y - 0.25);
    }

    /**
     * The boost is enginePower² × ENGINE_SPEED × (afterburnerThrustMultiplier − 1) × ramp level ×
     * companion thrust factor, applied along the forward direction. For example, power 1, engine
     * speed 0.05, multiplier 1.5, level 1 and factor 1 add 0.025 per tick. Only an upward
     * component is scaled by the upward factor.
     */
    private void applyAfterburnerThrust() {
        float level = getCombinedAfterburnerLevel(1.0F);
        if (level <= 0.001F) {
            return;
        }

        F15CConfig config = F15CConfig.get();
        float basePower = (float) (Math.pow(getEnginePower(), 2.0) * getProperties().get(VehicleStat.ENGINE_SPEED));
        var takeoff = FighterCompanionCompat.sample(this);
        float boostPower = basePower * (config.afterburnerThrustMultiplier - 1.0F)
                * level * takeoff.thrustFactor();
        Vector3f forward = getForwardDirection().mul(boostPower);
        if (forward.y() > 0.0F) {
            forward.y *= takeoff.upwardFactor();
        }
        setDeltaMovement(getDeltaMovement().add(forward.x(), forward.y(), forward.z()));
    }

    @Override
    public float consumeFuel(float rate) {
        // The base class consumes whatever rate FighterDropTank.consume returns for the requested
        // rate.
        return super.consumeFuel(FighterDropTank.consume(this, rate, this.random));
    }

    @Override
    public float getFuelUtilization() {
        // While the reserve is above 0, fuel reads as full (1.0); otherwise the base value is
        // used. The server refreshes the synced reserve on every call.
        float fallback = super.getFuelUtilization();
        if (!this.level().isClientSide) {
            this.entityData.set(RESERVE_FUEL, FighterDropTank.fuel(FighterDropTank.installed(this)));
        }
        return this.entityData.get(RESERVE_FUEL) > 0 ? 1.0F : fallback;
    }

    @Override
    public boolean isFuelLow() {
        // Clients use the synced reserve and the server asks the tank directly. Fuel only counts
        // as low when the reserve is 900 or less and the base check also reports low.
        int reserve = this.level().isClientSide
                ? this.entityData.get(RESERVE_FUEL)
                : FighterDropTank.fuel(FighterDropTank.installed(this));
        return reserve <= 900 && super.isFuelLow();
    }

    @Override
    public float getFuelConsumption() {
        float base = super.getFuelConsumption();
        // Level 0 gives 1×, and level 1 gives afterburnerFuelMultiplier. For example, with a
        // multiplier of 3, a level of 0.5 gives 2×.
        float afterburnerMultiplier = Mth.lerp(
                getCombinedAfterburnerLevel(1.0F),
                1.0F,
                F15CConfig.get().afterburnerFuelMultiplier);
        return base * afterburnerMultiplier;
    }

    private void emitIdleExhaust() {
        F15CConfig config = F15CConfig.get();
        // At most one smoke puff every 7 ticks, and only with the afterburner off, within particle
        // range, with engine power above 0.05 and with a positive density.
        if (isAfterburnerActive() || this.tickCount % 7 != 0 || !isWithinParticleRange()
                || getEnginePower() <= 0.05F || config.exhaustParticleDensity <= 0) {
            return;
        }

        Matrix4f transform = getVehicleTransform();
        Matrix3f normalTransform = getVehicleNormalTransform();
        Vec3 movement = getDeltaMovement();
        // The offsets are in vehicle space and are mapped through the vehicle transform. The
        // backward outflow plus the aircraft's velocity keeps the smoke moving with the jet.
        for (float x : new float[] { 0.0F }) {
            Vector4f exhaustPosition = transformPosition(transform, x, 1.5007674F, -5.5914173F);
            Vector3f outflow = transformVector(normalTransform, 0.0F, 0.0F, -0.055F);
            double spreadX = (this.random.nextDouble() - 0.5) * 0.04;
            double spreadY = (this.random.nextDouble() - 0.5) * 0.04;
            this.level().addParticle(ParticleTypes.SMOKE,
                    exhaustPosition.x() + spreadX,
                    exhaustPosition.y() + spreadY,
                    exhaustPosition.z(),
                    outflow.x() + movement.x,
                    outflow.y() + movement.y,
                    outflow.z() + movement.z);
        }
    }

    public double getZoom() {
        return FighterProfile.FALCON.cameraDistance;
    }

    @Override
    public boolean isAfterburnerActive() {
        return this.entityData.get(AFTERBURNER);
    }

    public float getLeftAfterburnerLevel(float partialTick) {
        return this.leftAfterburnerRamp.getSmooth(EagleHandling.clamp(partialTick, 0.0F, 1.0F));
    }

    public float getRightAfterburnerLevel(float partialTick) {
        return this.rightAfterburnerRamp.getSmooth(EagleHandling.clamp(partialTick, 0.0F, 1.0F));
    }

    @Override
    public float getAfterburnerVisualLevel(float partialTick) {
        return this.exhaustEnvelope.sample(partialTick);
    }

    @Override
    public float getAfterburnerVisualLength(float partialTick) {
        return Mth.lerp(EagleHandling.clamp(partialTick, 0.0F, 1.0F),
                this.previousVisualBurnerLength, this.visualBurnerLength);
    }

    @Override
    public float getLandingGearDeployment(float partialTick) {
        return Mth.lerp(EagleHandling.clamp(partialTick, 0.0F, 1.0F),
                this.previousLandingGearDeployment, this.landingGearDeployment);
    }

    @Override
    public float getWheelRotation(float partialTick, float radius) {
        // Guards the division below against zero, negative or non-finite radius.
        if (!Float.isFinite(radius) || radius <= 0.0F) {
            return 0.0F;
        }
        double travel = Mth.lerp(EagleHandling.clamp(partialTick, 0.0F, 1.0F),
                this.previousWheelTravel, this.wheelTravel);
        if (!Double.isFinite(travel)) {
            return 0.0F;
        }
        // The angle in radians is travel divided by radius, wrapped by Java's sign-keeping
        // remainder into (−2π, 2π). Example: travel 1.0 with radius 0.25 gives 4.0.
        return (float) ((travel / radius) % (Math.PI * 2.0));
    }

    @Override
    public float getVisualRollControl(float partialTick) {
        return this.visualRollControl.getSmooth(EagleHandling.clamp(partialTick, 0.0F, 1.0F));
    }

    @Override
    public float getVisualPitchControl(float partialTick) {
        return this.visualPitchControl.getSmooth(EagleHandling.clamp(partialTick, 0.0F, 1.0F));
    }

    @Override
    public float getVisualRudderControl(float partialTick) {
        return this.visualRudderControl.getSmooth(EagleHandling.clamp(partialTick, 0.0F, 1.0F));
    }

    private float getCombinedAfterburnerLevel(float partialTick) {
        // Averages both ramps; this level drives thrust, fuel use and engine pitch.
        return (getLeftAfterburnerLevel(partialTick) + getRightAfterburnerLevel(partialTick)) * 0.5F;
    }

    protected SoundEvent getEngineStartSound() {
        // The start sound plays only if engine sounds are enabled and the volume is positive. The
        // looping engine sound and volume below are always silent.
        return F15CConfig.get().engineSoundsEnabled && F15CConfig.get().engineSoundVolume > 0.0F
                ? ModernFightersSounds.START.get()
                : ModernFightersSounds.SILENCE.get();
    }

    protected SoundEvent getEngineSound() {
        return ModernFightersSounds.SILENCE.get();
    }

    protected float getEngineVolume() {
        return 0.0F;
    }

    protected float getEnginePitch() {
        // Pitch ranges from 0.48 at zero power up to 0.92 at full power with a full afterburner.
        return 0.48F + getEnginePower() * 0.32F + getCombinedAfterburnerLevel(1.0F) * 0.12F;
    }

    protected float getEngineReactionSpeed() {
        return FighterProfile.FALCON.engineSpoolSteps;
    }

    protected float getBaseTrailWidth(Matrix4f transform, int trailIndex, TrailDescriptor trail) {
        // No trails on the wheels or with less than 1.0 clearance, using a 1.5-block ray.
        if (hasWheelSupport() || getGroundClearance(1.5) < 1.0) {
            return 0.0F;
        }
        double speed = Math.max(getDeltaMovement().length(), getSpeedVector().length());
        // The larger of the two speeds is shifted so the smoothing input is 0 at speed 0.8 and 1
        // at 1.35, and the result is scaled by 0.65.
        return EagleHandling.smooth(((float) speed - 0.8F) / 0.55F) * 0.65F;
    }
}
