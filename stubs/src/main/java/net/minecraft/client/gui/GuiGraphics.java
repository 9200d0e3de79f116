// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

import java.util.ArrayList;
import java.util.List;

/** Draws nothing; keeps the text drawn in this frame so a run can print what the player sees. */
public class GuiGraphics {
    private final int width;
    private final int height;
    public final List<String> drawnText = new ArrayList<>();
    public int fills;

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills++;
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        drawnText.add(text);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void drawWordWrap(Font font, FormattedText text, int x, int y, int width, int color) {
        for (String line : font.splitLines(text.getString(), width)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    public int drawString(Font font, net.minecraft.util.FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.text(), x, y, color, shadow);
    }

    private final org.joml.Matrix3x2fStack pose = new org.joml.Matrix3x2fStack(16);

    /** The 2D transform stack of the newer host; transforms change nothing drawn here. */
    public org.joml.Matrix3x2fStack pose() {
        return pose;
    }

    /** Items drawn in this frame, as "item xN" strings. */
    public final List<String> drawnItems = new ArrayList<>();

    public void renderItem(net.minecraft.world.item.ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            drawnItems.add(stack.toString());
        }
    }

    public void renderItemDecorations(Font font, net.minecraft.world.item.ItemStack stack, int x, int y) {
    }

    /**
     * The stub clips nothing, so text drawn outside the scissor rectangle still goes into
     * drawnText, while Minecraft cuts it off until disableScissor.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
    }

    public void disableScissor() {
    }
}
