// Stand-in for Minecraft's EntityRendererProvider (host); written from this project's callers.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /** What renderers are built with; the plain host offers nothing more. */
    class Context {
    }
}
