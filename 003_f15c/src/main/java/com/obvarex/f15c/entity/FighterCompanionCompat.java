/*
 * Reads an optional takeoff controller through reflection and turns it into a TakeoffPolicy. When
 * the mod is missing, a lookup fails, a call fails or the controller is inactive, the result is
 * the native policy. The getter is resolved once, on first use, and only when the mod is loaded.
 * The three controller methods are cached per controller class. Returned factors are clamped, and
 * only the first failure is logged.
 */
package com.obvarex.f15c.entity;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import net.neoforged.fml.ModList;

import org.slf4j.LoggerFactory;

/**
 * Optional one-way read of Realistic Takeoff controls.
 *
 * <p>The companion only samples that public contract; missing mod, missing method, name/type mismatch,
 * or an inactive controller give the native policy.</p>
 */
public final class FighterCompanionCompat {
    /** Control authority for one native controller sample. */
    public record TakeoffPolicy(boolean controlsPitch, float thrustFactor, float upwardFactor) {
    }

    /**
     * The native policy does not control pitch and scales neither thrust nor climb.
     */
    private static final TakeoffPolicy NATIVE = new TakeoffPolicy(false, 1.0F, 1.0F);
    /**
     * Ensures that only one warning is logged, however many samples fail.
     */
    private static final AtomicBoolean WARNED = new AtomicBoolean();

    private FighterCompanionCompat() {
    }

    /**
     * A holder class: the JVM runs discover once, lazily and thread-safely, on first access. The
     * getter stays null when the mod is absent or the lookup fails.
     */
    private static final class Integration {
        static final Method GET_CONTROLLER = discover();

        private static Method discover() {
            if (!ModList.get().isLoaded("immersive_aircraft_realistic_takeoff_addon")) {
                return null;
            }
            try {
                return Class.forName("com.obvarex.realistic_takeoff.TakeoffStateAccess")
                        .getMethod("realisticTakeoff$getController");
            } catch (ReflectiveOperationException | LinkageError error) {
                warn(error);
                return null;
            }
        }
    }

    private record Access(Method active, Method thrust, Method pitch) {
    }

    /**
     * Caches the method triple per controller class. A missing method throws
     * IllegalArgumentException, which sample catches as a RuntimeException and turns into the
     * native policy.
     */
    private static final ClassValue<Access> METHODS = new ClassValue<>() {
        @Override
        protected Access computeValue(Class<?> type) {
            try {
                return new Access(type.getMethod("isTakeoffActive"),
                        type.getMethod("groundThrustFactor"), type.getMethod("thrustPitchFactor"));
            } catch (ReflectiveOperationException error) {
                throw new IllegalArgumentException("Unsupported takeoff controller", error);
            }
        }
    };

    public static TakeoffPolicy sample(Object aircraft) {
        Method getter = Integration.GET_CONTROLLER;
        // The aircraft must implement the class that declares the getter; otherwise invoke could
        // not be called on it.
        if (getter == null || !getter.getDeclaringClass().isInstance(aircraft)) {
            return NATIVE;
        }
        try {
            return policyFrom(getter.invoke(aircraft));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
            warn(error);
            return NATIVE;
        }
    }

    static TakeoffPolicy policyFrom(Object controller) throws ReflectiveOperationException {
        if (controller == null) {
            return NATIVE;
        }
        Access methods = METHODS.get(controller.getClass());
        // Only an actual Boolean.TRUE counts as active; null or any other value gives the native
        // policy.
        if (!Boolean.TRUE.equals(methods.active.invoke(controller))) {
            return NATIVE;
        }
        return new TakeoffPolicy(true,
                factor(methods.thrust.invoke(controller)), factor(methods.pitch.invoke(controller)));
    }

    /**
     * Non-finite values become 1 and finite ones are clamped to 0..1, so 1.4 becomes 1 and -0.2
     * becomes 0.
     */
    private static float factor(Object value) {
        float result = ((Number) value).floatValue();
        return Float.isFinite(result) ? Math.max(0.0F, Math.min(1.0F, result)) : 1.0F;
    }

    private static void warn(Throwable error) {
        // compareAndSet lets only the first caller that flips the flag log the warning.
        if (WARNED.compareAndSet(false, true)) {
            LoggerFactory.getLogger("f15c_immersive_aircraft").warn(
                    "Modern Fighters could not read optional Realistic Takeoff controls; using native fallback",
                    error);
        }
    }
}
