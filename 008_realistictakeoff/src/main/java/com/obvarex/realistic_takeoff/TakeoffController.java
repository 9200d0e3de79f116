/*
 * Follows one airplane from standing on the ground to its initial climb height, rates the takeoff,
 * and supplies the factors the flight model applies while it runs. Each tick measures speeds,
 * pitch and ground distance, recalibrates VR, V2 and the runway needed from the stats and payload,
 * steps the phase machine FLIGHT, READY, ROLL, ROTATE, LIFTOFF, CLIMB (with REJECTED as the exit
 * for a cut throttle), and picks one warning. The factor getters, applyFlightEnvelope and
 * finishControllerUpdate read the state tick left behind, so they act on the previous tick's
 * phase. finishControllerUpdate also stores the finished speeds from which the next tick's bounds
 * start.
 */
package com.obvarex.realistic_takeoff;

import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.entity.inventory.SparseSimpleInventory;
import immersive_aircraft.item.upgrade.VehicleStat;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Per-airplane takeoff state: phases from READY to CLIMB (or REJECTED), the V-speeds, the runway
 * track, the warnings, the final assessment, and the factors the mixins apply to the native flight
 * model while a takeoff is active.
 */
public final class TakeoffController {
    /** VR with neutral stats (mass 1, lift 0.15, no payload). */
    private static final float BASE_ROTATION_SPEED = 0.36F;
    /** V2 as a multiple of VR. */
    private static final float SAFETY_SPEED_RATIO = 1.2F;
    /** Seconds of ground roll to VR with neutral stats, before the config and surface scale it. */
    private static final float BASE_ROLL_SECONDS = 10.0F;
    /**
     * Base nose-up rate on the wheels; rotate() passes it to TakeoffMotionModel.rotationStep
     * together with rotationResponse.
     */
    private static final float ROTATION_DEGREES_PER_SECOND = 3.0F;
    /**
     * Any nose-up pitch above this on the wheels counts as a tail strike; its severity ramps up to
     * MAXIMUM_GROUND_PITCH.
     */
    private static final float TAIL_STRIKE_PITCH = 12.0F;
    /**
     * Highest nose-up pitch rotate() allows while on the wheels.
     */
    private static final float MAXIMUM_GROUND_PITCH = 16.0F;
    /**
     * A piloted airplane on the ground at or below this horizontal speed enters READY. READY is
     * left only above twice this, 0.24, so speed hovering near the limit does not flicker between
     * phases.
     */
    private static final float TAXI_SPEED = 0.12F;
    /**
     * With the throttle under the minimum, rolling faster than this rejects the takeoff. Between
     * 0.02 and this, the roll simply continues.
     */
    private static final float REJECT_SPEED = 0.08F;
    /**
     * Blocks scanned ahead for obstacles and gaps; a scan that finds neither within this range
     * reads as infinite runway.
     */
    private static final float RUNWAY_SCAN_DISTANCE = 192.0F;
    /**
     * Checked once when the class loads; when the landing addon is present,
     * adjustStandaloneAirFriction stays out.
     */
    private static final boolean LANDING_INSTALLED = ModCompatibility.isModLoaded("immersive-aircraft-realistic-landing-addon");

    private TakeoffPhase phase = TakeoffPhase.FLIGHT;
    private TakeoffRating rating = TakeoffRating.NONE;
    private TakeoffWarning warning = TakeoffWarning.NONE;
    private TakeoffAssessment assessment = TakeoffAssessment.NONE;
    private TakeoffSurface surface = TakeoffSurface.PAVED;
    /**
     * When true, the live guidance HUD is hidden during the phases and only the final report
     * shows.
     */
    private boolean training;

    /**
     * Counts every tick, including ticks while the takeoff stands down. It sets the calibration
     * cadence and the rotation timing.
     */
    private int ticks;
    /**
     * Reset to 0 on every phase change; the per-phase timeouts and rescans count from it.
     */
    private int phaseTicks;
    private int hudTicks;
    /**
     * Advances only while a rating is shown in FLIGHT and clears the report past
     * ratingDisplayTicks.
     */
    private int reportTicks;
    /**
     * Consecutive ticks clear of the ground during ROLL or ROTATE; a single bump does not count as
     * liftoff.
     */
    private int airborneTicks;
    /**
     * Consecutive grounded ticks after liftoff; ten of them mean the airplane has settled back.
     */
    private int groundTicks;
    /**
     * Consecutive slow ticks while REJECTED.
     */
    private int stopTicks;
    /**
     * False until the first tick, which seeds the previous values.
     */
    private boolean initialized;
    private boolean onGround;

    private float horizontalSpeed;
    private float forwardSpeed;
    private float lateralSpeed;
    private float verticalSpeed;
    private float previousForwardSpeed;
    /**
     * Running average of the change in forward speed per tick; each tick closes 10% of the gap.
     */
    private float smoothedAcceleration;
    /** Forward speed when the previous controller update finished, before this tick's drag. */
    private float finishedForwardSpeed;
    private float finishedHorizontalSpeed;
    private float engineTarget;
    private float pitchUp;
    private float previousPitchUp;
    /**
     * Change in nose-up pitch, in degrees per second.
     */
    private float rotationRate;
    /**
     * Positive infinity when the ground probe hits nothing.
     */
    private float groundDistance = Float.POSITIVE_INFINITY;
    private float groundEffect;
    /**
     * Share of the weight still on the wheels: 1 at rest, 0 in the air.
     */
    private float wheelLoad = 1.0F;

    /**
     * Between 0 and 0.20, from calculatePayloadLoad or, on the client, from the synced value.
     */
    private float payloadLoad;
    private float aircraftMass = 1.0F;
    private float aircraftAcceleration = 1.0F;
    private float engineSpeed = 0.03F;
    /**
     * 0 at engine speed 0.04 or below, 1 at 0.09 or above, smooth in between.
     */
    private float designPerformanceFactor;
    private float rotationResponse = 1.0F;
    /**
     * VR, with V2 always 1.2 times it; frozen while takeoffSpeedsLocked.
     */
    private float rotationSpeed = BASE_ROTATION_SPEED;
    private float safetySpeed = BASE_ROTATION_SPEED * SAFETY_SPEED_RATIO;
    private float requiredRunwayDistance;
    /**
     * Set at rotation or liftoff and cleared on completion, rejection or exit; while set,
     * calibrate keeps VR, V2 and the runway needed.
     */
    private boolean takeoffSpeedsLocked;

    private double rollStartX;
    private double rollStartZ;
    /**
     * Unit horizontal direction of the roll, fixed when the roll starts; +z until then.
     */
    private double rollDirectionX;
    private double rollDirectionZ = 1.0D;
    private float rollStartYaw;
    private float runwayDistance;
    /**
     * Free runway ahead from the last scan; positive infinity when the scan found neither an
     * obstacle nor a gap.
     */
    private float runwayAhead = Float.POSITIVE_INFINITY;
    private float centrelineDeviation;
    private float headingDeviation;

    /**
     * Worst values during the roll, recorded only on the wheels and fed to the assessment.
     */
    private float maximumLateralSpeed;
    private float maximumCentrelineDeviation;
    private float maximumHeadingDeviation;
    /**
     * -1 until the nose first rises; enterLiftoff fills it in if the airplane never rotated.
     */
    private int rotationStartTick = -1;
    private float rotationStartSpeed;
    /**
     * Worst tail strike, from 0 at 12° to 1 at 16°.
     */
    private float tailStrikeSeverity;
    private float liftoffDistance;
    private float liftoffSpeedRatio;
    private float liftoffRotationRate;
    /**
     * Vertical speeds summed over airborne ticks after liftoff; completeTakeoff divides it by
     * climbTicks to get the mean climb rate.
     */
    private float climbSum;
    private int climbTicks;

    public void tick(AirplaneEntity airplane) {
        TakeoffConfig config = RealisticTakeoff.CONFIG;
        ticks++;
        Vec3 velocity = airplane.getDeltaMovement();
        horizontalSpeed = horizontalLength(velocity);
        verticalSpeed = (float) velocity.y;
        // The previous value is taken before forwardSpeed is overwritten, for the smoothed
        // acceleration below.
        previousForwardSpeed = forwardSpeed;
        forwardSpeed = calculateForwardSpeed(airplane, velocity);
        lateralSpeed = calculateLateralSpeed(airplane, velocity);
        onGround = airplane.onGround();
        engineTarget = airplane.getEngineTarget();
        pitchUp = -airplane.getXRot();
        // The first tick seeds the previous values, so a spawn cannot read as a rotation.
        if (!initialized) {
            initialized = true;
            previousPitchUp = pitchUp;
            previousForwardSpeed = forwardSpeed;
            finishedForwardSpeed = forwardSpeed;
            finishedHorizontalSpeed = horizontalSpeed;
        }
        // Degrees per second at 20 ticks per second.
        rotationRate = (pitchUp - previousPitchUp) * 20.0F;
        previousPitchUp = pitchUp;
        // A single jolt moves the average by only a tenth of itself, so LOW_ACCELERATION answers
        // to sustained trends.
        smoothedAcceleration += (forwardSpeed - previousForwardSpeed - smoothedAcceleration) * 0.1F;

        // The surface is read only on the wheels, so in the air it keeps the last surface the
        // airplane stood on.
        if (onGround) {
            groundDistance = 0.0F;
            surface = classifySurface(airplane);
        } else {
            // The probe reaches at least 10 blocks, or 1.5 times the initial climb height, so it
            // sees the whole climb; a height of 8 gives a 12-block probe.
            groundDistance = probeGround(airplane, Math.max(10.0F, config.initialClimbHeight * 1.5F));
        }
        // Ground effect fades out within one wingspan of the ground.
        groundEffect = onGround || !Float.isFinite(groundDistance) ? 0.0F
                : 1.0F - smoothstep(inverseLerp(0.0F, Math.max(1.0F, airplane.getBbWidth()), groundDistance));
        // Wing lift grows with the square of speed and carries the whole weight at V2.
        float liftShare = Math.max(0.0F, forwardSpeed) / Math.max(0.05F, safetySpeed);
        // At half of V2 the lift share is 0.5 and the wheels carry 1 - 0.25 = 0.75; at V2 or
        // faster they carry nothing.
        wheelLoad = onGround ? clamp(1.0F - liftShare * liftShare, 0.0F, 1.0F) : 0.0F;
        // Recalibrates on the first tick and every 20th tick after that, so payload and stat
        // changes show within a second.
        if (ticks == 1 || ticks % 20 == 0) {
            calibrate(airplane, config);
        }

        // Takeoff stands down while disabled, in fluids, or while the landing addon flies its
        // landing procedure.
        if (!config.enabled || airplane.isInWater() || airplane.isInLava()
                || LandingInterop.state(airplane).ownsLandingProcedure()) {
            // Also clears the rating and HUD timer, so when the conditions clear the takeoff
            // starts over from FLIGHT.
            enterFlight();
            rating = TakeoffRating.NONE;
            hudTicks = 0;
            return;
        }

        switch (phase) {
            case FLIGHT -> tickFlight(airplane, config);
            case READY -> tickReady(airplane, config);
            case ROLL -> tickRoll(airplane, config);
            case ROTATE -> tickRotate(airplane, config);
            case LIFTOFF -> tickLiftoff(airplane);
            case CLIMB -> tickClimb(airplane, config);
            case REJECTED -> tickRejected(airplane);
        }
        // Chosen after the phase step, so the warning matches the phase this tick ended in.
        updateWarning(config);
        // The HUD fades in over its first ticks; a pending report keeps counting in FLIGHT.
        hudTicks = phase == TakeoffPhase.FLIGHT && rating == TakeoffRating.NONE ? 0 : hudTicks + 1;
    }

    private void tickFlight(AirplaneEntity airplane, TakeoffConfig config) {
        // reportTicks advances only while a rating is shown, because of the short-circuit; past
        // the display time the report clears.
        if (rating != TakeoffRating.NONE && ++reportTicks > config.ratingDisplayTicks) {
            rating = TakeoffRating.NONE;
            assessment = TakeoffAssessment.NONE;
            reportTicks = 0;
        }
        // A piloted airplane standing or taxiing on the ground is ready for a takeoff.
        if (onGround && airplane.isVehicle() && horizontalSpeed <= TAXI_SPEED) {
            enterReady(airplane, config);
        }
    }

    private void enterReady(AirplaneEntity airplane, TakeoffConfig config) {
        // A new READY also clears any shown report and unlocks the speeds, so calibrate computes
        // fresh VR and V2.
        phase = TakeoffPhase.READY;
        phaseTicks = 0;
        hudTicks = 0;
        rating = TakeoffRating.NONE;
        assessment = TakeoffAssessment.NONE;
        reportTicks = 0;
        takeoffSpeedsLocked = false;
        runwayDistance = 0.0F;
        centrelineDeviation = 0.0F;
        headingDeviation = 0.0F;
        calibrate(airplane, config);
        // Scanned along the current heading, since no roll direction exists yet.
        runwayAhead = scanRunway(airplane, forwardX(airplane), forwardZ(airplane));
    }

    private void tickReady(AirplaneEntity airplane, TakeoffConfig config) {
        phaseTicks++;
        // Drops back to FLIGHT on leaving the ground, losing the pilot, or taxiing faster than
        // 0.24.
        if (!onGround || !airplane.isVehicle() || horizontalSpeed > TAXI_SPEED * 2.0F) {
            enterFlight();
            return;
        }
        // Rescans every 10 ticks, half a second, so turning onto a new runway updates the distance
        // ahead.
        if (phaseTicks % 10 == 0) {
            runwayAhead = scanRunway(airplane, forwardX(airplane), forwardZ(airplane));
        }
        // The roll starts once the throttle reaches the ground minimum and the airplane moves
        // forward faster than 0.02.
        if (engineTarget >= config.minimumGroundThrottle && forwardSpeed > 0.02F) {
            startRoll(airplane);
        }
    }

    private void startRoll(AirplaneEntity airplane) {
        // Fixes the reference line: start position, direction and yaw. Every later distance and
        // deviation is measured against it.
        phase = TakeoffPhase.ROLL;
        phaseTicks = 0;
        rollStartX = airplane.getX();
        rollStartZ = airplane.getZ();
        rollDirectionX = forwardX(airplane);
        rollDirectionZ = forwardZ(airplane);
        rollStartYaw = airplane.getYRot();
        runwayDistance = 0.0F;
        maximumLateralSpeed = 0.0F;
        maximumCentrelineDeviation = 0.0F;
        maximumHeadingDeviation = 0.0F;
        rotationStartTick = -1;
        rotationStartSpeed = 0.0F;
        tailStrikeSeverity = 0.0F;
        airborneTicks = 0;
        smoothedAcceleration = 0.0F;
        runwayAhead = scanRunway(airplane, rollDirectionX, rollDirectionZ);
    }

    private void tickRoll(AirplaneEntity airplane, TakeoffConfig config) {
        phaseTicks++;
        // Runs before the exits, so the distance is current even on the tick that leaves the
        // phase.
        trackRunway(airplane);
        if (!airplane.isVehicle()) {
            enterFlight();
            return;
        }
        if (!onGround && groundDistance > 0.5F) {
            // Leaving the ground before rotation: near VR it counts as an early liftoff, slower it
            // is an invalid airborne departure and the takeoff physics release.
            if (++airborneTicks >= 3) {
                // With VR 0.36, the threshold is 0.27.
                if (forwardSpeed >= rotationSpeed * 0.75F) {
                    enterLiftoff();
                } else {
                    enterFlight();
                }
            }
            return;
        }
        // Any contact restarts the airborne count.
        airborneTicks = 0;
        if (engineTarget < config.minimumGroundThrottle && forwardSpeed > REJECT_SPEED) {
            enterRejected();
            return;
        }
        // Throttle cut and almost stopped: back to READY, which recalibrates and rescans.
        if (engineTarget < config.minimumGroundThrottle && forwardSpeed <= 0.02F) {
            enterReady(airplane, config);
            return;
        }
        // At VR the speeds lock, so stat changes during rotation cannot move VR or V2.
        if (forwardSpeed >= rotationSpeed) {
            phase = TakeoffPhase.ROTATE;
            phaseTicks = 0;
            // VR and V2 are frozen from rotation on.
            takeoffSpeedsLocked = true;
        }
    }

    private void tickRotate(AirplaneEntity airplane, TakeoffConfig config) {
        phaseTicks++;
        trackRunway(airplane);
        if (!airplane.isVehicle()) {
            enterFlight();
            return;
        }
        // Here 0.3 blocks for two ticks is enough, a quicker liftoff test than in ROLL.
        if (!onGround && groundDistance > 0.3F) {
            if (++airborneTicks >= 2) {
                enterLiftoff();
            }
            return;
        }
        airborneTicks = 0;
        // Cutting the throttle in rotation rejects at any speed.
        if (engineTarget < config.minimumGroundThrottle) {
            enterRejected();
        } else if (forwardSpeed < rotationSpeed * 0.8F) {
            phase = TakeoffPhase.ROLL;
            phaseTicks = 0;
        }
    }

    private void enterLiftoff() {
        phase = TakeoffPhase.LIFTOFF;
        phaseTicks = 0;
        groundTicks = 0;
        takeoffSpeedsLocked = true;
        liftoffDistance = runwayDistance;
        // Liftoff speed as a share of V2; the 0.05 floor guards the division.
        liftoffSpeedRatio = forwardSpeed / Math.max(0.05F, safetySpeed);
        // A lift-off without any rotation counts as rotating at lift-off speed.
        if (rotationStartTick < 0) {
            rotationStartTick = ticks;
            rotationStartSpeed = forwardSpeed;
        }
        // Example: a nose 6° up, 40 ticks after rotation began, gives 6 / 2 s = 3°/s. Without a
        // rotation the elapsed time is 0, the 0.05 s floor applies, and the rate is the pitch ×
        // 20.
        liftoffRotationRate = Math.max(0.0F, pitchUp) / Math.max(0.05F, (ticks - rotationStartTick) / 20.0F);
        climbSum = 0.0F;
        climbTicks = 0;
    }

    private void tickLiftoff(AirplaneEntity airplane) {
        phaseTicks++;
        if (!airplane.isVehicle()) {
            enterFlight();
            return;
        }
        trackClimb();
        // Ten grounded ticks in a row send the airplane back to ROTATE.
        if (settledBackOnGround()) {
            phase = TakeoffPhase.ROTATE;
            phaseTicks = 0;
            return;
        }
        // Three blocks of clearance count as climbing.
        if (!onGround && groundDistance >= 3.0F) {
            phase = TakeoffPhase.CLIMB;
            phaseTicks = 0;
        }
    }

    private void tickClimb(AirplaneEntity airplane, TakeoffConfig config) {
        phaseTicks++;
        if (!airplane.isVehicle()) {
            enterFlight();
            return;
        }
        trackClimb();
        if (settledBackOnGround()) {
            // Settling back during the climb returns to ROLL, not to ROTATE.
            phase = TakeoffPhase.ROLL;
            phaseTicks = 0;
            return;
        }
        // The takeoff ends at the initial climb height, or after 30 s of climbing.
        if (groundDistance >= config.initialClimbHeight || phaseTicks > 600) {
            completeTakeoff();
        }
    }

    private boolean settledBackOnGround() {
        // Counts only consecutive ticks; one airborne tick restarts it.
        groundTicks = onGround ? groundTicks + 1 : 0;
        return groundTicks >= 10;
    }

    private void trackClimb() {
        // Only airborne ticks count toward the mean climb rate.
        if (!onGround) {
            climbSum += verticalSpeed;
            climbTicks++;
        }
    }

    private void completeTakeoff() {
        // Mean vertical speed per airborne tick; the divisor of at least 1 gives 0 when nothing
        // was counted.
        float climbRate = climbSum / Math.max(1, climbTicks);
        // Passes ratios where a value of 1 means "as expected". Lifting off after 60 blocks when
        // 80 were needed gives 0.75; the floors of 1 block and 0.05 guard the divisions.
        assessment = TakeoffAssessment.assess(
                liftoffDistance / Math.max(1.0F, requiredRunwayDistance),
                rotationStartSpeed / Math.max(0.05F, rotationSpeed),
                liftoffRotationRate,
                maximumLateralSpeed,
                maximumCentrelineDeviation,
                maximumHeadingDeviation,
                liftoffSpeedRatio,
                climbRate,
                tailStrikeSeverity);
        rating = assessment.rating();
        // Back in FLIGHT with a rating, so the report shows until ratingDisplayTicks pass.
        phase = TakeoffPhase.FLIGHT;
        phaseTicks = 0;
        reportTicks = 0;
        // The report panel fades in afresh.
        hudTicks = 0;
        warning = TakeoffWarning.NONE;
        takeoffSpeedsLocked = false;
    }

    private void enterRejected() {
        phase = TakeoffPhase.REJECTED;
        phaseTicks = 0;
        stopTicks = 0;
        // Unlocked, so the next calibration follows the airplane's current stats again.
        takeoffSpeedsLocked = false;
    }

    private void tickRejected(AirplaneEntity airplane) {
        phaseTicks++;
        trackRunway(airplane);
        // Leaving the ground or losing the pilot ends the rejected takeoff at once.
        if (!onGround || !airplane.isVehicle()) {
            enterFlight();
            return;
        }
        // The rejected panel stays until the airplane has been slow for half a second.
        stopTicks = horizontalSpeed <= 0.03F ? stopTicks + 1 : 0;
        if (stopTicks >= 10) {
            enterFlight();
        }
    }

    private void enterFlight() {
        // The rating is left as it is, so a finished report survives the exit.
        phase = TakeoffPhase.FLIGHT;
        phaseTicks = 0;
        airborneTicks = 0;
        groundTicks = 0;
        warning = TakeoffWarning.NONE;
        takeoffSpeedsLocked = false;
    }

    private void trackRunway(AirplaneEntity airplane) {
        double dx = airplane.getX() - rollStartX;
        double dz = airplane.getZ() - rollStartZ;
        // The distance is the dot product with the roll direction, floored at 0. Rolling along +z
        // to dx 1, dz 10 gives 10 blocks and a centreline deviation of -1.
        runwayDistance = (float) Math.max(0.0D, dx * rollDirectionX + dz * rollDirectionZ);
        // Positive to the right of the line the roll started on.
        centrelineDeviation = (float) (dx * -rollDirectionZ + dz * rollDirectionX);
        // Wrapped, so headings of 359 and 1 differ by 2° and not by 358.
        headingDeviation = Math.abs(Mth.wrapDegrees(airplane.getYRot() - rollStartYaw));
        // Rescans every 10 phase ticks, and only on the wheels, where the scan starts at wheel
        // height.
        if (phaseTicks % 10 == 0 && onGround) {
            runwayAhead = scanRunway(airplane, rollDirectionX, rollDirectionZ);
        }
        if (onGround) {
            maximumLateralSpeed = Math.max(maximumLateralSpeed, lateralSpeed);
            maximumCentrelineDeviation = Math.max(maximumCentrelineDeviation, Math.abs(centrelineDeviation));
            maximumHeadingDeviation = Math.max(maximumHeadingDeviation, headingDeviation);
            // The rotation starts when the nose first rises a degree.
            if (rotationStartTick < 0 && pitchUp > 1.0F) {
                rotationStartTick = ticks;
                rotationStartSpeed = forwardSpeed;
            }
            // Example: 14° maps to 0.5 between 12 and 16, and smoothstep keeps it at 0.5; only the
            // worst strike is kept.
            if (pitchUp > TAIL_STRIKE_PITCH) {
                tailStrikeSeverity = Math.max(tailStrikeSeverity,
                        smoothstep(inverseLerp(TAIL_STRIKE_PITCH, MAXIMUM_GROUND_PITCH, pitchUp)));
            }
        }
    }

    private void calibrate(AirplaneEntity airplane, TakeoffConfig config) {
        // The client reads the payload the server synced; the server counts it itself.
        payloadLoad = airplane.level().isClientSide && airplane instanceof TakeoffPayloadAccess access
                ? access.realisticTakeoff$getPayloadLoad()
                : calculatePayloadLoad(airplane);
        // positiveOr replaces missing, zero, negative or non-finite stats with neutral values.
        engineSpeed = positiveOr(airplane.getProperties().get(VehicleStat.ENGINE_SPEED), 0.03F);
        float lift = positiveOr(airplane.getProperties().get(VehicleStat.LIFT), 0.15F);
        aircraftMass = positiveOr(airplane.getProperties().get(VehicleStat.MASS), 1.0F);
        aircraftAcceleration = positiveOr(airplane.getProperties().get(VehicleStat.ACCELERATION), 1.0F);
        designPerformanceFactor = smoothstep(inverseLerp(0.04F, 0.09F, engineSpeed));
        // Mass 2 with acceleration 1 gives √0.5 ≈ 0.71; the result is held within 0.65 to 1.25.
        rotationResponse = clamp((float) Math.sqrt(aircraftAcceleration / aircraftMass), 0.65F, 1.25F);
        // Stats and response keep updating while locked; only VR, V2 and the runway needed stay
        // fixed.
        if (takeoffSpeedsLocked) {
            return;
        }
        // Heavier or loaded airplanes and weaker wings rotate faster; neutral stats give 0.36.
        float loading = clamp(aircraftMass * (1.0F + payloadLoad) / (lift / 0.15F), 0.5F, 4.0F);
        // Mass 1, no payload and lift 0.15 give a loading of 1, so VR is 0.36 times the
        // multiplier. Mass 2 gives a loading of 2 and VR ≈ 0.509 at multiplier 1.
        rotationSpeed = clamp(BASE_ROTATION_SPEED * config.rotationSpeedMultiplier * (float) Math.sqrt(loading), 0.25F, 1.2F);
        safetySpeed = rotationSpeed * SAFETY_SPEED_RATIO;
        // The distance to VR at full power under the roll budget, plus a second and a half of
        // rotation at VR.
        float perTick = TakeoffMotionModel.accelerationLimit(rotationSpeed, aircraftMass, aircraftAcceleration,
                payloadLoad, 1.0F, rollSeconds(config)) * surface.accelerationGrip;
        // v²/(2a) to reach VR, plus VR × 30 ticks (1.5 s) of rotation; the acceleration floor of
        // 1e-4 guards the division.
        requiredRunwayDistance = rotationSpeed * rotationSpeed / (2.0F * Math.max(1.0E-4F, perTick))
                + rotationSpeed * 30.0F;
    }

    private float rollSeconds(TakeoffConfig config) {
        // Ten seconds at neutral stats, scaled by the config and the surface.
        return BASE_ROLL_SECONDS * config.runwayDistanceMultiplier * surface.runwayDistanceFactor;
    }

    private void updateWarning(TakeoffConfig config) {
        // Exactly one warning per tick, picked by the phase.
        warning = switch (phase) {
            case READY -> surfaceWarning();
            case ROLL -> rollWarning(config);
            case ROTATE -> rotateWarning();
            case LIFTOFF, CLIMB -> climbWarning();
            case REJECTED -> TakeoffWarning.REJECTED;
            case FLIGHT -> TakeoffWarning.NONE;
        };
    }

    private TakeoffWarning runwayWarning() {
        // Straying more than 3.5 blocks from the centreline outranks a short runway.
        if (Math.abs(centrelineDeviation) > 3.5F) {
            return TakeoffWarning.RUNWAY_EDGE;
        }
        float available = runwayAvailableDistance();
        // A runway with no end found, with infinite distance available, never warns short.
        if (Float.isFinite(available) && requiredRunwayDistance > available) {
            return TakeoffWarning.RUNWAY_SHORT;
        }
        return TakeoffWarning.NONE;
    }

    private TakeoffWarning rollWarning(TakeoffConfig config) {
        // Checked in order, and the first match wins: runway, directional control, early rotation,
        // low acceleration, takeoff power, then surface.
        TakeoffWarning runway = runwayWarning();
        if (runway != TakeoffWarning.NONE) {
            return runway;
        }
        if (headingDeviation > 8.0F || lateralSpeed > 0.08F) {
            return TakeoffWarning.DIRECTIONAL_CONTROL;
        }
        // Nose more than 1.5° up while still below 0.92 VR.
        if (pitchUp > 1.5F && forwardSpeed < rotationSpeed * 0.92F) {
            return TakeoffWarning.EARLY_ROTATION;
        }
        float expected = TakeoffMotionModel.accelerationLimit(rotationSpeed, aircraftMass, aircraftAcceleration,
                payloadLoad, engineTarget, rollSeconds(config)) * surface.accelerationGrip;
        // After 2 s of roll, the smoothed acceleration must reach 35% of what the current throttle
        // allows on this surface.
        if (phaseTicks > 40 && smoothedAcceleration < expected * 0.35F) {
            return TakeoffWarning.LOW_ACCELERATION;
        }
        if (engineTarget < config.takeoffPowerThreshold) {
            return TakeoffWarning.TAKEOFF_POWER;
        }
        return surfaceWarning();
    }

    private TakeoffWarning rotateWarning() {
        // A tail strike on the wheels outranks every other rotation warning.
        if (onGround && pitchUp > TAIL_STRIKE_PITCH) {
            return TakeoffWarning.TAIL_STRIKE;
        }
        TakeoffWarning runway = runwayWarning();
        if (runway != TakeoffWarning.NONE) {
            return runway;
        }
        // Over-rotation means a rotation faster than 5.5°/s or a pitch above 14°.
        if (rotationRate > 5.5F || pitchUp > 14.0F) {
            return TakeoffWarning.OVER_ROTATION;
        }
        // Below 2° of pitch, the prompt is still to rotate.
        return pitchUp < 2.0F ? TakeoffWarning.ROTATE : TakeoffWarning.NONE;
    }

    private TakeoffWarning climbWarning() {
        // Checked in order: sinking, low energy below 0.85 V2, pitch above 20°, then a climb too
        // weak after 1 s.
        if (verticalSpeed < -0.03F) {
            return TakeoffWarning.SINK_RATE;
        }
        if (forwardSpeed < safetySpeed * 0.85F) {
            return TakeoffWarning.LOW_ENERGY;
        }
        if (pitchUp > 20.0F) {
            return TakeoffWarning.OVER_ROTATION;
        }
        if (phase == TakeoffPhase.CLIMB && phaseTicks > 20 && verticalSpeed < 0.01F) {
            return TakeoffWarning.LOW_CLIMB;
        }
        return TakeoffWarning.NONE;
    }

    private TakeoffWarning surfaceWarning() {
        return switch (surface) {
            case SLIPPERY -> TakeoffWarning.SLIPPERY_RUNWAY;
            case ROUGH -> TakeoffWarning.ROUGH_RUNWAY;
            case PAVED -> TakeoffWarning.NONE;
        };
    }

    public boolean isTakeoffActive() {
        // READY and REJECTED are not active, so every factor below stays neutral in them.
        return RealisticTakeoff.CONFIG.enabled
                && (phase == TakeoffPhase.ROLL || phase == TakeoffPhase.ROTATE
                || phase == TakeoffPhase.LIFTOFF || phase == TakeoffPhase.CLIMB);
    }

    /**
     * Replaces the native full-throttle limit of the ground push: only throttle below the
     * configured minimum keeps the native push, above it the engine thrust drives the roll.
     */
    public double groundThrottleThreshold(AirplaneEntity airplane, double original) {
        // With the config enabled, the minimum ground throttle replaces the native limit, whatever
        // the airplane.
        return RealisticTakeoff.CONFIG.enabled ? RealisticTakeoff.CONFIG.minimumGroundThrottle : original;
    }

    /** Share of the upward thrust component kept while the takeoff is active. */
    public float thrustPitchFactor() {
        if (!isTakeoffActive()) {
            return 1.0F;
        }
        return switch (phase) {
            case ROLL -> 0.35F;
            // Example: with VR 0.36 and V2 0.432, a speed of 0.396 lies halfway, smoothstep gives
            // 0.5, and the factor is 0.575.
            case ROTATE -> lerp(0.35F, 0.8F, smoothstep(inverseLerp(rotationSpeed, safetySpeed, forwardSpeed)));
            default -> Float.isFinite(groundDistance)
                    ? lerp(0.8F, 1.0F, smoothstep(inverseLerp(0.0F, RealisticTakeoff.CONFIG.initialClimbHeight, groundDistance)))
                    : 1.0F;
        };
    }

    /**
     * Engine thrust on the runway: partial throttle falls toward the configured minimum, takeoff
     * power gets the full thrust.
     */
    public float groundThrustFactor() {
        if (!isTakeoffActive() || !onGround) {
            return 1.0F;
        }
        TakeoffConfig config = RealisticTakeoff.CONFIG;
        // Throttle at the ground minimum gives the configured minimum thrust; at the takeoff
        // threshold or above, full thrust.
        float power = smoothstep(inverseLerp(config.minimumGroundThrottle, config.takeoffPowerThreshold, engineTarget));
        return lerp(config.minimumGroundThrust, 1.0F, power);
    }

    /**
     * Scales the airplane's gravity by the share the wings do not carry: on the runway roll the
     * wheels carry it all; from rotation on, lift builds from 0.8 VR and carries half of it at V2,
     * and falls away again when a departure slows down.
     */
    public float gravityLiftFactor() {
        if (!isTakeoffActive() || phase == TakeoffPhase.ROLL) {
            return 1.0F;
        }
        // 1 up to 0.8 VR and 0.5 at V2 or faster; it falls back toward 1 if the speed drops.
        return lerp(1.0F, 0.5F, smoothstep(inverseLerp(rotationSpeed * 0.8F, safetySpeed, forwardSpeed)));
    }

    /** Rudder authority falls with speed on the runway, more on low-grip surfaces. */
    public float yawInputFactor() {
        if (!isTakeoffActive() || !onGround) {
            return 1.0F;
        }
        float speedFactor = smoothstep(inverseLerp(0.05F, Math.max(0.06F, rotationSpeed), forwardSpeed));
        // At VR, full grip leaves 0.6 of the rudder and no grip 0.25; at 0.05 speed or below the
        // rudder is unscaled.
        return lerp(1.0F, lerp(0.6F, 0.25F, 1.0F - surface.lateralGrip), speedFactor);
    }

    /** Airborne pitch authority during the departure grows with energy toward V2. */
    public float pitchInputFactor() {
        if (!isTakeoffActive() || onGround) {
            return 1.0F;
        }
        // 0.55 at 0.8 V2 or below, rising to full authority at V2.
        return lerp(0.55F, 1.0F, smoothstep(inverseLerp(safetySpeed * 0.8F, safetySpeed, forwardSpeed)));
    }

    /**
     * Runs after the native velocity update: rolling drag and braking on the runway, and the
     * initial climb envelope in the air. It acts on the previous tick's phase.
     */
    public void applyFlightEnvelope(AirplaneEntity airplane) {
        if (!RealisticTakeoff.CONFIG.enabled || airplane.isInWater() || airplane.isInLava()) {
            return;
        }
        Vec3 velocity = airplane.getDeltaMovement();
        boolean grounded = airplane.onGround();
        if (grounded && (phase == TakeoffPhase.READY || phase == TakeoffPhase.ROLL
                || phase == TakeoffPhase.ROTATE || phase == TakeoffPhase.REJECTED)) {
            float speed = horizontalLength(velocity);
            float rolled = TakeoffMotionModel.rolloutSpeed(speed, aircraftMass * (1.0F + payloadLoad),
                    surface.accelerationGrip, surface.rollingResistance,
                    phase == TakeoffPhase.REJECTED ? 1.0F : 0.0F);
            // groundMomentumWeight sets how far the speed moves toward the rolled-out value.
            float desired = lerp(speed, rolled,
                    TakeoffMotionModel.groundMomentumWeight(true, airplane.getEngineTarget(), speed));
            // Only ever slows the airplane, scaling both horizontal parts so the direction is
            // kept.
            if (speed > 0.0001F && desired < speed) {
                airplane.setDeltaMovement(velocity.x * desired / speed, velocity.y, velocity.z * desired / speed);
            }
        } else if (!grounded && (phase == TakeoffPhase.LIFTOFF || phase == TakeoffPhase.CLIMB)) {
            float energy = forwardSpeed / Math.max(0.05F, safetySpeed);
            double vertical = velocity.y;
            // The climb rate a given energy can hold: none below 0.75 V2, 0.2 per tick at 2.4 V2.
            double maximumClimb = clamp((energy - 0.75F) * 0.12F, 0.0F, 0.2F);
            if (vertical > maximumClimb) {
                vertical = maximumClimb;
            }
            // Below 0.85 V2 an extra sink builds up, reaching 0.004 per tick at 0.6 V2.
            if (energy < 0.85F) {
                vertical -= 0.004D * smoothstep(inverseLerp(0.85F, 0.6F, energy));
            }
            airplane.setDeltaMovement(velocity.x, vertical, velocity.z);
        }
    }

    /**
     * Runs right after the native controller: caps the native ground push, bounds the speed the
     * thrust may add this tick, and rotates the airplane on its wheels.
     */
    public void finishControllerUpdate(AirplaneEntity airplane) {
        TakeoffConfig config = RealisticTakeoff.CONFIG;
        if (!config.enabled || airplane.isInWater() || airplane.isInLava()) {
            return;
        }
        Vec3 velocity = airplane.getDeltaMovement();
        float nativeHorizontal = horizontalLength(velocity);
        // onGround and horizontalSpeed are from this tick's tick(), which ran before the native
        // controller.
        if (TakeoffMotionModel.usesNativeGroundPush(onGround, airplane.getEngineTarget())) {
            // Caps the native push at the speed TakeoffMotionModel.manualPushSpeed authorises from
            // the last finished speed, this tick's speed and the native result.
            float authorized = TakeoffMotionModel.manualPushSpeed(finishedHorizontalSpeed, horizontalSpeed, nativeHorizontal);
            if (nativeHorizontal > authorized && nativeHorizontal > 0.0001F) {
                airplane.setDeltaMovement(velocity.x * authorized / nativeHorizontal, velocity.y,
                        velocity.z * authorized / nativeHorizontal);
            }
        } else if (isTakeoffActive()) {
            float nativeForward = calculateForwardSpeed(airplane, velocity);
            // Bounds the forward speed the native thrust produced by the acceleration budget,
            // starting from the last finished forward speed.
            float bounded = TakeoffMotionModel.forwardSpeed(finishedForwardSpeed, forwardSpeed, nativeForward,
                    accelerationBudget(airplane, config));
            double fx = forwardX(airplane);
            double fz = forwardZ(airplane);
            // Removes only the excess along the nose; sideways and vertical motion are left alone.
            if (bounded < nativeForward) {
                airplane.setDeltaMovement(velocity.x - fx * (nativeForward - bounded), velocity.y,
                        velocity.z - fz * (nativeForward - bounded));
            }
            rotate(airplane, config);
        }
        // Stored on every call, even when neither branch changed anything, so the next bound
        // starts from the real result.
        Vec3 finished = airplane.getDeltaMovement();
        finishedForwardSpeed = calculateForwardSpeed(airplane, finished);
        finishedHorizontalSpeed = horizontalLength(finished);
    }

    private float accelerationBudget(AirplaneEntity airplane, TakeoffConfig config) {
        float ground = TakeoffMotionModel.accelerationLimit(rotationSpeed, aircraftMass, aircraftAcceleration,
                payloadLoad, airplane.getEngineTarget(), rollSeconds(config));
        // The surface's grip limits how much of the thrust turns into acceleration on the wheels.
        float budget = onGround ? ground * surface.accelerationGrip : TakeoffMotionModel.departureAccelerationLimit(ground,
                TakeoffMotionModel.climbAccelerationLimit(engineSpeed, aircraftMass, aircraftAcceleration, payloadLoad),
                groundDistance, config.initialClimbHeight);
        AfterburnerInterop.State afterburner = AfterburnerInterop.sample(airplane);
        // Afterburner-capable airplanes get a factor that depends on whether the afterburner is
        // lit.
        return budget * TakeoffMotionModel.fighterAccelerationFactor(afterburner.capable(),
                afterburner.active() ? 1.0F : 0.0F, engineSpeed, aircraftMass, aircraftAcceleration, payloadLoad);
    }

    private void rotate(AirplaneEntity airplane, TakeoffConfig config) {
        float groundStep = TakeoffMotionModel.rotationStep(ROTATION_DEGREES_PER_SECOND, rotationResponse);
        float current = -airplane.getXRot();
        if (onGround) {
            // On the wheels the pilot's pull rotates the nose once the airflow allows it; without
            // a pull the nose settles back onto the runway.
            float pull = clamp(-airplane.pressingInterpolatedZ.getSmooth(), -1.0F, 1.0F);
            // The nose rises only with a pull above 0.05 at 0.6 VR or faster. Otherwise it drops
            // by up to one step, but never below 0.
            float target = pull > 0.05F && forwardSpeed >= rotationSpeed * 0.6F
                    ? pitchUp + groundStep * pull
                    : pitchUp - Math.min(groundStep, Math.max(0.0F, pitchUp));
            // Held between level and MAXIMUM_GROUND_PITCH.
            airplane.setXRot(-clamp(target, 0.0F, MAXIMUM_GROUND_PITCH));
            return;
        }
        // How far the native update moved the pitch this tick; in the air, that change is capped
        // by the departure limit.
        float nativeStep = Math.abs(current - pitchUp);
        float limit = TakeoffMotionModel.departureRotationLimit(groundStep, nativeStep, groundDistance,
                config.initialClimbHeight, 1.0F);
        if (nativeStep > limit) {
            airplane.setXRot(-(pitchUp + Math.signum(current - pitchUp) * limit));
        }
    }

    /**
     * The continuous air drag the landing addon otherwise supplies, applied only when this addon
     * runs without it.
     */
    public void adjustStandaloneAirFriction(AirplaneEntity airplane) {
        // Only on an airborne airplane out of fluids, and only when the landing addon is absent.
        if (!RealisticTakeoff.CONFIG.enabled || LANDING_INSTALLED || airplane.onGround()
                || airplane.isInWater() || airplane.isInLava()) {
            return;
        }
        Vec3 velocity = airplane.getDeltaMovement();
        double speed = velocity.length();
        if (speed < 1.0E-4D) {
            return;
        }
        Vector3f forward = airplane.getForwardDirection();
        // Alignment is the cosine between the direction of motion and the nose.
        float alignment = (float) velocity.normalize().dot(new Vec3(forward.x, forward.y, forward.z));
        float friction = clamp(airplane.getProperties().get(VehicleStat.FRICTION), 0.0F, 0.95F);
        float stockDecay = airplane.getVehicleData().getProperties().getOrDefault(VehicleStat.HORIZONTAL_DECAY, 0.97F);
        float factor = TakeoffMotionModel.horizontalDragFactor(friction, stockDecay,
                (float) speed / Math.max(0.1F, safetySpeed), alignment, -airplane.getXRot(), airplane.roll,
                designPerformanceFactor);
        airplane.setDeltaMovement(velocity.x * factor, velocity.y, velocity.z * factor);
    }

    public static float calculatePayloadLoad(AirplaneEntity airplane) {
        // The first passenger is the pilot and is not counted; the total is capped at 0.20.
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
            // Example: three stacks of 64 give 3 × 0.0045 + 192 × 0.0002 = 0.0519.
            loadAmount += nonEmptySlots * 0.0045F + totalItems * 0.0002F;
        }
        return clamp(loadAmount, 0.0F, 0.20F);
    }

    /**
     * Free runway ahead along the given direction: up to the first obstacle at wheel height or the
     * first gap in the ground. Infinite when neither lies within the scan distance.
     */
    private static float scanRunway(AirplaneEntity airplane, double directionX, double directionZ) {
        double bottom = airplane.getBoundingBox().minY;
        // Casts at wheel height, 0.6 above the airplane's bottom, for obstacles.
        Vec3 start = new Vec3(airplane.getX(), bottom + 0.6D, airplane.getZ());
        Vec3 end = start.add(directionX * RUNWAY_SCAN_DISTANCE, 0.0D, directionZ * RUNWAY_SCAN_DISTANCE);
        BlockHitResult hit = airplane.level().clip(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, airplane));
        float free = hit.getType() == HitResult.Type.MISS ? RUNWAY_SCAN_DISTANCE
                : (float) start.distanceTo(hit.getLocation());
        // Then walks one block at a time up to the obstacle; the first air block under the wheels
        // cuts the runway short one block before it.
        for (int step = 1; step < free; step++) {
            BlockPos below = BlockPos.containing(airplane.getX() + directionX * step, bottom - 0.18D,
                    airplane.getZ() + directionZ * step);
            if (airplane.level().getBlockState(below).isAir()) {
                return step - 1;
            }
        }
        // Infinite only when the cast missed and no gap turned up within the scan distance.
        return free >= RUNWAY_SCAN_DISTANCE ? Float.POSITIVE_INFINITY : free;
    }

    private static float probeGround(AirplaneEntity airplane, float maximumDistance) {
        // Starts 0.08 above the bottom so a grounded airplane still hits its own runway block; a
        // result below 0 is floored to 0.
        Vec3 start = new Vec3(airplane.getX(), airplane.getBoundingBox().minY + 0.08D, airplane.getZ());
        BlockHitResult hit = airplane.level().clip(new ClipContext(start, start.add(0.0D, -maximumDistance, 0.0D),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, airplane));
        if (hit.getType() == HitResult.Type.MISS) {
            return Float.POSITIVE_INFINITY;
        }
        return Math.max(0.0F, (float) (start.y - hit.getLocation().y));
    }

    private static TakeoffSurface classifySurface(AirplaneEntity airplane) {
        // Reads the block 0.18 below the airplane's bottom; any block not listed, air included,
        // counts as PAVED.
        BlockState state = airplane.level().getBlockState(BlockPos.containing(airplane.getX(),
                airplane.getBoundingBox().minY - 0.18D, airplane.getZ()));
        if (state.is(Blocks.ICE) || state.is(Blocks.PACKED_ICE) || state.is(Blocks.BLUE_ICE)
                || state.is(Blocks.FROSTED_ICE)) {
            return TakeoffSurface.SLIPPERY;
        }
        if (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT) || state.is(Blocks.COARSE_DIRT)
                || state.is(Blocks.ROOTED_DIRT) || state.is(Blocks.PODZOL) || state.is(Blocks.MYCELIUM)
                || state.is(Blocks.SAND) || state.is(Blocks.RED_SAND) || state.is(Blocks.GRAVEL)
                || state.is(Blocks.MUD) || state.is(Blocks.SNOW) || state.is(Blocks.SNOW_BLOCK)
                || state.is(Blocks.POWDER_SNOW) || state.is(Blocks.SOUL_SAND)) {
            return TakeoffSurface.ROUGH;
        }
        return TakeoffSurface.PAVED;
    }

    private static double forwardX(AirplaneEntity airplane) {
        Vector3f forward = airplane.getForwardDirection();
        double horizontal = Math.sqrt(forward.x * forward.x + forward.z * forward.z);
        // Normalised horizontal nose direction; a nose pointing straight up or down falls back to
        // +z, matching forwardZ.
        return horizontal > 1.0E-4D ? forward.x / horizontal : 0.0D;
    }

    private static double forwardZ(AirplaneEntity airplane) {
        Vector3f forward = airplane.getForwardDirection();
        double horizontal = Math.sqrt(forward.x * forward.x + forward.z * forward.z);
        return horizontal > 1.0E-4D ? forward.z / horizontal : 1.0D;
    }

    private static float calculateForwardSpeed(AirplaneEntity airplane, Vec3 velocity) {
        return (float) (velocity.x * forwardX(airplane) + velocity.z * forwardZ(airplane));
    }

    private static float calculateLateralSpeed(AirplaneEntity airplane, Vec3 velocity) {
        double fx = forwardX(airplane);
        double fz = forwardZ(airplane);
        // Removes the forward part and returns what is left, the sideways speed.
        double along = velocity.x * fx + velocity.z * fz;
        double lateralX = velocity.x - fx * along;
        double lateralZ = velocity.z - fz * along;
        return (float) Math.sqrt(lateralX * lateralX + lateralZ * lateralZ);
    }

    private static float horizontalLength(Vec3 vector) {
        return (float) Math.sqrt(vector.x * vector.x + vector.z * vector.z);
    }

    /** Training hides the live guidance; only the final report is shown. */
    public boolean shouldShowHud() {
        TakeoffConfig config = RealisticTakeoff.CONFIG;
        if (!config.hudEnabled) {
            return false;
        }
        // During a takeoff phase the HUD shows unless training; in FLIGHT it shows only while a
        // report is displayed.
        if (phase != TakeoffPhase.FLIGHT) {
            return !training;
        }
        return rating != TakeoffRating.NONE && reportTicks <= config.ratingDisplayTicks;
    }

    public boolean training() { return training; }
    public void setTraining(boolean training) { this.training = training; }
    public TakeoffPhase phase() { return phase; }
    public TakeoffRating rating() { return rating; }
    public TakeoffWarning warning() { return warning; }
    public TakeoffSurface surface() { return surface; }
    public TakeoffAssessment assessment() { return assessment; }
    public int hudTicks() { return hudTicks; }
    public int reportTicks() { return reportTicks; }
    public boolean takeoffSpeedsLocked() { return takeoffSpeedsLocked; }
    public float forwardSpeed() { return forwardSpeed; }
    public float rotationSpeed() { return rotationSpeed; }
    public float safetySpeed() { return safetySpeed; }
    public float runwayDistance() { return runwayDistance; }
    public float requiredRunwayDistance() { return requiredRunwayDistance; }
    /**
     * Infinite whenever the last scan found no end.
     */
    public float runwayAvailableDistance() { return runwayDistance + runwayAhead; }
    public float centrelineDeviation() { return centrelineDeviation; }
    public float headingDeviation() { return headingDeviation; }
    public float pitchUp() { return pitchUp; }
    public float rotationRate() { return rotationRate; }
    public float wheelLoad() { return wheelLoad; }
    public float groundDistance() { return groundDistance; }
    public float verticalSpeed() { return verticalSpeed; }
    public float groundEffect() { return groundEffect; }

    private static float positiveOr(float value, float fallback) {
        // Rejects zero, negatives, NaN and infinities.
        return value > 0.0F && Float.isFinite(value) ? value : fallback;
    }

    private static float inverseLerp(float minimum, float maximum, float value) {
        // A near-zero range becomes a step at the maximum instead of a division by zero.
        if (Math.abs(maximum - minimum) < 1.0E-5F) {
            return value >= maximum ? 1.0F : 0.0F;
        }
        return clamp((value - minimum) / (maximum - minimum), 0.0F, 1.0F);
    }

    private static float smoothstep(float value) {
        float clamped = clamp(value, 0.0F, 1.0F);
        // 3x² - 2x³: flat at both ends, 0.5 at the middle.
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    private static float lerp(float start, float end, float progress) {
        return start + (end - start) * clamp(progress, 0.0F, 1.0F);
    }

    private static float clamp(float value, float minimum, float maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
