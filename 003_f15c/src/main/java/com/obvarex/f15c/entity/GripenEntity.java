/*
 * Defines a fixed-wing jet aircraft entity built on the Immersive Aircraft airplane base, with a
 * synced afterburner, retractable landing gear, a drop-tank fuel reserve and ground-handling
 * rules. Authoritative state is decided on the server and mirrored to clients through four synced
 * data fields: afterburner on/off, gear retracted, reserve fuel and a gear-snapshot flag. Each
 * tick first runs drop-tank and weapon-slot upkeep, then flattens the attitude around the base
 * physics tick, and then advances the client-side animation values that the getters blend using
 * tickDelta. During control updates, wheel support is folded into ground contact, pitch is
 * overridden on the ground and extra afterburner thrust is added.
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

/**
 * Animation state is kept as previous/current pairs updated once per tick, and each visual getter
 * interpolates between them with tickDelta clamped to 0..1.
 */
public final class GripenEntity extends AirplaneEntity implements ManualGearAircraft, ReferenceFlightState {
    /**
     * Gear deployment moves 1/24 per tick toward its target, so a full retract or extend takes 24
     * ticks.
     */
    private static final float GEAR_ANIMATION_TICKS = 24.0F;
    /**
     * Set only on the server, by updateAfterburnerState; clients read it for ramps, exhaust and
     * sound.
     */
    private static final EntityDataAccessor<Boolean> AFTERBURNER =
            SynchedEntityData.defineId(GripenEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> GEAR_RETRACTED =
            SynchedEntityData.defineId(GripenEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Drop-tank fuel mirrored from the server so that client-side fuel checks can see it without
     * inspecting the inventory.
     */
    private static final EntityDataAccessor<Integer> RESERVE_FUEL =
            SynchedEntityData.defineId(GripenEntity.class, EntityDataSerializers.INT);
    /**
     * Set true in the server-side constructor, so a client copy first receives it through sync;
     * onSyncedDataUpdated uses it to snap the gear to its synced position instead of animating it.
     */
    private static final EntityDataAccessor<Boolean> GEAR_SNAPSHOT_READY =
            SynchedEntityData.defineId(GripenEntity.class, EntityDataSerializers.BOOLEAN);

    private final InterpolatedFloat leftAfterburnerRamp = new InterpolatedFloat(14.0F);
    private final InterpolatedFloat rightAfterburnerRamp = new InterpolatedFloat(14.0F);
    private final InterpolatedFloat visualRollControl = new InterpolatedFloat(6.0F);
    private final InterpolatedFloat visualPitchControl = new InterpolatedFloat(6.0F);
    private final InterpolatedFloat visualRudderControl = new InterpolatedFloat(12.0F);
    /**
     * Starting at -20 lets the first toggle pass the 6-tick cooldown even at tickCount 0, because
     * 0 - (-20) = 20.
     */
    private int lastGearToggleTick = -20;
    /**
     * 1 means fully extended and 0 fully retracted; a new aircraft starts with the gear down.
     */
    private float landingGearDeployment = 1.0F;
    private float previousLandingGearDeployment = 1.0F;
    private final FighterGearInitialSnapshot gearInitialSnapshot =
            new FighterGearInitialSnapshot();
    /**
     * Signed distance rolled along the nose direction on the ground, used client-side to turn the
     * wheels.
     */
    private double wheelTravel;
    private double previousWheelTravel;
    private final JetExhaustEnvelope exhaustEnvelope = new JetExhaustEnvelope();
    private float visualBurnerLength;
    private float previousVisualBurnerLength;

    public GripenEntity(EntityType<? extends AircraftEntity> type, Level level) {
        super(type, level, true);

        if (!level.isClientSide) {
            this.entityData.set(GEAR_SNAPSHOT_READY, true);
        }

        final F15CConfig config = F15CConfig.get();
        // Ramp length comes from config and is applied again every tick, so a config change takes
        // effect without respawning.
        this.leftAfterburnerRamp.setSteps(config.afterburnerRampTicks);
        this.rightAfterburnerRamp.setSteps(config.afterburnerRampTicks);
        this.visualRollControl.setSteps(6.0F);
        this.visualPitchControl.setSteps(6.0F);
        this.visualRudderControl.setSteps(12.0F);
    }

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(AFTERBURNER, false);
        builder.define(GEAR_RETRACTED, false);
        builder.define(RESERVE_FUEL, 0);
        builder.define(GEAR_SNAPSHOT_READY, false);
    }

    public Item asItem() {
        return F15CImmersiveAircraft.GRIFFIN_ITEM.get();
    }

    @Override
    public void positionRider(final Entity passenger, final MoveFunction updater) {
        super.positionRider(passenger, updater);
        FighterPilotSeating.position(this, passenger, updater);
    }

    @Override
    public VehicleInventoryDescription getInventoryDescription() {
        return FighterWeaponSlots.restrict(super.getInventoryDescription());
    }

    @Override
    public void tick() {
        // Drop-tank refill and weapon-slot ejection run before physics, so this tick's movement
        // uses the corrected inventory.
        FighterDropTank.refill(this);
        FighterWeaponSlots.ejectUnsupported(this);
        // Wheel settling runs both before and after the base tick, so the physics step starts
        // level and any roll or pitch it adds while supported is cleared again.
        this.settleSupportedWheels();
        super.tick();
        this.settleSupportedWheels();
        if (!this.level().isClientSide) {
            this.updateAfterburnerState();
            // Reserve fuel is refreshed every server tick, so client-side fuel checks lag by at
            // most one sync.
            this.entityData.set(RESERVE_FUEL,
                    FighterDropTank.fuel(FighterDropTank.installed(this)));
        }

        final F15CConfig config = F15CConfig.get();
        this.leftAfterburnerRamp.setSteps(config.afterburnerRampTicks);
        this.rightAfterburnerRamp.setSteps(config.afterburnerRampTicks);
        // Both ramps get the same 0 or 1 target and ease toward it over the configured number of
        // steps.
        final float active = this.isAfterburnerActive() ? 1.0F : 0.0F;
        this.leftAfterburnerRamp.update(active);
        this.rightAfterburnerRamp.update(active);
        this.exhaustEnvelope.tick(this.isAfterburnerActive());
        this.previousVisualBurnerLength = this.visualBurnerLength;
        this.visualBurnerLength = EagleAfterburnerVisual.length(
                this.visualBurnerLength, this.getAfterburnerVisualLevel(1.0F), this.isAfterburnerActive());

        this.previousLandingGearDeployment = this.landingGearDeployment;
        // A retracted flag means the gear target is 0, otherwise 1; Mth.approach stops exactly on
        // the target without overshooting.
        final float targetDeployment = this.entityData.get(GEAR_RETRACTED) ? 0.0F : 1.0F;
        this.landingGearDeployment = Mth.approach(
                this.landingGearDeployment, targetDeployment, 1.0F / GEAR_ANIMATION_TICKS);
        final float targetVisualRoll = this.isVehicle()
                ? FighterControlSurfaces.input(this.pressingInterpolatedX.getSmooth(1.0F)) : 0.0F;
        final float targetVisualPitch = this.isVehicle()
                ? FighterControlSurfaces.input(this.pressingInterpolatedZ.getSmooth(1.0F)) : 0.0F;
        this.visualRollControl.update(targetVisualRoll);
        this.visualPitchControl.update(targetVisualPitch);
        // The rudder has no input of its own; it follows the roll input, smoothed more slowly (12
        // steps instead of 6).
        this.visualRudderControl.update(targetVisualRoll);

        if (this.level().isClientSide) {
            this.previousWheelTravel = this.wheelTravel;
            // Wheels turn only while touching ground with the gear at least 95% extended, so a
            // half-lowered gear does not spin.
            if (this.onGround() && this.landingGearDeployment > 0.95F) {
                final Vector3f forward = this.getForwardDirection();
                final Vec3 movement = this.getDeltaMovement();
                // Horizontal velocity is projected onto the nose direction, so forward rolling
                // adds travel and rolling backward subtracts it.
                this.wheelTravel += movement.x * forward.x() + movement.z * forward.z();
            }
            this.emitIdleExhaust();
        }
    }

    /**
     * Applies hysteresis: the afterburner turns off at or below the deactivate power and turns on
     * at or above the activate power. Between the two it keeps its previous state; with assumed
     * thresholds 0.9 and 0.8, power 0.85 leaves it as it was.
     */
    private void updateAfterburnerState() {
        final F15CConfig config = F15CConfig.get();
        boolean activate = this.entityData.get(AFTERBURNER);
        final float power = this.getEnginePower();

        // A disabled config or an aircraft with no rider forces the afterburner off regardless of
        // power.
        if (!config.afterburnerEnabled || !this.isVehicle()
                || power <= config.afterburnerDeactivatePower) {
            activate = false;
        } else if (!activate && power >= config.afterburnerActivatePower) {
            activate = true;
        }

        // The synced value is written only when it actually changes.
        if (activate != this.entityData.get(AFTERBURNER)) {
            this.entityData.set(AFTERBURNER, activate);
        }
    }

    @Override
    protected void updateController() {
        // Without a rider, neither base controls nor afterburner thrust are applied.
        if (!this.isVehicle()) {
            return;
        }

        // Support, speed and pitch are captured before the base update, so the ground pitch rule
        // works from the attitude as it was before this tick's controls.
        final boolean grounded = this.hasWheelSupport();
        final double horizontalSpeed = this.getDeltaMovement().horizontalDistance();
        final float groundedPitch = this.getXRot();
        // Wheel support is passed to the base controller as ground contact, so its grounded
        // handling follows the gear logic rather than raw collision.
        this.setOnGround(grounded);
        super.updateController();
        // On the ground, pitch is recomputed from the old pitch, the stick input clamped to -1..1,
        // horizontal speed and the scaled rotation rate, unless the companion takeoff policy
        // controls pitch. Roll and prevRoll are then zeroed so the render does not blend from an
        // old bank angle.
        if (grounded && !FighterCompanionCompat.sample(this).controlsPitch()) {
            this.setXRot(F15GroundControl.pitch(groundedPitch,
                    Mth.clamp(this.pressingInterpolatedZ.getSmooth(), -1.0F, 1.0F),
                    (float) horizontalSpeed,
                    F15CConfig.get().groundRotationSpeed
                            * FighterProfile.GRIFFIN.groundRotationRatio));
            this.setZRot(0.0F);
            this.prevRoll = 0.0F;
        }
        this.applyAfterburnerThrust();
    }

    private boolean hasWheelSupport() {
        // Clearance is probed up to 0.7 below the reference point; contact counts only when the
        // entity is on ground and within 0.2 of a surface, and the final decision also weighs gear
        // deployment and vertical speed.
        final double groundClearance = this.getGroundClearance(0.7D);
        return F15GroundControl.supported(
                this.onGround() && groundClearance <= 0.2D,
                this.landingGearDeployment,
                this.getDeltaMovement().y,
                groundClearance);
    }

    private void settleSupportedWheels() {
        if (!this.hasWheelSupport()) {
            return;
        }

        // A supported aircraft never rolls; roll and prevRoll are cleared together.
        this.setZRot(0.0F);
        this.prevRoll = 0.0F;
        // Pitch is levelled only at or below the ground rotation speed, so at taxi speed the nose
        // sits flat, and faster ground runs keep the pitch set by updateController; xRotO is
        // cleared too, so interpolation does not tilt the model.
        if (!FighterCompanionCompat.sample(this).controlsPitch()
                && this.getDeltaMovement().horizontalDistance()
                        <= F15CConfig.get().groundRotationSpeed
                        * FighterProfile.GRIFFIN.groundRotationRatio) {
            this.setXRot(0.0F);
            this.xRotO = 0.0F;
        }
    }

    @Override
    public void toggleLandingGear(final Player pilot) {
        // Only the server handles toggles, only for the controlling pilot, and at most once every
        // 6 ticks.
        if (this.level().isClientSide || pilot != this.getControllingPassenger()
                || this.tickCount - this.lastGearToggleTick < 6) {
            return;
        }

        this.lastGearToggleTick = this.tickCount;
        final boolean retracted = this.entityData.get(GEAR_RETRACTED);
        // Lowering is always allowed, while raising must pass EagleGearControl.canRetract, which
        // gets the current wheel support and ground clearance.
        if (!retracted && !EagleGearControl.canRetract(
                this.hasWheelSupport(), this.getGroundClearance(0.7D))) {
            pilot.displayClientMessage(Component.translatable(
                    "message.f15c.gear_ground_lock"), true);
            return;
        }
        this.entityData.set(GEAR_RETRACTED, !retracted);
        // The message reports the new state: when the gear was retracted, this toggle lowers it,
        // hence "gear_down".
        pilot.displayClientMessage(Component.translatable(
                retracted ? "message.f15c.gear_down" : "message.f15c.gear_up"), true);
    }

    @Override
    public boolean isGearRetracted() {
        return this.entityData.get(GEAR_RETRACTED);
    }

    @Override
    public void onSyncedDataUpdated(final List<SynchedEntityData.DataValue<?>> values) {
        super.onSyncedDataUpdated(values);
        // When the snapshot helper accepts the update, both deployment values jump to the synced
        // target, so a freshly loaded aircraft does not visibly swing its gear into place.
        if (this.gearInitialSnapshot.accept(
                this.level().isClientSide, this.entityData.get(GEAR_SNAPSHOT_READY))) {
            this.previousLandingGearDeployment = this.isGearRetracted() ? 0.0F : 1.0F;
            this.landingGearDeployment = this.previousLandingGearDeployment;
        }
    }

    @Override
    protected void addAdditionalSaveData(final CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("GriffinGearRetracted", this.isGearRetracted());
    }

    @Override
    protected void readAdditionalSaveData(final CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A tag without this key reads as false, so older saves load with the gear down;
        // deployment is snapped to match instead of animating.
        final boolean retracted = tag.getBoolean("GriffinGearRetracted");
        this.entityData.set(GEAR_RETRACTED, retracted);
        this.previousLandingGearDeployment = retracted ? 0.0F : 1.0F;
        this.landingGearDeployment = this.previousLandingGearDeployment;
    }

    private double getGroundClearance(final double maximumDistance) {
        // The ray starts 0.25 above the entity's position, so a surface level with its feet is
        // still hit. Because it ends maximumDistance below that start, the usable range below the
        // position is maximumDistance - 0.25; with 0.7 anything deeper than 0.45 returns infinity.
        final Vec3 origin = this.position().add(0.0D, 0.25D, 0.0D);
        final Vec3 target = origin.add(0.0D, -maximumDistance, 0.0D);
        final BlockHitResult hit = this.level().clip(new ClipContext(
                origin, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() == HitResult.Type.MISS) {
            return Double.POSITIVE_INFINITY;
        }
        // The start offset is removed and the result clamped at 0; a hit 0.1 below the position
        // gives 0.35 - 0.25 = 0.1.
        return Math.max(0.0D, origin.y - hit.getLocation().y - 0.25D);
    }

    private void applyAfterburnerThrust() {
        final float amount = this.getCombinedAfterburnerLevel(1.0F);
        // Ramps that have almost decayed add nothing, which skips a tiny residual thrust after
        // shutdown.
        if (amount <= 0.001F) {
            return;
        }

        final F15CConfig config = F15CConfig.get();
        // Extra thrust grows with the square of engine power and scales by the multiplier above 1.
        // For example, power 1, ENGINE_SPEED 0.05, multiplier 1.5, full ramp and factor 1 give
        // 0.05 × 0.5 = 0.025 added along the nose.
        final float baseThrust = (float)(Math.pow(this.getEnginePower(), 2.0D)
                * this.getProperties().get(VehicleStat.ENGINE_SPEED));
        final FighterCompanionCompat.TakeoffPolicy takeoff =
                FighterCompanionCompat.sample(this);
        final float extraThrust = baseThrust * (config.afterburnerThrustMultiplier - 1.0F) * amount
                * takeoff.thrustFactor();
        final Vector3f direction = this.getForwardDirection().mul(extraThrust);
        // The takeoff policy scales only the climbing part of the thrust; descending or level
        // thrust passes unchanged.
        if (direction.y() > 0.0F) {
            direction.y *= takeoff.upwardFactor();
        }
        this.setDeltaMovement(this.getDeltaMovement().add(
                direction.x(), direction.y(), direction.z()));
    }

    @Override
    public float consumeFuel(final float consumption) {
        // The drop tank gets the requested consumption first, and only the amount it returns is
        // charged to the native fuel.
        return super.consumeFuel(FighterDropTank.consume(
                this, consumption, this.random));
    }

    @Override
    public float getFuelUtilization() {
        final float nativeFuel = super.getFuelUtilization();
        if (!this.level().isClientSide) {
            this.entityData.set(RESERVE_FUEL,
                    FighterDropTank.fuel(FighterDropTank.installed(this)));
        }
        // Any drop-tank reserve reports full utilization, hiding the native fuel level until the
        // tank is empty.
        return this.entityData.get(RESERVE_FUEL) > 0 ? 1.0F : nativeFuel;
    }

    @Override
    public boolean isFuelLow() {
        // The client cannot read the tank directly, so it uses the synced reserve, while the
        // server reads the installed tank.
        final int reserve = this.level().isClientSide ? this.entityData.get(RESERVE_FUEL)
                : FighterDropTank.fuel(FighterDropTank.installed(this));
        // A reserve above 900 means fuel is never reported low; otherwise the base rule decides.
        return reserve > 900
                ? false : super.isFuelLow();
    }

    @Override
    public float getFuelConsumption() {
        final float normal = super.getFuelConsumption();
        // Consumption scales linearly with afterburner level, from 1× when off to the configured
        // multiplier when fully lit; with a multiplier of 3 and level 0.5 it becomes 2×.
        final float multiplier = Mth.lerp(this.getCombinedAfterburnerLevel(1.0F),
                1.0F, F15CConfig.get().afterburnerFuelMultiplier);
        return normal * multiplier;
    }

    private void emitIdleExhaust() {
        final F15CConfig config = F15CConfig.get();
        // Idle smoke appears only with the afterburner off, on every 7th tick, within particle
        // range, above 5% power and with a positive density setting.
        if (this.isAfterburnerActive()
                || this.tickCount % 7 != 0 || !this.isWithinParticleRange()
                || this.getEnginePower() <= 0.05F
                || config.exhaustParticleDensity <= 0) {
            return;
        }

        final Matrix4f transform = this.getVehicleTransform();
        final Matrix3f normalTransform = this.getVehicleNormalTransform();
        final Vec3 velocity = this.getDeltaMovement();
        // A single nozzle on the centerline; the offsets are in vehicle space and become world
        // positions through the vehicle transform.
        for (final float lateral : new float[]{0.0F}) {
            final Vector4f origin = transformPosition(
                    transform, lateral, 1.8253303F, -5.79F);
            // The smoke is pushed slowly rearward and also inherits the aircraft velocity, so it
            // drifts behind the nozzle instead of being left in place. Jitter spreads it by up to
            // ±0.02 on x and y only.
            final Vector3f exhaustVelocity = transformVector(
                    normalTransform, 0.0F, 0.0F, -0.055F);
            final double jitterX = (this.random.nextDouble() - 0.5D) * 0.04D;
            final double jitterY = (this.random.nextDouble() - 0.5D) * 0.04D;
            this.level().addParticle(ParticleTypes.SMOKE,
                    origin.x() + jitterX, origin.y() + jitterY, origin.z(),
                    exhaustVelocity.x() + velocity.x,
                    exhaustVelocity.y() + velocity.y,
                    exhaustVelocity.z() + velocity.z);
        }
    }

    @Override
    public boolean isAfterburnerActive() {
        return this.entityData.get(AFTERBURNER);
    }

    public float getLeftAfterburnerLevel(final float tickDelta) {
        return this.leftAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
    }

    public float getRightAfterburnerLevel(final float tickDelta) {
        return this.rightAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
    }

    @Override
    public float getAfterburnerVisualLevel(final float tickDelta) {
        return this.exhaustEnvelope.sample(tickDelta);
    }

    @Override
    public float getAfterburnerVisualLength(final float tickDelta) {
        return Mth.lerp(EagleHandling.clamp(tickDelta, 0.0F, 1.0F),
                this.previousVisualBurnerLength, this.visualBurnerLength);
    }

    @Override
    public float getLandingGearDeployment(final float tickDelta) {
        return Mth.lerp(EagleHandling.clamp(tickDelta, 0.0F, 1.0F),
                this.previousLandingGearDeployment, this.landingGearDeployment);
    }

    @Override
    public float getWheelRotation(final float tickDelta, final float wheelRadius) {
        // A zero, negative or non-finite radius would make the division meaningless, so such
        // wheels stay still.
        if (!Float.isFinite(wheelRadius) || wheelRadius <= 0.0F) {
            return 0.0F;
        }

        final double travel = Mth.lerp(EagleHandling.clamp(tickDelta, 0.0F, 1.0F),
                this.previousWheelTravel, this.wheelTravel);
        if (!Double.isFinite(travel)) {
            return 0.0F;
        }
        // Travel divided by the radius gives the angle in radians, wrapped below 2π; travel 3 with
        // radius 0.5 gives 6 rad. Negative travel keeps a negative remainder.
        return (float)(travel / wheelRadius % (Math.PI * 2.0D));
    }

    @Override
    public float getVisualRollControl(final float tickDelta) {
        return this.visualRollControl.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
    }

    @Override
    public float getVisualPitchControl(final float tickDelta) {
        return this.visualPitchControl.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
    }

    @Override
    public float getVisualRudderControl(final float tickDelta) {
        return this.visualRudderControl.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
    }

    /**
     * The average of both ramps; since both get the same target and steps, it matches either one.
     */
    private float getCombinedAfterburnerLevel(final float tickDelta) {
        return (this.getLeftAfterburnerLevel(tickDelta)
                + this.getRightAfterburnerLevel(tickDelta)) * 0.5F;
    }

    protected SoundEvent getEngineStartSound() {
        // The start sound plays only when engine sounds are enabled and the volume is above 0; the
        // running loop is always silent with volume 0.
        return F15CConfig.get().engineSoundsEnabled
                && F15CConfig.get().engineSoundVolume > 0.0F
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
        // Pitch rises by 0.32 across the engine power range and by 0.12 more at full afterburner,
        // from 0.48 at idle to 0.92 at full power with afterburner.
        return 0.48F + this.getEnginePower() * 0.32F
                + this.getCombinedAfterburnerLevel(1.0F) * 0.12F;
    }

    protected float getEngineReactionSpeed() {
        return FighterProfile.GRIFFIN.engineSpoolSteps;
    }

    protected float getBaseTrailWidth(final Matrix4f transform, final int index,
            final TrailDescriptor trail) {
        // No trail on the wheels or within 1 block of ground; the 1.5 probe reaches 1.25 below the
        // position, and a miss counts as infinite clearance.
        if (this.hasWheelSupport()
                || this.getGroundClearance(1.5D) < 1.0D) {
            return 0.0F;
        }

        final double speed = Math.max(
                this.getDeltaMovement().length(), this.getSpeedVector().length());
        // The larger of motion and speed vector is used; speed 0.8 maps to input 0 and 1.35 to
        // input 1 before smoothing, then the result is scaled by 0.65.
        return EagleHandling.smooth(((float) speed - 0.8F) / 0.55F) * 0.65F;
    }

    public double getZoom() {
        return FighterProfile.GRIFFIN.cameraDistance;
    }
}
