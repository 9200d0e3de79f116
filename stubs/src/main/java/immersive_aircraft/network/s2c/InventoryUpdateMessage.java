// Stand-in for Immersive Aircraft's InventoryUpdateMessage (host mod); written from this project's callers.
package immersive_aircraft.network.s2c;

import immersive_aircraft.entity.InventoryVehicleEntity;

import net.minecraft.world.item.ItemStack;

/** Tells a client what one inventory slot of a vehicle holds. */
public final class InventoryUpdateMessage {
    private final int index;
    private final ItemStack stack;

    public InventoryUpdateMessage(InventoryVehicleEntity vehicle, int index, ItemStack stack) {
        this.index = index;
        this.stack = stack.copy();
    }

    public int getIndex() {
        return index;
    }

    public ItemStack getStack() {
        return stack;
    }
}
