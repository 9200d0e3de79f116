/*
 * Runs a three-reel slot game in a container menu. clickMenuButton turns screen button ids into
 * currency or bet changes or a spin, and every value the screen shows sits in one ContainerData
 * array registered as data slots. A spin takes the wager and draws each reel from the weighted
 * SYMBOLS table. It may force a losing layout through the balance config, then pays a triple or
 * pair prize and records the reels, result and payout for the getters. After a paid spin, non-spin
 * buttons are refused until a game-time lock passes.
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

public final class SlotMachineMenu extends AbstractContainerMenu {
    public static final int BUTTON_PREVIOUS_CURRENCY = 0;    
    
    public static final int BUTTON_NEXT_CURRENCY = 1;    
    public static final int BUTTON_DECREASE_BET = 2;    
    public static final int BUTTON_INCREASE_BET = 3;    
    public static final int BUTTON_SPIN = 4;

    public static final int RESULT_IDLE = 0;    
    public static final int RESULT_LOSS = 1;    
    public static final int RESULT_PAIR = 2;    
    public static final int RESULT_TRIPLE = 3;    
    public static final int RESULT_INSUFFICIENT = 4;
    
    /**
     * Positions in the synced data array; DATA_SIZE is the array length, one past the last index,
     * and both constructors rely on it.
     */
    private static final int DATA_CURRENCY = 0;    
    private static final int DATA_BET = 1;    
    private static final int DATA_REEL_ONE = 2;    
    private static final int DATA_REEL_TWO = 3;    
    private static final int DATA_REEL_THREE = 4;    
    private static final int DATA_RESULT = 5;    
    private static final int DATA_PAYOUT = 6;    
    private static final int DATA_SPIN_SEQUENCE = 7;    
    private static final int DATA_BALANCE = 8;    
    private static final int DATA_ODDS_SCALE = 9;    
    private static final int DATA_WAGER_ITEM_ID_LOW = 10;    
    private static final int DATA_WAGER_ITEM_ID_HIGH = 11;    
    private static final int DATA_SIZE = 12;

    /**
     * Symbols appear in reel index order. weight sets how often roll picks each one out of a total
     * of 100, and multiplier applies only to three of a kind, so three totems on a wager of 2 pay
     * 60. label and rarity are plain text, separate from name().
     */
    public static final Symbol[] SYMBOLS = new Symbol[]{
            new Symbol(Items.APPLE, 26, 3, 0xFFD7D7D7, "Apple", "Common"),
            new Symbol(Items.BREAD, 22, 4, 0xFFD7D7D7, "Bread", "Common"),
            new Symbol(Items.SLIME_BALL, 18, 5, 0xFF55FF55, "Slimeball", "Uncommon"),
            new Symbol(Items.ENDER_PEARL, 14, 7, 0xFF55FFFF, "Ender Pearl", "Rare"),
            new Symbol(Items.BLAZE_ROD, 10, 10, 0xFFFFAA00, "Blaze Rod", "Epic"),
            new Symbol(Items.GOLDEN_APPLE, 7, 15, 0xFFFF55FF, "Golden Apple", "Mythic"),
            new Symbol(Items.TOTEM_OF_UNDYING, 3, 30, 0xFFFFFF55, "Totem", "Legendary")
    };

    private final Inventory playerInventory;    
    private final ContainerData data;    
    private final ContainerLevelAccess access;
    
    /**
     * Game time until which currency and bet buttons are refused and spin returns early; it is
     * held only by this menu instance.
     */
    private long spinLockedUntil;

    /**
     * Leaves every data value at zero and uses NULL access, so stillValid succeeds without
     * checking a block; no config value or wager item is loaded.
     */
    public SlotMachineMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainerData(DATA_SIZE), ContainerLevelAccess.NULL);
    }

    /**
     * syncWagerItem has to come before updateBalance, since the balance is counted for the item
     * decoded from the data slots.
     */
    public SlotMachineMenu(int containerId, Inventory inventory, Level level, BlockPos pos) {
        this(containerId, inventory, new SimpleContainerData(DATA_SIZE), ContainerLevelAccess.create(level, pos));
        this.data.set(DATA_ODDS_SCALE, CasinoBalanceConfig.slotWinChanceScalePercent());
        syncWagerItem();
        updateBalance();
    }

    private SlotMachineMenu(int containerId, Inventory inventory, ContainerData data, ContainerLevelAccess access) {
        super(OreCasinoMod.SLOT_MACHINE_MENU.get(), containerId);
        checkContainerDataCount(data, DATA_SIZE);
        this.playerInventory = inventory;
        this.data = data;
        this.access = access;
        this.addDataSlots(data);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Spin is exempt because spin tests the lock on its own; the four edit buttons are refused
        // while the lock holds.
        if (id != BUTTON_SPIN && player.level().getGameTime() < spinLockedUntil) {
            return false;
        }

        switch (id) {
            case BUTTON_PREVIOUS_CURRENCY -> changeCurrency(-1);
            case BUTTON_NEXT_CURRENCY -> changeCurrency(1);
            case BUTTON_DECREASE_BET -> changeBet(-1);
            case BUTTON_INCREASE_BET -> changeBet(1);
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
        // Wraps in both directions through the wager item list, so next from the last item returns
        // to index 0.
        int next = Math.floorMod(this.data.get(DATA_CURRENCY) + amount, CasinoWagers.itemCount());
        this.data.set(DATA_CURRENCY, next);
        syncWagerItem();
        this.data.set(DATA_RESULT, RESULT_IDLE);
        this.data.set(DATA_PAYOUT, 0);
    }

    private void syncWagerItem() {
        // The registry id is split into two 16-bit halves so it survives data slot syncing.
        int itemId = BuiltInRegistries.ITEM.getId(CasinoWagers.item(this.data.get(DATA_CURRENCY)));
        this.data.set(DATA_WAGER_ITEM_ID_LOW, itemId & 0xFFFF);
        this.data.set(DATA_WAGER_ITEM_ID_HIGH, itemId >>> 16 & 0xFFFF);
    }

    private void changeBet(int amount) {
        int next = Math.floorMod(this.data.get(DATA_BET) + amount, CasinoWagers.AMOUNTS.length);
        this.data.set(DATA_BET, next);
        this.data.set(DATA_RESULT, RESULT_IDLE);
        this.data.set(DATA_PAYOUT, 0);
    }

    private void spin(Player player) {
        // Rolls and payouts happen only on the server side and never during the lock.
        if (player.level().isClientSide() || player.level().getGameTime() < spinLockedUntil) {
            return;
        }

        Item wagerItem = wagerItem();
        int wager = wagerAmount();
        // A failed take leaves the lock unset and the reels unchanged, and shows the insufficient
        // result.
        if (!CasinoWagers.take(this.playerInventory, wagerItem, wager)) {
            this.data.set(DATA_RESULT, RESULT_INSUFFICIENT);
            this.data.set(DATA_PAYOUT, 0);
            return;
        }

        // A paid spin locks the menu for 34 game ticks.
        this.spinLockedUntil = player.level().getGameTime() + 34L;
        int first = roll(player);
        int second = roll(player);
        int third = roll(player);
        // Any matching pair counts as a win here, which also covers three of a kind.
        boolean rolledWin = first == second || first == third || second == third;
        if (rolledWin && !CasinoBalanceConfig.allowsWin(player.getRandom(), CasinoBalanceConfig.slotWinChanceScalePercent())) {
            // Forced loss: -1 matches no symbol index, so the second reel only has to differ from
            // the first, and the third must differ from both, leaving three distinct symbols and
            // no payout. The first reel keeps its draw.
            second = rollDifferent(player, first, -1);
            third = rollDifferent(player, first, second);
        }
        this.data.set(DATA_REEL_ONE, first);
        this.data.set(DATA_REEL_TWO, second);
        this.data.set(DATA_REEL_THREE, third);

        int payout = 0;
        int result = RESULT_LOSS;
        if (first == second && second == third) {
            payout = wager * SYMBOLS[first].multiplier();
            result = RESULT_TRIPLE;
        } else if (first == second || first == third || second == third) {
            // The pair prize is one and a half times the wager, rounded down, with no symbol
            // multiplier; a wager of 5 pays 7.
            payout = wager + wager / 2;
            result = RESULT_PAIR;
        }

        if (payout > 0) {
            CasinoWagers.give(player, wagerItem, payout);
        }

        this.data.set(DATA_RESULT, result);
        this.data.set(DATA_PAYOUT, payout);
        // Masking the sign bit after the increment keeps the counter at zero or above, so it
        // restarts at 0 after Integer.MAX_VALUE.
        this.data.set(DATA_SPIN_SEQUENCE, this.data.get(DATA_SPIN_SEQUENCE) + 1 & 0x7FFFFFFF);
        updateBalance();
    }

    /**
     * Weighted draw: takes a number below the weight total and subtracts each weight until it goes
     * negative. For example, 50 passes apple (24 left) and bread (2 left) and lands on slimeball
     * at index 2. The final return 0 is reached only if the loop never goes negative, which
     * positive weights rule out.
     */
    private static int roll(Player player) {
        int totalWeight = 0;
        for (Symbol symbol : SYMBOLS) {
            totalWeight += symbol.weight();
        }

        int value = player.getRandom().nextInt(totalWeight);
        for (int index = 0; index < SYMBOLS.length; index++) {
            value -= SYMBOLS[index].weight();
            if (value < 0) {
                return index;
            }
        }

        return 0;
    }

    /**
     * Redraws with the same weights until the symbol matches neither excluded index; seven symbols
     * exist and at most two are excluded, so the loop ends.
     */
    private static int rollDifferent(Player player, int first, int second) {
        int result;
        do {
            result = roll(player);
        } while (result == first || result == second);
        return result;
    }

    /**
     * Counts the wager item across the player's inventory; broadcastChanges calls this too, so the
     * shown balance follows changes from outside the menu.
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
        return stillValid(this.access, player, OreCasinoMod.SLOT_MACHINE.get());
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

    /**
     * Indices 0 and 1 give the first two reels; any other index, negative ones included, gives the
     * third.
     */
    public int reel(int index) {
        return switch (index) {
            case 0 -> this.data.get(DATA_REEL_ONE);
            case 1 -> this.data.get(DATA_REEL_TWO);
            default -> this.data.get(DATA_REEL_THREE);
        };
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

    /**
     * name() returns the item's own display name, not label.
     */
    public record Symbol(Item item, int weight, int multiplier, int color, String label, String rarity) {
        public Component name() {
            return this.item.getName();
        }
    }
}
