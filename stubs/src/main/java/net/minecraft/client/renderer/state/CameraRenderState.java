// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.client.renderer.state;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

/** Where the camera is and how it is turned for this frame. */
public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
    public Quaternionf orientation = new Quaternionf();
}
