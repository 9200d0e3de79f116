/*
 * Draws a fading camera-zoom status panel over the GUI after each frame while the player rides a
 * vehicle in third person. It reads its live state from CameraZoomClient (fade amount, rendered,
 * dynamic and manual offsets, label key) and its layout from CameraZoomClient.CONFIG. render
 * builds the text, sizes the panel to fit it, places it by anchor, then draws the panel body,
 * status dot, two text rows and the zoom rail. Every color goes through fade(), so the whole panel
 * fades together.
 */
package com.obvarex.camera_zoom;

import immersive_aircraft.entity.VehicleEntity;

import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "immersive_aircraft_camera_zoom_addon", value = Dist.CLIENT)
public final class CameraZoomHud {
    /**
     * ARGB colors: the top byte is alpha, which withAlpha replaces and fade scales.
     */
    private static final int SHADOW = 0x78000000;
    private static final int GLASS = 0xBD081019;
    private static final int GLASS_HEADER = 0xC612202E;
    private static final int EDGE = 0x8A5E7283;
    private static final int TRACK = 0xA52A3B49;
    private static final int TEXT = 0xFFF3F8FC;
    private static final int MUTED = 0xFFA5B5C1;
    private static final int ACCENT = 0xFF62DDF5;

    private CameraZoomHud() {
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        GuiGraphics graphics = event.getGuiGraphics();
        DeltaTracker deltaTracker = event.getPartialTick();
        Minecraft client = Minecraft.getInstance();

        // The fade is read first so the panel is skipped when it is nearly invisible, at 0.01 or
        // less.
        float fadeAmount = (float) CameraZoomClient.getHudVisibility();
        if (CameraZoomClient.CONFIG == null
                || client.player == null
                || client.options.hideGui
                || client.options.getCameraType().isFirstPerson()
                || !CameraZoomClient.CONFIG.hudEnabled
                || fadeAmount <= 0.01F) {
            return;
        }

        VehicleEntity vehicle = CameraZoomClient.getVehicle(client);
        if (vehicle == null) {
            return;
        }

        // Both the base and total distances are floored at 0.5, so a base of 6 with an offset of
        // -8 shows 0.5m; the partial tick lets the offset move smoothly between ticks.
        double baseDistance = Math.max(0.5, vehicle.getZoom());
        double effectiveOffset = CameraZoomClient.getRenderedOffset(deltaTracker.getGameTimeDeltaPartialTick(false));
        double totalDistance = Math.max(0.5, baseDistance + effectiveOffset);
        double dynamicOffset = CameraZoomClient.getDynamicOffset();

        String title = Component.translatable("hud.immersive_aircraft_camera_zoom.camera").getString();
        // A dynamic offset above 0.04 in size shows as a signed value, so 1.23 gives +1.2;
        // otherwise the manual label is shown, and the same test picks the dot color below.
        String mode = Math.abs(dynamicOffset) > 0.04
                ? Component.translatable("hud.immersive_aircraft_camera_zoom.auto", String.format(Locale.ROOT, "%+.1f", dynamicOffset)).getString()
                : Component.translatable("hud.immersive_aircraft_camera_zoom.manual").getString();
        String preset = Component.translatable(CameraZoomClient.getHudLabelKey()).getString();
        String distance = String.format(Locale.ROOT, "%.1fm", totalDistance);

        // The wider of the two text rows plus 22 pixels of padding, but never less than 112.
        int width = Math.max(112, Math.max(client.font.width(title) + client.font.width(mode), client.font.width(preset) + client.font.width(distance)) + 22);
        int height = 30;
        ScreenPosition position = position(graphics, width, height);
        int x = position.x(), y = position.y();

        drawGlassPanel(graphics, x, y, width, height, fadeAmount);

        int statusColor = Math.abs(dynamicOffset) > 0.04 ? ACCENT : MUTED;
        drawStatusDot(graphics, x + 8, y + 7, statusColor, fadeAmount);
        graphics.drawString(client.font, title, x + 14, y + 4, fade(TEXT, fadeAmount), false);
        graphics.drawString(client.font, mode, x + width - 7 - client.font.width(mode), y + 4, fade(statusColor, fadeAmount), false);

        graphics.drawString(client.font, preset, x + 7, y + 16, fade(TEXT, fadeAmount), false);
        graphics.drawString(client.font, distance, x + width - 7 - client.font.width(distance), y + 16, fade(TEXT, fadeAmount), false);

        drawZoomRail(graphics, x + 7, y + 27, width - 14, fadeAmount);
    }

    /**
     * Maps offsets linearly across minimumOffset..maximumOffset: with a range of -8..24 and a
     * width of 98, a manual offset of 0 gives progress 0.25, so the handle is at x + round(97 *
     * 0.25) = x + 24.
     */
    private static void drawZoomRail(GuiGraphics graphics, int x, int y, int width, float fadeAmount) {
        graphics.fill(x, y, x + width, y + 1, fade(TRACK, fadeAmount));

        double range = CameraZoomClient.CONFIG.maximumOffset - CameraZoomClient.CONFIG.minimumOffset;
        double progress = progress(CameraZoomClient.getManualOffset(), range);
        int handleX = x + (int) Math.round((width - 1) * progress);
        // The filled part runs to handleX + 1, so it includes the handle's own column.
        graphics.fill(x, y, handleX + 1, y + 1, fade(withAlpha(ACCENT, 168), fadeAmount));

        double[] presets = {
                CameraZoomClient.CONFIG.closePreset,
                CameraZoomClient.CONFIG.standardPreset,
                CameraZoomClient.CONFIG.widePreset,
                CameraZoomClient.CONFIG.cinematicPreset
        };
        for (double preset : presets) {
            int markerX = x + (int) Math.round((width - 1) * progress(preset, range));
            graphics.fill(markerX, y - 1, markerX + 1, y + 2, fade(withAlpha(MUTED, 145), fadeAmount));
        }

        // The handle is drawn after the preset ticks so it stays on top where they overlap.
        graphics.fill(handleX - 1, y - 2, handleX + 2, y + 2, fade(ACCENT, fadeAmount));
        graphics.fill(handleX, y - 1, handleX + 1, y + 1, fade(TEXT, fadeAmount));
    }

    /**
     * A range near zero returns 0 instead of dividing by almost nothing; values outside the range
     * are held at 0 or 1.
     */
    private static double progress(double value, double range) {
        if (range <= 0.0001) {
            return 0.0;
        }
        return Math.max(0.0, Math.min(1.0, (value - CameraZoomClient.CONFIG.minimumOffset) / range));
    }

    /**
     * Draws the shadow 2 pixels down and right first, then the body, a header band above a
     * separator row at y + 13, edge lines with lowered alpha, and an accent strip along the top
     * left.
     */
    private static void drawGlassPanel(GuiGraphics graphics, int x, int y, int width, int height, float fadeAmount) {
        drawCutFill(graphics, x + 2, y + 2, width, height, fade(SHADOW, fadeAmount));
        drawCutFill(graphics, x, y, width, height, fade(GLASS, fadeAmount));
        graphics.fill(x + 2, y + 1, x + width - 2, y + 13, fade(GLASS_HEADER, fadeAmount));
        graphics.fill(x + 2, y + 13, x + width - 2, y + 14, fade(withAlpha(EDGE, 58), fadeAmount));

        graphics.fill(x + 3, y, x + width - 3, y + 1, fade(withAlpha(EDGE, 118), fadeAmount));
        graphics.fill(x + 4, y, x + 42, y + 1, fade(ACCENT, fadeAmount));
        graphics.fill(x + 1, y + 3, x + 2, y + height - 3, fade(withAlpha(EDGE, 72), fadeAmount));
        graphics.fill(x + width - 2, y + 3, x + width - 1, y + height - 3, fade(withAlpha(EDGE, 45), fadeAmount));
        graphics.fill(x + 3, y + height - 1, x + width - 3, y + height, fade(withAlpha(EDGE, 45), fadeAmount));
    }

    /**
     * Three overlapping rectangles make a shape with corners cut back diagonally; interior pixels
     * are covered by all three fills, so a translucent color ends up more opaque there than at the
     * cut border.
     */
    private static void drawCutFill(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        graphics.fill(x + 2, y, x + width - 2, y + height, color);
        graphics.fill(x, y + 2, x + width, y + height - 2, color);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, color);
    }

    /**
     * A faint plus-shaped halo 5 pixels across, a solid 3x3 core, and one bright center pixel.
     */
    private static void drawStatusDot(GuiGraphics graphics, int x, int y, int color, float fadeAmount) {
        graphics.fill(x - 2, y, x + 3, y + 1, fade(withAlpha(color, 42), fadeAmount));
        graphics.fill(x, y - 2, x + 1, y + 3, fade(withAlpha(color, 42), fadeAmount));
        graphics.fill(x - 1, y - 1, x + 2, y + 2, fade(color, fadeAmount));
        graphics.fill(x, y, x + 1, y + 1, fade(TEXT, fadeAmount));
    }

    /**
     * Left anchors measure hudOffsetX from the left edge, right anchors from the right edge, so a
     * positive value moves the panel inward; for example, with a GUI width of 480, a width of 112
     * and MIDDLE_RIGHT with offset 9, x = 359.
     */
    private static ScreenPosition position(GuiGraphics graphics, int width, int height) {
        int x = switch (CameraZoomClient.CONFIG.hudAnchor) {
            case TOP_LEFT, MIDDLE_LEFT, BOTTOM_LEFT -> CameraZoomClient.CONFIG.hudOffsetX;
            case TOP_RIGHT, MIDDLE_RIGHT, BOTTOM_RIGHT -> graphics.guiWidth() - width - CameraZoomClient.CONFIG.hudOffsetX;
            case TOP_CENTER, BOTTOM_CENTER -> graphics.guiWidth() / 2 - width / 2 + CameraZoomClient.CONFIG.hudOffsetX;
        };
        int y = switch (CameraZoomClient.CONFIG.hudAnchor) {
            case TOP_LEFT, TOP_RIGHT, TOP_CENTER -> CameraZoomClient.CONFIG.hudOffsetY;
            case MIDDLE_LEFT, MIDDLE_RIGHT -> graphics.guiHeight() / 2 - height / 2 + CameraZoomClient.CONFIG.hudOffsetY;
            case BOTTOM_LEFT, BOTTOM_RIGHT, BOTTOM_CENTER -> graphics.guiHeight() - height - CameraZoomClient.CONFIG.hudOffsetY;
        };
        // Keeps a 2-pixel margin; when the panel is wider than the screen minus 4, the outer max
        // makes x equal 2.
        x = Math.max(2, Math.min(graphics.guiWidth() - width - 2, x));
        y = Math.max(2, Math.min(graphics.guiHeight() - height - 2, y));
        return new ScreenPosition(x, y);
    }

    /**
     * Replaces the alpha byte, clamped to 0..255, and keeps the RGB bits.
     */
    private static int withAlpha(int color, int alpha) {
        return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0x00FFFFFF);
    }

    private static int fade(int color, float amount) {
        // The unsigned shift keeps alpha values of 128 and above positive; for example, 0xBD (189)
        // at amount 0.5 rounds 94.5 up to 95.
        int alpha = color >>> 24;
        int fadedAlpha = Math.max(0, Math.min(255, Math.round(alpha * amount)));
        return (fadedAlpha << 24) | (color & 0x00FFFFFF);
    }

    private record ScreenPosition(int x, int y) {}
}
