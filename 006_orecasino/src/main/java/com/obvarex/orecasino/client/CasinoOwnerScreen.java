/*
 * Draws a casino's owner panel, showing bank figures, bet limits and the wager currency, with
 * buttons that only send numeric ids to the server. update recomputes which buttons are visible
 * and enabled, once at init and then every tick, from values read off the menu. The screen keeps
 * no state beyond its buttons. Claim and open/close share one spot, and exactly one of them is
 * visible depending on whether the casino is claimed.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.CasinoOwnerMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class CasinoOwnerScreen extends CasinoPanelScreen<CasinoOwnerMenu> {
    /**
     * update recomputes enablement only for the buttons in currency and limits; deposit and
     * withdraw buttons are not kept and stay enabled.
     */
    private final List<CasinoButton> currency = new ArrayList<>(), limits = new ArrayList<>();
    private CasinoButton toggle, claim;

    public CasinoOwnerScreen(CasinoOwnerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        super.init();
        currency.clear();
        limits.clear();
        currency.add(button(12, 28, 24, Component.literal("<"), () -> send(7)));
        currency.add(button(268, 28, 24, Component.literal(">"), () -> send(8)));

        for (int i = 0; i < 3; i++) {
            int index = i;
            // Column i sends deposit id i and withdraw id 3 + i, labelled 16, 64 or the translated
            // all word, which is resolved once at init.
            String amount = i == 0 ? "16" : i == 1 ? "64" : text("all").getString();
            button(12 + i * 96, 112, 88, text("deposit", amount), () -> send(index));
            button(12 + i * 96, 136, 88, text("withdraw", amount), () -> send(3 + index));
        }

        // toggle and claim occupy the same bounds, and update shows one or the other.
        toggle = button(12, 160, 88, text("open"), () -> send(6));
        claim = button(12, 160, 88, text("claim"), () -> send(13));
        // Ids 9 and 10 flank the minimum label at x 132; ids 11 and 12 flank the maximum label at
        // x 228.
        limits.add(button(108, 160, 20, Component.literal("-"), () -> send(9)));
        limits.add(button(174, 160, 20, Component.literal("+"), () -> send(10)));
        limits.add(button(204, 160, 20, Component.literal("-"), () -> send(11)));
        limits.add(button(272, 160, 20, Component.literal("+"), () -> send(12)));
        update();
    }

    @Override
    public void containerTick() {
        super.containerTick();
        update();
    }

    private void update() {
        toggle.visible = menu.claimed();
        claim.visible = !menu.claimed();
        toggle.setMessage(text(menu.isOpen() ? "close" : "open"));

        for (CasinoButton button : currency) {
            // The currency can be switched only on a claimed, closed casino whose bank is 0.
            button.active = menu.claimed() && !menu.isOpen() && menu.bank() == 0;
        }
        for (CasinoButton button : limits) {
            button.active = menu.claimed() && !menu.isOpen();
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
        panel(g);
        g.renderItem(new ItemStack(menu.currency()), leftPos + 44, topPos + 30);
        line(g, menu.currency().getDescription(), 68, 34, TEXT);
        line(g, text("bank", menu.bank()), 12, 58, GOLD);
        line(g, text("reserved", menu.reserved()), 156, 58, MUTED);
        line(g, text("available", menu.available()), 12, 74, GREEN);
        line(g, text("balance", menu.inventoryBalance()), 156, 74, MUTED);
        line(g, text("profit", menu.profit()), 12, 94, TEXT);
        line(g, text("minimum", menu.minBet()), 132, 166, TEXT);
        line(g, text("maximum", menu.maxBet()), 228, 166, TEXT);
        line(g, text("accounting", menu.wagers(), menu.payouts()),
                12, 190, MUTED);
        line(g, text(menu.isOpen() ? "manage_hint_open" : "manage_hint_closed"),
                12, 206, MUTED);
    }
}
