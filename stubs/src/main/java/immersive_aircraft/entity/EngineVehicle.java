// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class EngineVehicle extends InventoryVehicleEntity {
    public EngineVehicle(EntityType<? extends EngineVehicle> type, Level level, boolean canExplodeOnCrash) {
        super(type, level, canExplodeOnCrash);
    }

    /** The throttle the pilot asks for, 0..1; the engine follows it. */
    private float engineTarget;

    public float getEngineTarget() {
        return engineTarget;
    }

    public void setEngineTarget(float engineTarget) {
        this.engineTarget = engineTarget;
    }
}
