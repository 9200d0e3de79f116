// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft.entity.inventory;

import net.minecraft.world.SimpleContainer;

/** A vehicle's cargo and equipment slots. */
public class SparseSimpleInventory extends SimpleContainer {
    public SparseSimpleInventory(int size) {
        super(size);
    }
}
