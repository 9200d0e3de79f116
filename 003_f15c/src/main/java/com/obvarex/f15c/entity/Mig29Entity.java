/*
 * Defines a fighter aircraft entity whose afterburner, landing gear and drop-tank fuel reserve are
 * decided on the server and mirrored to clients through synced entity data. Each tick runs in a
 * fixed order: drop-tank refill, weapon ejection, wheel settling around the base tick, then the
 * server-only afterburner and reserve-fuel updates. After that, every side advances the visual
 * ramps, the exhaust envelope, the gear animation and the control-surface smoothing from the
 * synced values. The controller step swaps in wheel-based pitch handling while the wheels carry
 * the aircraft, and then adds afterburner thrust along the forward direction. Fuel, sound, trail
 * and rendering overrides read these same ramps and synced fields, so a client and the server
 * agree on what they show.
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

public final class Mig29Entity extends AirplaneEntity implements ManualGearAircraft, ReferenceFlightState {
    /**
     * Full gear travel takes this many ticks, because the animation moves by 1/24 per tick; going
     * from 1.0 down to 0.0 takes 24 ticks.
     */
    private static final float GEAR_ANIMATION_TICKS = 24.0F;

    /**
     * Only updateAfterburnerState writes this flag, and only on the server; clients read it to
     * drive the burner ramps and visuals.
     */
    private static final EntityDataAccessor<Boolean> AFTERBURNER =
            SynchedEntityData.defineId(Mig29Entity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> GEAR_RETRACTED =
            SynchedEntityData.defineId(Mig29Entity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Mirrors the installed drop tank's fuel so that clients can answer isFuelLow and
     * getFuelUtilization without reading the tank.
     */
    private static final EntityDataAccessor<Integer> RESERVE_FUEL =
            SynchedEntityData.defineId(Mig29Entity.class, EntityDataSerializers.INT);
    /**
     * Defaults to false and is set true only by the server-side constructor; onSyncedDataUpdated
     * passes it to the snapshot guard.
     */
    private static final EntityDataAccessor<Boolean> GEAR_SNAPSHOT_READY =
            SynchedEntityData.defineId(Mig29Entity.class, EntityDataSerializers.BOOLEAN);

    /**
     * The step count given here is replaced by the configured afterburnerRampTicks in the
     * constructor and again on every tick.
     */
    private final InterpolatedFloat leftAfterburnerRamp = new InterpolatedFloat(14);
    private final InterpolatedFloat rightAfterburnerRamp = new InterpolatedFloat(14);

    private final InterpolatedFloat visualRollControl = new InterpolatedFloat(12);
    private final InterpolatedFloat visualPitchControl = new InterpolatedFloat(12);
    private final InterpolatedFloat visualRudderControl = new InterpolatedFloat(14);
    /**
     * Starting at -20 lets the first toggle pass the 6-tick cooldown: at tickCount 0 the gap is
     * 20.
     */
    private int lastGearToggleTick = -20;
    /**
     * 1.0 means fully down and 0.0 fully up; the previous value is kept so renderers can
     * interpolate between ticks.
     */
    private float landingGearDeployment = 1.0F;
    private float previousLandingGearDeployment = 1.0F;
    private final FighterGearInitialSnapshot gearInitialSnapshot = new FighterGearInitialSnapshot();

    /**
     * Signed forward distance rolled on the ground, accumulated only on the client;
     * getWheelRotation turns it into an angle.
     */
    private double wheelTravel;
    private double previousWheelTravel;

    private final JetExhaustEnvelope exhaustEnvelope = new JetExhaustEnvelope();
    private float visualBurnerLength;
    private float previousVisualBurnerLength;

    public Mig29Entity(EntityType<? extends AircraftEntity> type, Level world) {
        super(type, world, true);
        // On the server, mark the gear state as ready so the client adopts the first synced snapshot.
        if (!world.isClientSide()) {
            entityData.set(GEAR_SNAPSHOT_READY, true);
        }
        // Burner ramps use the configured step count, so a longer ramp makes the burner fade in
        // and out more slowly.
        int ticks = F15CConfig.get().afterburnerRampTicks;
        this.leftAfterburnerRamp.setSteps(ticks);
        this.rightAfterburnerRamp.setSteps(ticks);
        this.visualRollControl.setSteps(12.0F);
        this.visualPitchControl.setSteps(12.0F);
        this.visualRudderControl.setSteps(14.0F);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults: burner off, gear down, no reserve fuel, and gear snapshot not ready until the
        // server sets it.
        super.defineSynchedData(builder);
        builder.define(AFTERBURNER, false);
        builder.define(GEAR_RETRACTED, false);
        builder.define(RESERVE_FUEL, 0);
        builder.define(GEAR_SNAPSHOT_READY, false);
    }

    public Item asItem() {
        return F15CImmersiveAircraft.MIG29_ITEM.get();
    }

    @Override
    public void positionRider(Entity passenger, Entity.MoveFunction callback) {
        super.positionRider(passenger, callback);
        // The base placement runs first; FighterPilotSeating then receives the same passenger and
        // callback.
        FighterPilotSeating.position(this, passenger, callback);
    }

    @Override
    public VehicleInventoryDescription getInventoryDescription() {
        // The base inventory layout is passed through FighterWeaponSlots.restrict before any
        // caller sees it.
        return FighterWeaponSlots.restrict(super.getInventoryDescription());
    }

    @Override
    public void tick() {
        // Refill from an installed drop tank before movement.
        FighterDropTank.refill(this);

        // 1) Vanilla physics / riding logic first
        FighterWeaponSlots.ejectUnsupported(this);
        // Settling runs on both sides of the base tick, so roll (and pitch at low speed) is zeroed
        // for the physics step and again on whatever the base tick leaves, for as long as the
        // wheels stay supported.
        settleSupportedWheels();
        super.tick();
        settleSupportedWheels();

        // 2) SERVER-ONLY: update afterburner authority for this fighter only
        if (!this.level().isClientSide) {
            updateAfterburnerState();
            // Refreshed each server tick so that the synced reserve follows drop-tank refills and
            // consumption.
            entityData.set(RESERVE_FUEL, FighterDropTank.fuel(FighterDropTank.installed(this)));
        }

        // 3) ALL: keep visual ramp using *synced* entityData + local config
        int ticks = F15CConfig.get().afterburnerRampTicks;
        leftAfterburnerRamp.setSteps(ticks);
        rightAfterburnerRamp.setSteps(ticks);
        float target = isAfterburnerActive() ? 1.0F : 0.0F;
        leftAfterburnerRamp.update(target);
        rightAfterburnerRamp.update(target);
        exhaustEnvelope.tick(isAfterburnerActive());
        // Store the old value before updating so getAfterburnerVisualLength can interpolate
        // between the two.
        previousVisualBurnerLength = visualBurnerLength;
        visualBurnerLength = EagleAfterburnerVisual.length(visualBurnerLength,
                getAfterburnerVisualLevel(1.0F), isAfterburnerActive());
        previousLandingGearDeployment = landingGearDeployment;
        float gearTarget = entityData.get(GEAR_RETRACTED) ? 0.0F : 1.0F;
        // Moves at most 1/24 per tick toward the synced target; twelve ticks after a retract
        // starts from 1.0 the value is 0.5.
        landingGearDeployment = Mth.approach(landingGearDeployment, gearTarget,
                1.0F / GEAR_ANIMATION_TICKS);
        // Without a passenger the targets fall to zero, so the surfaces ease back to neutral over
        // their smoothing steps.
        float rollTarget = this.isVehicle()
                ? FighterControlSurfaces.input(pressingInterpolatedX.getSmooth(1.0F))
                : 0.0F;
        float pitchTarget = this.isVehicle()
                ? FighterControlSurfaces.input(pressingInterpolatedZ.getSmooth(1.0F))
                : 0.0F;
        visualRollControl.update(rollTarget);
        visualPitchControl.update(pitchTarget);
        // The rudder is driven by the roll input, only with its own 14-step smoothing.
        visualRudderControl.update(rollTarget);
        if (this.level().isClientSide) {
            previousWheelTravel = wheelTravel;
            // Travel counts only on the ground with the gear at least 95% down, as the dot product
            // of horizontal velocity and the forward direction; rolling backwards makes it shrink.
            if (onGround() && landingGearDeployment > 0.95F) {
                Vector3f forward = getForwardDirection();
                Vec3 movement = getDeltaMovement();
                wheelTravel += movement.x * forward.x() + movement.z * forward.z();
            }
            emitIdleExhaust();
        }
    }

    /**
     * Applies hysteresis between two configured power thresholds. The burner turns on only once
     * power reaches afterburnerActivatePower, and it stays on until power drops to
     * afterburnerDeactivatePower or lower, the pilot leaves, or the feature is disabled. With
     * example thresholds of 0.9 to activate and 0.7 to deactivate, a power of 0.8 leaves the
     * current state unchanged.
     */
    private void updateAfterburnerState() {
        F15CConfig cfg = F15CConfig.get();
        boolean currentlyOn = entityData.get(AFTERBURNER);

        float power = this.getEnginePower();

        // Determine whether afterburner is allowed at all
        boolean allowed = cfg.afterburnerEnabled &&
                this.isVehicle() &&
                !(power <= cfg.afterburnerDeactivatePower);

        boolean newState = currentlyOn;

        if (!allowed) {
            // Not flying / disabled / too little power → force off
            newState = false;
        } else {
            // Hysteresis thresholds
            if (!currentlyOn && power >= cfg.afterburnerActivatePower) {
                newState = true;
            }
        }

        // The synced value is written only when the decision differs from it.
        if (newState != entityData.get(AFTERBURNER)) {
            entityData.set(AFTERBURNER, newState);
        }
    }

    @Override
    protected void updateController() {
        // Switches between wheel-based ground handling and aerodynamic control.
        if (!this.isVehicle()) {
            return;
        }
        // Wheel support is sampled before the base controller runs, so the ground and air choice
        // uses the state from before this control step.
        boolean groundedBefore = hasWheelSupport();
        double groundSpeed = this.getDeltaMovement().horizontalDistance();
        float heldPitch = this.getXRot();
        // The on-ground flag is forced to the wheel-support result, so the base controller uses
        // ground handling exactly when the wheels carry the aircraft.
        this.setOnGround(groundedBefore);
        super.updateController();
        // On the wheels, pitch follows ground handling unless a companion controller owns pitch.
        if (groundedBefore && !FighterCompanionCompat.sample(this).controlsPitch()) {
            // Pitch comes from the pitch held before the base controller ran, the clamped
            // forward/back input, the ground speed, and a rate equal to the configured
            // groundRotationSpeed times the FULCRUM ratio.
            this.setXRot(F15GroundControl.pitch(heldPitch,
                    net.minecraft.util.Mth.clamp(this.pressingInterpolatedZ.getSmooth(), -1.0F, 1.0F),
                    (float) groundSpeed,
                    F15CConfig.get().groundRotationSpeed
                            * FighterProfile.FULCRUM.groundRotationRatio));
            this.setZRot(0.0F);
            this.prevRoll = 0.0F;
        }
        // Burner thrust is added after the base controller has produced its velocity, and only
        // while a passenger is present.
        applyAfterburnerThrust();
    }

    private boolean hasWheelSupport() {
        // The probe reaches 0.7 below a point 0.25 above the entity, so it can measure clearance
        // of up to 0.45.
        double clearance = getGroundClearance(0.7);
        return F15GroundControl.supported(
                onGround() && clearance <= 0.2, landingGearDeployment,
                getDeltaMovement().y, clearance);
    }

    private void settleSupportedWheels() {
        if (!hasWheelSupport()) {
            return;
        }
        this.setZRot(0.0F);
        this.prevRoll = 0.0F;
        // Pitch is levelled only when no companion controller owns pitch and horizontal speed is
        // at or below the same rate used for ground rotation, which leaves a faster roll free to
        // rotate.
        if (!FighterCompanionCompat.sample(this).controlsPitch() &&
                this.getDeltaMovement().horizontalDistance()
                        <= F15CConfig.get().groundRotationSpeed
                        * FighterProfile.FULCRUM.groundRotationRatio) {
            this.setXRot(0.0F);
            this.xRotO = 0.0F;
        }
    }

    @Override
    public void toggleLandingGear(Player pilot) {
        // Toggles the retractable gear for the controlling pilot.
        if (this.level().isClientSide || pilot != this.getControllingPassenger() ||
                this.tickCount - lastGearToggleTick < 6) return;
        lastGearToggleTick = tickCount;
        boolean retracted = entityData.get(GEAR_RETRACTED);
        // Only retracting is checked, using wheel support and a clearance probe; lowering the gear
        // is always allowed once the guards pass.
        if (!retracted && !EagleGearControl.canRetract(
                hasWheelSupport(), getGroundClearance(0.7))) {
            pilot.displayClientMessage(Component.translatable(
                    "message.f15c.gear_ground_lock"), true);
            return;
        }
        entityData.set(GEAR_RETRACTED, !retracted);
        // The message uses the old state: gear that was retracted is now down.
        pilot.displayClientMessage(Component.translatable(retracted
                ? "message.f15c.gear_down" : "message.f15c.gear_up"), true);
    }

    @Override
    public boolean isGearRetracted() {
        return entityData.get(GEAR_RETRACTED);
    }

    @Override
    public void onSyncedDataUpdated(List<net.minecraft.network.syncher.SynchedEntityData.DataValue<?>> values) {
        super.onSyncedDataUpdated(values);
        // Snap the gear animation to the synced state once the initial snapshot is accepted.
        if (gearInitialSnapshot.accept(level().isClientSide, entityData.get(GEAR_SNAPSHOT_READY))) {
            landingGearDeployment = previousLandingGearDeployment = isGearRetracted() ? 0.0F : 1.0F;
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        // Saved under its own key; readAdditionalSaveData restores the flag and snaps the
        // animation to match it.
        compound.putBoolean("FulcrumGearRetracted", isGearRetracted());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // A missing key reads as false, so the aircraft loads with its gear down.
        boolean retracted = compound.getBoolean("FulcrumGearRetracted");
        entityData.set(GEAR_RETRACTED, retracted);
        landingGearDeployment = previousLandingGearDeployment = retracted ? 0.0F : 1.0F;
    }

    /**
     * Casts a ray downward from 0.25 above the entity against block colliders, ignoring fluids,
     * and measures from the entity's own height. A hit 0.1 below the entity gives 0.35 - 0.25 =
     * 0.1. A hit above the entity clamps to 0, and a miss returns positive infinity.
     */
    private double getGroundClearance(double maxSearchDistance) {
        Vec3 start = this.position().add(0.0, 0.25, 0.0);
        Vec3 end = start.add(0.0, -maxSearchDistance, 0.0);
        BlockHitResult result = this.level().clip(new ClipContext(
                start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        if (result.getType() == HitResult.Type.MISS) {
            return Double.POSITIVE_INFINITY;
        }
        return Math.max(0.0, start.y - result.getLocation().y - 0.25);
    }

    // ---------- PHYSICS / THRUST MODIFICATION ----------

    private void applyAfterburnerThrust() {
        float combined = getCombinedAfterburnerLevel(1.0F);
        // The average of both ramps; at or near zero no thrust is added.
        if (combined <= 0.001F) {
            return;
        }

        F15CConfig cfg = F15CConfig.get();

        // Base thrust: engineSpeed * power^2
        float basicThrust = (float) (Math.pow(this.getEnginePower(), 2) *
                this.getProperties().get(VehicleStat.ENGINE_SPEED));
        FighterCompanionCompat.TakeoffPolicy takeoff = FighterCompanionCompat.sample(this);

        // Extra thrust from the burner
        float extraFraction = cfg.afterburnerThrustMultiplier - 1.0F;
        // Only the part above 1.0 in the multiplier adds thrust. With a multiplier of 1.5, a full
        // ramp and a thrust factor of 1, the extra thrust is half the base thrust.
        float extraThrustMagnitude = basicThrust * extraFraction * combined * takeoff.thrustFactor();

        Vector3f forward = getForwardDirection().mul(extraThrustMagnitude);

        // Scale the upward component by the takeoff policy.
        if (forward.y() > 0.0F) {
            // Only the climbing part of the push is scaled; a downward component is left as
            // computed.
            forward.y *= takeoff.upwardFactor();
        }

        this.setDeltaMovement(this.getDeltaMovement().add(forward.x(), forward.y(), forward.z()));
    }

    // ---------- FUEL MODIFICATION ----------

    @Override
    public float consumeFuel(float consumption) {
        // The base consumption receives whatever FighterDropTank.consume returns for this request.
        return super.consumeFuel(FighterDropTank.consume(this, consumption, random));
    }

    @Override
    public float getFuelUtilization() {
        float utilization = super.getFuelUtilization();
        if (!level().isClientSide) {
            entityData.set(RESERVE_FUEL, FighterDropTank.fuel(FighterDropTank.installed(this)));
        }
        // The aircraft reports full utilization (1.0) while any reserve fuel remains, and
        // otherwise falls back to the base value.
        return entityData.get(RESERVE_FUEL) > 0 ? 1.0F : utilization;
    }

    @Override
    public boolean isFuelLow() {
        // Clients read the synced mirror, while the server reads the installed tank directly.
        int reserve = level().isClientSide
                ? entityData.get(RESERVE_FUEL)
                : FighterDropTank.fuel(FighterDropTank.installed(this));
        // Fuel counts as low only when the reserve is at most 900 and the base check also reports
        // low fuel.
        return reserve <= 900 && super.isFuelLow();
    }

    @Override
    public float getFuelConsumption() {
        float baseConsumption = super.getFuelConsumption();
        float combined = getCombinedAfterburnerLevel(1.0F);

        F15CConfig cfg = F15CConfig.get();

        // The multiplier blends from 1.0 at no burner to afterburnerFuelMultiplier at full burner;
        // a half ramp with a multiplier of 3 gives 2.
        float multiplier = Mth.lerp(combined, 1.0F, cfg.afterburnerFuelMultiplier);
        return baseConsumption * multiplier;
    }

    // ---------- IDLE EXHAUST PUFFS ----------

    private void emitIdleExhaust() {
        F15CConfig cfg = F15CConfig.get();

        // Puffs appear only on every 7th tick, with the burner off, within particle range, and
        // with engine power above 0.05.
        if (isAfterburnerActive() || (this.tickCount % 7) != 0 || !isWithinParticleRange() ||
                this.getEnginePower() <= 0.05f) {
            return;
        }

        if (cfg.exhaustParticleDensity <= 0) {
            return;
        }

        Matrix4f mat = this.getVehicleTransform();
        Matrix3f normalMat = this.getVehicleNormalTransform();
        Vec3 vel = this.getDeltaMovement();
        var level = this.level();

        // Model-space nozzle offsets, mirrored left and right; each one is moved through the
        // current vehicle transform to world space.
        float[] nozzleXs = {-0.74074966F, 0.74074966F};
        float nozzleY = 1.3178144F;
        float nozzleZ = -5.7028F;

        for (float nozzleX : nozzleXs) {
            Vector4f nozzlePos = transformPosition(mat, nozzleX, nozzleY, nozzleZ);
            // A small rearward drift is rotated by the normal matrix and added to the aircraft
            // velocity, so each puff starts out moving with the jet.
            Vector3f backDir = transformVector(normalMat, 0f, 0f, -0.055f);
            // Random offsets of up to ±0.02 on x and y stop the puffs from stacking in one spot.
            double jitterX = (random.nextDouble() - 0.5) * 0.04;
            double jitterY = (random.nextDouble() - 0.5) * 0.04;

            level.addParticle(ParticleTypes.SMOKE,
                    nozzlePos.x() + jitterX,
                    nozzlePos.y() + jitterY,
                    nozzlePos.z(),
                    backDir.x() + vel.x,
                    backDir.y() + vel.y,
                    backDir.z() + vel.z);
        }
    }

    // ---------- AFTERBURNER STATE HOOK ----------

    @Override
    public boolean isAfterburnerActive() {
        return entityData.get(AFTERBURNER);
    }

    // Smoothed afterburner ramp levels
    public float getLeftAfterburnerLevel(float partialTicks) {
        // Partial ticks are clamped to 0..1 before sampling, so out-of-range frame times cannot
        // push the ramp past its ends.
        return this.leftAfterburnerRamp.getSmooth(EagleHandling.clamp(partialTicks, 0.0F, 1.0F));
    }

    public float getRightAfterburnerLevel(float partialTicks) {
        return this.rightAfterburnerRamp.getSmooth(EagleHandling.clamp(partialTicks, 0.0F, 1.0F));
    }

    @Override
    public float getAfterburnerVisualLevel(float partialTicks) {
        // The visual level comes from the exhaust envelope, not from the thrust ramps.
        return exhaustEnvelope.sample(partialTicks);
    }

    @Override
    public float getAfterburnerVisualLength(float partialTicks) {
        return net.minecraft.util.Mth.lerp(
                EagleHandling.clamp(partialTicks, 0.0F, 1.0F),
                previousVisualBurnerLength, visualBurnerLength);
    }

    @Override
    public float getLandingGearDeployment(float partialTicks) {
        return net.minecraft.util.Mth.lerp(
                EagleHandling.clamp(partialTicks, 0.0F, 1.0F),
                previousLandingGearDeployment, landingGearDeployment);
    }

    @Override
    public float getWheelRotation(float partialTicks, float radius) {
        // Returns 0 instead of dividing by a zero, negative or non-finite radius.
        if (!Float.isFinite(radius) || radius <= 0.0F) {
            return 0.0F;
        }
        double travel = net.minecraft.util.Mth.lerp(
                EagleHandling.clamp(partialTicks, 0.0F, 1.0F),
                previousWheelTravel, wheelTravel);
        if (!Double.isFinite(travel)) {
            return 0.0F;
        }
        // The angle in radians is travel divided by radius, wrapped to one turn. Travel of 1.0 at
        // radius 0.5 gives 2.0 rad; negative travel keeps a negative remainder.
        return (float) ((travel / radius) % (Math.PI * 2.0));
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

    private float getCombinedAfterburnerLevel(float partialTicks) {
        // The two ramps share target and step count, so this average normally equals either one of
        // them.
        return (getLeftAfterburnerLevel(partialTicks) + getRightAfterburnerLevel(partialTicks)) * 0.5F;
    }

    /**
     * The start sound plays only when engine sounds are enabled and their volume is above zero;
     * otherwise the silent event is used.
     */
    protected SoundEvent getEngineStartSound() {
        // This block selects the engine-start sound.
        return F15CConfig.get().engineSoundsEnabled
                && F15CConfig.get().engineSoundVolume > 0.0F
                ? ModernFightersSounds.START.get()
                : ModernFightersSounds.SILENCE.get();
    }

    protected SoundEvent getEngineSound() {
        // The looping engine sound is always silent.
        return ModernFightersSounds.SILENCE.get();
    }

    protected float getEngineVolume() {
        // This block scales the selected engine-loop sound.
        return 0.0F;
    }

    protected float getEnginePitch() {
        // This block scales the selected engine-loop audio.
        return 0.48F + getEnginePower() * 0.32F + getCombinedAfterburnerLevel(1.0F) * 0.12F;
    }

    protected float getEngineReactionSpeed() {
        // This block controls how quickly this aircraft's power audio follows throttle input.
        return FighterProfile.FULCRUM.engineSpoolSteps;
    }

    protected float getBaseTrailWidth(Matrix4f pose, int trailPointIndex, TrailDescriptor descriptor) {
        // This block controls the wingtip-trail width.
        if (hasWheelSupport() || getGroundClearance(1.5) < 1.0) {
            return 0.0F;
        }
        double fastestSpeed = Math.max(getDeltaMovement().length(), getSpeedVector().length());
        // The faster of the two speeds maps so the argument is 0 at 0.8 and 1 at 1.35; the
        // smoothed result is then scaled by 0.65.
        return EagleHandling.smooth(((float) fastestSpeed - 0.8F) / 0.55F) * 0.65F;
    }

    public double getZoom() {
        // This block controls the camera follow distance.
        return FighterProfile.FULCRUM.cameraDistance;
    }
}
