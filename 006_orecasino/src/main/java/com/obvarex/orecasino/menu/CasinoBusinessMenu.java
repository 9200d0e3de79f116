/*
 * Provides the shared server and client state for casino game menus bound to a machine block
 * entity: bind looks up the machine at a position, pays out what it owes the opening player, and
 * fills eight synced data slots. The client reads those slots through the accessors, and
 * broadcastChanges refreshes them on every pass. Subclasses supply the wager and payout figures
 * that feed the ready and status checks. They call authorize before businessAction, which handles
 * the management, history and collect buttons.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoMachineBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.level.Level;

public abstract class CasinoBusinessMenu extends AbstractContainerMenu {
    /**
     * Button ids handled by businessAction; authorize turns away only ids 0 and 1, so these pass
     * its id check.
     */
    public static final int MANAGE = 100;
    public static final int COLLECT = 101;
    public static final int HISTORY = 102;

    protected CasinoMachineBlockEntity machine;
    private final Inventory inventory;
    /**
     * Slot layout: 0 ready, 1 can manage, 2 claimed, 3 and 4 the low and high halves of the owed
     * amount, 5 and 6 bet indices, 7 status.
     */
    private final SimpleContainerData business = new SimpleContainerData(8);

    protected CasinoBusinessMenu(MenuType<?> type, int id, Inventory inventory) {
        super(type, id); this.inventory = inventory; addDataSlots(business);
    }

    protected void bind(Level level, BlockPos pos) {
        // If no casino block entity is at pos, machine stays null, nothing is collected, and
        // syncBusiness leaves every slot at zero.
        if (level.getBlockEntity(pos) instanceof CasinoMachineBlockEntity bank) machine = bank;
        if (machine != null) machine.collect(inventory.player);
        syncBusiness();
    }

    public CasinoMachineBlockEntity machine() { return machine; }

    public boolean canManage() { return business.get(1) != 0; }
    public boolean claimed() { return business.get(2) != 0; }
    public boolean ready() { return business.get(0) != 0; }
    public int status() { return business.get(7); }
    /**
     * Rebuilds the owed amount from two 16-bit halves, e.g. slot 3 = 4464 and slot 4 = 1 give 4464
     * | 65536 = 70000.
     */
    public int owed() { return (business.get(3) & 0xFFFF) | ((business.get(4) & 0xFFFF) << 16); }
    public int minimumBetIndex() { return business.get(5); }
    public int maximumBetIndex() { return business.get(6); }

    public abstract int wagerAmount();
    protected abstract int maximumPayout();

    protected boolean authorize(Player player, int id) {
        // Only the server-side menu owner, with a bound, still valid and usable machine, may act.
        if (player.level().isClientSide || player != inventory.player || machine == null
                || !stillValid(player) || !machine.usable(player)) return false;
        return id != 0 && id != 1;
    }

    protected boolean businessAction(Player player, int id) {
        if (id == MANAGE && machine.canManage(player)) {
            // Refuse management while a round is in progress.
            if (machine.activeRound() != null)
                return false;
            player.openMenu(new SimpleMenuProvider((menuId, inv, p) -> new CasinoOwnerMenu(menuId, inv, machine),
                    Component.translatable("business.ore_casino.management")));
            return true;
        }
        if (id == HISTORY) {
            player.openMenu(new SimpleMenuProvider((menuId, inv, p) -> new CasinoHistoryMenu(menuId, inv, machine),
                    Component.translatable("business.ore_casino.history")));
            return true;
        }
        if (id == COLLECT) {
            machine.collect(player); broadcastChanges(); return true;
        }
        return false;
    }

    private void syncBusiness() {
        if (machine == null) return;
        Player player = inventory.player;
        // Ready and status depend on the subclass wager and payout, so these are recomputed on
        // each sync rather than stored once.
        business.set(0, machine.ready(wagerAmount(), maximumPayout()) ? 1 : 0);
        business.set(1, machine.canManage(player) ? 1 : 0);
        business.set(2, machine.owner() != null ? 1 : 0);
        business.set(3, machine.owed(player) & 0xFFFF);
        business.set(4, machine.owed(player) >>> 16);
        business.set(5, machine.minimumBet());
        business.set(6, machine.maximumBet());
        business.set(7, machine.status(wagerAmount(), maximumPayout()));
    }

    /**
     * Slots are refreshed before the superclass sends changes, so the values in this pass are
     * current.
     */
    @Override public void broadcastChanges() { syncBusiness(); super.broadcastChanges(); }
}
