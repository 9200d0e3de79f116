/*
 * Landing stages the HUD tracks, each with a translation key for its label; FLIGHT has an empty
 * key and is the HUD's starting phase.
 */
package com.obvarex.realistic_landing;

public enum LandingPhase {
    FLIGHT(""),
    APPROACH("realistic_landing.hud.approach"),
    FLARE("realistic_landing.hud.flare"),
    TOUCHDOWN("realistic_landing.hud.touchdown"),
    ROLLOUT("realistic_landing.hud.rollout"),
    TAXI("realistic_landing.hud.taxi"),
    GO_AROUND("realistic_landing.hud.go_around");

    public final String translationKey;

    LandingPhase(String translationKey) {
        this.translationKey = translationKey;
    }
}
