// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AircraftEntity extends EngineVehicle {
    public AircraftEntity(EntityType<? extends AircraftEntity> type, Level level, boolean canExplodeOnCrash) {
        super(type, level, canExplodeOnCrash);
    }

    /** The visual roll, in degrees. */
    private float zRot;

    public float getZRot() {
        return zRot;
    }

    public void setZRot(float zRot) {
        this.zRot = zRot;
    }

    @Override
    public void tick() {
        super.tick();
    }
}
