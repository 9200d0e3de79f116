/*
 * Loads the shared config and starts the controller runtime once; later initialize calls return
 * early because CONFIG is already set.
 */
package com.obvarex.immersive_controls;

public final class ImmersiveControlsClient {
	public static final String MOD_ID = "gamepad_immersive_aircraft";

	public static ImmersiveControlsConfig CONFIG;

	private ImmersiveControlsClient() {
	}

	public static void initialize() {
		if (CONFIG != null) {
			return;
		}

		CONFIG = ImmersiveControlsConfig.load();
		ControllerRuntime.initialize(CONFIG, new GamepadManager());
		System.out.println("[Immersive Aircraft: Controller Support] 1.3.0 loaded.");
	}
}
