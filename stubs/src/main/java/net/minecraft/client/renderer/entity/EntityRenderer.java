// Stand-in for Minecraft's EntityRenderer (host); written from this project's callers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

/**
 * Both shapes the parts were written against: 1.21.1's render(entity, ...) and 1.21.11's render state (S) that is
 * extracted from the entity and then submitted.
 */
public abstract class EntityRenderer<T extends Entity, S extends net.minecraft.client.renderer.entity.state.EntityRenderState> {
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract S createRenderState();

    public void extractRenderState(T entity, S state, float partialTick) {
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
    }

    public void submit(S state, PoseStack matrices, net.minecraft.client.renderer.SubmitNodeCollector collector,
                       net.minecraft.client.renderer.state.CameraRenderState camera) {
    }

    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
    }
}
