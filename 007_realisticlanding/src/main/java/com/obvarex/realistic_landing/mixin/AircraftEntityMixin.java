package com.obvarex.realistic_landing.mixin;

import com.obvarex.realistic_landing.LandingStateAccess;

import immersive_aircraft.entity.AircraftEntity;
import immersive_aircraft.entity.AirplaneEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AircraftEntity.class)
public abstract class AircraftEntityMixin {
    // Starts the landing update before the stock drag, so the rollout works from the velocity the
    // aircraft carried into this tick, thrust included.
    @Inject(method = "updateVelocity", at = @At("HEAD"), remap = false)
    private void realisticLanding$beginVelocityUpdate(CallbackInfo ci) {
        Object self = this;
        if (self instanceof AirplaneEntity airplane && self instanceof LandingStateAccess access) {
            access.realisticLanding$getController().beginVelocityUpdate(airplane);
        }
    }

    // Inject after updateVelocity finishes so the landing envelope is applied
    // to the freshly computed velocity of airplanes.
    @Inject(method = "updateVelocity", at = @At("TAIL"), remap = false)
    private void realisticLanding$applyLandingEnvelope(CallbackInfo ci) {
        // Going through Object lets the compiler accept instanceof checks against types unrelated
        // to this mixin class.
        Object self = this;
        // Only airplanes carry a controller; other aircraft keep their velocity unchanged.
        if (self instanceof AirplaneEntity airplane && self instanceof LandingStateAccess access) {
            access.realisticLanding$getController().applyLandingEnvelope(airplane);
        }
    }
}
