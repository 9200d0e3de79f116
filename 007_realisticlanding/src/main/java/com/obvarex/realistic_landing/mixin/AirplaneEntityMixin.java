/*
 * Gives each airplane its own LandingController and routes parts of updateController through it:
 * the second engine-target read, brake-factor reads and the end of the method. The same controller
 * is exposed through LandingStateAccess so the velocity hooks on the aircraft class work on the
 * same per-airplane state.
 */
package com.obvarex.realistic_landing.mixin;

import com.obvarex.realistic_landing.LandingController;
import com.obvarex.realistic_landing.LandingStateAccess;

import immersive_aircraft.entity.AirplaneEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AirplaneEntity.class)
public abstract class AirplaneEntityMixin implements LandingStateAccess {
    @Shadow(remap = false)
    protected abstract float getBrakeFactor();

    /**
     * Created with the entity and kept across ticks, so landing state carries from one update to
     * the next.
     */
    @Unique
    private final LandingController realisticLanding$controller = new LandingController();

    // Gates the engine target read at the second getEngineTarget() call in updateController.
    @Redirect(
        method = "updateController",
        at = @At(value = "INVOKE",
                 target = "Limmersive_aircraft/entity/AirplaneEntity;getEngineTarget()F",
                 ordinal = 1),
        require = 1,   // fail if the target call is not found
        remap = false
    )
    private float realisticLanding$groundThrottleGate(AirplaneEntity airplane) {
        // Only the call at ordinal 1 is replaced; the first getEngineTarget read in
        // updateController keeps the stock value.
        return realisticLanding$controller.groundThrottleComparison(airplane.getEngineTarget());
    }

    // Envelope shaping is done via a TAIL inject on updateVelocity (see AircraftEntityMixin).
    @Inject(method = "updateController", at = @At("TAIL"), remap = false)
    private void realisticLanding$limitFlightControls(CallbackInfo ci) {
        // Runs after the stock controller logic, so the limits override whatever inputs that logic
        // set this tick.
        realisticLanding$controller.limitFlightControls((AirplaneEntity) (Object) this);
    }

    /**
     * With no ordinal, each getBrakeFactor call inside updateController is redirected.
     */
    @Redirect(method = "updateController", at = @At(value = "INVOKE", target = "Limmersive_aircraft/entity/AirplaneEntity;getBrakeFactor()F"), remap = false)
    private float realisticLanding$progressiveThrottleBraking(AirplaneEntity airplane) {
        // Calls the shadowed stock method for the base factor, then lets the controller scale it.
        return realisticLanding$controller.adjustBrakeFactor(getBrakeFactor());
    }

    @Override
    public LandingController realisticLanding$getController() {
        return realisticLanding$controller;
    }
}
