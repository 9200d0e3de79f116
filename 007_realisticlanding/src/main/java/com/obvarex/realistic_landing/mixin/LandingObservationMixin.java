/*
 * At the end of each entity tick on the server, hands airplanes to the landing controller's
 * observeRemotePilot. The airplane must be piloted by a player and simulated elsewhere rather than
 * on this instance.
 */
package com.obvarex.realistic_landing.mixin;

import com.obvarex.realistic_landing.LandingStateAccess;

import immersive_aircraft.entity.AirplaneEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class LandingObservationMixin {
    @Inject(method = "tick", at = @At("TAIL"))
    private void realisticLanding$observeRemotePilot(CallbackInfo ci) {
        // Each condition narrows the call to server-side airplanes with landing state, flown by a
        // player whose own instance controls the movement. The server only watches the flight; it
        // does not run it.
        if ((Object) this instanceof AirplaneEntity aircraft
                && this instanceof LandingStateAccess access
                && !aircraft.level().isClientSide
                && aircraft.getControllingPassenger() instanceof ServerPlayer
                && !aircraft.isControlledByLocalInstance()) {
            access.realisticLanding$getController().observeRemotePilot(aircraft);
        }
    }
}
