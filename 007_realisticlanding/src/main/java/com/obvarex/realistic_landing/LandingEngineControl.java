/*
 * Filters engine target changes for a locally piloted aircraft and lets the engine key bypass the
 * filter through a per-thread flag.
 */
package com.obvarex.realistic_landing;

import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.EngineVehicle;

public final class LandingEngineControl {
    private static final ThreadLocal<Boolean> SWITCH = ThreadLocal.withInitial(() -> false);

    public static boolean ownsEngineControl() {
        return RealisticLanding.CONFIG.enabled;
    }

    public static float filter(EngineVehicle engine, float requested) {
        if (!RealisticLanding.CONFIG.enabled || !RealisticLanding.CONFIG.engineSwitch
                || !(engine instanceof AirplaneEntity) || !engine.level().isClientSide || !engine.isControlledByLocalInstance() || !engine.isVehicle()) {
            return requested;
        }
        // Without the flag a running engine stays in [idle, 1] and a stopped one stays at 0, so
        // throttle alone can neither start nor stop it; with the flag the request is only clamped
        // to [0, 1].
        return LandingMotionModel.engineTarget(engine.getEngineTarget(), requested, RealisticLanding.CONFIG.idleThrottle, SWITCH.get());
    }

    public static void toggle(AirplaneEntity plane) {
        if (!RealisticLanding.CONFIG.enabled || !RealisticLanding.CONFIG.engineSwitch) return;
        SWITCH.set(true);
        try {
            plane.setEngineTarget(plane.getEngineTarget() > 0.0f ? 0.0f : RealisticLanding.CONFIG.idleThrottle);
        } finally {
            SWITCH.remove();
        }
    }

    private LandingEngineControl() {}
}
