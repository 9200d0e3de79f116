/*
 * Implements a jet fighter aircraft entity on top of the Immersive Aircraft airplane, adding an
 * afterburner, a manually toggled landing gear, drop-tank reserve fuel and wheel-supported ground
 * handling. Each tick the server decides afterburner state and mirrors reserve fuel into synced
 * entity data. Both sides then advance the afterburner ramps, gear animation and control-surface
 * interpolators, and the client accumulates wheel travel and emits idle smoke. updateController
 * replaces pitch with ground steering while on wheels and adds afterburner thrust. Gear state is
 * synced to clients, snapped on first sync, and saved to NBT.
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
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

public final class F15CEntity extends AirplaneEntity implements ManualGearAircraft, ReferenceFlightState {

    /**
     * Gear deployment moves by 1/24 per tick, so a full extend or retract takes 24 ticks.
     */
    private static final float GEAR_ANIMATION_TICKS = 24.0F;

    /**
     * Written only by updateAfterburnerState on the server; both sides read it to drive ramps,
     * thrust, fuel and visuals.
     */
    private static final EntityDataAccessor<Boolean> AFTERBURNER =
            SynchedEntityData.defineId(F15CEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> GEAR_RETRACTED =
            SynchedEntityData.defineId(F15CEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Mirrors the installed drop tank's fuel so the client can answer isFuelLow and
     * getFuelUtilization without reading the tank itself.
     */
    private static final EntityDataAccessor<Integer> RESERVE_FUEL =
            SynchedEntityData.defineId(F15CEntity.class, EntityDataSerializers.INT);
    /**
     * Set true by the server in the constructor and passed to gearInitialSnapshot.accept whenever
     * synced data arrives.
     */
    private static final EntityDataAccessor<Boolean> GEAR_SNAPSHOT_READY =
            SynchedEntityData.defineId(F15CEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * The step count of 14 is only a starting value; the constructor and every tick overwrite it
     * with the configured ramp length.
     */
    private final InterpolatedFloat leftAfterburnerRamp = new InterpolatedFloat(14);
    private final InterpolatedFloat rightAfterburnerRamp = new InterpolatedFloat(14);
    private final InterpolatedFloat visualRollControl = new InterpolatedFloat(8);
    private final InterpolatedFloat visualPitchControl = new InterpolatedFloat(8);
    private final InterpolatedFloat visualRudderControl = new InterpolatedFloat(14);
    /**
     * Starting at -20 lets the first toggle pass the 6-tick cooldown: at tick 0, 0 - (-20) = 20 >=
     * 6.
     */
    private int lastGearToggleTick = -20;
    /**
     * 1.0 means fully deployed and 0.0 fully retracted; the previous value is kept for
     * partial-tick interpolation.
     */
    private float landingGearDeployment = 1.0F;
    private float previousLandingGearDeployment = 1.0F;
    private final FighterGearInitialSnapshot gearInitialSnapshot = new FighterGearInitialSnapshot();
    /**
     * Client-only distance rolled along the nose heading; getWheelRotation turns it into a wheel
     * angle.
     */
    private double wheelTravel;
    private double previousWheelTravel;
    private final JetExhaustEnvelope exhaustEnvelope = new JetExhaustEnvelope();
    private float visualBurnerLength;
    private float previousVisualBurnerLength;

    public F15CEntity(EntityType<? extends AircraftEntity> entityType, Level world) {
        super(entityType, world, true);
        // Only the server raises the flag, so clients learn of it through the synced data rather
        // than setting it themselves.
        if (!world.isClientSide) {
            entityData.set(GEAR_SNAPSHOT_READY, true);
        }
        int afterburnerRamp = F15CConfig.get().afterburnerRampTicks;
        leftAfterburnerRamp.setSteps(afterburnerRamp);
        rightAfterburnerRamp.setSteps(afterburnerRamp);
        visualRollControl.setSteps(8);
        visualPitchControl.setSteps(8);
        visualRudderControl.setSteps(14);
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
        return F15CImmersiveAircraft.F15C_ITEM.get();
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

    /**
     * settleSupportedWheels runs before and after super.tick so roll, and pitch at low speed, are
     * levelled both before the physics step and on whatever values the step leaves behind.
     */
    @Override
    public void tick() {
        FighterDropTank.refill(this);
        FighterWeaponSlots.ejectUnsupported(this);
        settleSupportedWheels();
        super.tick();
        settleSupportedWheels();

        if (!level().isClientSide) {
            updateAfterburnerState();
            // Reserve fuel is re-synced every server tick, so clients see drop-tank changes within
            // one tick.
            entityData.set(RESERVE_FUEL, FighterDropTank.fuel(FighterDropTank.installed(this)));
        }

        // The ramp length is re-read every tick so a changed config takes effect on existing
        // aircraft.
        int afterburnerRamp = F15CConfig.get().afterburnerRampTicks;
        leftAfterburnerRamp.setSteps(afterburnerRamp);
        rightAfterburnerRamp.setSteps(afterburnerRamp);
        // Both engines share one target, so the left and right levels stay equal and their average
        // equals either.
        float target = isAfterburnerActive() ? 1.0F : 0.0F;
        leftAfterburnerRamp.update(target);
        rightAfterburnerRamp.update(target);
        exhaustEnvelope.tick(isAfterburnerActive());

        previousVisualBurnerLength = visualBurnerLength;
        visualBurnerLength = EagleAfterburnerVisual.length(
            visualBurnerLength,
            getAfterburnerVisualLevel(1.0F),
            isAfterburnerActive()
        );

        // Example: after retracting from 1.0 the value is 0.5 after 12 ticks and reaches 0.0 after
        // 24.
        previousLandingGearDeployment = landingGearDeployment;
        float targetDeployment = entityData.get(GEAR_RETRACTED).booleanValue() ? 0.0F : 1.0F;
        landingGearDeployment = Mth.approach(landingGearDeployment, targetDeployment, 1.0F / GEAR_ANIMATION_TICKS);

        // Roll input drives both the roll and rudder surfaces; with no passenger all surfaces
        // relax toward 0.
        float visualRoll = isVehicle()
            ? FighterControlSurfaces.input(pressingInterpolatedX.getSmooth(1.0F))
            : 0.0F;
        float visualPitch = isVehicle()
            ? FighterControlSurfaces.input(pressingInterpolatedZ.getSmooth(1.0F))
            : 0.0F;
        visualRollControl.update(visualRoll);
        visualPitchControl.update(visualPitch);
        visualRudderControl.update(visualRoll);

        // Wheel travel is the dot product of horizontal motion with the heading, so backing up
        // rolls the wheels backward. It only accumulates when grounded with the gear above 95%
        // deployed.
        if (level().isClientSide) {
            previousWheelTravel = wheelTravel;
            if (onGround() && landingGearDeployment > 0.95F) {
                Vector3f forward = getForwardDirection();
                Vec3 motion = getDeltaMovement();
                wheelTravel += motion.x * forward.x() + motion.z * forward.z();
            }
            emitIdleExhaust();
        }
    }

    private void updateAfterburnerState() {
        F15CConfig config = F15CConfig.get();
        boolean active = entityData.get(AFTERBURNER);
        float enginePower = getEnginePower();
        // Engages at the activation power and stays lit until power drops to the deactivation power.
        if (config.afterburnerEnabled && isVehicle() && !(enginePower <= config.afterburnerDeactivatePower)) {
            if (!active && enginePower >= config.afterburnerActivatePower) {
                active = true;
            }
        } else {
            active = false;
        }
        // The synced value is written only when it actually changes.
        if (active != entityData.get(AFTERBURNER)) {
            entityData.set(AFTERBURNER, active);
        }
    }

    @Override
    protected void updateController() {
        // Without a passenger neither ground steering nor afterburner thrust is applied.
        if (!isVehicle()) {
            return;
        }

        boolean wheelSupport = hasWheelSupport();
        double horizontalSpeed = getDeltaMovement().horizontalDistance();
        // Pitch is captured before the superclass controller runs so ground steering starts from
        // the pre-input attitude.
        float rotationBeforeController = getXRot();
        // Ground state is forced to wheel support before the superclass controller reads it, so
        // gear contact rather than any collision counts as being on the ground.
        setOnGround(wheelSupport);
        super.updateController();

        // While on wheels and not under companion pitch control, pitch comes from the pitch input,
        // horizontal speed and the scaled ground rotation rate, and roll is pinned to zero.
        if (wheelSupport && !FighterCompanionCompat.sample(this).controlsPitch()) {
            setXRot(F15GroundControl.pitch(
                rotationBeforeController,
                Mth.clamp(pressingInterpolatedZ.getSmooth(), -1.0F, 1.0F),
                (float) horizontalSpeed,
                F15CConfig.get().groundRotationSpeed * FighterProfile.EAGLE.groundRotationRatio
            ));
            setZRot(0.0F);
            prevRoll = 0.0F;
        }

        applyAfterburnerThrust();
    }

    /**
     * Casts 0.7 blocks down from 0.25 above the entity; touching counts only when onGround holds
     * and clearance is at most 0.20, with gear deployment and vertical speed also passed to
     * F15GroundControl.supported.
     */
    private boolean hasWheelSupport() {
        double groundClearance = getGroundClearance(0.7D);
        return F15GroundControl.supported(
            onGround() && groundClearance <= 0.20D,
            landingGearDeployment,
            getDeltaMovement().y,
            groundClearance
        );
    }

    /**
     * Clearing prevRoll and xRotO as well as the current values prevents interpolation from
     * swinging back from a stale angle.
     */
    private void settleSupportedWheels() {
        if (!hasWheelSupport()) {
            return;
        }
        setZRot(0.0F);
        prevRoll = 0.0F;
        // Pitch is levelled only at or below the ground rotation speed times the Eagle ratio,
        // leaving faster takeoff rotation to updateController.
        if (!FighterCompanionCompat.sample(this).controlsPitch()
            && getDeltaMovement().horizontalDistance() <= F15CConfig.get().groundRotationSpeed
                * FighterProfile.EAGLE.groundRotationRatio) {
            setXRot(0.0F);
            xRotO = 0.0F;
        }
    }

    @Override
    public void toggleLandingGear(Player player) {
        // Only the server and only the controlling passenger can toggle, at most once per 6 ticks.
        if (!level().isClientSide && player == getControllingPassenger()
            && tickCount - lastGearToggleTick >= 6) {
            // The cooldown stamp is taken before the retract check, so a refused retraction still
            // starts a new cooldown.
            lastGearToggleTick = tickCount;
            boolean retracted = entityData.get(GEAR_RETRACTED);
            // Only retraction is gated by EagleGearControl.canRetract; lowering the gear is always
            // allowed.
            if (!retracted && !EagleGearControl.canRetract(
                hasWheelSupport(),
                getGroundClearance(0.7D)
            )) {
                player.displayClientMessage(
                    Component.translatable("message.f15c.gear_ground_lock"),
                    true
                );
                return;
            }
            entityData.set(GEAR_RETRACTED, !retracted);
            // The message follows the old state: when the gear was retracted it is now going down,
            // so gear_down is shown.
            player.displayClientMessage(Component.translatable(
                retracted ? "message.f15c.gear_down" : "message.f15c.gear_up"
            ), true);
        }
    }

    @Override
    public boolean isGearRetracted() {
        return entityData.get(GEAR_RETRACTED);
    }

    @Override
    public void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> entries) {
        super.onSyncedDataUpdated(entries);
        // When the snapshot accepts, the animation snaps to the synced gear state instead of
        // animating from the default fully deployed value.
        if (gearInitialSnapshot.accept(level().isClientSide, entityData.get(GEAR_SNAPSHOT_READY))) {
            landingGearDeployment = previousLandingGearDeployment = isGearRetracted() ? 0.0F : 1.0F;
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("EagleGearRetracted", isGearRetracted());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        boolean retracted = tag.getBoolean("EagleGearRetracted");
        entityData.set(GEAR_RETRACTED, retracted);
        // Both animation values are set together so a loaded aircraft shows its saved gear
        // position without animating.
        landingGearDeployment = previousLandingGearDeployment = retracted ? 0.0F : 1.0F;
    }

    /**
     * Returns the height of the entity's position above the first collider block within
     * maximumDistance, or positive infinity on a miss so every clearance threshold fails. Example:
     * a hit 0.1 below the position gives 0.35 - 0.25 = 0.1; a hit inside the 0.25 start band
     * clamps to 0.
     */
    private double getGroundClearance(double maximumDistance) {
        Vec3 start = position().add(0.0D, 0.25D, 0.0D);
        Vec3 end = start.add(0.0D, -maximumDistance, 0.0D);
        BlockHitResult hit = level().clip(new ClipContext(
            start,
            end,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            this
        ));
        if (hit.getType() == HitResult.Type.MISS) {
            return Double.POSITIVE_INFINITY;
        }
        return Math.max(0.0D, start.y - hit.getLocation().y - 0.25D);
    }

    private void applyAfterburnerThrust() {
        float afterburner = getCombinedAfterburnerLevel(1.0F);
        // Near-zero ramp levels are skipped so a fading afterburner adds no negligible thrust.
        if (afterburner <= 0.001F) {
            return;
        }

        F15CConfig config = F15CConfig.get();
        // Example: engine power 0.8 and engine speed 0.05 give a base of 0.64 * 0.05 = 0.032; with
        // multiplier 1.5, level 1 and thrust factor 1 the extra thrust is 0.016.
        float baseThrust = (float) (Math.pow(getEnginePower(), 2.0D) * getProperties().get(VehicleStat.ENGINE_SPEED));
        FighterCompanionCompat.TakeoffPolicy takeoff = FighterCompanionCompat.sample(this);
        float afterburnerThrust = baseThrust
            * (config.afterburnerThrustMultiplier - 1.0F)
            * afterburner
            * takeoff.thrustFactor();
        Vector3f thrust = getForwardDirection().mul(afterburnerThrust);
        // Only a climbing component is scaled by the takeoff upward factor; descending thrust is
        // left as is.
        if (thrust.y() > 0.0F) {
            thrust.y *= takeoff.upwardFactor();
        }
        setDeltaMovement(getDeltaMovement().add(thrust.x(), thrust.y(), thrust.z()));
    }

    @Override
    public float consumeFuel(float fuelAmount) {
        // The requested amount goes through FighterDropTank.consume first, and whatever it returns
        // is charged to the built-in fuel.
        return super.consumeFuel(FighterDropTank.consume(this, fuelAmount, random));
    }

    @Override
    public float getFuelUtilization() {
        float nativeAvailability = super.getFuelUtilization();
        if (!level().isClientSide) {
            entityData.set(RESERVE_FUEL, FighterDropTank.fuel(FighterDropTank.installed(this)));
        }
        // Any reserve fuel at all reports full utilization, hiding the built-in tank's level.
        return entityData.get(RESERVE_FUEL).intValue() > 0
            ? 1.0F
            : nativeAvailability;
    }

    @Override
    public boolean isFuelLow() {
        // The client relies on the synced value while the server reads the installed tank
        // directly.
        int reserve = level().isClientSide
            ? entityData.get(RESERVE_FUEL).intValue()
            : FighterDropTank.fuel(FighterDropTank.installed(this));
        // A reserve above 900 always counts as not low; otherwise the built-in check decides.
        return reserve > 900 ? false : super.isFuelLow();
    }

    @Override
    public float getFuelConsumption() {
        float base = super.getFuelConsumption();
        // Example: with a fuel multiplier of 3 and a combined level of 0.5 the factor is 2,
        // doubling consumption.
        float afterburnerFactor = Mth.lerp(
            getCombinedAfterburnerLevel(1.0F),
            1.0F,
            F15CConfig.get().afterburnerFuelMultiplier
        );
        return base * afterburnerFactor;
    }

    private void emitIdleExhaust() {
        F15CConfig config = F15CConfig.get();
        // Smoke is emitted on every seventh tick only while the afterburner is unlit, the aircraft
        // is within particle range, engine power exceeds 0.05 and density is positive.
        if (isAfterburnerActive()
            || tickCount % 7 != 0
            || !isWithinParticleRange() || getEnginePower() <= 0.05F
            || !(config.exhaustParticleDensity > 0)) {
            return;
        }

        Matrix4f vehicleTransform = getVehicleTransform();
        Matrix3f vehicleNormalTransform = getVehicleNormalTransform();
        Vec3 motion = getDeltaMovement();
        // The two nozzle offsets are mirrored on x, giving one puff per engine per emission.
        for (float engineOffsetX : new float[]{-0.50028F, 0.50028F}) {
            Vector4f origin = transformPosition(
                vehicleTransform,
                engineOffsetX,
                1.77283F,
                -6.4183598F
            );
            Vector3f velocity = transformVector(
                vehicleNormalTransform,
                0.0F,
                0.0F,
                -0.055F
            );
            // Small random offsets of up to 0.02 either way keep successive puffs from stacking on
            // one point.
            double jitterX = (random.nextDouble() - 0.5D) * 0.04D;
            double jitterY = (random.nextDouble() - 0.5D) * 0.04D;
            // The aircraft's own motion is added to the rearward velocity so smoke leaves the
            // nozzle at the jet's speed instead of lagging behind.
            level().addParticle(
                ParticleTypes.SMOKE,
                origin.x() + jitterX,
                origin.y() + jitterY,
                origin.z(),
                velocity.x() + motion.x,
                velocity.y() + motion.y,
                velocity.z() + motion.z
            );
        }
    }

    @Override
    public boolean isAfterburnerActive() {
        return entityData.get(AFTERBURNER);
    }

    /**
     * Partial tick is clamped into 0..1 before sampling, as in every interpolated getter here.
     */
    public float getLeftAfterburnerLevel(float partialTick) {
        return leftAfterburnerRamp.getSmooth(EagleHandling.clamp(partialTick, 0.0F, 1.0F));
    }

    public float getRightAfterburnerLevel(float partialTick) {
        return rightAfterburnerRamp.getSmooth(EagleHandling.clamp(partialTick, 0.0F, 1.0F));
    }

    @Override
    public float getAfterburnerVisualLevel(float partialTick) {
        return exhaustEnvelope.sample(EagleHandling.clamp(partialTick, 0.0F, 1.0F));
    }

    @Override
    public float getAfterburnerVisualLength(float partialTick) {
        return Mth.lerp(
            EagleHandling.clamp(partialTick, 0.0F, 1.0F),
            previousVisualBurnerLength,
            visualBurnerLength
        );
    }

    @Override
    public float getLandingGearDeployment(float partialTick) {
        return Mth.lerp(
            EagleHandling.clamp(partialTick, 0.0F, 1.0F),
            previousLandingGearDeployment,
            landingGearDeployment
        );
    }

    @Override
    public float getWheelRotation(float partialTick, float wheelRadius) {
        // A non-finite or non-positive radius yields no rotation instead of dividing by it.
        if (!Float.isFinite(wheelRadius) || wheelRadius <= 0.0F) {
            return 0.0F;
        }
        double distance = Mth.lerp(
            EagleHandling.clamp(partialTick, 0.0F, 1.0F),
            previousWheelTravel,
            wheelTravel
        );
        if (!Double.isFinite(distance)) {
            return 0.0F;
        }
        // Rotation in radians: travel 1.0 on radius 0.5 gives 2.0; the remainder keeps the angle
        // within one turn and keeps the sign of the travel.
        return (float) ((distance / wheelRadius) % (Math.PI * 2.0D));
    }

    @Override
    public float getVisualRollControl(float partialTick) {
        return visualRollControl.getSmooth(EagleHandling.clamp(partialTick, 0.0F, 1.0F));
    }

    @Override
    public float getVisualPitchControl(float partialTick) {
        return visualPitchControl.getSmooth(EagleHandling.clamp(partialTick, 0.0F, 1.0F));
    }

    @Override
    public float getVisualRudderControl(float partialTick) {
        return visualRudderControl.getSmooth(EagleHandling.clamp(partialTick, 0.0F, 1.0F));
    }

    /**
     * Averages both engine ramps; this single level drives thrust, fuel use and engine pitch.
     */
    private float getCombinedAfterburnerLevel(float partialTick) {
        return (getLeftAfterburnerLevel(partialTick) + getRightAfterburnerLevel(partialTick)) * 0.5F;
    }

    protected SoundEvent getEngineStartSound() {
        // The start sound plays only when engine sounds are enabled with positive volume;
        // otherwise the silent event is used.
        return F15CConfig.get().engineSoundsEnabled && F15CConfig.get().engineSoundVolume > 0.0F
            ? ModernFightersSounds.START.get()
            : ModernFightersSounds.SILENCE.get();
    }

    /**
     * The built-in engine loop is replaced by silence at zero volume.
     */
    protected SoundEvent getEngineSound() {
        return ModernFightersSounds.SILENCE.get();
    }

    protected float getEngineVolume() {
        return 0.0F;
    }

    protected float getEnginePitch() {
        // Example: idle gives 0.48, and full power with full afterburner gives 0.48 + 0.32 + 0.12
        // = 0.92.
        return 0.48F + getEnginePower() * 0.32F + getCombinedAfterburnerLevel(1.0F) * 0.12F;
    }

    protected float getEngineReactionSpeed() {
        return FighterProfile.EAGLE.engineSpoolSteps;
    }

    protected float getBaseTrailWidth(Matrix4f transform, int index, TrailDescriptor descriptor) {
        // No trail appears on wheels or within 1.0 block of the ground.
        if (hasWheelSupport() || getGroundClearance(1.5D) < 1.0D) {
            return 0.0F;
        }
        double speed = Math.max(getDeltaMovement().length(), getSpeedVector().length());
        // The smoothing argument is 0 at speed 0.8 and reaches 1 at 0.8 + 0.55 = 1.35, and the
        // result is scaled to at most 0.65 times the smoothed value.
        return EagleHandling.smooth(((float) speed - 0.8F) / 0.55F) * 0.65F;
    }

    /**
     * Camera distance comes from the shared Eagle profile rather than the config.
     */
    public double getZoom() {
        return FighterProfile.EAGLE.cameraDistance;
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        return super.canAddPassenger(passenger);
    }

    @Override
    public LivingEntity getControllingPassenger() {
        return super.getControllingPassenger();
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        return super.interact(player, hand);
    }
}
