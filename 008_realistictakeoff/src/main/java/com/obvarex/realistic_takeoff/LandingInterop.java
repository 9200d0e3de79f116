/*
 * Reports whether an optional landing addon is present and which phase it has put an aircraft in.
 * It uses reflection, so the addon need not be on the classpath. Method handles are looked up on
 * first use and cached in static fields. Any reflective or linkage failure sets one shared flag,
 * and from then on both queries return false or NONE for the rest of the session.
 */
package com.obvarex.realistic_takeoff;

import immersive_aircraft.entity.AirplaneEntity;

import java.lang.reflect.Method;

final class LandingInterop {
    /**
     * Evaluated once when the class initialises. ModCompatibility turns the hyphens into
     * underscores before asking the mod list.
     */
    private static final boolean INSTALLED = ModCompatibility.isModLoaded(
            "immersive-aircraft-realistic-landing-addon"
    );
    /**
     * Looked up on the runtime class of the first aircraft queried, then reused for every later
     * call.
     */
    private static Method controllerAccessor;
    private static Method phaseAccessor;
    private static Method engineControlAccessor;
    /**
     * Set by either query on failure and never cleared, so one failed lookup disables both
     * queries.
     */
    private static boolean lookupFailed;

    private LandingInterop() {
    }

    enum State {
        NONE,
        FLIGHT,
        APPROACH,
        FLARE,
        TOUCHDOWN,
        ROLLOUT,
        TAXI,
        GO_AROUND;

        /**
         * Only these four phases count as the landing addon being in charge. FLIGHT, TAXI,
         * GO_AROUND and NONE do not.
         */
        boolean ownsLandingProcedure() {
            return this == APPROACH || this == FLARE || this == TOUCHDOWN || this == ROLLOUT;
        }

        /**
         * Matches the addon's phase by exact constant name. A name with no matching constant
         * becomes NONE instead of throwing.
         */
        static State fromName(String name) {
            try {
                return valueOf(name);
            } catch (IllegalArgumentException ignored) {
                return NONE;
            }
        }
    }

    /**
     * True when the landing addon owns engine control (LandingEngineControl.ownsEngineControl), so
     * this addon leaves the engine to it.
     */
    static boolean engineControlAvailable() {
        if (!INSTALLED || lookupFailed) {
            return false;
        }
        try {
            if (engineControlAccessor == null) {
                engineControlAccessor = Class.forName("com.obvarex.realistic_landing.LandingEngineControl")
                        .getMethod("ownsEngineControl");
            }
            // A null or non-Boolean result counts as false.
            return Boolean.TRUE.equals(engineControlAccessor.invoke(null));
        } catch (ReflectiveOperationException | LinkageError exception) {
            lookupFailed = true;
            System.err.println("[Realistic Takeoff] Realistic Landing engine handoff could not be initialized: "
                    + exception.getMessage());
            return false;
        }
    }

    static State state(AirplaneEntity aircraft) {
        if (!INSTALLED || lookupFailed) {
            return State.NONE;
        }
        // The landing addon is optional, so its controller is reached through reflection.
        try {
            if (controllerAccessor == null) {
                // If the aircraft class has no method with this exact name, the
                // NoSuchMethodException falls into the catch below.
                controllerAccessor = aircraft.getClass().getMethod("realisticLanding$getController");
            }
            Object controller = controllerAccessor.invoke(aircraft);
            if (controller == null) {
                return State.NONE;
            }
            if (phaseAccessor == null) {
                phaseAccessor = controller.getClass().getMethod("phase");
            }
            Object phase = phaseAccessor.invoke(controller);
            // A phase that is not an enum, including null, maps to NONE.
            return phase instanceof Enum<?> value ? State.fromName(value.name()) : State.NONE;
        } catch (ReflectiveOperationException | LinkageError exception) {
            lookupFailed = true;
            System.err.println("[Realistic Takeoff] Realistic Landing handoff could not be initialized: "
                    + exception.getMessage());
            return State.NONE;
        }
    }
}
