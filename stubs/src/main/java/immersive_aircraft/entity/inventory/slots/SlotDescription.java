// Stand-in for Immersive Aircraft's SlotDescription (host mod); written from this project's callers.
package immersive_aircraft.entity.inventory.slots;

import com.google.gson.JsonObject;

import immersive_aircraft.entity.InventoryVehicleEntity;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;

/** One slot of a vehicle's inventory layout: its kind, container index and screen position. */
public class SlotDescription {
    private final String type;
    private final int index;
    private final int x;
    private final int y;

    public SlotDescription(String type, int index, int x, int y, JsonObject json) {
        this.type = type;
        this.index = index;
        this.x = x;
        this.y = y;
    }

    public String type() {
        return type;
    }

    public int index() {
        return index;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    /** Upgrade slots take only upgrade items; other slots take anything. */
    public Slot getSlot(InventoryVehicleEntity vehicle, Container inventory) {
        if (type.equals(immersive_aircraft.entity.inventory.VehicleInventoryDescription.UPGRADE)) {
            return new Slot(inventory, index, x, y) {
                @Override
                public boolean mayPlace(net.minecraft.world.item.ItemStack stack) {
                    return immersive_aircraft.item.upgrade.VehicleUpgradeRegistry.hasUpgrade(stack.getItem());
                }
            };
        }
        return new Slot(inventory, index, x, y);
    }
}
