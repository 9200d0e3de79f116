/*
 * Keeps the latest combat outcome on the client as banner text, an ARGB colour and the game tick
 * at which it expires. accept replaces it from a packet code, and current returns it until that
 * tick has passed, then clears it.
 */
package com.obvarex.aerial_rockets;

import net.minecraft.client.Minecraft;

/** Client-side combat outcome feedback. */
public final class CombatFeedback {
    public static final int DIRECT_HIT = 0;
    public static final int PROXIMITY_HIT = 1;
    public static final int DECOYED = 2;
    public static final int MISS = 3;
    public static final int TERRAIN_IMPACT = 5;

    private static Snapshot latest;

    private CombatFeedback() {
    }

    public static synchronized void accept(int code) {
        Minecraft client = Minecraft.getInstance();
        // Without a loaded level the time base is 0, so the expiry is counted from tick 0.
        long now = client.level == null ? 0L : client.level.getGameTime();
        // Each outcome has its own display time. For example, a direct hit at game time 1000
        // expires after tick 1045. Code 4 and any unknown code fall to the default "MISSILE LOST".
        latest = switch (code) {
            case DIRECT_HIT -> new Snapshot("DIRECT HIT", 0xFFFFC34A, now + 45L);
            case PROXIMITY_HIT -> new Snapshot("PROXIMITY HIT", 0xFF78E697, now + 45L);
            case DECOYED -> new Snapshot("SEEKER DECOYED", 0xFFFF8B4A, now + 38L);
            case TERRAIN_IMPACT -> new Snapshot("GROUND IMPACT", 0xFFC7C9BE, now + 32L);
            case MISS -> new Snapshot("MISSILE LOST", 0xFFB0B3AA, now + 35L);
            default -> new Snapshot("MISSILE LOST", 0xFFB0B3AA, now + 35L);
        };
    }

    public static synchronized Snapshot current() {
        Minecraft client = Minecraft.getInstance();
        // Having no level also clears the banner, so leaving a world discards it.
        if (latest == null || client.level == null || client.level.getGameTime() > latest.expiresAt()) {
            latest = null;
        }
        return latest;
    }

    public record Snapshot(String text, int color, long expiresAt) {
    }
}
