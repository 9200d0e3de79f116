/*
 * Attaches one TakeoffController to each airplane and lets it reshape the control update: it ticks
 * the controller first, then adjusts a throttle threshold, the upward part of the thrust
 * direction, the thrust magnitude and the gravity constant. Because tick runs at the head of
 * updateController, every factor read later in that call reflects this tick's state. The
 * controller is exposed through TakeoffStateAccess so the base aircraft mixin uses the same
 * instance.
 */
package com.obvarex.realistic_takeoff.mixin;

import com.obvarex.realistic_takeoff.TakeoffController;
import com.obvarex.realistic_takeoff.TakeoffStateAccess;

import immersive_aircraft.entity.AirplaneEntity;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AirplaneEntity.class)
public abstract class AirplaneEntityMixin implements TakeoffStateAccess {
    /**
     * One controller per airplane, created with the entity and never replaced.
     */
    @Unique
    private final TakeoffController realisticTakeoff$controller = new TakeoffController();

    @Inject(method = "updateController", at = @At("HEAD"), remap = false)
    private void realisticTakeoff$tickController(CallbackInfo callbackInfo) {
        realisticTakeoff$controller.tick((AirplaneEntity) (Object) this);
    }

    /**
     * Without an ordinal this replaces every 1.0 double literal in updateController; require = 0
     * lets loading continue if none is found.
     */
    @ModifyConstant(
            method = "updateController",
            constant = @Constant(doubleValue = 1.0),
            require = 0,
            remap = false)
    private double realisticTakeoff$groundThrottleThreshold(double original) {
        return realisticTakeoff$controller.groundThrottleThreshold((AirplaneEntity) (Object) this, original);
    }

    @Redirect(
            method = "updateController",
            at = @At(value = "INVOKE", target = "Limmersive_aircraft/entity/AirplaneEntity;getForwardDirection()Lorg/joml/Vector3f;"),
            remap = false)
    private Vector3f realisticTakeoff$blendThrustPitch(AirplaneEntity airplane) {
        Vector3f original = airplane.getForwardDirection();
        // Copies the vector so scaling y does not alter the object getForwardDirection returned.
        Vector3f adjusted = new Vector3f(original);
        // Only upward thrust during takeoff is damped: y 0.2 with factor 0.5 becomes 0.1, while a
        // downward y passes unchanged.
        if (adjusted.y > 0.0F && realisticTakeoff$controller.isTakeoffActive()) {
            adjusted.y *= realisticTakeoff$controller.thrustPitchFactor();
        }
        return adjusted;
    }

    /**
     * Applies to every Vector3f.mul(float) call in updateController, so each such scaling there
     * also gets the ground thrust factor.
     */
    @Redirect(
            method = "updateController",
            at = @At(value = "INVOKE", target = "Lorg/joml/Vector3f;mul(F)Lorg/joml/Vector3f;"),
            remap = false)
    private Vector3f realisticTakeoff$shapeGroundAcceleration(Vector3f direction, float force) {
        return direction.mul(force * realisticTakeoff$controller.groundThrustFactor());
    }

    /**
     * Scales the 1.5 gravity literal; a factor of 0.8 yields 1.2, lowering the gravity returned.
     */
    @ModifyConstant(method = "getDefaultGravity", constant = @Constant(floatValue = 1.5F), require = 0, remap = false)
    private float realisticTakeoff$blendLift(float original) {
        return original * realisticTakeoff$controller.gravityLiftFactor();
    }

    @Override
    public TakeoffController realisticTakeoff$getController() {
        return realisticTakeoff$controller;
    }
}
