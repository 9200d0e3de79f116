// Stand-in for Immersive Aircraft's BBModelRenderer (host mod); written from this project's callers.
package immersive_aircraft.client.render.entity.renderer.utils;

import com.mojang.blaze3d.vertex.PoseStack;

import immersive_aircraft.resources.bbmodel.BBBone;
import immersive_aircraft.resources.bbmodel.BBCube;
import immersive_aircraft.resources.bbmodel.BBFace;
import immersive_aircraft.resources.bbmodel.BBModel;
import immersive_aircraft.resources.bbmodel.BBObject;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/**
 * Walks a model: each part gets its handler's transform, then its own drawing or the default
 * (bones draw their children, cubes ask the handler's provider for a buffer per face).
 */
public final class BBModelRenderer {
    public static final ModelPartRenderHandler.VertexConsumerProvider DEFAULT_VERTEX_CONSUMER_PROVIDER =
            (buffers, container, face) -> buffers.getBuffer(RenderType.entityCutout(face.texture.location));

    private BBModelRenderer() {
    }

    public static <T> void renderModel(BBModel model, PoseStack pose, MultiBufferSource buffers, int light, float time,
            T entity, ModelPartRenderHandler<T> handler, float red, float green, float blue, float alpha) {
        for (BBObject object : model.root) {
            renderObject(model, object, pose, buffers, light, time, entity, handler, red, green, blue, alpha);
        }
    }

    public static <T> void renderObject(BBModel model, BBObject object, PoseStack pose, MultiBufferSource buffers,
            int light, float time, T entity, ModelPartRenderHandler<T> handler, float red, float green, float blue, float alpha) {
        pose.pushPose();
        ModelPartRenderer<T> part = handler == null ? null : handler.getObjects().get(object.name);
        if (part != null && part.animationConsumer() != null) {
            part.animationConsumer().consume(entity, 0.0F, time, pose);
        }
        if (part != null && part.renderConsumer() != null) {
            part.renderConsumer().render(model, object, buffers, entity, pose, light, time, handler);
        } else {
            renderObjectInner(model, object, pose, buffers, light, time, entity, handler, red, green, blue, alpha);
        }
        pose.popPose();
    }

    public static <T> void renderObjectInner(BBModel model, BBObject object, PoseStack pose, MultiBufferSource buffers,
            int light, float time, T entity, ModelPartRenderHandler<T> handler, float red, float green, float blue, float alpha) {
        if (object instanceof BBBone bone) {
            for (BBObject child : bone.children) {
                renderObject(model, child, pose, buffers, light, time, entity, handler, red, green, blue, alpha);
            }
        } else if (object instanceof BBCube cube) {
            ModelPartRenderHandler.VertexConsumerProvider provider = handler == null
                    ? DEFAULT_VERTEX_CONSUMER_PROVIDER : handler.getVertexConsumerProvider();
            for (BBFace face : cube.faces) {
                // The buffer is fetched but no vertices are written, so cubes draw nothing here,
                // unlike Immersive Aircraft, which draws each face.
                provider.getBuffer(buffers, cube, face);
            }
        }
    }
}
