package com.obvarex.immersive_controls;

/** Shared client lifecycle state. */
public final class ImmersiveControlsClient {
    public static final String MOD_ID = "gamepad_immersive_aircraft";
    public static ImmersiveControlsConfig CONFIG;

    private ImmersiveControlsClient() {
    }

    /** Loads the config once and creates the gamepad reader. */
    public static void initialize() {
        // A non-null CONFIG marks initialization as done, so repeated calls do nothing.
        if (CONFIG != null) {
            return;
        }
        CONFIG = ImmersiveControlsConfig.load();
        ControllerRuntime.initialize(CONFIG, new GamepadManager());
        System.out.println("[Gamepad - Immersive Aircraft] 1.1.0 controller loaded.");
    }
}
