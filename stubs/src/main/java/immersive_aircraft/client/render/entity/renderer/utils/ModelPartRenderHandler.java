// Stand-in for Immersive Aircraft's ModelPartRenderHandler (host mod); written from this project's callers.
package immersive_aircraft.client.render.entity.renderer.utils;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import immersive_aircraft.resources.bbmodel.BBFace;
import immersive_aircraft.resources.bbmodel.BBModel;
import immersive_aircraft.resources.bbmodel.BBObject;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;

/** Per-part behaviour of a model, by part name, and the choice of buffer for each face. */
public class ModelPartRenderHandler<T> {
    private final Map<String, ModelPartRenderer<T>> objects = new HashMap<>();
    private VertexConsumerProvider vertexConsumerProvider = BBModelRenderer.DEFAULT_VERTEX_CONSUMER_PROVIDER;

    public ModelPartRenderHandler<T> add(String name, AnimationConsumer<T> animationConsumer) {
        return add(name, animationConsumer, null);
    }

    public ModelPartRenderHandler<T> add(String name, RenderConsumer<T> renderConsumer) {
        return add(name, null, renderConsumer);
    }

    public ModelPartRenderHandler<T> add(String name, AnimationConsumer<T> animationConsumer, RenderConsumer<T> renderConsumer) {
        objects.put(name, new ModelPartRenderer<>(animationConsumer, renderConsumer));
        return this;
    }

    public Map<String, ModelPartRenderer<T>> getObjects() {
        return objects;
    }

    public ModelPartRenderHandler<T> vertexConsumerProvider(VertexConsumerProvider provider) {
        this.vertexConsumerProvider = provider;
        return this;
    }

    public VertexConsumerProvider getVertexConsumerProvider() {
        return vertexConsumerProvider;
    }

    @FunctionalInterface
    public interface AnimationConsumer<T> {
        void consume(T entity, float yaw, float tickDelta, PoseStack pose);
    }

    @FunctionalInterface
    public interface RenderConsumer<T> {
        void render(BBModel model, BBObject object, MultiBufferSource buffers, T entity, PoseStack pose, int light,
                float time, ModelPartRenderHandler<T> handler);
    }

    @FunctionalInterface
    public interface VertexConsumerProvider {
        VertexConsumer getBuffer(MultiBufferSource buffers, BBObject container, BBFace face);
    }
}
