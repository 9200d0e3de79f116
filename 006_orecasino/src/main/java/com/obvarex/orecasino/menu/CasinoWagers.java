package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoBalanceConfig;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Bet amounts and wager items shared by every machine, and moving wager items in and out of a
 * player's inventory. Bet selections are indices into AMOUNTS; wager items come from the config.
 */
public final class CasinoWagers {
    public static final int[] AMOUNTS = {1, 4, 8, 16};

    private CasinoWagers() {}

    /** An index outside the table is clamped to its ends. */
    public static int amount(int index) {
        return AMOUNTS[Math.max(0, Math.min(AMOUNTS.length - 1, index))];
    }

    public static int itemCount() {
        return CasinoBalanceConfig.wagerItemCount();
    }

    /** Wraps any index, so index - 1 and index + 1 step around the list. */
    public static Item item(int index) {
        return CasinoBalanceConfig.wagerItem(index);
    }

    public static int count(Inventory inventory, Item item) {
        return inventory.countItem(item);
    }

    /** Takes all of amount or nothing. */
    public static boolean take(Inventory inventory, Item item, int amount) {
        if (amount <= 0 || count(inventory, item) < amount) return false;
        int left = amount;
        for (int slot = 0; slot < inventory.getContainerSize() && left > 0; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.is(item)) continue;
            int taken = Math.min(left, stack.getCount());
            stack.shrink(taken);
            left -= taken;
        }
        inventory.setChanged();
        return true;
    }

    /** Puts as much as fits into the inventory and returns how many were put in. */
    public static int giveToInventory(Player player, Item item, int amount) {
        int left = amount;
        while (left > 0) {
            ItemStack stack = new ItemStack(item, Math.min(left, item.getDefaultMaxStackSize()));
            int size = stack.getCount();
            player.getInventory().add(stack);
            left -= size - stack.getCount();
            if (!stack.isEmpty()) break;
        }
        return amount - left;
    }

    /** Gives the whole amount; what does not fit goes back as the host returns items to a full inventory. */
    public static void give(Player player, Item item, int amount) {
        for (int left = amount; left > 0; left -= item.getDefaultMaxStackSize())
            player.getInventory().placeItemBackInInventory(new ItemStack(item, Math.min(left, item.getDefaultMaxStackSize())));
    }
}
