/*
 * After the pilot's input is processed each tick, passes the vehicle and its three movement values
 * to ControllerRuntime.applyFlightInput.
 */
package com.obvarex.immersive_controls.mixin;

import com.obvarex.immersive_controls.ControllerRuntime;

import immersive_aircraft.entity.VehicleEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(VehicleEntity.class)
public abstract class VehicleEntityMixin {
    /**
     * Shadows bind to the vehicle's own movement fields, with remap off because the names belong
     * to a mod class rather than remapped game code.
     */
    @Shadow(remap = false)
    protected float movementX;

    @Shadow(remap = false)
    protected float movementY;

    @Shadow(remap = false)
    protected float movementZ;

    /**
     * TAIL runs after tickPilot's body, so the movement values read here are the ones tickPilot
     * has just written.
     */
    @Inject(method = "tickPilot", at = @At("TAIL"), remap = false)
    private void immersiveControls$applyAnalogFlightInput(CallbackInfo callback) {
        ControllerRuntime.applyFlightInput(
                (VehicleEntity) (Object) this,
                this.movementX,
                this.movementY,
                this.movementZ
        );
    }
}
