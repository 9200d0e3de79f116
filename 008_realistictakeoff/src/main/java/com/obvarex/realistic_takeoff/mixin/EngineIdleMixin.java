/*
 * Passes each engine target given to setEngineTarget on any engine vehicle through
 * TakeoffEngineControl.filter before the method body reads it.
 */
package com.obvarex.realistic_takeoff.mixin;

import com.obvarex.realistic_takeoff.TakeoffEngineControl;

import immersive_aircraft.entity.EngineVehicle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(EngineVehicle.class)
public abstract class EngineIdleMixin {
    @ModifyVariable(method = "setEngineTarget", at = @At("HEAD"), argsOnly = true, remap = false)
    private float realisticTakeoff$idleDetent(float requested) {
        // The cast through Object gives the mixin its target instance, and the filtered value
        // replaces the argument.
        return TakeoffEngineControl.filter((EngineVehicle)(Object)this, requested);
    }
}
