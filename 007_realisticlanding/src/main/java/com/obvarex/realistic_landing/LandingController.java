/*
 * Follows one airplane through a landing state machine (flight, approach, flare, touchdown,
 * rollout, taxi, go-around) and reshapes its motion and controls while landing. Each tick samples
 * velocity, attitude, ground clearance and surface, recalibrates aircraft-derived reference values
 * once per second, grades any new touchdown into a LandingReport, then advances the phase and the
 * HUD warning. The public hooks read the fields that tick leaves behind: they scale pitch and yaw
 * input, cushion or drag the approach, damp the touchdown and model rolling and braking on the
 * ground. beginVelocityUpdate runs tick before it snapshots the velocity that the rollout model
 * compares against. Brake demand recorded by adjustBrakeFactor is used and cleared by
 * applyLandingEnvelope. For a remotely piloted airplane, observeRemotePilot estimates velocity
 * from position changes instead of reading the entity's motion.
 */
package com.obvarex.realistic_landing;

import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.entity.inventory.SparseSimpleInventory;
import immersive_aircraft.item.upgrade.VehicleStat;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class LandingController {
    /**
     * Speeds here are blocks per tick. NATIVE_LANDING_SPEED is the floor for the aerodynamic
     * reference in calibrate, and TAXI_SPEED is the threshold below which rollout hands over to
     * TAXI and above which the taxi phase and ground aids treat the airplane as moving.
     */
    private static final float NATIVE_LANDING_SPEED = 0.62F;
    private static final float TAXI_SPEED = 0.12F;
    /**
     * Tag keys are built once. surfaceAt checks them alongside a fixed list of vanilla blocks, so
     * tagged blocks join the slippery or rough classes.
     */
    private static final TagKey<Block> PAVED_TAG = landingTag("paved");
    private static final TagKey<Block> ROUGH_TAG = landingTag("rough");
    private static final TagKey<Block> SLIPPERY_TAG = landingTag("slippery");
    private static final boolean TAKEOFF_INSTALLED = ModCompatibility.isModLoaded("immersive-aircraft-realistic-takeoff-addon");

    /**
     * Phase, rating, warning and assessment are what the HUD accessors expose. surface is
     * refreshed only while on the ground, so it keeps the last contact surface while airborne.
     */
    private LandingPhase phase = LandingPhase.FLIGHT;
    private LandingRating rating = LandingRating.NONE;
    private LandingWarning warning = LandingWarning.NONE;
    private LandingAssessment assessment = LandingAssessment.NONE;
    private LandingSurface surface = LandingSurface.PAVED;

    /**
     * Tick counters. ticks drives the once-per-second calibration and report resend; airborneTicks
     * and clearedGround gate touchdown detection; contactTicks and taxiTicks count consecutive
     * qualifying ticks for the TOUCHDOWN→ROLLOUT and ROLLOUT→TAXI handovers.
     */
    private int ticks;
    private int phaseTicks;
    private int hudTicks;
    private int airborneTicks;
    private boolean clearedGround;
    private int contactTicks;
    private int taxiTicks;

    private float phaseProgress;
    private float horizontalSpeed;
    private float forwardSpeed;
    private float totalSpeed;
    private float verticalSpeed;
    private float lateralSpeed;
    private float groundDistance = Float.POSITIVE_INFINITY;
    private float groundVariation;
    private float engineTarget;
    private float lastAirborneVerticalSpeed;

    /**
     * Aircraft-derived reference values are rewritten by calibrate, and the impact figures by
     * registerTouchdown. The initializers only cover the ticks before the first calibration.
     */
    private float impactSinkRate;
    private float impactLateralSpeed;
    private float touchdownPitch;
    private float touchdownSpeed;
    private float touchdownSpeedRatio = 1.0F;
    private float payloadLoad;
    private float aircraftMass = 1.0F;
    private float aircraftLift = 0.15F;
    private float aircraftAcceleration = 1.0F;
    private float designPerformanceFactor;
    private float referenceLandingSpeed = NATIVE_LANDING_SPEED;
    private float safeSinkRate = 0.08F;
    private float effectiveApproachHeight = 16.0F;
    private float maximumFlareHeight = 5.0F;
    private float dynamicFlareHeight = 3.8F;
    private float timeToContact = Float.POSITIVE_INFINITY;
    private float speedRatio = 1.0F;
    private float angleOfAttack;
    private float stallSeverity;

    /**
     * Per-tick severities and forces, mostly in 0..1, written by the phase and dynamics methods
     * and read by the warning logic and the HUD accessors.
     */
    private float brakeDemand;
    private float assistedDescentAuthority;
    private float skidSeverity;
    private float groundLoopSeverity;
    private float groundEffect;
    private float flareLift;
    private float wheelLoad;
    private float touchdownSeverity;

    /**
     * approachPitchReference is the pitch captured when APPROACH begins; flare intent and flare
     * lift are measured against it. controlStartPitch and controlStartYaw are the attitude at the
     * start of tick, so limitFlightControls can scale only the change made afterwards.
     */
    private float approachPitchReference;
    private float pitchUp;
    private float previousPitchUp;
    private float controlStartPitch;
    private float controlStartYaw;
    /**
     * velocityBeforePhysics is the velocity sampled by tick. velocityBeforeSurfaceDrag is the
     * snapshot taken after tick in beginVelocityUpdate and cleared at the end of
     * applyLandingEnvelope.
     */
    private Vec3 velocityBeforePhysics = Vec3.ZERO;
    private Vec3 velocityBeforeSurfaceDrag;
    private boolean initialized;
    private boolean onGround;
    private boolean previousOnGround;
    private boolean flareInitiated;
    private boolean gearUp;
    private float damageApplied;
    /**
     * landingSequence identifies each distinct landing in reports; it increments only on a new
     * touchdown, not on a bounce refinement.
     */
    private int landingSequence;
    private LandingReport lastReport;
    private float lastAirborneHorizontalSpeed;
    private float lastAirborneLateralSpeed;
    private float lastAirbornePitch;
    /**
     * State for observeRemotePilot: last seen position, estimated velocity, and the number of
     * ticks since the position last changed.
     */
    private Vec3 observedPosition;
    private Vec3 observedVelocity = Vec3.ZERO;
    private int observationIdleTicks;
    private boolean observing;

    /**
     * Estimates velocity from position deltas for an airplane whose motion is not simulated
     * locally, then runs tick with that estimate. The observing flag is set only for that call and
     * restored in finally, so a throwing tick cannot leave later direct ticks reading the
     * estimate.
     */
    public void observeRemotePilot(AirplaneEntity airplane) {
        Vec3 position = airplane.position();
        if (observedPosition == null) {
            observedPosition = position;
            observedVelocity = Vec3.ZERO;
        } else {
            // Positions can stay unchanged for several ticks between updates, so a change is
            // spread over the idle ticks plus one. For example, 0.6 blocks after two idle ticks
            // gives 0.2 per tick.
            Vec3 delta = position.subtract(observedPosition);
            if (delta.lengthSqr() > 1.0E-8D) {
                // A very large jump is treated as a teleport and resets the landing state.
                if (delta.lengthSqr() > 4096.0D) {
                    enterFlight();
                    initialized = false;
                    airborneTicks = 0;
                    clearedGround = false;
                    observedVelocity = Vec3.ZERO;
                } else {
                    observedVelocity = delta.scale(1.0D / (observationIdleTicks + 1));
                }
                observedPosition = position;
                observationIdleTicks = 0;
            } else if (++observationIdleTicks > 3) {
                observedVelocity = Vec3.ZERO;
            }
        }
        observing = true;
        try {
            tick(airplane);
        } finally {
            observing = false;
        }
    }

    /**
     * Per-tick driver. It samples state, recalibrates, measures the ground, detects touchdown,
     * then runs the phase handler. The touchdown check must run before the airborne bookkeeping
     * below, because registerTouchdown reads the lastAirborne* values from the final airborne
     * tick, which this tick's landed sample must not overwrite.
     */
    public void tick(AirplaneEntity airplane) {
        LandingConfig config = RealisticLanding.CONFIG;
        ticks++;
        velocityBeforePhysics = observing ? observedVelocity : airplane.getDeltaMovement();
        horizontalSpeed = horizontalLength(velocityBeforePhysics);
        totalSpeed = (float) velocityBeforePhysics.length();
        verticalSpeed = (float) velocityBeforePhysics.y;
        onGround = airplane.onGround();
        engineTarget = airplane.getEngineTarget();
        // Assisted descent snaps to full authority when requested and otherwise decays by 0.10 per
        // tick, so it fades from 1 to 0 over ten ticks. It is zero on the ground, in fluids or
        // when disabled.
        if (!config.enabled || onGround || airplane.isInWater() || airplane.isInLava()) {
            assistedDescentAuthority = 0.0F;
        } else if (LandingMotionModel.assistedDescentRequested(engineTarget)) {
            assistedDescentAuthority = 1.0F;
        } else {
            assistedDescentAuthority =
                    Math.max(0.0F, assistedDescentAuthority - 0.10F);
        }
        gearUp = AircraftInterop.gearUp(airplane);
        forwardSpeed = calculateForwardSpeed(airplane, velocityBeforePhysics);
        lateralSpeed = calculateLateralSpeed(airplane, velocityBeforePhysics);
        // Pitch is stored nose-up positive, the inverse of the entity's X rotation.
        pitchUp = -airplane.getXRot();
        controlStartPitch = airplane.getXRot();
        controlStartYaw = airplane.getYRot();

        // On the first tick the previous-tick values are seeded from the current ones, so neither
        // a false touchdown nor a pitch-rate spike appears.
        if (!initialized) {
            initialized = true;
            previousOnGround = onGround;
            previousPitchUp = pitchUp;
            airborneTicks = onGround ? 0 : 1;
        }
        // Calibration runs on the first tick and then every 20 ticks, which is once per second at
        // the standard tick rate.
        if (ticks == 1 || ticks % 20 == 0) {
            calibrate(airplane, config);
        }

        // The probe reaches 1.65 times the approach height, but at least 10 blocks. With the
        // default 16-block approach height that is 26.4 blocks, so approach qualification and exit
        // can see the ground. A miss leaves groundDistance infinite.
        if (!onGround) {
            GroundProfile profile = measureGroundProfile(airplane, Math.max(10.0F, effectiveApproachHeight * 1.65F));
            groundDistance = profile.distance();
            groundVariation = profile.variation();
        } else {
            groundDistance = 0.0F;
            groundVariation = 0.0F;
            surface = classifySurface(airplane);
        }
        updateEnergyState();

        if (!onGround && groundDistance >= 1.0F) {
            clearedGround = true;
        }

        // Touchdown means a transition from air to ground after at least two airborne ticks. It is
        // accepted only if the airplane was descending on its last airborne tick or was already on
        // approach or in flare.
        boolean touchdown = !previousOnGround
                && onGround
                && airborneTicks >= 2;
        if (config.enabled && !airplane.isInWater() && touchdown
                && (lastAirborneVerticalSpeed < 0.0F
                || phase == LandingPhase.APPROACH || phase == LandingPhase.FLARE)) {
            // A contact during TOUCHDOWN or ROLLOUT is a bounce and only refines the current
            // report. A fresh landing additionally needs 35 airborne ticks and having once been at
            // least one block up, so hops off the ground are not graded.
            if (phase == LandingPhase.TOUCHDOWN || phase == LandingPhase.ROLLOUT) {
                registerTouchdown(airplane, config, true);
            } else if (airborneTicks >= 35 && clearedGround) {
                registerTouchdown(airplane, config, false);
            }
        }

        if (!onGround) {
            airborneTicks++;
            lastAirborneVerticalSpeed = verticalSpeed;
            lastAirborneHorizontalSpeed = horizontalSpeed;
            lastAirborneLateralSpeed = lateralSpeed;
            lastAirbornePitch = pitchUp;
        } else {
            airborneTicks = 0;
            clearedGround = false;
        }

        // When disabled or in water, the phase is forced back to FLIGHT, but finishTick still
        // runs, so the previous-tick values stay current for when landing logic resumes.
        if (!config.enabled || airplane.isInWater()) {
            enterFlight();
            finishTick();
            return;
        }
        // Throttle at or above the configured go-around level during any landing-physics phase
        // aborts to GO_AROUND before the phase handler runs. The GO_AROUND handler then runs in
        // this same tick.
        if (isLandingPhysicsPhase() && engineTarget >= config.goAroundThrottle) {
            enterGoAround();
        }

        switch (phase) {
            case FLIGHT -> tickFlight(config);
            case APPROACH -> tickApproach(config);
            case FLARE -> tickFlare(config);
            case TOUCHDOWN -> tickTouchdown();
            case ROLLOUT -> tickRollout(config);
            case TAXI -> tickTaxi();
            case GO_AROUND -> tickGoAround();
            default -> {
            }
        }
        updateWarning(config);
        // hudTicks counts ticks since the HUD sequence began and resets whenever the airplane is
        // back in plain flight.
        hudTicks = phase == LandingPhase.FLIGHT ? 0 : hudTicks + 1;
        finishTick();
        // Once per second the server resends the latest report with the same flag as the immediate
        // send at touchdown.
        if (!airplane.level().isClientSide && ticks % 20 == 0
                && lastReport != null) {
            LandingNetworking.send(airplane, lastReport, false);
        }
    }

    private void finishTick() {
        previousOnGround = onGround;
        previousPitchUp = pitchUp;
    }

    /**
     * Runs every FLIGHT tick. It clears per-landing state, so no stale severity, rating or warning
     * survives a return to flight, and then checks whether an approach can begin.
     */
    private void tickFlight(LandingConfig config) {
        phaseProgress = 0.0F;
        phaseTicks = 0;
        contactTicks = 0;
        taxiTicks = 0;
        skidSeverity = 0.0F;
        groundLoopSeverity = 0.0F;
        groundEffect = 0.0F;
        flareLift = 0.0F;
        wheelLoad = 0.0F;
        touchdownSeverity = 0.0F;
        flareInitiated = false;
        warning = LandingWarning.NONE;
        rating = LandingRating.NONE;
        assessment = LandingAssessment.NONE;
        if (qualifiesForApproach(config)) {
            phase = LandingPhase.APPROACH;
            phaseTicks = 0;
            approachPitchReference = pitchUp;
            updateApproachProgress();
        }
    }

    /**
     * APPROACH moves to FLARE when inside the flare window. It drops back to FLIGHT when the
     * airplane is well above the approach height (over 1.45 times it) or, after 8 ticks, climbing
     * faster than 0.10 per tick. While on the ground the phase is held and touchdown handling
     * takes over.
     */
    private void tickApproach(LandingConfig config) {
        phaseTicks++;
        updateFlareIntent();
        updateApproachProgress();
        if (onGround) {
            return;
        }
        if (isInsideFlareWindow()) {
            phase = LandingPhase.FLARE;
            phaseTicks = 0;
            phaseProgress = flareProximity();
        } else if (groundDistance > effectiveApproachHeight * 1.45F
                || verticalSpeed > 0.10F && phaseTicks > 8) {
            enterFlight();
        }
    }

    /**
     * FLARE returns to FLIGHT above the full approach height or, after 8 ticks, when climbing
     * faster than 0.13. It otherwise stays until tick registers a touchdown.
     */
    private void tickFlare(LandingConfig config) {
        phaseTicks++;
        updateFlareIntent();
        phaseProgress = flareProximity();
        if (onGround) {
            return;
        }
        if (groundDistance > effectiveApproachHeight
                || verticalSpeed > 0.13F && phaseTicks > 8) {
            enterFlight();
        }
    }

    /**
     * ROLLOUT needs 8 consecutive ground ticks; any airborne tick resets the count, so a bounce
     * restarts it. If the airplane stays airborne for more than 45 ticks and climbs above 1.5
     * times the maximum flare height, the landing is abandoned to FLIGHT.
     */
    private void tickTouchdown() {
        phaseTicks++;
        phaseProgress = smoothstep(phaseTicks / 18.0F);
        if (onGround) {
            contactTicks++;
        } else {
            contactTicks = 0;
        }
        if (contactTicks >= 8) {
            phase = LandingPhase.ROLLOUT;
            phaseTicks = 0;
            phaseProgress = 0.0F;
        } else if (!onGround && phaseTicks > 45
                && groundDistance > maximumFlareHeight * 1.5F) {
            enterFlight();
        }
    }

    /**
     * Rollout progress falls from 0 toward 1 as speed drops relative to touchdown speed, with a
     * reference of at least 0.16. For example, touchdown at 0.5 and current speed 0.25 gives 1 −
     * smoothstep(0.5) = 0.5.
     */
    private void tickRollout(LandingConfig config) {
        phaseTicks++;
        if (!onGround) {
            contactTicks = 0;
            if (phaseTicks > 40
                    && groundDistance > maximumFlareHeight * 1.4F) {
                enterFlight();
            }
            return;
        }
        contactTicks++;
        float rolloutReference = Math.max(0.16F, touchdownSpeed);
        phaseProgress = 1.0F - smoothstep(horizontalSpeed / rolloutReference);
        updateGroundDynamics();
        // Adding go-around power while still faster than taxi speed aborts the rollout. Below that
        // speed, high throttle is treated as taxiing.
        if (engineTarget >= config.goAroundThrottle
                && horizontalSpeed > TAXI_SPEED) {
            enterGoAround();
            return;
        }
        // TAXI is entered after 12 consecutive ticks at or below TAXI_SPEED; any faster tick
        // restarts the count.
        if (horizontalSpeed <= TAXI_SPEED) {
            if (++taxiTicks >= 12) {
                phase = LandingPhase.TAXI;
                phaseTicks = 0;
                phaseProgress = 1.0F;
                skidSeverity = 0.0F;
                groundLoopSeverity = 0.0F;
            }
        } else {
            taxiTicks = 0;
        }
    }

    /**
     * TAXI holds full progress and no skid. It ends on leaving the ground, or when throttle passes
     * 0.48 while moving faster than taxi speed (a takeoff roll).
     */
    private void tickTaxi() {
        phaseTicks++;
        phaseProgress = 1.0F;
        skidSeverity = 0.0F;
        groundLoopSeverity = 0.0F;
        if (!onGround || engineTarget > 0.48F
                && horizontalSpeed > TAXI_SPEED) {
            enterFlight();
        }
    }

    /**
     * GO_AROUND shows its warning for up to 40 ticks and ends early once airborne above 1.25 times
     * the approach height. Progress ramps over 35 ticks.
     */
    private void tickGoAround() {
        phaseTicks++;
        phaseProgress = smoothstep(phaseTicks / 35.0F);
        stallSeverity = 0.0F;
        skidSeverity = 0.0F;
        groundLoopSeverity = 0.0F;
        if (phaseTicks >= 40 || !onGround
                && groundDistance > effectiveApproachHeight * 1.25F) {
            enterFlight();
        }
    }

    /**
     * An approach starts only when airborne for 35 ticks after having cleared one block,
     * descending faster than 0.012 per tick, faster than taxi speed, with finite ground within the
     * approach height, and throttle below the go-around level.
     */
    private boolean qualifiesForApproach(LandingConfig config) {
        return !onGround
                && airborneTicks >= 35
                && clearedGround
                && verticalSpeed < -0.012F
                && horizontalSpeed > TAXI_SPEED
                && Float.isFinite(groundDistance)
                && groundDistance <= effectiveApproachHeight
                && engineTarget < config.goAroundThrottle;
    }

    private boolean isLandingPhysicsPhase() {
        return phase == LandingPhase.APPROACH
                || phase == LandingPhase.FLARE
                || phase == LandingPhase.TOUCHDOWN
                || phase == LandingPhase.ROLLOUT;
    }

    /**
     * The flare is latched when pitch rises 1.8 degrees above the approach reference or rotates
     * faster than 0.38 degrees in one tick. It stays set until enterFlight, enterGoAround or
     * tickFlight clears it.
     */
    private void updateFlareIntent() {
        float rotationRate = pitchUp - previousPitchUp;
        if (pitchUp >= approachPitchReference + 1.8F || rotationRate > 0.38F) {
            flareInitiated = true;
        }
    }

    /**
     * The flare window is open when within the dynamic flare height or when contact is at most
     * 1.55 seconds away. For example, sinking 0.1 per tick from 4 blocks gives 2 seconds and stays
     * outside until 3.1 blocks.
     */
    private boolean isInsideFlareWindow() {
        return groundDistance <= dynamicFlareHeight
                || timeToContact <= 1.55F;
    }

    /**
     * Progress is 0 at the approach height and 1 at the dynamic flare height, eased by smoothstep.
     * It stays 0 when groundDistance is infinite.
     */
    private void updateApproachProgress() {
        phaseProgress = 1.0F - smoothstep(
                inverseLerp(dynamicFlareHeight, effectiveApproachHeight, groundDistance));
    }

    /**
     * Takes whichever is closer to contact, height or time. Height maps from the flare height down
     * to 0.12 blocks; time maps from 1.55 s down to 0.18 s. An infinite time contributes nothing.
     */
    private float flareProximity() {
        float heightProximity = 1.0F - smoothstep(
                inverseLerp(0.12F, Math.max(0.2F, dynamicFlareHeight), groundDistance));
        float timeProximity = Float.isFinite(timeToContact)
                ? 1.0F - smoothstep(inverseLerp(0.18F, 1.55F, timeToContact)) : 0.0F;
        return Math.max(heightProximity, timeProximity);
    }

    /**
     * Grades a contact. For a fresh landing it resets the damage budget, advances the sequence and
     * takes the last airborne values. For a bounce (refineContact) each figure keeps the worse of
     * the old and new readings, so a report can only get worse within one landing. It then builds
     * and sends the report and applies hard-landing damage.
     */
    private void registerTouchdown(AirplaneEntity airplane, LandingConfig config,
                                   boolean refineContact) {
        // Only descent counts as sink; an upward last-airborne speed gives zero.
        float contactSink = Math.max(0.0F, -lastAirborneVerticalSpeed);
        float contactSpeedRatio =
                lastAirborneHorizontalSpeed / Math.max(0.05F, referenceLandingSpeed);
        if (refineContact) {
            impactSinkRate = Math.max(impactSinkRate, contactSink);
            impactLateralSpeed = Math.max(impactLateralSpeed,
                    lastAirborneLateralSpeed);
            // A bounce pitch replaces the stored pitch only if the assessment penalises it more,
            // judged with every other input neutral (zero sink and drift, speed ratio 1).
            if (LandingAssessment.assess(0.0F, safeSinkRate, 1.0F, 0.0F,
                    lastAirbornePitch).pitchPenalty()
                    > LandingAssessment.assess(0.0F, safeSinkRate, 1.0F, 0.0F,
                    touchdownPitch).pitchPenalty()) {
                touchdownPitch = lastAirbornePitch;
            }
            // The speed ratio kept is the one farther from 1. For example, an old ratio of 1.1
            // (off by 0.1) is replaced by a bounce at 0.8 (off by 0.2).
            if (Math.abs(contactSpeedRatio - 1.0F) > Math.abs(touchdownSpeedRatio - 1.0F)) {
                touchdownSpeedRatio = contactSpeedRatio;
            }
        } else {
            damageApplied = 0.0F;
            // The sequence wraps from Integer.MAX_VALUE back to 1 instead of overflowing to a
            // negative value.
            landingSequence = landingSequence == Integer.MAX_VALUE
                    ? 1 : landingSequence + 1;
            impactSinkRate = contactSink;
            impactLateralSpeed = lastAirborneLateralSpeed;
            touchdownPitch = lastAirbornePitch;
            touchdownSpeed = Math.max(lastAirborneHorizontalSpeed, 0.05F);
            touchdownSpeedRatio = contactSpeedRatio;
        }
        assessment = LandingAssessment.assess(impactSinkRate, safeSinkRate,
                touchdownSpeedRatio, impactLateralSpeed, touchdownPitch);
        // A bounce keeps the pilot of the existing report; otherwise the pilot is the controlling
        // player, or null when none is a player.
        UUID pilot = refineContact && lastReport != null
                ? lastReport.pilot()
                : airplane.getControllingPassenger() instanceof Player player
                ? player.getUUID()
                : null;
        // Gear-up sticks across bounces: once a report of this landing says gear up, refinements
        // keep it.
        boolean landedGearUp = gearUp
                || refineContact && lastReport != null && lastReport.gearUp();
        lastReport = new LandingReport(landingSequence, assessment, surface,
                impactSinkRate, touchdownSpeedRatio, impactLateralSpeed,
                touchdownPitch, landedGearUp, pilot);
        rating = lastReport.rating();
        if (!airplane.level().isClientSide) {
            LandingNetworking.send(airplane, lastReport, false);
        }

        // Severity blends four eased factors weighted 0.62 sink, 0.18 drift, 0.12 speed error and
        // 0.08 pitch. Sink runs from 0.72 to 2.85 times the safe rate; for a safe rate of 0.082
        // that is 0.059 to 0.234, so a sink of 0.12 maps to about 0.35 and smoothsteps to 0.28,
        // adding 0.17.
        float sinkSeverity = smoothstep(inverseLerp(
                safeSinkRate * 0.72F, safeSinkRate * 2.85F, impactSinkRate));
        float lateralSeverity = smoothstep(inverseLerp(0.04F, 0.32F, impactLateralSpeed));
        float speedSeverity = smoothstep(inverseLerp(
                0.18F, 0.72F, Math.abs(touchdownSpeedRatio - 1.0F)));
        float pitchSeverity = smoothstep(inverseLerp(14.0F, 28.0F, Math.abs(touchdownPitch)));
        touchdownSeverity = clamp(sinkSeverity * 0.62F + lateralSeverity * 0.18F
                + speedSeverity * 0.12F + pitchSeverity * 0.08F, 0.0F, 1.0F);

        phase = LandingPhase.TOUCHDOWN;
        phaseTicks = 0;
        contactTicks = 0;
        taxiTicks = 0;
        phaseProgress = 0.0F;
        // A gear-up landing is graded at least 0.80 severe regardless of how gently it touched.
        if (landedGearUp) {
            touchdownSeverity = Math.max(touchdownSeverity, 0.80F);
        }

        // Damage is applied only on the server, only when enabled, and only from severity 0.54.
        // For severity 0.8 and mass 1, massFactor is 1 and the target is (0.8 − 0.48) × 25 = 8,
        // times the multiplier.
        if (config.hardLandingDamage && !airplane.level().isClientSide
                && touchdownSeverity >= 0.54F) {
            float massFactor = clamp((float) Math.sqrt(Math.max(0.6F, aircraftMass)), 0.85F, 1.85F);
            float targetDamage = clamp((touchdownSeverity - 0.48F) * 25.0F, 1.0F, 14.0F)
                    * massFactor * config.damageMultiplier;
            // damageApplied holds the damage already dealt for this landing, so a worse bounce
            // deals only the increase. For example, a later target of 10.5 after 8 deals 2.5, and
            // a milder bounce deals nothing.
            float delta = Math.max(0.0F, targetDamage - damageApplied);
            damageApplied = Math.max(damageApplied, targetDamage);
            if (delta > 0.0F) {
                airplane.hurt(airplane.damageSources().fall(), delta);
            }
        }
    }

    /**
     * Enters GO_AROUND and sets the warning immediately, so the HUD shows it in the same tick.
     */
    private void enterGoAround() {
        phase = LandingPhase.GO_AROUND;
        phaseTicks = 0;
        phaseProgress = 0.0F;
        contactTicks = 0;
        flareInitiated = false;
        warning = LandingWarning.GO_AROUND;
    }

    /**
     * Returns to FLIGHT and clears the transient counters and severities. Rating and assessment
     * are left for tickFlight to clear on the next FLIGHT tick.
     */
    private void enterFlight() {
        phase = LandingPhase.FLIGHT;
        phaseTicks = 0;
        contactTicks = 0;
        taxiTicks = 0;
        phaseProgress = 0.0F;
        flareInitiated = false;
        warning = LandingWarning.NONE;
        stallSeverity = 0.0F;
        skidSeverity = 0.0F;
        groundLoopSeverity = 0.0F;
    }

    /**
     * Derives landing references from the aircraft's stats, falling back to defaults when a stat
     * is missing or non-positive. With lift 0.15, mass 1, engine power 0.03 and no payload:
     * aerodynamic reference max(0.62, 1.02 / 1.5) = 0.68, all bonuses 0, so the reference landing
     * speed is 0.68 and the safe sink rate is 0.082.
     */
    private void calibrate(AirplaneEntity airplane, LandingConfig config) {
        float enginePower = positiveOr(airplane.getProperties().get(VehicleStat.ENGINE_SPEED), 0.03F);
        float pushPower = positiveOr(airplane.getProperties().get(VehicleStat.PUSH_SPEED), enginePower);
        float lift = positiveOr(airplane.getProperties().get(VehicleStat.LIFT), 0.15F);
        float mass = positiveOr(airplane.getProperties().get(VehicleStat.MASS), 1.0F);
        float acceleration = positiveOr(airplane.getProperties().get(VehicleStat.ACCELERATION), 1.0F);
        payloadLoad = calculatePayloadLoad(airplane);
        aircraftMass = mass;
        aircraftLift = lift;
        aircraftAcceleration = acceleration;
        // The design performance factor maps effective power from 0.04 (0) to 0.09 (1), eased. It
        // scales the stall sink, the landing drag efficiency and the air-drag correction.
        float effectiveSpeedPower = Math.max(enginePower, pushPower);
        designPerformanceFactor = smoothstep(inverseLerp(0.04F, 0.09F, effectiveSpeedPower));
        float massPenalty = clamp((float) Math.log1p(Math.max(0.0F, mass - 1.0F)) * 0.030F, 0.0F, 0.13F);
        float liftBonus = clamp((0.15F - lift) * 0.82F, -0.08F, 0.12F);
        float powerBonus = clamp((0.03F - effectiveSpeedPower) * 1.35F, -0.05F, 0.08F);
        // Lower lift raises the aerodynamic reference speed. Lift 0.10 gives 1.02 / 1.0 = 1.02.
        // Payload then scales the sum by up to 1 + 0.20 × 0.82, and the result is clamped to
        // 0.44–2.50.
        float aerodynamicReference = Math.max(NATIVE_LANDING_SPEED, 1.02F / (lift * 10.0F));
        referenceLandingSpeed = clamp((aerodynamicReference + massPenalty
                + liftBonus + powerBonus) * (1.0F + payloadLoad * 0.82F), 0.44F, 2.50F);
        // Heavier aircraft get a taller approach and flare window: the factor grows with
        // log1p(mass − 1) and is capped at 1.20. Payload widens both further.
        float massHeightFactor = 1.0F + clamp((float) Math.log1p(Math.max(0.0F, mass - 1.0F)) * 0.050F, 0.0F, 0.20F);
        effectiveApproachHeight = config.approachHeight * massHeightFactor * (1.0F + payloadLoad * 0.58F);
        maximumFlareHeight = config.maximumFlareHeight * (0.92F + massHeightFactor * 0.08F) * (1.0F + payloadLoad * 0.38F);
        float liftFactor = clamp((float) Math.sqrt(lift / 0.15F), 0.80F, 1.18F);
        float massFactor = clamp(1.0F / (float) Math.sqrt(Math.max(0.75F, mass)), 0.70F, 1.10F);
        // The safe sink rate rises with lift, falls with mass and payload, and stays within
        // 0.045–0.108 per tick.
        safeSinkRate = clamp(0.082F * liftFactor * massFactor * (1.0F - payloadLoad * 0.48F), 0.045F, 0.108F);
    }

    /**
     * Recomputes the energy figures from this tick's sample: speed ratio, time to contact, angle
     * of attack, stall severity and dynamic flare height.
     */
    private void updateEnergyState() {
        speedRatio = horizontalSpeed / Math.max(0.05F, referenceLandingSpeed);
        if (verticalSpeed < -0.001F && Float.isFinite(groundDistance)) {
            // Sink per tick times 20 gives blocks per second, so the time to contact is in
            // seconds. Level or climbing flight, or no ground in range, gives infinity.
            timeToContact = groundDistance / (-verticalSpeed * 20.0F);
        } else {
            timeToContact = Float.POSITIVE_INFINITY;
        }

        // Angle of attack is pitch minus the flight-path angle. Gliding at 5 degrees down with the
        // nose 3 degrees up gives 8 degrees.
        float pathAngleDegrees = (float) Math.toDegrees(
                Math.atan2(verticalSpeed, Math.max(0.001F, horizontalSpeed)));
        angleOfAttack = pitchUp - pathAngleDegrees;
        float lowSpeed = 1.0F - smoothstep(inverseLerp(0.52F, 0.80F, speedRatio));
        float highAngle = smoothstep(inverseLerp(9.0F, 22.0F, angleOfAttack));
        stallSeverity = clamp(lowSpeed * (0.38F + highAngle * 0.62F), 0.0F, 1.0F);

        // The flare height grows with sink (capped at 2.4) and with speed above 0.82 of the
        // reference. Sink 0.1 at a ratio of 1 gives 1.15 + 2.0 + 0.243 ≈ 3.39, clamped between
        // 1.35 and the maximum flare height.
        float sinkComponent = clamp(Math.max(0.0F, -verticalSpeed) * 20.0F, 0.0F, 2.4F);
        float speedComponent = clamp((speedRatio - 0.82F) * 1.35F, 0.0F, 1.50F);
        dynamicFlareHeight = clamp(1.15F + sinkComponent + speedComponent + payloadLoad * 3.0F,
                1.35F, maximumFlareHeight);
    }

    /**
     * Drift is lateral over horizontal speed, with horizontal at least 0.035. Skid grows with
     * near-full braking at speed on low-grip surfaces plus a drift term; ground loop grows with
     * drift and speed, more on low lateral grip. For example, a drift of 0.2 adds about 0.12 to
     * skid.
     */
    private void updateGroundDynamics() {
        float speedFactor = smoothstep(inverseLerp(
                TAXI_SPEED, Math.max(TAXI_SPEED + 0.01F, referenceLandingSpeed), horizontalSpeed));
        float drift = lateralSpeed / Math.max(0.035F, horizontalSpeed);
        float fullBrakeDemand = smoothstep(inverseLerp(0.78F, 1.0F, brakeDemand));
        skidSeverity = clamp(fullBrakeDemand * speedFactor
                * (0.28F + (1.0F - surface.brakingGrip) * 0.92F)
                + smoothstep(inverseLerp(0.10F, 0.36F, drift)) * 0.35F, 0.0F, 1.0F);
        groundLoopSeverity = clamp(smoothstep(inverseLerp(0.10F, 0.52F, drift))
                * speedFactor * (0.42F + (1.0F - surface.lateralGrip) * 0.90F), 0.0F, 1.0F);
    }

    /**
     * Ground phases get fixed or dynamic warnings; approach and flare use a priority chain where
     * the first true condition wins: gear up, forced go-around, stall, sink rate, too slow, too
     * fast, side drift, uneven ground, then flare timing.
     */
    private void updateWarning(LandingConfig config) {
        if (phase == LandingPhase.GO_AROUND) {
            warning = LandingWarning.GO_AROUND;
            return;
        }
        if (phase == LandingPhase.TOUCHDOWN) {
            warning = LandingWarning.NONE;
            return;
        }
        if (phase == LandingPhase.ROLLOUT) {
            if (groundLoopSeverity > 0.52F) {
                warning = LandingWarning.GROUND_LOOP;
            } else if (skidSeverity > 0.42F) {
                warning = LandingWarning.SKID;
            } else {
                warning = LandingWarning.NONE;
            }
            return;
        }
        if (phase != LandingPhase.APPROACH && phase != LandingPhase.FLARE) {
            warning = LandingWarning.NONE;
            return;
        }
        if (gearUp) {
            warning = LandingWarning.GEAR_UP;
            return;
        }
        // GO_AROUND is demanded only when all of these hold: at or below the decision height,
        // contact within 0.65 seconds, and at least one hard limit exceeded (near-full stall, sink
        // over three times safe, heavy drift, speed far off, or very uneven ground).
        boolean nearDecision = groundDistance <= config.decisionHeight;
        boolean hardConstraint = stallSeverity > 0.90F
                || -verticalSpeed > safeSinkRate * 3.0F || lateralSpeed > 0.38F
                || speedRatio < 0.48F || speedRatio > 1.70F
                || groundVariation > 3.0F;

        if (nearDecision && Float.isFinite(timeToContact)
                && timeToContact <= 0.65F && hardConstraint) {
            warning = LandingWarning.GO_AROUND;
        } else if (stallSeverity > 0.62F) {
            warning = LandingWarning.STALL;
        } else if (-verticalSpeed > safeSinkRate * 1.90F) {
            warning = LandingWarning.SINK_RATE;
        } else if (speedRatio < 0.68F) {
            warning = LandingWarning.TOO_SLOW;
        } else if (speedRatio > 1.20F) {
            warning = LandingWarning.TOO_FAST;
        } else if (lateralSpeed > 0.10F) {
            warning = LandingWarning.SIDE_DRIFT;
        } else if (groundVariation > 1.15F) {
            warning = LandingWarning.UNEVEN_GROUND;
        } else if (flareInitiated && !isInsideFlareWindow()) {
            warning = LandingWarning.EARLY_FLARE;
        } else if (isInsideFlareWindow() && !flareInitiated && timeToContact < 0.72F) {
            warning = LandingWarning.LATE_FLARE;
        } else if (isInsideFlareWindow() && !flareInitiated) {
            warning = LandingWarning.FLARE;
        } else {
            warning = LandingWarning.NONE;
        }
    }

    /**
     * When enabled, it returns a blend from the given factor toward 1.0 by the motion model's
     * ground-momentum weight. A weight of 0 keeps the stock factor; a weight of 1 yields 1.0.
     */
    public float adjustBrakeFactor(float original) {
        LandingConfig config = RealisticLanding.CONFIG;
        if (!config.enabled) {
            return original;
        }
        // The host asks for its brake factor only while braking: the brake is recorded as demand for
        // the rollout model, and the stock brake keeps only the share the rollout model leaves to
        // the native ground push (slow, below the manual throttle), so an idling airplane can stop.
        brakeDemand = 1.0F;
        return lerp(original, 1.0F, LandingMotionModel.groundMomentumWeight(onGround, engineTarget, horizontalSpeed));
    }

    /**
     * When enabled, the engine value is replaced by 0 or 1 according to whether the motion model
     * allows the native ground push; when disabled it passes through unchanged.
     */
    public float groundThrottleComparison(float enginePower) {
        if (!RealisticLanding.CONFIG.enabled) {
            return enginePower;
        }
        return LandingMotionModel.usesNativeGroundPush(true, enginePower)
                ? 0.0F : 1.0F;
    }

    /**
     * Pitch authority shrinks on approach as energy drops and the stall deepens. At speed ratio
     * 0.52 or below with no stall it is 0.38; at 1.04 or above with no stall it is 1.0. The result
     * never falls below 0.30.
     */
    public float pitchInputFactor() {
        if (!RealisticLanding.CONFIG.enabled
                || phase != LandingPhase.APPROACH
                && phase != LandingPhase.FLARE) {
            return 1.0F;
        }
        float flightPathInfluence = smoothstep(inverseLerp(0.52F, 1.04F, speedRatio));
        float energyFactor = lerp(0.38F, 1.0F, flightPathInfluence);
        float stallFactor = lerp(1.0F, 0.54F, stallSeverity);
        return clamp(energyFactor * stallFactor, 0.30F, 1.0F);
    }

    /**
     * During touchdown and rollout, yaw authority falls from full at taxi speed to a minimum at
     * the reference landing speed. The minimum is 0.58 with full lateral grip and 0.22 with none.
     */
    public float yawInputFactor() {
        if (!RealisticLanding.CONFIG.enabled
                || phase != LandingPhase.TOUCHDOWN
                && phase != LandingPhase.ROLLOUT) {
            return 1.0F;
        }
        float speedFactor = smoothstep(inverseLerp(
                TAXI_SPEED, Math.max(TAXI_SPEED + 0.01F, referenceLandingSpeed), horizontalSpeed));
        float minimumAuthority = lerp(0.58F, 0.22F, 1.0F - surface.lateralGrip);
        return lerp(1.0F, minimumAuthority, speedFactor);
    }

    /**
     * Scales only the attitude change made since tick recorded the start values, wrapped to ±180
     * degrees so a crossing of the 0/360 seam is not read as a huge turn. It relies on tick having
     * run earlier in the same update.
     */
    public void limitFlightControls(AirplaneEntity airplane) {
        if (!RealisticLanding.CONFIG.enabled) {
            return;
        }
        if (phase == LandingPhase.APPROACH || phase == LandingPhase.FLARE) {
            float pitchDelta = wrapDegrees(airplane.getXRot() - controlStartPitch);
            airplane.setXRot(controlStartPitch + pitchDelta * pitchInputFactor());
        }
        if (onGround && (phase == LandingPhase.TOUCHDOWN || phase == LandingPhase.ROLLOUT)) {
            float yawDelta = wrapDegrees(airplane.getYRot() - controlStartYaw);
            airplane.setYRot(controlStartYaw + yawDelta * yawInputFactor());
        }
    }

    /**
     * Applies the landing forces for the current phase. Rollout dynamics run on any dry ground
     * contact, whatever the phase.
     */
    public void applyLandingEnvelope(AirplaneEntity airplane) {
        LandingConfig config = RealisticLanding.CONFIG;
        if (!config.enabled) {
            return;
        }
        if (!onGround && (phase == LandingPhase.APPROACH || phase == LandingPhase.FLARE)) {
            applyLandingAerodynamics(airplane);
        }
        if (phase == LandingPhase.TOUCHDOWN) {
            applyTouchdownDynamics(airplane);
        }
        if (onGround && !airplane.isInWater()) {
            applyRolloutDynamics(airplane, config);
        }
        // Clearing the snapshot makes a later call without beginVelocityUpdate fall back to the
        // tick-time velocity.
        velocityBeforeSurfaceDrag = null;
        // The brake recorded by the last controller update is used once.
        brakeDemand = 0.0F;
    }

    /**
     * Runs tick, then records the velocity at this point so applyRolloutDynamics can compare its
     * speed against the velocity after the host's ground drag.
     */
    public void beginVelocityUpdate(AirplaneEntity airplane) {
        tick(airplane);
        velocityBeforeSurfaceDrag = airplane.getDeltaMovement();
    }

    public boolean handlesGroundMomentum() {
        return RealisticLanding.CONFIG.enabled;
    }

    /**
     * When the motion model selects the native ground push, horizontal speed is capped at the
     * model's allowed push speed, keeping direction and vertical speed. Otherwise, while airborne
     * with assisted descent active, it replaces the vertical speed with the model's assisted
     * value.
     */
    public void finishControllerUpdate(AirplaneEntity airplane) {
        if (!RealisticLanding.CONFIG.enabled || airplane.isInWater()
                || airplane.isInLava()) {
            return;
        }
        if (LandingMotionModel.usesNativeGroundPush(
                onGround, airplane.getEngineTarget())) {
            Vec3 nativeVelocity = airplane.getDeltaMovement();
            float previousHorizontal = horizontalLength(velocityBeforePhysics);
            float nativeHorizontal = horizontalLength(nativeVelocity);
            float authorizedHorizontal = LandingMotionModel.manualPushSpeed(
                    previousHorizontal, 0.0F, nativeHorizontal);
            // Scaling x and z by the same ratio keeps heading. For example, native 0.3 capped to
            // 0.2 multiplies both by 2/3.
            if (nativeHorizontal > authorizedHorizontal && nativeHorizontal > 0.0001F) {
                airplane.setDeltaMovement(nativeVelocity.x * authorizedHorizontal / nativeHorizontal,
                        nativeVelocity.y,
                        nativeVelocity.z * authorizedHorizontal / nativeHorizontal);
            }
            return;
        }
        if (onGround || assistedDescentAuthority <= 0.0F) {
            return;
        }
        Vec3 velocity = airplane.getDeltaMovement();
        float horizontal = horizontalLength(velocity);
        float assistedSink = LandingMotionModel.assistedSinkSpeed(
                airplane.getEngineTarget(), horizontal, groundDistance,
                maximumFlareHeight);
        // Ground influence is 1 at 0.20 blocks and falls to 0 at the maximum flare height (at
        // least 1); with no ground found it is 0.
        float groundInfluence = Float.isFinite(groundDistance)
                ? 1.0F - smoothstep(inverseLerp(
                0.20F, Math.max(1.0F, maximumFlareHeight), groundDistance)) : 0.0F;
        float assistedVertical = LandingMotionModel.assistedVerticalSpeed(
                (float) velocity.y, assistedSink, assistedDescentAuthority, groundInfluence,
                horizontal > TAXI_SPEED);
        airplane.setDeltaMovement(velocity.x, assistedVertical, velocity.z);
    }

    /**
     * While assisted descent is active, a climbing desired direction is bent toward level by the
     * authority. For example, (0, 1, 1) at authority 0.5 blends toward (0, 0, 1) to (0, 0.5, 1)
     * before normalizing; authority 1 flattens it completely. Descending or vertical directions
     * pass through.
     */
    public Vec3 assistedFlightDirection(Vec3 desiredDirection) {
        if (assistedDescentAuthority <= 0.0F
                || desiredDirection.y <= 0.0D) {
            return desiredDirection;
        }
        double horizontal = desiredDirection.horizontalDistance();
        if (horizontal < 1.0E-6D) {
            return desiredDirection;
        }
        Vec3 horizontalDirection = new Vec3(
                desiredDirection.x / horizontal,
                0.0D,
                desiredDirection.z / horizontal);
        return desiredDirection.lerp(horizontalDirection, assistedDescentAuthority).normalize();
    }

    public float assistedDescentAuthority() {
        return assistedDescentAuthority;
    }

    /**
     * Airborne only. It multiplies horizontal velocity by a decay from the motion model, given
     * friction clamped to 0..0.95, the stock horizontal decay (0.97 if unset), speed relative to
     * the reference, how well velocity lines up with the nose, pitch, roll and the design factor.
     */
    public void adjustAirFriction(AirplaneEntity airplane) {
        if (!RealisticLanding.CONFIG.enabled || airplane.onGround()
                || airplane.isInWater() || airplane.isInLava()) {
            return;
        }
        Vec3 velocity = airplane.getDeltaMovement();
        double speed = velocity.length();
        if (speed < 1.0E-4D) {
            return;
        }
        // Alignment is the cosine between the direction of travel and the nose: 1 when flying
        // straight ahead, 0 when moving sideways.
        Vector3f forward = airplane.getForwardDirection();
        float alignment = (float) velocity.normalize().dot(
                new Vec3(forward.x, forward.y, forward.z));
        float frictionLoss = clamp(airplane.getProperties().get(VehicleStat.FRICTION),
                0.0F, 0.95F);
        float stockDecay = airplane.getVehicleData().getProperties()
                .getOrDefault(VehicleStat.HORIZONTAL_DECAY, 0.97F);
        double decay = LandingMotionModel.airDragCorrection(frictionLoss,
                stockDecay, (float) speed / Math.max(0.1F, referenceLandingSpeed),
                alignment, -airplane.getXRot(), airplane.roll,
                designPerformanceFactor);
        airplane.setDeltaMovement(velocity.x * decay, velocity.y, velocity.z * decay);
    }

    /**
     * Airborne approach and flare forces. Horizontal drag grows with overspeed, high angle of
     * attack and low power; ground effect cushions sink near the ground; a premature flare costs
     * speed and height; a real flare adds lift. Vertical results are cumulative.
     */
    private void applyLandingAerodynamics(AirplaneEntity airplane) {
        Vec3 velocity = airplane.getDeltaMovement();
        // Ground proximity is 1 at 0.30 blocks and fades to 0 at 1.45 times the maximum flare
        // height (at least 2 blocks).
        float groundProximity = Float.isFinite(groundDistance)
                ? 1.0F - smoothstep(inverseLerp(0.30F, Math.max(2.0F, maximumFlareHeight * 1.45F), groundDistance)) : 0.0F;
        groundEffect = groundProximity * smoothstep(inverseLerp(0.58F, 1.18F, speedRatio));
        float overspeed = smoothstep(inverseLerp(1.02F, 1.58F, speedRatio));
        float highAngle = smoothstep(inverseLerp(5.0F, 22.0F, Math.max(0.0F, angleOfAttack)))
                * smoothstep(inverseLerp(0.6F, 1.1F, speedRatio));
        float lowPower = 1.0F - smoothstep(inverseLerp(0.12F, 0.72F, engineTarget));
        float efficiency = lerp(1.0F, 0.78F, designPerformanceFactor);
        // At idle with no overspeed and no high angle, the multiplier is 1 − (0.0009 + 0.0008) =
        // 0.9983 per tick; a higher design factor lowers the loss by up to 22%.
        double horizontalDrag = 1.0
                - (0.0009D + overspeed * 0.0018D + highAngle * 0.0022D + lowPower * 0.0008D) * efficiency;
        double verticalSpeedValue = velocity.y;
        float liftFactor = clamp(aircraftLift / 0.15F, 0.65F, 1.45F);
        float massFactor = clamp(1.0F / (float) Math.sqrt(Math.max(0.65F, aircraftMass * (1.0F + payloadLoad))), 0.55F, 1.22F);
        // Stall sink grows with the square of stall severity, so a half stall gives a quarter of
        // the full extra sink. Lighter, higher-lift aircraft sink less.
        float stallSink = stallSeverity * stallSeverity
                * lerp(0.0045F, 0.0088F, designPerformanceFactor)
                / Math.max(0.72F, liftFactor * massFactor);
        float cushionAuthority = groundEffect * liftFactor * massFactor
                * smoothstep(inverseLerp(0.62F, 1.16F, speedRatio));
        // The cushion only slows a descent, removing at most 26% of the current sink per tick, so
        // it cannot turn descent into climb.
        if (verticalSpeedValue < 0.0D) {
            verticalSpeedValue += Math.min(-verticalSpeedValue * 0.26D, cushionAuthority * 0.0038D);
        }

        // Flaring above the window costs speed and height, most strongly near the approach height
        // and fading to nothing at the flare height.
        if (flareInitiated && !isInsideFlareWindow()) {
            float prematureStrength = 1.0F - smoothstep(inverseLerp(dynamicFlareHeight, effectiveApproachHeight, groundDistance));
            horizontalDrag -= 0.0035D * (1.0D - prematureStrength);
            verticalSpeedValue -= 0.0012D * (1.0D - prematureStrength);
        }

        flareLift = 0.0F;
        // Flare lift needs energy, nose rotation of 1 to 13 degrees above the approach reference
        // (starting at least 1.5 degrees), and closeness to the ground. Any upward result is
        // capped at 0.020 per tick so a flare cannot become a climb.
        if (phase == LandingPhase.FLARE && flareInitiated) {
            float energy = smoothstep(inverseLerp(0.70F, 1.22F, speedRatio));
            float rotation = smoothstep(inverseLerp(
                    Math.max(1.5F, approachPitchReference + 1.0F),
                    approachPitchReference + 13.0F, pitchUp));
            float heightWindow = 1.0F - smoothstep(inverseLerp(0.25F, Math.max(0.5F, dynamicFlareHeight), groundDistance));
            flareLift = energy * rotation * heightWindow;
            verticalSpeedValue += flareLift * liftFactor * massFactor * 0.0062D;
            horizontalDrag -= flareLift * 0.0038D;
            if (verticalSpeedValue > 0.020D) {
                verticalSpeedValue = 0.020D;
            }
        }
        airplane.setDeltaMovement(velocity.x * horizontalDrag, verticalSpeedValue,
                velocity.z * horizontalDrag);
    }

    /**
     * Near or on the ground in TOUCHDOWN, upward motion is removed so the wheels do not bounce
     * back up, and downward motion is cut to between 18% (gentle) and 4% (severe) of itself.
     * Horizontal speed loses 0.3% to 3.5% per tick.
     */
    private void applyTouchdownDynamics(AirplaneEntity airplane) {
        Vec3 velocity = airplane.getDeltaMovement();
        if (onGround || groundDistance <= 0.75F) {
            double verticalVelocity = velocity.y;
            if (verticalVelocity > 0.0D) {
                verticalVelocity = 0.0D;
            } else if (verticalVelocity < 0.0D) {
                verticalVelocity *= lerp(0.18F, 0.04F, touchdownSeverity);
            }
            float impactDrag = lerp(0.997F, 0.965F, touchdownSeverity);
            airplane.setDeltaMovement(velocity.x * impactDrag,
                    verticalVelocity, velocity.z * impactDrag);
        }
    }

    /**
     * Ground roll. It computes the speed the motion model expects from the pre-drag speed, mass,
     * surface, stock upgrades, brake and throttle, blends it with the host's speed by the momentum
     * weight, moves the host's speed toward that value, then bleeds lateral slip and applies
     * ground-loop yaw.
     */
    private void applyRolloutDynamics(AirplaneEntity airplane, LandingConfig config) {
        Vec3 velocity = airplane.getDeltaMovement();
        Vec3 previousVelocity = velocityBeforeSurfaceDrag != null
                ? velocityBeforeSurfaceDrag : velocityBeforePhysics;
        float previousHorizontal = horizontalLength(previousVelocity);
        float currentHorizontal = horizontalLength(velocity);
        // Wheel load ramps the touchdown severity in over the first 16 ticks of the phase and adds
        // 0.26 while braking. For example, severity 0.5 after 16 ticks with the brake on gives
        // 0.68 + 0.5 + 0.26 = 1.44.
        float weightFactor = clamp(
                0.68F
                        + touchdownSeverity * smoothstep(inverseLerp(0.0F, 16.0F, phaseTicks))
                        + brakeDemand * 0.26F,
                0.55F, 1.45F);
        wheelLoad = weightFactor;

        // Stock upgrades are inverted into multipliers: a friction or brake upgrade of 2 gives
        // 0.5, clamped to 0.5–2.0. Missing or non-positive upgrades count as 1.
        float stockRollingResistance = positiveOr(airplane.getTotalUpgrade(VehicleStat.GROUND_FRICTION), 1.0F);
        float stockBrakeFactor = positiveOr(airplane.getTotalUpgrade(VehicleStat.BRAKE_FACTOR), 1.0F);
        float stockRollingMultiplier = clamp(1.0F / stockRollingResistance, 0.50F, 2.0F);
        float stockBrakeMultiplier = clamp(1.0F / stockBrakeFactor, 0.50F, 2.0F);
        float physicalDesiredSpeed = LandingMotionModel.groundSpeed(
                previousHorizontal,
                aircraftMass * (1.0F + payloadLoad),
                surface.brakingGrip,
                surface.rollingResistance * stockRollingMultiplier,
                brakeDemand,
                config.brakingStrength * stockBrakeMultiplier,
                engineTarget);
        float desiredSpeed = lerp(currentHorizontal, physicalDesiredSpeed,
                LandingMotionModel.groundMomentumWeight(onGround, engineTarget,
                        previousHorizontal));
        if (gearUp) {
            desiredSpeed *= 0.94F;
        }

        // Speed lost to the host's drag is restored up to the desired value, unless the airplane
        // hit a wall or was already stationary. If the host stopped it completely, the pre-drag
        // direction is reused.
        if (!airplane.horizontalCollision && previousHorizontal > 0.001F && currentHorizontal < desiredSpeed) {
            double directionX;
            double directionZ;
            if (currentHorizontal > 0.0001F) {
                directionX = velocity.x / currentHorizontal;
                directionZ = velocity.z / currentHorizontal;
            } else {
                directionX = previousVelocity.x / previousHorizontal;
                directionZ = previousVelocity.z / previousHorizontal;
            }
            velocity = new Vec3(directionX * desiredSpeed, velocity.y,
                    directionZ * desiredSpeed);
            currentHorizontal = desiredSpeed;
        }
        // Speed above the desired value is scaled down along the current heading.
        if (currentHorizontal > desiredSpeed && currentHorizontal > 0.0001F) {
            velocity = new Vec3(velocity.x * desiredSpeed / currentHorizontal,
                    velocity.y, velocity.z * desiredSpeed / currentHorizontal);
            currentHorizontal = desiredSpeed;
        }

        // Slip is split into forward and lateral parts on the horizontal nose direction. Lateral
        // retention is 0.68–0.996: grip and wheel load remove slip, and skidding restores up to
        // 82% of what grip would remove.
        Vector3f forward = airplane.getForwardDirection();
        double horizontalForward = Math.sqrt(forward.x * forward.x + forward.z * forward.z);
        if (horizontalForward > 0.0001D && currentHorizontal > 0.001F) {
            double forwardX = forward.x / horizontalForward;
            double forwardZ = forward.z / horizontalForward;
            double forwardSpeedValue = velocity.x * forwardX + velocity.z * forwardZ;
            double lateralX = velocity.x - forwardX * forwardSpeedValue;
            double lateralZ = velocity.z - forwardZ * forwardSpeedValue;
            float lateralRetention = clamp(1.0F - surface.lateralGrip * wheelLoad * 0.24F
                    * (1.0F - skidSeverity * 0.82F), 0.68F, 0.996F);

            velocity = new Vec3(forwardX * forwardSpeedValue + lateralX * lateralRetention,
                    velocity.y, forwardZ * forwardSpeedValue + lateralZ * lateralRetention);
            // The sign of the cross product tells which side the slip is on, and yaw is turned by
            // up to 1.85 degrees per tick on low-grip ground, scaled by ground-loop severity.
            double cross = forwardX * velocity.z - forwardZ * velocity.x;
            float direction = cross < 0.0D ? -1.0F : 1.0F;
            float yawCorrection = direction * groundLoopSeverity
                    * lerp(0.45F, 1.85F, 1.0F - surface.lateralGrip);
            airplane.setYRot(airplane.getYRot() + yawCorrection);
        }
        airplane.setDeltaMovement(velocity);
    }

    private float rolloutRetention(LandingConfig config) {
        float speedFactor = smoothstep(inverseLerp(
                TAXI_SPEED, Math.max(TAXI_SPEED + 0.01F, referenceLandingSpeed), horizontalSpeed));
        float lockedBrakeRisk = smoothstep(inverseLerp(0.78F, 1.0F, brakeDemand));
        float antiSkid = 1.0F - lockedBrakeRisk * speedFactor * (1.0F - surface.brakingGrip) * 0.62F;
        float wheelLoadFactor = Math.max(0.55F, wheelLoad);
        float brakingRetentionLoss = brakeDemand
                * config.brakingStrength * surface.brakingGrip * antiSkid
                * wheelLoadFactor * lerp(0.0105F, 0.0058F, speedFactor);
        float aerodynamicRetentionLoss = speedFactor * speedFactor
                * lerp(0.0022F, 0.0042F, designPerformanceFactor);
        float wheelRetentionLoss = surface.rollingResistance * wheelLoadFactor
                * lerp(1.0F, 1.25F, aircraftAcceleration > 1.0F ? clamp(aircraftAcceleration - 1.0F, 0.0F, 1.0F) : 0.0F);
        return clamp(1.0F - wheelRetentionLoss - aerodynamicRetentionLoss - brakingRetentionLoss, 0.9300F, 0.9992F);
    }

    /**
     * Payload is 0.04 per passenger beyond the pilot plus inventory weight. For example, two
     * riders and three full stacks of 64 give 0.04 + 0.0135 + 0.0384 ≈ 0.092. The result is capped
     * at 0.20.
     */
    private static float calculatePayloadLoad(AirplaneEntity airplane) {
        float loadAmount = Math.max(0, airplane.getPassengers().size() - 1) * 0.040F;
        if (airplane instanceof InventoryVehicleEntity vehicle) {
            SparseSimpleInventory inventory = vehicle.getInventory();
            int nonEmptySlots = 0;
            int totalItems = 0;
            for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                ItemStack stack = inventory.getItem(slot);
                if (!stack.isEmpty()) {
                    nonEmptySlots++;
                    totalItems += stack.getCount();
                }
            }
            loadAmount += nonEmptySlots * 0.0045F + totalItems * 0.0002F;
        }
        return clamp(loadAmount, 0.0F, 0.20F);
    }

    /**
     * Probes the centre, nose, tail and both sides, with spacing from the bounding-box width. The
     * nearest hit becomes the distance and the spread the variation. For example, hits at 3, 3.5
     * and 2.8 give 2.8 and 0.7; if every probe misses, the distance is infinite.
     */
    private static GroundProfile measureGroundProfile(AirplaneEntity airplane, float maximumDistance) {
        Vector3f forward = airplane.getForwardDirection();
        double horizontalForward = Math.sqrt(forward.x * forward.x + forward.z * forward.z);
        // A nose pointing straight up or down has no horizontal direction, so the probes fall back
        // to the +Z axis.
        double forwardX = horizontalForward > 0.0001D ? forward.x / horizontalForward : 0.0D;
        double forwardZ = horizontalForward > 0.0001D ? forward.z / horizontalForward : 1.0D;
        double rightX = -forwardZ;
        double rightZ = forwardX;
        double longitudinal = clamp(airplane.getBbWidth() * 0.48F, 0.55F, 2.40F);
        double lateral = clamp(airplane.getBbWidth() * 0.34F, 0.45F, 1.80F);
        double[][] offsets = {
                {0.0D, 0.0D},
                {forwardX * longitudinal, forwardZ * longitudinal},
                {-forwardX * longitudinal, -forwardZ * longitudinal},
                {rightX * lateral, rightZ * lateral},
                {-rightX * lateral, -rightZ * lateral}
        };
        List<Float> distances = new ArrayList<>(offsets.length);
        for (double[] offset : offsets) {
            float distance = probeGround(airplane, offset[0], offset[1], maximumDistance);
            if (Float.isFinite(distance)) {
                distances.add(distance);
            }
        }
        if (distances.isEmpty()) {
            return new GroundProfile(Float.POSITIVE_INFINITY, 0.0F);
        }
        float smallest = Float.POSITIVE_INFINITY;
        float largest = Float.NEGATIVE_INFINITY;
        for (float distance : distances) {
            smallest = Math.min(smallest, distance);
            largest = Math.max(largest, distance);
        }
        return new GroundProfile(smallest, largest - smallest);
    }

    /**
     * Casts straight down against block collision shapes, ignoring fluids, from just above the box
     * bottom. A miss is infinite, and the distance is clamped to at least zero.
     */
    private static float probeGround(AirplaneEntity airplane, double offsetX, double offsetZ, float maximumDistance) {
        Vec3 start = new Vec3(airplane.getX() + offsetX,
                airplane.getBoundingBox().minY + 0.08D,
                airplane.getZ() + offsetZ);
        Vec3 end = start.add(0.0D, -maximumDistance, 0.0D);
        BlockHitResult hit = airplane.level().clip(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, airplane));
        if (hit.getType() == HitResult.Type.MISS) {
            return Float.POSITIVE_INFINITY;
        }
        return Math.max(0.0F, (float) (start.y - hit.getLocation().y));
    }

    /**
     * Samples the block under the centre and under both sides and keeps the harshest class, so one
     * wheel on ice makes the whole surface slippery.
     */
    private static LandingSurface classifySurface(AirplaneEntity airplane) {
        Vector3f forward = airplane.getForwardDirection();
        double horizontalForward = Math.sqrt(forward.x * forward.x + forward.z * forward.z);
        double rightX = horizontalForward > 0.0001D ? -forward.z / horizontalForward : -1.0D;
        double rightZ = horizontalForward > 0.0001D ? forward.x / horizontalForward : 0.0D;
        double lateral = clamp(airplane.getBbWidth() * 0.28F, 0.35F, 1.40F);
        LandingSurface result = surfaceAt(airplane, 0.0D, 0.0D);
        result = harsher(result, surfaceAt(airplane, rightX * lateral, rightZ * lateral));
        result = harsher(result, surfaceAt(airplane, -rightX * lateral, -rightZ * lateral));
        return result;
    }

    /**
     * Reads the block just below the bounding-box bottom. Slippery is checked before rough, and
     * anything unmatched counts as paved.
     */
    private static LandingSurface surfaceAt(AirplaneEntity airplane, double offsetX, double offsetZ) {
        BlockPos position = BlockPos.containing(airplane.getX() + offsetX,
                airplane.getBoundingBox().minY - 0.18D,
                airplane.getZ() + offsetZ);
        BlockState state = airplane.level().getBlockState(position);
        if (state.is(SLIPPERY_TAG) || state.is(Blocks.ICE) || state.is(Blocks.PACKED_ICE)
                || state.is(Blocks.BLUE_ICE) || state.is(Blocks.FROSTED_ICE)) {
            return LandingSurface.SLIPPERY;
        }
        if (state.is(ROUGH_TAG) || state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT)
                || state.is(Blocks.COARSE_DIRT) || state.is(Blocks.ROOTED_DIRT)
                || state.is(Blocks.PODZOL) || state.is(Blocks.MYCELIUM) || state.is(Blocks.SAND)
                || state.is(Blocks.RED_SAND) || state.is(Blocks.GRAVEL) || state.is(Blocks.MUD)
                || state.is(Blocks.SNOW) || state.is(Blocks.SNOW_BLOCK) || state.is(Blocks.POWDER_SNOW)
                || state.is(Blocks.SOUL_SAND)) {
            return LandingSurface.ROUGH;
        }
        if (state.is(PAVED_TAG)) {
            return LandingSurface.PAVED;
        }
        return LandingSurface.PAVED;
    }

    /**
     * Orders the classes SLIPPERY over ROUGH over PAVED and returns the harsher of the two.
     */
    private static LandingSurface harsher(LandingSurface first, LandingSurface second) {
        if (first == LandingSurface.SLIPPERY || second == LandingSurface.SLIPPERY) {
            return LandingSurface.SLIPPERY;
        }
        if (first == LandingSurface.ROUGH || second == LandingSurface.ROUGH) {
            return LandingSurface.ROUGH;
        }
        return LandingSurface.PAVED;
    }

    /**
     * Builds a block tag key in a fixed namespace, so blocks can be assigned to a landing surface
     * class through tags.
     */
    private static TagKey<Block> landingTag(String path) {
        return TagKey.create(Registries.BLOCK,
                ResourceLocation.fromNamespaceAndPath(
                        "immersive-aircraft-realistic-landing-addon", path));
    }

    /**
     * Projects horizontal velocity on the horizontal nose direction, so it is negative when
     * rolling backwards. A vertical nose gives 0.
     */
    private static float calculateForwardSpeed(AirplaneEntity airplane, Vec3 velocity) {
        Vector3f forward = airplane.getForwardDirection();
        double horizontalForward = Math.sqrt(forward.x * forward.x + forward.z * forward.z);
        if (horizontalForward < 0.0001D) {
            return 0.0F;
        }
        return (float) ((velocity.x * forward.x + velocity.z * forward.z) / horizontalForward);
    }

    /**
     * Takes the magnitude of the horizontal velocity left after removing the forward projection.
     * It is never negative, so drift direction is lost here.
     */
    private static float calculateLateralSpeed(AirplaneEntity airplane, Vec3 velocity) {
        Vector3f forward = airplane.getForwardDirection();
        double horizontalForward = Math.sqrt(forward.x * forward.x + forward.z * forward.z);
        if (horizontalForward < 0.0001D) {
            return 0.0F;
        }
        double forwardX = forward.x / horizontalForward;
        double forwardZ = forward.z / horizontalForward;
        double forwardSpeed = velocity.x * forwardX + velocity.z * forwardZ;
        double lateralX = velocity.x - forwardX * forwardSpeed;
        double lateralZ = velocity.z - forwardZ * forwardSpeed;
        return (float) Math.sqrt(lateralX * lateralX + lateralZ * lateralZ);
    }

    private static float horizontalLength(Vec3 vector) {
        return (float) Math.sqrt(vector.x * vector.x + vector.z * vector.z);
    }

    /**
     * Maps an angle into [-180, 180). For example, 350 becomes -10 and -190 becomes 170.
     */
    private static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    /**
     * The HUD is hidden in plain flight. In TAXI it stays only for the configured rating display
     * time, then disappears.
     */
    public boolean shouldShowHud() {
        return RealisticLanding.CONFIG.hudEnabled
                && phase != LandingPhase.FLIGHT
                && (phase != LandingPhase.TAXI
                || phaseTicks <= RealisticLanding.CONFIG.ratingDisplayTicks);
    }

    public LandingPhase phase() { return phase; }
    public int phaseTicks() { return phaseTicks; }
    public int hudTicks() { return hudTicks; }
    public LandingRating rating() { return rating; }
    public LandingWarning warning() { return warning; }
    public LandingAssessment assessment() { return assessment; }
    public LandingSurface surface() { return surface; }
    /**
     * Only phaseProgress is clamped on read; the other accessors return raw values, including
     * infinite ground distance or time to contact.
     */
    public float phaseProgress() { return clamp(phaseProgress, 0.0F, 1.0F); }
    public float horizontalSpeed() { return horizontalSpeed; }
    public float forwardSpeed() { return forwardSpeed; }
    public float totalSpeed() { return totalSpeed; }
    public float verticalSpeed() { return verticalSpeed; }
    public float lateralSpeed() { return lateralSpeed; }
    public float groundDistance() { return groundDistance; }
    public float groundVariation() { return groundVariation; }
    public float referenceLandingSpeed() { return referenceLandingSpeed; }
    public float speedRatio() { return speedRatio; }
    public float angleOfAttack() { return angleOfAttack; }
    public float stallSeverity() { return stallSeverity; }
    public float timeToContact() { return timeToContact; }
    public float dynamicFlareHeight() { return dynamicFlareHeight; }
    public float impactSinkRate() { return impactSinkRate; }
    public float impactLateralSpeed() { return impactLateralSpeed; }
    public float touchdownPitch() { return touchdownPitch; }
    public float touchdownSpeedRatio() { return touchdownSpeedRatio; }
    public float payloadLoad() { return payloadLoad; }
    public float brakeDemand() { return brakeDemand; }
    public float skidSeverity() { return skidSeverity; }
    public float groundLoopSeverity() { return groundLoopSeverity; }
    public float groundEffect() { return groundEffect; }
    public float flareLift() { return flareLift; }
    public float wheelLoad() { return wheelLoad; }
    public float touchdownSeverity() { return touchdownSeverity; }
    public LandingReport lastReport() { return lastReport; }
    public int landingSequence() { return landingSequence; }
    public boolean gearUp() { return gearUp; }

    /**
     * Sets the report and sequence without touching the current phase, rating or assessment; a
     * null report only clears lastReport.
     */
    public void restoreReport(LandingReport report) {
        lastReport = report;
        if (report != null) {
            landingSequence = report.sequence();
        }
    }

    /**
     * Adopts a report from elsewhere. Rating and assessment are overwritten only in ground phases,
     * so an in-flight HUD is not changed by it.
     */
    public void acceptReport(LandingReport report) {
        if (report == null) {
            return;
        }
        lastReport = report;
        landingSequence = report.sequence();
        if (phase == LandingPhase.TOUCHDOWN
                || phase == LandingPhase.ROLLOUT || phase == LandingPhase.TAXI) {
            assessment = report.assessment();
            rating = report.rating();
        }
    }

    /**
     * Zero, negative, NaN and infinite values all yield the fallback.
     */
    private static float positiveOr(float value, float fallback) {
        return value > 0.0F && Float.isFinite(value) ? value : fallback;
    }

    /**
     * A near-empty range acts as a step at the maximum instead of dividing by zero. Otherwise the
     * result is clamped to 0..1.
     */
    private static float inverseLerp(float minimum, float maximum, float value) {
        if (Math.abs(maximum - minimum) < 1.0E-5F) {
            return value >= maximum ? 1.0F : 0.0F;
        }
        return clamp((value - minimum) / (maximum - minimum), 0.0F, 1.0F);
    }

    /**
     * Cubic ease over a clamped input: 0.5 maps to 0.5, 0.25 to about 0.16.
     */
    private static float smoothstep(float value) {
        float clamped = clamp(value, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    /**
     * Progress is clamped, so the result never leaves the range between start and end.
     */
    private static float lerp(float start, float end, float progress) {
        return start + (end - start) * clamp(progress, 0.0F, 1.0F);
    }

    private static float clamp(float value, float minimum, float maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * distance is the nearest probe hit and variation is the spread between the nearest and
     * farthest hits.
     */
    private record GroundProfile(float distance, float variation) {}
}
