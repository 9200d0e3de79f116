/*
 * Runs every engine target passed to setEngineTarget through LandingEngineControl.filter before
 * the method body uses it. The aircraft therefore only ever receives the filtered throttle value.
 */
package com.obvarex.realistic_landing.mixin;

import com.obvarex.realistic_landing.LandingEngineControl;

import immersive_aircraft.entity.EngineVehicle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(EngineVehicle.class)
public abstract class EngineIdleMixin {
    @ModifyVariable(method = "setEngineTarget", at = @At("HEAD"), argsOnly = true, remap = false)
    private float realisticLanding$idleDetent(float requested) {
        return LandingEngineControl.filter((EngineVehicle) (Object) this, requested);
    }
}
