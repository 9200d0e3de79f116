// Stand-in for Minecraft's AbstractContainerMenu (host); written from this project's callers.
package net.minecraft.world.inventory;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu open on one side. A server menu sends its changed data slots to its client copy (the
 * remote) on broadcastChanges; each value travels as a short, as in the host's packets.
 */
public abstract class AbstractContainerMenu {
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<ContainerData> data = new ArrayList<>();
    private final List<Integer> sent = new ArrayList<>();
    private AbstractContainerMenu remote;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    protected void addDataSlots(ContainerData values) {
        data.add(values);
        for (int i = 0; i < values.getCount(); i++) {
            sent.add(null);
        }
    }

    protected static void checkContainerDataCount(ContainerData values, int expected) {
        if (values.getCount() < expected) {
            throw new IllegalArgumentException("Container data count " + values.getCount() + " is smaller than expected " + expected);
        }
    }

    /** Joins this server menu to its client copy; all data is sent at once. */
    public void setRemote(AbstractContainerMenu clientMenu) {
        remote = clientMenu;
        sent.replaceAll(v -> null);
        broadcastChanges();
    }

    public void broadcastChanges() {
        if (remote == null) {
            return;
        }
        int slot = 0;
        for (ContainerData values : data) {
            for (int i = 0; i < values.getCount(); i++, slot++) {
                int value = values.get(i);
                if (sent.get(slot) == null || sent.get(slot) != value) {
                    sent.set(slot, value);
                    remote.setData(slot, (short) value);
                }
            }
        }
    }

    /** A data slot received from the server, numbered across all the data sets in order. */
    public void setData(int slot, int value) {
        for (ContainerData values : data) {
            if (slot < values.getCount()) {
                values.set(slot, value);
                return;
            }
            slot -= values.getCount();
        }
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** Valid while the cell still holds the block and the player is within 8 blocks of it. */
    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    /** The menu closes for the player. */
    public void removed(Player player) {
    }
}
