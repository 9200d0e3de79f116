/*
 * Draws the two-seat fighter entity from a block-bench model, moving named bones each frame from
 * the entity's landing-gear, control-surface, engine and afterburner state. render stores the
 * clamped partial tick in a field, and the part lambdas registered on the shared handler read it
 * while super.render walks the model, so the value is valid only during that call. Faces are
 * routed to special buffers by texture file name. The afterburner bones bypass normal drawing and
 * render their children at full brightness, faded by the afterburner level.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.F15CImmersiveAircraft;
import com.obvarex.f15c.entity.EagleAfterburnerVisual;
import com.obvarex.f15c.entity.GripenEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import immersive_aircraft.client.render.entity.renderer.AircraftEntityRenderer;
import immersive_aircraft.client.render.entity.renderer.utils.BBModelRenderer;
import immersive_aircraft.client.render.entity.renderer.utils.ModelPartRenderHandler;
import immersive_aircraft.entity.AircraftEntity;
import immersive_aircraft.resources.bbmodel.BBBone;
import immersive_aircraft.resources.bbmodel.BBModel;
import immersive_aircraft.resources.bbmodel.BBObject;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class GripenEntityRenderer extends AircraftEntityRenderer<GripenEntity> {
    private static final ResourceLocation MODEL = F15CImmersiveAircraft.id("jas39");

    // Partial tick of the frame currently being rendered, read by the part animations.
    private float framePartialTick;

    /**
     * Texture suffixes are checked in order: exhaust, effects, then canopy, with every other face
     * going to the default provider. Each string-keyed entry transforms the pose of the bone of
     * that name before it is drawn, except the two afterburner entries, which take over rendering
     * of the whole bone.
     */
    private final ModelPartRenderHandler<GripenEntity> model = new ModelPartRenderHandler<GripenEntity>()
            .vertexConsumerProvider((source, container, face) ->
                    face.texture.location.getPath().endsWith("jet_exhaust.png")
                            ? source.getBuffer(FighterRenderTypes.JET_EXHAUST.apply(face.texture.location))
                            : face.texture.location.getPath().endsWith("jas39_effects.png")
                            ? source.getBuffer(FighterRenderTypes.EXHAUST.apply(face.texture.location))
                            : face.texture.location.getPath().endsWith("jas39_canopy.png")
                            ? FighterCanopyPass.getBuffer(source, face.texture.location)
                            : BBModelRenderer.DEFAULT_VERTEX_CONSUMER_PROVIDER.getBuffer(source, container, face))
            .add("nose_gear", (entity, yaw, animationTime, pose) ->
                    retractGear(pose, gearExtension(entity.getLandingGearDeployment(framePartialTick)), 0.81F))
            .add("left_main_gear", (entity, yaw, animationTime, pose) -> {
                // gearExtension stays at 0 until deployment passes 0.18, so the main gear shifts
                // inward and upward only after the doors are open.
                float extension = gearExtension(entity.getLandingGearDeployment(framePartialTick));
                retractGear(pose, extension, 0.85F, 0.32F);
            })
            .add("right_main_gear", (entity, yaw, animationTime, pose) -> {
                float extension = gearExtension(entity.getLandingGearDeployment(framePartialTick));
                retractGear(pose, extension, 0.85F, -0.32F);
            })
            .add("nose_gear_leg", (entity, yaw, animationTime, pose) ->
                    telescopeLeg(pose, gearExtension(entity.getLandingGearDeployment(framePartialTick)), 0.81F, 1.045F))
            .add("left_main_gear_leg", (entity, yaw, animationTime, pose) -> {
                float extension = gearExtension(entity.getLandingGearDeployment(framePartialTick));
                telescopeLeg(pose, extension, 0.85F, 1.115F, 0.32F, -0.36F);
            })
            .add("right_main_gear_leg", (entity, yaw, animationTime, pose) -> {
                float extension = gearExtension(entity.getLandingGearDeployment(framePartialTick));
                telescopeLeg(pose, extension, 0.85F, 1.115F, -0.32F, 0.36F);
            })
            .add("nose_wheel", (entity, yaw, animationTime, pose) ->
                    spinWheel(pose, entity, framePartialTick, 0.145F))
            .add("left_main_wheel", (entity, yaw, animationTime, pose) ->
                    spinWheel(pose, entity, framePartialTick, 0.245F))
            .add("right_main_wheel", (entity, yaw, animationTime, pose) ->
                    spinWheel(pose, entity, framePartialTick, 0.245F))
            .add("left_nose_gear_door", (entity, yaw, animationTime, pose) -> {
                // The doors swing up to 78 degrees, with opposite signs on left and right so the
                // pair opens symmetrically. They are fully open once deployment reaches 0.16,
                // before the gear starts moving at 0.18.
                float opening = gearDoorOpening(entity.getLandingGearDeployment(framePartialTick));
                pose.mulPose(Axis.ZP.rotationDegrees(-opening * 78.0F));})
            .add("right_nose_gear_door", (entity, yaw, animationTime, pose) -> {
                float opening = gearDoorOpening(entity.getLandingGearDeployment(framePartialTick));
                pose.mulPose(Axis.ZP.rotationDegrees(opening * 78.0F));})
            .add("left_main_gear_door", (entity, yaw, animationTime, pose) -> {
                float opening = gearDoorOpening(entity.getLandingGearDeployment(framePartialTick));
                pose.mulPose(Axis.ZP.rotationDegrees(-opening * 78.0F));})
            .add("right_main_gear_door", (entity, yaw, animationTime, pose) -> {
                float opening = gearDoorOpening(entity.getLandingGearDeployment(framePartialTick));
                pose.mulPose(Axis.ZP.rotationDegrees(opening * 78.0F));})
            .add("left_elevon", (entity, yaw, animationTime, pose) ->
                    hinge(pose, elevon(entity, -1), 2.43F, 0.07F, -0.05F))
            .add("right_elevon", (entity, yaw, animationTime, pose) ->
                    hinge(pose, elevon(entity, 1), 2.43F, -0.07F, 0.05F))
            .add("left_canard", (entity, yaw, animationTime, pose) ->
                    pose.mulPose(Axis.XP.rotationDegrees(-clampedControl(entity.getVisualPitchControl(framePartialTick)) * 22.0F)))
            .add("right_canard", (entity, yaw, animationTime, pose) ->
                    pose.mulPose(Axis.XP.rotationDegrees(-clampedControl(entity.getVisualPitchControl(framePartialTick)) * 22.0F)))
            .add("rudder", (entity, yaw, animationTime, pose) ->
                    hinge(pose, -clampedControl(entity.getVisualRudderControl(framePartialTick)) * 26.0F, 0.0F, 1.58F, 0.22F))
            .add("engine_nozzle", (entity, yaw, animationTime, pose) ->
                    scaleNozzle(pose, entity.getEnginePower()))
            .add("afterburner_inner", (model, object, buffers, entity, pose, packedLight, animationTime, handler) ->
                    renderBurner(model, object, buffers, entity, pose, packedLight, animationTime, handler))
            .add("afterburner_outer", (model, object, buffers, entity, pose, packedLight, animationTime, handler) ->
                    renderBurner(model, object, buffers, entity, pose, packedLight, animationTime, handler));

    /**
     * Pitch deflects both elevons together and roll deflects them in opposite directions. With
     * pitch 1 and roll 1, side -1 gives 20 - 24 = -4 degrees, while side 1 gives 44, which is
     * clamped to 30.
     */
    private float elevon(GripenEntity entity, int side) {
        return Mth.clamp(
                clampedControl(entity.getVisualPitchControl(framePartialTick)) * 20.0F
                        + side * clampedControl(entity.getVisualRollControl(framePartialTick)) * 24.0F,
                -30.0F, 30.0F);
    }

    private static float clampedControl(float value) {
        return Mth.clamp(value, -1.0F, 1.0F);
    }

    /**
     * Smoothstep over deployment 0.18 to 0.82. For example, 0.34 gives progress 0.25 and a result
     * of 0.0625 * 2.5 = 0.15625, while 0.5 gives exactly 0.5.
     */
    private static float gearExtension(float deployment) {
        float progress = Mth.clamp((deployment - 0.18F) / 0.64F, 0.0F, 1.0F);
        return progress * progress * (3.0F - 2.0F * progress);
    }

    /**
     * Deployment is clamped to 0..1 first, then the doors smoothstep over the first 0.16. For
     * example, 0.08 gives open 0.5 and a result of 0.5.
     */
    private static float gearDoorOpening(float deployment) {
        float progress = Mth.clamp(deployment, 0.0F, 1.0F);
        float open = Mth.clamp(progress / 0.16F, 0.0F, 1.0F);
        return open * open * (3.0F - 2.0F * open);
    }

    private static void hinge(
            PoseStack pose,
            float degrees,
            float x,
            float y,
            float z
    ) {
        // rotationAxis expects a unit axis, so the vector is normalized; every caller here passes
        // a nonzero vector.
        Vector3f axis = new Vector3f(x, y, z).normalize();
        pose.mulPose(new Quaternionf().rotationAxis(degrees * Mth.DEG_TO_RAD, axis));
    }

    private static void telescopeLeg(
            PoseStack pose,
            float deployment,
            float travel,
            float length
    ) {
        // The leg moves by -lift on y and shortens to (length - lift) / length. With the nose
        // values (travel 0.81, length 1.045) fully retracted, lift is 0.81 and the scale is about
        // 0.225; travel must stay below length or the scale reaches zero or flips.
        float lift = (1.0F - deployment) * travel;
        pose.translate(0.0, -lift, 0.0);
        pose.scale(1.0F, (length - lift) / length, 1.0F);
    }

    private static void retractGear(PoseStack pose, float deployment, float travel) {
        // Only this overload clamps; the four-argument form relies on gearExtension already
        // returning a value in 0..1.
        float retracted = 1.0F - Mth.clamp(deployment, 0.0F, 1.0F);
        pose.translate(0.0, retracted * travel, 0.0);
    }

    private static void retractGear(
            PoseStack pose,
            float deployment,
            float travel,
            float inward
    ) {
        pose.translate(inward * (1.0F - deployment), travel * (1.0F - deployment), 0.0F);
    }

    private static void telescopeLeg(
            PoseStack pose,
            float deployment,
            float travel,
            float length,
            float inward,
            float span
    ) {
        // progress is the retracted fraction. Inward and span have opposite signs on each side, so
        // x shrinks toward the inner edge. For the left leg fully retracted, (-0.36 + 0.32) /
        // -0.36 is about 0.111, and the right leg gives the same scale mirrored.
        float progress = 1.0F - deployment;
        pose.translate(-inward * progress, -travel * progress, 0.0F);
        pose.scale((span + inward * progress) / span, (length - travel * progress) / length, 1.0F);
    }

    private static void spinWheel(
            PoseStack pose,
            GripenEntity entity,
            float tickDelta,
            float radius
    ) {
        // The entity supplies the wheel angle in radians from its own state, the partial tick and
        // the wheel radius; the nose wheel passes a smaller radius than the main wheels.
        pose.mulPose(Axis.XP.rotation(entity.getWheelRotation(tickDelta, radius)));
    }

    private static void scaleNozzle(PoseStack pose, float power) {
        // At full power the nozzle lengthens by 2.5% along z; power outside 0..1 is clamped.
        float throttle = Mth.clamp(power, 0.0F, 1.0F);
        float axial = 1.0F + throttle * 0.025F;
        pose.scale(1.0F, 1.0F, axial);
    }

    private static void scaleBurner(
            PoseStack pose,
            float length,
            float time,
            float phase,
            float centerX
    ) {
        // Translating to the pivot (centerX, 1.253, -5.34), scaling, then translating back scales
        // the plume about that point instead of the model origin.
        float radial = EagleAfterburnerVisual.radius(time, phase);
        pose.translate(centerX, 1.253F, -5.34F);
        pose.scale(
                radial,
                radial,
                EagleAfterburnerVisual.axial(length, time, phase)
        );
        pose.translate(-centerX, -1.253F, 5.34F);
    }

    // Draws the afterburner children at full brightness, skipped in shader shadow passes.
    private void renderBurner(
            BBModel model,
            BBObject object,
            MultiBufferSource buffers,
            GripenEntity entity,
            PoseStack pose,
            int packedLight,
            float animationTime,
            ModelPartRenderHandler<GripenEntity> handler
    ) {
        if (JetShaderCompat.inShadowPass()) return;
        float amount = entity.getAfterburnerVisualLevel(framePartialTick);
        // Nothing is drawn when the level is effectively zero, when the object is not a bone, or
        // when the bone is hidden.
        if (amount <= 0.00001F || !(object instanceof BBBone bone)
                || !bone.visibility) return;
        float length = entity.getAfterburnerVisualLength(framePartialTick);
        // Each child gets its own push/pop, so one plume's scale never carries over to its
        // siblings. Only children whose names contain the compact marker pulse, using tick count
        // plus partial tick as the time. The level is passed as the alpha argument.
        for (BBObject child : bone.children) {
            pose.pushPose();
            if (child.name.contains("_compact_afterburner_")) {
                scaleBurner(
                        pose,
                        length,
                        entity.tickCount + framePartialTick,
                        0.0F,
                        0.0F
                );
            }
            BBModelRenderer.renderObject(model, child, pose, buffers, LightTexture.FULL_BRIGHT, animationTime,
                    entity, handler, 1.0F, 1.0F, 1.0F, amount);
            pose.popPose();
        }
    }

    public GripenEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Sets a larger ground shadow for this aircraft.
        this.shadowRadius = 2.0F;
    }

    @Override
    protected ResourceLocation getModelId() {
        return MODEL;
    }

    @Override
    protected ModelPartRenderHandler<GripenEntity> getModel(AircraftEntity entity) {
        // Runs the shared handler through the drop-tank renderer on every call and uses whatever
        // it returns.
        return FighterDropTankRenderer.add(model);
    }

    @Override
    protected double getCullingBoundingBoxInflation() {
        // Enlarges the culling box so extended parts such as plumes are less likely to be culled
        // while still on screen.
        return 11.0;
    }

    @Override
    public void render(
            GripenEntity entity,
            float entityYaw,
            float partialTicks,
            PoseStack matrices,
            MultiBufferSource vertexConsumers,
            int light
    ) {
        // The previous value is saved and restored in finally, so a render call made during this
        // one, or an exception, cannot leave another frame's partial tick behind. The clamped
        // value is also what super.render receives, keeping the base renderer and the part lambdas
        // in step.
        float previous = framePartialTick;
        FighterStoresRenderer.prepare(entity);
        framePartialTick = Mth.clamp(partialTicks, 0.0F, 1.0F);
        try {
            super.render(entity, entityYaw, framePartialTick, matrices, vertexConsumers, light);
        } finally {
            framePartialTick = previous;
        }
    }
}
