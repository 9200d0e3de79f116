package com.obvarex.f15c.entity;

/** Ground lock: the gear may go up only off the wheels and with no ground within ray reach. */
public final class EagleGearControl {
    /** The clearance ray (reach 0.7, started 0.25 up) reports at most 0.45 when it hits. */
    private static final double MIN_CLEARANCE = 0.45D;

    private EagleGearControl() {
    }

    public static boolean canRetract(boolean wheelSupport, double clearance) {
        return !wheelSupport && clearance > MIN_CLEARANCE;
    }
}
