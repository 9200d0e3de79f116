/*
 * Client screen for a blackjack machine that replays, card by card, the hand state the menu
 * exposes, and sends the player's button presses back through the game mode. Each container tick
 * compares the menu's round sequence with the last one seen. When it changes, a new presentation
 * starts: tickCardPresentation moves one card at a time from the shoe to a hand, with a pause
 * after each. presentationBusy decides when that replay is still running. That decision holds back
 * the result text and sound and keeps the betting and deal controls disabled. Rendering draws only
 * the presented cards plus the one in flight, so totals and hands lag the menu until the animation
 * catches up.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.BlackjackMachineMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Dealer and player hands drawn here are limited by presentedDealerCards and presentedPlayerCards,
 * not by the menu's counts, so the animation alone decides what the player has seen.
 */
public final class BlackjackMachineScreen extends AbstractContainerScreen<BlackjackMachineMenu> {
    private static final int PANEL = -265676526;
    private static final int PANEL_LIGHT = -9944276;
    private static final int BORDER = -4949187;
    private static final int GOLD = -11174;
    private static final int TEXT = -2594;
    private static final int MUTED = -2702427;
    private static final int FELT = -15182789;
    private static final int FELT_DARK = -15846105;
    private static final int CARD = -725800;
    private static final int CARD_EDGE = -3489889;
    /**
     * Ticks a card spends sliding from the shoe to its slot; drawMovingCard divides by this to get
     * animation progress.
     */
    private static final int CARD_MOVE_TICKS = 10;
    /**
     * Idle ticks after each landed card and at round start before the first card moves.
     */
    private static final int CARD_PAUSE_TICKS = 3;

    private final List<CasinoButton> controls = new ArrayList<>();
    private CasinoButton previousCurrency;
    private CasinoButton nextCurrency;
    private CasinoButton decreaseBet;
    private CasinoButton increaseBet;
    private CasinoButton dealButton;
    private CasinoButton hitButton;
    private CasinoButton standButton;
    private CasinoButton doubleButton;
    /**
     * Starts at 0, so if the menu already reports a nonzero sequence on the first tick, that
     * round's cards are replayed from the start.
     */
    private int lastRoundSequence;
    /**
     * Result code currently shown, which may trail menu.result() while cards are still being
     * presented; 0 means nothing shown yet.
     */
    private int presentedResult = 0;
    private int presentedPlayerCards;
    private int presentedDealerCards;
    /**
     * Steps 0 to 3 of the opening deal; 4 means the opening deal is finished, which is why a
     * freshly opened screen with no new round is not busy.
     */
    private int initialDealStage = 4;
    private int cardMoveTicks;
    private int cardPauseTicks;
    /**
     * Card value in flight, or -1 for none or a face-down card, which drawCard skips.
     */
    private int movingCard = -1;
    private int movingCardIndex;
    private boolean movingToDealer;
    private boolean movingCardBack;
    private boolean movingReveal;
    private boolean dealerCardBack;
    private int screenTicks;

    /**
     * Fixed panel size: a 264-wide table panel, a 6-pixel gap and a 112-wide rules panel add up to
     * the 382 width. The inventory label is pushed far off the panel, and renderLabels draws
     * nothing anyway.
     */
    public BlackjackMachineScreen(BlackjackMachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 382;
        imageHeight = 236;
        inventoryLabelY = 1000;
    }

    /**
     * Rebuilds every button from leftPos and topPos, which super.init has just set. The list is
     * cleared first so a repeated init does not keep stale buttons.
     */
    @Override
    protected void init() {
        super.init();
        controls.clear();
        int x = leftPos;
        int y = topPos;
        // Currency and bet arrows sit in pairs at the left and right edges of the wager box; deal
        // shares the bottom row with hit, stand and double, and updateControls toggles which of
        // them are visible.
        previousCurrency = control(new CasinoButton(x + 14, y + 168, 20, 18,
                Component.literal("<"), () -> sendButton(BlackjackMachineMenu.BUTTON_PREVIOUS_CURRENCY)));
        nextCurrency = control(new CasinoButton(x + 230, y + 168, 20, 18,
                Component.literal(">"), () -> sendButton(BlackjackMachineMenu.BUTTON_NEXT_CURRENCY)));
        decreaseBet = control(new CasinoButton(x + 14, y + 189, 20, 18,
                Component.literal("-"), () -> sendButton(BlackjackMachineMenu.BUTTON_DECREASE_BET)));
        increaseBet = control(new CasinoButton(x + 230, y + 189, 20, 18,
                Component.literal("+"), () -> sendButton(BlackjackMachineMenu.BUTTON_INCREASE_BET)));
        dealButton = control(new CasinoButton(x + 77, y + 211, 110, 18,
                Component.translatable("gui.ore_casino.blackjack.deal"), () -> sendButton(BlackjackMachineMenu.BUTTON_DEAL)));
        hitButton = control(new CasinoButton(x + 14, y + 211, 68, 18,
                Component.translatable("gui.ore_casino.blackjack.hit"), () -> sendButton(BlackjackMachineMenu.BUTTON_HIT)));
        standButton = control(new CasinoButton(x + 90, y + 211, 76, 18,
                Component.translatable("gui.ore_casino.blackjack.stand"), () -> sendButton(BlackjackMachineMenu.BUTTON_STAND)));
        doubleButton = control(new CasinoButton(x + 174, y + 211, 76, 18,
                Component.translatable("gui.ore_casino.blackjack.double"), () -> sendButton(BlackjackMachineMenu.BUTTON_DOUBLE)));
        playSound(SoundEvents.VAULT_OPEN_SHUTTER, 0.4F, 1.1F);
        // Set button states now so the first frame does not show every control enabled before the
        // first tick.
        updateControls();
    }

    /**
     * Records the button in controls and registers it as a renderable widget, returning it so init
     * can keep a typed field.
     */
    private CasinoButton control(CasinoButton button) {
        controls.add(button);
        return addRenderableWidget(button);
    }

    /**
     * Sends the button id to the server-side menu through the game mode's inventory button
     * handler. The feedback sound plays locally right after, without waiting for the server to
     * accept the press. Does nothing if the client or game mode is not available.
     */
    private void sendButton(int id) {
        if (minecraft == null || minecraft.gameMode == null) {
            return;
        }
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        if (id == BlackjackMachineMenu.BUTTON_DEAL) {
            playSound(SoundEvents.BUNDLE_INSERT, 0.55F, 0.82F);
        } else if (id == BlackjackMachineMenu.BUTTON_STAND || id == BlackjackMachineMenu.BUTTON_DOUBLE) {
            playSound(SoundEvents.LEVER_CLICK, 0.55F, 0.95F);
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        screenTicks++;
        // A changed round sequence is the only trigger for restarting the presentation. The result
        // and controls are then updated against the freshly reset state in the same tick.
        if (menu.roundSequence() != lastRoundSequence) {
            lastRoundSequence = menu.roundSequence();
            beginRoundPresentation();
        }
        tickCardPresentation();
        updatePresentedResult();
        updateControls();
    }

    /**
     * Clears everything presented so far and restarts the opening deal at step 0. The pause is
     * primed so the first card waits CARD_PAUSE_TICKS before moving.
     */
    private void beginRoundPresentation() {
        presentedResult = 0;
        presentedPlayerCards = 0;
        presentedDealerCards = 0;
        dealerCardBack = false;
        initialDealStage = 0;
        cardMoveTicks = 0;
        cardPauseTicks = CARD_PAUSE_TICKS;
        movingCard = -1;
    }

    /**
     * Runs at most one step per tick, in a fixed order: an in-flight move, then the pause, then
     * the opening deal, then extra player cards, then dealer cards. Each earlier step returns, so
     * cards never overlap in flight.
     */
    private void tickCardPresentation() {
        if (cardMoveTicks > 0) {
            cardMoveTicks--;
            if (cardMoveTicks == 0) {
                finishCardMove();
            }
            return;
        }
        if (cardPauseTicks > 0) {
            cardPauseTicks--;
            return;
        }
        // Opening order is player card 0, dealer card 0, player card 1, then a face-down dealer
        // card at index 1. A stage whose card has not arrived from the menu yet returns without
        // advancing, so it retries next tick.
        if (initialDealStage < 4) {
            switch (initialDealStage) {
                case 0 -> {
                    if (menu.playerCardCount() > 0) {
                        startCardMove(false, false, false, 0, menu.playerCard(0));
                    } else {
                        return;
                    }
                }
                case 1 -> {
                    if (menu.dealerCardCount() > 0) {
                        startCardMove(true, false, false, 0, menu.dealerCard(0));
                    } else {
                        return;
                    }
                }
                case 2 -> {
                    if (menu.playerCardCount() > 1) {
                        startCardMove(false, false, false, 1, menu.playerCard(1));
                    } else {
                        return;
                    }
                }
                // The hole card is always sent face down with card value -1, whatever the menu
                // holds for dealer card 1.
                case 3 -> startCardMove(true, true, false, 1, -1);
            }
            initialDealStage++;
            return;
        }
        // Hits after the opening deal: each tick with no move running sends the next unpresented
        // player card. For example, menu count 3 and presented 2 sends index 2.
        if (presentedPlayerCards < menu.playerCardCount()) {
            int index = presentedPlayerCards;
            startCardMove(false, false, false, index, menu.playerCard(index));
            return;
        }
        // Dealer cards are only shown once the menu is in the dealer turn or the round is over.
        // The hole card is flipped first, as a reveal move to index 1, before the remaining dealer
        // cards follow in order.
        if (menu.state() == BlackjackMachineMenu.STATE_DEALER_TURN || menu.state() == BlackjackMachineMenu.STATE_ROUND_OVER) {
            if (dealerCardBack && menu.dealerCardCount() > 1) {
                startCardMove(true, false, true, 1, menu.dealerCard(1));
                return;
            }
            if (presentedDealerCards < menu.dealerCardCount()) {
                int index = presentedDealerCards;
                startCardMove(true, false, false, index, menu.dealerCard(index));
            }
        }
    }

    /**
     * Starting a move only records what is flying and where it lands. The hands change in
     * finishCardMove when the move count reaches zero.
     */
    private void startCardMove(boolean dealer, boolean cardBack, boolean reveal, int index, int card) {
        movingToDealer = dealer;
        movingCardBack = cardBack;
        movingReveal = reveal;
        movingCardIndex = index;
        movingCard = card;
        cardMoveTicks = CARD_MOVE_TICKS;
    }

    /**
     * Three outcomes: a face-down move only sets dealerCardBack and adds no presented card, a
     * reveal clears dealerCardBack and marks index 1 presented, and a plain move marks its index
     * presented. Math.max keeps counts from going down if an earlier index lands late.
     */
    private void finishCardMove() {
        if (movingCardBack) {
            dealerCardBack = true;
        } else if (movingToDealer) {
            if (movingReveal) {
                dealerCardBack = false;
            }
            presentedDealerCards = Math.max(presentedDealerCards, movingCardIndex + 1);
        } else {
            presentedPlayerCards = Math.max(presentedPlayerCards, movingCardIndex + 1);
        }
        // Reset the in-flight fields and start the pause before the next card. movingToDealer is
        // left as is so the landing sound below can use it for the dealer's lower pitch.
        movingCard = -1;
        movingCardBack = false;
        movingReveal = false;
        cardPauseTicks = CARD_PAUSE_TICKS;
        playSound(SoundEvents.ITEM_FRAME_ADD_ITEM, 0.58F, movingToDealer ? 0.88F : 1.02F);
    }

    /**
     * RESULT_NONE clears the shown result at once. Any other result is held until presentationBusy
     * is false, so a win is not announced before its cards land. RESULT_INSUFFICIENT skips that
     * wait. The sound plays only when the shown value changes, so it is not repeated each tick.
     */
    private void updatePresentedResult() {
        int serverResult = menu.result();
        if (serverResult == BlackjackMachineMenu.RESULT_NONE) {
            presentedResult = 0;
            return;
        }
        if (serverResult == BlackjackMachineMenu.RESULT_INSUFFICIENT || !presentationBusy()) {
            if (presentedResult != serverResult) {
                playResultSound(serverResult);
            }
            presentedResult = serverResult;
        }
    }

    /**
     * Busy while any move, pause or opening step is pending, or while player cards remain unshown.
     * Also busy for the whole dealer turn state, and after the round ends until the hole card is
     * flipped and every dealer card is shown.
     */
    private boolean presentationBusy() {
        if (cardMoveTicks > 0 || cardPauseTicks > 0 || initialDealStage < 4) {
            return true;
        }
        if (presentedPlayerCards < menu.playerCardCount()) {
            return true;
        }
        if (menu.state() == BlackjackMachineMenu.STATE_DEALER_TURN) {
            return true;
        }
        return menu.state() == BlackjackMachineMenu.STATE_ROUND_OVER
                && (dealerCardBack || presentedDealerCards < menu.dealerCardCount());
    }

    /**
     * Betting and deal controls need a state other than player turn or dealer turn, plus an idle
     * presentation. Hit, stand and double are only visible during the player's turn and are
     * disabled while a card is still moving.
     */
    private void updateControls() {
        boolean playing = menu.state() == BlackjackMachineMenu.STATE_PLAYER_TURN;
        boolean resolving = menu.state() == BlackjackMachineMenu.STATE_DEALER_TURN;
        boolean busy = presentationBusy();
        previousCurrency.active = !playing && !resolving && !busy;
        nextCurrency.active = !playing && !resolving && !busy;
        decreaseBet.active = !playing && !resolving && !busy;
        increaseBet.active = !playing && !resolving && !busy;
        dealButton.visible = !playing && !resolving && !busy;
        hitButton.visible = playing;
        standButton.visible = playing;
        doubleButton.visible = playing;
        hitButton.active = playing && !busy;
        standButton.active = playing && !busy;
        // Double's enabled state comes from menu.canDoubleDown rather than the playing flag used
        // for hit and stand.
        doubleButton.active = menu.canDoubleDown() && !busy;
    }

    /**
     * Result codes without their own case, such as a dealer win or bust, share the dispenser
     * failure sound.
     */
    private void playResultSound(int result) {
        switch (result) {
            case BlackjackMachineMenu.RESULT_BLACKJACK -> playSound(SoundEvents.PLAYER_LEVELUP, 0.9F, 1.18F);
            case BlackjackMachineMenu.RESULT_WIN -> playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.8F, 1.12F);
            case BlackjackMachineMenu.RESULT_PUSH -> playSound(SoundEvents.NOTE_BLOCK_BELL.value(), 0.6F, 0.9F);
            case BlackjackMachineMenu.RESULT_INSUFFICIENT -> playSound(SoundEvents.VAULT_INSERT_ITEM_FAIL, 0.65F, 1.0F);
            default -> playSound(SoundEvents.DISPENSER_FAIL, 0.5F, 0.92F);
        }
    }

    /**
     * Sounds play on the local player only, so nothing is heard if the player is not yet
     * available.
     */
    private void playSound(SoundEvent sound, float volume, float pitch) {
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.playSound(sound, volume, pitch);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Tooltips are drawn after the widgets and background so they appear on top.
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        // Two separate panels: the table at the left and, offset by 270, the rules column drawn by
        // drawRules.
        panel(graphics, x, y, 264, imageHeight);
        panel(graphics, x + 270, y, 112, imageHeight);
        graphics.fill(x + 8, y + 8, x + 256, y + 31, PANEL_LIGHT);
        graphics.fill(x + 10, y + 10, x + 254, y + 11, -5211576);
        graphics.fill(x + 8, y + 29, x + 256, y + 32, GOLD);
        graphics.drawString(font, title, x + 16, y + 15, TEXT, false);
        graphics.drawString(font, Component.literal("21"), x + 236, y + 15, GOLD, false);

        // A darker felt rectangle with a smaller lighter one inside forms the table's border.
        // Dealer labels sit above the player's, and each label's total counts only cards already
        // presented.
        graphics.fill(x + 9, y + 37, x + 255, y + 160, FELT_DARK);
        graphics.fill(x + 12, y + 40, x + 252, y + 157, FELT);
        drawTableArc(graphics, x, y);
        graphics.drawString(font, Component.translatable("gui.ore_casino.blackjack.dealer", visibleTotal(true)),
                x + 20, y + 43, MUTED, false);
        drawDealerHand(graphics, x + 20, y + 55);
        graphics.drawString(font, Component.translatable("gui.ore_casino.blackjack.player", visibleTotal(false)),
                x + 20, y + 99, TEXT, false);
        drawPlayerHand(graphics, x + 20, y + 111);
        // The moving card is drawn after both hands so it passes over cards already on the table.
        drawMovingCard(graphics, x, y, partialTick);
        drawResult(graphics, x + 132, y + 148);

        graphics.fill(x + 38, y + 165, x + 226, y + 208, -1340534258);
        graphics.fill(x + 39, y + 166, x + 225, y + 167, BORDER);
        // A new stack is built from the wager item every frame just for its icon.
        ItemStack wager = new ItemStack(menu.wagerItem());
        graphics.renderItem(wager, x + 45, y + 169);
        graphics.drawCenteredString(font, menu.wagerItem().getName(), x + 132, y + 172, TEXT);
        graphics.drawString(font, Component.translatable("gui.ore_casino.balance", menu.balance()),
                x + 45, y + 190, MUTED, false);
        Component bet = Component.translatable("gui.ore_casino.bet", menu.wagerAmount());
        // The bet text is right-aligned by subtracting its width from the right edge of the wager
        // box.
        graphics.drawString(font, bet, x + 218 - font.width(bet), y + 190, GOLD, false);
        drawRules(graphics, x + 270, y);
    }

    private void drawDealerHand(GuiGraphics graphics, int x, int y) {
        // At least two slots are assumed so the face-down card at index 1 lands where the revealed
        // card will later be drawn.
        int targetCount = Math.max(2, menu.dealerCardCount());
        for (int index = 0; index < presentedDealerCards; index++) {
            drawCard(graphics, x + cardOffset(index, targetCount), y, menu.dealerCard(index));
        }
        if (dealerCardBack) {
            drawCardBack(graphics, x + cardOffset(1, targetCount), y);
        }
    }

    private void drawPlayerHand(GuiGraphics graphics, int x, int y) {
        int targetCount = menu.playerCardCount();
        for (int index = 0; index < presentedPlayerCards; index++) {
            drawCard(graphics, x + cardOffset(index, targetCount), y, menu.playerCard(index));
        }
    }

    /**
     * Progress runs from 0 to 1 as cardMoveTicks falls from 10, using partialTick for smooth
     * frames. For example, 5 ticks left with partialTick 0 gives 0.5, which smoothstep leaves at
     * 0.5; 10 ticks left with partialTick 0.5 gives 0.05, eased to about 0.007.
     */
    private void drawMovingCard(GuiGraphics graphics, int x, int y, float partialTick) {
        if (cardMoveTicks <= 0) {
            return;
        }
        float progress = 1.0F - Math.max(0.0F, cardMoveTicks - partialTick) / CARD_MOVE_TICKS;
        // smoothstep easing
        progress = progress * progress * (3.0F - 2.0F * progress);
        // Cards leave from a fixed shoe point near the table's upper right and end at the same
        // slot drawDealerHand or drawPlayerHand will use for that index.
        int sourceX = x + 225;
        int sourceY = y + 51;
        int targetCount = movingToDealer ? Math.max(2, menu.dealerCardCount()) : menu.playerCardCount();
        int targetX = x + 20 + cardOffset(movingCardIndex, targetCount);
        int targetY = y + (movingToDealer ? 55 : 111);
        int cardX = Math.round(sourceX + (targetX - sourceX) * progress);
        int cardY = Math.round(sourceY + (targetY - sourceY) * progress);
        if (movingCardBack) {
            drawCardBack(graphics, cardX, cardY);
        } else {
            drawCard(graphics, cardX, cardY, movingCard);
        }
    }

    /**
     * Totals only the presented cards, skipping negative values, and leaves the counting to
     * BlackjackMachineMenu.handTotal. The dealer's total during play therefore covers the face-up
     * card only.
     */
    private int visibleTotal(boolean dealer) {
        List<Integer> cards = new ArrayList<>();
        int count = dealer ? presentedDealerCards : presentedPlayerCards;
        for (int index = 0; index < count; index++) {
            int card = dealer ? menu.dealerCard(index) : menu.playerCard(index);
            if (card >= 0) {
                cards.add(card);
            }
        }
        return BlackjackMachineMenu.handTotal(cards);
    }

    /**
     * Slots are 25 pixels apart, closing to 18 once a hand holds more than eight cards. For
     * example, index 3 of 9 cards sits at 54.
     */
    private static int cardOffset(int index, int count) {
        return index * (count > 8 ? 18 : 25);
    }

    /**
     * Negative values draw nothing. A card value holds rank as value mod 13 plus 1 and suit as
     * value divided by 13. For example, 27 gives rank 2 and suit 2, drawn as a red 2 of D.
     */
    private void drawCard(GuiGraphics graphics, int x, int y, int card) {
        if (card < 0) {
            return;
        }
        graphics.fill(x, y, x + 22, y + 34, -14411501);
        graphics.fill(x + 1, y + 1, x + 21, y + 33, CARD_EDGE);
        graphics.fill(x + 2, y + 2, x + 20, y + 32, CARD);
        int rank = card % 13 + 1;
        int suit = card / 13;
        boolean red = suit == 1 || suit == 2;
        int color = red ? -5167064 : -14343905;
        String rankText = switch (rank) {
            case 1 -> "A";
            case 11 -> "J";
            case 12 -> "Q";
            case 13 -> "K";
            default -> Integer.toString(rank);
        };
        String suitText = switch (suit) {
            case 0 -> "S";
            case 1 -> "H";
            case 2 -> "D";
            default -> "C";
        };
        graphics.drawString(font, rankText, x + 4, y + 4, color, false);
        graphics.drawCenteredString(font, suitText, x + 11, y + 19, color);
    }

    /**
     * The gold dot grid shifts 2 pixels on alternating rows, and the whole pattern flips every 8
     * screen ticks, so face-down cards shimmer.
     */
    private void drawCardBack(GuiGraphics graphics, int x, int y) {
        graphics.fill(x, y, x + 22, y + 34, -14411501);
        graphics.fill(x + 1, y + 1, x + 21, y + 33, CARD_EDGE);
        graphics.fill(x + 3, y + 3, x + 19, y + 31, -8773082);
        for (int row = 0; row < 5; row++) {
            int shift = ((row + screenTicks / 8) & 1);
            for (int column = 0; column < 3; column++) {
                int px = x + 5 + column * 5 + shift * 2;
                int py = y + 6 + row * 5;
                graphics.fill(px, py, px + 2, py + 2, GOLD);
            }
        }
    }

    /**
     * While the presentation is busy only the dealing text is shown, whatever result is stored.
     * Otherwise the presented result picks the text and color. With no result, the text depends on
     * whether it is the player's turn.
     */
    private void drawResult(GuiGraphics graphics, int centerX, int y) {
        if (presentationBusy()) {
            graphics.drawCenteredString(font, Component.translatable("gui.ore_casino.blackjack.dealing"),
                    centerX, y, GOLD);
            return;
        }
        Component result = switch (presentedResult) {
            case BlackjackMachineMenu.RESULT_BLACKJACK -> Component.translatable("gui.ore_casino.blackjack.blackjack", menu.payout());
            case BlackjackMachineMenu.RESULT_WIN -> Component.translatable("gui.ore_casino.blackjack.win", menu.payout());
            case BlackjackMachineMenu.RESULT_DEALER_WIN -> Component.translatable("gui.ore_casino.blackjack.dealer_win");
            case BlackjackMachineMenu.RESULT_PUSH -> Component.translatable("gui.ore_casino.blackjack.push", menu.payout());
            case BlackjackMachineMenu.RESULT_BUST -> Component.translatable("gui.ore_casino.blackjack.bust");
            case BlackjackMachineMenu.RESULT_INSUFFICIENT -> Component.translatable("gui.ore_casino.need_items");
            default -> menu.state() == BlackjackMachineMenu.STATE_PLAYER_TURN
                    ? Component.translatable("gui.ore_casino.blackjack.your_move")
                    : Component.translatable("gui.ore_casino.blackjack.ready");
        };
        int color = switch (presentedResult) {
            case BlackjackMachineMenu.RESULT_BLACKJACK -> GOLD;
            case BlackjackMachineMenu.RESULT_WIN -> -8395102;
            case BlackjackMachineMenu.RESULT_PUSH -> -7350529;
            case BlackjackMachineMenu.RESULT_INSUFFICIENT -> -34953;
            default -> MUTED;
        };
        graphics.drawCenteredString(font, result, centerX, y, color);
    }

    /**
     * Static payout table for the right-hand panel; its layout uses the same x + 56 center for
     * every line.
     */
    private void drawRules(GuiGraphics graphics, int x, int y) {
        graphics.fill(x + 7, y + 8, x + 105, y + 31, PANEL_LIGHT);
        graphics.fill(x + 7, y + 29, x + 105, y + 32, GOLD);
        graphics.drawCenteredString(font, Component.translatable("gui.ore_casino.blackjack.rules"), x + 56, y + 15, TEXT);

        graphics.drawCenteredString(font, Component.literal("BLACKJACK"), x + 56, y + 44, GOLD);
        graphics.drawCenteredString(font, Component.translatable("gui.ore_casino.blackjack.pays_blackjack"), x + 56, y + 58, MUTED);
        graphics.drawCenteredString(font, Component.literal("WIN"), x + 56, y + 82, -8395102);
        graphics.drawCenteredString(font, Component.translatable("gui.ore_casino.blackjack.pays_win"), x + 56, y + 96, MUTED);
        graphics.drawCenteredString(font, Component.literal("PUSH"), x + 56, y + 120, -7350529);
        graphics.drawCenteredString(font, Component.translatable("gui.ore_casino.blackjack.pays_push"), x + 56, y + 134, MUTED);

        graphics.fill(x + 11, y + 155, x + 101, y + 156, BORDER);
        graphics.drawCenteredString(font, Component.translatable("gui.ore_casino.blackjack.dealer_rule"), x + 56, y + 166, TEXT);
        graphics.drawCenteredString(font, Component.translatable("gui.ore_casino.blackjack.double_rule"), x + 56, y + 187, MUTED);
        graphics.drawCenteredString(font, Component.translatable("gui.ore_casino.server_random"), x + 56, y + 216, -6321292);
    }

    /**
     * Three stacked translucent strips, narrowing upward, draw an arc line between the dealer and
     * player areas.
     */
    private static void drawTableArc(GuiGraphics graphics, int x, int y) {
        graphics.fill(x + 37, y + 91, x + 227, y + 93, -2139572080);
        graphics.fill(x + 48, y + 88, x + 216, y + 90, 1350088848);
        graphics.fill(x + 62, y + 85, x + 202, y + 87, 813217936);
    }

    /**
     * Shared frame for both panels: an outer edge, a border inset by 1, the panel fill inset by 3,
     * and one-pixel highlight and shadow lines along the top and bottom inside.
     */
    private static void panel(GuiGraphics graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + height, -536870912);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, BORDER);
        graphics.fill(x + 3, y + 3, x + width - 3, y + height - 3, PANEL);
        graphics.fill(x + 4, y + 4, x + width - 4, y + 5, -8432076);
        graphics.fill(x + 4, y + height - 5, x + width - 4, y + height - 4, -15003637);
    }

    /**
     * Left empty so the default title and inventory labels are not drawn; renderBg draws the title
     * itself.
     */
    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {}
}
