/*
 * Implements a twin-engine jet aircraft entity on top of the immersive_aircraft airplane base. It
 * adds a hysteresis-driven afterburner, drop-tank reserve fuel, manually toggled landing gear with
 * an animated deployment, wheel-supported ground handling, and smoothed values for rendering. The
 * server decides the afterburner, gear and reserve-fuel state and publishes them through synced
 * entity data. Each tick, on both sides, those synced values are turned into ramps and animation
 * progress that the partial-tick getters interpolate. updateController adds ground pitch handling
 * and afterburner thrust after the base controller runs, and the gear state is stored in NBT.
 */
package com.obvarex.f15c.entity;

import com.obvarex.f15c.F15CConfig;
import com.obvarex.f15c.F15CImmersiveAircraft;
import com.obvarex.f15c.ModernFightersSounds;

import immersive_aircraft.entity.AircraftEntity;
import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.inventory.VehicleInventoryDescription;
import immersive_aircraft.entity.misc.Trail;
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

public final class F14Entity extends AirplaneEntity implements ManualGearAircraft, ReferenceFlightState {
    /**
     * Gear moves 1/24 of its travel per tick, so a full retraction from 1.0 to 0.0 takes 24 ticks
     * and half-way is reached after 12.
     */
    private static final float GEAR_ANIMATION_TICKS = 24.0F;

    /**
     * Nozzle offsets in vehicle space; the smoke code mirrors the X value to place one emitter per
     * engine.
     */
    private static final float NOZZLE_X = 1.110663F;
    private static final float NOZZLE_Y = 1.7785304F;
    private static final float NOZZLE_Z = -6.694502F;
    /**
     * Set only on the server by updateAfterburnerState and read on both sides to drive the burner
     * ramps, exhaust envelope and sounds.
     */
    private static final EntityDataAccessor<Boolean> AFTERBURNER =
            SynchedEntityData.defineId(F14Entity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> GEAR_RETRACTED =
            SynchedEntityData.defineId(F14Entity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Server-side drop-tank fuel copied here so the client can answer fuel-utilization and
     * low-fuel queries without reading the tank itself.
     */
    private static final EntityDataAccessor<Integer> RESERVE_FUEL =
            SynchedEntityData.defineId(F14Entity.class, EntityDataSerializers.INT);
    /**
     * Set true on the server at construction; the client passes it to the gear snapshot helper to
     * decide when to snap the gear pose to the synced state.
     */
    private static final EntityDataAccessor<Boolean> GEAR_SNAPSHOT_READY =
            SynchedEntityData.defineId(F14Entity.class, EntityDataSerializers.BOOLEAN);

    private final InterpolatedFloat leftAfterburnerRamp = new InterpolatedFloat(14.0F);
    private final InterpolatedFloat rightAfterburnerRamp = new InterpolatedFloat(14.0F);
    private final InterpolatedFloat visualRollControl = new InterpolatedFloat(8.0F);
    private final InterpolatedFloat visualPitchControl = new InterpolatedFloat(8.0F);
    private final InterpolatedFloat visualRudderControl = new InterpolatedFloat(14.0F);
    /**
     * Starts at -20 so the 6-tick toggle cooldown cannot block the first toggle: at tickCount 0
     * the difference is already 20.
     */
    private int lastGearToggleTick = -20;
    /**
     * 1.0 means fully down and 0.0 fully up; the previous value is kept for partial-tick
     * interpolation.
     */
    private float landingGearDeployment = 1.0F;
    private float previousLandingGearDeployment = 1.0F;
    private final FighterGearInitialSnapshot gearInitialSnapshot = new FighterGearInitialSnapshot();
    /**
     * Accumulated forward ground distance, updated only on the client and used to spin the wheels.
     */
    private double wheelTravel;
    private double previousWheelTravel;
    private final JetExhaustEnvelope exhaustEnvelope = new JetExhaustEnvelope();
    private float visualBurnerLength;
    private float previousVisualBurnerLength;
    /**
     * Identity of the descriptor list that sweptWingTrails was built from, used by getTrails as a
     * cache key.
     */
    private List<TrailDescriptor> sweptTrailDescriptors;
    private List<Trail> sweptWingTrails;

    public F14Entity(EntityType<? extends AircraftEntity> type, Level level) {
        super(type, level, true);
        // Only the server marks the snapshot as ready; a client copy receives the flag through
        // sync.
        if (!level.isClientSide()) {
            this.entityData.set(GEAR_SNAPSHOT_READY, true);
        }
        var config = F15CConfig.get();
        this.leftAfterburnerRamp.setSteps(config.afterburnerRampTicks);
        this.rightAfterburnerRamp.setSteps(config.afterburnerRampTicks);
        this.visualRollControl.setSteps(8.0F);
        this.visualPitchControl.setSteps(8.0F);
        this.visualRudderControl.setSteps(14.0F);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults: burner off, gear down, no reserve fuel, snapshot not ready.
        builder.define(AFTERBURNER, false);
        builder.define(GEAR_RETRACTED, false);
        builder.define(RESERVE_FUEL, 0);
        builder.define(GEAR_SNAPSHOT_READY, false);
    }

    public Item asItem() {
        return F15CImmersiveAircraft.F14_ITEM.get();
    }

    @Override
    public void positionRider(Entity rider, Entity.MoveFunction moveFunction) {
        super.positionRider(rider, moveFunction);
        FighterPilotSeating.position(this, rider, moveFunction);
    }

    @Override
    public VehicleInventoryDescription getInventoryDescription() {
        return FighterWeaponSlots.restrict(super.getInventoryDescription());
    }

    @Override
    public void tick() {
        // Drop-tank refill and weapon ejection run before physics; wheel settling runs both before
        // and after super.tick so the base physics neither starts from nor leaves a rolled or
        // pitched pose while on wheels.
        FighterDropTank.refill(this);
        FighterWeaponSlots.ejectUnsupported(this);
        this.settleSupportedWheels();
        super.tick();
        this.settleSupportedWheels();

        // The burner decision and the reserve-fuel value are made on the server only and reach
        // clients through synced data.
        if (!this.level().isClientSide()) {
            updateAfterburnerState();
            this.entityData.set(RESERVE_FUEL, FighterDropTank.fuel(FighterDropTank.installed(this)));
        }

        var config = F15CConfig.get();
        // Ramp lengths are re-read from config every tick so a changed ramp setting takes effect
        // without recreating the entity.
        this.leftAfterburnerRamp.setSteps(config.afterburnerRampTicks);
        this.rightAfterburnerRamp.setSteps(config.afterburnerRampTicks);
        float remoteBurnerLevel = isAfterburnerActive() ? 1.0F : 0.0F;
        this.leftAfterburnerRamp.update(remoteBurnerLevel);
        this.rightAfterburnerRamp.update(remoteBurnerLevel);
        this.exhaustEnvelope.tick(isAfterburnerActive());
        this.previousVisualBurnerLength = this.visualBurnerLength;
        this.visualBurnerLength = EagleAfterburnerVisual.length(this.visualBurnerLength,
                this.getAfterburnerVisualLevel(1.0F), isAfterburnerActive());
        // Previous deployment is stored before stepping so getLandingGearDeployment can
        // interpolate between the two ticks.
        this.previousLandingGearDeployment = this.landingGearDeployment;
        float targetDeployment = this.entityData.get(GEAR_RETRACTED) ? 0.0F : 1.0F;
        this.landingGearDeployment = Mth.approach(this.landingGearDeployment, targetDeployment,
                1.0F / GEAR_ANIMATION_TICKS);
        float visualRoll = this.isVehicle() ? FighterControlSurfaces.input(this.pressingInterpolatedX.getSmooth(1.0F)) : 0.0F;
        float visualPitch = this.isVehicle() ? FighterControlSurfaces.input(this.pressingInterpolatedZ.getSmooth(1.0F)) : 0.0F;
        this.visualRollControl.update(visualRoll);
        this.visualPitchControl.update(visualPitch);
        // The rudder is driven by the roll input, using its own slower 14-step smoothing.
        this.visualRudderControl.update(visualRoll);
        if (this.level().isClientSide()) {
            // Travel is the dot product of horizontal velocity and the forward direction, so
            // reversing unwinds the wheels; it only accumulates while on the ground with gear
            // above 95% deployed.
            this.previousWheelTravel = this.wheelTravel;
            if (this.onGround() && this.landingGearDeployment > 0.95F) {
                Vector3f forward = this.getForwardDirection();
                Vec3 velocity = this.getDeltaMovement();
                this.wheelTravel += velocity.x * forward.x() + velocity.z * forward.z();
            }
            emitIdleExhaust();
        }
    }

    /**
     * Hysteresis: the burner lights only when power reaches afterburnerActivatePower and goes out
     * once power drops to afterburnerDeactivatePower or below, or the rider leaves or the feature
     * is disabled. With activate 0.9 and deactivate 0.7, power 0.8 keeps a lit burner on but never
     * lights it.
     */
    private void updateAfterburnerState() {
        F15CConfig config = F15CConfig.get();
        boolean enabled = this.entityData.get(AFTERBURNER);
        float enginePower = getEnginePower();
        boolean thrusting = config.afterburnerEnabled && this.isVehicle()
                && !(enginePower <= config.afterburnerDeactivatePower);

        if (thrusting && !enabled && enginePower >= config.afterburnerActivatePower) {
            enabled = true;
        } else if (!thrusting) {
            enabled = false;
        }

        // The synced flag is written only when the decision differs from its current value.
        if (enabled != this.entityData.get(AFTERBURNER)) {
            this.entityData.set(AFTERBURNER, enabled);
        }
    }

    @Override
    protected void updateController() {
        // Without a rider neither ground handling nor afterburner thrust is applied.
        if (!this.isVehicle()) {
            return;
        }
        // Support, ground speed and pitch are sampled before super.updateController so the ground
        // pitch is derived from this tick's starting state.
        boolean wheelsSupported = this.hasWheelSupport();
        double groundSpeed = this.getDeltaMovement().horizontalDistance();
        float groundPitch = this.getXRot();
        // The ground flag is forced to wheel support before the base controller reads it.
        this.setOnGround(wheelsSupported);
        super.updateController();
        // On wheels, unless the companion integration controls pitch, pitch is recomputed from the
        // pre-controller pitch, the pitch input clamped to [-1, 1], ground speed and a rate scaled
        // by the Tomcat profile, and roll is levelled.
        if (wheelsSupported && !FighterCompanionCompat.sample(this).controlsPitch()) {
            this.setXRot(F15GroundControl.pitch(groundPitch,
                    Mth.clamp(this.pressingInterpolatedZ.getSmooth(), -1.0F, 1.0F), (float) groundSpeed,
                    F15CConfig.get().groundRotationSpeed * FighterProfile.TOMCAT.groundRotationRatio));
            this.setZRot(0.0F);
            this.prevRoll = 0.0F;
        }
        applyAfterburnerThrust();
    }

    private boolean hasWheelSupport() {
        double groundClearance = this.getGroundClearance(0.7D);
        // The raw grounded test requires clearance of 0.2 or less; gear deployment, vertical speed
        // and clearance are passed on for the final decision.
        return F15GroundControl.supported(this.onGround() && groundClearance <= 0.2D, this.landingGearDeployment,
                this.getDeltaMovement().y, groundClearance);
    }

    private void settleSupportedWheels() {
        if (!this.hasWheelSupport()) {
            return;
        }
        this.setZRot(0.0F);
        this.prevRoll = 0.0F;
        // Pitch and xRotO are both zeroed only when horizontal speed is at or below the same
        // scaled ground rotation rate, so the level pose is not interpolated from the old pitch.
        if (!FighterCompanionCompat.sample(this).controlsPitch()
                && this.getDeltaMovement().horizontalDistance()
                <= F15CConfig.get().groundRotationSpeed * FighterProfile.TOMCAT.groundRotationRatio) {
            this.setXRot(0.0F);
            this.xRotO = 0.0F;
        }
    }

    @Override
    public void toggleLandingGear(Player player) {
        // Toggling happens only on the server, only for the controlling passenger, and at most
        // once every 6 ticks.
        if (this.level().isClientSide() || player != this.getControllingPassenger()
                || this.tickCount - this.lastGearToggleTick < 6) {
            return;
        }
        this.lastGearToggleTick = this.tickCount;
        boolean retracted = this.entityData.get(GEAR_RETRACTED);
        // Raising the gear needs canRetract to allow it given wheel support and a 0.7-range
        // clearance; lowering is never blocked.
        if (!retracted && !EagleGearControl.canRetract(this.hasWheelSupport(), this.getGroundClearance(0.7D))) {
            player.displayClientMessage(Component.translatable("message.f15c.gear_ground_lock"), true);
            return;
        }
        this.entityData.set(GEAR_RETRACTED, !retracted);
        // The message uses the state before the toggle, so a previously retracted gear reports
        // gear_down.
        player.displayClientMessage(Component.translatable(retracted
                ? "message.f15c.gear_down"
                : "message.f15c.gear_up"), true);
    }

    @Override
    public boolean isGearRetracted() {
        return this.entityData.get(GEAR_RETRACTED);
    }

    @Override
    public void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> data) {
        super.onSyncedDataUpdated(data);
        // When the snapshot helper accepts, the client snaps both gear values to the synced state,
        // so a newly seen aircraft with its gear up does not animate up from the down position.
        if (this.gearInitialSnapshot.accept(this.level().isClientSide(), this.entityData.get(GEAR_SNAPSHOT_READY))) {
            this.landingGearDeployment = this.previousLandingGearDeployment = this.isGearRetracted() ? 0.0F : 1.0F;
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag data) {
        super.addAdditionalSaveData(data);
        data.putBoolean("TomcatGearRetracted", this.isGearRetracted());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag data) {
        super.readAdditionalSaveData(data);
        // A missing key reads as false, so older saves load with the gear down; both values are
        // snapped so loading plays no animation.
        boolean retracted = data.getBoolean("TomcatGearRetracted");
        this.entityData.set(GEAR_RETRACTED, retracted);
        this.landingGearDeployment = this.previousLandingGearDeployment = retracted ? 0.0F : 1.0F;
    }

    /**
     * Casts a ray from 0.25 above the entity position straight down by range and returns the
     * distance below the position, floored at 0. With range 0.7 a hit 0.3 below the position gives
     * 0.55 - 0.25 = 0.3. A miss returns infinity, so every clearance threshold test fails.
     */
    private double getGroundClearance(double range) {
        Vec3 start = this.position().add(0.0D, 0.25D, 0.0D);
        Vec3 end = start.add(0.0D, -range, 0.0D);
        BlockHitResult hit = this.level().clip(new ClipContext(
                start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() == HitResult.Type.MISS) {
            return Double.POSITIVE_INFINITY;
        }
        return Math.max(0.0D, start.y - hit.getLocation().y - 0.25D);
    }

    private void applyAfterburnerThrust() {
        // Intensity is the mean of both burner ramps; below 0.001 no thrust is added.
        float intensity = this.getCombinedAfterburnerLevel(1.0F);
        if (intensity <= 0.001F) {
            return;
        }

        var config = F15CConfig.get();
        // Extra speed is power squared times ENGINE_SPEED times the multiplier's excess over 1,
        // the intensity and the companion factor. Power 0.8, multiplier 1.5, full intensity and
        // factor 1 add 0.64 * 0.5 = 0.32 times ENGINE_SPEED.
        float baseSpeed = (float) (Math.pow(getEnginePower(), 2.0D)
                * this.getProperties().get(VehicleStat.ENGINE_SPEED));
        var companion = FighterCompanionCompat.sample(this);
        float extraSpeed = baseSpeed
                * (config.afterburnerThrustMultiplier - 1.0F)
                * intensity
                * companion.thrustFactor();
        var forward = getForwardDirection().mul(extraSpeed);

        // Only an upward component is scaled by the companion factor; downward thrust is left as
        // is.
        if (forward.y() > 0.0F) {
            forward.y *= companion.upwardFactor();
        }

        var motion = this.getDeltaMovement();
        this.setDeltaMovement(motion.add(forward.x(), forward.y(), forward.z()));
    }

    @Override
    public float consumeFuel(float fuel) {
        // The base consumption receives the amount returned by FighterDropTank.consume for this
        // request.
        return super.consumeFuel(FighterDropTank.consume(this, fuel, this.random));
    }

    @Override
    public float getFuelUtilization() {
        float nativeFuel = super.getFuelUtilization();
        // The server refreshes the synced reserve here as well, so the value is current when read
        // on the same tick.
        if (!this.level().isClientSide()) {
            this.entityData.set(RESERVE_FUEL, FighterDropTank.fuel(FighterDropTank.installed(this)));
        }
        // Any remaining reserve makes the gauge report full regardless of the native fuel level.
        return this.entityData.get(RESERVE_FUEL) > 0 ? 1.0F : nativeFuel;
    }

    @Override
    public boolean isFuelLow() {
        // The client reads the synced reserve and the server reads the tank directly; fuel counts
        // as low only when the reserve is 900 or less and the base check also reports low.
        int reserve = this.level().isClientSide() ? this.entityData.get(RESERVE_FUEL)
                : FighterDropTank.fuel(FighterDropTank.installed(this));
        return reserve <= 900 && super.isFuelLow();
    }

    @Override
    public float getFuelConsumption() {
        float nativeBurn = super.getFuelConsumption();
        // The burn rate is scaled between 1 and the configured multiplier by the combined burner
        // ramp; a half-lit ramp with multiplier 3 burns twice the native rate.
        float multiplier = Mth.lerp(getCombinedAfterburnerLevel(1.0F), 1.0F,
                F15CConfig.get().afterburnerFuelMultiplier);
        return nativeBurn * multiplier;
    }

    private void emitIdleExhaust() {
        var config = F15CConfig.get();
        // Smoke is emitted every 7th tick, only while the afterburner is off, the aircraft is
        // within particle range, power is above 0.05 and density is positive.
        if (this.isAfterburnerActive() || this.tickCount % 7 != 0 || !this.isWithinParticleRange()
                || this.getEnginePower() <= 0.05F || config.exhaustParticleDensity <= 0) {
            return;
        }

        Matrix4f transform = this.getVehicleTransform();
        Matrix3f normalTransform = this.getVehicleNormalTransform();
        Vec3 velocity = this.getDeltaMovement();

        for (float x : new float[]{-NOZZLE_X, NOZZLE_X}) {
            // Slightly behind the nozzle exit.
            Vector4f nozzle = transformPosition(transform, x, NOZZLE_Y, -6.734502F);
            // Particles drift 0.055 rearward in vehicle space plus the aircraft's own velocity,
            // and get up to plus or minus 0.02 of jitter in world X and Y.
            Vector3f particleVelocity = transformVector(normalTransform, 0.0f, 0.0f, -0.055f);
            double jitterX = (random.nextDouble() - 0.5D) * 0.04D;
            double jitterY = (random.nextDouble() - 0.5D) * 0.04D;
            this.level().addParticle(ParticleTypes.SMOKE,
                    nozzle.x() + jitterX, nozzle.y() + jitterY, nozzle.z(),
                    particleVelocity.x() + velocity.x,
                    particleVelocity.y() + velocity.y,
                    particleVelocity.z() + velocity.z);
        }
    }

    @Override
    public boolean isAfterburnerActive() {
        return this.entityData.get(AFTERBURNER);
    }

    public float getLeftAfterburnerLevel(float delta) {
        // Partial ticks are clamped to [0, 1] here and in the other visual getters, so values
        // never extrapolate beyond the last two ticks.
        return this.leftAfterburnerRamp.getSmooth(EagleHandling.clamp(delta, 0.0F, 1.0F));
    }

    public float getRightAfterburnerLevel(float delta) {
        return this.rightAfterburnerRamp.getSmooth(EagleHandling.clamp(delta, 0.0F, 1.0F));
    }

    @Override
    public float getAfterburnerVisualLevel(float delta) {
        return this.exhaustEnvelope.sample(EagleHandling.clamp(delta, 0.0F, 1.0F));
    }

    @Override
    public float getAfterburnerVisualLength(float delta) {
        return Mth.lerp(EagleHandling.clamp(delta, 0.0F, 1.0F),
                this.previousVisualBurnerLength, this.visualBurnerLength);
    }

    @Override
    public float getLandingGearDeployment(float delta) {
        return Mth.lerp(EagleHandling.clamp(delta, 0.0F, 1.0F),
                this.previousLandingGearDeployment, this.landingGearDeployment);
    }

    @Override
    public float getWheelRotation(float delta, float radius) {
        // Non-finite or non-positive radii yield no rotation instead of a division result.
        if (!Float.isFinite(radius) || radius <= 0.0F) {
            return 0.0F;
        }
        double travel = Mth.lerp(EagleHandling.clamp(delta, 0.0F, 1.0F),
                this.previousWheelTravel, this.wheelTravel);
        if (!Double.isFinite(travel)) {
            return 0.0F;
        }
        // Angle in radians is travel over radius wrapped at 2π: travel 3.0 on radius 0.5 gives
        // 6.0; negative travel keeps a negative sign under Java's remainder.
        return (float) (travel / radius % (Math.PI * 2.0D));
    }

    @Override
    public float getVisualRollControl(float delta) {
        return this.visualRollControl.getSmooth(EagleHandling.clamp(delta, 0.0F, 1.0F));
    }

    @Override
    public float getVisualPitchControl(float delta) {
        return this.visualPitchControl.getSmooth(EagleHandling.clamp(delta, 0.0F, 1.0F));
    }

    @Override
    public float getVisualRudderControl(float delta) {
        return this.visualRudderControl.getSmooth(EagleHandling.clamp(delta, 0.0F, 1.0F));
    }

    private float getCombinedAfterburnerLevel(float delta) {
        // Both ramps get the same target and step count each tick, so the average matches either
        // side unless their states differ.
        return (this.getLeftAfterburnerLevel(delta) + this.getRightAfterburnerLevel(delta)) * 0.5F;
    }

    protected SoundEvent getEngineStartSound() {
        // Disabled engine sounds or a zero volume substitute the silent event for the start sound.
        return F15CConfig.get().engineSoundsEnabled
                && F15CConfig.get().engineSoundVolume > 0.0F
                ? ModernFightersSounds.START.get()
                : ModernFightersSounds.SILENCE.get();
    }

    /**
     * The looping engine sound is silent and its volume 0.
     */
    protected SoundEvent getEngineSound() {
        return ModernFightersSounds.SILENCE.get();
    }

    protected float getEngineVolume() {
        return 0.0F;
    }

    protected float getEnginePitch() {
        // Pitch runs from 0.48 at zero power to 0.92 at full power with a fully lit burner: 0.48 +
        // 0.32 + 0.12.
        return 0.48F + getEnginePower() * 0.32F
                + getCombinedAfterburnerLevel(1.0F) * 0.12F;
    }

    protected float getEngineReactionSpeed() {
        return FighterProfile.TOMCAT.engineSpoolSteps;
    }

    protected float getBaseTrailWidth(Matrix4f trailTransform, int trailIndex, TrailDescriptor descriptor) {
        // No trail while on wheels or within 1 block of the ground, measured with a 1.5-range ray.
        if (this.hasWheelSupport() || this.getGroundClearance(1.5D) < 1.0D) {
            return 0.0F;
        }
        double speed = Math.max(this.getDeltaMovement().length(), this.getSpeedVector().length());
        // The faster of the two speed measures is used; the smoothing input is 0 at speed 0.8 and
        // 1 at 1.35, and the result is scaled by 0.65.
        return EagleHandling.smooth(((float) speed - 0.8F) / 0.55F) * 0.65F;
    }

    // Rebuilds the swept-wing trails whenever the vehicle's trail descriptors change.
    public List<Trail> getTrails() {
        List<TrailDescriptor> trails = this.getVehicleData().getTrails();
        // The check is by reference, so a new list with equal contents still triggers a rebuild.
        if (sweptWingTrails == null || trails != sweptTrailDescriptors) {
            sweptWingTrails = TomcatWingTrail.create(this, trails);
            sweptTrailDescriptors = trails;
        }
        return sweptWingTrails;
    }

    public double getZoom() {
        // Camera distance comes from the Tomcat profile rather than the vehicle data.
        return FighterProfile.TOMCAT.cameraDistance;
    }
}
