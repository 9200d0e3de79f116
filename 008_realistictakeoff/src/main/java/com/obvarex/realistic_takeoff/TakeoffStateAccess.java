/*
 * Gives access to the takeoff controller held by an entity; the HUD requires this on the ridden
 * airplane.
 */
package com.obvarex.realistic_takeoff;

public interface TakeoffStateAccess {
    TakeoffController realisticTakeoff$getController();
}
