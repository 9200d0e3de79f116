/*
 * Flies a twin-engine fighter on top of the aircraft library's airplane entity, adding an
 * afterburner, retractable landing gear, drop-tank fuel and ground handling. The server decides
 * afterburner, gear and reserve-fuel state and shares it through synced entity data. Each tick,
 * both sides then ease ramps, gear travel and control-surface values from that data so the
 * renderer can interpolate them with a tick delta. `updateController` applies ground pitch and
 * extra afterburner thrust after the library's own controller. Saved NBT restores gear position
 * with no animation, and the first client sync snaps the gear to its current state.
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

public final class TyphoonEntity extends AirplaneEntity implements ManualGearAircraft, ReferenceFlightState {
    /**
     * Full gear travel takes this many ticks, because `tick` moves the deployment by 1/24 each
     * tick.
     */
    private static final float GEAR_ANIMATION_TICKS = 24.0F;

    private static final boolean REFERENCE_ANCHORS_VERIFIED = true;
    /**
     * Half the spacing between the two nozzles; `emitIdleExhaust` mirrors it to get the left and
     * right exhaust points.
     */
    private static final float NOZZLE_X = 0.3807116F;
    private static final float NOZZLE_Y = 1.8190501F;
    private static final float NOZZLE_Z = -5.3151160F;

    /**
     * Set only on the server by `updateAfterburnerState`; clients read it for ramps, exhaust
     * visuals and engine pitch.
     */
    private static final EntityDataAccessor<Boolean> AFTERBURNER =
            SynchedEntityData.defineId(TyphoonEntity.class, EntityDataSerializers.BOOLEAN);

    private static final EntityDataAccessor<Boolean> GEAR_RETRACTED =
            SynchedEntityData.defineId(TyphoonEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Server copy of the installed drop-tank fuel, so clients can answer the fuel-utilization and
     * low-fuel checks without reading the inventory.
     */
    private static final EntityDataAccessor<Integer> RESERVE_FUEL =
            SynchedEntityData.defineId(TyphoonEntity.class, EntityDataSerializers.INT);

    /**
     * Defined false and set true by the server constructor, so a client sees true only once server
     * data has arrived.
     */
    private static final EntityDataAccessor<Boolean> GEAR_SNAPSHOT_READY =
            SynchedEntityData.defineId(TyphoonEntity.class, EntityDataSerializers.BOOLEAN);

    private final InterpolatedFloat leftAfterburnerRamp = new InterpolatedFloat(14.0F);
    private final InterpolatedFloat rightAfterburnerRamp = new InterpolatedFloat(14.0F);
    private final InterpolatedFloat visualRollControl = new InterpolatedFloat(8.0F);
    private final InterpolatedFloat visualPitchControl = new InterpolatedFloat(8.0F);
    private final InterpolatedFloat visualRudderControl = new InterpolatedFloat(14.0F);
    /**
     * Starting at -20 lets the first toggle pass the 6-tick debounce even at tickCount 0, because
     * 0 - (-20) = 20.
     */
    private int lastGearToggleTick = -20;
    /**
     * 1 means fully down and 0 fully up; the previous value is kept for render interpolation.
     */
    private float landingGearDeployment = 1.0F;
    private float previousLandingGearDeployment = 1.0F;
    private final FighterGearInitialSnapshot gearInitialSnapshot = new FighterGearInitialSnapshot();
    /**
     * Signed distance rolled along the nose direction, counted only on the client and only while
     * grounded with gear down.
     */
    private double wheelTravel;
    private double previousWheelTravel;
    private final JetExhaustEnvelope exhaustEnvelope = new JetExhaustEnvelope();
    private float visualBurnerLength;
    private float previousVisualBurnerLength;

    public TyphoonEntity(EntityType<? extends AircraftEntity> type, Level level) {
        super(type, level, true);
        // Only the server raises the ready flag, which clients later receive in a sync.
        if (!level.isClientSide) {
            entityData.set(GEAR_SNAPSHOT_READY, true);
        }

        // Ramp speed comes from config here and is reapplied every tick, so a config change takes
        // effect without respawning.
        int steps = F15CConfig.get().afterburnerRampTicks;
        leftAfterburnerRamp.setSteps(steps);
        rightAfterburnerRamp.setSteps(steps);
        visualRollControl.setSteps(8.0F);
        visualPitchControl.setSteps(8.0F);
        visualRudderControl.setSteps(14.0F);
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
        return F15CImmersiveAircraft.TYPHOON_ITEM.get();
    }

    @Override
    public void positionRider(Entity passenger, Entity.MoveFunction updater) {
        super.positionRider(passenger, updater);
        FighterPilotSeating.position(this, passenger, updater);
    }

    @Override
    public VehicleInventoryDescription getInventoryDescription() {
        return FighterWeaponSlots.restrict(super.getInventoryDescription());
    }

    @Override
    public void tick() {
        // Drop-tank and weapon-slot upkeep runs before physics. Wheels are settled both before and
        // after `super.tick()`, so the parent's movement cannot leave roll or a low-speed pitch on
        // a supported aircraft.
        FighterDropTank.refill(this);
        FighterWeaponSlots.ejectUnsupported(this);
        settleSupportedWheels();
        super.tick();
        settleSupportedWheels();

        if (!level().isClientSide) {
            updateAfterburnerState();
            entityData.set(RESERVE_FUEL, FighterDropTank.fuel(FighterDropTank.installed(this)));
        }

        int steps = F15CConfig.get().afterburnerRampTicks;
        leftAfterburnerRamp.setSteps(steps);
        rightAfterburnerRamp.setSteps(steps);
        // Both ramps chase the synced flag, so a client eases toward the server's decision instead
        // of switching instantly.
        float target = isAfterburnerActive() ? 1.0F : 0.0F;
        leftAfterburnerRamp.update(target);
        rightAfterburnerRamp.update(target);
        exhaustEnvelope.tick(isAfterburnerActive());
        previousVisualBurnerLength = visualBurnerLength;
        visualBurnerLength = EagleAfterburnerVisual.length(
                visualBurnerLength, getAfterburnerVisualLevel(1.0F), isAfterburnerActive());
        previousLandingGearDeployment = landingGearDeployment;
        // Gear eases toward 0 when retracted and 1 when down. From 1.0 it reaches 0 after 24 ticks
        // at 1/24 per tick.
        float gearTarget = entityData.get(GEAR_RETRACTED) ? 0.0F : 1.0F;
        landingGearDeployment = Mth.approach(landingGearDeployment, gearTarget, 1.0F / GEAR_ANIMATION_TICKS);
        // Without a passenger the control surfaces return to neutral.
        float rollTarget = isVehicle() ? FighterControlSurfaces.input(pressingInterpolatedX.getSmooth(1.0F)) : 0.0F;
        float pitchTarget = isVehicle() ? FighterControlSurfaces.input(pressingInterpolatedZ.getSmooth(1.0F)) : 0.0F;
        visualRollControl.update(rollTarget);
        visualPitchControl.update(pitchTarget);
        visualRudderControl.update(rollTarget);
        if (level().isClientSide) {
            previousWheelTravel = wheelTravel;
            if (onGround() && landingGearDeployment > 0.95F) {
                Vector3f forward = getForwardDirection();
                Vec3 velocity = getDeltaMovement();
                // Dot product of horizontal velocity with the nose direction, so rolling backward
                // lowers the total and spins the wheels in reverse.
                wheelTravel += velocity.x * forward.x() + velocity.z * forward.z();
            }
            emitIdleExhaust();
        }
    }

    /**
     * Uses hysteresis: the burner turns off at or below the deactivate power, and turns on only at
     * or above the activate power. Between the two it keeps its state. With activate 0.9 and
     * deactivate 0.8, power 0.85 leaves it as it was. Disabling it in config or having no
     * passenger forces it off.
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

        // Writes only when the value changes.
        if (active != entityData.get(AFTERBURNER)) {
            entityData.set(AFTERBURNER, active);
        }
    }

    @Override
    protected void updateController() {
        // With no passenger the parent controller and afterburner thrust are both skipped.
        if (!isVehicle()) {
            return;
        }

        boolean grounded = hasWheelSupport();
        double groundSpeed = getDeltaMovement().horizontalDistance();
        float previousPitch = getXRot();
        // Ground state is replaced with the wheel-support result before the parent controller
        // runs, so the parent sees the aircraft as grounded only when the wheels carry it.
        setOnGround(grounded);
        super.updateController();
        // On wheels, pitch comes from the ground-pitch helper using stick input clamped to [-1,
        // 1], ground speed and the type's scaled rotation speed, unless the companion policy owns
        // pitch. Roll is then forced level.
        if (grounded && !FighterCompanionCompat.sample(this).controlsPitch()) {
            setXRot(F15GroundControl.pitch(
                    previousPitch, Mth.clamp(pressingInterpolatedZ.getSmooth(), -1.0F, 1.0F),
                    (float) groundSpeed,
                    F15CConfig.get().groundRotationSpeed * FighterProfile.TYPHOON.groundRotationRatio));
            setZRot(0.0F);
            prevRoll = 0.0F;
        }
        applyAfterburnerThrust();
    }

    private boolean hasWheelSupport() {
        // Probes 0.7 below a point 0.25 above the entity. Clearance is therefore infinite or
        // between 0 and 0.45.
        double clearance = getGroundClearance(0.7);
        return F15GroundControl.supported(
                onGround() && clearance <= 0.2, landingGearDeployment,
                getDeltaMovement().y, clearance);
    }

    private void settleSupportedWheels() {
        if (!hasWheelSupport()) {
            return;
        }
        setZRot(0.0F);
        prevRoll = 0.0F;
        if (!FighterCompanionCompat.sample(this).controlsPitch()) {
            // Below the ground-rotation speed, pitch and its previous value are both zeroed so the
            // nose sits flat with no interpolated swing. Faster rolls keep their pitch for
            // rotation.
            if (getDeltaMovement().horizontalDistance() <= F15CConfig.get().groundRotationSpeed * FighterProfile.TYPHOON.groundRotationRatio) {
                setXRot(0.0F);
                xRotO = 0.0F;
            }
        }
    }

    @Override
    public void toggleLandingGear(Player pilot) {
        // Only the server acts, and only for the pilot in control.
        if (level().isClientSide || pilot != getControllingPassenger()) {
            return;
        }

        // Ignores toggles less than 6 ticks after the last accepted one.
        if (tickCount - lastGearToggleTick < 6) {
            return;
        }
        lastGearToggleTick = tickCount;

        boolean retracted = entityData.get(GEAR_RETRACTED);
        double groundDistance = getGroundClearance(0.7);
        // Only retraction is guarded; lowering the gear is always allowed.
        if (!retracted && !EagleGearControl.canRetract(hasWheelSupport(), groundDistance)) {
            pilot.displayClientMessage(Component.translatable("message.f15c.gear_ground_lock"), true);
            return;
        }
        entityData.set(GEAR_RETRACTED, !retracted);
        pilot.displayClientMessage(Component.translatable(
                retracted ? "message.f15c.gear_down" : "message.f15c.gear_up"), true);
    }

    @Override
    public boolean isGearRetracted() {
        return entityData.get(GEAR_RETRACTED);
    }

    @Override
    public void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values) {
        super.onSyncedDataUpdated(values);
        // Each time `accept` returns true, client gear jumps straight to its synced end state, so
        // a freshly loaded aircraft does not animate its gear.
        if (gearInitialSnapshot.accept(level().isClientSide, entityData.get(GEAR_SNAPSHOT_READY))) {
            landingGearDeployment = previousLandingGearDeployment = isGearRetracted()
                    ? 0.0F : 1.0F;
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("TyphoonGearRetracted", isGearRetracted());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        boolean retracted = tag.getBoolean("TyphoonGearRetracted");
        entityData.set(GEAR_RETRACTED, retracted);
        // Loaded gear is placed at its end position with previous and current values equal, so
        // nothing animates after load.
        landingGearDeployment = previousLandingGearDeployment = retracted
                ? 0.0F : 1.0F;
    }

    /**
     * Casts a collider ray downward, ignoring fluids, from 0.25 above the entity's position. It
     * returns the distance below the position, never negative, or infinity on a miss. With maximum
     * 0.7 and a hit 0.5 below the start, clearance is 0.5 - 0.25 = 0.25.
     */
    private double getGroundClearance(double maximumDistance) {
        Vec3 start = position().add(0.0, 0.25, 0.0);
        Vec3 end = start.add(0.0, -maximumDistance, 0.0);
        BlockHitResult hit = level().clip(new ClipContext(
                start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() == HitResult.Type.MISS) {
            return Double.POSITIVE_INFINITY;
        }
        return Math.max(0.0, start.y - hit.getLocation().y - 0.25);
    }

    private void applyAfterburnerThrust() {
        float ramp = getCombinedAfterburnerLevel(1.0F);
        // Near-zero ramp adds nothing, which lets the trailing end of a ramp-down stop.
        if (ramp <= 0.001F) {
            return;
        }

        F15CConfig config = F15CConfig.get();
        // Extra thrust is base thrust times the multiplier's excess over 1, the ramp and the
        // takeoff factor. With power 1, engine speed s, multiplier 1.5, ramp 0.5 and factor 1, it
        // adds 0.25 s along the nose.
        float baseThrust = (float) (Math.pow(getEnginePower(), 2)
                * getProperties().get(VehicleStat.ENGINE_SPEED));
        FighterCompanionCompat.TakeoffPolicy takeoff = FighterCompanionCompat.sample(this);
        float extraThrust = baseThrust
                * (config.afterburnerThrustMultiplier - 1.0F) * ramp
                * takeoff.thrustFactor();
        Vector3f direction = getForwardDirection().mul(extraThrust);
        // Only an upward component is scaled by the takeoff policy; diving thrust is left
        // unchanged.
        if (direction.y() > 0.0F) {
            direction.y *= takeoff.upwardFactor();
        }
        setDeltaMovement(getDeltaMovement().add(direction.x(), direction.y(), direction.z()));
    }

    @Override
    public float consumeFuel(float consumption) {
        // Consumption first goes through the drop-tank helper, and what it returns is charged to
        // the internal tank.
        return super.consumeFuel(FighterDropTank.consume(this, consumption, random));
    }

    @Override
    public float getFuelUtilization() {
        float nativeFuel = super.getFuelUtilization();
        if (!level().isClientSide) {
            // The server refreshes the synced reserve here too, so a read straight after
            // consumption is current.
            entityData.set(RESERVE_FUEL, FighterDropTank.fuel(FighterDropTank.installed(this)));
        }
        // While any reserve remains the gauge reads full; otherwise it shows the internal tank.
        return entityData.get(RESERVE_FUEL) > 0 ? 1.0F : nativeFuel;
    }

    @Override
    public boolean isFuelLow() {
        // A client has only the synced value, while the server reads the installed tank directly.
        int reserve = level().isClientSide
                ? entityData.get(RESERVE_FUEL) : FighterDropTank.fuel(FighterDropTank.installed(this));
        // Warns only when the reserve is at or under 900 and the internal tank is also low.
        return reserve <= 900 && super.isFuelLow();
    }

    @Override
    public float getFuelConsumption() {
        float normal = super.getFuelConsumption();
        // Consumption scales from 1x with the burner off to the configured multiplier at full
        // ramp. Half ramp with multiplier 3 gives 2x.
        float multiplier = Mth.lerp(getCombinedAfterburnerLevel(1.0F),
                1.0F, F15CConfig.get().afterburnerFuelMultiplier);
        return normal * multiplier;
    }

    private void emitIdleExhaust() {
        F15CConfig config = F15CConfig.get();
        // Smoke appears on every seventh tick only with the burner off, the engine above 0.05
        // power, the aircraft in particle range and a positive density setting. Density works here
        // only as an on/off switch.
        if (isAfterburnerActive() || tickCount % 7 != 0 || !isWithinParticleRange()
                || getEnginePower() <= 0.05F || config.exhaustParticleDensity <= 0) {
            return;
        }

        Matrix4f transform = getVehicleTransform();
        Matrix3f normalTransform = getVehicleNormalTransform();
        Vec3 vehicleVelocity = getDeltaMovement();
        for (float x : new float[]{-NOZZLE_X, NOZZLE_X}) {
            Vector4f position = transformPosition(
                    transform,
                    x, NOZZLE_Y, -5.355116F);
            // A small rearward push in aircraft space plus the aircraft's own velocity keeps the
            // smoke leaving the nozzles instead of being overtaken.
            Vector3f exhaust = transformVector(normalTransform, 0.0F, 0.0F, -0.055F);
            // Adds up to 0.02 of random offset on x and y.
            double jitterX = (random.nextDouble() - 0.5) * 0.04;
            double jitterY = (random.nextDouble() - 0.5) * 0.04;
            level().addParticle(ParticleTypes.SMOKE,
                    position.x() + jitterX,
                    position.y() + jitterY,
                    position.z(),
                    exhaust.x() + vehicleVelocity.x,
                    exhaust.y() + vehicleVelocity.y,
                    exhaust.z() + vehicleVelocity.z);
        }
    }

    @Override
    public boolean isAfterburnerActive() {
        return entityData.get(AFTERBURNER);
    }

    public float getLeftAfterburnerLevel(float tickDelta) {
        return leftAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
    }

    public float getRightAfterburnerLevel(float tickDelta) {
        return rightAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
    }

    @Override
    public float getAfterburnerVisualLevel(float tickDelta) {
        return exhaustEnvelope.sample(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
    }

    @Override
    public float getAfterburnerVisualLength(float tickDelta) {
        return Mth.lerp(EagleHandling.clamp(tickDelta, 0.0F, 1.0F),
                previousVisualBurnerLength, visualBurnerLength);
    }

    @Override
    public float getLandingGearDeployment(float tickDelta) {
        return Mth.lerp(EagleHandling.clamp(tickDelta, 0.0F, 1.0F),
                previousLandingGearDeployment, landingGearDeployment);
    }

    @Override
    public float getWheelRotation(float tickDelta, float radius) {
        // A NaN, infinite, zero or negative radius gives no rotation instead of a division
        // problem.
        if (Float.isFinite(radius) && !(radius <= 0.0F)) {
            double travel = Mth.lerp(EagleHandling.clamp(tickDelta, 0.0F, 1.0F),
                    previousWheelTravel, wheelTravel);
            if (!Double.isFinite(travel)) {
                return 0.0F;
            }
            // Wrap the rolled distance to a single wheel turn.
            return (float) (travel / radius % (Math.PI * 2.0));
        }
        return 0.0F;
    }

    @Override
    public float getVisualRollControl(float tickDelta) {
        return visualRollControl.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
    }

    @Override
    public float getVisualPitchControl(float tickDelta) {
        return visualPitchControl.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
    }

    @Override
    public float getVisualRudderControl(float tickDelta) {
        return visualRudderControl.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
    }

    private float getCombinedAfterburnerLevel(float tickDelta) {
        // Mean of the two ramps, used for thrust, fuel use and engine pitch.
        return (getLeftAfterburnerLevel(tickDelta) + getRightAfterburnerLevel(tickDelta)) * 0.5F;
    }

    protected SoundEvent getEngineStartSound() {
        // The start sound plays only when engine sounds are enabled with volume above zero;
        // otherwise the silent event is used.
        return F15CConfig.get().engineSoundsEnabled
                && F15CConfig.get().engineSoundVolume > 0.0F
                ? ModernFightersSounds.START.get()
                : ModernFightersSounds.SILENCE.get();
    }

    /**
     * The engine loop is silenced with zero volume.
     */
    protected SoundEvent getEngineSound() {
        return ModernFightersSounds.SILENCE.get();
    }

    protected float getEngineVolume() {
        return 0.0F;
    }

    protected float getEnginePitch() {
        // Pitch runs from 0.48 at idle to 0.80 at full power and 0.92 with full afterburner.
        return 0.48F + getEnginePower() * 0.32F + getCombinedAfterburnerLevel(1.0F) * 0.12F;
    }

    protected float getEngineReactionSpeed() {
        return FighterProfile.TYPHOON.engineSpoolSteps;
    }

    protected float getBaseTrailWidth(Matrix4f transform, int index, TrailDescriptor trail) {
        // No trails while on wheels or within 1.0 of the ground, using a 1.5 probe.
        if (hasWheelSupport() || getGroundClearance(1.5) < 1.0) {
            return 0.0F;
        }
        // Takes the larger of actual movement and the library's speed vector. Width input is 0 at
        // speed 0.8 and reaches 1 at 1.35, then is shaped by `smooth` and scaled to at most 0.65
        // when `smooth` caps at 1.
        double speed = Math.max(getDeltaMovement().length(), getSpeedVector().length());
        return EagleHandling.smooth(((float) speed - 0.8F) / 0.55F) * 0.65F;
    }

    public double getZoom() {
        return FighterProfile.TYPHOON.cameraDistance;
    }
}
