// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class AirplaneEntity extends AircraftEntity {
    public AirplaneEntity(EntityType<? extends AirplaneEntity> type, Level level, boolean canExplodeOnCrash) {
        super(type, level, canExplodeOnCrash);
    }
}
