/*
 * Hooks the aircraft's per-tick update so that ControllerRuntime.applyIndependentRoll receives the
 * aircraft on every tick, just before the EngineVehicle tick call inside it runs.
 */
package com.obvarex.immersive_controls.mixin;

import com.obvarex.immersive_controls.ControllerRuntime;

import immersive_aircraft.entity.AircraftEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AircraftEntity.class)
public abstract class AircraftEntityMixin {
    @Inject(
            method = "tick",
            at = @At(value = "INVOKE", target = "Limmersive_aircraft/entity/EngineVehicle;tick()V")
    )
    private void immersiveControls$applyIndependentRoll(CallbackInfo callback) {
        // The cast goes through Object because the mixin class is not a subtype of AircraftEntity
        // at compile time, though at runtime this is the aircraft.
        ControllerRuntime.applyIndependentRoll((AircraftEntity) (Object) this);
    }
}
