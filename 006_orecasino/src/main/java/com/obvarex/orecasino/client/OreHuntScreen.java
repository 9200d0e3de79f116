/*
 * Client screen for the ore hunt game, which toggles between a game view and a rules text page.
 * Its buttons send ids for tiles, risk choices, bet steps, start and cash out to the menu.
 * update() rebuilds every button's visibility, enablement and label from the menu's synced data.
 * containerTick compares the menu's sequence counter with the last value seen, plays one sound
 * when it has moved, and then refreshes the buttons on every tick. Tile icons are drawn after the
 * normal render so revealed emeralds and TNT sit on top of the buttons.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.OreHuntRules;
import com.obvarex.orecasino.menu.CasinoBusinessMenu;
import com.obvarex.orecasino.menu.OreHuntMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class OreHuntScreen extends CasinoPanelScreen<OreHuntMenu> {
    /**
     * tiles keeps the board buttons in index order, so button i matches bit i of the revealed and
     * board masks. options holds the three risk buttons first, then minus and plus, and update()
     * relies on that order.
     */
    private final List<CasinoButton> tiles = new ArrayList<>(), options = new ArrayList<>();
    private CasinoButton start, cash, manage, history, sound;
    /**
     * When true, the rules text is shown and every game control is hidden.
     */
    private boolean rules;
    /**
     * Last sequence value seen from the menu, used to notice server-side changes between ticks.
     */
    private int sequence;

    public OreHuntScreen(OreHuntMenu menu, Inventory inventory, Component title) { super(menu, inventory, title); }

    @Override protected void init() {
        super.init();
        // init runs again on resize, so the lists are emptied before the new buttons are added.
        tiles.clear();
        options.clear();
        button(12, 28, 48, text("game"), () -> { rules = false; update(); });
        button(64, 28, 48, text("rules"), () -> { rules = true; update(); });
        history = button(116, 28, 58, text("history"), () -> send(CasinoBusinessMenu.HISTORY));
        sound = button(178, 28, 50, text("volume", CasinoSoundSettings.volume()), () -> { CasinoSoundSettings.cycle(); update(); });
        manage = button(232, 28, 60, text("manage"), () -> send(CasinoBusinessMenu.MANAGE));

        for (int i = 0; i < OreHuntRules.TILES; i++) {
            int tile = i;
            // Tiles form a 4-column grid of 22-pixel buttons on a 24-pixel pitch. Tile 5, for
            // example, lands in column 1, row 1, at offset (36, 80).
            tiles.add(addRenderableWidget(new CasinoButton(leftPos + 12 + i % 4 * 24, topPos + 56 + i / 4 * 24, 22, 22, Component.literal("?"), () -> send(OreHuntMenu.TILE_BASE + tile))));
        }
        for (int i = 0; i < 3; i++) {
            int risk = i;
            // Risk i sends RISK_BASE + i, so the third option sends 12.
            options.add(button(116 + i * 59, 144, 55, text("tnt_count", OreHuntRules.MINES[i]), () -> send(OreHuntMenu.RISK_BASE + risk)));
        }
        // Ids 2 and 3 step the bet index down and up on the server.
        options.add(button(12, 164, 24, Component.literal("-"), () -> send(2)));
        options.add(button(84, 164, 24, Component.literal("+"), () -> send(3)));
        start = button(116, 168, 84, text("start"), () -> send(OreHuntMenu.START));
        cash = button(204, 168, 88, text("cash_out"), () -> send(OreHuntMenu.CASH_OUT));
        // Taking the current counter here keeps a sound from playing on the first tick after the
        // screen opens.
        sequence = menu.sequence();
        update();
    }

    private void update() {
        boolean active = menu.state() == OreHuntMenu.ACTIVE;
        for (int i = 0; i < tiles.size(); i++) {
            CasinoButton b = tiles.get(i);
            // A tile counts as known if its bit is revealed, or once the state is COLLECTED or
            // TNT, when the whole board is shown.
            int bit = 1 << i; boolean known = (menu.revealedMask() & bit) != 0 || menu.state() >= OreHuntMenu.COLLECTED;
            // Known tiles read X for TNT and + for safe, using the board mask that the menu fills
            // in when a round settles.
            b.visible = !rules; b.active = active && !known; b.setMessage(Component.literal(known ? (menu.boardAfterRound() & bit) != 0 ? "X" : "+" : "?"));
        }
        for (CasinoButton b : options) { b.visible = !rules; b.active = !active; }
        // This runs after the loop above, which would otherwise re-enable it. It also disables the
        // risk already chosen, so the three buttons behave as a selector.
        for (int i = 0; i < 3; i++) options.get(i).active = !active && menu.risk() != i;
        start.visible = cash.visible = !rules;
        // Start needs no active round, a ready menu, and a balance that covers the wager.
        start.active = !active && menu.ready() && menu.balance() >= menu.wagerAmount(); cash.active = active;
        manage.visible = menu.canManage(); manage.active = history.active = !active; sound.setMessage(text("volume", CasinoSoundSettings.volume()));
    }

    @Override public void containerTick() {
        super.containerTick();
        if (sequence != menu.sequence()) {
            // TNT plays the extinguish sound and COLLECTED the orb pickup. Anything else, such as
            // a safe reveal or a bet or risk change, plays stone breaking.
            CasinoSoundSettings.play(menu.state() == OreHuntMenu.TNT ? SoundEvents.FIRE_EXTINGUISH
                : menu.state() == OreHuntMenu.COLLECTED ? SoundEvents.EXPERIENCE_ORB_PICKUP
                : SoundEvents.STONE_BREAK, 1.0F);
            sequence = menu.sequence();
        }
        update();
    }

    @Override protected void renderBg(GuiGraphics g, float partial, int x, int y) {
        panel(g);
        if (rules) {
            int row = 58;
            // Five rules paragraphs, each with the house edge filled in and wrapped to 280 pixels,
            // stack at 12-pixel line spacing from y 58.
            for (int i = 0; i < 5; i++) for (var line : font.split(text("ore_rules." + i, menu.edge()), 280)) { g.drawString(font, line, leftPos + 12, topPos + row, MUTED, false); row += 12; }
            return;
        }
        // Number of revealed tiles, used below for the odds that the next pick is safe.
        int count = Integer.bitCount(menu.revealedMask());
        // The label switches from the running return to the returned amount once the round has
        // ended.
        line(g, text("tnt_count", menu.mines()), 116, 58, GOLD); line(g, text(menu.state() >= OreHuntMenu.COLLECTED ? "ore_returned" : "ore_return", menu.currentReturn()), 116, 76, GREEN);
        if (menu.state() == OreHuntMenu.IDLE || menu.state() == OreHuntMenu.ACTIVE) {
            line(g, text("ore_next", menu.nextReturn()), 116, 94, TEXT);
            line(g, text("ore_chance", String.format(Locale.ROOT, "%.1f", OreHuntRules.nextSafeChance(menu.mines(), count))), 116, 112, MUTED);
        } else {
            line(g, text(menu.state() == OreHuntMenu.TNT ? "ore_tnt" : "ore_collected"), 116, 104, menu.state() == OreHuntMenu.TNT ? RED : GREEN);
            // Net is the final return minus the wager. A TNT hit on a wager of 10 shows -10 in
            // red.
            int net = menu.currentReturn() - menu.wagerAmount(); line(g, text("ore_net", net > 0 ? "+" + net : "" + net), 116, 118, net > 0 ? GREEN : net < 0 ? RED : MUTED);
        }
        line(g, text("ore_cap"), 116, 130, MUTED);
        line(g, text("bet", menu.wagerAmount()), 40, 170, TEXT); g.renderItem(new ItemStack(menu.wagerItem()), leftPos + 12, topPos + 194);
        line(g, text("balance", menu.balance()), 32, 198, MUTED);
        // Footer priority: a leave warning during a round, then any owed amount, then "no items"
        // when the balance is short with status 0, and otherwise the status text.
        if (menu.state() == OreHuntMenu.ACTIVE) line(g, text("ore_leave"), 12, 212, MUTED);
        else if (menu.owed() > 0) line(g, text("owed", menu.owed()), 12, 212, GOLD);
        else line(g, menu.balance() < menu.wagerAmount() && menu.status() == 0 ? text("no_items") : text("status." + menu.status()), 12, 212, MUTED);
    }

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        // Icons are drawn after super.render so they cover the buttons. The extra 3-pixel offset
        // centres a 16-pixel item in a 22-pixel tile.
        if (rules) return;
        for (int i = 0; i < OreHuntRules.TILES; i++)
            if ((menu.revealedMask() & (1 << i)) != 0 || menu.state() >= OreHuntMenu.COLLECTED) {
                boolean tnt = (menu.boardAfterRound() & (1 << i)) != 0;
                g.renderItem(new ItemStack(tnt ? Items.TNT : Items.EMERALD), leftPos + 15 + i % 4 * 24, topPos + 59 + i / 4 * 24);
            }
    }
}
