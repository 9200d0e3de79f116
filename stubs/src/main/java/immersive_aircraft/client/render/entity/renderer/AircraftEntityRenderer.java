// Stand-in for Immersive Aircraft's AircraftEntityRenderer (host mod); written from this project's callers.
package immersive_aircraft.client.render.entity.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import immersive_aircraft.client.render.entity.renderer.utils.BBModelRenderer;
import immersive_aircraft.client.render.entity.renderer.utils.ModelPartRenderHandler;
import immersive_aircraft.entity.AircraftEntity;
import immersive_aircraft.resources.BBModelLoader;
import immersive_aircraft.resources.bbmodel.BBModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/** Draws an aircraft's model (by getModelId) through the part handler its subclass gives. */
public abstract class AircraftEntityRenderer<T extends AircraftEntity> extends EntityRenderer<T, net.minecraft.client.renderer.entity.state.EntityRenderState> {
    protected AircraftEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    protected abstract ModelPartRenderHandler<T> getModel(AircraftEntity entity);

    protected abstract ResourceLocation getModelId();

    @Override
    public net.minecraft.client.renderer.entity.state.EntityRenderState createRenderState() {
        return new net.minecraft.client.renderer.entity.state.EntityRenderState();
    }

    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        ModelPartRenderHandler<T> handler = getModel(entity);
        BBModel model = BBModelLoader.MODELS.get(getModelId());
        if (model != null) {
            pose.pushPose();
            // In this stub the model is drawn in the pose as passed in. Immersive Aircraft's
            // renderer first turns the pose by the aircraft's yaw, pitch and roll, so a part
            // transform tested here never sees that rotation.
            BBModelRenderer.renderModel(model, pose, buffers, light, partialTick, entity, handler, 1.0F, 1.0F, 1.0F, 1.0F);
            pose.popPose();
        }
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }
}
