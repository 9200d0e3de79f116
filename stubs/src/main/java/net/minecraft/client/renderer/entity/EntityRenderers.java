// Stand-in for Minecraft's EntityRenderers (host); written from this project's callers.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Renderer providers by entity type, and the renderers built from them (one per type). */
public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();
    private static final Map<EntityType<?>, EntityRenderer<?, ?>> RENDERERS = new HashMap<>();

    private EntityRenderers() {
    }

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
        RENDERERS.remove(type);
    }

    /** The renderer for a type, or null when none is registered. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> EntityRenderer<T, ?> get(EntityType<T> type) {
        EntityRendererProvider<?> provider = PROVIDERS.get(type);
        if (provider == null) {
            return null;
        }
        return (EntityRenderer<T, ?>) RENDERERS.computeIfAbsent(type, t -> provider.create(new EntityRendererProvider.Context()));
    }
}
