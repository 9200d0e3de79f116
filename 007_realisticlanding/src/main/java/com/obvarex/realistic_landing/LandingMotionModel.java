package com.obvarex.realistic_landing;

/// Pure aircraft motion rules.
public final class LandingMotionModel {
    public static final float MANUAL_GROUND_THROTTLE = 0.3f;
    public static final float ASSISTED_DESCENT_THROTTLE = 0.5f;

    public static float engineTarget(float current, float requested, float idle, boolean switchCommand) {
        // Non-finite input shuts the engine off.
        if (!Float.isFinite(current) || !Float.isFinite(requested)) return 0.0f;
        // A switch command skips the idle floor. Requested 0 stays 0.
        if (switchCommand) return clamp(requested, 0.0f, 1.0f);
        // Without a switch command a running engine stays within [idle, 1] and a stopped engine stays off.
        return current > 0.0f
                ? clamp(requested, idle, 1.0f) : 0.0f;
    }

    /// True while grounded with a throttle below the manual ground-push threshold.
    public static boolean usesNativeGroundPush(boolean grounded, float throttle) {
        // NaN and negative throttle never count as native ground push.
        return grounded && Float.isFinite(throttle) && throttle >= 0.0f && throttle < MANUAL_GROUND_THROTTLE;
    }

    public static float groundMomentumWeight(boolean grounded, float throttle, float speed) {
        // Weight is 1 unless native push applies. It then rises smoothly from 0 at speed 0.15 to 1
        // at 0.4. Speed 0.275 gives 0.5.
        return usesNativeGroundPush(grounded, throttle) ? smooth(0.15f, 0.4f, Math.max(0.0f, speed)) : 1.0f;
    }

    /// Caps the native speed at the larger of the speeds before physics and before thrust,
    /// with a floor of 0.2.
    public static float manualPushSpeed(float beforePhysics, float beforeThrust, float nativeSpeed) {
        if (!Float.isFinite(beforePhysics) || !Float.isFinite(beforeThrust) || !Float.isFinite(nativeSpeed)) {
            // Non-finite input leaves the native speed unchanged.
            return nativeSpeed;
        }
        // Example: before 0.1 and 0.05, native 0.5 gives cap max(0.2, 0.1) = 0.2, so 0.2.
        return Math.min(nativeSpeed, Math.max(0.2f, Math.max(Math.max(0.0f, beforePhysics), Math.max(0.0f, beforeThrust))));
    }

    /// True for a throttle within the assisted-descent band `[0, 0.5]`.
    public static boolean assistedDescentRequested(float throttle) {
        // The epsilon lets exactly 0.5 pass despite float error.
        return Float.isFinite(throttle) && throttle >= 0.0f && throttle <= ASSISTED_DESCENT_THROTTLE + 1.0e-6f;
    }

    /**
     * Speed minus rolling loss, quadratic drag and brake loss, never below 0. Example: speed 1,
     * resistance 0.002, no brake gives 1 - 0.0041 - 0.0014 = 0.9945.
     */
    public static float rolloutSpeed(float speed, float mass, float grip, float rollingResistance, float brake, float strength) {
        if (!Float.isFinite(speed) || speed <= 0.0f) return 0.0f;
        // Square root of mass clamped to [0.45, 12]. Mass 4 halves the brake loss.
        float inertia = (float) Math.sqrt(clamp(mass, 0.45f, 12.0f));
        float rollLoss = clamp(rollingResistance * 1.5f, 0.0004f, 0.0045f) + speed * clamp(rollingResistance * 0.55f, 0.0002f, 0.003f);
        float drag = speed * speed * 0.0014f;
        float brakeLoss = clamp(brake, 0.0f, 1.0f) * 0.012f * clamp(strength, 0.5f, 1.5f) * clamp(grip, 0.1f, 1.0f) / inertia;
        return Math.max(0.0f, speed - rollLoss - drag - brakeLoss);
    }

    /// Blends powered ground physics with the rollout deceleration; the lower the power, the
    /// more the rollout speed is used.
    public static float groundSpeed(float speed, float mass, float grip, float rollingResistance,
                                    float brake, float strength, float power) {
        // Any non-finite input stops the aircraft.
        if (!Float.isFinite(speed) || !Float.isFinite(mass) || !Float.isFinite(grip)
                || !Float.isFinite(rollingResistance) || !Float.isFinite(brake)
                || !Float.isFinite(strength) || !Float.isFinite(power)) {
            return 0.0f;
        }
        float assisted = rolloutSpeed(speed, mass, grip, rollingResistance, brake, strength);
        float native_ = Math.max(0.0f, speed - speed * clamp(rollingResistance * 0.55f, 0.0002f, 0.003f)
                - speed * speed * 0.00065f);
        // Power 0.12 or less uses rollout only. Power 0.32 or more uses native only. Power 0.22
        // mixes them equally.
        float assistedWeight = 1.0f - smooth(0.12f, 0.32f, power);
        return native_ + assistedWeight * (assisted - native_);
    }

    public static float airRetention(float friction, float speedRatio, float alignment, float pitchUp, float bank) {
        return airRetention(friction, speedRatio, alignment, pitchUp, bank, 1.0f);
    }

    /// Relieves part of the drag when the flight is aligned, with little bank and pitch-up;
    /// performance scales the fraction of drag that is kept.
    public static float airRetention(float friction, float speedRatio, float alignment,
                                     float pitchUp, float bank, float performance) {
        // Capped below 1 so base stays at least 0.001.
        friction = clamp(friction, 0.0f, 0.999f);
        float base = 1.0f - friction;
        // Eligibility falls to 0 at bank magnitude 75 or more, at pitch-up 25 or more, or at
        // alignment 0.65 or less.
        float eligible = smooth(0.65f, 0.98f, alignment)
                * (1.0f - smooth(30.0f, 75.0f, Math.abs(bank)))
                * (1.0f - smooth(4.0f, 25.0f, pitchUp));
        float speed = clamp(speedRatio, 0.0f, 6.0f);
        float relief = 0.18f + 0.27f * clamp(performance, 0.0f, 1.0f);
        // Lift is the drag kept when fully eligible. Capping it at friction keeps the result
        // within [1 - friction, 1]. Example: friction 0.1, speed 0, performance 1 gives lift
        // 0.04535 and retention 0.95465.
        float lift = Math.min(friction, friction * relief + 0.00035f + 0.0003f * speed * speed);
        return base + eligible * (friction - lift);
    }

    /// Factor turning the stock retention into the adjusted air retention.
    public static float airDragCorrection(float friction, float stockHorizontalDecay, float speedRatio,
                                          float alignment, float pitchUp, float bank) {
        return airDragCorrection(friction, stockHorizontalDecay, speedRatio, alignment, pitchUp, bank, 1.0f);
    }

    public static float airDragCorrection(float friction, float stockHorizontalDecay, float speedRatio,
                                          float alignment, float pitchUp, float bank, float performance) {
        if (!Float.isFinite(friction) || !Float.isFinite(stockHorizontalDecay)
                || !Float.isFinite(speedRatio) || !Float.isFinite(alignment)
                || !Float.isFinite(pitchUp) || !Float.isFinite(bank) || !Float.isFinite(performance)) {
            // A factor of 1 leaves the stock drag unchanged.
            return 1.0f;
        }
        // The clamps keep stock at least 0.05 * 0.05 = 0.0025, so the division below never divides
        // by zero.
        float stock = (1.0f - clamp(friction, 0.0f, 0.95f)) * clamp(stockHorizontalDecay, 0.05f, 1.0f);
        // Stock retention is turned back into an equivalent friction. Multiplying the stock
        // retention by this factor yields airRetention.
        return airRetention(1.0f - stock, speedRatio, alignment, pitchUp, bank, performance) / stock;
    }

    private static float smooth(float edge0, float edge1, float value) {
        // Edges must differ. Every caller passes distinct edges, and flareHeight is floored at 1,
        // above 0.20.
        float t = clamp((value - edge0) / (edge1 - edge0), 0.0f, 1.0f);
        return t * t * (3.0f - 2.0f * t);
    }

    /// Descent velocity for assisted landing. Faster and lower-power approaches sink faster;
    /// the sink eases off near the ground within the flare height.
    public static float assistedSinkSpeed(float assistedThrottle, float speed, float clearance, float flareHeight) {
        // The fallback equals the smallest base sink.
        if (!Float.isFinite(assistedThrottle) || !Float.isFinite(speed) || !Float.isFinite(flareHeight)) return -0.035f;
        // lowPower is 1 at throttle 0 and 0 at throttle 0.5 or above.
        float lowPower = 1.0f - clamp(assistedThrottle / ASSISTED_DESCENT_THROTTLE, 0.0f, 1.0f);
        // Base sink lies in [0.035, 0.155]. Speed 2 at throttle 0 gives 0.075 * 1.55 = 0.11625.
        float base = clamp(0.025f + Math.max(0.0f, speed) * 0.025f, 0.035f, 0.100f)
                * (1.0f + lowPower * 0.55f);
        // Non-finite clearance disables the flare. Flare is 1 at clearance 0.20 or less and 0 at
        // flareHeight or more.
        float flare = Float.isFinite(clearance) ? 1.0f - smooth(0.20f, Math.max(1.0f, flareHeight), clearance) : 0.0f;
        // Negative means downward. Full flare sinks at 0.012.
        return -(base + flare * (0.012f - base));
    }

    /// Blends the vertical speed toward a descent target no higher than the sink ceiling; when
    /// supported and flaring, a faster descent is only eased up gradually.
    public static float assistedVerticalSpeed(float current, float sink, float blend, float clearance, boolean rolledEnabled) {
        if (!Float.isFinite(current) || !Float.isFinite(sink) || !Float.isFinite(blend) || !Float.isFinite(clearance)) return current;
        // The target is never above -0.001 or above current, so this never slows a descent.
        float target = Math.min(current, Math.min(-0.001f, sink));
        // The exception: a supported descent faster than sink eases by up to 0.025 scaled by
        // clearance, capped at sink. Current -0.2, sink -0.05, clearance 0.5 gives -0.1875.
        if (rolledEnabled && current < sink && clearance > 0.0f) target = Math.min(sink, current + 0.025f * clamp(clearance, 0.0f, 1.0f));
        return current + clamp(blend, 0.0f, 1.0f) * (target - current);
    }

    private static float clamp(float value, float min, float max) { return Math.max(min, Math.min(max, value)); }
    private LandingMotionModel() {}
}
