// Stand-in for Immersive Aircraft's VehicleInventoryDescription (host mod); written from this project's callers.
package immersive_aircraft.entity.inventory;

import immersive_aircraft.entity.inventory.slots.SlotDescription;
import immersive_aircraft.util.Rect2iCommon;

import java.util.ArrayList;
import java.util.List;

/** A vehicle's inventory layout: typed slots and screen rectangles. */
public class VehicleInventoryDescription {
    public static final String INVENTORY = "inventory";
    public static final String BOILER = "boiler";
    public static final String WEAPON = "weapon";
    public static final String UPGRADE = "upgrade";

    private final List<SlotDescription> slots = new ArrayList<>();
    private final List<Rect2iCommon> rectangles = new ArrayList<>();
    private int lastSyncIndex = -1;

    public VehicleInventoryDescription addSlot(SlotDescription slot) {
        slots.add(slot);
        return this;
    }

    public VehicleInventoryDescription addRectangle(int x, int y, int width, int height) {
        rectangles.add(new Rect2iCommon(x, y, width, height));
        return this;
    }

    /** Finishes the layout: the slots that clients must see (all but cargo) end at the last sync index. */
    public VehicleInventoryDescription build() {
        lastSyncIndex = -1;
        for (SlotDescription slot : slots) {
            if (!slot.type().equals(INVENTORY)) {
                lastSyncIndex = Math.max(lastSyncIndex, slot.index());
            }
        }
        return this;
    }

    public List<SlotDescription> getSlots() {
        return slots;
    }

    public List<SlotDescription> getSlots(String type) {
        return slots.stream().filter(slot -> slot.type().equals(type)).toList();
    }

    public List<Rect2iCommon> getRectangles() {
        return rectangles;
    }

    public int getLastSyncIndex() {
        return lastSyncIndex;
    }
}
