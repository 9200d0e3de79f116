/*
 * Scores a landing by subtracting four penalties (sink rate, speed, sideways drift and pitch) from
 * 100, and maps the score to a rating. Each penalty is eased along a smoothstep curve between a
 * safe bound and a severe bound.
 */
package com.obvarex.realistic_landing;

public record LandingAssessment(int score,
								LandingRating rating,
								int sinkPenalty,
								int speedPenalty,
								int driftPenalty,
								int pitchPenalty) {

	public static final LandingAssessment NONE =
			new LandingAssessment(0, LandingRating.NONE, 0, 0, 0, 0);

	public static LandingAssessment assess(float sinkRate,
										   float safeSinkRate,
										   float speedRatio,
										   float lateralSpeed,
										   float pitchUp) {
		// The 0.02 floor keeps a zero or tiny safe rate from dividing by zero.
		float sinkRatio = sinkRate / Math.max(0.02F, safeSinkRate);
		int sinkPenalty = Math.round(scalePenalty(sinkRatio, 0.58F, 2.65F, 42.0F));
		int speedPenalty = Math.round(scalePenalty(Math.abs(speedRatio - 1.0F), 0.05F, 0.58F, 22.0F));
		int driftPenalty = Math.round(scalePenalty(lateralSpeed, 0.025F, 0.24F, 18.0F));
		// Pitch from 2 to 14 costs nothing, while a pitch of 20 gives an error of 6.
		float pitchError = pitchUp < 2.0F ? 2.0F - pitchUp : pitchUp > 14.0F ? pitchUp - 14.0F : 0.0F;
		int pitchPenalty = Math.round(scalePenalty(pitchError, 0.0F, 15.0F, 14.0F));
		int score = Math.max(0, 100 - sinkPenalty - speedPenalty - driftPenalty - pitchPenalty);
		return new LandingAssessment(score, LandingRating.fromScore(score), sinkPenalty, speedPenalty, driftPenalty, pitchPenalty);
	}

	private static float scalePenalty(float value, float safe, float severe, float maximum) {
		if (value <= safe) {
			return 0.0F;
		}

		float progress = Math.min(1.0F, (value - safe) / Math.max(0.0001F, severe - safe));
		// This is smoothstep easing: a sink ratio of 1.615, halfway between 0.58 and 2.65, gives
		// progress 0.5 and a penalty of 21.
		progress = progress * progress * (3.0F - 2.0F * progress);
		return progress * maximum;
	}
}
