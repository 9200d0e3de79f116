/*
 * Shows one landing report in a 194-pixel-tall panel. The panel has a rating-coloured strip, the
 * rating and score, four penalty rows, the measured sink and drift, the surface or a gear-up
 * warning, and up to two lines of a practice tip. init computes the panel position from the
 * current window size and adds a Done button, and render draws everything relative to those
 * fields, so render relies on init having run. Closing returns to the screen that opened it, and
 * the game is not paused while the report is shown.
 */
package com.obvarex.realistic_landing;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class LandingReportScreen extends Screen {
    private final Screen parent;
    private final LandingReport report;
    private int left;
    private int top;
    private int panelWidth;

    public LandingReportScreen(Screen parent, LandingReport report) {
        super(Component.translatable("realistic_landing.report.title"));
        this.parent = parent;
        this.report = report;
    }

    @Override
    protected void init() {
        // The panel is at most 286 pixels wide and keeps a 10-pixel margin on each side of narrow
        // windows; a window 250 wide gives panelWidth 230 and left 10.
        panelWidth = Math.min(286, width - 20);
        left = (width - panelWidth) / 2;
        // The panel is centred vertically but never starts above y=5, so on a short window the
        // bottom is clipped rather than the title.
        top = Math.max(5, (height - 194) / 2);
        // The button is 100 wide, centred horizontally, and spans y 167 to 187, inside the
        // 194-pixel panel.
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
            .bounds(left + panelWidth / 2 - 50, top + 167, 100, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(left, top, left + panelWidth, top + 194, 0xEF081019);
        graphics.fill(left, top, left + panelWidth, top + 2, report.rating().color);
        graphics.drawString(font, font.plainSubstrByWidth(title.getString(), panelWidth - 20), left + 10, top + 10, 0xFFF3F8FC, false);

        String summary = Component.translatable(report.rating().translationKey).getString() + "  " + report.score() + "/100";
        graphics.drawString(font, font.plainSubstrByWidth(summary, panelWidth - 20), left + 10, top + 27, report.rating().color, false);

        LandingAssessment a = report.assessment();
        // Rows are 16 pixels apart, and each passes the maximum that is shown after its penalty
        // (42, 22, 18 and 14).
        row(graphics, 47, "realistic_landing.hud.result_sink", a.sinkPenalty(), 42);
        row(graphics, 63, "realistic_landing.hud.result_speed", a.speedPenalty(), 22);
        row(graphics, 79, "realistic_landing.hud.result_drift", a.driftPenalty(), 18);
        row(graphics, 95, "realistic_landing.hud.result_pitch", a.pitchPenalty(), 14);

        // Sink and drift are multiplied by 20 ticks per second, so 0.1 per tick prints as 2.0 m/s.
        // Locale.ROOT keeps the decimal point a dot in every language.
        String measurements = String.format(Locale.ROOT, "SINK %.1f m/s   DRIFT %.1f m/s",
            report.sink() * 20.0F, report.drift() * 20.0F);
        graphics.drawString(font, font.plainSubstrByWidth(measurements, panelWidth - 20), left + 10, top + 112, 0xFFA5B5C1, false);

        // A gear-up landing replaces the surface line with the warning and draws it in red instead
        // of grey.
        Component surface = Component.translatable(report.gearUp()
            ? "realistic_landing.warning.gear_up" : report.surface().translationKey);
        graphics.drawString(font, font.plainSubstrByWidth(surface.getString(), panelWidth - 20),
            left + 10, top + 125, report.gearUp() ? 0xFFFF6572 : 0xFFA5B5C1, false);

        if (RealisticLanding.CONFIG.practiceFeedback) {
            List<FormattedCharSequence> lines = font.split(Component.translatable(report.tipKey()), panelWidth - 20);
            for (int i = 0; i < Math.min(2, lines.size()); i++) {
                graphics.drawString(font, lines.get(i), left + 10, top + 140 + i * 9, 0xFFF3F8FC, false);
            }
        }

        // Widgets are drawn by walking the children after the panel, so the button appears on top
        // of the panel fill.
        for (GuiEventListener child : children()) {
            if (child instanceof Renderable renderable) {
                renderable.render(graphics, mouseX, mouseY, partialTick);
            }
        }
    }

    /**
     * Draws the label on the left and "penalty/maximum" right-aligned. The label is cut to leave
     * an 8-pixel gap before the value, and Math.max keeps that width from going negative when the
     * value is wider than the panel. A zero penalty is green; any other value is yellow.
     */
    private void row(GuiGraphics graphics, int y, String key, int penalty, int maximum) {
        String value = Component.translatable("realistic_landing.report.penalty", penalty, maximum).getString();
        graphics.drawString(font, font.plainSubstrByWidth(
                Component.translatable(key).getString(), Math.max(0, panelWidth - 28 - font.width(value))),
            left + 10, top + y, 0xFFA5B5C1, false);
        graphics.drawString(font, value, left + panelWidth - 10 - font.width(value), top + y,
            penalty == 0 ? 0xFF70DDA0 : 0xFFFFD45A, false);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
