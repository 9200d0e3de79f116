package com.obvarex.f15c.entity;

/**
 * Accepts exactly once on a client: the first data update in which the server's ready flag has
 * arrived, so the gear can snap to the synced state instead of animating from the default.
 */
public final class FighterGearInitialSnapshot {
    private boolean accepted;

    public boolean accept(boolean clientSide, boolean serverReady) {
        if (!clientSide || accepted || !serverReady) {
            return false;
        }
        accepted = true;
        return true;
    }
}
