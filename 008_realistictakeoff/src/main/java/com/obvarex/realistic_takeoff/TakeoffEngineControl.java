/*
 * Gates engine throttle requests for a ridden, locally controlled airplane on the client. filter
 * passes requests through unchanged unless the engine switch is enabled and LandingInterop reports
 * no engine control of its own; otherwise it applies TakeoffMotionModel.engineTarget.
 */
package com.obvarex.realistic_takeoff;

import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.EngineVehicle;

public final class TakeoffEngineControl {
	private static final ThreadLocal<Boolean> SWITCH = ThreadLocal.withInitial(() -> false);

	private TakeoffEngineControl() {
	}

	public static float filter(EngineVehicle engine, float requested) {
		if (!RealisticTakeoff.CONFIG.enabled || !RealisticTakeoff.CONFIG.engineSwitch
			|| LandingInterop.engineControlAvailable() || !(engine instanceof AirplaneEntity)
			|| !engine.level().isClientSide || !engine.isControlledByLocalInstance() || !engine.isVehicle()) {
			return requested;
		}

		return TakeoffMotionModel.engineTarget(engine.getEngineTarget(), requested, RealisticTakeoff.CONFIG.idleThrottle, SWITCH.get());
	}

	public static void toggle(AirplaneEntity plane) {
		if (!RealisticTakeoff.CONFIG.enabled || !RealisticTakeoff.CONFIG.engineSwitch
			|| LandingInterop.engineControlAvailable()) return;

		// Marks this thread as issuing a switch command, so a filter call made during
		// setEngineTarget may move between off and idle. remove in finally clears the mark even if
		// the call throws.
		SWITCH.set(true);
		try {
			plane.setEngineTarget(plane.getEngineTarget() > 0 ? 0 : RealisticTakeoff.CONFIG.idleThrottle);
		} finally {
			SWITCH.remove();
		}
	}
}
