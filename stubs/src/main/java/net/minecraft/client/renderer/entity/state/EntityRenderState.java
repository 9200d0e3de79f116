// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.client.renderer.entity.state;

/** What a renderer keeps of an entity for one frame. */
public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    public int lightCoords = net.minecraft.client.renderer.LightTexture.FULL_BRIGHT;
}
