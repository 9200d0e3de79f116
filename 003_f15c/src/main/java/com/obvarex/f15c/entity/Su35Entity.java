/*
 * Extends the base airplane with an afterburner, manually toggled landing gear, drop-tank reserve
 * fuel and smoothed control-surface values for rendering. On each tick the server decides whether
 * the afterburner is engaged and publishes reserve fuel through synced data. Both sides then
 * advance the afterburner ramps, the exhaust envelope, the burner length, the gear deployment and
 * the visual stick values, each keeping a previous value that the tickDelta getters interpolate.
 * Gear state lives in synced data and NBT. hasWheelSupport drives ground handling: roll and pitch
 * are levelled around super.tick and in updateController, which then adds afterburner thrust on
 * top of the base controller.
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

public final class Su35Entity extends AirplaneEntity implements ManualGearAircraft, ReferenceFlightState {
    /**
     * tick moves landingGearDeployment by 1/24 per tick toward its target, so a full raise or
     * lower takes 24 ticks.
     */
    private static final float GEAR_ANIMATION_TICKS = 24F;
    private static final boolean REFERENCE_ANCHORS_VERIFIED = true;
    /**
     * Half the lateral spacing of the nozzles: emitIdleExhaust emits from -NOZZLE_X and +NOZZLE_X
     * at height NOZZLE_Y in vehicle-local space.
     */
    private static final float NOZZLE_X = 0.9184007F;
    private static final float NOZZLE_Y = 1.757019F;
    private static final float NOZZLE_Z = -6.9220557F;
    /**
     * Only updateAfterburnerState writes this, on the server; clients read the synced value.
     */
    private static final EntityDataAccessor<Boolean> AFTERBURNER =
            SynchedEntityData.defineId(Su35Entity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> GEAR_RETRACTED =
            SynchedEntityData.defineId(Su35Entity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Server-computed drop tank fuel, mirrored so that client-side isFuelLow and
     * getFuelUtilization can read it.
     */
    private static final EntityDataAccessor<Integer> RESERVE_FUEL =
            SynchedEntityData.defineId(Su35Entity.class, EntityDataSerializers.INT);
    /**
     * Defined false and set true only by the server-side constructor, so a client entity holds
     * false until the synced value arrives.
     */
    private static final EntityDataAccessor<Boolean> GEAR_SNAPSHOT_READY =
            SynchedEntityData.defineId(Su35Entity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Both ramps follow the same 0 or 1 target; the constructor and every tick overwrite their
     * steps from config, so 14 is only the initial value.
     */
    private final InterpolatedFloat leftAfterburnerRamp = new InterpolatedFloat(14F);
    private final InterpolatedFloat rightAfterburnerRamp = new InterpolatedFloat(14F);
    /**
     * Smoothed stick positions used to animate control surfaces; the rudder follows the roll
     * input.
     */
    private final InterpolatedFloat visualRollControl = new InterpolatedFloat(8F);
    private final InterpolatedFloat visualPitchControl = new InterpolatedFloat(8F);
    private final InterpolatedFloat visualRudderControl = new InterpolatedFloat(14F);
    /**
     * Starting at -20 lets the first toggle pass the 6-tick cooldown at once, since tickCount -
     * (-20) = 20.
     */
    private int lastGearToggleTick = -20;
    /**
     * 1 means fully down and 0 fully retracted; the previous value is kept for render
     * interpolation.
     */
    private float landingGearDeployment = 1F;
    private float previousLandingGearDeployment = 1F;
    // Lets the client snap the gear to its first synced state instead of animating it.
    private final FighterGearInitialSnapshot gearInitialSnapshot = new FighterGearInitialSnapshot();
    /**
     * Client-only forward distance rolled on the ground, turned into a wheel angle by
     * getWheelRotation.
     */
    private double wheelTravel;
    private double previousWheelTravel;
    private final JetExhaustEnvelope exhaustEnvelope = new JetExhaustEnvelope();
    private float visualBurnerLength;
    private float previousVisualBurnerLength;

    public Su35Entity(EntityType<? extends AircraftEntity> entityType, Level level) {
        super(entityType, level, true);
        // Only the server marks the gear snapshot ready; clients learn it through sync.
        if (!level.isClientSide) {
            entityData.set(GEAR_SNAPSHOT_READY, true);
        }
        int ramp = F15CConfig.get().afterburnerRampTicks;
        leftAfterburnerRamp.setSteps(ramp);
        rightAfterburnerRamp.setSteps(ramp);
        visualRollControl.setSteps(8F);
        visualPitchControl.setSteps(8F);
        visualRudderControl.setSteps(14F);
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
        return F15CImmersiveAircraft.SU35_ITEM.get();
    }

    @Override
    public void positionRider(Entity passenger, Entity.MoveFunction callback) {
        super.positionRider(passenger, callback);
        FighterPilotSeating.position(this, passenger, callback);
    }

    @Override
    public VehicleInventoryDescription getInventoryDescription() {
        return FighterWeaponSlots.restrict(super.getInventoryDescription());
    }

    @Override
    public void tick() {
        // Tank refill and weapon ejection run before physics, so this tick already sees the
        // updated fuel and inventory.
        FighterDropTank.refill(this);
        FighterWeaponSlots.ejectUnsupported(this);
        // Wheels are settled both before and after super.tick, so roll and pitch are zeroed around
        // the base physics update.
        settleSupportedWheels();
        super.tick();
        settleSupportedWheels();
        if (!level().isClientSide) {
            updateAfterburnerState();
            entityData.set(RESERVE_FUEL, FighterDropTank.fuel(FighterDropTank.installed(this)));
        }
        // Config is re-read every tick, so a changed ramp length applies to existing aircraft.
        int steps = F15CConfig.get().afterburnerRampTicks;
        leftAfterburnerRamp.setSteps(steps);
        rightAfterburnerRamp.setSteps(steps);
        float value = isAfterburnerActive() ? 1F : 0F;
        leftAfterburnerRamp.update(value);
        rightAfterburnerRamp.update(value);
        exhaustEnvelope.tick(isAfterburnerActive());
        // The previous length is saved before the update so getAfterburnerVisualLength can
        // interpolate between ticks.
        previousVisualBurnerLength = visualBurnerLength;
        visualBurnerLength = EagleAfterburnerVisual.length(
                visualBurnerLength, getAfterburnerVisualLevel(1F), isAfterburnerActive());
        previousLandingGearDeployment = landingGearDeployment;
        // Example: retracting from 1 takes 24 steps of 1/24 each; Mth.approach never overshoots 0.
        float targetGear = entityData.get(GEAR_RETRACTED) ? 0F : 1F;
        landingGearDeployment = Mth.approach(landingGearDeployment, targetGear, 1F / GEAR_ANIMATION_TICKS);
        // Without a passenger the targets are 0, so the surfaces ease back to neutral.
        float rollTarget = isVehicle() ? FighterControlSurfaces.input(pressingInterpolatedX.getSmooth(1F)) : 0F;
        float pitchTarget = isVehicle() ? FighterControlSurfaces.input(pressingInterpolatedZ.getSmooth(1F)) : 0F;
        visualRollControl.update(rollTarget);
        visualPitchControl.update(pitchTarget);
        visualRudderControl.update(rollTarget);
        if (level().isClientSide) {
            previousWheelTravel = wheelTravel;
            // Travel grows only on the ground with the gear at least 95% down. It adds the
            // horizontal velocity's component along the nose, so rolling backward reduces it.
            if (onGround() && landingGearDeployment > 0.95F) {
                Vector3f forward = getForwardDirection();
                Vec3 movement = getDeltaMovement();
                wheelTravel += movement.x * forward.x() + movement.z * forward.z();
            }
            // Light smoke from the nozzles while the afterburner is off.
            emitIdleExhaust();
        }
    }

    /**
     * Uses hysteresis. Being disabled, having no rider or running at or below the deactivate power
     * forces it off. Power at or above the activate threshold turns it on. Power between the two
     * keeps the current state.
     */
    private void updateAfterburnerState() {
        F15CConfig config = F15CConfig.get();
        boolean engaged = entityData.get(AFTERBURNER);
        float power = getEnginePower();
        if (!config.afterburnerEnabled || !isVehicle() || power <= config.afterburnerDeactivatePower) {
            engaged = false;
        } else if (!engaged && power >= config.afterburnerActivatePower) {
            engaged = true;
        }
        if (engaged != entityData.get(AFTERBURNER)) {
            entityData.set(AFTERBURNER, engaged);
        }
    }

    @Override
    protected void updateController() {
        // With no passenger the controller does nothing, and no afterburner thrust is added.
        if (!isVehicle()) {
            return;
        }
        // Pitch and ground speed are captured before super.updateController so the ground pitch is
        // computed from pre-controller values; onGround is replaced by wheel support for the base
        // controller.
        boolean supported = hasWheelSupport();
        double groundSpeed = getDeltaMovement().horizontalDistance();
        float ownPitch = getXRot();
        setOnGround(supported);
        super.updateController();
        // On the wheels, unless the companion policy controls pitch, pitch comes from
        // F15GroundControl and roll is cleared, including prevRoll, so no interpolated roll
        // remains.
        if (supported && !FighterCompanionCompat.sample(this).controlsPitch()) {
            setXRot(F15GroundControl.pitch(ownPitch, Mth.clamp(pressingInterpolatedZ.getSmooth(), -1F, 1F),
                    (float) groundSpeed,
                    F15CConfig.get().groundRotationSpeed * FighterProfile.SUPER_FLANKER.groundRotationRatio));
            setZRot(0F);
            prevRoll = 0F;
        }
        applyAfterburnerThrust();
    }

    /**
     * Raw contact means onGround with no more than 0.2 below, probed over 0.7.
     * F15GroundControl.supported also weighs gear deployment, vertical speed and clearance.
     */
    private boolean hasWheelSupport() {
        double clearance = getGroundClearance(0.7);
        return F15GroundControl.supported(onGround() && clearance <= 0.2,
                landingGearDeployment, getDeltaMovement().y, clearance);
    }

    /**
     * When the wheels carry the aircraft roll is always cleared. Pitch and xRotO are zeroed only
     * when horizontal speed is at or below the ground rotation speed times the profile ratio and
     * the companion policy does not control pitch.
     */
    private void settleSupportedWheels() {
        if (!hasWheelSupport()) return;
        setZRot(0F);
        prevRoll = 0F;
        if (!FighterCompanionCompat.sample(this).controlsPitch()
                && getDeltaMovement().horizontalDistance()
                <= F15CConfig.get().groundRotationSpeed * FighterProfile.SUPER_FLANKER.groundRotationRatio) {
            setXRot(0F);
            xRotO = 0F;
        }
    }

    @Override
    public void toggleLandingGear(Player player) {
        // Only the server acts, only for the controlling passenger, with at least 6 ticks between
        // toggles.
        if (level().isClientSide || player != getControllingPassenger()
                || tickCount - lastGearToggleTick < 6) {
            return;
        }
        // The cooldown restarts even when the ground lock below refuses the retraction.
        lastGearToggleTick = tickCount;
        boolean retracted = entityData.get(GEAR_RETRACTED);
        // Only retraction can be refused; lowering the gear is always allowed.
        if (!retracted && !EagleGearControl.canRetract(hasWheelSupport(), getGroundClearance(0.7))) {
            player.displayClientMessage(Component.translatable("message.f15c.gear_ground_lock"), true);
            return;
        }
        entityData.set(GEAR_RETRACTED, !retracted);
        // The message follows the old state: if the gear was retracted it is now going down.
        player.displayClientMessage(Component.translatable(
                retracted ? "message.f15c.gear_down" : "message.f15c.gear_up"), true);
    }

    @Override
    public boolean isGearRetracted() {
        return entityData.get(GEAR_RETRACTED);
    }

    @Override
    public void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> dataValues) {
        super.onSyncedDataUpdated(dataValues);
        // When the snapshot accepts, both current and previous deployment jump to the synced gear
        // state, so no raise or lower animation plays.
        if (gearInitialSnapshot.accept(level().isClientSide, entityData.get(GEAR_SNAPSHOT_READY))) {
            landingGearDeployment = previousLandingGearDeployment = isGearRetracted() ? 0F : 1F;
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("SuperFlankerGearRetracted", isGearRetracted());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Loading sets current and previous deployment together, so the gear appears in its final
        // position.
        super.readAdditionalSaveData(tag);
        boolean retracted = tag.getBoolean("SuperFlankerGearRetracted");
        entityData.set(GEAR_RETRACTED, retracted);
        landingGearDeployment = previousLandingGearDeployment = retracted ? 0F : 1F;
    }

    /**
     * Casts a ray from 0.25 above the entity straight down against block colliders, ignoring
     * fluids. Example: at y=64 with a hit at 63.5, 64.25 - 63.5 - 0.25 = 0.5. A miss gives
     * infinity, so ground more than maxDistance - 0.25 below counts as no ground.
     */
    private double getGroundClearance(double maxDistance) {
        Vec3 position = position().add(0, 0.25, 0);
        Vec3 probeEnd = position.add(0, -maxDistance, 0);
        BlockHitResult hit = level().clip(new ClipContext(
                position, probeEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() == HitResult.Type.MISS) {
            return Double.POSITIVE_INFINITY;
        }
        return Math.max(0, position.y - hit.getLocation().y - 0.25);
    }

    /**
     * Adds thrust on top of the base engine, scaled by the average ramp level. Example: multiplier
     * 1.5 at half level gives 0.5 x 0.5 = 0.25 of the squared-power engine force, times the
     * takeoff thrust factor.
     */
    private void applyAfterburnerThrust() {
        float level = getCombinedAfterburnerLevel(1F);
        if (level <= 0.001F) return;
        F15CConfig config = F15CConfig.get();
        float enginePower = (float) (Math.pow(getEnginePower(), 2.0)
                * getProperties().get(VehicleStat.ENGINE_SPEED));
        FighterCompanionCompat.TakeoffPolicy takeoff = FighterCompanionCompat.sample(this);
        float thrustBonus = enginePower * (config.afterburnerThrustMultiplier - 1F) * level * takeoff.thrustFactor();
        Vector3f vector = getForwardDirection().mul(thrustBonus);
        // Only an upward component is scaled by the takeoff upward factor; a downward push stays
        // as computed.
        if (vector.y() > 0F) vector.y *= takeoff.upwardFactor();
        setDeltaMovement(getDeltaMovement().add(vector.x(), vector.y(), vector.z()));
    }

    @Override
    public float consumeFuel(float amount) {
        // The amount returned by FighterDropTank.consume, not the requested amount, reaches the
        // base tank.
        return super.consumeFuel(FighterDropTank.consume(this, amount, random));
    }

    @Override
    public float getFuelUtilization() {
        float nativeUtilization = super.getFuelUtilization();
        if (!level().isClientSide) {
            entityData.set(RESERVE_FUEL, FighterDropTank.fuel(FighterDropTank.installed(this)));
        }
        // Reports full utilization whenever the drop tank holds fuel; the server refreshes the
        // synced value first.
        return entityData.get(RESERVE_FUEL) > 0 ? 1F : nativeUtilization;
    }

    @Override
    public boolean isFuelLow() {
        // The client reads the synced value and the server computes it directly. More than 900
        // reserve fuel never counts as low.
        int reserveFuel = level().isClientSide
                ? entityData.get(RESERVE_FUEL)
                : FighterDropTank.fuel(FighterDropTank.installed(this));
        return reserveFuel > 900 ? false : super.isFuelLow();
    }

    @Override
    public float getFuelConsumption() {
        float normal = super.getFuelConsumption();
        // The factor runs from 1 with the afterburner off up to afterburnerFuelMultiplier at full
        // ramp. Example: half ramp with multiplier 3 gives factor 2.
        float factor = Mth.lerp(getCombinedAfterburnerLevel(1F), 1F,
                F15CConfig.get().afterburnerFuelMultiplier);
        return normal * factor;
    }

    private void emitIdleExhaust() {
        F15CConfig config = F15CConfig.get();
        // Smoke comes only every seventh tick, with the afterburner off, in particle range and
        // with engine power above 0.05.
        if (isAfterburnerActive() || tickCount % 7 != 0 || !isWithinParticleRange()
                || getEnginePower() <= 0.05F
                || config.exhaustParticleDensity <= 0) return;
        Matrix4f localTransform = getVehicleTransform();
        Matrix3f normalTransform = getVehicleNormalTransform();
        Vec3 movement = getDeltaMovement();
        // One puff per nozzle, placed slightly behind the nozzle plane.
        for (float side : new float[]{-NOZZLE_X, NOZZLE_X}) {
            Vector4f origin = transformPosition(localTransform, side, NOZZLE_Y, -6.9620557F);
            // Aims the puff backward along the vehicle axis and adds the aircraft's velocity so
            // the smoke drifts with it; each puff is jittered by up to 0.02 on x and y.
            Vector3f direction = transformVector(normalTransform, 0F, 0F, -0.055F);
            double spread = (random.nextDouble() - 0.5) * 0.04;
            double vertical = (random.nextDouble() - 0.5) * 0.04;
            level().addParticle(ParticleTypes.SMOKE,
                    origin.x() + spread, origin.y() + vertical, origin.z(),
                    direction.x() + movement.x, direction.y() + movement.y,
                    direction.z() + movement.z);
        }
    }

    @Override
    public boolean isAfterburnerActive() {
        return entityData.get(AFTERBURNER);
    }

    public float getLeftAfterburnerLevel(float tickDelta) {
        // tickDelta is clamped to 0..1 so render calls cannot extrapolate past either tick.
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
        return Mth.lerp(EagleHandling.clamp(tickDelta, 0F, 1F),
                previousVisualBurnerLength, visualBurnerLength);
    }

    @Override
    public float getLandingGearDeployment(float tickDelta) {
        return Mth.lerp(EagleHandling.clamp(tickDelta, 0F, 1F),
                previousLandingGearDeployment, landingGearDeployment);
    }

    @Override
    public float getWheelRotation(float tickDelta, float radius) {
        // A non-finite or non-positive radius returns 0 instead of dividing by it.
        if (!Float.isFinite(radius) || radius <= 0F) return 0F;
        double travel = Mth.lerp(EagleHandling.clamp(tickDelta, 0F, 1F),
                previousWheelTravel, wheelTravel);
        if (!Double.isFinite(travel)) return 0F;
        // Distance rolled along the forward axis, converted to an angle.
        return (float) ((travel / radius) % (Math.PI * 2));
    }

    @Override public float getVisualRollControl(float tickDelta) {
        return visualRollControl.getSmooth(EagleHandling.clamp(tickDelta, 0F, 1F));
    }
    @Override public float getVisualPitchControl(float tickDelta) {
        return visualPitchControl.getSmooth(EagleHandling.clamp(tickDelta, 0F, 1F));
    }
    @Override public float getVisualRudderControl(float tickDelta) {
        return visualRudderControl.getSmooth(EagleHandling.clamp(tickDelta, 0F, 1F));
    }

    private float getCombinedAfterburnerLevel(float tickDelta) {
        // Mean of the two ramps. Thrust, fuel consumption and engine pitch use this combined
        // level.
        return (getLeftAfterburnerLevel(tickDelta) + getRightAfterburnerLevel(tickDelta)) * 0.5F;
    }

    protected SoundEvent getEngineStartSound() {
        // The start sound is silence when engine sounds are off or their volume is 0.
        return F15CConfig.get().engineSoundsEnabled && F15CConfig.get().engineSoundVolume > 0F
                ? ModernFightersSounds.START.get() : ModernFightersSounds.SILENCE.get();
    }

    protected SoundEvent getEngineSound() {
        // The looping engine sound is always silence, and getEngineVolume returns 0.
        return ModernFightersSounds.SILENCE.get();
    }

    protected float getEngineVolume() {
        return 0F;
    }

    protected float getEnginePitch() {
        // Example: idle at power 0 gives 0.48; full power with a full afterburner gives 0.48 +
        // 0.32 + 0.12 = 0.92.
        return 0.48F + getEnginePower() * 0.32F
                + getCombinedAfterburnerLevel(1F) * 0.12F;
    }

    protected float getEngineReactionSpeed() {
        return FighterProfile.SUPER_FLANKER.engineSpoolSteps;
    }

    /**
     * Engine trails only appear in flight, clear of the ground, and grow with speed.
     */
    protected float getBaseTrailWidth(Matrix4f transform, int index, TrailDescriptor descriptor) {
        // The 1.5 probe reaches 1.25 below the entity, so ground closer than 1.0 suppresses
        // trails.
        if (hasWheelSupport() || getGroundClearance(1.5) < 1.0) {
            return 0F;
        }
        double speed = Math.max(getDeltaMovement().length(), getSpeedVector().length());
        // The larger of the two speed measures is used. The input to EagleHandling.smooth is 0 at
        // speed 0.8 and 1 at 1.35, and its output is scaled by 0.65.
        return EagleHandling.smooth(((float) speed - 0.8F) / 0.55F) * 0.65F;
    }

    public double getZoom() {
        return FighterProfile.SUPER_FLANKER.cameraDistance;
    }

}
