/*
 * Runs the ore hunt game on the server and mirrors its state to the client in 15 data slots.
 * clickMenuButton dispatches on the button id: business ids go to the base class, START asks the
 * machine to begin a round and draws a hidden TNT board, tile ids reveal one cell, CASH_OUT
 * settles, and bet or risk ids change settings while idle. The board and revealed masks live in
 * fields, and the board is copied to a slot only on settlement. Each reveal is checkpointed to the
 * machine. Closing the menu mid-round hands the round back to the machine for recovery.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoBalanceConfig;
import com.obvarex.orecasino.OreCasinoMod;
import com.obvarex.orecasino.OreHuntRules;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class OreHuntMenu extends CasinoBusinessMenu {
    /**
     * Ids 2 and 3 step the bet, 10 to 12 choose a risk, and TILE_BASE + i picks tile i.
     */
    public static final int START = 4, CASH_OUT = 5, RISK_BASE = 10, TILE_BASE = 20;
    /**
     * COLLECTED and TNT are both end states, and the screen tests for them as state >= COLLECTED.
     */
    public static final int IDLE = 0, ACTIVE = 1, COLLECTED = 2, TNT = 3;

    private final Inventory inventory;
    /**
     * Slot layout: 0 is the bet index, 1 risk, 2 state, 3 the revealed mask, 4 the board after the
     * round, 5 the current return, 6 the sequence, 7 the house edge, 8–9 the balance halves and
     * 10–11 the currency item id halves.
     */
    private final SimpleContainerData data = new SimpleContainerData(15);
    private UUID round;
    /**
     * board is the hidden TNT mask, and revealed holds the safe tiles picked so far. Bit i is tile
     * i.
     */
    private int board, revealed;

    public OreHuntMenu(int id, Inventory inventory) { super(OreCasinoMod.ORE_HUNT_MENU.get(), id, inventory); this.inventory = inventory; addDataSlots(data); }
    public OreHuntMenu(int id, Inventory inventory, Level level, BlockPos pos) {
        this(id, inventory); bind(level, pos); data.set(7, CasinoBalanceConfig.oreHuntHouseEdgePercent()); sync();
    }
    public UUID roundId() { return round; }
    public int wagerAmount() { return CasinoWagers.amount(data.get(0)); }
    /**
     * The payout cap is 16 times the wager, so a wager of 8 caps at 128.
     */
    @Override protected int maximumPayout() { return wagerAmount() * 16; }
    public int risk() { return data.get(1); }
    public int state() { return data.get(2); }
    public int revealedMask() { return data.get(3) & 0xFFFF; }
    public int boardAfterRound() { return data.get(4) & 0xFFFF; }
    public int currentReturn() { return data.get(5); }
    public int balance() { return (data.get(8) & 0xFFFF) | ((data.get(9) & 0xFFFF) << 16); }
    public int sequence() { return data.get(6); }
    public int edge() { return data.get(7); }
    public int mines() { return OreHuntRules.mines(risk()); }
    /**
     * Return the player would hold after one more safe pick.
     */
    public int nextReturn() { return OreHuntRules.payout(wagerAmount(), mines(), Integer.bitCount(revealedMask()) + 1, edge()); }
    public Item wagerItem() { return BuiltInRegistries.ITEM.byId((data.get(10) & 0xFFFF) | ((data.get(11) & 0xFFFF) << 16)); }

    private void sync() {
        if (machine == null) return;
        int balance = CasinoWagers.count(inventory, machine.currency());
        // Balance and currency id are split into 16-bit halves and rejoined by balance() and
        // wagerItem().
        data.set(8, balance & 0xFFFF); data.set(9, balance >>> 16);
        int currency = BuiltInRegistries.ITEM.getId(machine.currency());
        data.set(10, currency & 0xFFFF); data.set(11, currency >>> 16);
    }

    @Override public boolean clickMenuButton(Player player, int id) {
        if (!authorize(player, id)) return false;
        if (id == MANAGE || id == HISTORY || id == COLLECT) return businessAction(player, id);
        if (id == START && state() != ACTIVE) {
            round = machine.begin(player, wagerAmount(), maximumPayout(), 10);
            // If the machine refuses to begin, nothing changes and the click fails without bumping
            // the sequence.
            if (round == null) return false;
            board = OreHuntRules.board(mines(), bound -> player.level().random.nextInt(bound)); revealed = 0;
            // The house edge is reread from config at every start and checkpointed with the new
            // board.
            data.set(7, CasinoBalanceConfig.oreHuntHouseEdgePercent());
            machine.checkpointOre(round, mines(), board, revealed, edge());
            // The return starts at the wager itself. The board slot stays 0 so the client cannot
            // see where the TNT is.
            data.set(2, ACTIVE); data.set(3, 0); data.set(4, 0); data.set(5, wagerAmount());
        } else if (id == CASH_OUT && state() == ACTIVE && round != null) settle(player, COLLECTED, currentReturn());
        else if (id >= TILE_BASE && id < TILE_BASE + OreHuntRules.TILES && state() == ACTIVE && round != null && round.equals(machine.activeRound())) {
            int bit = 1 << (id - TILE_BASE);
            // An already revealed tile is rejected, so the sequence does not move.
            if ((revealed & bit) != 0) return false;
            // On a TNT hit, the tile's bit goes into the visible mask so the hit shows, and the
            // round settles for 0. The revealed field itself is left unchanged.
            if ((board & bit) != 0) { data.set(3, revealed | bit); settle(player, TNT, 0); }
            else {
                revealed |= bit; data.set(3, revealed);
                data.set(5, OreHuntRules.payout(wagerAmount(), mines(), Integer.bitCount(revealed), edge()));
                machine.checkpointOre(round, mines(), board, revealed, edge());
                // The round ends by itself at the payout cap or when every safe tile is revealed.
                // With 3 mines, that happens after TILES − 3 safe picks.
                if (currentReturn() == maximumPayout() || Integer.bitCount(revealed) == OreHuntRules.TILES - mines()) settle(player, COLLECTED, currentReturn());
            }
        } else if (state() == ACTIVE || (id != 2 && id != 3 && (id < RISK_BASE || id >= RISK_BASE + 3))) return false;
        else {
            // The bet index moves by one and is clamped between the base class's minimum and
            // maximum indices.
            if (id == 2 || id == 3) data.set(0, Math.max(minimumBetIndex(), Math.min(maximumBetIndex(), data.get(0) + (id == 2 ? -1 : 1))));
            else data.set(1, id - RISK_BASE);
            // Changing the bet or the risk clears the previous round's result.
            data.set(2, IDLE); data.set(3, 0); data.set(4, 0); data.set(5, 0);
        }
        // The sequence wraps within 0..32767 so it stays a positive 16-bit value. The screen plays
        // a sound whenever it changes.
        data.set(6, sequence() + 1 & 0x7FFF); broadcastChanges(); return true;
    }

    private void settle(Player player, int state, int payout) {
        // If the machine rejects the finish, the state stays ACTIVE and the round is kept.
        if (!machine.finish(round, payout)) return;
        // Settling publishes the full board and the final payout, then calls machine.collect for
        // the player.
        round = null; data.set(2, state); data.set(4, board); data.set(5, payout); machine.collect(player);
    }

    @Override public void removed(Player player) {
        // This runs only on the server, and only when this menu's round is still the machine's
        // active round.
        if (!player.level().isClientSide && machine != null && round != null && round.equals(machine.activeRound())) {
            machine.recoverRound(); machine.collect(player); round = null;
        }
        super.removed(player);
    }
    @Override public void broadcastChanges() { sync(); super.broadcastChanges(); }
    @Override public boolean stillValid(Player player) {
        // The server copy also requires that the block is still an ore hunt machine.
        return machine == null ? player.level().isClientSide : machine.usable(player) && machine.getBlockState().is(OreCasinoMod.ORE_HUNT_MACHINE.get());
    }
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
}
