// Stand-in for Immersive Aircraft's upgrade registry (host mod); written from this project's callers.
package immersive_aircraft.item.upgrade;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

/** Items that are vehicle upgrades: those with an entry data/NS/aircraft_upgrades/PATH.json on the class path. */
public final class VehicleUpgradeRegistry {
    private static final Map<Item, Boolean> KNOWN = new HashMap<>();

    private VehicleUpgradeRegistry() {
    }

    public static synchronized boolean hasUpgrade(Item item) {
        return KNOWN.computeIfAbsent(item, i -> {
            var id = BuiltInRegistries.ITEM.getKey(i);
            return id != null && VehicleUpgradeRegistry.class.getClassLoader()
                    .getResource("data/" + id.getNamespace() + "/aircraft_upgrades/" + id.getPath() + ".json") != null;
        });
    }
}
