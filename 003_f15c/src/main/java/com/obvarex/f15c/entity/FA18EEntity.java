/*
 * Extends the native airplane entity with an afterburner, drop-tank reserve fuel, manual landing
 * gear, weapon-slot limits, and cosmetic state for rendering and sound. Decisions the server makes
 * live in synced entity data, and clients animate from that data. Each tick runs the drop-tank and
 * weapon-slot helpers, levels the wheels before and after the native tick, and then, on the
 * server, recomputes the afterburner flag and reserve fuel. Both sides then advance the burner
 * ramps, exhaust envelope, gear position and control-surface smoothing. The controller override
 * forces ground contact to the wheel-support result, runs the native controller, and then adds
 * afterburner thrust.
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

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Server-authoritative F/A-18E controller.
 *
 * <p>Flight physics remain with the Immersive Aircraft {@code AirplaneEntity} controller. This class adds
 * the Modern Fighters afterburner, fuel, weapon-slot policy, landing-gear state, visuals, and audio.</p>
 */
public final class FA18EEntity extends AirplaneEntity implements ManualGearAircraft, ReferenceFlightState {
    /**
     * Sets the landing-gear speed: the deployment value moves by 1/24 per tick, so a full cycle
     * takes 24 ticks. It also sets control-surface smoothing, which is 24/3 = 8 steps for roll and
     * pitch and 24*7/12 = 14 steps for the rudder.
     */
    private static final float GEAR_ANIMATION_TICKS = 24.0F;
    /**
     * Nozzle offsets in vehicle-local space; the X value is mirrored to give the two nozzles.
     */
    private static final float NOZZLE_X = 0.44291306F;
    private static final float NOZZLE_Y = 1.5684125F;
    private static final float NOZZLE_Z = -6.680793F;

    /**
     * Only the server writes this flag, in updateAfterburnerState; clients read it to drive the
     * ramps and the exhaust.
     */
    private static final EntityDataAccessor<Boolean> AFTERBURNER = SynchedEntityData
            .defineId(FA18EEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> GEAR_RETRACTED = SynchedEntityData
            .defineId(FA18EEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Holds the drop-tank reserve so clients can read it in getFuelUtilization and isFuelLow
     * without touching the tank.
     */
    private static final EntityDataAccessor<Integer> RESERVE_FUEL = SynchedEntityData
            .defineId(FA18EEntity.class, EntityDataSerializers.INT);
    /**
     * The server sets this to true in the constructor; clients pass it to gearInitialSnapshot to
     * decide when to snap the gear animation.
     */
    private static final EntityDataAccessor<Boolean> GEAR_SNAPSHOT_READY = SynchedEntityData
            .defineId(FA18EEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Both ramps always get the same target; they are kept separate so each nozzle can report its
     * own level.
     */
    private final InterpolatedFloat leftAfterburnerRamp = new InterpolatedFloat(14.0F);
    private final InterpolatedFloat rightAfterburnerRamp = new InterpolatedFloat(14.0F);
    private final InterpolatedFloat visualRollControl = new InterpolatedFloat(8.0F);
    private final InterpolatedFloat visualPitchControl = new InterpolatedFloat(8.0F);
    private final InterpolatedFloat visualRudderControl = new InterpolatedFloat(14.0F);
    /**
     * Starts at -20 so the 6-tick cooldown never blocks the first toggle: 0 - (-20) = 20 >= 6.
     */
    private int lastGearToggleTick = -20;
    /**
     * 1.0 means fully down and 0.0 means retracted; the previous value is kept so rendering can
     * interpolate between ticks.
     */
    private float landingGearDeployment = 1.0F;
    private float previousLandingGearDeployment = 1.0F;
    private final FighterGearInitialSnapshot gearInitialSnapshot = new FighterGearInitialSnapshot();
    /**
     * Horizontal distance rolled along the nose direction, kept only on the client and turned into
     * a wheel angle by getWheelRotation.
     */
    private double wheelTravel;
    private double previousWheelTravel;
    private final JetExhaustEnvelope exhaustEnvelope = new JetExhaustEnvelope();
    /**
     * Current and previous burner length, interpolated by partial tick in
     * getAfterburnerVisualLength.
     */
    private float visualBurnerLength;
    private float previousVisualBurnerLength;

    public FA18EEntity(EntityType<? extends AircraftEntity> entityType, Level level) {
        super(entityType, level, true);
        // Only the server writes the flag; clients receive it through synced data.
        if (!level.isClientSide) {
            entityData.set(GEAR_SNAPSHOT_READY, Boolean.TRUE);
        }
        // The burner ramp length comes from config and is read again each tick, while
        // control-surface steps derive from the gear constant.
        int rampTicks = F15CConfig.get().afterburnerRampTicks;
        leftAfterburnerRamp.setSteps(rampTicks);
        rightAfterburnerRamp.setSteps(rampTicks);
        visualRollControl.setSteps(GEAR_ANIMATION_TICKS / 3.0F);
        visualPitchControl.setSteps(GEAR_ANIMATION_TICKS / 3.0F);
        visualRudderControl.setSteps(GEAR_ANIMATION_TICKS * 7.0F / 12.0F);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(AFTERBURNER, Boolean.FALSE);
        builder.define(GEAR_RETRACTED, Boolean.FALSE);
        builder.define(RESERVE_FUEL, 0);
        builder.define(GEAR_SNAPSHOT_READY, Boolean.FALSE);
    }

    public Item asItem() {
        return F15CImmersiveAircraft.FA18E_ITEM.get();
    }

    @Override
    public void positionRider(Entity entity, MoveFunction moveFunction) {
        super.positionRider(entity, moveFunction);
        FighterPilotSeating.position(this, entity, moveFunction);
    }

    @Override
    public VehicleInventoryDescription getInventoryDescription() {
        return FighterWeaponSlots.restrict(super.getInventoryDescription());
    }

    @Override
    public void tick() {
        // Runs the drop-tank and weapon-slot helpers before physics. Wheel settling runs both
        // before and after the native tick, so native physics starts from a level attitude and any
        // roll it adds is removed again.
        FighterDropTank.refill(this);
        FighterWeaponSlots.ejectUnsupported(this);
        settleSupportedWheels();
        super.tick();
        settleSupportedWheels();
        // Afterburner and reserve-fuel decisions are made only on the server; clients get the
        // results through synced data.
        if (!level().isClientSide) {
            updateAfterburnerState();
            entityData.set(RESERVE_FUEL, FighterDropTank.fuel(FighterDropTank.installed(this)));
        }

        // Reapplying the config each tick lets a changed ramp length take effect on aircraft that
        // already exist.
        int rampTicks = F15CConfig.get().afterburnerRampTicks;
        leftAfterburnerRamp.setSteps(rampTicks);
        rightAfterburnerRamp.setSteps(rampTicks);
        float target = isAfterburnerActive() ? 1.0F : 0.0F;
        leftAfterburnerRamp.update(target);
        rightAfterburnerRamp.update(target);
        exhaustEnvelope.tick(isAfterburnerActive());
        // This must run after exhaustEnvelope.tick, because the new length is built from the
        // envelope level sampled at the full tick.
        previousVisualBurnerLength = visualBurnerLength;
        visualBurnerLength = EagleAfterburnerVisual.length(visualBurnerLength, getAfterburnerVisualLevel(1.0F),
                isAfterburnerActive());
        previousLandingGearDeployment = landingGearDeployment;
        float gearTarget = entityData.get(GEAR_RETRACTED) ? 0.0F : 1.0F;
        // Moves at most 1/24 per tick. Going from 1.0 to 0.0 takes 24 ticks, and a reversal
        // partway through continues from the current value.
        landingGearDeployment = Mth.approach(landingGearDeployment, gearTarget, 1.0F / GEAR_ANIMATION_TICKS);

        // With no rider the input is 0, so the surfaces ease back to neutral. The rudder reuses
        // the roll input.
        float authorityRollPressure = isVehicle()
                ? FighterControlSurfaces.input(pressingInterpolatedX.getSmooth(1.0F))
                : 0.0F;
        float authorityPitchPressure = isVehicle()
                ? FighterControlSurfaces.input(pressingInterpolatedZ.getSmooth(1.0F))
                : 0.0F;
        visualRollControl.update(authorityRollPressure);
        visualPitchControl.update(authorityPitchPressure);
        visualRudderControl.update(authorityRollPressure);
        if (level().isClientSide) {
            previousWheelTravel = wheelTravel;
            // Wheels only turn when grounded with the gear more than 95% out. Travel is the
            // horizontal velocity projected on the nose direction, so rolling backwards reduces
            // it.
            if (onGround() && landingGearDeployment > 0.95F) {
                Vector3f forward = getForwardDirection();
                Vec3 motion = getDeltaMovement();
                wheelTravel += motion.x * forward.x() + motion.z * forward.z();
            }
            emitIdleExhaust();
        }
    }

    private void updateAfterburnerState() {
        F15CConfig configuration = F15CConfig.get();
        boolean active = entityData.get(AFTERBURNER);
        float power = getEnginePower();
        // Hysteresis: the burner turns off at or below the deactivate power and turns on at or
        // above the activate power. Between the two thresholds it keeps its previous state. For
        // example, with thresholds of 0.8 and 0.9, a power of 0.85 leaves the flag as it was.
        if (!configuration.afterburnerEnabled || !isVehicle() || power <= configuration.afterburnerDeactivatePower) {
            active = false;
        } else if (!active && power >= configuration.afterburnerActivatePower) {
            active = true;
        }

        // The synced value is written only when it actually changes.
        if (active != entityData.get(AFTERBURNER)) {
            entityData.set(AFTERBURNER, active);
        }
    }

    @Override
    protected void updateController() {
        // With no rider the native controller and afterburner thrust are both skipped.
        if (!isVehicle()) {
            return;
        }
        boolean supported = hasWheelSupport();
        // Speed and pitch are captured before the native controller runs, so the ground pitch is
        // computed from the state before this tick.
        double horizontalSpeed = getDeltaMovement().horizontalDistance();
        float groundPitch = getXRot();
        // Force the native controller through the same contact state.
        setOnGround(supported);
        super.updateController();
        // On the wheels, unless the companion controls pitch, the native pitch is replaced by a
        // ground result. That result is built from the prior pitch, the clamped stick, the
        // horizontal speed and the profile-scaled rotation rate. Roll is zeroed as well.
        if (supported && !FighterCompanionCompat.sample(this).controlsPitch()) {
            setXRot(F15GroundControl.pitch(groundPitch,
                    Mth.clamp(pressingInterpolatedZ.getSmooth(), -1.0F, 1.0F),
                    (float) horizontalSpeed,
                    F15CConfig.get().groundRotationSpeed * FighterProfile.SUPER_HORNET.groundRotationRatio));
            setZRot(0.0F);
            prevRoll = 0.0F;
        }
        // Runs after the native controller, so the extra thrust is added on top of the velocity
        // the controller produced.
        applyAfterburnerThrust();
    }

    private boolean hasWheelSupport() {
        // Probes 0.7 below a point 0.25 above the entity. Native ground contact only counts when
        // clearance is at most 0.2.
        double clearance = getGroundClearance(0.7);
        return F15GroundControl.supported(onGround() && clearance <= 0.2,
                landingGearDeployment, getDeltaMovement().y, clearance);
    }

    private void settleSupportedWheels() {
        if (!hasWheelSupport()) {
            return;
        }
        // Roll is always cleared while supported. Pitch is only cleared below the ground rotation
        // speed, and xRotO is cleared too so rendering does not interpolate from the old pitch.
        setZRot(0.0F);
        prevRoll = 0.0F;
        if (!FighterCompanionCompat.sample(this).controlsPitch()
                && getDeltaMovement().horizontalDistance()
                <= F15CConfig.get().groundRotationSpeed * FighterProfile.SUPER_HORNET.groundRotationRatio) {
            setXRot(0.0F);
            xRotO = 0.0F;
        }
    }

    @Override
    public void toggleLandingGear(Player player) {
        // Only the server acts, only for the controlling passenger, and with a 6-tick cooldown
        // between toggles.
        if (level().isClientSide || player != getControllingPassenger() || tickCount - lastGearToggleTick < 6) {
            return;
        }
        lastGearToggleTick = tickCount;
        boolean wasRetracted = entityData.get(GEAR_RETRACTED);
        // Lowering the gear is never blocked. Retracting is checked against wheel support and
        // clearance, and a refused retraction shows the ground-lock message instead.
        if (!wasRetracted && !EagleGearControl.canRetract(hasWheelSupport(), getGroundClearance(0.7))) {
            player.displayClientMessage(Component.translatable("message.f15c.gear_ground_lock"), true);
            return;
        }
        entityData.set(GEAR_RETRACTED, !wasRetracted);

        // The message describes the new state: if the gear was retracted, it is now down.
        player.displayClientMessage(Component.translatable(wasRetracted ? "message.f15c.gear_down" : "message.f15c.gear_up"), true);
    }

    @Override
    public boolean isGearRetracted() {
        return entityData.get(GEAR_RETRACTED);
    }

    @Override
    public void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> dataValues) {
        super.onSyncedDataUpdated(dataValues);
        // When the snapshot accepts, both deployment values jump to the logical gear state, so the
        // client does not ease from the default 1.0.
        if (gearInitialSnapshot.accept(level().isClientSide, entityData.get(GEAR_SNAPSHOT_READY))) {
            landingGearDeployment = previousLandingGearDeployment = isGearRetracted() ? 0.0F : 1.0F;
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag compoundTag) {
        super.addAdditionalSaveData(compoundTag);
        // Save actual logical state, not the transient animation position.
        compoundTag.putBoolean("SuperHornetGearRetracted", isGearRetracted());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag compoundTag) {
        super.readAdditionalSaveData(compoundTag);
        // A missing key reads as false, so older saves load with the gear down.
        boolean retracted = compoundTag.getBoolean("SuperHornetGearRetracted");
        entityData.set(GEAR_RETRACTED, retracted);
        // The animation is snapped rather than eased, so a loaded aircraft shows its saved gear
        // position at once.
        landingGearDeployment = previousLandingGearDeployment = retracted ? 0.0F : 1.0F;
    }

    /**
     * Returns the gap below the entity's position. The ray starts 0.25 up, and that 0.25 is
     * subtracted from the hit distance. For example, with depth 0.7 and a hit 0.3 below the
     * position: 0.55 - 0.25 = 0.3. A miss gives infinity, and a hit above the position gives 0.
     */
    private double getGroundClearance(double wheelProbeDepth) {
        Vec3 start = position().add(0.0, 0.25, 0.0);
        Vec3 end = start.add(0.0, -wheelProbeDepth, 0.0);
        BlockHitResult hit = level().clip(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() == HitResult.Type.MISS) {
            return Double.POSITIVE_INFINITY;
        }
        return Math.max(0.0, start.y - hit.getLocation().y - 0.25);
    }

    private void applyAfterburnerThrust() {
        // Uses the average of both nozzle ramps at the full tick; a level at or below 0.001 adds
        // nothing.
        float level = getCombinedAfterburnerLevel(1.0F);
        if (level <= 0.001F) {
            return;
        }

        F15CConfig configuration = F15CConfig.get();
        // The extra speed is power squared times the engine-speed stat times (multiplier - 1)
        // times level times the takeoff factor, so a multiplier of 1 adds none. For example, power
        // 0.5, stat 1, multiplier 1.5 and the other factors at 1 give 0.25 * 0.5 = 0.125. The
        // upward factor only scales the vertical part while the nose points up.
        float enginePower = (float) (Math.pow(getEnginePower(), 2.0) * getProperties().get(VehicleStat.ENGINE_SPEED));
        FighterCompanionCompat.TakeoffPolicy takeoff = FighterCompanionCompat.sample(this);
        float extraSpeedRate = enginePower
                * (configuration.afterburnerThrustMultiplier - 1.0F)
                * level * takeoff.thrustFactor();
        Vector3f extraForward = getForwardDirection().mul(extraSpeedRate);
        if (extraForward.y() > 0.0F) {
            extraForward.y *= takeoff.upwardFactor();
        }
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.add(extraForward.x(), extraForward.y(), extraForward.z()));
    }

    @Override
    public float consumeFuel(float fuelRate) {
        // The drop-tank helper gets the requested rate first, and the rate it returns is what the
        // native tank is charged.
        float reducedRate = FighterDropTank.consume(this, fuelRate, this.random);
        return super.consumeFuel(reducedRate);
    }

    @Override
    public float getFuelUtilization() {
        float nativeUtilization = super.getFuelUtilization();
        if (!level().isClientSide) {
            entityData.set(RESERVE_FUEL, FighterDropTank.fuel(FighterDropTank.installed(this)));
        }
        // Any reserve fuel makes the gauge report full; otherwise the native value is shown.
        return entityData.get(RESERVE_FUEL) > 0 ? 1.0F : nativeUtilization;
    }

    @Override
    public boolean isFuelLow() {
        // Clients read the synced reserve and the server reads the tank directly. Fuel counts as
        // low only if the reserve is 900 or less and the native check also says low.
        int reserve = level().isClientSide
                ? entityData.get(RESERVE_FUEL) : FighterDropTank.fuel(FighterDropTank.installed(this));
        return reserve <= 900 && super.isFuelLow();
    }

    @Override
    public float getFuelConsumption() {
        float baseConsumption = super.getFuelConsumption();
        // Interpolates from 1 toward the configured multiplier by the burner level; level 0.5 with
        // multiplier 3 gives 2.
        float afterburnerMultiplier = Mth.lerp(getCombinedAfterburnerLevel(1.0F), 1.0F,
                F15CConfig.get().afterburnerFuelMultiplier);
        return baseConsumption * afterburnerMultiplier;
    }

    private void emitIdleExhaust() {
        F15CConfig configuration = F15CConfig.get();
        // Idle smoke only appears with the burner off, on every 7th tick, within particle range,
        // above 0.05 power, and with a positive density.
        if (isAfterburnerActive() || tickCount % 7 != 0 || !isWithinParticleRange() || getEnginePower() <= 0.05F
                || configuration.exhaustParticleDensity <= 0) {
            return;
        }
        var matrix = getVehicleTransform();
        var normalMatrix = getVehicleNormalTransform();
        Vec3 velocity = getDeltaMovement();
        // Emits one puff per mirrored nozzle with up to ±0.02 jitter. The aircraft's velocity is
        // added so the smoke keeps pace with it.
        for (float localX : new float[] { -NOZZLE_X, NOZZLE_X }) {
            Vector4f nozzle = transformPosition(matrix, localX, NOZZLE_Y, -6.720793F);
            Vector3f idleSpeed = transformVector(normalMatrix, 0.0F, 0.0F, -0.055F);
            double spreadX = (random.nextDouble() - 0.5) * 0.04;
            double spreadY = (random.nextDouble() - 0.5) * 0.04;
            level().addParticle(ParticleTypes.SMOKE, nozzle.x() + spreadX, nozzle.y() + spreadY, nozzle.z(),
                    idleSpeed.x() + velocity.x, idleSpeed.y() + velocity.y,
                    idleSpeed.z() + velocity.z);
        }
    }

    @Override
    public boolean isAfterburnerActive() {
        return entityData.get(AFTERBURNER);
    }

    /** Normalized left nozzle heat, smoothed independently from the right nozzle. */
    public float getLeftAfterburnerLevel(float partialTicks) {
        // The partial tick is clamped to 0..1 before sampling, as in the other visual getters.
        return leftAfterburnerRamp.getSmooth(EagleHandling.clamp(partialTicks, 0.0F, 1.0F));
    }

    /** Normalized right nozzle heat, smoothed independently from the left nozzle. */
    public float getRightAfterburnerLevel(float partialTicks) {
        return rightAfterburnerRamp.getSmooth(EagleHandling.clamp(partialTicks, 0.0F, 1.0F));
    }

    @Override
    public float getAfterburnerVisualLevel(float tickDelta) {
        return exhaustEnvelope.sample(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
    }

    @Override
    public float getAfterburnerVisualLength(float tickDelta) {
        float clamped = EagleHandling.clamp(tickDelta, 0.0F, 1.0F);
        return Mth.lerp(clamped, previousVisualBurnerLength, visualBurnerLength);
    }

    @Override
    public float getLandingGearDeployment(float partialTicks) {
        float clamped = EagleHandling.clamp(partialTicks, 0.0F, 1.0F);
        return Mth.lerp(clamped, previousLandingGearDeployment, landingGearDeployment);
    }

    @Override
    public float getWheelRotation(float partialTicks, float wheelRadius) {
        // A zero, negative or non-finite radius returns 0 instead of dividing by it.
        if (!Float.isFinite(wheelRadius) || wheelRadius <= 0.0F) {
            return 0.0F;
        }
        double travel = Mth.lerp(EagleHandling.clamp(partialTicks, 0.0F, 1.0F),
                previousWheelTravel, wheelTravel);
        if (!Double.isFinite(travel)) {
            return 0.0F;
        }
        // The angle is travel divided by radius, modulo 2π; Java's remainder keeps the sign of the
        // travel. For example, travel 10 and radius 0.5 give 20 rad, which is about 1.15 after the
        // remainder.
        return (float) (travel / wheelRadius % (Math.PI * 2.0D));
    }

    @Override
    public float getVisualRollControl(float partialTicks) {
        return visualRollControl.getSmooth(EagleHandling.clamp(partialTicks, 0.0F, 1.0F));
    }

    @Override
    public float getVisualPitchControl(float partialTicks) {
        return visualPitchControl.getSmooth(EagleHandling.clamp(partialTicks, 0.0F, 1.0F));
    }

    @Override
    public float getVisualRudderControl(float partialTicks) {
        return visualRudderControl.getSmooth(EagleHandling.clamp(partialTicks, 0.0F, 1.0F));
    }

    /**
     * The average of the two ramps, used for thrust, fuel consumption and engine pitch.
     */
    private float getCombinedAfterburnerLevel(float partialTicks) {
        return (getLeftAfterburnerLevel(partialTicks) + getRightAfterburnerLevel(partialTicks)) * 0.5F;
    }

    protected SoundEvent getEngineStartSound() {
        // Written as !(volume > 0) so that a NaN volume also selects silence.
        if (!F15CConfig.get().engineSoundsEnabled || !(F15CConfig.get().engineSoundVolume > 0.0F)) {
            return ModernFightersSounds.SILENCE.get();
        }
        return ModernFightersSounds.START.get();
    }

    /**
     * The looping engine sound is always silent, with a volume of 0, whatever the engine state.
     */
    protected SoundEvent getEngineSound() {
        return ModernFightersSounds.SILENCE.get();
    }

    protected float getEngineVolume() {
        return 0.0F;
    }

    protected float getEnginePitch() {
        // Idle gives 0.48; full power with a full burner gives 0.48 + 0.32 + 0.12 = 0.92.
        return 0.48F + getEnginePower() * 0.32F + getCombinedAfterburnerLevel(1.0F) * 0.12F;
    }

    protected float getEngineReactionSpeed() {
        return FighterProfile.SUPER_HORNET.engineSpoolSteps;
    }

    protected float getBaseTrailWidth(Matrix4f wingMatrix, int trailIndex, TrailDescriptor descriptor) {
        // No wing trails on the wheels or within 1 block of the ground. The width input is (speed
        // - 0.8) / 0.55 using the larger of the two speeds, so 0.8 maps to 0 and 1.35 maps to 1,
        // before scaling by 0.65.
        if (hasWheelSupport() || getGroundClearance(1.5) < 1.0) {
            return 0.0F;
        }
        double speed = Math.max(getDeltaMovement().length(), getSpeedVector().length());
        return EagleHandling.smooth(((float) speed - 0.8F) / 0.55F) * 0.65F;
    }

    public double getZoom() {
        return FighterProfile.SUPER_HORNET.cameraDistance;
    }
}
