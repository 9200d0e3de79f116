/*
 * Draws a button as two stacked fills, a one-pixel border and an inner box, with a centred label.
 * Inactive and hovered states get their own colours.
 */
package com.obvarex.orecasino.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** The flat button every casino screen uses: a dark box with a centred label that runs an action when pressed. */
public final class CasinoButton extends Button {
    public CasinoButton(int x, int y, int width, int height, Component message, Runnable action) {
        // The Runnable is wrapped as the press handler, and the Button argument is ignored.
        super(x, y, width, height, message, button -> action.run());
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // An inactive button never shows the hover colour, even with the mouse over it.
        boolean hovered = active && isMouseOver(mouseX, mouseY);
        graphics.fill(getX(), getY(), getX() + width, getY() + height, active ? 0xFF805C3B : 0xFF4C3828);
        graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, hovered ? 0xFF6B4A30 : 0xFF33271F);
        var font = net.minecraft.client.Minecraft.getInstance().font;
        // (height - 8) / 2 centres an 8-pixel label, so a 20-high button draws its text 6 pixels
        // down.
        graphics.drawCenteredString(font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2, active ? 0xFFF1E0CC : 0xFF8A7D6B);
    }
}
