// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Places the view at the entity's eyes, or behind it in third person, stopping short of solid blocks. */
public class Camera {
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;

    public void setup(Level level, Entity entity, boolean thirdPerson, boolean inverseView, float partialTick) {
        this.level = level;
        setRotation(entity.getViewYRot(partialTick), entity.getViewXRot(partialTick));
        setPosition(entity.getEyePosition(partialTick));
        if (thirdPerson) {
            if (inverseView) {
                setRotation(yRot + 180.0F, -xRot);
            }
            // Immersive Aircraft stands the camera back by the ridden vehicle's own zoom (002 and the jets read it as that)
            move(-getMaxZoom(entity.getVehicle() instanceof immersive_aircraft.entity.VehicleEntity v ? (float) v.getZoom() : 4.0F), 0.0F, 0.0F);
        }
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }

    /** Moves along the view: forward, up and to the left. */
    protected void move(float forward, float up, float side) {
        Vec3 look = Vec3.directionFromRotation(xRot, yRot);
        Vec3 upVec = Vec3.directionFromRotation(xRot - 90.0F, yRot);
        Vec3 left = upVec.cross(look).normalize();
        position = position.add(look.scale(forward)).add(upVec.scale(up)).add(left.scale(side));
    }

    /** How far the camera can go back from its place before a solid block is in the way. */
    private float getMaxZoom(float distance) {
        Vec3 back = Vec3.directionFromRotation(xRot, yRot).reverse();
        for (float d = 0.1F; d <= distance; d += 0.1F) {
            Vec3 probe = position.add(back.scale(d));
            if (level.getBlockState(BlockPos.containing(probe)).isSolid()) {
                return Math.max(0.0F, d - 0.1F);
            }
        }
        return distance;
    }

    /** 1.21.11's names for the camera's place and its forward, left and up axes. */
    public Vec3 position() {
        return position;
    }

    public org.joml.Vector3f forwardVector() {
        Vec3 look = Vec3.directionFromRotation(xRot, yRot);
        return new org.joml.Vector3f((float) look.x, (float) look.y, (float) look.z);
    }

    public org.joml.Vector3f upVector() {
        Vec3 up = Vec3.directionFromRotation(xRot - 90.0F, yRot);
        return new org.joml.Vector3f((float) up.x, (float) up.y, (float) up.z);
    }

    public org.joml.Vector3f leftVector() {
        Vec3 left = Vec3.directionFromRotation(xRot - 90.0F, yRot).cross(Vec3.directionFromRotation(xRot, yRot)).normalize();
        return new org.joml.Vector3f((float) left.x, (float) left.y, (float) left.z);
    }

    public Vec3 getPosition() {
        return position;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }
}
