/*
 * Gives a machine's manager a menu to move currency in and out, open or close the machine, pick
 * the currency and change the bet limits. The menu also shows the bank figures and the running
 * totals. A server-side instance bound to the machine copies those figures into 26 synced slots.
 * Because each slot only carries 16 bits, ints take two slots and longs take four. The client
 * instance has no machine and only decodes the slots. Button ids arrive in clickMenuButton, which
 * calls the matching machine method and then resyncs.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoMachineBlockEntity;
import com.obvarex.orecasino.OreCasinoMod;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class CasinoOwnerMenu extends AbstractContainerMenu {
    private final Inventory inventory; private final CasinoMachineBlockEntity machine;
    /**
     * Slots 0 to 9 hold five split ints, 10 to 13 hold flags and bet indices, and 14, 18 and 22
     * each start a four-slot long.
     */
    private final SimpleContainerData data = new SimpleContainerData(26);

    /**
     * The client-side constructor has no machine, so sync does nothing and the slots are filled
     * only by server updates.
     */
    public CasinoOwnerMenu(int id, Inventory inventory) { this(id, inventory, null); }

    public CasinoOwnerMenu(int id, Inventory inventory, CasinoMachineBlockEntity machine) {
        super((MenuType<?>) OreCasinoMod.OWNER_MENU.get(), id); this.inventory = inventory; this.machine = machine;
        addDataSlots(data); sync();
    }

    private void putInt(int offset, int value) { data.set(offset, value & 0xFFFF); data.set(offset + 1, value >>> 16); }
    /**
     * Stores a long in four slots, lowest 16 bits first: 0x0001000200030004 puts 4, 3, 2, 1 into
     * offsets 0 to 3.
     */
    private void putLong(int offset, long value) { for (int i = 0; i < 4; i++) data.set(offset + i, (int) (value >>> (i * 16)) & 0xFFFF); }
    public int number(int offset) { return (data.get(offset) & 0xFFFF) | ((data.get(offset + 1) & 0xFFFF) << 16); }
    /**
     * Reassembles the four 16-bit pieces in the same order putLong wrote them; the cast to long
     * keeps the upper shifts from overflowing an int.
     */
    public long total(int offset) { long value = 0; for (int i = 0; i < 4; i++) value |= (long) (data.get(offset + i) & 0xFFFF) << (i * 16); return value; }

    /**
     * The currency travels as its numeric registry id and is looked up again on the client.
     */
    public Item currency() { return BuiltInRegistries.ITEM.byId(number(0)); }
    public int bank() { return number(2); }
    public int reserved() { return number(4); }
    public int available() { return number(6); }
    public int inventoryBalance() { return number(8); }
    public boolean isOpen() { return data.get(10) != 0; }
    public int minBet() { return CasinoWagers.amount(data.get(11)); }
    public int maxBet() { return CasinoWagers.amount(data.get(12)); }
    public boolean claimed() { return data.get(13) != 0; }
    public long wagers() { return total(14); }
    public long payouts() { return total(18); }
    public long profit() { return total(22); }

    private void sync() {
        // If the player can no longer manage the machine, the slots keep their last values instead
        // of being cleared.
        if (machine == null || !machine.canManage(inventory.player)) return;
        putInt(0, BuiltInRegistries.ITEM.getId(machine.currency())); putInt(2, machine.bank());
        putInt(4, machine.reserved()); putInt(6, machine.available());
        putInt(8, CasinoWagers.count(inventory, machine.currency())); data.set(10, machine.isOpen() ? 1 : 0);
        data.set(11, machine.minimumBet()); data.set(12, machine.maximumBet()); data.set(13, machine.owner() != null ? 1 : 0);
        putLong(14, machine.wagers()); putLong(18, machine.payouts()); putLong(22, machine.profit());
    }

    @Override public boolean clickMenuButton(Player player, int id) {
        // Clicks from the client copy or from another player are refused; the switch below runs
        // only on the server.
        if (player.level().isClientSide || player != inventory.player || !stillValid(player)) return false;
        switch (id) {
            case 0 -> machine.deposit(player, 16); case 1 -> machine.deposit(player, 64); case 2 -> machine.deposit(player, 1_000_000);
            case 3 -> machine.withdraw(player, 16); case 4 -> machine.withdraw(player, 64); case 5 -> machine.withdraw(player, 1_000_000);
            case 6 -> machine.toggle(player); case 7 -> machine.changeCurrency(player, -1); case 8 -> machine.changeCurrency(player, 1);
            case 9 -> machine.changeLimit(player, true, -1); case 10 -> machine.changeLimit(player, true, 1);
            case 11 -> machine.changeLimit(player, false, -1); case 12 -> machine.changeLimit(player, false, 1);
            case 13 -> machine.claimLegacy(player); case 14 -> ((ServerPlayer) player).closeContainer();
            default -> { return false; }
        }
        // Every handled button resyncs and sends changes at once; unknown ids return false before
        // this line.
        broadcastChanges(); return true;
    }

    @Override public void broadcastChanges() { sync(); super.broadcastChanges(); }

    /**
     * With no machine the menu counts as valid only on the client; on the server it also requires
     * the same player and continued usability and management rights.
     */
    @Override public boolean stillValid(Player player) { return machine == null ? player.level().isClientSide : player == inventory.player && machine.usable(player) && machine.canManage(player); }
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
}
