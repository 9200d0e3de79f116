/*
 * Runs a server-side blackjack round inside a container menu and mirrors every visible value into
 * a ContainerData array, which the client screen reads back through the public getters.
 * clickMenuButton routes each button by round state: bet and currency setup when ready or over,
 * hit/stand/double on the player's turn, and nothing on the dealer's turn. After a stand,
 * broadcastChanges steps the dealer one card at a time on game-time delays, then
 * settleDealerResult compares totals and settle pays out and ends the round. Stakes are taken from
 * and paid into the player's inventory through CasinoWagers. The deck and both hands exist only on
 * the server instance.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoMachineBlockEntity;
import com.obvarex.orecasino.OreCasinoMod;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class BlackjackMachineMenu extends AbstractContainerMenu {
    public static final int BUTTON_PREVIOUS_CURRENCY = 0;
    public static final int BUTTON_NEXT_CURRENCY = 1;
    public static final int BUTTON_DECREASE_BET = 2;
    public static final int BUTTON_INCREASE_BET = 3;
    public static final int BUTTON_DEAL = 4;
    public static final int BUTTON_HIT = 5;
    public static final int BUTTON_STAND = 6;
    public static final int BUTTON_DOUBLE = 7;

    public static final int STATE_READY = 0;
    public static final int STATE_PLAYER_TURN = 1;
    public static final int STATE_DEALER_TURN = 2;
    public static final int STATE_ROUND_OVER = 3;

    public static final int RESULT_NONE = 0;
    public static final int RESULT_BLACKJACK = 1;
    public static final int RESULT_WIN = 2;
    public static final int RESULT_DEALER_WIN = 3;
    public static final int RESULT_PUSH = 4;
    public static final int RESULT_BUST = 5;
    public static final int RESULT_INSUFFICIENT = 6;

    /**
     * Hand size limit. It sizes both card slot ranges, hit stands rather than going past it, and
     * the dealer stops drawing at it. That bounds a round to 22 draws, well within the 52-card
     * deck.
     */
    public static final int MAX_CARDS = 11;

    private static final int DATA_CURRENCY = 0;
    private static final int DATA_BET = 1;
    private static final int DATA_STATE = 2;
    private static final int DATA_RESULT = 3;
    private static final int DATA_PAYOUT = 4;
    private static final int DATA_BALANCE = 5;
    private static final int DATA_ROUND_SEQUENCE = 6;
    private static final int DATA_PLAYER_COUNT = 7;
    private static final int DATA_DEALER_COUNT = 8;
    private static final int DATA_PLAYER_TOTAL = 9;
    private static final int DATA_DEALER_TOTAL = 10;
    /**
     * The wager item's registry id is split into two 16-bit halves across these slots, so each
     * slot carries no more than 16 bits of it to the client.
     */
    private static final int DATA_WAGER_ITEM_ID_LOW = 11;
    private static final int DATA_WAGER_ITEM_ID_HIGH = 12;
    /**
     * Player cards fill slots 13 to 23 and dealer cards fill 24 to 34, so DATA_SIZE is 35.
     */
    private static final int DATA_PLAYER_CARDS = 13;
    private static final int DATA_DEALER_CARDS = DATA_PLAYER_CARDS + MAX_CARDS;
    private static final int DATA_SIZE = DATA_DEALER_CARDS + MAX_CARDS;

    private final Inventory playerInventory;
    private final ContainerData data;
    private final ContainerLevelAccess access;
    /**
     * Shuffled fresh on every deal. draw reads it in order through deckIndex, and deckIndex is
     * reset by shuffle.
     */
    private final List<Integer> deck = new ArrayList<>(52);
    private final List<Integer> playerCards = new ArrayList<>();
    private final List<Integer> dealerCards = new ArrayList<>();
    private int deckIndex;
    /**
     * The stake and item locked in for the current round. doubleDown doubles roundWager, and
     * settle pays in roundWagerItem even if the displayed currency is different.
     */
    private int roundWager;
    private Item roundWagerItem;
    /**
     * Game ticks before which player-turn buttons are rejected, and the tick at which the dealer
     * may next act.
     */
    private long actionLockedUntil;
    private long nextDealerActionTime;

    /**
     * Client-side construction. The data starts blank and is filled by slot syncing, and NULL
     * access makes machine() empty.
     */
    public BlackjackMachineMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainerData(DATA_SIZE), ContainerLevelAccess.NULL);
    }

    public BlackjackMachineMenu(int containerId, Inventory inventory, Level level, BlockPos pos) {
        this(containerId, inventory, new SimpleContainerData(DATA_SIZE), ContainerLevelAccess.create(level, pos));
        // Fills the wager item and balance slots at once, so the first sync already carries them.
        syncWagerItem();
        updateBalance();
    }

    private BlackjackMachineMenu(int containerId, Inventory inventory, ContainerData data, ContainerLevelAccess access) {
        super(OreCasinoMod.BLACKJACK_MACHINE_MENU.get(), containerId);
        checkContainerDataCount(data, DATA_SIZE);
        this.playerInventory = inventory;
        this.data = data;
        this.access = access;
        addDataSlots(data);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // On the client the click is accepted without changes. The server applies it and syncs the
        // resulting data back.
        if (player.level().isClientSide()) {
            return true;
        }

        if (state() == STATE_PLAYER_TURN) {
            // Blocks hit/stand/double for a short time after a deal or a card, using the lock set
            // by those actions.
            if (player.level().getGameTime() < actionLockedUntil) {
                return false;
            }

            switch (id) {
                case BUTTON_HIT -> hit(player);
                case BUTTON_STAND -> stand(player);
                case BUTTON_DOUBLE -> doubleDown(player);
                default -> {
                    return false;
                }
            }
        } else if (state() == STATE_DEALER_TURN) {
            return false;
        } else {
            switch (id) {
                case BUTTON_PREVIOUS_CURRENCY -> changeCurrency(-1);
                case BUTTON_NEXT_CURRENCY -> changeCurrency(1);
                case BUTTON_DECREASE_BET -> changeBet(-1);
                case BUTTON_INCREASE_BET -> changeBet(1);
                case BUTTON_DEAL -> deal(player);
                default -> {
                    return false;
                }
            }
        }

        // The inventory may have changed, so the balance is re-read before pushing.
        // broadcastChanges also gives the dealer a chance to act.
        updateBalance();
        broadcastChanges();
        return true;
    }

    private void changeCurrency(int amount) {
        // floorMod wraps in both directions. For example, with 3 currencies, index 0 moved by -1
        // becomes 2.
        data.set(DATA_CURRENCY, Math.floorMod(data.get(DATA_CURRENCY) + amount, CasinoWagers.itemCount()));
        syncWagerItem();
        resetResult();
    }

    private void changeBet(int amount) {
        data.set(DATA_BET, Math.floorMod(data.get(DATA_BET) + amount, CasinoWagers.AMOUNTS.length));
        resetResult();
    }

    /**
     * Clears the shown hands and result. This is only reached from setup buttons, so it never
     * discards a round in progress.
     */
    private void resetResult() {
        data.set(DATA_STATE, STATE_READY);
        data.set(DATA_RESULT, RESULT_NONE);
        data.set(DATA_PAYOUT, 0);
        playerCards.clear();
        dealerCards.clear();
        syncHands(true);
    }

    /**
     * Example: id 70000 is stored as low 4464 (70000 & 0xFFFF) and high 1 (70000 >>> 16).
     */
    private void syncWagerItem() {
        int itemId = BuiltInRegistries.ITEM.getId(CasinoWagers.item(data.get(DATA_CURRENCY)));
        data.set(DATA_WAGER_ITEM_ID_LOW, itemId & 0xFFFF);
        data.set(DATA_WAGER_ITEM_ID_HIGH, itemId >>> 16 & 0xFFFF);
    }

    private void deal(Player player) {
        Item selectedItem = wagerItem();
        int selectedWager = wagerAmount();
        // The stake is taken before anything else. On failure the state and hands stay as they
        // were, and only the result shows insufficient funds.
        if (!CasinoWagers.take(playerInventory, selectedItem, selectedWager)) {
            data.set(DATA_RESULT, RESULT_INSUFFICIENT);
            data.set(DATA_PAYOUT, 0);
            return;
        }

        roundWagerItem = selectedItem;
        roundWager = selectedWager;
        // A 40-tick lock before the first player action.
        actionLockedUntil = player.level().getGameTime() + 40;
        shuffle(player);
        playerCards.clear();
        dealerCards.clear();
        playerCards.add(draw());
        dealerCards.add(draw());
        playerCards.add(draw());
        dealerCards.add(draw());
        data.set(DATA_RESULT, RESULT_NONE);
        data.set(DATA_PAYOUT, 0);
        // A bumped counter lets the client notice a new round. Masking keeps it non-negative when
        // it wraps.
        data.set(DATA_ROUND_SEQUENCE, data.get(DATA_ROUND_SEQUENCE) + 1 & 0x7FFFFFFF);

        boolean playerBlackjack = isBlackjack(playerCards);
        boolean dealerBlackjack = isBlackjack(dealerCards);
        // A natural 21 on either side settles immediately. The blackjack payout includes the
        // stake: a wager of 10 pays 25, and 5 pays 12 because of integer division.
        if (playerBlackjack || dealerBlackjack) {
            if (playerBlackjack && dealerBlackjack) {
                settle(RESULT_PUSH, roundWager);
            } else if (playerBlackjack) {
                settle(RESULT_BLACKJACK, roundWager * 5 / 2);
            } else {
                settle(RESULT_DEALER_WIN, 0);
            }
            return;
        }

        // No natural: play passes to the player, with only the dealer's first card shown.
        data.set(DATA_STATE, STATE_PLAYER_TURN);
        syncHands(false);
    }

    private void hit(Player player) {
        // A full hand cannot take another card, so the hit is treated as a stand.
        if (playerCards.size() >= MAX_CARDS) {
            stand(player);
            return;
        }

        data.set(DATA_RESULT, RESULT_NONE);
        actionLockedUntil = player.level().getGameTime() + 12;
        playerCards.add(draw());
        int total = handTotal(playerCards);
        // A bust loses at once without the dealer playing. Exactly 21 stands automatically.
        if (total > 21) {
            settle(RESULT_BUST, 0);
        } else if (total == 21) {
            stand(player);
        } else {
            syncHands(false);
        }
    }

    private void doubleDown(Player player) {
        // Doubling is only allowed on the first two cards. The null check covers a menu where no
        // round has been dealt.
        if (playerCards.size() != 2 || roundWagerItem == null) {
            return;
        }
        // Takes a second stake equal to the current one. If that fails, the round stays on the
        // player's turn, and only the result slot reports it.
        if (!CasinoWagers.take(playerInventory, roundWagerItem, roundWager)) {
            data.set(DATA_RESULT, RESULT_INSUFFICIENT);
            data.set(DATA_PAYOUT, 0);
            syncHands(false);
            return;
        }

        data.set(DATA_RESULT, RESULT_NONE);
        actionLockedUntil = player.level().getGameTime() + 12;
        // Doubling roundWager makes the later win payout of roundWager * 2 return both stakes plus
        // winnings.
        roundWager *= 2;
        playerCards.add(draw());
        if (handTotal(playerCards) > 21) {
            // After doubling, the player gets exactly one card and then either busts or stands.
            settle(RESULT_BUST, 0);
        } else {
            stand(player);
        }
    }

    private void stand(Player player) {
        // Reveals the dealer's hidden card and schedules the first dealer action 14 ticks later.
        data.set(DATA_STATE, STATE_DEALER_TURN);
        data.set(DATA_RESULT, RESULT_NONE);
        syncHands(true);
        nextDealerActionTime = player.level().getGameTime() + 14;
    }

    private void advanceDealer(Player player) {
        // Called on every server broadcast, but it acts only during the dealer's turn and once the
        // scheduled tick has passed.
        if (state() != STATE_DEALER_TURN || player.level().getGameTime() < nextDealerActionTime) {
            return;
        }

        // One card per step, 14 ticks apart, until the dealer reaches 17 or more. When the dealer
        // stops, the loop in settleDealerResult draws nothing further.
        if (handTotal(dealerCards) < 17 && dealerCards.size() < MAX_CARDS) {
            dealerCards.add(draw());
            syncHands(true);
            nextDealerActionTime = player.level().getGameTime() + 14;
            return;
        }

        settleDealerResult();
    }

    private void settleDealerResult() {
        // Draws all remaining dealer cards at once. This matters when removed settles a round
        // still on the player's turn or partway through the dealer's.
        while (handTotal(dealerCards) < 17 && dealerCards.size() < MAX_CARDS) {
            dealerCards.add(draw());
        }

        int playerTotal = handTotal(playerCards);
        int dealerTotal = handTotal(dealerCards);
        // The player never arrives here bust, because busts settle in hit or doubleDown. A win
        // pays twice the stake (10 pays 20) and a push returns the stake.
        if (dealerTotal > 21 || playerTotal > dealerTotal) {
            settle(RESULT_WIN, roundWager * 2);
        } else if (playerTotal == dealerTotal) {
            settle(RESULT_PUSH, roundWager);
        } else {
            settle(RESULT_DEALER_WIN, 0);
        }
    }

    private void settle(int result, int payout) {
        // The payout includes any returned stake. Zero gives nothing, and the null item check
        // covers a round that was never dealt.
        if (payout > 0 && roundWagerItem != null) {
            CasinoWagers.give(playerInventory.player, roundWagerItem, payout);
        }
        data.set(DATA_STATE, STATE_ROUND_OVER);
        data.set(DATA_RESULT, result);
        data.set(DATA_PAYOUT, payout);
        syncHands(true);
    }

    /**
     * Resets the deck to cards 0 to 51, then does a Fisher–Yates shuffle using the player's random
     * source.
     */
    private void shuffle(Player player) {
        deck.clear();
        for (int card = 0; card < 52; card++) {
            deck.add(card);
        }
        for (int index = deck.size() - 1; index > 0; index--) {
            int swapIndex = player.getRandom().nextInt(index + 1);
            int card = deck.get(index);
            deck.set(index, deck.get(swapIndex));
            deck.set(swapIndex, card);
        }
        deckIndex = 0;
    }

    private int draw() {
        return deck.get(deckIndex++);
    }

    private void syncHands(boolean revealDealer) {
        data.set(DATA_PLAYER_COUNT, playerCards.size());
        // Hidden mode exposes at most the dealer's first card and its value alone, so the hole
        // card never reaches the client before the stand.
        data.set(DATA_DEALER_COUNT, revealDealer ? dealerCards.size() : Math.min(1, dealerCards.size()));
        data.set(DATA_PLAYER_TOTAL, handTotal(playerCards));
        data.set(DATA_DEALER_TOTAL, revealDealer ? handTotal(dealerCards) : visibleDealerTotal());
        for (int index = 0; index < MAX_CARDS; index++) {
            // Cards are stored plus one so that 0 marks an empty slot. Slots past the hand's size
            // are zeroed so cards from earlier rounds are cleared.
            data.set(DATA_PLAYER_CARDS + index, index < playerCards.size() ? playerCards.get(index) + 1 : 0);
            data.set(DATA_DEALER_CARDS + index, revealDealer && index < dealerCards.size()
                    ? dealerCards.get(index) + 1
                    : index == 0 && !dealerCards.isEmpty() ? dealerCards.get(0) + 1 : 0);
        }
    }

    private int visibleDealerTotal() {
        // Totals the up card alone, so an ace up card shows 11.
        return dealerCards.isEmpty() ? 0 : handTotal(List.of(dealerCards.get(0)));
    }

    /**
     * A card's rank is card % 13 + 1. Rank 1 is an ace, and ranks 11 to 13 count as 10. Each ace
     * first counts 11, then drops to 1 while the total exceeds 21. For example, A, A, 9 starts at
     * 31, becomes 21 after one reduction, and stays there.
     */
    public static int handTotal(List<Integer> cards) {
        int total = 0;
        int aces = 0;
        for (int card : cards) {
            int rank = card % 13 + 1;
            if (rank == 1) {
                aces++;
                total += 11;
            } else {
                total += Math.min(rank, 10);
            }
        }
        while (total > 21 && aces-- > 0) {
            total -= 10;
        }
        return total;
    }

    private static boolean isBlackjack(List<Integer> cards) {
        // Blackjack means exactly two cards totalling 21, so a three-card 21 does not count.
        return cards.size() == 2 && handTotal(cards) == 21;
    }

    private void updateBalance() {
        data.set(DATA_BALANCE, playerInventory.countItem(wagerItem()));
    }

    @Override
    public void broadcastChanges() {
        if (!playerInventory.player.level().isClientSide()) {
            advanceDealer(playerInventory.player);
        }
        updateBalance();
        super.broadcastChanges();
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, OreCasinoMod.BLACKJACK_MACHINE.get());
    }

    @Override
    public void removed(Player player) {
        // Closing mid-round finishes the dealer's hand and settles at once, so any payout is given
        // before the menu goes away.
        if (!player.level().isClientSide() && (state() == STATE_PLAYER_TURN || state() == STATE_DEALER_TURN)) {
            settleDealerResult();
        }
        super.removed(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    /** The machine this menu is open on; empty on the client. */
    public CasinoMachineBlockEntity machine() {
        return access.evaluate((level, pos) -> level.getBlockEntity(pos) instanceof CasinoMachineBlockEntity machine ? machine : null).orElse(null);
    }

    /** Blackjack takes and pays its stakes in the inventory, so it never holds a round on the machine's bank. */
    public UUID roundId() {
        return null;
    }

    public Item wagerItem() {
        // Reverses the split done in syncWagerItem by masking each half and shifting the high half
        // back up.
        int itemId = data.get(DATA_WAGER_ITEM_ID_LOW) & 0xFFFF | (data.get(DATA_WAGER_ITEM_ID_HIGH) & 0xFFFF) << 16;
        return BuiltInRegistries.ITEM.byId(itemId);
    }

    public int wagerAmount() {
        return CasinoWagers.amount(data.get(DATA_BET));
    }

    public int state() {
        return data.get(DATA_STATE);
    }

    public int result() {
        return data.get(DATA_RESULT);
    }

    public int payout() {
        return data.get(DATA_PAYOUT);
    }

    public int balance() {
        return data.get(DATA_BALANCE);
    }

    public int roundSequence() {
        return data.get(DATA_ROUND_SEQUENCE);
    }

    public int playerCardCount() {
        // The clamp keeps client loops inside the 11 card slots.
        return Math.min(MAX_CARDS, data.get(DATA_PLAYER_COUNT));
    }

    public int dealerCardCount() {
        return Math.min(MAX_CARDS, data.get(DATA_DEALER_COUNT));
    }

    public int playerCard(int index) {
        // Returns -1 for an empty slot, undoing the plus-one encoding.
        return data.get(DATA_PLAYER_CARDS + index) - 1;
    }

    public int dealerCard(int index) {
        return data.get(DATA_DEALER_CARDS + index) - 1;
    }

    public int playerTotal() {
        return data.get(DATA_PLAYER_TOTAL);
    }

    public int dealerTotal() {
        return data.get(DATA_DEALER_TOTAL);
    }

    public boolean canDoubleDown() {
        // A client-side check that compares the balance with the currently selected bet amount.
        return state() == STATE_PLAYER_TURN && playerCardCount() == 2 && balance() >= wagerAmount();
    }
}
