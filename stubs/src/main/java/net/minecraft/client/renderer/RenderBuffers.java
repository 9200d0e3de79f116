// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.client.renderer;

/** The client's buffers for drawing the world. */
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = MultiBufferSource.immediateWithBuffers(
            new java.util.LinkedHashMap<>(), new com.mojang.blaze3d.vertex.ByteBufferBuilder(256));

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }
}
