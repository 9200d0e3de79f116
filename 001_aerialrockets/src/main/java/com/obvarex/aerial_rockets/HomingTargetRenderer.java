/*
 * Draws a lock-on marker around the current homing target, in world space after entities render,
 * for a client player riding an InventoryVehicleEntity with a guided weapon selected. Each frame,
 * render asks HomingLockManager.update for the lock state, then draws nothing while it is
 * searching or when line of sight fails. The marker is built from camera-facing line segments: a
 * dark outline shape drawn slightly larger behind a phase-colored copy, four progress ticks and,
 * once locked, a center cross. Every helper writes into the one lines buffer, which render flushes
 * at the end.
 */
package com.obvarex.aerial_rockets;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import immersive_aircraft.entity.InventoryVehicleEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Vector3f;

@EventBusSubscriber(value = Dist.CLIENT, modid = "aerial_rockets")
public final class HomingTargetRenderer {
    private HomingTargetRenderer() {
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent.AfterEntities event) {
        Minecraft client = Minecraft.getInstance();
        // Returns early when there is no player, the GUI is hidden, a screen is open or the HUD is
        // turned off in the config.
        if (client.player == null || client.options.hideGui || client.screen != null || !AerialRocketsAddon.CONFIG.hudEnabled) {
            return;
        }

        if (!(client.player.getVehicle() instanceof InventoryVehicleEntity vehicle)) {
            return;
        }

        var selected = WeaponSelection.current(vehicle);
        // A null selection or an unguided weapon leaves profile null and ends the frame.
        var profile = selected != null && selected.guided() ? selected : null;
        if (profile == null) {
            return;
        }

        // Update runs on every frame that reaches this point, including frames that then draw
        // nothing because the target is missing or hidden.
        HomingLockManager.LockSnapshot lock = HomingLockManager.update(vehicle, profile);
        Entity target = lock.target();
        PoseStack matrices = event.getPoseStack();
        MultiBufferSource.BufferSource consumers = client.renderBuffers().bufferSource();
        if (target == null || matrices == null || consumers == null || lock.phase() == HomingLockManager.LockPhase.SEARCHING) {
            return;
        }
        if (!HomingTargeting.hasLineOfSight(vehicle, target)) {
            return;
        }

        Vec3 camera = event.getLevelRenderState().cameraRenderState.pos;
        // Vertices are given relative to the camera position, so the target center is offset by
        // it.
        Vec3 targetCenter = target.getBoundingBox().getCenter().subtract(camera);
        // Floored at 1.0 so very close targets still get a usable marker size.
        double distance = Math.max(1.0, target.getBoundingBox().getCenter().distanceTo(camera));

        // Rotating unit X and Y by the camera orientation gives the screen's right and up axes in
        // world space, so every shape lies in a plane facing the camera.
        Vector3f right3 = new Vector3f(1.0f, 0.0f, 0.0f).rotate(event.getLevelRenderState().cameraRenderState.orientation);
        Vector3f up3 = new Vector3f(0.0f, 1.0f, 0.0f).rotate(event.getLevelRenderState().cameraRenderState.orientation);
        Vec3 right = new Vec3(right3.x(), right3.y(), right3.z()).normalize();
        Vec3 up = new Vec3(up3.x(), up3.y(), up3.z()).normalize();

        // Radius is 3% of distance, kept within 0.85 to 4.7: at 50 blocks it is 1.5, at 10 blocks
        // 0.3 rises to 0.85, and at 200 blocks 6 drops to 4.7. The outline is 9% of that, so 1.5
        // gives 0.135.
        double markerRadius = clamp(distance * 0.03, 0.85, 4.7);
        double shadowThickness = clamp(markerRadius * 0.09, 0.08, 0.38);
        boolean diamond = profile.targetingProfile() != TargetingProfile.AIRCRAFT_ONLY;
        Vec3 lockCenter = targetCenter;
        int phaseColor = phaseColor(lock.phase());
        PoseStack.Pose pose = matrices.last();
        VertexConsumer buffer = consumers.getBuffer(RenderTypes.lines());

        // The dark copy is drawn first and larger, so it frames the colored shape as an outline.
        if (diamond) {
            renderDiamond(pose, buffer, lockCenter, right, up, markerRadius + shadowThickness,
                    0.025f, 0.030f, 0.025f, 0.98f);
            renderDiamond(pose, buffer, lockCenter, right, up, markerRadius, red(phaseColor), green(phaseColor), blue(phaseColor), 1.0f);
        } else {
            renderBrokenRing(pose, buffer, lockCenter, right, up, markerRadius + shadowThickness,
                    0.025f, 0.030f, 0.025f, 0.98f);
            renderBrokenRing(pose, buffer, lockCenter, right, up, markerRadius, red(phaseColor), green(phaseColor), blue(phaseColor), 1.0f);
        }

        renderProgressTicks(pose, buffer, lockCenter, right, up, markerRadius, shadowThickness, lock.progress(), phaseColor);

        if (lock.phase() == HomingLockManager.LockPhase.LOCKED) {
            // Cross arms reach 28% of the marker radius on each side of the center.
            double coreSize = markerRadius * 0.28;
            line(pose, buffer, lockCenter.subtract(right.scale(coreSize)), lockCenter.add(right.scale(coreSize)), red(phaseColor), green(phaseColor), blue(phaseColor), 1.0f);
            line(pose, buffer, lockCenter.subtract(up.scale(coreSize)), lockCenter.add(up.scale(coreSize)), red(phaseColor), green(phaseColor), blue(phaseColor), 1.0f);
        }

        // Flushes the lines batch so this frame's marker is drawn now.
        consumers.endBatch(RenderTypes.lines());
    }

    private static void renderBrokenRing(PoseStack.Pose pose, VertexConsumer buffer, Vec3 center, Vec3 right, Vec3 up, double radius,
                                         float r, float g, float b, float a) {
        // Eight 25-degree arcs, from 6 to 31 degrees within each 45-degree sector, leave 20-degree
        // gaps; each arc is a single straight chord.
        for (int i = 0; i < 8; i++) {
            double start = Math.toRadians(i * 45.0 + 6.0);
            double end = Math.toRadians(i * 45.0 + 31.0);
            Vec3 a0 = center.add(right.scale(Math.cos(start) * radius)).add(up.scale(Math.sin(start) * radius));
            Vec3 a1 = center.add(right.scale(Math.cos(end) * radius)).add(up.scale(Math.sin(end) * radius));
            line(pose, buffer, a0, a1, r, g, b, a);
        }
    }

    /**
     * Corners sit on the up and right axes at the given radius, so the square appears rotated 45
     * degrees on screen.
     */
    private static void renderDiamond(PoseStack.Pose pose, VertexConsumer buffer, Vec3 center, Vec3 right, Vec3 up, double radius,
                                      float r, float g, float b, float a) {
        Vec3 top = center.add(up.scale(radius));
        Vec3 side = center.add(right.scale(radius));
        Vec3 bottom = center.subtract(up.scale(radius));
        Vec3 otherSide = center.subtract(right.scale(radius));
        line(pose, buffer, top, side, r, g, b, a);
        line(pose, buffer, side, bottom, r, g, b, a);
        line(pose, buffer, bottom, otherSide, r, g, b, a);
        line(pose, buffer, otherSide, top, r, g, b, a);
    }

    private static void renderProgressTicks(PoseStack.Pose pose, VertexConsumer buffer, Vec3 center, Vec3 right, Vec3 up, double radius, double shadowThickness, float progress, int color) {
        // Lit ticks are ceil(progress * 4) with progress clamped to 0..1: 0.3 gives 2, 0 gives 0,
        // 1 gives 4.
        int visibleTicks = Math.min(4, Math.max(0, (int) Math.ceil(clamp(progress, 0.0, 1.0) * 4.0)));
        // Order up, right, down, left makes ticks light clockwise from the top as progress grows.
        Vec3[] positions = {
                up,
                right,
                up.scale(-1.0),
                right.scale(-1.0)
        };
        for (int i = 0; i < positions.length; i++) {
            Vec3 dir = positions[i];
            // Ticks run from 1.18 to 1.54 times the radius, just outside the marker; the shadow
            // extends a little past both ends.
            Vec3 inner = center.add(dir.scale(radius * 1.18));
            Vec3 outer = center.add(dir.scale(radius * 1.54));
            line(pose, buffer, inner.subtract(dir.scale(shadowThickness * 0.22)), outer.add(dir.scale(shadowThickness * 0.30)), 0.025f, 0.030f, 0.025f, 0.98f);
            // Unlit ticks use a fixed gray at reduced alpha.
            int tickColor = i < visibleTicks ? color : 0x687068;
            float alpha = i < visibleTicks ? 1.0f : 0.72f;
            line(pose, buffer, inner, outer, red(tickColor), green(tickColor), blue(tickColor), alpha);
        }
    }

    /**
     * Each segment is two vertices sharing a unit normal along the line; segments shorter than
     * 0.0001 are skipped so the normalization never divides by zero.
     */
    private static void line(PoseStack.Pose pose, VertexConsumer buffer, Vec3 start, Vec3 end, float r, float g, float b, float a) {
        float dx = (float) (end.x - start.x);
        float dy = (float) (end.y - start.y);
        float dz = (float) (end.z - start.z);
        float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len <= 0.0001f) {
            return;
        }
        float nx = dx / len;
        float ny = dy / len;
        float nz = dz / len;
        buffer.addVertex(pose, (float) start.x, (float) start.y, (float) start.z).setColor(r, g, b, a).setNormal(pose, nx, ny, nz).setLineWidth(1.0f);
        buffer.addVertex(pose, (float) end.x, (float) end.y, (float) end.z).setColor(r, g, b, a).setNormal(pose, nx, ny, nz).setLineWidth(1.0f);
    }

    /**
     * The colorblindHud setting picks between two palettes; SEARCHING has the same color in both.
     */
    private static int phaseColor(HomingLockManager.LockPhase phase) {
        if (AerialRocketsAddon.CONFIG.colorblindHud) {
            return switch (phase) {
                case ACQUIRING -> 0x4FA7FF;
                case TRACKING -> 0xF3D34A;
                case LOCKED -> 0xF48B3A;
                case SEARCHING -> 0xD8DED2;
            };
        }
        return switch (phase) {
            case ACQUIRING -> 0xFF6845;
            case TRACKING -> 0xFFD84D;
            case LOCKED -> 0x69FF8B;
            case SEARCHING -> 0xD8DED2;
        };
    }

    /**
     * Extracts one 8-bit channel as 0..1, e.g. 0xFFD84D gives red 1.0, green 216/255 = 0.847 and
     * blue 77/255 = 0.302.
     */
    private static float red(int color) {
        return ((color >> 16) & 0xFF) / 255.0f;
    }

    private static float green(int color) {
        return ((color >> 8) & 0xFF) / 255.0f;
    }

    private static float blue(int color) {
        return (color & 0xFF) / 255.0f;
    }

    /**
     * Returns min if value is below it and max if above, otherwise value unchanged.
     */
    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
