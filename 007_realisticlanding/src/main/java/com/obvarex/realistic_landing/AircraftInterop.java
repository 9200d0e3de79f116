/*
 * Decides by reflection whether an aircraft's landing gear is retracted. The gear getter for each
 * runtime class is looked up once and cached in a shared concurrent map, empty results included,
 * while the presence check runs on every call; failures yield false.
 */
package com.obvarex.realistic_landing;

import immersive_aircraft.entity.AirplaneEntity;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

final class AircraftInterop {
    private record GearMethod(Method getter, boolean deployed) {}

    private static final Map<Class<?>, Optional<GearMethod>> GEAR = new ConcurrentHashMap<>();

    static boolean gearUp(AirplaneEntity aircraft) {
        try {
            // Only an explicit false ends early; a missing hasLandingGear or a failed call falls
            // through.
            if (Boolean.FALSE.equals(aircraft.getClass().getMethod("hasLandingGear").invoke(aircraft))) return false;
        } catch (ReflectiveOperationException | LinkageError ignored) {}
        Optional<GearMethod> method = GEAR.computeIfAbsent(aircraft.getClass(), type -> {
            try {
                return Optional.of(new GearMethod(type.getMethod("isGearRetracted"), false));
            } catch (NoSuchMethodException missing) {
                try {
                    return Optional.of(new GearMethod(type.getMethod("isGearDeployed"), true));
                } catch (NoSuchMethodException stillMissing) {
                    return Optional.empty();
                }
            }
        });
        if (method.isEmpty()) return false;
        try {
            boolean value = Boolean.TRUE.equals(method.get().getter().invoke(aircraft));
            // isGearDeployed is inverted, so a null or non-Boolean result there counts as gear up.
            return method.get().deployed() ? !value : value;
        } catch (ReflectiveOperationException | LinkageError error) {
            return false;
        }
    }

    private AircraftInterop() {}
}
