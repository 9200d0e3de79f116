/*
 * Draws a gamepad status panel over the game GUI after each GUI render, but only while the player
 * controls a vehicle that ControllerRuntime reports and a connected gamepad is present. The render
 * handler checks config and runtime state, computes a fade-in alpha, then picks the compact or
 * detailed layout. Both layouts place the panel through position, draw the glass frame, then add
 * widgets such as the status dot, stick boxes, throttle bar, triggers and action hints. Every
 * color passes through fade, so the whole panel shares one alpha. State is read from
 * ControllerRuntime, the gamepad and the config on each frame, and nothing is kept here between
 * frames.
 */
package com.obvarex.immersive_controls;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Subscribes on the client side only, so render is called for each GUI post-render event without
 * any manual registration.
 */
@EventBusSubscriber(modid = "gamepad_immersive_aircraft", value = Dist.CLIENT)
public final class ImmersiveControlsHud {
    /**
     * Colors are packed ARGB ints with alpha in the top byte, and fade scales that byte again:
     * GLASS has alpha 0xBD (189), and at half fade that becomes 95, because 94.5 rounds up.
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
    private static final int ACCENT_SECONDARY = 0xFF8995FF;
    private static final int PRECISION = 0xFFFFC857;
    private static final int EXIT = 0xFFFF7585;
    private static final int XBOX = 0xFF74D680;

    private ImmersiveControlsHud() {}

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        GuiGraphics graphics = event.getGuiGraphics();
        Minecraft client = Minecraft.getInstance();
        var gamepad = ControllerRuntime.gamepad();
        var config = ImmersiveControlsClient.CONFIG;
        // If any check fails, nothing is drawn this frame; hudTicks also drives the fade-in below,
        // so a value of zero or less hides the panel entirely.
        if (client.player == null
                || client.options.hideGui
                || config == null
                || !config.hudEnabled
                || config.hudMode == ImmersiveControlsConfig.HudMode.OFF
                || ControllerRuntime.controlledVehicle(client) == null
                || gamepad == null
                || !gamepad.connected()
                || ControllerRuntime.hudTicks() <= 0) {
            return;
        }

        // Fade in over the first 8 HUD ticks.
        float alpha = Math.min(1.0F, ControllerRuntime.hudTicks() / 8.0F);
        // Alpha is the tick count divided by 8, so 2 ticks gives 0.25. Any mode other than COMPACT
        // falls to the detailed layout, since OFF has already returned.
        if (config.hudMode == ImmersiveControlsConfig.HudMode.COMPACT) {
            renderCompact(graphics, client, gamepad, config, alpha);
        } else {
            renderDetailed(graphics, client, gamepad, config, alpha);
        }
    }

    /**
     * Draws a 146 by 18 strip holding the dot, the device label (or the short precision label) and
     * a 72 px throttle bar.
     */
    private static void renderCompact(GuiGraphics graphics, Minecraft client, GamepadManager gamepad, ImmersiveControlsConfig config, float alpha) {
        int width = 146;
        int height = 18;
        ScreenPosition position = position(graphics, width, height, config.hudAnchor, config.hudOffsetX, config.hudOffsetY);
        int x = position.x();
        int y = position.y();
        // The accent switches to the PRECISION color in precision mode and is shared by the frame
        // stripe, the dot and the throttle fill.
        int accent = ControllerRuntime.precisionMode() ? PRECISION : ACCENT;

        drawGlassPanel(graphics, x, y, width, height, accent, alpha);
        drawStatusDot(graphics, x + 7, y + 7, accent, alpha);

        String device = ControllerRuntime.precisionMode() ? Component.translatable("hud.gamepad_immersive_aircraft.precision_short").getString() : gamepad.deviceLabel();
        graphics.drawString(client.font, device, x + 13, y + 5, fade(ControllerRuntime.precisionMode() ? PRECISION : TEXT, alpha), false);
        // The bar spans x+65 to x+137, which leaves a 9 px margin inside the 146 px width.
        drawThrottle(graphics, x + 65, y + 7, 72, 4, ControllerRuntime.displayedThrottle(), ControllerRuntime.latchedThrottleMode(), accent, alpha);
    }

    /**
     * Draws a 205 by 45 panel with three columns split by dividers: the two sticks on the left,
     * throttle and triggers in the middle, and four action hints on the right.
     */
    private static void renderDetailed(GuiGraphics graphics, Minecraft client, GamepadManager gamepad, ImmersiveControlsConfig config, float alpha) {
        int width = 205;
        int height = 45;
        ScreenPosition position = position(graphics, width, height, config.hudAnchor, config.hudOffsetX, config.hudOffsetY);
        int x = position.x();
        int y = position.y();
        int accent = ControllerRuntime.precisionMode() ? PRECISION : ACCENT;

        drawGlassPanel(graphics, x, y, width, height, accent, alpha);
        drawStatusDot(graphics, x + 8, y + 7, accent, alpha);

        String title = Component.translatable("hud.gamepad_immersive_aircraft.gamepad").getString();
        String device = ControllerRuntime.precisionMode() ? Component.translatable("hud.gamepad_immersive_aircraft.precision").getString() : gamepad.deviceLabel();
        graphics.drawString(client.font, title, x + 14, y + 4, fade(TEXT, alpha), false);
        // The device text is right-aligned 7 px from the panel edge by subtracting its rendered
        // width.
        graphics.drawString(client.font, device, x + width - client.font.width(device) - 7, y + 4, fade(ControllerRuntime.precisionMode() ? PRECISION : MUTED, alpha), false);

        // Each stick box is 17 px square, so the boxes cover x+7 to x+24 and x+30 to x+47, with
        // their labels below at y+35.
        drawStick(graphics, x + 7, y + 16, gamepad.leftX(), gamepad.leftY(), ACCENT, alpha);
        drawStick(graphics, x + 30, y + 16, gamepad.rightX(), gamepad.rightY(), ACCENT_SECONDARY, alpha);
        graphics.drawString(client.font, Component.translatable("hud.gamepad_immersive_aircraft.flight").getString(), x + 6, y + 35, fade(MUTED, alpha), false);
        graphics.drawString(client.font, Component.translatable("hud.gamepad_immersive_aircraft.look").getString(), x + 29, y + 35, fade(MUTED, alpha), false);

        drawDivider(graphics, x + 51, y + 17, 22, alpha);
        boolean latched = ControllerRuntime.latchedThrottleMode();
        // Latched mode shows a percentage and a left-filled bar. Otherwise a rate label and a
        // center-origin bar are shown.
        String throttle = Component.translatable(latched
                ? "hud.gamepad_immersive_aircraft.throttle_short"
                : "hud.gamepad_immersive_aircraft.throttle_rate_short").getString();
        graphics.drawString(client.font, throttle, x + 57, y + 16, fade(MUTED, alpha), false);
        if (latched) {
            // For example, 0.456 becomes 45.6 and rounds to "46%"; values above 1 show "100%". The
            // text ends at x+115, lining up with the bar end (57 + 58).
            String percentage = Math.round(clamp01(ControllerRuntime.displayedThrottle()) * 100.0F) + "%";
            graphics.drawString(client.font, percentage, x + 115 - client.font.width(percentage), y + 16, fade(TEXT, alpha), false);
        }
        drawThrottle(graphics, x + 57, y + 27, 58, 4, ControllerRuntime.displayedThrottle(), latched, accent, alpha);
        // The LT bar ends at x+83, and the RT bar starts at x+88 and ends at x+115, keeping both
        // triggers under the throttle bar.
        drawTrigger(graphics, x + 57, y + 36, 26, gamepad.leftTrigger(), "LT", alpha);
        drawTrigger(graphics, x + 88, y + 36, 27, gamepad.rightTrigger(), "RT", alpha);

        drawDivider(graphics, x + 120, y + 17, 22, alpha);
        // The glyph and color arrays share one index order: boost, exit, fire, taxi.
        String[] glyphs = glyphs(gamepad.deviceLabel());
        int[] colors = actionColors(gamepad.deviceLabel());
        drawActionHint(graphics, client, x + 125, y + 17, glyphs[0], Component.translatable("hud.gamepad_immersive_aircraft.boost").getString(), colors[0], alpha);
        drawActionHint(graphics, client, x + 165, y + 17, glyphs[1], Component.translatable("hud.gamepad_immersive_aircraft.exit").getString(), colors[1], alpha);
        drawActionHint(graphics, client, x + 125, y + 30, glyphs[2], Component.translatable("hud.gamepad_immersive_aircraft.fire").getString(), colors[2], alpha);
        drawActionHint(graphics, client, x + 165, y + 30, glyphs[3], Component.translatable("hud.gamepad_immersive_aircraft.taxi").getString(), colors[3], alpha);
    }

    /**
     * Layers are drawn back to front: a shadow shifted 2 px down-right, the cut-corner body, a
     * header band ending at row 13, a 1 px separator, the top edge with a 42 px accent stripe,
     * then dimmer side and bottom edges. Later fills paint over earlier ones.
     */
    private static void drawGlassPanel(GuiGraphics graphics, int x, int y, int width, int height, int accent, float alpha) {
        drawCutFill(graphics, x + 2, y + 2, width, height, fade(SHADOW, alpha));
        drawCutFill(graphics, x, y, width, height, fade(GLASS, alpha));
        graphics.fill(x + 2, y + 1, x + width - 2, y + 13, fade(GLASS_HEADER, alpha));
        graphics.fill(x + 2, y + 13, x + width - 2, y + 14, fade(withAlpha(EDGE, 58), alpha));
        graphics.fill(x + 3, y, x + width - 3, y + 1, fade(withAlpha(EDGE, 118), alpha));
        graphics.fill(x + 4, y, x + 46, y + 1, fade(accent, alpha));
        graphics.fill(x + 1, y + 3, x + 2, y + height - 3, fade(withAlpha(EDGE, 72), alpha));
        graphics.fill(x + width - 2, y + 3, x + width - 1, y + height - 3, fade(withAlpha(EDGE, 45), alpha));
        graphics.fill(x + 3, y + height - 1, x + width - 3, y + height, fade(withAlpha(EDGE, 45), alpha));
    }

    // Fills a rectangle with its corners cut off.
    private static void drawCutFill(GuiGraphics graphics, int left, int top, int width, int height, int color) {
        // Three overlapping rectangles leave the corners stepped. The middle is covered by all
        // three, so a translucent color is blended there three times.
        graphics.fill(left + 2, top, left + width - 2, top + height, color);
        graphics.fill(left, top + 2, left + width, top + height - 2, color);
        graphics.fill(left + 1, top + 1, left + width - 1, top + height - 1, color);
    }

    /**
     * Draws a faint plus-shaped halo 5 px long, a solid 3 by 3 core and one TEXT pixel at the
     * center.
     */
    private static void drawStatusDot(GuiGraphics graphics, int centerX, int centerY, int accent, float alpha) {
        graphics.fill(centerX - 2, centerY, centerX + 3, centerY + 1, fade(withAlpha(accent, 42), alpha));
        graphics.fill(centerX, centerY - 2, centerX + 1, centerY + 3, fade(withAlpha(accent, 42), alpha));
        graphics.fill(centerX - 1, centerY - 1, centerX + 2, centerY + 2, fade(accent, alpha));
        graphics.fill(centerX, centerY, centerX + 1, centerY + 1, fade(TEXT, alpha));
    }

    private static void drawDivider(GuiGraphics graphics, int x, int y, int height, float alpha) {
        // The line is 1 px wide, with 3 px fainter tips at each end; a height of 22 gives a body
        // from y+3 to y+19.
        graphics.fill(x, y + 3, x + 1, y + height - 3, fade(withAlpha(EDGE, 50), alpha));
        graphics.fill(x, y, x + 1, y + 3, fade(withAlpha(EDGE, 22), alpha));
        graphics.fill(x, y + height - 3, x + 1, y + height, fade(withAlpha(EDGE, 22), alpha));
    }

    private static void drawStick(GuiGraphics graphics, int x, int y, float xAxis, float yAxis, int accent, float alpha) {
        // With size 17, integer division puts the center at x+8 and y+8.
        int size = 17;
        int centerX = x + size / 2;
        int centerY = y + size / 2;
        drawCutFill(graphics, x, y, size, size, fade(GLASS_INNER, alpha));
        graphics.fill(x + 4, y, x + size - 4, y + 1, fade(withAlpha(EDGE, 105), alpha));
        graphics.fill(x + 4, y + size - 1, x + size - 4, y + size, fade(withAlpha(EDGE, 75), alpha));
        graphics.fill(x, y + 4, x + 1, y + size - 4, fade(withAlpha(EDGE, 75), alpha));
        graphics.fill(x + size - 1, y + 4, x + size, y + size - 4, fade(withAlpha(EDGE, 75), alpha));
        // Short tick marks sit at the four edge midpoints as reference points.
        graphics.fill(centerX, y + 2, centerX + 1, y + 4, fade(withAlpha(MUTED, 115), alpha));
        graphics.fill(centerX, y + size - 4, centerX + 1, y + size - 2, fade(withAlpha(MUTED, 115), alpha));
        graphics.fill(x + 2, centerY, x + 4, centerY + 1, fade(withAlpha(MUTED, 115), alpha));
        graphics.fill(x + size - 4, centerY, x + size - 2, centerY + 1, fade(withAlpha(MUTED, 115), alpha));

        // The offset is 5 px, so full deflection moves the dot 5 px. An axis of 0.5 gives
        // round(2.5) = 3, and -0.5 gives round(-2.5) = -2, because Math.round rounds halves
        // upward.
        int offset = (size - 7) / 2;
        int dotX = centerX + Math.round(clamp(xAxis) * offset);
        int dotY = centerY + Math.round(clamp(yAxis) * offset);
        // The line is drawn before the dot, so the dot covers its end.
        drawPixelLine(graphics, centerX, centerY, dotX, dotY, fade(withAlpha(accent, 72), alpha));
        graphics.fill(dotX - 1, dotY, dotX + 2, dotY + 1, fade(accent, alpha));
        graphics.fill(dotX, dotY - 1, dotX + 1, dotY + 2, fade(accent, alpha));
        graphics.fill(dotX, dotY, dotX + 1, dotY + 1, fade(TEXT, alpha));
    }

    // Bresenham line, one pixel at a time.
    private static void drawPixelLine(GuiGraphics graphics, int x0, int y0, int x1, int y1, int color) {
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        // The error term balances progress along x against y. Equal start and end points draw a
        // single pixel.
        int error = dx - dy;
        int x = x0;
        int y = y0;
        while (true) {
            graphics.fill(x, y, x + 1, y + 1, color);
            if (x == x1 && y == y1) break;
            // Doubling the error avoids fractions. When both tests pass, the step is diagonal.
            int doubledError = error * 2;
            if (doubledError > -dy) {
                error -= dy;
                x += sx;
            }
            if (doubledError < dx) {
                error += dx;
                y += sy;
            }
        }
    }

    /**
     * In absolute mode the bar fills from the left in proportion to the value clamped to 0..1.
     * Otherwise it grows from a center mark: rightward in the accent color for positive values,
     * leftward in the PRECISION color for negative ones. Three quarter ticks are drawn in both
     * modes.
     */
    private static void drawThrottle(GuiGraphics graphics, int x, int y, int width, int height, float value, boolean absolute, int accent, float alpha) {
        graphics.fill(x, y, x + width, y + height, fade(TRACK, alpha));
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, fade(withAlpha(GLASS, 180), alpha));
        if (absolute) {
            // Inside a 72 px bar the inner span is 70, so a value of 0.5 fills 35 px.
            int fill = Math.round(clamp01(value) * (width - 2));
            if (fill > 0) {
                graphics.fill(x + 1, y + 1, x + 1 + fill, y + height - 1, fade(withAlpha(accent, 176), alpha));
                graphics.fill(x + 1, y, x + 1 + fill, y + 1, fade(accent, alpha));
                int edge = Math.min(x + width - 2, x + fill);
                // A TEXT marker 1 px taller than the bar on each side shows the fill position.
                graphics.fill(edge, y - 1, edge + 1, y + height + 1, fade(TEXT, alpha));
            }
        } else {
            int center = x + width / 2;
            graphics.fill(center, y - 1, center + 1, y + height + 1, fade(MUTED, alpha));
            // For width 58 the half span is 28, so -0.5 gives -14 and a bar running from center-14
            // to the center.
            int fill = Math.round(clamp(value) * ((width - 2) / 2.0F));
            // Min and max order the endpoints, so a negative fill still gives a valid rectangle.
            graphics.fill(Math.min(center, center + fill), y + 1, Math.max(center, center + fill), y + height - 1, fade(withAlpha(fill >= 0 ? accent : PRECISION, 190), alpha));
        }
        for (int tick = 1; tick < 4; tick++) {
            // For width 72, ticks land at x+18, x+36 and x+54.
            int tickX = x + Math.round(width * (tick / 4.0F));
            graphics.fill(tickX, y + height - 1, tickX + 1, y + height, fade(withAlpha(MUTED, 90), alpha));
        }
    }

    private static void drawTrigger(GuiGraphics graphics, int x, int y, int width, float value, String label, float alpha) {
        Minecraft client = Minecraft.getInstance();
        graphics.drawString(client.font, label, x, y - 3, fade(MUTED, alpha), false);
        // The bar starts 2 px after the label and is at least 4 px wide, so a wide label can push
        // the bar past the given width.
        int barX = x + client.font.width(label) + 2;
        int barWidth = Math.max(4, width - (barX - x));
        graphics.fill(barX, y, barX + barWidth, y + 2, fade(TRACK, alpha));
        // For example, a 12 px bar with a value of 0.5 fills 6 px.
        graphics.fill(barX, y, barX + Math.round(barWidth * clamp01(value)), y + 2, fade(ACCENT_SECONDARY, alpha));
    }

    private static void drawActionHint(GuiGraphics graphics, Minecraft client, int x, int y, String glyph, String label, int accent, float alpha) {
        // The glyph is drawn in the accent color with a 1 px underline 9 px below its top, and the
        // label sits 2 px to its right.
        int width = client.font.width(glyph);
        graphics.drawString(client.font, glyph, x, y, fade(accent, alpha), false);
        graphics.fill(x, y + 9, x + width, y + 10, fade(withAlpha(accent, 180), alpha));
        graphics.drawString(client.font, label, x + width + 2, y, fade(TEXT, alpha), false);
    }

    /**
     * Returns four glyphs in boost, exit, fire, taxi order, matched by exact label. Any other
     * label, including null, gets the last set.
     */
    private static String[] glyphs(String deviceLabel) {
        if ("PLAYSTATION".equals(deviceLabel)) {
            return new String[] {"X", "O", "R1", "CR"};
        }
        if ("STEAM".equals(deviceLabel)) {
            return new String[] {"A", "B", "RB", "VW"};
        }
        return new String[] {"A", "B", "RB", "BK"};
    }

    private static int[] actionColors(String deviceLabel) {
        // Only the boost color depends on the device; exit, fire and taxi use fixed colors.
        int boost = "PLAYSTATION".equals(deviceLabel) ? ACCENT_SECONDARY : "XBOX".equals(deviceLabel) ? XBOX : ACCENT;
        return new int[] {boost, EXIT, ACCENT, PRECISION};
    }

    /**
     * Left anchors sit 8 px in plus offsetX, right anchors mirror that with the offset moving
     * inward, and other anchors are centered. For example, with guiWidth 320 and width 205,
     * BOTTOM_RIGHT with offset 0 gives x = 107. Top anchors sit 8 px down; every other anchor
     * touches the bottom, and offsetY raises it.
     */
    private static ScreenPosition position(GuiGraphics graphics, int width, int height, ImmersiveControlsConfig.HudAnchor anchor, int offsetX, int offsetY) {
        int x = switch (anchor) {
            case BOTTOM_LEFT, TOP_LEFT -> 8 + offsetX;
            case BOTTOM_RIGHT, TOP_RIGHT -> graphics.guiWidth() - width - 8 - offsetX;
            default -> graphics.guiWidth() / 2 - width / 2 + offsetX;
        };
        int y = switch (anchor) {
            case TOP_LEFT, TOP_RIGHT, TOP_CENTER -> 8 + offsetY;
            default -> graphics.guiHeight() - height - offsetY;
        };
        return new ScreenPosition(x, y);
    }

    /**
     * clamp bounds signed stick and rate values; clamp01 bounds triggers and latched throttle.
     */
    private static float clamp(float value) { return Math.max(-1.0F, Math.min(1.0F, value)); }
    private static float clamp01(float value) { return Math.max(0.0F, Math.min(1.0F, value)); }

    private static int withAlpha(int color, int alpha) {
        // Replaces the alpha byte, clamped to 0..255, and keeps the RGB bits.
        return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0x00FFFFFF);
    }

    private static int fade(int color, float alpha) {
        // The unsigned shift reads an alpha of 0xFF as 255 instead of a negative number.
        int sourceAlpha = color >>> 24;
        // For example, a source alpha of 255 at fade 0.25 gives 63.75, which rounds to 64.
        int fadedAlpha = Math.max(0, Math.min(255, Math.round(sourceAlpha * alpha)));
        return (fadedAlpha << 24) | (color & 0x00FFFFFF);
    }

    private record ScreenPosition(int x, int y) {}
}
