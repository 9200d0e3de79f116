/*
 * Fixes the panel at 304 by 224 pixels and puts the casino prefix on every translation key. It
 * places buttons relative to the panel corner and forwards each click to the server as a menu
 * button id.
 */
package com.obvarex.orecasino.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Shared dark panel styling for Casino's custom block/game screens. */
public abstract class CasinoPanelScreen<T extends AbstractContainerMenu>
        extends AbstractContainerScreen<T> {
    protected static final int TEXT = 0xFFF1E0CC, MUTED = 0xFFB7AA93,
            GOLD = 0xFFE5BE70, GREEN = 0xFF8BC6A0, RED = 0xFFF2927D;
    protected CasinoPanelScreen(T menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // These are set before init, where AbstractContainerScreen centers leftPos and topPos from
        // these sizes.
        imageWidth = 304; imageHeight = 224;
    }

    protected Component text(String key, Object... args) {
        // Keys resolve under business.ore_casino., so text("bet", 5) looks up
        // business.ore_casino.bet with 5 as its argument.
        return Component.translatable("business.ore_casino." + key, args);
    }

    protected CasinoButton button(int x, int y, int width, Component text, Runnable action) {
        // x and y are panel offsets; each button is 20 pixels high and is registered for drawing
        // and input.
        return addRenderableWidget(new CasinoButton(leftPos + x, topPos + y,
                width, 20, text, action));
    }

    protected void send(int id) {
        // The id reaches the server copy of the menu through the vanilla container button packet,
        // so the screens here change no menu data themselves.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    protected void panel(GuiGraphics g) {
        int x = leftPos, y = topPos;
        // Draws a translucent shadow 2 pixels wide (3 at the bottom), then a frame, an inner fill
        // and a title bar, with the title cut to 280 pixels.
        g.fill(x - 2, y - 2, x + imageWidth + 2, y + imageHeight + 3, 0xA0000000);
        g.fill(x, y, x + imageWidth, y + imageHeight, 0xFF805C3B);
        g.fill(x + 1, y + 1, x + imageWidth - 1, y + imageHeight - 1, 0xFF33271F);
        g.fill(x + 4, y + 4, x + imageWidth - 4, y + 26, 0xFF4C3828);
        g.drawString(font, font.plainSubstrByWidth(title.getString(), 280),
                x + 12, y + 12, GOLD, false);
    }

    protected void line(GuiGraphics g, Component text, int x, int y, int color) {
        // Text is cut so it ends by x 292, 12 pixels inside the right edge: at x 156 it may take
        // 280 - 156 + 12 = 136 pixels.
        g.drawString(font, font.plainSubstrByWidth(text.getString(), 280 - x + 12),
                leftPos + x, topPos + y, color, false);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {}

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Tooltips are drawn after everything else so they appear above the widgets.
        renderTooltip(g, mouseX, mouseY);
    }
}
