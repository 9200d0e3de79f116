/*
 * Gives the HUD the landing controller held by a vehicle entity.
 */
package com.obvarex.realistic_landing;

public interface LandingStateAccess {
    LandingController realisticLanding$getController();
}
