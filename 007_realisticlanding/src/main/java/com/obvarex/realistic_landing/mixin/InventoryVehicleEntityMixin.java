/*
 * Adds a step after the vehicle's base friction step on airplanes that carry landing state.
 * remap=false keeps the aircraft mod's method name as written.
 */
package com.obvarex.realistic_landing.mixin;

import com.obvarex.realistic_landing.LandingStateAccess;

import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.InventoryVehicleEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(InventoryVehicleEntity.class)
public abstract class InventoryVehicleEntityMixin {
    @Inject(method = "applyFriction", at = @At("TAIL"), remap = false)
    private void realisticLanding$continuousAirDrag(CallbackInfo ci) {
        // Let the landing controller adjust the air friction after the base friction step.
        if ((Object) this instanceof AirplaneEntity aircraft
                && this instanceof LandingStateAccess access) {
            // This runs at TAIL, so the controller adjusts friction values that applyFriction has
            // already set.
            access.realisticLanding$getController().adjustAirFriction(aircraft);
        }
    }
}
