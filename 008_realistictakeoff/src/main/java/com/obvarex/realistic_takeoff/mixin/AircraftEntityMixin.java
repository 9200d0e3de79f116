/*
 * Hooks the base aircraft's controller and velocity updates so that, for airplanes carrying a
 * takeoff controller, two smoothed inputs are scaled and a flight envelope is applied after
 * velocity is computed. Other aircraft get a factor of 1.0 and no envelope. The controller itself
 * lives on the airplane mixin and is reached through TakeoffStateAccess, so both mixins work on
 * one instance.
 */
package com.obvarex.realistic_takeoff.mixin;

import com.obvarex.realistic_takeoff.TakeoffController;
import com.obvarex.realistic_takeoff.TakeoffStateAccess;

import immersive_aircraft.entity.AircraftEntity;
import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.util.InterpolatedFloat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AircraftEntity.class)
public abstract class AircraftEntityMixin {
    /**
     * Wraps the first getSmooth() read in updateController and scales it by yawInputFactor;
     * ordinal 0 must keep pointing at that read, or the factor lands on a different input.
     */
    @Redirect(
            method = "updateController",
            at = @At(value = "INVOKE", target = "Limmersive_aircraft/util/InterpolatedFloat;getSmooth()F", ordinal = 0),
            remap = false)
    private float realisticTakeoff$stabilizeRunwayYaw(InterpolatedFloat input) {
        TakeoffController controller = realisticTakeoff$controller();
        // Without a controller the factor is 1.0, leaving the input unchanged.
        return input.getSmooth() * (controller == null ? 1.0F : controller.yawInputFactor());
    }

    /**
     * Same pattern for the second getSmooth() read, scaled by pitchInputFactor.
     */
    @Redirect(
            method = "updateController",
            at = @At(value = "INVOKE", target = "Limmersive_aircraft/util/InterpolatedFloat;getSmooth()F", ordinal = 1),
            remap = false)
    private float realisticTakeoff$blendPitchAuthority(InterpolatedFloat input) {
        TakeoffController controller = realisticTakeoff$controller();
        return input.getSmooth() * (controller == null ? 1.0F : controller.pitchInputFactor());
    }

    /**
     * Runs at the end of updateVelocity so the envelope adjusts the velocity already computed for
     * this tick.
     */
    @Inject(method = "updateVelocity", at = @At("TAIL"), remap = false)
    private void realisticTakeoff$applyInitialClimbEnvelope(CallbackInfo callbackInfo) {
        // Casting through Object lets the mixin test the runtime class of the target entity, which
        // the compiler would reject on the mixin type directly.
        Object self = this;
        if (self instanceof AirplaneEntity && self instanceof TakeoffStateAccess access) {
            access.realisticTakeoff$getController().applyFlightEnvelope((AirplaneEntity) self);
        }
    }

    /**
     * Returns the controller only for an airplane that also implements TakeoffStateAccess,
     * otherwise null, which the callers treat as no scaling.
     */
    private TakeoffController realisticTakeoff$controller() {
        Object self = this;
        if (self instanceof AirplaneEntity && self instanceof TakeoffStateAccess access) {
            return access.realisticTakeoff$getController();
        }
        return null;
    }
}
