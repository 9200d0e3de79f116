package com.obvarex.aerial_rockets;

/**
 * Client record of the latest rocket impact. Each report bumps the sequence, so a reader can
 * consume every impact once.
 */
public final class ImpactFeedback {
    private static Snapshot latest = new Snapshot(0L, 0.0, 0.0, 0.0, 0.0f);

    private ImpactFeedback() {
    }

    public static synchronized void report(double x, double y, double z, float power) {
        latest = new Snapshot(latest.sequence() + 1, x, y, z, power);
    }

    public static synchronized Snapshot snapshot() {
        return latest;
    }

    public record Snapshot(long sequence, double x, double y, double z, float power) {
    }
}
