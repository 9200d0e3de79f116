// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import immersive_aircraft.item.upgrade.VehicleStat;
import org.joml.Vector3f;

public class AirplaneEntity extends AircraftEntity {
    public AirplaneEntity(EntityType<? extends AircraftEntity> type, Level level, boolean canExplodeOnCrash) {
        super(type, level, canExplodeOnCrash);
    }

    /**
     * After the stick: the throttle (y input) moves the engine target by 0.1 a tick; the engine pushes along
     * the nose, on the ground below full throttle only with the weaker taxi push; holding the throttle down
     * on the ground brakes.
     */
    @Override
    protected void updateController() {
        super.updateController();
        float throttle = pressingInterpolatedY.getSmooth();
        if (throttle > 0.01F || throttle < -0.01F) {
            setEngineTarget(Math.max(0.0F, Math.min(1.0F, getEngineTarget() + throttle * 0.1F)));
        }

        Vector3f direction = getForwardDirection();
        float thrust;
        if (onGround() && getEngineTarget() < 1.0) {
            thrust = getEnginePower() * getProperties().get(VehicleStat.PUSH_SPEED);
        } else {
            thrust = getEnginePower() * getProperties().get(VehicleStat.ENGINE_SPEED);
        }
        Vector3f force = direction.mul(thrust);
        setDeltaMovement(getDeltaMovement().add(force.x, force.y, force.z));

        if (onGround() && throttle < -0.01F) {
            float brake = getBrakeFactor();
            setDeltaMovement(getDeltaMovement().x * brake, getDeltaMovement().y, getDeltaMovement().z * brake);
        }
    }

    /** The share of ground speed kept per tick while braking. */
    protected float getBrakeFactor() {
        return 1.0F - 0.05F * getProperties().get(VehicleStat.BRAKE_FACTOR);
    }

    /** Airplanes fall faster than the vehicle base; the wings' lift holds them up (see updateVelocity). */
    @Override
    protected double getDefaultGravity() {
        return (float) super.getDefaultGravity() * 1.5F;
    }
}
