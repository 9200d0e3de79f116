/*
 * Moves the first-person camera of a pilot seated in a fighter by a per-pilot eye correction. The
 * move runs after Camera.setup has placed the camera. The correction is a vertical offset from
 * FighterPilotFit. It is rotated by the aircraft's interpolated yaw, pitch and roll, so it follows
 * the cockpit's own up axis rather than the world's.
 */
package com.obvarex.f15c.mixin.client;

import com.obvarex.f15c.client.FighterPilotFit;

import immersive_aircraft.entity.AirplaneEntity;

import net.minecraft.client.Camera;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Applies fighter-only eye correction to the first-person camera after setup. */
@Mixin(value = Camera.class, priority = 900)
public abstract class FighterPilotCameraMixin {
    @Shadow
    protected abstract void setPosition(Vec3 position);

    @Inject(method = "setup", at = @At("TAIL"))
    private void seatedEyes(Level world, Entity pilot, boolean thirdPerson, boolean inverseView,
            float partialTick, CallbackInfo callback) {
        // Leaves the camera untouched in third person, when the entity is not riding an
        // AirplaneEntity, or when FighterPilotFit does not class the aircraft as a fighter.
        if (thirdPerson || !(pilot.getVehicle() instanceof AirplaneEntity aircraft) || !FighterPilotFit.isFighter(aircraft)) {
            return;
        }

        // Yaw is negated before conversion to radians, and all three angles use the partial tick
        // so the offset stays smooth between ticks.
        Quaternionf orientation = new Quaternionf()
            .rotationYXZ(
                -aircraft.getViewYRot(partialTick) * Mth.DEG_TO_RAD,
                aircraft.getViewXRot(partialTick) * Mth.DEG_TO_RAD,
                aircraft.getRoll(partialTick) * Mth.DEG_TO_RAD);
        // The correction starts on the local Y axis; in a 90 degree bank the rotation turns it
        // mostly sideways in world space.
        Vector3f offset = new Vector3f(0.0F, (float)FighterPilotFit.eyeCorrection(pilot), 0.0F).rotate(orientation);
        Camera camera = (Camera)(Object)this;
        // This runs at the tail of setup, so it adds onto the position vanilla just computed
        // rather than being overwritten by it.
        setPosition(camera.getPosition().add(offset.x, offset.y, offset.z));
    }
}
