// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft.item;

import net.minecraft.world.item.Item;

/** An item whose tooltip shows its "<description id>.description" line. */
public class DescriptionItem extends Item {
    public DescriptionItem(Properties properties) {
        super(properties);
    }
}
