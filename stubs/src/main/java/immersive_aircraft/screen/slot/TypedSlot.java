// Stand-in for Immersive Aircraft's TypedSlot (host mod); written from this project's callers.
package immersive_aircraft.screen.slot;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** A slot taking only items of one class, up to a count. */
public class TypedSlot extends Slot {
    private final Class<?> clazz;
    private final int maxCount;

    public TypedSlot(Class<?> clazz, int maxCount, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.clazz = clazz;
        this.maxCount = maxCount;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return clazz.isInstance(stack.getItem());
    }

    @Override
    public int getMaxStackSize() {
        return maxCount;
    }
}
