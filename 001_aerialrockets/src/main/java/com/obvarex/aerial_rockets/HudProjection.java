/*
 * Converts a world position into HUD pixel coordinates for a marker. A point in front of the
 * camera and inside the margin gets a pinhole projection with a fixed vertical field of view. Any
 * other point is pushed along its on-screen direction to the margin rectangle and flagged
 * off-screen, and also flagged as behind when it lies behind the camera.
 */
package com.obvarex.aerial_rockets;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3fc;

public final class HudProjection {
    private HudProjection() {
    }

    public static ScreenPoint project(
            Camera camera,
            Vec3 worldPosition,
            int screenWidth,
            int screenHeight,
            int edgeMargin
    ) {
        Vec3 relative = worldPosition.subtract(camera.position());

        if (relative.lengthSqr() < 1e-4) {
            return new ScreenPoint(screenWidth / 2, screenHeight / 2, true, false);
        }

        Vector3fc rawLook = camera.forwardVector();
        Vector3fc rawLeft = camera.leftVector();
        Vector3fc rawUp = camera.upVector();
        Vec3 look = new Vec3(rawLook.x(), rawLook.y(), rawLook.z()).normalize();
        Vec3 right = new Vec3(-rawLeft.x(), -rawLeft.y(), -rawLeft.z()).normalize();
        Vec3 up = new Vec3(rawUp.x(), rawUp.y(), rawUp.z()).normalize();
        double forward = relative.dot(look);
        double horizontal = relative.dot(right);
        double vertical = relative.dot(up);
        // Points within 0.05 in front of the camera count as behind. safeForward keeps the divisor
        // at least 0.05.
        boolean behind = forward <= 0.05;
        double safeForward = Math.max(0.05, Math.abs(forward));
        double halfHeight = screenHeight * 0.5;
        // Assumes a 37-degree vertical half-angle. Example: a height of 480 gives 240 / tan(37°) ≈
        // 318.5 pixels.
        double focal = halfHeight / Math.tan(Math.toRadians(37.0));
        double projectedX = screenWidth * 0.5 + horizontal / safeForward * focal;
        double projectedY = screenHeight * 0.5 - vertical / safeForward * focal;
        boolean onScreen = !behind
                && projectedX >= edgeMargin
                && projectedX <= screenWidth - edgeMargin
                && projectedY >= edgeMargin
                && projectedY <= screenHeight - edgeMargin;

        if (onScreen) {
            return new ScreenPoint((int) Math.round(projectedX), (int) Math.round(projectedY), true, false);
        }

        // For points behind the camera, both components are negated compared with the forward
        // case. Screen Y grows downward, so upward points normally map to negative Y.
        double directionX = behind ? -horizontal : horizontal;
        double directionY = behind ? vertical : -vertical;

        // With no usable direction, the marker goes to the top edge.
        if (Math.abs(directionX) + Math.abs(directionY) < 1e-4) {
            directionY = -1.0;
        }

        double limitX = Math.max(1.0, screenWidth * 0.5 - edgeMargin);
        double limitY = Math.max(1.0, screenHeight * 0.5 - edgeMargin);
        // Scales so the dominant axis touches its limit. Example at 800x600 with margin 20: limits
        // are 380 and 280, and direction (10,5) gives max(0.0263, 0.0179), so the scale is 38 and
        // the marker lands at (780, 490).
        double scale = 1.0 / Math.max(Math.abs(directionX) / limitX, Math.abs(directionY) / limitY);

        return new ScreenPoint(
                (int) Math.round(screenWidth * 0.5 + directionX * scale),
                (int) Math.round(screenHeight * 0.5 + directionY * scale),
                false,
                behind
        );
    }

    public record ScreenPoint(
            int x,
            int y,
            boolean onScreen,
            boolean behind
    ) {
    }
}
