// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft.item;

import immersive_aircraft.entity.misc.WeaponMount;

/** An item that becomes a weapon when placed in a vehicle's weapon slot; mountType says which mounts take it. */
public class WeaponItem extends DescriptionItem {
    private final WeaponMount.Type mountType;

    public WeaponItem(Properties properties, WeaponMount.Type mountType) {
        super(properties);
        this.mountType = mountType;
    }

    public WeaponMount.Type getMountType() {
        return mountType;
    }
}
