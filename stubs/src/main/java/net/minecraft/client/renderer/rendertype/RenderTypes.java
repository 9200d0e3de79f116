// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.ResourceLocation;

/** 1.21.11's render type factories. */
public final class RenderTypes {
    private static final RenderType LINES = new RenderType("lines", null);

    private RenderTypes() {
    }

    public static RenderType lines() {
        return LINES;
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return new RenderType("entity_cutout", texture);
    }
}
