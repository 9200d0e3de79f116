package com.obvarex.realistic_takeoff;

public final class TakeoffMotionModel {
	/**
	 * Grounded throttle below this value keeps the native ground push.
	 */
	public static final float MANUAL_GROUND_THROTTLE = 0.30F;

	private TakeoffMotionModel() {
	}

	public static boolean usesNativeGroundPush(boolean grounded, float throttle) {
		return grounded && Float.isFinite(throttle)
			&& throttle >= 0.0F && throttle < MANUAL_GROUND_THROTTLE;
	}

	public static float groundMomentumWeight(boolean grounded, float throttle, float forward) {
		return usesNativeGroundPush(grounded, throttle)
			? smooth(0.15F, 0.4F, Math.max(0.0F, forward))
			: 1.0F;
	}

	/**
	 * Caps the native speed at the larger of the pre-step carried momentum and
	 * this tick's thrust contribution, with a small minimum push.
	 */
	public static float manualPushSpeed(float beforePhysics, float beforeThrust, float nativeSpeed) {
		if (!Float.isFinite(beforePhysics) || !Float.isFinite(beforeThrust) || !Float.isFinite(nativeSpeed)) {
			// Non-finite input leaves the native speed unchanged.
			return nativeSpeed;
		}
		// For example, carried 0.1 and thrust 0.05 with native 0.5 gives min(0.5, 0.2) = 0.2.
		return Math.min(nativeSpeed, Math.max(
			0.2F, Math.max(Math.max(0.0F, beforePhysics), Math.max(0.0F, beforeThrust))));
	}

	/** A running engine is held at or above idle; a stopped one stays off unless switched. */
	public static float engineTarget(float current, float requested, float idle, boolean switchCommand) {
		// Non-finite values stop the engine.
		if (!Float.isFinite(current) || !Float.isFinite(requested)) return 0.0F;
		if (switchCommand) return clamp(requested, 0.0F, 1.0F);
		// Without a switch command, a running engine cannot be throttled below idle and a stopped
		// engine stays at 0.
		return current > 0.0F ? clamp(requested, idle, 1.0F) : 0.0F;
	}

	/** Speed after one tick of terrain-adjusted rolling drag, air drag and wheel braking. */
	public static float rolloutSpeed(float speed,
	                                 float mass,
	                                 float grip,
	                                 float terrainResistance,
	                                 float brake) {
		if (!Float.isFinite(speed) || speed <= 0.0F) return 0.0F;
		// For example, speed 1, terrain 0.002, full brake, grip 1 and mass 1 lose 0.0011 rolling,
		// 0.00065 air and 0.0025 braking, which leaves 0.99575.
		float rolling = speed * clamp(terrainResistance * 0.55F, 0.0002F, 0.003F);
		float aerodynamic = speed * speed * 0.00065F;
		float braking = clamp(brake, 0.0F, 1.0F) * 0.0025F
			* clamp(grip, 0.1F, 1.0F) / (float) Math.sqrt(clamp(mass, 0.45F, 12.0F));
		return Math.max(0.0F, speed - rolling - aerodynamic - braking);
	}

	/**
	 * Upper bound for one engine/thrust contribution during the ordinary ground roll.
	 */
	public static float accelerationLimit(float vr,
	                                      float mass,
	                                      float acceleration,
	                                      float payload,
	                                      float throttle,
	                                      float seconds) {
		if (!Float.isFinite(vr) || !Float.isFinite(mass) || !Float.isFinite(acceleration)
			|| !Float.isFinite(payload) || !Float.isFinite(throttle) || !Float.isFinite(seconds)) return 0.0F;
		float clampedMass = clamp(mass, 0.45F, 12.0F);
		float clampedAcceleration = clamp(acceleration, 0.25F, 4.0F);
		float clampedPayload = clamp(payload, 0.0F, 0.5F);
		// Heavier, loaded or weaker aircraft roll longer, but only between 0.67 and 2 times the
		// configured seconds. For example, 10 s at mass 4 and acceleration 1 becomes 20 s.
		float rollSeconds = clamp(
			seconds * (float) Math.sqrt(clampedMass) * (1.0F + clampedPayload)
				/ (float) Math.sqrt(clampedAcceleration),
			seconds * 0.67F, seconds * 2.0F);
		float power = clamp(throttle, 0.0F, 1.0F);
		// Per-tick gain that reaches vr over rollSeconds at 20 ticks per second, scaled by
		// throttle squared. For example, vr 1 over 20 s gives 0.0025 at full throttle and 0.000625
		// at half.
		return Math.max(0.0F, vr) / (20.0F * Math.max(4.0F, rollSeconds)) * power * power;
	}

	/** Preserves only a bounded increase above the already-physics-moved motion. */
	public static float forwardSpeed(float before, float nativeAfter, float accelerationLimit) {
		if (!Float.isFinite(before) || !Float.isFinite(nativeAfter) || !Float.isFinite(accelerationLimit)) return 0.0F;
		// Never exceeds the native result, so this only removes excess gain and never adds speed.
		return Math.min(nativeAfter, Math.max(0.0F, before) + Math.max(0.0F, accelerationLimit));
	}

	/** Uses the larger of decelerated and accelerated carried momentum as the reference. */
	public static float forwardSpeed(float beforeDrag, float beforeThrust, float nativeAfter, float accelerationLimit) {
		if (!Float.isFinite(beforeDrag) || !Float.isFinite(beforeThrust) || !Float.isFinite(nativeAfter)
			|| !Float.isFinite(accelerationLimit)) {
			return 0.0F;
		}
		return Math.min(nativeAfter, Math.max(0.0F, Math.max(beforeDrag, beforeThrust)) + Math.max(0.0F, accelerationLimit));
	}

	/**
	 * Airborne acceleration budget during the climb, scaled by engine speed,
	 * acceleration, mass and payload.
	 */
	public static float climbAccelerationLimit(float engineSpeed, float mass, float acceleration, float payload) {
		if (!Float.isFinite(engineSpeed) || !Float.isFinite(mass)
			|| !Float.isFinite(acceleration) || !Float.isFinite(payload)) {
			return 0.0F;
		}
		float massFactor = (float) Math.sqrt(
			clamp(acceleration, 0.25F, 4.0F)
				/ (clamp(mass, 0.45F, 12.0F) * (1.0F + clamp(payload, 0.0F, 0.5F))));
		// For example, engine speed 0.08 with mass, acceleration and payload neutral gives 0.0112,
		// within the 0.003 to 0.015 bounds.
		return clamp(Math.max(0.0F, engineSpeed) * 0.14F * massFactor, 0.003F, 0.015F);
	}

	/**
	 * Blends from the ground-roll budget to the climb budget as clearance rises
	 * toward the climb height.
	 */
	public static float departureAccelerationLimit(float groundBudget, float climbBudget,
	                                               float clearance, float climbHeight) {
		if (!Float.isFinite(groundBudget) || !Float.isFinite(climbBudget) || !Float.isFinite(climbHeight)) return 0.0F;
		// A non-finite clearance counts as fully airborne. A climb height of at least 1 keeps
		// smooth's range above 0.15.
		float heightRelease = Float.isFinite(clearance)
			? smooth(0.15F, Math.max(1.0F, climbHeight), clearance)
			: 1.0F;
		return Math.max(0.0F, groundBudget) + (Math.max(0.0F, climbBudget) - Math.max(0.0F, groundBudget)) * heightRelease;
	}

	/** Scales the acceleration grant for afterburner-capable aircraft. */
	public static float fighterAccelerationFactor(boolean capable, float afterburner, float engineSpeed,
	                                              float mass, float acceleration, float payload) {
		if (!capable) return 1.0F;
		if (!Float.isFinite(afterburner) || !Float.isFinite(engineSpeed) || !Float.isFinite(mass)
			|| !Float.isFinite(acceleration) || !Float.isFinite(payload)) return 1.0F;
		// For example, engine speed 0.08 at mass 1 gives 3. With acceleration 1 the factor clamps
		// to 1.4, giving 1.49, or 1.937 with full afterburner.
		float loadedThrustToWeight = Math.max(0.0F, engineSpeed) / 0.08F * 3.0F
			/ (clamp(mass, 0.45F, 12.0F) * (1.0F + clamp(payload, 0.0F, 0.5F)));
		float thrustFactor = clamp(
			(float) Math.sqrt(loadedThrustToWeight * clamp(acceleration, 0.25F, 4.0F)),
			0.7F, 1.4F);
		return (1.0F + 0.35F * thrustFactor) * (1.0F + 0.3F * clamp(afterburner, 0.0F, 1.0F));
	}

	/**
	 * Small ground-roll steps ramp up to at most twice their size as clearance
	 * rises toward the climb height; lower departure authority hands the rest
	 * back to the native step.
	 */
	public static float departureRotationLimit(float groundStep, float nativeStep,
	                                          float clearance, float climbHeight,
	                                          float departureAuthority) {
		if (!Float.isFinite(groundStep) || !Float.isFinite(nativeStep)
			|| !Float.isFinite(climbHeight) || !Float.isFinite(departureAuthority)) return 0.0F;
		groundStep = Math.max(0.02F, groundStep);
		// Both bounds are at least groundStep, so the result never drops below 0.02.
		nativeStep = Math.max(groundStep, nativeStep);
		float heightRelease = Float.isFinite(clearance)
			? smooth(0.15F, Math.max(1.0F, climbHeight), clearance)
			: 1.0F;
		float initialStep = groundStep + (Math.min(nativeStep, groundStep * 2.0F) - groundStep) * heightRelease;
		// Authority 1 keeps the ramped step, and authority 0 returns the native step.
		return initialStep + (nativeStep - initialStep) * (1.0F - clamp(departureAuthority, 0.0F, 1.0F));
	}

	/** Forward speed retention per tick from friction, speed, alignment, pitch and bank. */
	public static float airRetention(float friction,
	                                 float speedRatio,
	                                 float alignment,
	                                 float pitchUp,
	                                 float bank) {
		return airRetention(friction, speedRatio, alignment, pitchUp, bank, 1.0F);
	}

	/**
	 * @param performance 0 to 1; higher values keep more of the friction as drag.
	 */
	public static float airRetention(float friction,
	                                 float speedRatio,
	                                 float alignment,
	                                 float pitchUp,
	                                 float bank,
	                                 float performance) {
		friction = clamp(friction, 0F, 0.999F);
		// Fully stable only when alignment is at least 0.98, bank is under 30 degrees and pitch-up
		// is under 4 degrees. Stability reaches 0 at 0.65, 75 and 25.
		float stable = smooth(0.65F, 0.98F, alignment)
			* (1F - smooth(30F, 75F, Math.abs(bank)))
			* (1F - smooth(4F, 25F, pitchUp));
		float ratio = clamp(speedRatio, 0F, 6F);
		float dragFraction = 0.18F + 0.27F * clamp(performance, 0F, 1F);
		// Capping drag at friction keeps retention between 1 - friction and 1.
		float drag = Math.min(friction,
			friction * dragFraction + 0.00035F + 0.0003F * ratio * ratio);
		return 1F - friction + stable * (friction - drag);
	}

	/** Converts the model baseline + friction + speed + stability into horizontal decay. */
	public static float horizontalDragFactor(float friction,
	                                         float baseHorizontalDecay,
	                                         float speedRatio,
	                                         float alignment,
	                                         float pitchUp,
	                                         float bank) {
		return horizontalDragFactor(friction, baseHorizontalDecay, speedRatio, alignment, pitchUp, bank, 1.0F);
	}

	/** Converts the model baseline + friction + speed + stability into horizontal decay. */
	public static float horizontalDragFactor(float friction,
	                                         float baseHorizontalDecay,
	                                         float speedRatio,
	                                         float alignment,
	                                         float pitchUp,
	                                         float bank,
	                                         float performance) {
		if (!Float.isFinite(friction) || !Float.isFinite(baseHorizontalDecay)
			|| !Float.isFinite(speedRatio) || !Float.isFinite(alignment)
			|| !Float.isFinite(pitchUp) || !Float.isFinite(bank)
			|| !Float.isFinite(performance)) return 1F;
		float combined = (1F - clamp(friction, 0F, 0.95F))
			* clamp(baseHorizontalDecay, 0.05F, 1F);
		// Dividing by the combined decay returns a factor relative to the baseline. Combined is at
		// least 0.0025, so it is never zero.
		return airRetention(1F - combined, speedRatio, alignment, pitchUp, bank, performance) / combined;
	}

	/** Converts the configured deg/sec into a per-tick step, scaled by response. */
	public static float rotationStep(float degreesPerSecond, float response) {
		// For example, 4 degrees per second at response 1 gives 0.2 degrees per tick.
		return clamp(degreesPerSecond, 1F, 8F) / 20F
			* clamp(response, 0.65F, 1.25F);
	}

	private static float smooth(float low, float high, float value) {
		// Smoothstep from 0 at low to 1 at high; callers pass high above low.
		float t = clamp((value - low) / (high - low), 0, 1);
		return t * t * (3 - 2 * t);
	}

	private static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}
}
