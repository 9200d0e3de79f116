// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.ResourceLocation;

/** 1.21.11 moved RenderType here; it is the same kind of thing as the older one, so buffers take either. */
public class RenderType extends net.minecraft.client.renderer.RenderType {
    public RenderType(String name, ResourceLocation texture) {
        super(name, texture);
    }
}
