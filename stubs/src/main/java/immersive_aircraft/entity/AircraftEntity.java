// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import immersive_aircraft.item.upgrade.VehicleStat;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;

public abstract class AircraftEntity extends EngineVehicle {
    public AircraftEntity(EntityType<? extends AircraftEntity> type, Level level, boolean canExplodeOnCrash) {
        super(type, level, canExplodeOnCrash);
    }

    /** The visual roll, in degrees, and its value the tick before. */
    public float roll;
    public float prevRoll;

    @Override
    public float getRoll(float partialTick) {
        return prevRoll + (roll - prevRoll) * partialTick;
    }

    public float getZRot() {
        return roll;
    }

    public void setZRot(float zRot) {
        this.roll = zRot;
    }

    /**
     * Lift turns the flight path toward the nose, the more the faster the aircraft flies; gravity pulls it
     * down; then the drag.
     */
    @Override
    protected void updateVelocity() {
        Vec3 motion = getDeltaMovement();
        double speed = motion.length();
        Vector3f nose = getForwardDirection();
        double follow = Math.min(0.9, getProperties().get(VehicleStat.LIFT) * speed * 5.0);
        motion = motion.lerp(new Vec3(nose.x, nose.y, nose.z).scale(speed), follow);
        setDeltaMovement(motion.x, motion.y - getDefaultGravity(), motion.z);
        applyFriction();
    }

    /** The stick: x turns (left +), z pitches (forward + is nose down). */
    @Override
    protected void updateController() {
        float turn = pressingInterpolatedX.getSmooth();
        float pitch = pressingInterpolatedZ.getSmooth();
        setYRot(getYRot() - turn * getProperties().get(VehicleStat.YAW_SPEED));
        setXRot(Mth.clamp(getXRot() + pitch * getProperties().get(VehicleStat.PITCH_SPEED), -60.0F, 60.0F));
    }

    /** The aircraft banks into turns in the air, before the vehicle's tick (a roll set after this stands). */
    @Override
    public void tick() {
        prevRoll = roll;
        setZRot(onGround() ? 0.0F : -pressingInterpolatedX.getSmooth() * getProperties().get(VehicleStat.ROLL_FACTOR));
        super.tick();
    }
}
