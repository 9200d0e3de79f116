/*
 * Runs a single client screen for four casino machine menus. It picks its layout, drawing and
 * button ids by testing which menu subclass it was opened with, and any menu that is not slot,
 * roulette or derby is cast to the blackjack menu. Buttons only send numeric ids to the server,
 * and every figure shown is read back from the menu's getters. A counter from the menu is polled
 * each tick. When the counter changes, a per-game countdown starts that animates the drawing and,
 * through updateControls, holds buttons disabled until it reaches zero, while the rules flag swaps
 * the play area for a text page.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.BlackjackMachineMenu;
import com.obvarex.orecasino.menu.CasinoBusinessMenu;
import com.obvarex.orecasino.menu.DerbyMachineMenu;
import com.obvarex.orecasino.menu.RouletteMachineMenu;
import com.obvarex.orecasino.menu.SlotMachineMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class CasinoGameScreen<T extends CasinoBusinessMenu> extends CasinoPanelScreen<T> {
    /**
     * These are the bet and choice buttons, which share visibility and enablement; play, manage,
     * collect and the blackjack buttons are each handled separately in updateControls.
     */
    private final List<CasinoButton> controls = new ArrayList<>();
    /**
     * hit, stand and doubled stay null unless the menu is blackjack, and updateControls uses hit
     * != null as that test.
     */
    private CasinoButton play, hit, stand, doubled, manage, collect;
    private boolean rules;
    /**
     * animation counts the ticks left in the current play animation; sequence is the last counter
     * value read from the menu.
     */
    private int animation, sequence;

    public CasinoGameScreen(T menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        super.init();
        // init runs again when the screen is resized, so the list is emptied before the new
        // buttons are added.
        controls.clear();
        button(12, 28, 56, text("game"), () -> { rules = false; updateControls(); });
        button(72, 28, 56, text("rules"), () -> { rules = true; updateControls(); });
        manage = button(232, 28, 60, text("manage"), () -> send(CasinoBusinessMenu.MANAGE));

        // These two flank the bet line drawn at x 44, y 142 and send ids 2 and 3.
        controls.add(button(12, 136, 24, Component.literal("-"), () -> send(2)));
        controls.add(button(140, 136, 24, Component.literal("+"), () -> send(3)));
        if (menu instanceof RouletteMachineMenu || menu instanceof DerbyMachineMenu) {
            // Choice buttons split a 280-pixel row with 4-pixel gaps: three roulette options get
            // (280 - 8) / 3 = 90 pixels each at x 12, 106 and 200, four derby racers get 67 each;
            // option i sends id 10 + i.
            int count = menu instanceof RouletteMachineMenu ? 3 : 4;
            int width = (280 - (count - 1) * 4) / count;
            for (int i = 0; i < count; i++) {
                int index = i;
                Component label = menu instanceof RouletteMachineMenu
                        ? RouletteMachineMenu.OPTIONS[i].name()
                        : DerbyMachineMenu.RACERS[i].name();
                controls.add(button(12 + i * (width + 4), 108, width, label,
                        () -> send(10 + index)));
            }
        }
        if (menu instanceof BlackjackMachineMenu) {
            // Blackjack puts deal in the play field beside hit, stand and double on one row; deal
            // is not in controls, so only the play rules in updateControls enable it.
            play = button(12, 164, 66, text("deal"), () -> send(BlackjackMachineMenu.BUTTON_DEAL));
            hit = button(82, 164, 66, text("hit"), () -> send(BlackjackMachineMenu.BUTTON_HIT));
            stand = button(152, 164, 66, text("stand"), () -> send(BlackjackMachineMenu.BUTTON_STAND));
            doubled = button(222, 164, 70, text("double"), () -> send(BlackjackMachineMenu.BUTTON_DOUBLE));
        } else {
            Component spin = text(menu instanceof DerbyMachineMenu ? "race" : "spin");
            // Slots send id 4 to play, roulette and derby send 6.
            play = button(176, 136, 116, spin, () -> send(
                    menu instanceof SlotMachineMenu ? 4 : 6));
        }
        collect = button(200, 196, 92, text("collect"), () -> send(CasinoBusinessMenu.COLLECT));
        // Taking the current counter here means a newly opened or resized screen does not replay
        // the last animation.
        sequence = sequence();
        updateControls();
    }

    /**
     * Reads the per-game counter that containerTick compares with its last seen value; only a
     * change matters, the value itself is never shown.
     */
    private int sequence() {
        if (menu instanceof SlotMachineMenu slotMenu) {
            return slotMenu.spinSequence();
        }
        if (menu instanceof RouletteMachineMenu rouletteMenu) {
            return rouletteMenu.spinSequence();
        }
        if (menu instanceof DerbyMachineMenu derbyMenu) {
            return derbyMenu.raceSequence();
        }
        return ((BlackjackMachineMenu) menu).roundSequence();
    }

    private Item currency() {
        if (menu instanceof SlotMachineMenu slotMenu) {
            return slotMenu.wagerItem();
        }
        if (menu instanceof RouletteMachineMenu rouletteMenu) {
            return rouletteMenu.wagerItem();
        }
        if (menu instanceof DerbyMachineMenu derbyMenu) {
            return derbyMenu.wagerItem();
        }
        return ((BlackjackMachineMenu) menu).wagerItem();
    }

    private int balance() {
        if (menu instanceof SlotMachineMenu slotMenu) {
            return slotMenu.balance();
        }
        if (menu instanceof RouletteMachineMenu rouletteMenu) {
            return rouletteMenu.balance();
        }
        if (menu instanceof DerbyMachineMenu derbyMenu) {
            return derbyMenu.balance();
        }
        return ((BlackjackMachineMenu) menu).balance();
    }

    @Override
    public void containerTick() {
        super.containerTick();
        // A changed counter starts the countdown at 34 ticks for slots, 40 for blackjack, 60 for
        // roulette or 128 for derby, and plays a lever click once.
        int next = sequence();
        if (next != sequence) {
            animation = menu instanceof SlotMachineMenu ? 34
                    : menu instanceof BlackjackMachineMenu ? 40
                    : menu instanceof RouletteMachineMenu ? 60 : 128;
            sequence = next;
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(
                    SoundEvents.LEVER_CLICK, 0.85F));
        }
        // Counts down once per tick and stops at zero, which updateControls and the draw methods
        // treat as idle.
        if (animation > 0) animation--;
        // Runs every tick because menu state, balance and readiness come from the menu and can
        // change without any click on this screen.
        updateControls();
    }

    private void updateControls() {
        // During the player's or dealer's turn, bet, choice, play and manage buttons stay disabled
        // until the round leaves those states.
        boolean blackjackTurn = menu instanceof BlackjackMachineMenu blackjackMenu
                && (blackjackMenu.state() == BlackjackMachineMenu.STATE_PLAYER_TURN || blackjackMenu.state() == BlackjackMachineMenu.STATE_DEALER_TURN);
        for (CasinoButton button : controls) {
            button.visible = !rules;
            button.active = animation == 0 && !blackjackTurn;
        }
        play.visible = !rules;
        // Play also needs the menu's ready flag and enough currency: with balance 10 and wager 16
        // it stays disabled, and renderBg shows no_items when status is 0.
        play.active = animation == 0 && !blackjackTurn && menu.ready()
                && balance() >= menu.wagerAmount();
        // manage and collect ignore the rules flag, so they stay on screen on the rules page too.
        manage.visible = menu.canManage();
        manage.active = !blackjackTurn;
        collect.visible = menu.owed() > 0;
        if (hit != null) {
            BlackjackMachineMenu blackjackMenu = (BlackjackMachineMenu) menu;
            hit.visible = stand.visible = doubled.visible = !rules;
            // Hit and stand work only on the player's turn once the animation ends; double also
            // needs the menu's canDoubleDown.
            hit.active = stand.active = animation == 0 && blackjackMenu.state() == BlackjackMachineMenu.STATE_PLAYER_TURN;
            doubled.active = hit.active && blackjackMenu.canDoubleDown();
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
        panel(g);
        // Rules mode draws only the panel and the rules text, skipping the bet, balance and status
        // lines.
        if (rules) {
            drawRules(g);
            return;
        }

        g.fill(leftPos + 12, topPos + 52, leftPos + 292, topPos + 132, 0xFF244B3A);
        if (menu instanceof SlotMachineMenu slotMenu) {
            drawSlots(g, slotMenu);
        } else if (menu instanceof RouletteMachineMenu rouletteMenu) {
            drawRoulette(g, rouletteMenu);
        } else if (menu instanceof DerbyMachineMenu derbyMenu) {
            drawDerby(g, derbyMenu);
        } else {
            drawBlackjack(g, (BlackjackMachineMenu) menu);
        }

        line(g, text("bet", menu.wagerAmount()), 44, 142, TEXT);
        // Blackjack's action row fills y 164 to 184, so its balance line moves down to 188.
        int y = menu instanceof BlackjackMachineMenu ? 188 : 168;
        g.renderItem(new ItemStack(currency()), leftPos + 12, topPos + y - 4);
        line(g, text("balance", balance()), 32, y, MUTED);

        // Status 0 with too little balance shows no_items instead of status.0; any amount owed
        // replaces either text, while the color still follows status alone.
        Component status = balance() < menu.wagerAmount()
                && menu.status() == 0
                ? text("no_items")
                : text("status." + menu.status());
        if (menu.owed() > 0) {
            status = text("owed", menu.owed());
        }
        line(g, status, 12, 204,
                menu.status() == 0 ? GREEN : GOLD);
        // Blackjack prints its own result in drawBlackjack, and result() reads only the other
        // three menus.
        if (!(menu instanceof BlackjackMachineMenu)) {
            line(g, result(), 12, 186, TEXT);
        }
    }

    private Component result() {
        int result;
        int payout;
        if (menu instanceof SlotMachineMenu slotMenu) {
            result = slotMenu.result();
            payout = slotMenu.payout();
        } else if (menu instanceof RouletteMachineMenu rouletteMenu) {
            result = rouletteMenu.result();
            payout = rouletteMenu.payout();
        } else {
            DerbyMachineMenu derbyMenu = (DerbyMachineMenu) menu;
            result = derbyMenu.result();
            payout = derbyMenu.payout();
        }
        // The outcome stays hidden behind playing until the countdown ends, and a result of 0
        // shows the choose_bet prompt instead.
        if (animation > 0) return text("playing");
        if (result == 0) return text("choose_bet");
        return payout > 0 ? text("returned", payout) : text("no_win");
    }

    private void drawSlots(GuiGraphics g, SlotMachineMenu slotMenu) {
        for (int i = 0; i < 3; i++) {
            int x = leftPos + 24 + i * 88;
            g.fill(x, topPos + 62, x + 80, topPos + 120, 0xFF9D7B4E);
            g.fill(x + 2, topPos + 64, x + 78, topPos + 118, 0xFFE6DECA);
            // While spinning, each reel steps one symbol every 3 ticks, offset by 2 per reel; at
            // animation 30 the reels show indices 10, 12 and 14 modulo the symbol count. Idle
            // reels show the menu's stored reel.
            int reel = animation > 0
                    ? (animation / 3 + i * 2) % SlotMachineMenu.SYMBOLS.length
                    : slotMenu.reel(i);
            g.renderItem(new ItemStack(SlotMachineMenu.SYMBOLS[reel].item()), x + 32, topPos + 78);
            g.drawCenteredString(font, "x" + SlotMachineMenu.SYMBOLS[reel].multiplier(),
                    x + 40, topPos + 102, 0xFF463629);
        }
    }

    private void drawRoulette(GuiGraphics g, RouletteMachineMenu rouletteMenu) {
        int cx = leftPos + 52, cy = topPos + 78, r = 22;
        // Spinning turns the disc at a steady 0.2 radians per tick, 12 radians at the 60-tick
        // start; once idle it jumps to a resting angle of winningSegment steps of 2π/19, plus a
        // quarter turn toward the marker above the centre and a fixed offset.
        double rotation = animation > 0
                ? animation * 0.20D
                : -rouletteMenu.winningSegment() * Math.PI * 2 / 19D
                - Math.PI / 2 - 0.16534698176788384D;
        // Paints the disc one pixel at a time, skipping points outside radius 22.
        for (int y = -r; y <= r; y++) {
            for (int x = -r; x <= r; x++) {
                if (x * x + y * y > r * r) continue;
                double angle = Math.atan2(y, x) - rotation;
                // Wraps the angle into 0 to 2π so that scaling by 19 / 2π gives a SEGMENTS index
                // from 0 to 18.
                angle -= Math.floor(angle / (Math.PI * 2)) * Math.PI * 2;
                int option = RouletteMachineMenu.SEGMENTS[(int) (angle * 19D / (Math.PI * 2))];
                // Segment values 0 and 1 each get their own color; every other value shares a
                // third.
                int color = option == 0 ? 0xFFA64C3D : option == 1 ? 0xFF202B27 : 0xFF559568;
                g.fill(cx + x, cy + y, cx + x + 1, cy + y + 1, color);
            }
        }
        // Small GOLD marker just above the disc's top edge.
        g.fill(cx - 2, cy - r - 2, cx + 3, cy - r + 3, GOLD);
        line(g, text("selected", RouletteMachineMenu.OPTIONS[rouletteMenu.selectedOption()].name()),
                88, 60, TEXT);
        line(g, text("return", RouletteMachineMenu.OPTIONS[rouletteMenu.selectedOption()].multiplier()),
                88, 78, GOLD);
        line(g, animation > 0 ? text("playing")
                        : text("landed", RouletteMachineMenu.OPTIONS[rouletteMenu.winningOption()].name()),
                88, 92, MUTED);
    }

    private void drawDerby(GuiGraphics g, DerbyMachineMenu derbyMenu) {
        for (int i = 0; i < 4; i++) {
            int y = topPos + 56 + i * 12;
            g.fill(leftPos + 16, y + 7, leftPos + 286, y + 8, 0xFF627567);
            // Racers stay at the start while sequence is 0, sit at their final place when idle,
            // and otherwise advance linearly over the 128-tick derby countdown.
            float progress = sequence == 0 ? 0F : animation == 0 ? 1F
                    : (128 - animation) / 128F;
            // Non-winners are scaled by 0.67 plus 0.065 per lane, from 0.67 to 0.865, so they
            // finish short of the winner; halfway, lane 1 reaches 0.5 * 0.735 = 0.3675, or 87 of
            // 238 pixels.
            if (i != derbyMenu.winner()) progress *= 0.67F + i * 0.065F;
            int x = leftPos + 20 + (int) (progress * 238F);
            g.renderItem(new ItemStack(DerbyMachineMenu.RACERS[i].item()), x, y - 2);
            // Lane numbers start at 1, and the selected racer's number is drawn in GOLD.
            g.drawString(font, "" + (i + 1), leftPos + 16, y,
                    i == derbyMenu.selectedRacer() ? GOLD : MUTED, false);
        }
    }

    private void drawBlackjack(GuiGraphics g, BlackjackMachineMenu blackjackMenu) {
        line(g, text("dealer", blackjackMenu.dealerTotal()), 16, 56, MUTED);
        line(g, text("you", blackjackMenu.playerTotal()), 16, 94, TEXT);
        for (int i = 0; i < blackjackMenu.dealerCardCount(); i++) {
            card(g, blackjackMenu.dealerCard(i), 16 + i * 24, 68);
        }
        // On the player's turn a face-down card is drawn at the second dealer slot, x 40 = 16 +
        // 24, over whatever the loop drew there.
        if (blackjackMenu.state() == BlackjackMachineMenu.STATE_PLAYER_TURN) {
            card(g, -1, 40, 68);
        }
        for (int i = 0; i < blackjackMenu.playerCardCount(); i++) {
            card(g, blackjackMenu.playerCard(i), 16 + i * 24, 106);
        }
        // The result text and payout appear only once the round is over.
        if (blackjackMenu.state() == BlackjackMachineMenu.STATE_ROUND_OVER) {
            line(g, text("blackjack_result." + blackjackMenu.result(),
                    blackjackMenu.payout()), 176, 142, GOLD);
        }
    }

    /**
     * Draws one 22 by 23 card; a negative value draws a face-down back with a question mark.
     */
    private void card(GuiGraphics g, int card, int x, int y) {
        g.fill(leftPos + x, topPos + y, leftPos + x + 22, topPos + y + 23,
                card < 0 ? 0xFF8D6146 : 0xFFE6DECA);
        if (card < 0) {
            g.drawString(font, "?", leftPos + x + 8, topPos + y + 7, GOLD, false);
            return;
        }
        // Cards count 13 ranks per suit: card 25 gives rank 25 % 13 + 1 = 13, shown as K, and suit
        // 25 / 13 = 1, shown as H; suits 1 and 2 share one text color, 0 and 3 the other.
        int rank = card % 13 + 1;
        int suit = card / 13;
        String face = rank == 1 ? "A" : rank == 11 ? "J"
                : rank == 12 ? "Q" : rank == 13 ? "K" : rank + "";
        int color = suit == 1 || suit == 2 ? 0xFF943E36 : 0xFF263B31;
        g.drawString(font, face, leftPos + x + 3, topPos + y + 3, color, false);
        g.drawString(font, new String[]{"S", "H", "D", "C"}[suit],
                leftPos + x + 12, topPos + y + 12, color, false);
    }

    private void drawRules(GuiGraphics g) {
        // Rule text starts at y 60, and each wrapped part moves down 13 pixels.
        int y = 60;
        List<Component> lines = new ArrayList<>();
        lines.add(text("rules_returns"));
        if (menu instanceof SlotMachineMenu slotMenu) {
            lines.add(text("pair"));
            for (SlotMachineMenu.Symbol symbol : SlotMachineMenu.SYMBOLS) {
                lines.add(text("triple", symbol.name(), symbol.multiplier()));
            }
            lines.add(text("win_scale", slotMenu.winChanceScalePercent()));
        } else if (menu instanceof RouletteMachineMenu rouletteMenu) {
            for (int i = 0; i < 3; i++) {
                // Chances use Locale.ROOT with one decimal, so the separator is always a point;
                // 47.368 prints as 47.4.
                lines.add(text("chance_return", RouletteMachineMenu.OPTIONS[i].name(),
                        String.format(Locale.ROOT, "%.1f", rouletteMenu.optionChancePercent(i)),
                        RouletteMachineMenu.OPTIONS[i].multiplier()));
            }
        } else if (menu instanceof DerbyMachineMenu derbyMenu) {
            for (int i = 0; i < 4; i++) {
                lines.add(text("chance_return", DerbyMachineMenu.RACERS[i].name(),
                        String.format(Locale.ROOT, "%.1f", derbyMenu.racerChancePercent(i)),
                        DerbyMachineMenu.RACERS[i].multiplier()));
            }
        } else {
            lines.add(text("blackjack_rules.0"));
            lines.add(text("blackjack_rules.1"));
            lines.add(text("blackjack_rules.2"));
            lines.add(text("blackjack_rules.3"));
        }
        for (Component value : lines) {
            // Each translated line is wrapped to 280 pixels, the panel's inner text width.
            for (FormattedCharSequence part : font.split(value, 280)) {
                g.drawString(font, part, leftPos + 12, topPos + y, MUTED, false);
                y += 13;
            }
        }
    }
}
