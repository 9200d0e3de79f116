/*
 * Draws a table of the player's past rounds from the history menu's synced numbers. Each row shows
 * the bet, the amount returned and the net, coloured by the sign of the net, and a single button
 * asks the server to close the menu.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.CasinoHistoryMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class CasinoHistoryScreen extends CasinoPanelScreen<CasinoHistoryMenu> {
    public CasinoHistoryScreen(CasinoHistoryMenu menu, Inventory inventory, Component title) { super(menu, inventory, title); }
    /**
     * Button id 0 is the only id the history menu's server side accepts, and it closes the
     * container.
     */
    @Override protected void init() { super.init(); button(204, 196, 88, text("done"), () -> send(0)); }
    @Override protected void renderBg(GuiGraphics g, float partial, int x, int y) {
        panel(g);
        line(g, text("history_bet"), 44, 36, GOLD); line(g, text("history_returned"), 126, 36, GOLD); line(g, text("history_net"), 228, 36, GOLD);
        if (menu.count() == 0) line(g, text("history_empty"), 12, 64, MUTED);
        for (int i = 0; i < menu.count(); i++) {
            // Rows start at y 58 and step down 16 pixels. Net is payout minus wager, so a wager of
            // 10 with a payout of 25 gives +15 in green.
            int net = menu.payout(i) - menu.wager(i), yRow = 58 + i * 16;
            int color = net > 0 ? GREEN : net < 0 ? RED : MUTED;
            line(g, Component.literal((i + 1) + "."), 12, yRow, MUTED);
            line(g, Component.literal("" + menu.wager(i)), 44, yRow, color); line(g, Component.literal("" + menu.payout(i)), 126, yRow, color);
            // Only positive nets get an explicit plus. Negative values already carry their minus
            // sign, and zero prints plain.
            line(g, Component.literal((net > 0 ? "+" : "") + net), 228, yRow, color);
        }
        line(g, text("history_hint"), 12, 188, MUTED);
    }
}
