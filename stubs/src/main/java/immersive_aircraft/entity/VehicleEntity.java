// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class VehicleEntity extends Entity {
    protected final boolean canExplodeOnCrash;

    public VehicleEntity(EntityType<? extends VehicleEntity> type, Level level, boolean canExplodeOnCrash) {
        super(type, level);
        this.canExplodeOnCrash = canExplodeOnCrash;
    }

    /** The pilot's inputs this tick: x left(+)/right(-), y up or throttle, z forward(+)/back(-); each -1..1. */
    protected float movementX;
    protected float movementY;
    protected float movementZ;
    private final immersive_aircraft.entity.misc.VehicleProperties properties = new immersive_aircraft.entity.misc.VehicleProperties();

    @Override
    public void tick() {
        super.tick();
        // The pilot's own client reads the pilot's input.
        if (level().isClientSide() && getControllingPassenger() instanceof Player player && player.isLocalPlayer()) {
            tickPilot();
        }
    }

    /** Reads the pilot's movement keys into movementX/Y/Z. */
    protected void tickPilot() {
        net.minecraft.client.Options options = net.minecraft.client.Minecraft.getInstance().options;
        setInputs(axis(options.keyLeft.isDown(), options.keyRight.isDown()),
                axis(options.keyJump.isDown(), options.keyShift.isDown()),
                axis(options.keyUp.isDown(), options.keyDown.isDown()));
    }

    private static float axis(boolean positive, boolean negative) {
        return (positive ? 1.0F : 0.0F) - (negative ? 1.0F : 0.0F);
    }

    public void setInputs(float x, float y, float z) {
        this.movementX = x;
        this.movementY = y;
        this.movementZ = z;
    }

    public float getMovementX() {
        return movementX;
    }

    public float getMovementY() {
        return movementY;
    }

    public float getMovementZ() {
        return movementZ;
    }

    public immersive_aircraft.entity.misc.VehicleProperties getProperties() {
        return properties;
    }

    /** How far the third-person camera stands back from this vehicle. */
    public double getZoom() {
        return 4.0;
    }

    public Vec3 getForwardDirection() {
        float yaw = getYRot() * ((float) Math.PI / 180.0F);
        return new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw)).normalize();
    }

    public Vec3 getRightDirection() {
        float yaw = getYRot() * ((float) Math.PI / 180.0F);
        return new Vec3(-Math.cos(yaw), 0.0, -Math.sin(yaw)).normalize();
    }

    public boolean isPilotCreative() {
        return getControllingPassenger() instanceof Player player && player.isCreative();
    }
}
