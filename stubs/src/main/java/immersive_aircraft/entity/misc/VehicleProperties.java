// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft.entity.misc;

import immersive_aircraft.item.upgrade.VehicleStat;

import java.util.HashMap;
import java.util.Map;

/** A vehicle's stats: each reads its stat's default until set (upgrades and aircraft data would set them). */
public class VehicleProperties {
    private final Map<VehicleStat, Float> values = new HashMap<>();

    public float get(VehicleStat stat) {
        return values.getOrDefault(stat, stat.getDefaultValue());
    }

    public void set(VehicleStat stat, float value) {
        values.put(stat, value);
    }
}
