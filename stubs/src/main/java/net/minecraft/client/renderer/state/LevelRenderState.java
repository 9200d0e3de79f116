// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.client.renderer.state;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
