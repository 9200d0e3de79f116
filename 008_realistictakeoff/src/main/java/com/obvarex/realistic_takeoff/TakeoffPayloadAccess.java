package com.obvarex.realistic_takeoff;

/**
 * The payload load that EngineVehicleMixin adds to engine vehicles as synced entity data.
 */
public interface TakeoffPayloadAccess {
    float realisticTakeoff$getPayloadLoad();

    void realisticTakeoff$setPayloadLoad(float load);
}
