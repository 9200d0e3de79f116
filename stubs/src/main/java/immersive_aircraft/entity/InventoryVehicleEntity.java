// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class InventoryVehicleEntity extends VehicleEntity {
    public InventoryVehicleEntity(EntityType<? extends InventoryVehicleEntity> type, Level level, boolean canExplodeOnCrash) {
        super(type, level, canExplodeOnCrash);
    }
}
