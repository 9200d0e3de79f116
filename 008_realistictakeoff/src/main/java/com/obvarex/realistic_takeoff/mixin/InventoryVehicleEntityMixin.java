/*
 * Adds an extra air-drag adjustment to the friction step of inventory vehicles, but only for
 * airplanes, and it comes from their takeoff controller.
 */
package com.obvarex.realistic_takeoff.mixin;

import com.obvarex.realistic_takeoff.TakeoffStateAccess;

import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.InventoryVehicleEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(InventoryVehicleEntity.class)
public abstract class InventoryVehicleEntityMixin {
    @Inject(method = "applyFriction", at = @At("TAIL"), remap = false)
    private void realisticTakeoff$continuousAirDrag(CallbackInfo ci) {
        // Other vehicle kinds and instances without TakeoffStateAccess keep only the standard
        // friction. TAIL means the adjustment runs after the normal friction has been applied.
        if ((Object)this instanceof AirplaneEntity aircraft && this instanceof TakeoffStateAccess access) {
            access.realisticTakeoff$getController().adjustStandaloneAirFriction(aircraft);
        }
    }
}
