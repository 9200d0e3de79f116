/*
 * Immutable summary of one landing and its NBT form. The assessment's penalties drive both the
 * advice key and the score, which is capped when the gear was up; load rebuilds the assessment
 * from the stored penalties rather than trusting the stored score.
 */
package com.obvarex.realistic_landing;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public record LandingReport(
        int sequence,
        LandingAssessment assessment,
        LandingSurface surface,
        float sink,
        float speedRatio,
        float drift,
        float pitch,
        boolean gearUp,
        UUID pilot
) {
    public String tipKey() {
        if (gearUp) return "realistic_landing.tip.gear";
        LandingAssessment a = assessment;
        // Sink advice needs at least 12 points and must tie or beat the speed and drift penalties;
        // pitch is not compared. Example: sink 12, speed 15 gives the fast or slow tip instead.
        if (a.sinkPenalty() >= 12 && a.sinkPenalty() >= a.speedPenalty() && a.sinkPenalty() >= a.driftPenalty()) {
            return "realistic_landing.tip.sink";
        }
        if (a.speedPenalty() >= 7) return speedRatio > 1.0f ? "realistic_landing.tip.fast" : "realistic_landing.tip.slow";
        if (a.driftPenalty() >= 5) return "realistic_landing.tip.drift";
        if (a.pitchPenalty() >= 4) return "realistic_landing.tip.pitch";
        return "realistic_landing.tip.good";
    }

    public int score() {
        // A gear-up landing scores at most 20 however good the assessment was.
        return gearUp ? Math.min(20, assessment.score()) : assessment.score();
    }

    public LandingRating rating() {
        return LandingRating.fromScore(score());
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Sequence", sequence);
        tag.putInt("Score", assessment.score());
        tag.putInt("SinkPenalty", assessment.sinkPenalty());
        tag.putInt("SpeedPenalty", assessment.speedPenalty());
        tag.putInt("DriftPenalty", assessment.driftPenalty());
        tag.putInt("PitchPenalty", assessment.pitchPenalty());
        tag.putString("Surface", surface.name());
        tag.putFloat("Sink", sink);
        tag.putFloat("SpeedRatio", speedRatio);
        tag.putFloat("Drift", drift);
        tag.putFloat("Pitch", pitch);
        tag.putBoolean("GearUp", gearUp);
        if (pilot != null) tag.putUUID("Pilot", pilot);
        return tag;
    }

    public static LandingReport load(CompoundTag tag) {
        // A missing or non-positive sequence rejects the whole tag.
        if (!tag.contains("Sequence") || tag.getInt("Sequence") <= 0) return null;
        int s = clamp(tag.getInt("SinkPenalty"), 42);
        int v = clamp(tag.getInt("SpeedPenalty"), 22);
        int d = clamp(tag.getInt("DriftPenalty"), 18);
        int p = clamp(tag.getInt("PitchPenalty"), 14);
        // Each penalty is clamped to [0, max] first, so the score lies in [4, 100]; for example
        // penalties 50, 5, 0, 3 give 100 - 42 - 5 - 0 - 3 = 50.
        int score = 100 - s - v - d - p;
        LandingSurface surface;
        try {
            surface = LandingSurface.valueOf(tag.getString("Surface"));
        } catch (IllegalArgumentException ignored) {
            // A missing or unknown surface name falls back to PAVED.
            surface = LandingSurface.PAVED;
        }
        // Without a Pilot entry the pilot is null, and the networking and client checks then
        // reject the report.
        return new LandingReport(
                tag.getInt("Sequence"),
                new LandingAssessment(score, LandingRating.fromScore(score), s, v, d, p),
                surface,
                finite(tag.getFloat("Sink"), 0.0f),
                finite(tag.getFloat("SpeedRatio"), 1.0f),
                finite(tag.getFloat("Drift"), 0.0f),
                finite(tag.getFloat("Pitch"), 0.0f),
                tag.getBoolean("GearUp"),
                tag.hasUUID("Pilot") ? tag.getUUID("Pilot") : null
        );
    }

    private static int clamp(int value, int maximum) {
        return Math.max(0, Math.min(maximum, value));
    }

    private static float finite(float value, float fallback) {
        return Float.isFinite(value) ? value : fallback;
    }
}
