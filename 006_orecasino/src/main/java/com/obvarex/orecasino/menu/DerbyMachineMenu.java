/*
 * Runs a weighted minecart race bet: the player picks a currency, a bet size and a racer, and the
 * race button stakes the bet and rolls a winner. The roll is weighted by racer weight. If it lands
 * on the player's pick, CasinoBalanceConfig.allowsWin may force a reroll among the other racers. A
 * winning pick pays the wager times that racer's multiplier, and the result, winner and sequence
 * are written to ContainerData for the client screen. After a race, most buttons stay locked for
 * 132 ticks.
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

public final class DerbyMachineMenu extends AbstractContainerMenu {
    public static final int BUTTON_PREVIOUS_CURRENCY = 0;
    public static final int BUTTON_NEXT_CURRENCY = 1;
    public static final int BUTTON_DECREASE_BET = 2;
    public static final int BUTTON_INCREASE_BET = 3;
    public static final int BUTTON_PREVIOUS_RACER = 4;
    public static final int BUTTON_NEXT_RACER = 5;
    public static final int BUTTON_RACE = 6;
    public static final int BUTTON_SELECT_RACER_BASE = 10;
    public static final int RESULT_IDLE = 0;
    public static final int RESULT_LOSS = 1;
    public static final int RESULT_WIN = 2;
    public static final int RESULT_INSUFFICIENT = 3;

    /**
     * The weights sum to 102, so the plain roll picks the minecart 45 times in 102 and the TNT
     * cart 9 times in 102. Multipliers rise as the weight falls.
     */
    public static final Racer[] RACERS = {
            new Racer(Items.MINECART, "gui.ore_casino.racer.minecart", 2, 45, 0xFFD8D8D8),
            new Racer(Items.CHEST_MINECART, "gui.ore_casino.racer.chest", 3, 30, 0xFFE0A15A),
            new Racer(Items.FURNACE_MINECART, "gui.ore_casino.racer.furnace", 5, 18, 0xFFFFAA44),
            new Racer(Items.TNT_MINECART, "gui.ore_casino.racer.tnt", 10, 9, 0xFFFF5555)
    };

    private static final int DATA_CURRENCY = 0;
    private static final int DATA_BET = 1;
    private static final int DATA_SELECTED_RACER = 2;
    private static final int DATA_WINNER = 3;
    private static final int DATA_RESULT = 4;
    private static final int DATA_PAYOUT = 5;
    private static final int DATA_RACE_SEQUENCE = 6;
    private static final int DATA_BALANCE = 7;
    /**
     * The configured win-chance scale, copied in by the server constructor so the client can show
     * adjusted chances.
     */
    private static final int DATA_ODDS_SCALE = 8;
    private static final int DATA_WAGER_ITEM_ID_LOW = 9;
    private static final int DATA_WAGER_ITEM_ID_HIGH = 10;
    private static final int DATA_SIZE = 11;

    private final Inventory playerInventory;
    private final ContainerData data;
    private final ContainerLevelAccess access;
    /**
     * Game tick until which racer and setup buttons are refused after a race.
     */
    private long raceLockedUntil;

    public DerbyMachineMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainerData(DATA_SIZE), ContainerLevelAccess.NULL);
    }

    public DerbyMachineMenu(int containerId, Inventory inventory, Level level, BlockPos pos) {
        this(containerId, inventory, new SimpleContainerData(DATA_SIZE), ContainerLevelAccess.create(level, pos));
        // Copies the config scale into a slot, along with the wager item and balance, so the first
        // sync carries them.
        data.set(DATA_ODDS_SCALE, CasinoBalanceConfig.derbyWinChanceScalePercent());
        syncWagerItem();
        updateBalance();
    }

    private DerbyMachineMenu(int containerId, Inventory inventory, ContainerData data, ContainerLevelAccess access) {
        super(OreCasinoMod.DERBY_MACHINE_MENU.get(), containerId);
        checkContainerDataCount(data, DATA_SIZE);
        this.playerInventory = inventory;
        this.data = data;
        this.access = access;
        addDataSlots(data);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Ids 10 to 13 pick a racer directly. Like the other setup buttons, they are refused while
        // a race lock is active.
        if (id >= BUTTON_SELECT_RACER_BASE && id < BUTTON_SELECT_RACER_BASE + RACERS.length) {
            if (player.level().getGameTime() < raceLockedUntil) {
                return false;
            }
            data.set(DATA_SELECTED_RACER, id - BUTTON_SELECT_RACER_BASE);
            clearResult();
            broadcastChanges();
            return true;
        }
        // The race button is exempt here because race() checks the lock itself and also returns
        // early on the client.
        if (id != BUTTON_RACE && player.level().getGameTime() < raceLockedUntil) {
            return false;
        }

        switch (id) {
            case BUTTON_PREVIOUS_CURRENCY -> changeCurrency(-1);
            case BUTTON_NEXT_CURRENCY -> changeCurrency(1);
            case BUTTON_DECREASE_BET -> changeBet(-1);
            case BUTTON_INCREASE_BET -> changeBet(1);
            case BUTTON_PREVIOUS_RACER -> changeRacer(-1);
            case BUTTON_NEXT_RACER -> changeRacer(1);
            case BUTTON_RACE -> race(player);
            default -> {
                return false;
            }
        }

        updateBalance();
        broadcastChanges();
        return true;
    }

    private void changeCurrency(int amount) {
        data.set(DATA_CURRENCY, Math.floorMod(data.get(DATA_CURRENCY) + amount, CasinoWagers.itemCount()));
        syncWagerItem();
        clearResult();
    }

    private void syncWagerItem() {
        int itemId = BuiltInRegistries.ITEM.getId(CasinoWagers.item(data.get(DATA_CURRENCY)));
        data.set(DATA_WAGER_ITEM_ID_LOW, itemId & 0xFFFF);
        data.set(DATA_WAGER_ITEM_ID_HIGH, itemId >>> 16 & 0xFFFF);
    }

    private void changeBet(int amount) {
        data.set(DATA_BET, Math.floorMod(data.get(DATA_BET) + amount, CasinoWagers.AMOUNTS.length));
        clearResult();
    }

    private void changeRacer(int amount) {
        data.set(DATA_SELECTED_RACER, Math.floorMod(data.get(DATA_SELECTED_RACER) + amount, RACERS.length));
        clearResult();
    }

    private void clearResult() {
        data.set(DATA_RESULT, RESULT_IDLE);
        data.set(DATA_PAYOUT, 0);
    }

    private void race(Player player) {
        if (player.level().isClientSide() || player.level().getGameTime() < raceLockedUntil) {
            return;
        }

        Item wagerItem = wagerItem();
        int wager = wagerAmount();
        // Takes the stake before rolling. On failure, nothing else changes apart from the result
        // showing insufficient funds.
        if (!CasinoWagers.take(playerInventory, wagerItem, wager)) {
            data.set(DATA_RESULT, RESULT_INSUFFICIENT);
            data.set(DATA_PAYOUT, 0);
            return;
        }

        raceLockedUntil = player.level().getGameTime() + 132;

        int winner = rollWinner(player);
        int selected = selectedRacer();
        // When the first roll favours the player and allowsWin rejects the win, a new winner is
        // drawn from the other racers only, so that race is always a loss.
        if (winner == selected && !CasinoBalanceConfig.allowsWin(player.getRandom(), CasinoBalanceConfig.derbyWinChanceScalePercent())) {
            winner = rollWinnerExcluding(player, selected);
        }
        // The payout includes the stake. For example, 10 on the furnace cart (multiplier 5) pays
        // 50.
        int payout = winner == selected ? wager * RACERS[selected].multiplier() : 0;
        if (payout > 0) {
            CasinoWagers.give(player, wagerItem, payout);
        }

        data.set(DATA_WINNER, winner);
        data.set(DATA_RESULT, payout > 0 ? RESULT_WIN : RESULT_LOSS);
        data.set(DATA_PAYOUT, payout);
        // The masked counter lets the client notice each new race and stays non-negative when it
        // wraps.
        data.set(DATA_RACE_SEQUENCE, data.get(DATA_RACE_SEQUENCE) + 1 & 0x7FFFFFFF);
        updateBalance();
    }

    /**
     * Walks the cumulative weights. For example, a roll of 80 leaves 35 after the minecart, 5
     * after the chest cart, and goes negative at the furnace cart, giving index 2. With positive
     * weights the loop always returns, so the final return 0 is never reached.
     */
    private static int rollWinner(Player player) {
        int totalWeight = 0;
        for (Racer racer : RACERS) {
            totalWeight += racer.weight();
        }

        int value = player.getRandom().nextInt(totalWeight);
        for (int index = 0; index < RACERS.length; index++) {
            value -= RACERS[index].weight();
            if (value < 0) {
                return index;
            }
        }
        return 0;
    }

    /**
     * Same walk with the excluded racer's weight left out. For example, excluding index 0 rolls in
     * 0 to 56 over the other three racers.
     */
    private static int rollWinnerExcluding(Player player, int excluded) {
        int totalWeight = 0;
        for (int index = 0; index < RACERS.length; index++) {
            if (index != excluded) {
                totalWeight += RACERS[index].weight();
            }
        }

        int value = player.getRandom().nextInt(totalWeight);
        for (int index = 0; index < RACERS.length; index++) {
            if (index == excluded) {
                continue;
            }

            value -= RACERS[index].weight();
            if (value < 0) {
                return index;
            }
        }

        // Only reached if the walk does not return, and then it picks the racer after the excluded
        // one, wrapping.
        return Math.floorMod(excluded + 1, RACERS.length);
    }

    private void updateBalance() {
        data.set(DATA_BALANCE, playerInventory.countItem(wagerItem()));
    }

    @Override
    public void broadcastChanges() {
        updateBalance();
        super.broadcastChanges();
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, OreCasinoMod.DERBY_MACHINE.get());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    public Item wagerItem() {
        int itemId = data.get(DATA_WAGER_ITEM_ID_LOW) & 0xFFFF | (data.get(DATA_WAGER_ITEM_ID_HIGH) & 0xFFFF) << 16;
        return BuiltInRegistries.ITEM.byId(itemId);
    }

    public int wagerAmount() {
        return CasinoWagers.amount(data.get(DATA_BET));
    }

    public int selectedRacer() {
        // floorMod keeps any synced value within the bounds of RACERS on the client.
        return Math.floorMod(data.get(DATA_SELECTED_RACER), RACERS.length);
    }

    public int winner() {
        return Math.floorMod(data.get(DATA_WINNER), RACERS.length);
    }

    public int result() {
        return data.get(DATA_RESULT);
    }

    public int payout() {
        return data.get(DATA_PAYOUT);
    }

    public int raceSequence() {
        return data.get(DATA_RACE_SEQUENCE);
    }

    public int balance() {
        return data.get(DATA_BALANCE);
    }

    public int winChanceScalePercent() {
        return data.get(DATA_ODDS_SCALE);
    }

    /**
     * The racer's share of the total weight, scaled by the configured percent. For example, the
     * minecart's 45/102 is about 44.1%, which becomes about 22.1% at a scale of 50.
     */
    public double racerChancePercent(int index) {
        int totalWeight = 0;
        for (Racer racer : RACERS) {
            totalWeight += racer.weight();
        }
        return RACERS[Math.floorMod(index, RACERS.length)].weight() * 100.0 / totalWeight * winChanceScalePercent() / 100.0;
    }

    /**
     * Display and odds data for one racer. The multiplier scales the payout and the weight sets
     * how often the racer wins the roll.
     */
    public record Racer(Item item, String translationKey, int multiplier, int weight, int color) {
        public Component name() {
            return Component.translatable(translationKey);
        }
    }
}
