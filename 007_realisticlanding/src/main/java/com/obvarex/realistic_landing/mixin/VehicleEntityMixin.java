/*
 * On each VehicleEntity tick, calls the landing controller's finishControllerUpdate for airplanes
 * with landing state. The call comes right after updateController returns, so the controller sees
 * that step's result before the rest of the tick runs.
 */
package com.obvarex.realistic_landing.mixin;

import com.obvarex.realistic_landing.LandingStateAccess;

import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.VehicleEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(VehicleEntity.class)
public abstract class VehicleEntityMixin {
    /**
     * With Shift.AFTER, the call runs after the updateController invocation instead of before it.
     */
    @Inject(method = "tick", at = @At(
        value = "INVOKE",
        target = "Limmersive_aircraft/entity/VehicleEntity;updateController()V",
        remap = false,
        shift = At.Shift.AFTER))
    private void realisticLanding$finishAssistedFlight(CallbackInfo ci) {
        if ((Object) this instanceof AirplaneEntity aircraft
                && this instanceof LandingStateAccess access) {
            access.realisticLanding$getController().finishControllerUpdate(aircraft);
        }
    }
}
