/*
 * Adds one synced float, the payload load, to every engine vehicle. It is registered with the
 * entity data at zero, and for airplanes the server recomputes it from TakeoffController every 10
 * ticks. Clients then read the server's value through the TakeoffPayloadAccess getter.
 */
package com.obvarex.realistic_takeoff.mixin;

import com.obvarex.realistic_takeoff.TakeoffController;
import com.obvarex.realistic_takeoff.TakeoffPayloadAccess;

import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.EngineVehicle;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds a payload load value to engine vehicles, synced to clients.
 */
@Mixin(EngineVehicle.class)
public abstract class EngineVehicleMixin implements TakeoffPayloadAccess {

    @Unique
    private static final EntityDataAccessor<Float> realisticTakeoff$payload =
            SynchedEntityData.defineId(EngineVehicle.class, EntityDataSerializers.FLOAT);

    @Inject(method = {"defineSynchedData", "m_8097_", "method_5693"}, at = @At("TAIL"), remap = false)
    private void realisticTakeoff$definePayload(SynchedEntityData.Builder builder, CallbackInfo ci) {
        // Clients read 0 until the server's first refresh arrives.
        builder.define(realisticTakeoff$payload, 0f);
    }

    /** Refreshes the payload load on the server every 10 ticks. */
    @Inject(method = {"tick", "m_8119_", "method_5773"}, at = @At("TAIL"), remap = false)
    private void realisticTakeoff$syncPayload(CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not statically an
        // EngineVehicle subtype; engine vehicles that are not airplanes keep 0.
        if ((Object) this instanceof AirplaneEntity plane) {
            // Only the server computes the value, at tickCount 0, 10, 20 and so on, so the value
            // can be up to 9 ticks old.
            if (!plane.level().isClientSide && plane.tickCount % 10 == 0) {
                // Update the synced payload load
                realisticTakeoff$setPayloadLoad(TakeoffController.calculatePayloadLoad(plane));
            }
        }
    }

    @Override
    public float realisticTakeoff$getPayloadLoad() {
        return ((EngineVehicle) (Object) this).getEntityData().get(realisticTakeoff$payload);
    }

    @Override
    public void realisticTakeoff$setPayloadLoad(float load) {
        ((EngineVehicle) (Object) this).getEntityData().set(realisticTakeoff$payload, load);
    }
}
