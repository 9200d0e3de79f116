package com.obvarex.f15c.entity;

import net.minecraft.util.Mth;

/** F14 variable-sweep wing, matching the rig's "sweep" control. */
public final class TomcatWingSweep {
    /** Wing glove pivot (local x on each side, local z) and the full sweep-back angle. */
    private static final double PIVOT_X = 1.35D;
    private static final double PIVOT_Z = 0.6D;
    private static final double MAX_SWEEP = Math.toRadians(48.0D);

    private TomcatWingSweep() {
    }

    /**
     * Speed 0.55 gives no sweep and 1.75 full sweep (smoothstep), removed while the gear is down,
     * over the same gear range the renderer uses.
     */
    public static float amount(double horizontalSpeed, float gearDeployment) {
        float sweep = EagleHandling.smooth((float) (horizontalSpeed - 0.55D) / 1.2F);
        return sweep * (1.0F - EagleHandling.smooth((gearDeployment - 0.12F) / 0.76F));
    }

    /** Where a wing point (local x, y, z) on the given side (-1 left, 1 right) sits when swept. */
    public static double[] point(double x, float y, float z, int side, float sweep) {
        double angle = side * MAX_SWEEP * Mth.clamp(sweep, 0.0F, 1.0F);
        double pivotX = side * PIVOT_X;
        double dx = x - pivotX;
        double dz = z - PIVOT_Z;
        return new double[]{
                pivotX + dx * Math.cos(angle) + dz * Math.sin(angle),
                y,
                PIVOT_Z - dx * Math.sin(angle) + dz * Math.cos(angle)};
    }
}
