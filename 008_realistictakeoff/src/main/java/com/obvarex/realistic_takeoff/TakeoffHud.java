/*
 * Draws a takeoff panel each frame while the player rides an airplane, and plays short note-block
 * cues as the takeoff advances. renderHud picks one of three layouts from the controller's phase
 * and rating: a live panel, a rejected-takeoff panel or a post-takeoff score report. It places
 * that layout by the configured anchor and draws a shared glass frame before the layout body. The
 * static fields lastPhase, lastWarning and lastSoundTick carry state between frames so that
 * playCues reacts only to changes, and renderHud resets the first two whenever the panel is
 * hidden. Colours are ARGB ints whose alpha is scaled by a fade factor, so the panel eases in and
 * out.
 */
package com.obvarex.realistic_takeoff;

import immersive_aircraft.entity.AirplaneEntity;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;

public final class TakeoffHud {
    /**
     * Colours are packed ARGB. fade scales only the top byte, so the alpha written here is the
     * peak opacity.
     */
    private static final int SHADOW = 0x78000000;
    private static final int GLASS = 0xBD081019;
    private static final int GLASS_HEADER = 0xC612202E;
    private static final int GLASS_INNER = 0x8F172532;
    private static final int EDGE = 0x8A5E7283;
    private static final int TRACK = 0xA52A3B49;
    private static final int TEXT = 0xFFF3F8FC;
    private static final int MUTED = 0xFFA5B5C1;
    private static final int ACCENT = 0xFF62DDF5;
    private static final int ROLL = 0xFFFFA84A;
    private static final int ROTATE = 0xFFFFD45A;
    private static final int LIFTOFF = 0xFF77E6A1;
    private static final int CRITICAL = 0xFFFF6572;
    private static final int GOOD = 0xFF70DDA0;
    /**
     * Both flags are read once, at class load. position uses them to shift the panel for two
     * specific anchors.
     */
    private static final boolean LANDING_INSTALLED = ModCompatibility.isModLoaded("immersive-aircraft-realistic-landing-addon");
    private static final boolean CONTROLLER_INSTALLED = ModCompatibility.isModLoaded("gamepad-immersive-aircraft");
    /**
     * These hold the previous frame's values so playCues sounds only on transitions. FLIGHT and
     * NONE are the idle values that renderHud restores when the panel is hidden, so the next
     * ROTATE counts as a change.
     */
    private static TakeoffWarning lastWarning = TakeoffWarning.NONE;
    private static TakeoffPhase lastPhase = TakeoffPhase.FLIGHT;
    /**
     * Starts far in the past so the first critical warning is not held back by the 18-tick gap.
     */
    private static int lastSoundTick = -1000;

    private TakeoffHud() {
    }

    /**
     * Drawn once per frame from TakeoffClientEvents after the vanilla GUI.
     */
    public static void renderHud(GuiGraphics graphics) {
        Minecraft client = Minecraft.getInstance();
        // With no player or with the GUI hidden, nothing is drawn and the cue state is left as it
        // was.
        if (client.player == null || client.options.hideGui) {
            return;
        }

        Entity vehicle = client.player.getVehicle();
        // Both checks are needed: only airplanes get a panel, and the controller is reached
        // through TakeoffStateAccess. Leaving the aircraft resets the cue memory.
        if (!(vehicle instanceof AirplaneEntity) || !(vehicle instanceof TakeoffStateAccess stateAccess)) {
            lastWarning = TakeoffWarning.NONE;
            lastPhase = TakeoffPhase.FLIGHT;
            return;
        }

        TakeoffController controller = stateAccess.realisticTakeoff$getController();
        if (!controller.shouldShowHud()) {
            lastWarning = TakeoffWarning.NONE;
            lastPhase = TakeoffPhase.FLIGHT;
            return;
        }

        // Cues are handled before drawing and only while the panel is visible.
        playCues(client, controller);

        boolean rejected = controller.phase() == TakeoffPhase.REJECTED;
        // A report means a finished takeoff: the phase is back to FLIGHT and a rating has been
        // assigned. The rejected and report layouts need 8 more pixels for their tip line at y +
        // 56.
        boolean report = controller.rating() != TakeoffRating.NONE && controller.phase() == TakeoffPhase.FLIGHT;
        int width = 190;
        int height = report || rejected ? 68 : 60;
        ScreenPosition position = position(graphics, width, height);
        int x = position.x();
        int y = position.y();
        // Fades in over the first 8 HUD ticks: at 4 ticks the alpha is halved, and from 8 ticks on
        // it is full.
        float fadeAmount = Math.min(1f, controller.hudTicks() / 8f);
        if (report) {
            // During the last 10 ticks of the report the panel also fades out. For example, with 5
            // ticks left the fade is halved, and once remaining goes negative it is clamped to 0.
            int remaining = RealisticTakeoff.CONFIG.ratingDisplayTicks - controller.reportTicks();
            if (remaining < 10) {
                fadeAmount *= Math.max(0f, remaining / 10f);
            }
        }

        // Rejected takes priority over report, matching the order of the branches below.
        int accent = rejected ? CRITICAL : report ? controller.rating().color : phaseColor(controller.phase());
        drawGlassPanel(graphics, x, y, width, height, accent, fadeAmount);
        if (rejected) {
            renderRejected(graphics, client, controller, x, y, width, fadeAmount);
        } else if (report) {
            renderReport(graphics, client, controller, x, y, width, fadeAmount);
        } else {
            renderLive(graphics, client, controller, x, y, width, fadeAmount);
        }
    }

    /**
     * The training key switches the controller to unsupervised training: the live panel and its
     * cues stay off during the takeoff and only the final report is shown.
     */
    public static void toggleTraining(TakeoffController controller) {
        controller.setTraining(!controller.training());
    }

    /**
     * The live layout has a header with the phase and either the active warning or the surface, a
     * speed row with the two target speeds, the speed tape, and two context lines that depend on
     * the phase.
     */
    private static void renderLive(GuiGraphics graphics, Minecraft client, TakeoffController controller, int x, int y, int width, float fadeAmount) {
        int accent = phaseColor(controller.phase());
        drawStatusDot(graphics, x + 8, y + 7, accent, fadeAmount);

        String phase = Component.translatable(controller.phase().translationKey).getString();
        graphics.drawString(client.font, phase, x + 14, y + 4, fade(TEXT, fadeAmount), false);

        TakeoffWarning warning = controller.warning();
        // A warning, when present, replaces the surface name in the same right-aligned slot and
        // takes the warning's own colour.
        String right = warning == TakeoffWarning.NONE
                ? Component.translatable(controller.surface().translationKey).getString()
                : Component.translatable(warning.translationKey).getString();
        // Right-aligned text ends 7 pixels inside the panel's right edge, the same margin used
        // throughout.
        graphics.drawString(client.font, right, x + width - 7 - client.font.width(right), y + 4,
                fade(warning == TakeoffWarning.NONE ? surfaceColor(controller.surface()) : warning.color, fadeAmount), false);

        String speed = tr("realistic_takeoff.hud.speed", format(controller.forwardSpeed()));
        String targets = tr("realistic_takeoff.hud.targets", format(controller.rotationSpeed()), format(controller.safetySpeed()));
        graphics.drawString(client.font, speed, x + 7, y + 17, fade(TEXT, fadeAmount), false);
        graphics.drawString(client.font, targets, x + width - 7 - client.font.width(targets), y + 17, fade(MUTED, fadeAmount), false);
        drawSpeedTape(graphics, controller, x + 7, y + 29, width - 14, fadeAmount);

        String primary, secondary;
        switch (controller.phase()) {
            case READY, ROLL -> {
                primary = tr("realistic_takeoff.hud.roll_context",
                        oneDecimal(controller.runwayDistance()),
                        oneDecimal(controller.requiredRunwayDistance()),
                        whole(controller.runwayAvailableDistance()));
                secondary = tr("realistic_takeoff.hud.line_context",
                        signedOne(controller.centrelineDeviation()),
                        oneDecimal(controller.headingDeviation()));
            }
            case ROTATE -> {
                primary = tr("realistic_takeoff.hud.rotate_context",
                        signedOne(controller.pitchUp()),
                        oneDecimal(controller.rotationRate()),
                        Math.round(controller.wheelLoad() * 100f));
                secondary = tr("realistic_takeoff.hud.line_context",
                        signedOne(controller.centrelineDeviation()),
                        oneDecimal(controller.headingDeviation()));
            }
            case LIFTOFF, CLIMB -> {
                primary = tr("realistic_takeoff.hud.climb_context",
                        finite(controller.groundDistance()),
                        signed(controller.verticalSpeed()),
                        Math.round(controller.groundEffect() * 100f));
                // This is the percentage above or below the safety speed. For example, forward
                // 0.55 against safety 0.50 gives (1.1 - 1) * 100 = +10. The 0.05 floor keeps a
                // zero safety speed from dividing by zero.
                int v2Margin = Math.round((controller.forwardSpeed() / Math.max(0.05f, controller.safetySpeed()) - 1f) * 100f);
                secondary = tr("realistic_takeoff.hud.energy_context", signedPercent(v2Margin),
                        controller.takeoffSpeedsLocked()
                                ? tr("realistic_takeoff.hud.vspeeds_set")
                                : tr("realistic_takeoff.hud.vspeeds_calibrating"));
            }
            // REJECTED never reaches this branch because renderHud routes it elsewhere. FLIGHT
            // without a rating gets empty context lines.
            default -> {
                primary = "";
                secondary = "";
            }
        }
        graphics.drawString(client.font, primary, x + 7, y + 39, fade(TEXT, fadeAmount), false);
        graphics.drawString(client.font, secondary, x + 7, y + 50, fade(MUTED, fadeAmount), false);
    }

    /**
     * The tape's right end sits 22% above the safety speed. It has markers for the rotation speed
     * (yellow) and the safety speed (green), plus a phase-coloured cursor for the current speed.
     */
    private static void drawSpeedTape(GuiGraphics graphics, TakeoffController controller,
                                      int x, int y, int width, float fadeAmount) {
        graphics.fill(x, y, x + width, y + 5, fade(TRACK, fadeAmount));
        graphics.fill(x + 1, y + 1, x + width - 1, y + 4, fade(GLASS_INNER, fadeAmount));
        // The 0.20 floor keeps the scale usable when the safety speed is zero or small. For
        // example, safety 0.50 gives a full scale of 0.61, so a speed of 0.305 sits at the tape's
        // midpoint.
        float maximum = Math.max(0.20f, controller.safetySpeed() * 1.22f);
        // Each position maps a 0–1 fraction onto width - 2 pixels, offset by 1 for the border.
        // Clamping pins speeds beyond the scale to the ends.
        int vr = x + Math.round(clamp01(controller.rotationSpeed() / maximum) * (width - 2)) + 1;
        int v2 = x + Math.round(clamp01(controller.safetySpeed() / maximum) * (width - 2)) + 1;
        int current = x + Math.round(clamp01(controller.forwardSpeed() / maximum) * (width - 2)) + 1;
        // The yellow strip runs between the two markers. Math.max keeps it at least one pixel wide
        // when vr is at or past v2.
        graphics.fill(vr, y, Math.max(vr + 1, v2), y + 1, fade(ROTATE, fadeAmount));
        graphics.fill(v2, y, x + width - 1, y + 1, fade(GOOD, fadeAmount));
        graphics.fill(vr, y - 2, vr + 1, y + 6, fade(ROTATE, fadeAmount));
        graphics.fill(v2, y - 2, v2 + 1, y + 6, fade(GOOD, fadeAmount));
        graphics.fill(current - 1, y - 1, current + 2, y + 6, fade(phaseColor(controller.phase()), fadeAmount));
        graphics.fill(current, y, current + 1, y + 5, fade(TEXT, fadeAmount));
    }

    /**
     * The report layout shows the rating and score in the header, then four quality bars, each
     * rating a penalty against its own maximum, then a tip line.
     */
    private static void renderReport(GuiGraphics graphics, Minecraft client, TakeoffController controller, int x, int y, int width, float fadeAmount) {
        TakeoffAssessment report = controller.assessment();
        drawStatusDot(graphics, x + 8, y + 7, controller.rating().color, fadeAmount);
        String rating = Component.translatable(controller.rating().translationKey).getString();
        graphics.drawString(client.font, rating, x + 14, y + 4, fade(TEXT, fadeAmount), false);
        String score = tr("realistic_takeoff.hud.score", report.score());
        graphics.drawString(client.font, score, x + width - 7 - client.font.width(score), y + 4,
                fade(controller.rating().color, fadeAmount), false);

        // Each category has its own penalty maximum (18, 27, 24, 25). The two columns of 83 and 84
        // pixels, with a 9-pixel gap, span the 176-pixel inner width.
        drawResultBar(graphics, client, x + 7, y + 19, 83, tr("realistic_takeoff.hud.result_runway"), report.runwayPenalty(), 18, fadeAmount);
        drawResultBar(graphics, client, x + 99, y + 19, 84, tr("realistic_takeoff.hud.result_rotation"), report.rotationPenalty(), 27, fadeAmount);
        drawResultBar(graphics, client, x + 7, y + 36, 83, tr("realistic_takeoff.hud.result_line"), report.controlPenalty(), 24, fadeAmount);
        drawResultBar(graphics, client, x + 99, y + 36, 84, tr("realistic_takeoff.hud.result_climb"), report.climbPenalty(), 25, fadeAmount);

        String tip = Component.translatable(report.tipTranslationKey()).getString();
        graphics.drawString(client.font, tip, x + 7, y + 56, fade(MUTED, fadeAmount), false);
    }

    private static void renderRejected(GuiGraphics graphics, Minecraft client, TakeoffController controller,
                                       int x, int y, int width, float fadeAmount) {
        drawStatusDot(graphics, x + 8, y + 7, CRITICAL, fadeAmount);
        String title = tr("realistic_takeoff.hud.rejected");
        graphics.drawString(client.font, title, x + 14, y + 4, fade(TEXT, fadeAmount), false);
        String safe = tr("realistic_takeoff.hud.controls_restored");
        graphics.drawString(client.font, safe, x + width - 7 - client.font.width(safe), y + 4, fade(GOOD, fadeAmount), false);
        String runway = tr("realistic_takeoff.hud.rejected_runway", oneDecimal(controller.runwayDistance()));
        String speed = tr("realistic_takeoff.hud.rejected_speed", format(controller.forwardSpeed()));
        graphics.drawString(client.font, runway, x + 7, y + 21, fade(TEXT, fadeAmount), false);
        graphics.drawString(client.font, speed, x + width - 7 - client.font.width(speed), y + 21, fade(MUTED, fadeAmount), false);
        // The deceleration bar reuses drawResultBar with speed as the penalty out of 20, so it
        // empties as the aircraft slows. At half the rotation speed the penalty is 10 and the bar
        // reads 50%, and at or above the rotation speed it reads 0%.
        drawResultBar(graphics, client, x + 7, y + 38, width - 14, tr("realistic_takeoff.hud.decelerating"),
                Math.round(clamp01(controller.forwardSpeed() / Math.max(0.05f, controller.rotationSpeed())) * 20f), 20, fadeAmount);
        graphics.drawString(client.font, tr("realistic_takeoff.hud.rejected_tip"), x + 7, y + 56,
                fade(MUTED, fadeAmount), false);
    }

    private static void drawResultBar(GuiGraphics graphics, Minecraft client, int x, int y, int width,
                                      String label, int penalty, int maximum, float fadeAmount) {
        // Quality is the penalty's share of its maximum, inverted to a percentage: penalty 6 of 24
        // gives 75%. Penalties above the maximum clamp to 0% and negative ones to 100%. Math.max
        // guards a zero maximum.
        int quality = Math.round((1f - clamp01(penalty / (float) Math.max(1, maximum))) * 100f);
        String value = quality + "%";
        graphics.drawString(client.font, label, x, y, fade(MUTED, fadeAmount), false);
        // 80% and up shows green, 55–79% yellow and below 55% red. The bar below uses the same
        // bands.
        graphics.drawString(client.font, value, x + width - client.font.width(value), y,
                fade(quality >= 80 ? GOOD : quality >= 55 ? ROTATE : CRITICAL, fadeAmount), false);
        int barY = y + 10;
        graphics.fill(x, barY, x + width, barY + 3, fade(TRACK, fadeAmount));
        // The fill width is proportional: 75% of 83 pixels rounds to 62.
        int amount = Math.round(width * quality / 100f);
        graphics.fill(x, barY, x + amount, barY + 2,
                fade(quality >= 80 ? GOOD : quality >= 55 ? ROTATE : CRITICAL, fadeAmount));
    }

    /**
     * ROTATE, LIFTOFF and CLIMB each get a pling at a rising pitch. Other phase changes are silent
     * but are still recorded.
     */
    private static void playCues(Minecraft client, TakeoffController controller) {
        if (client.player == null) {
            return;
        }
        TakeoffPhase phase = controller.phase();
        TakeoffWarning warning = controller.warning();
        // The player's tick count keeps running across takeoffs, unlike the controller's HUD ticks.
        int tick = client.player.tickCount;
        if (phase != lastPhase) {
            if (phase == TakeoffPhase.ROTATE) {
                client.player.playSound(SoundEvents.NOTE_BLOCK_PLING.value(), 0.32f, 1.18f);
                lastSoundTick = tick;
            } else if (phase == TakeoffPhase.LIFTOFF) {
                client.player.playSound(SoundEvents.NOTE_BLOCK_PLING.value(), 0.34f, 1.42f);
                lastSoundTick = tick;
            } else if (phase == TakeoffPhase.CLIMB) {
                client.player.playSound(SoundEvents.NOTE_BLOCK_PLING.value(), 0.26f, 1.62f);
                lastSoundTick = tick;
            }
        }
        // The bell sounds only when a new critical warning appears and more than 18 ticks have
        // passed since the last cue, or the tick counter restarted below it.
        if (warning != lastWarning && warning.severity == TakeoffWarningSeverity.CRITICAL
                && (tick < lastSoundTick || tick - lastSoundTick > 18)) {
            client.player.playSound(SoundEvents.NOTE_BLOCK_BELL.value(), 0.38f, 0.72f);
            lastSoundTick = tick;
        }
        // These are updated on every call, so a phase or warning that persists sounds once. A
        // critical warning held back by the gap stays silent for as long as it remains active.
        lastPhase = phase;
        lastWarning = warning;
    }

    /**
     * The frame is layered: an offset shadow, the body, a header band behind the 13-pixel title
     * row, faint edges of differing alpha, and a 44-pixel accent stripe at the left of the top
     * edge.
     */
    private static void drawGlassPanel(GuiGraphics graphics, int x, int y, int width, int height, int accent, float fadeAmount) {
        drawCutFill(graphics, x + 2, y + 2, width, height, fade(SHADOW, fadeAmount));
        drawCutFill(graphics, x, y, width, height, fade(GLASS, fadeAmount));
        graphics.fill(x + 2, y + 1, x + width - 2, y + 13, fade(GLASS_HEADER, fadeAmount));
        graphics.fill(x + 2, y + 13, x + width - 2, y + 14, fade(withAlpha(EDGE, 58), fadeAmount));
        graphics.fill(x + 3, y, x + width - 3, y + 1, fade(withAlpha(EDGE, 118), fadeAmount));
        graphics.fill(x + 4, y, x + 48, y + 1, fade(accent, fadeAmount));
        graphics.fill(x + 1, y + 3, x + 2, y + height - 3, fade(withAlpha(EDGE, 72), fadeAmount));
        graphics.fill(x + width - 2, y + 3, x + width - 1, y + height - 3, fade(withAlpha(EDGE, 45), fadeAmount));
        graphics.fill(x + 3, y + height - 1, x + width - 3, y + height, fade(withAlpha(EDGE, 45), fadeAmount));
    }

    /**
     * Three overlapping rectangles form a rectangle with stepped corners cut by two pixels. With a
     * translucent colour, the areas where the rectangles stack come out denser, most of all in the
     * middle.
     */
    private static void drawCutFill(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        graphics.fill(x + 2, y, x + width - 2, y + height, color);
        graphics.fill(x, y + 2, x + width, y + height - 2, color);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, color);
    }

    /**
     * Draws a small plus-shaped dot: a faint 5-pixel cross, a solid 3×3 centre and one
     * text-coloured pixel in the middle.
     */
    private static void drawStatusDot(GuiGraphics graphics, int x, int y, int color, float fadeAmount) {
        graphics.fill(x - 2, y, x + 3, y + 1, fade(withAlpha(color, 42), fadeAmount));
        graphics.fill(x, y - 2, x + 1, y + 3, fade(withAlpha(color, 42), fadeAmount));
        graphics.fill(x - 1, y - 1, x + 2, y + 2, fade(color, fadeAmount));
        graphics.fill(x, y, x + 1, y + 1, fade(TEXT, fadeAmount));
    }

    /**
     * Left and right anchors are inset by the X offset, while centre anchors are shifted by it;
     * top, middle and bottom anchors treat the Y offset the same way. For example, BOTTOM_RIGHT on
     * a 480-wide GUI with offset 10 places the 190-wide panel at x = 280.
     */
    private static ScreenPosition position(GuiGraphics graphics, int width, int height) {
        int x = switch (RealisticTakeoff.CONFIG.hudAnchor) {
            case TOP_LEFT, MIDDLE_LEFT, BOTTOM_LEFT -> RealisticTakeoff.CONFIG.hudOffsetX;
            case TOP_RIGHT, MIDDLE_RIGHT, BOTTOM_RIGHT ->
                    graphics.guiWidth() - width - RealisticTakeoff.CONFIG.hudOffsetX;
            case TOP_CENTER, BOTTOM_CENTER ->
                    graphics.guiWidth() / 2 - width / 2 + RealisticTakeoff.CONFIG.hudOffsetX;
        };
        int y = switch (RealisticTakeoff.CONFIG.hudAnchor) {
            case TOP_LEFT, TOP_RIGHT, TOP_CENTER -> RealisticTakeoff.CONFIG.hudOffsetY;
            case MIDDLE_LEFT, MIDDLE_RIGHT ->
                    graphics.guiHeight() / 2 - height / 2 + RealisticTakeoff.CONFIG.hudOffsetY;
            case BOTTOM_LEFT, BOTTOM_RIGHT, BOTTOM_CENTER ->
                    graphics.guiHeight() - height - RealisticTakeoff.CONFIG.hudOffsetY;
        };
        // With the landing addon present, a MIDDLE_LEFT panel's bottom edge is kept at least 24
        // pixels above the screen's vertical midpoint.
        if (LANDING_INSTALLED && RealisticTakeoff.CONFIG.hudAnchor == TakeoffConfig.HudAnchor.MIDDLE_LEFT) {
            y = Math.min(y, graphics.guiHeight() / 2 - height - 24);
        }
        if (CONTROLLER_INSTALLED && RealisticTakeoff.CONFIG.hudAnchor == TakeoffConfig.HudAnchor.BOTTOM_CENTER) {
            // With the gamepad mod present, a BOTTOM_CENTER panel is raised another 58 pixels.
            y -= 58;
        }
        return new ScreenPosition(x, y);
    }

    private static int surfaceColor(TakeoffSurface surface) {
        return switch (surface) {
            case PAVED -> GOOD;
            case ROUGH -> 0xFFD8B36A;
            case SLIPPERY -> 0xFF79C9E8;
        };
    }

    private static int phaseColor(TakeoffPhase phase) {
        return switch (phase) {
            case READY -> ACCENT;
            case ROLL -> ROLL;
            case ROTATE -> ROTATE;
            case LIFTOFF -> LIFTOFF;
            case CLIMB -> ACCENT;
            case REJECTED -> CRITICAL;
            case FLIGHT -> TEXT;
        };
    }

    /**
     * The values are passed as translation arguments, so the translated text decides where each
     * one appears.
     */
    private static String tr(String key, Object... values) {
        return Component.translatable(key, values).getString();
    }

    /**
     * Locale.ROOT keeps the decimal separator a dot whatever the system locale.
     */
    private static String format(float value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static String oneDecimal(float value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Non-finite values, such as infinity, print as -- instead of a number.
     */
    private static String whole(float value) {
        return Float.isFinite(value) ? Integer.toString(Math.round(value)) : "--";
    }

    private static String finite(float value) {
        return Float.isFinite(value) ? oneDecimal(value) : "--";
    }

    private static String signed(float value) {
        return String.format(Locale.ROOT, "%+.2f", value);
    }

    private static String signedOne(float value) {
        return String.format(Locale.ROOT, "%+.1f", value);
    }

    /**
     * Prints an explicit sign and a literal percent sign: 10 becomes +10%.
     */
    private static String signedPercent(int value) {
        return String.format(Locale.ROOT, "%+d%%", value);
    }

    private static float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    /**
     * Replaces the alpha byte, clamped to 0–255, and keeps the RGB. For example, EDGE with 58
     * becomes 0x3A5E7283.
     */
    private static int withAlpha(int color, int alpha) {
        return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Scales the existing alpha and leaves the RGB untouched: GLASS alpha 0xBD (189) at 0.5
     * becomes 95 (0x5F). The unsigned shift keeps high alphas from reading as negative.
     */
    private static int fade(int color, float amount) {
        int sourceAlpha = color >>> 24;
        int fadedAlpha = Math.max(0, Math.min(255, Math.round(sourceAlpha * amount)));
        return (fadedAlpha << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Top-left corner of the panel, in GUI-scaled pixels.
     */
    private record ScreenPosition(int x, int y) {
    }
}
