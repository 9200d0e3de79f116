/*
 * Server-side menu that publishes one player's round history from a machine to the client through
 * 33 integer data slots, resynced on every broadcast. Slot 0 holds the row count. Each row takes
 * four slots: two 16-bit halves of the wager, then two of the payout. The client constructor
 * passes no machine, so on that side only the slots are read.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoMachineBlockEntity;
import com.obvarex.orecasino.OreCasinoMod;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

public final class CasinoHistoryMenu extends AbstractContainerMenu {
    private final Inventory inventory;
    private final CasinoMachineBlockEntity machine;
    /**
     * 33 slots are 1 count plus 8 rows of 4, which matches the cap of 8 in count().
     */
    private final SimpleContainerData data = new SimpleContainerData(33);

    public CasinoHistoryMenu(int id, Inventory inventory) { this(id, inventory, null); }

    public CasinoHistoryMenu(int id, Inventory inventory, CasinoMachineBlockEntity machine) {
        super(OreCasinoMod.HISTORY_MENU.get(), id); this.inventory = inventory; this.machine = machine; addDataSlots(data); sync();
    }

    private void sync() {
        // On the client the machine is null, so syncing is skipped. The server also skips it once
        // the player can no longer use the machine.
        if (machine == null || !machine.usable(inventory.player)) return;
        List<CasinoMachineBlockEntity.RoundResult> history = machine.history(inventory.player.getUUID());
        data.set(0, history.size());
        // Row i stores its wager in slots 1+4i and 2+4i and its payout in 3+4i and 4+4i. Row 2,
        // for example, uses slots 9 to 12.
        for (int i = 0; i < history.size(); i++) { var entry = history.get(i); put(1 + i * 4, entry.wager()); put(3 + i * 4, entry.payout()); }
    }

    /**
     * Each int is split into low and high 16 bits because container data slots sync as 16-bit
     * values. For example, 70000 is stored as 4464 and 1.
     */
    private void put(int i, int value) { data.set(i, value & 0xFFFF); data.set(i + 1, value >>> 16); }
    /**
     * Masking each half drops any sign extension from the 16-bit transfer before the halves are
     * rejoined.
     */
    private int number(int i) { return (data.get(i) & 0xFFFF) | ((data.get(i + 1) & 0xFFFF) << 16); }
    /**
     * Clamps the count to 0..8 so that a bad value never indexes past the 33 slots.
     */
    public int count() { return Math.min(8, Math.max(0, data.get(0))); }
    public int wager(int row) { return number(1 + row * 4); }
    public int payout(int row) { return number(3 + row * 4); }

    @Override public void broadcastChanges() { sync(); super.broadcastChanges(); }
    /**
     * A client copy without a machine stays valid. On the server, only the player who opened the
     * menu may keep it, and only while the machine is usable.
     */
    @Override public boolean stillValid(Player player) { return machine == null ? player.level().isClientSide : player == inventory.player && machine.usable(player); }
    @Override public boolean clickMenuButton(Player player, int id) {
        if (player.level().isClientSide || !stillValid(player) || id != 0) return false;
        ((ServerPlayer) player).closeContainer(); return true;
    }
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
}
