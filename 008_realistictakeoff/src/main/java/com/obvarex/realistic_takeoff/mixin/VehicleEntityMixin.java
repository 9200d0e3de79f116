/*
 * Hooks the vehicle tick so that, for airplanes, the takeoff controller finishes its propulsion
 * work right after the vehicle's own controller update returns. This happens before the rest of
 * tick runs.
 */
package com.obvarex.realistic_takeoff.mixin;

import com.obvarex.realistic_takeoff.TakeoffStateAccess;

import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.VehicleEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(VehicleEntity.class)
public abstract class VehicleEntityMixin {
    /**
     * Shift.AFTER places the call just past updateController, so finishControllerUpdate sees the
     * control state that update has just set.
     */
    @Inject(
            method = "tick",
            at = @At(
                    value = "INVOKE",
                    target = "Limmersive_aircraft/entity/VehicleEntity;updateController()V",
                    shift = At.Shift.AFTER,
                    remap = false
            )
    )
    private void realisticTakeoff$finishAllAircraftPropulsion(CallbackInfo ci) {
        if ((Object)this instanceof AirplaneEntity aircraft && this instanceof TakeoffStateAccess access) {
            access.realisticTakeoff$getController().finishControllerUpdate(aircraft);
        }
    }
}
