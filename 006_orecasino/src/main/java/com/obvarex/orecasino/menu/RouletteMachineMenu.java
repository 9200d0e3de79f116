/*
 * Runs a roulette game inside a container menu. Button ids from the screen arrive in
 * clickMenuButton, which either edits the currency, the bet and the chosen colour option, or runs
 * a spin. Every value the screen reads lives in one ContainerData array registered as data slots,
 * and the public getters read it back: the selection, the wheel result, the payout, the balance,
 * the odds scale and the wager item. A spin takes the wager, picks one of the SEGMENTS, and may
 * force a loss through the balance config. It then pays out and refuses non-spin buttons until a
 * game-time lock passes.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoBalanceConfig;
import com.obvarex.orecasino.OreCasinoMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public final class RouletteMachineMenu extends AbstractContainerMenu {
    public static final int BUTTON_PREVIOUS_CURRENCY = 0;    
    
    public static final int BUTTON_NEXT_CURRENCY = 1;    
    public static final int BUTTON_DECREASE_BET = 2;    
    public static final int BUTTON_INCREASE_BET = 3;    
    public static final int BUTTON_PREVIOUS_OPTION = 4;    
    public static final int BUTTON_NEXT_OPTION = 5;    
    public static final int BUTTON_SPIN = 6;    
    public static final int BUTTON_SELECT_OPTION_BASE = 10;

    public static final int RESULT_IDLE = 0;    
    public static final int RESULT_LOSS = 1;    
    public static final int RESULT_WIN = 2;    
    public static final int RESULT_INSUFFICIENT = 3;

    /**
     * Wheel layout, where each entry is an index into OPTIONS: one option-2 segment first, then
     * nine option-0 and nine option-1 segments alternating, 19 in all. The segments counts in
     * OPTIONS match these tallies.
     */
    public static final int[] SEGMENTS = new int[]{2, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1};

    /**
     * Options are in the order that the selection index and SEGMENTS use; multiplier scales the
     * wager on a win, so green pays 18 times the bet for a 1-in-19 segment.
     */
    public static final Option[] OPTIONS = new Option[]{
            new Option(Items.REDSTONE, "gui.ore_casino.roulette.red", 2, 9, 0xFFFF5555),
            new Option(Items.COAL, "gui.ore_casino.roulette.black", 2, 9, 0xFF202020),
            new Option(Items.EMERALD, "gui.ore_casino.roulette.green", 18, 1, 0xFF4DDB78)
    };

    /**
     * Indices into the shared data array; DATA_SIZE must stay one past the highest index, because
     * both constructors and checkContainerDataCount size the array from it.
     */
    private static final int DATA_CURRENCY = 0;    
    private static final int DATA_BET = 1;    
    private static final int DATA_SELECTED_OPTION = 2;    
    private static final int DATA_WINNING_SEGMENT = 3;    
    private static final int DATA_RESULT = 4;    
    private static final int DATA_PAYOUT = 5;    
    private static final int DATA_SPIN_SEQUENCE = 6;    
    private static final int DATA_BALANCE = 7;    
    private static final int DATA_ODDS_SCALE = 8;    
    private static final int DATA_WAGER_ITEM_ID_LOW = 9;    
    private static final int DATA_WAGER_ITEM_ID_HIGH = 10;    
    private static final int DATA_SIZE = 11;
    
    private final Inventory playerInventory;    
    private final ContainerData data;    
    private final ContainerLevelAccess access;
    
    /**
     * Game time before which every button except spin is refused; this is per-menu state and is
     * not part of the synced data.
     */
    private long spinLockedUntil;

    /**
     * Uses a fresh all-zero data array and NULL level access, so stillValid passes without a block
     * check, and the odds scale, wager item and balance stay at zero here.
     */
    public RouletteMachineMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainerData(DATA_SIZE), ContainerLevelAccess.NULL);
    }

    /**
     * syncWagerItem must run before updateBalance, because the balance count reads the wager item
     * back out of the data slots.
     */
    public RouletteMachineMenu(int containerId, Inventory inventory, Level level, BlockPos pos) {
        this(containerId, inventory, new SimpleContainerData(DATA_SIZE), ContainerLevelAccess.create(level, pos));
        this.data.set(DATA_ODDS_SCALE, CasinoBalanceConfig.rouletteWinChanceScalePercent());
        syncWagerItem();
        updateBalance();
    }

    private RouletteMachineMenu(int containerId, Inventory inventory, ContainerData data, ContainerLevelAccess access) {
        super(OreCasinoMod.ROULETTE_MACHINE_MENU.get(), containerId);
        // Throws if the array holds fewer than DATA_SIZE values.
        checkContainerDataCount(data, DATA_SIZE);
        this.playerInventory = inventory;
        this.data = data;
        this.access = access;
        this.addDataSlots(data);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Direct picks use ids 10, 11 and 12 for the three options; they return early, so they
        // skip the updateBalance call that the switch path makes.
        if (id >= BUTTON_SELECT_OPTION_BASE && id < BUTTON_SELECT_OPTION_BASE + OPTIONS.length) {
            if (player.level().getGameTime() < spinLockedUntil) {
                return false;
            }

            this.data.set(DATA_SELECTED_OPTION, id - BUTTON_SELECT_OPTION_BASE);
            clearResult();
            this.broadcastChanges();
            return true;
        }

        // Spin gets past this check even while locked because spin applies the same lock test
        // itself; a locked spin still reaches the broadcast below and returns true.
        if (id != BUTTON_SPIN && player.level().getGameTime() < spinLockedUntil) {
            return false;
        }

        switch (id) {
            case BUTTON_PREVIOUS_CURRENCY -> changeCurrency(-1);
            case BUTTON_NEXT_CURRENCY -> changeCurrency(1);
            case BUTTON_DECREASE_BET -> changeBet(-1);
            case BUTTON_INCREASE_BET -> changeBet(1);
            case BUTTON_PREVIOUS_OPTION -> changeOption(-1);
            case BUTTON_NEXT_OPTION -> changeOption(1);
            case BUTTON_SPIN -> spin(player);
            default -> {
                return false;
            }
        }

        updateBalance();
        this.broadcastChanges();
        return true;
    }

    private void changeCurrency(int amount) {
        // floorMod wraps both ways, so stepping back from index 0 lands on the last wager item;
        // the item must then be re-synced, or wagerItem would keep returning the old one.
        this.data.set(DATA_CURRENCY, Math.floorMod(this.data.get(DATA_CURRENCY) + amount, CasinoWagers.itemCount()));
        syncWagerItem();
        clearResult();
    }

    private void syncWagerItem() {
        // The registry id is split into two 16-bit halves so it survives data slot syncing.
        int itemId = BuiltInRegistries.ITEM.getId(CasinoWagers.item(this.data.get(DATA_CURRENCY)));
        // For an id of 70000, low holds 4464 and high holds 1; wagerItem rebuilds 4464 | 1 << 16 =
        // 70000.
        this.data.set(DATA_WAGER_ITEM_ID_LOW, itemId & 0xFFFF);
        this.data.set(DATA_WAGER_ITEM_ID_HIGH, itemId >>> 16 & 0xFFFF);
    }

    private void changeBet(int amount) {
        this.data.set(DATA_BET, Math.floorMod(this.data.get(DATA_BET) + amount, CasinoWagers.AMOUNTS.length));
        clearResult();
    }

    private void changeOption(int amount) {
        this.data.set(DATA_SELECTED_OPTION, Math.floorMod(this.data.get(DATA_SELECTED_OPTION) + amount, OPTIONS.length));
        clearResult();
    }

    private void clearResult() {
        this.data.set(DATA_RESULT, RESULT_IDLE);
        this.data.set(DATA_PAYOUT, 0);
    }

    private void spin(Player player) {
        // Only the server side rolls and pays; a client-side call or a call during the lock leaves
        // the data untouched.
        if (player.level().isClientSide() || player.level().getGameTime() < spinLockedUntil) {
            return;
        }

        Item wagerItem = wagerItem();
        int wager = wagerAmount();
        // When take reports failure, the result shows insufficient funds and no lock is set, so
        // the player can change the bet and retry at once.
        if (!CasinoWagers.take(this.playerInventory, wagerItem, wager)) {
            this.data.set(DATA_RESULT, RESULT_INSUFFICIENT);
            this.data.set(DATA_PAYOUT, 0);
            return;
        }

        // Locks the non-spin buttons, and further spins, for 128 game ticks from now.
        this.spinLockedUntil = player.level().getGameTime() + 128L;
        int winningSegment = player.getRandom().nextInt(SEGMENTS.length);
        int winningOption = SEGMENTS[winningSegment];
        int selected = selectedOption();
        // A natural hit on the selected option can still become a loss when allowsWin returns
        // false for the configured scale; a miss is never turned into a win.
        if (winningOption == selected && !CasinoBalanceConfig.allowsWin(player.getRandom(), CasinoBalanceConfig.rouletteWinChanceScalePercent())) {
            winningSegment = rollLosingSegment(player, selected);
            winningOption = SEGMENTS[winningSegment];
        }
        // A win pays the wager times the option multiplier, so a bet of 4 on red gives back 8; a
        // loss gives nothing.
        int payout = winningOption == selected ? wager * OPTIONS[selected].multiplier() : 0;
        if (payout > 0) {
            CasinoWagers.give(player, wagerItem, payout);
        }

        this.data.set(DATA_WINNING_SEGMENT, winningSegment);
        this.data.set(DATA_RESULT, payout > 0 ? RESULT_WIN : RESULT_LOSS);
        this.data.set(DATA_PAYOUT, payout);
        // Adding one and masking off the sign bit keeps the counter non-negative, so it wraps from
        // Integer.MAX_VALUE to 0.
        this.data.set(DATA_SPIN_SEQUENCE, this.data.get(DATA_SPIN_SEQUENCE) + 1 & 0x7FFFFFFF);
        updateBalance();
    }

    /**
     * Redraws uniformly until the segment belongs to another option; every option has segments
     * besides its own, so the loop ends.
     */
    private static int rollLosingSegment(Player player, int selected) {
        int result;
        do {
            result = player.getRandom().nextInt(SEGMENTS.length);
        } while (SEGMENTS[result] == selected);
        return result;
    }

    /**
     * Counts the current wager item in the player's inventory; broadcastChanges calls this each
     * time, so inventory changes made elsewhere show up too.
     */
    private void updateBalance() {
        this.data.set(DATA_BALANCE, this.playerInventory.countItem(wagerItem()));
    }

    @Override
    public void broadcastChanges() {
        updateBalance();
        super.broadcastChanges();
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(this.access, player, OreCasinoMod.ROULETTE_MACHINE.get());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    public Item wagerItem() {
        int itemId = this.data.get(DATA_WAGER_ITEM_ID_LOW) & 0xFFFF
                | (this.data.get(DATA_WAGER_ITEM_ID_HIGH) & 0xFFFF) << 16;
        return BuiltInRegistries.ITEM.byId(itemId);
    }

    public int wagerAmount() {
        return CasinoWagers.amount(this.data.get(DATA_BET));
    }

    public int selectedOption() {
        // floorMod keeps an out-of-range synced value from indexing past OPTIONS, and
        // winningSegment does the same for SEGMENTS.
        return Math.floorMod(this.data.get(DATA_SELECTED_OPTION), OPTIONS.length);
    }

    public int winningSegment() {
        return Math.floorMod(this.data.get(DATA_WINNING_SEGMENT), SEGMENTS.length);
    }

    public int winningOption() {
        return SEGMENTS[winningSegment()];
    }

    public int result() {
        return this.data.get(DATA_RESULT);
    }

    public int payout() {
        return this.data.get(DATA_PAYOUT);
    }

    public int spinSequence() {
        return this.data.get(DATA_SPIN_SEQUENCE);
    }

    public int balance() {
        return this.data.get(DATA_BALANCE);
    }

    public int winChanceScalePercent() {
        return this.data.get(DATA_ODDS_SCALE);
    }

    public double optionChancePercent(int index) {
        Option option = OPTIONS[Math.floorMod(index, OPTIONS.length)];
        // Gives the share of wheel segments as a percent, scaled by the odds percentage. With a
        // scale of 100, red gives 9 * 100 / 19 ≈ 47.37 and green about 5.26; a scale of 50 halves
        // both.
        return (double) option.segments() * 100.0D / (double) SEGMENTS.length * (double) winChanceScalePercent() / 100.0D;
    }

    /**
     * segments is read only by optionChancePercent; the spin itself goes by SEGMENTS.
     */
    public record Option(Item item, String translationKey, int multiplier, int segments, int color) {
        public Component name() {
            return Component.translatable(this.translationKey);
        }
    }
}
