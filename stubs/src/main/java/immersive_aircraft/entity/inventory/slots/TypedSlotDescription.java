// Stand-in for Immersive Aircraft's TypedSlotDescription (host mod); written from this project's callers.
package immersive_aircraft.entity.inventory.slots;

import com.google.gson.JsonObject;

import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.screen.slot.TypedSlot;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;

/** A slot description whose slot takes only items of one class. */
public class TypedSlotDescription extends SlotDescription {
    private final Class<?> clazz;
    private final int maxCount;

    public TypedSlotDescription(String type, int index, int x, int y, JsonObject json, Class<?> clazz, int maxCount) {
        super(type, index, x, y, json);
        this.clazz = clazz;
        this.maxCount = maxCount;
    }

    @Override
    public Slot getSlot(InventoryVehicleEntity vehicle, Container inventory) {
        return new TypedSlot(clazz, maxCount, inventory, index(), x(), y());
    }
}
