// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft.item;

import immersive_aircraft.entity.misc.WeaponMount;

/** An item that becomes a weapon when placed in a vehicle's weapon slot. */
public class WeaponItem extends DescriptionItem {
    public WeaponItem(Properties properties, WeaponMount.Type mountType) {
        super(properties);
    }
}
