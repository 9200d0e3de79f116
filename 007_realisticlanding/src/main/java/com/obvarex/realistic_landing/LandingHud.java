/*
 * Draws the landing panel after each GUI render, but only while the player rides an aircraft whose
 * landing controller asks for it. render first hands the frame to SharedFlightHud and then picks a
 * layout. The live view shows speed, an energy tape, sink and angle of attack. The graded report
 * appears once a rating exists during touchdown, rollout or taxi. Every colour passes through
 * fade, so the panel eases in over eight HUD ticks and out at the end of the taxi report. The
 * static cue fields keep the last phase, warning and sound tick between frames, so sounds play
 * only on changes.
 */
package com.obvarex.realistic_landing;

import immersive_aircraft.entity.AirplaneEntity;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = RealisticLanding.MOD_ID, value = Dist.CLIENT)
public final class LandingHud {
    /**
     * Colours are ARGB ints; the top byte is alpha, which fade scales each frame and withAlpha can
     * replace.
     */
    private static final int SHADOW = 0x78000000;
    private static final int GLASS = 0xBD081019;
    private static final int GLASS_HEADER = 0xC612202E;
    private static final int GLASS_INNER = 0x8F172532;
    private static final int EDGE = 0x8A5E7283;
    private static final int TRACK = 0xA52A3B49;
    private static final int TEXT = 0xFFF3F8FC;
    private static final int MUTED = 0xFFA5B5C1;
    private static final int APPROACH = 0xFF62DDF5;
    private static final int FLARE = 0xFFFFD45A;
    private static final int TOUCHDOWN = 0xFFFFA84A;
    private static final int GOOD = 0xFF70DDA0;
    private static final int CRITICAL = 0xFFFF6572;
    /**
     * Both checks run once when the class loads, and they only change where position puts the
     * panel.
     */
    private static final boolean TAKEOFF_INSTALLED =
            ModCompatibility.isModLoaded("immersive-aircraft-realistic-takeoff-addon");
    private static final boolean CONTROLLER_INSTALLED =
            ModCompatibility.isModLoaded("gamepad-immersive-aircraft");
    /**
     * Values from the previous frame; playCues compares against them so each chime or bell fires
     * on a change, not on every frame.
     */
    private static LandingWarning lastWarning = LandingWarning.NONE;
    private static LandingPhase lastPhase = LandingPhase.FLIGHT;
    /**
     * Starts far in the past so the first critical bell is never held back by the 18-tick gap.
     */
    private static int lastSoundTick = -1_000;

    private LandingHud() {}

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        GuiGraphics graphics = event.getGuiGraphics();
        // The shared flight panel is drawn in this frame too; only the elected host draws it.
        SharedFlightHud.render(graphics);
        Minecraft client = Minecraft.getInstance();
        // Returns before playCues and without resetCues, so cue state carries over while the GUI
        // is hidden.
        if (client.player == null || client.options.hideGui) {
            return;
        }

        Entity vehicle = client.player.getVehicle();
        // The vehicle must be an AirplaneEntity and also expose a landing controller. Failing
        // either check resets the cues, so the next flight starts from FLIGHT and NONE.
        if (!(vehicle instanceof AirplaneEntity) || !(vehicle instanceof LandingStateAccess access)) {
            resetCues();
            return;
        }

        LandingController controller = access.realisticLanding$getController();
        if (!controller.shouldShowHud()) {
            resetCues();
            return;
        }

        playCues(client, controller);
        // The report layout needs both a rating and a ground phase; a rated landing in any other
        // phase shows the live layout again.
        boolean report = controller.rating() != LandingRating.NONE
                && (controller.phase() == LandingPhase.TOUCHDOWN
                || controller.phase() == LandingPhase.ROLLOUT
                || controller.phase() == LandingPhase.TAXI);
        int width = 190;
        // The report's footer sits at y+56, below the live view's last line at y+50, so its panel
        // is 8 pixels taller.
        int height = report ? 68 : 60;
        ScreenPosition position = position(graphics, width, height);
        int x = position.x();
        int y = position.y();
        // Fades in over 8 HUD ticks: hudTicks 4 gives 0.5, and anything from 8 up stays at 1.
        float fadeAmount = Math.min(1.0f, controller.hudTicks() / 8.0f);
        if (report && controller.phase() == LandingPhase.TAXI) {
            // The panel fades out over the last 10 ticks of the rating display. With
            // ratingDisplayTicks 100 and phaseTicks 95, remaining is 5 and the fade halves; once
            // the display time has passed, it clamps to 0.
            int remaining = RealisticLanding.CONFIG.ratingDisplayTicks - controller.phaseTicks();
            if (remaining < 10) {
                fadeAmount *= Math.max(0.0f, remaining / 10.0f);
            }
        }
        // The top accent stripe takes the rating colour in the report and the phase colour
        // otherwise.
        int accent = report ? controller.rating().color : phaseColor(controller.phase());

        drawGlassPanel(graphics, x, y, width, height, accent, fadeAmount);
        if (report) {
            renderReport(graphics, client, controller, x, y, width, fadeAmount);
        } else {
            renderLive(graphics, client, controller, x, y, width, fadeAmount);
        }
    }

    /**
     * Lays out the live view in rows: the phase and the warning or surface at y+4, speed and
     * reference speed at y+17, the energy tape at y+29, and sink and energy lines at y+39 and
     * y+50. Right-hand texts end 7 pixels in from the panel edge because their font width is
     * subtracted.
     */
    private static void renderLive(
            GuiGraphics graphics,
            Minecraft client,
            LandingController controller,
            int x,
            int y,
            int width,
            float fadeAmount
    ) {
        int accent = phaseColor(controller.phase());
        drawStatusDot(graphics, x + 8, y + 7, accent, fadeAmount);
        String phase = Component.translatable(controller.phase().translationKey).getString();
        graphics.drawString(client.font, phase, x + 14, y + 4, fade(TEXT, fadeAmount), false);

        LandingWarning warning = controller.warning();
        // A warning replaces the surface name on the header's right side and brings its own colour
        // with it.
        String right = warning == LandingWarning.NONE
                ? Component.translatable(controller.surface().translationKey).getString()
                : Component.translatable(warning.translationKey).getString();
        graphics.drawString(
                client.font,
                right,
                x + width - 7 - client.font.width(right),
                y + 4,
                fade(warning == LandingWarning.NONE ? surfaceColor(controller.surface()) : warning.color,
                        fadeAmount),
                false
        );

        String speed = tr("realistic_landing.hud.speed", format(controller.horizontalSpeed()));
        String target = tr("realistic_landing.hud.vref", format(controller.referenceLandingSpeed()));
        graphics.drawString(client.font, speed, x + 7, y + 17, fade(TEXT, fadeAmount), false);
        graphics.drawString(
                client.font,
                target,
                x + width - 7 - client.font.width(target),
                y + 17,
                fade(MUTED, fadeAmount),
                false
        );

        drawEnergyTape(graphics, controller, x + 7, y + 29, width - 14, fadeAmount);
        // Vertical speed is negated so that descent reads positive, and a climb shows 0.00 rather
        // than a negative sink; a non-finite ground distance prints as --.
        String sink = tr(
                "realistic_landing.hud.sink_context",
                format(Math.max(0.0f, -controller.verticalSpeed())),
                finite(controller.groundDistance())
        );
        // Angle of attack always shows a sign, such as +2.0 or -0.5.
        String energy = tr(
                "realistic_landing.hud.energy_context",
                signedOne(controller.angleOfAttack()),
                finite(controller.timeToContact())
        );
        graphics.drawString(client.font, sink, x + 7, y + 39, fade(TEXT, fadeAmount), false);
        graphics.drawString(client.font, energy, x + 7, y + 50, fade(MUTED, fadeAmount), false);
    }

    /**
     * Draws a 5-pixel track that maps speedRatio from 0.5 to 1.5 across its inner width, with a
     * green band for 0.90 to 1.10 and a marker at the current ratio.
     */
    private static void drawEnergyTape(
            GuiGraphics graphics,
            LandingController controller,
            int x,
            int y,
            int width,
            float fadeAmount
    ) {
        graphics.fill(x, y, x + width, y + 5, fade(TRACK, fadeAmount));
        graphics.fill(x + 1, y + 1, x + width - 1, y + 4, fade(GLASS_INNER, fadeAmount));
        // With width 176 the inner span is 174: 0.90 maps to 0.40 and lands 70 pixels in, 1.10
        // maps to 0.60 and lands 104 pixels in, and a ratio of 1.2 puts the marker 122 pixels in.
        // Ratios below 0.5 or above 1.5 pin the marker to an end.
        int targetStart = x + 1 + Math.round(normalizedEnergy(0.90f) * (width - 2));
        int targetEnd = x + 1 + Math.round(normalizedEnergy(1.10f) * (width - 2));
        int current = x + 1 + Math.round(normalizedEnergy(controller.speedRatio()) * (width - 2));
        graphics.fill(targetStart, y, targetEnd, y + 1, fade(GOOD, fadeAmount));
        graphics.fill(targetStart, y - 2, targetStart + 1, y + 6, fade(GOOD, fadeAmount));
        graphics.fill(targetEnd, y - 2, targetEnd + 1, y + 6, fade(GOOD, fadeAmount));
        // The marker is a 3-pixel halo in the warning colour, or in the phase colour when there is
        // no warning, with a 1-pixel light core drawn on top after it.
        graphics.fill(current - 1, y - 1, current + 2, y + 6,
                fade(warningColor(controller.warning(), phaseColor(controller.phase())), fadeAmount));
        graphics.fill(current, y, current + 1, y + 5, fade(TEXT, fadeAmount));
    }

    /**
     * Lays out the report: rating and score in the header, a 2 by 2 grid of result bars for sink,
     * speed, drift and pitch, and a footer with the surface on the left and a warning or status on
     * the right.
     */
    private static void renderReport(
            GuiGraphics graphics,
            Minecraft client,
            LandingController controller,
            int x,
            int y,
            int width,
            float fadeAmount
    ) {
        LandingAssessment report = controller.assessment();
        drawStatusDot(graphics, x + 8, y + 7, controller.rating().color, fadeAmount);
        String rating = Component.translatable(controller.rating().translationKey).getString();
        graphics.drawString(client.font, rating, x + 14, y + 4, fade(TEXT, fadeAmount), false);
        // The report's score, capped like the rating for a gear-up landing.
        String score = tr("realistic_landing.hud.score",
                controller.lastReport() != null ? controller.lastReport().score() : report.score());
        graphics.drawString(
                client.font,
                score,
                x + width - 7 - client.font.width(score),
                y + 4,
                fade(controller.rating().color, fadeAmount),
                false
        );

        // Each bar's maximum is the penalty that empties it: 42 for sink, 22 for speed, 18 for
        // drift and 14 for pitch. Left bars start at x+7 and are 83 wide; right bars start at x+99
        // and are 84 wide.
        drawResultBar(graphics, client, x + 7, y + 19, 83,
                tr("realistic_landing.hud.result_sink"), report.sinkPenalty(), 42, fadeAmount);
        drawResultBar(graphics, client, x + 99, y + 19, 84,
                tr("realistic_landing.hud.result_speed"), report.speedPenalty(), 22, fadeAmount);
        drawResultBar(graphics, client, x + 7, y + 36, 83,
                tr("realistic_landing.hud.result_drift"), report.driftPenalty(), 18, fadeAmount);
        drawResultBar(graphics, client, x + 99, y + 36, 84,
                tr("realistic_landing.hud.result_pitch"), report.pitchPenalty(), 14, fadeAmount);

        String surface = Component.translatable(controller.surface().translationKey).getString();
        graphics.drawString(client.font, surface, x + 7, y + 56,
                fade(surfaceColor(controller.surface()), fadeAmount), false);
        LandingWarning warning = controller.warning();
        if (warning != LandingWarning.NONE) {
            String warningText = Component.translatable(warning.translationKey).getString();
            graphics.drawString(
                    client.font,
                    warningText,
                    x + width - 7 - client.font.width(warningText),
                    y + 56,
                    fade(warning.color, fadeAmount),
                    false
            );
        } else {
            // Without a warning, taxi shows the configured minimum ground throttle as a
            // percentage, so 0.15 becomes 15; other phases show their label.
            String status = controller.phase() == LandingPhase.TAXI
                    ? tr("realistic_landing.hud.taxi_power",
                    Math.round(RealisticLanding.CONFIG.minimumGroundThrottle * 100.0f))
                    : Component.translatable(controller.phase().translationKey).getString();
            graphics.drawString(
                    client.font,
                    status,
                    x + width - 7 - client.font.width(status),
                    y + 56,
                    fade(MUTED, fadeAmount),
                    false
            );
        }
    }

    /**
     * Turns a penalty into a quality from 0 to 100, prints it right-aligned beside the label, and
     * draws a 3-pixel track with a 2-pixel fill in that proportion.
     */
    private static void drawResultBar(
            GuiGraphics graphics,
            Minecraft client,
            int x,
            int y,
            int width,
            String label,
            int penalty,
            int maximum,
            float fadeAmount
    ) {
        // A penalty of 21 out of 42 gives 50%; a penalty at or above the maximum gives 0%, and a
        // negative one gives 100%. Math.max stops a maximum of zero from dividing by zero.
        int quality = Math.round((1.0f - clamp01(penalty / (float) Math.max(1, maximum))) * 100.0f);
        String value = quality + "%";
        graphics.drawString(client.font, label, x, y, fade(MUTED, fadeAmount), false);
        // 80% and up is coloured GOOD, 55% to 79% uses the FLARE colour, and anything lower is
        // CRITICAL.
        graphics.drawString(client.font, value, x + width - client.font.width(value), y,
                fade(quality >= 80 ? GOOD : quality >= 55 ? FLARE : CRITICAL, fadeAmount), false);
        int barY = y + 10;
        graphics.fill(x, barY, x + width, barY + 3, fade(TRACK, fadeAmount));
        // At width 83 and 50%, the fill is round(41.5), which is 42 pixels.
        int amount = Math.round(width * quality / 100.0f);
        graphics.fill(x, barY, x + amount, barY + 2,
                fade(quality >= 80 ? GOOD : quality >= 55 ? FLARE : CRITICAL, fadeAmount));
    }

    /**
     * Plays a note block pling when the phase changes into FLARE, TOUCHDOWN or TAXI, each at its
     * own volume and pitch. It rings a bell when the warning changes to a critical one; other
     * phase changes are silent.
     */
    private static void playCues(Minecraft client, LandingController controller) {
        if (client.player == null) {
            return;
        }
        LandingPhase phase = controller.phase();
        LandingWarning warning = controller.warning();
        int tick = client.player.tickCount;
        if (phase != lastPhase) {
            if (phase == LandingPhase.FLARE) {
                client.player.playSound(SoundEvents.NOTE_BLOCK_PLING.value(), 0.26f, 1.18f);
                lastSoundTick = tick;
            } else if (phase == LandingPhase.TOUCHDOWN) {
                client.player.playSound(SoundEvents.NOTE_BLOCK_PLING.value(), 0.28f, 0.78f);
                lastSoundTick = tick;
            } else if (phase == LandingPhase.TAXI) {
                client.player.playSound(SoundEvents.NOTE_BLOCK_PLING.value(), 0.22f, 1.48f);
                lastSoundTick = tick;
            }
        }
        // The bell needs a change to a critical warning and more than 18 ticks since the last cue,
        // so it never overlaps a fresh phase chime. A tick counter that restarted below the last
        // cue counts as enough time passed.
        if (warning != lastWarning && isCritical(warning)
                && (tick - lastSoundTick > 18 || tick < lastSoundTick)) {
            client.player.playSound(SoundEvents.NOTE_BLOCK_BELL.value(), 0.34f, 0.74f);
            lastSoundTick = tick;
        }
        // These update on every call, so a bell held back by the gap is not replayed while the
        // same warning persists. A chime at tick 100 and STALL at tick 110 are 10 ticks apart, too
        // close; STALL still showing at tick 130 stays silent.
        lastPhase = phase;
        lastWarning = warning;
    }

    /**
     * The three warnings that ring the bell; every other warning changes silently.
     */
    private static boolean isCritical(LandingWarning warning) {
        return warning == LandingWarning.STALL
                || warning == LandingWarning.SINK_RATE
                || warning == LandingWarning.GROUND_LOOP;
    }

    /**
     * lastSoundTick is kept, so the 18-tick gap still counts across leaving and reboarding.
     */
    private static void resetCues() {
        lastWarning = LandingWarning.NONE;
        lastPhase = LandingPhase.FLIGHT;
    }

    /**
     * Builds the panel from back to front: an offset shadow, the cut-corner glass body, a header
     * band with a separator at y+13, then thin edge lines whose alpha differs by side. Later fills
     * paint over earlier ones, so this order matters.
     */
    private static void drawGlassPanel(
            GuiGraphics graphics,
            int x,
            int y,
            int width,
            int height,
            int accent,
            float fadeAmount
    ) {
        // The shadow sits 2 pixels down and right, so only its right and bottom edges show past
        // the glass.
        drawCutFill(graphics, x + 2, y + 2, width, height, fade(SHADOW, fadeAmount));
        drawCutFill(graphics, x, y, width, height, fade(GLASS, fadeAmount));
        graphics.fill(x + 2, y + 1, x + width - 2, y + 13, fade(GLASS_HEADER, fadeAmount));
        graphics.fill(x + 2, y + 13, x + width - 2, y + 14,
                fade(withAlpha(EDGE, 58), fadeAmount));
        graphics.fill(x + 3, y, x + width - 3, y + 1, fade(withAlpha(EDGE, 118), fadeAmount));
        // The 44-pixel accent stripe is drawn after the top edge line so it covers that part of
        // it.
        graphics.fill(x + 4, y, x + 48, y + 1, fade(accent, fadeAmount));
        graphics.fill(x + 1, y + 3, x + 2, y + height - 3, fade(withAlpha(EDGE, 72), fadeAmount));
        graphics.fill(x + width - 2, y + 3, x + width - 1, y + height - 3,
                fade(withAlpha(EDGE, 45), fadeAmount));
        graphics.fill(x + 3, y + height - 1, x + width - 3, y + height,
                fade(withAlpha(EDGE, 45), fadeAmount));
    }

    /**
     * Fills three overlapping rectangles, inset by 2, 0 and 1 pixels horizontally and by 0, 2 and
     * 1 vertically, so together they form a rectangle with stepped corners.
     */
    private static void drawCutFill(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        graphics.fill(x + 2, y, x + width - 2, y + height, color);
        graphics.fill(x, y + 2, x + width, y + height - 2, color);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, color);
    }

    /**
     * Centres on (x, y): a faint 5-pixel plus at alpha 42, a 3 by 3 dot in the given colour, and a
     * single light pixel in the middle.
     */
    private static void drawStatusDot(GuiGraphics graphics, int x, int y, int color, float fadeAmount) {
        graphics.fill(x - 2, y, x + 3, y + 1, fade(withAlpha(color, 42), fadeAmount));
        graphics.fill(x, y - 2, x + 1, y + 3, fade(withAlpha(color, 42), fadeAmount));
        graphics.fill(x - 1, y - 1, x + 2, y + 2, fade(color, fadeAmount));
        graphics.fill(x, y, x + 1, y + 1, fade(TEXT, fadeAmount));
    }

    private record ScreenPosition(int x, int y) {}

    /**
     * Places the panel by the configured anchor; on right and bottom anchors the offset is
     * subtracted, so a positive offset moves the panel inward from that edge. With a 480-wide GUI,
     * TOP_RIGHT and offset 10 give x = 480 - 190 - 10 = 280.
     */
    private static ScreenPosition position(GuiGraphics graphics, int width, int height) {
        int x = switch (RealisticLanding.CONFIG.hudAnchor) {
            case TOP_LEFT, MIDDLE_LEFT, BOTTOM_LEFT -> RealisticLanding.CONFIG.hudOffsetX;
            case TOP_RIGHT, MIDDLE_RIGHT, BOTTOM_RIGHT ->
                    graphics.guiWidth() - width - RealisticLanding.CONFIG.hudOffsetX;
            case TOP_CENTER, BOTTOM_CENTER ->
                    graphics.guiWidth() / 2 - width / 2 + RealisticLanding.CONFIG.hudOffsetX;
        };
        int y = switch (RealisticLanding.CONFIG.hudAnchor) {
            case TOP_LEFT, TOP_RIGHT, TOP_CENTER -> RealisticLanding.CONFIG.hudOffsetY;
            case MIDDLE_LEFT, MIDDLE_RIGHT ->
                    graphics.guiHeight() / 2 - height / 2 + RealisticLanding.CONFIG.hudOffsetY;
            case BOTTOM_LEFT, BOTTOM_RIGHT, BOTTOM_CENTER ->
                    graphics.guiHeight() - height - RealisticLanding.CONFIG.hudOffsetY;
        };
        // Keep below the takeoff addon's panel when sharing the middle-left anchor
        if (TAKEOFF_INSTALLED && RealisticLanding.CONFIG.hudAnchor == LandingConfig.HudAnchor.MIDDLE_LEFT) {
            // With a GUI height of 270, this keeps the panel's top at 158 or lower.
            y = Math.max(y, graphics.guiHeight() / 2 + 23);
        }
        // Leave room at the bottom for the gamepad addon
        if (CONTROLLER_INSTALLED && RealisticLanding.CONFIG.hudAnchor == LandingConfig.HudAnchor.BOTTOM_CENTER) {
            y -= 58;
        }
        return new ScreenPosition(x, y);
    }

    private static int warningColor(LandingWarning warning, int fallback) {
        return warning == LandingWarning.NONE ? fallback : warning.color;
    }

    private static int surfaceColor(LandingSurface surface) {
        return switch (surface) {
            case PAVED -> GOOD;
            case ROUGH -> 0xFFD8B36A;
            case SLIPPERY -> 0xFF79C9E8;
        };
    }

    private static int phaseColor(LandingPhase phase) {
        return switch (phase) {
            case APPROACH -> APPROACH;
            case FLARE -> FLARE;
            case TOUCHDOWN -> TOUCHDOWN;
            case ROLLOUT -> GOOD;
            case TAXI -> 0xFF71D6B0;
            case GO_AROUND -> CRITICAL;
            case FLIGHT -> TEXT;
        };
    }

    private static String tr(String key, Object... values) {
        return Component.translatable(key, values).getString();
    }

    /**
     * Locale.ROOT keeps a dot as the decimal mark whatever the player's locale; 3.456 prints as
     * 3.46.
     */
    private static String format(float value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static String finite(float value) {
        return Float.isFinite(value)
                ? String.format(Locale.ROOT, "%.1f", value)
                : "--";
    }

    /**
     * The + flag always prints a sign, so 2 becomes +2.0 and -0.5 stays -0.5.
     */
    private static String signedOne(float value) {
        return String.format(Locale.ROOT, "%+.1f", value);
    }

    /**
     * Maps a speed ratio of 0.5 to 0 and 1.5 to 1, and clamps anything outside that span.
     */
    private static float normalizedEnergy(float ratio) {
        return clamp01((ratio - 0.50f) / 1.00f);
    }

    private static float clamp01(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    /**
     * Clamps alpha to 0 through 255 and puts it in the top byte; withAlpha(EDGE, 58) gives
     * 0x3A5E7283.
     */
    private static int withAlpha(int color, int alpha) {
        return Math.max(0, Math.min(255, alpha)) << 24 | color & 0x00_FFFFFF;
    }

    /**
     * The unsigned shift reads the top byte as 0 to 255, even when that byte makes the int
     * negative. GLASS has alpha 0xBD, which is 189; at amount 0.5 that becomes round(94.5), which
     * is 95.
     */
    private static int fade(int color, float amount) {
        int alpha = color >>> 24;
        int fadedAlpha = Math.max(0, Math.min(255, Math.round(alpha * amount)));
        return fadedAlpha << 24 | color & 0x00_FFFFFF;
    }
}
