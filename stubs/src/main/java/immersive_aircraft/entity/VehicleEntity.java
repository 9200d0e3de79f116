// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import immersive_aircraft.entity.misc.VehicleData;
import immersive_aircraft.item.upgrade.VehicleStat;
import immersive_aircraft.util.InterpolatedFloat;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.MoverType;
import org.joml.Vector3f;

public abstract class VehicleEntity extends Entity {
    protected final boolean canExplodeOnCrash;

    public VehicleEntity(EntityType<? extends VehicleEntity> type, Level level, boolean canExplodeOnCrash) {
        super(type, level);
        this.canExplodeOnCrash = canExplodeOnCrash;
        // The type's data file sets its stats.
        vehicleData.getProperties().forEach(properties::set);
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
        pressingInterpolatedX.update(movementX);
        pressingInterpolatedY.update(movementY);
        pressingInterpolatedZ.update(movementZ);
        // The side that flies the vehicle: the pilot's own client, or the server when no player pilots it
        // (a remote pilot's client sends its state, see copySyncedStateFrom).
        if (isControlledByLocalInstance() || !level().isClientSide() && !(getControllingPassenger() instanceof Player)) {
            updateVelocity();
            updateController();
            move(MoverType.SELF, getDeltaMovement());
        }
        if (level().isClientSide()) {
            updateTrails();
        }
    }

    /** The eased pilot inputs (see movementX/Y/Z) the flight model reads. */
    public final InterpolatedFloat pressingInterpolatedX = new InterpolatedFloat(4.0F);
    public final InterpolatedFloat pressingInterpolatedY = new InterpolatedFloat(4.0F);
    public final InterpolatedFloat pressingInterpolatedZ = new InterpolatedFloat(4.0F);
    private final VehicleData vehicleData = VehicleData.forType(getType());
    private float health = 100.0F;

    /** Gravity, drag and lift for this tick (before the pilot's controls). */
    protected void updateVelocity() {
    }

    /** The pilot's controls and the engine for this tick. */
    protected void updateController() {
    }

    /** Downward acceleration per tick. */
    protected double getDefaultGravity() {
        return 0.02;
    }

    public VehicleData getVehicleData() {
        return vehicleData;
    }

    /** The combined factor of the installed upgrades for a stat; no upgrade items are installed here. */
    public float getTotalUpgrade(VehicleStat stat) {
        return 1.0F;
    }

    public float getHealth() {
        return health;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        health = Math.max(0.0F, health - amount);
        return true;
    }

    /** Reads the pilot's movement keys into movementX/Y/Z. */
    protected void tickPilot() {
        if (immersive_aircraft.client.KeyBindings.dismount.consumeClick()) { // the dismount key lets the pilot out (both sides)
            standin.launcher.Host.current().dismount();
        }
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

    /** Where the nose points (a new unit vector): yaw and pitch, xRot > 0 being nose down. */
    public Vector3f getForwardDirection() {
        float yaw = getYRot() * ((float) Math.PI / 180.0F);
        float pitch = getXRot() * ((float) Math.PI / 180.0F);
        return new Vector3f((float) (-Math.sin(yaw) * Math.cos(pitch)), (float) -Math.sin(pitch), (float) (Math.cos(yaw) * Math.cos(pitch)));
    }

    /** Vehicle space to world: placed at the position, turned by yaw, then pitched (IA's vehicle transform). */
    public org.joml.Matrix4f getVehicleTransform() {
        return new org.joml.Matrix4f().translate((float) getX(), (float) getY(), (float) getZ())
                .rotateY((float) Math.toRadians(-getYRot())).rotateX((float) Math.toRadians(getXRot()))
                .rotateZ((float) Math.toRadians(getRoll(1.0F)));
    }

    /** The visual roll in degrees between ticks; vehicles that do not bank stay level. */
    public float getRoll(float partialTick) {
        return 0.0F;
    }

    /** A point of the vehicle's own space in the world. */
    public static org.joml.Vector4f transformPosition(org.joml.Matrix4f transform, float x, float y, float z) {
        return transform.transform(new org.joml.Vector4f(x, y, z, 1.0F));
    }

    /** A direction of the vehicle's own space in the world. */
    public static Vector3f transformVector(org.joml.Matrix3f transform, float x, float y, float z) {
        return transform.transform(new Vector3f(x, y, z));
    }

    /** Whether particles here would be seen: within 64 blocks of the local player. */
    public boolean isWithinParticleRange() {
        var player = net.minecraft.client.Minecraft.getInstance().player;
        return level().isClientSide() && player != null && player.distanceToSqr(this) < 64 * 64;
    }

    private java.util.List<immersive_aircraft.entity.misc.Trail> trails;

    /** One ribbon per trail emitter of the vehicle data. */
    public java.util.List<immersive_aircraft.entity.misc.Trail> getTrails() {
        if (trails == null) {
            trails = new java.util.ArrayList<>();
            for (var descriptor : vehicleData.getTrails()) {
                trails.add(new immersive_aircraft.entity.misc.Trail(descriptor.length(), descriptor.gray()));
            }
        }
        return trails;
    }

    /** Trail width at an emitter: grows with speed (full at 1 block per tick). */
    protected float getBaseTrailWidth(org.joml.Matrix4f transform, int index, immersive_aircraft.entity.misc.TrailDescriptor descriptor) {
        return (float) Math.min(1.0, getDeltaMovement().length());
    }

    /** Client side, each tick: every emitter adds its two edge points (x -/+ size) at the current width. */
    protected void updateTrails() {
        org.joml.Matrix4f transform = getVehicleTransform();
        var descriptors = vehicleData.getTrails();
        var ribbons = getTrails();
        for (int i = 0; i < Math.min(descriptors.size(), ribbons.size()); i++) {
            var d = descriptors.get(i);
            ribbons.get(i).add(transformPosition(transform, d.x() - d.size(), d.y(), d.z()),
                    transformPosition(transform, d.x() + d.size(), d.y(), d.z()), getBaseTrailWidth(transform, i, d));
        }
    }

    /** The rotation part of the vehicle transform, for directions. */
    public org.joml.Matrix3f getVehicleNormalTransform() {
        return new org.joml.Matrix3f(getVehicleTransform());
    }

    /** The vehicle's motion, in blocks per tick. */
    public Vec3 getSpeedVector() {
        return getDeltaMovement();
    }

    public Vector3f getRightDirection() {
        float yaw = getYRot() * ((float) Math.PI / 180.0F);
        return new Vector3f((float) -Math.cos(yaw), 0.0F, (float) -Math.sin(yaw));
    }

    public boolean isPilotCreative() {
        return getControllingPassenger() instanceof Player player && player.isCreative();
    }
}
