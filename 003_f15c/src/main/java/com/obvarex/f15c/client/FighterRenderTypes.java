package com.obvarex.f15c.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Render types of the jets, one instance per texture: the canopy pass keys its buffers by these
 * instances, so a type made twice for one texture would never find its buffer.
 */
public final class FighterRenderTypes {
    /** Afterburner plume: translucent and self-lit. */
    public static final Function<ResourceLocation, RenderType> JET_EXHAUST = memoize(RenderType::entityTranslucentEmissive);
    /** Single-skinned canopy glass: translucent, back faces culled. */
    public static final Function<ResourceLocation, RenderType> CANOPY = memoize(RenderType::entityTranslucentCull);
    /** Canopy with paired inner and outer skins (jas39): translucent, no culling. */
    public static final Function<ResourceLocation, RenderType> CANOPY_PAIRED = memoize(RenderType::entityTranslucent);

    private FighterRenderTypes() {
    }

    private static Function<ResourceLocation, RenderType> memoize(Function<ResourceLocation, RenderType> factory) {
        Map<ResourceLocation, RenderType> cache = new ConcurrentHashMap<>();
        return texture -> cache.computeIfAbsent(texture, factory);
    }
}
