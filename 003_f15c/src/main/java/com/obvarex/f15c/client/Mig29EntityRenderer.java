/*
 * Draws the MiG-29 model and animates its bones by name on each frame. render clamps the partial
 * tick into framePartialTick, and the handler's per-bone lambdas read it while super.render walks
 * the model. The field is restored afterwards. Gear, doors, control surfaces and nozzles get pose
 * transforms. The four afterburner bones replace normal drawing with renderBurner. getModel passes
 * the shared handler through FighterDropTankRenderer.add each time it is asked.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.F15CImmersiveAircraft;
import com.obvarex.f15c.entity.EagleAfterburnerVisual;
import com.obvarex.f15c.entity.FighterControlSurfaces;
import com.obvarex.f15c.entity.Mig29Entity;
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

/**
 * Renders the MiG-29 model with animated landing gear, control surfaces, nozzles and afterburners.
 */
public final class Mig29EntityRenderer extends AircraftEntityRenderer<Mig29Entity> {

    /**
     * Looked up as the model id through getModelId.
     */
    private static final ResourceLocation MODEL = F15CImmersiveAircraft.id("mig29");
    /**
     * Y and Z of the pivot that afterburner scaling happens about; renderBurner supplies X per
     * side as -0.744 (left) or 0.744 (right).
     */
    private static final float EXHAUST_Y = 1.346F;
    private static final float EXHAUST_Z = -5.42F;
    /**
     * Partial tick shared between render and the bone lambdas; it only holds the current frame's
     * value while super.render is running.
     */
    private float framePartialTick;

    @Override
    public void render(Mig29Entity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Saving the old value lets a nested render call put back the outer frame's tick.
        float previous = this.framePartialTick;
        FighterStoresRenderer.prepare(entity);
        // Clamping keeps every interpolation in range, so a tick of 1.2 is used as 1.0.
        this.framePartialTick = Mth.clamp(partialTick, 0.0F, 1.0F);
        try {
            // The clamped tick also goes to the base renderer, so the base renderer and the
            // lambdas use the same value.
            super.render(entity, entityYaw, this.framePartialTick, poseStack, buffer, packedLight);
        } finally {
            // Restored in finally, so the field is reset even if rendering throws.
            this.framePartialTick = previous;
        }
    }

    /**
     * The vertex consumer is picked by texture path suffix, tested in order with the first match
     * winning; faces with any other texture use the library's default provider.
     */
    private final ModelPartRenderHandler<Mig29Entity> model = new ModelPartRenderHandler<Mig29Entity>()
            .vertexConsumerProvider((buffer, container, face) -> {
                if (face.texture.location.getPath().endsWith("jet_exhaust.png")) {
                    return buffer.getBuffer(FighterRenderTypes.JET_EXHAUST.apply(face.texture.location));
                }
                if (face.texture.location.getPath().endsWith("mig29_effects.png")) {
                    return buffer.getBuffer(FighterRenderTypes.EXHAUST.apply(face.texture.location));
                }
                if (face.texture.location.getPath().endsWith("mig29_canopy.png")) {
                    return FighterCanopyPass.getBuffer(buffer, face.texture.location);
                }
                return BBModelRenderer.DEFAULT_VERTEX_CONSUMER_PROVIDER.getBuffer(buffer, container, face);
            })
            // Retractable gear and doors.
            .add("nose_gear", (entity, entityYaw, animationTime, poseStack) -> {
                // The single-offset retractGear raises the nose gear by (1 - extension) * 1.46, so
                // fully stowed gear sits 1.46 higher.
                float extension = gearExtension(entity.getLandingGearDeployment(this.framePartialTick));
                retractGear(poseStack, extension, 1.46F);
            })
            .add("left_main_gear", (entity, entityYaw, animationTime, poseStack) -> {
                float extension = gearExtension(entity.getLandingGearDeployment(this.framePartialTick));
                // Main gear also shift sideways by 0.32 * (1 - extension), with the sign mirrored
                // for the right side.
                retractGear(poseStack, extension, 1.02F, 0.32F);
            })
            .add("right_main_gear", (entity, entityYaw, animationTime, poseStack) -> {
                float extension = gearExtension(entity.getLandingGearDeployment(this.framePartialTick));
                retractGear(poseStack, extension, 1.02F, -0.32F);
            })
            // Gear legs shorten as the gear retracts.
            .add("nose_gear_leg", (entity, entityYaw, animationTime, poseStack) -> {
                float extension = gearExtension(entity.getLandingGearDeployment(this.framePartialTick));
                // At extension 0.5 the leg moves down 0.73 and its height scales by (1.645 - 0.73)
                // / 1.645, about 0.556.
                telescopeLeg(poseStack, extension, 1.46F, 1.645F);
            })
            .add("left_main_gear_leg", (entity, entityYaw, animationTime, poseStack) -> {
                float extension = gearExtension(entity.getLandingGearDeployment(this.framePartialTick));
                // The six-argument form also scales X so the leg follows the sideways shift of its
                // gear.
                telescopeLeg(poseStack, extension, 1.02F, 1.435F, 0.32F, -0.34F);
            })
            .add("right_main_gear_leg", (entity, entityYaw, animationTime, poseStack) -> {
                float extension = gearExtension(entity.getLandingGearDeployment(this.framePartialTick));
                telescopeLeg(poseStack, extension, 1.02F, 1.435F, -0.32F, 0.34F);
            })
            .add("nose_wheel", (entity, entityYaw, animationTime, poseStack) ->
                    spinWheel(poseStack, entity, this.framePartialTick, 0.25F))
            .add("left_main_wheel", (entity, entityYaw, animationTime, poseStack) ->
                    spinWheel(poseStack, entity, this.framePartialTick, 0.34F))
            .add("right_main_wheel", (entity, entityYaw, animationTime, poseStack) ->
                    spinWheel(poseStack, entity, this.framePartialTick, 0.34F))
            // Gear doors swing open ahead of the gear.
            .add("left_nose_gear_door", (entity, entityYaw, animationTime, poseStack) -> {
                // Doors reach full opening at deployment 0.16, before gearExtension leaves zero at
                // 0.18. Left and right doors turn 78 degrees in opposite directions.
                float opening = gearDoorOpening(entity.getLandingGearDeployment(this.framePartialTick));
                poseStack.mulPose(Axis.ZP.rotationDegrees(-opening * 78.0F));
            })
            .add("right_nose_gear_door", (entity, entityYaw, animationTime, poseStack) -> {
                float opening = gearDoorOpening(entity.getLandingGearDeployment(this.framePartialTick));
                poseStack.mulPose(Axis.ZP.rotationDegrees(opening * 78.0F));
            })
            .add("left_main_gear_door", (entity, entityYaw, animationTime, poseStack) -> {
                float opening = gearDoorOpening(entity.getLandingGearDeployment(this.framePartialTick));
                poseStack.mulPose(Axis.ZP.rotationDegrees(-opening * 78.0F));
            })
            .add("right_main_gear_door", (entity, entityYaw, animationTime, poseStack) -> {
                float opening = gearDoorOpening(entity.getLandingGearDeployment(this.framePartialTick));
                poseStack.mulPose(Axis.ZP.rotationDegrees(opening * 78.0F));
            })
            // Control surfaces rotate about their hinge axes.
            .add("left_aileron", (entity, entityYaw, animationTime, poseStack) -> {
                // Ailerons get opposite-signed angles, up to 24 degrees at full roll, about
                // mirrored hinge axes.
                float roll = clampedControl(entity.getVisualRollControl(this.framePartialTick));
                hinge(poseStack, -roll * 24.0F, 3.08F, 0.05F, 0.52F);
            })
            .add("right_aileron", (entity, entityYaw, animationTime, poseStack) -> {
                float roll = clampedControl(entity.getVisualRollControl(this.framePartialTick));
                hinge(poseStack, roll * 24.0F, 3.08F, -0.05F, -0.52F);
            })
            .add("left_elevator", (entity, entityYaw, animationTime, poseStack) -> {
                // The two elevators differ only in the side argument, -1 here and 1 on the right.
                poseStack.mulPose(Axis.XP.rotationDegrees(FighterControlSurfaces.tail(
                        entity.getVisualPitchControl(this.framePartialTick),
                        entity.getVisualRollControl(this.framePartialTick), -1, 24.0F, 6.0F, 30.0F)));
            })
            .add("right_elevator", (entity, entityYaw, animationTime, poseStack) -> {
                poseStack.mulPose(Axis.XP.rotationDegrees(FighterControlSurfaces.tail(
                        entity.getVisualPitchControl(this.framePartialTick),
                        entity.getVisualRollControl(this.framePartialTick), 1, 24.0F, 6.0F, 30.0F)));
            })
            .add("left_rudder", (entity, entityYaw, animationTime, poseStack) -> {
                // Both rudders use the same signed angle, up to 26 degrees, about hinge axes
                // mirrored in X.
                float yaw = clampedControl(entity.getVisualRudderControl(this.framePartialTick));
                hinge(poseStack, -yaw * 26.0F, -0.141F, 1.008F, -0.14F);
            })
            .add("right_rudder", (entity, entityYaw, animationTime, poseStack) -> {
                float yaw = clampedControl(entity.getVisualRudderControl(this.framePartialTick));
                hinge(poseStack, -yaw * 26.0F, 0.141F, 1.008F, -0.14F);
            })
            .add("left_engine_nozzle", (entity, entityYaw, animationTime, poseStack) ->
                    scaleNozzle(poseStack, entity.getEnginePower()))
            .add("right_engine_nozzle", (entity, entityYaw, animationTime, poseStack) ->
                    scaleNozzle(poseStack, entity.getEnginePower()))
            // Afterburner bones are drawn by renderBurner, scaled about the exhaust pivot.
            .add("left_afterburner_inner", (bbModel, object, buffer, entity, poseStack, packedLight, animationTime, modelPartRenderHandler) ->
                    renderBurner(bbModel, object, buffer, entity, poseStack, packedLight, animationTime, modelPartRenderHandler))
            .add("left_afterburner_outer", (bbModel, object, buffer, entity, poseStack, packedLight, animationTime, modelPartRenderHandler) ->
                    renderBurner(bbModel, object, buffer, entity, poseStack, packedLight, animationTime, modelPartRenderHandler))
            .add("right_afterburner_inner", (bbModel, object, buffer, entity, poseStack, packedLight, animationTime, modelPartRenderHandler) ->
                    renderBurner(bbModel, object, buffer, entity, poseStack, packedLight, animationTime, modelPartRenderHandler))
            .add("right_afterburner_outer", (bbModel, object, buffer, entity, poseStack, packedLight, animationTime, modelPartRenderHandler) ->
                    renderBurner(bbModel, object, buffer, entity, poseStack, packedLight, animationTime, modelPartRenderHandler));

    public Mig29EntityRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Radius of the shadow drawn under the aircraft.
        this.shadowRadius = 2.4F;
    }

    /**
     * Limits control inputs to -1..1 so surface angles never exceed their maximum degrees.
     */
    private static float clampedControl(float value) {
        return Mth.clamp(value, -1.0F, 1.0F);
    }

    /** Smoothstep of the gear extension over the middle part of the deployment range. */
    private static float gearExtension(float deployment) {
        // Deployment 0.18 gives 0, 0.82 gives 1, and 0.5 maps to 0.5 and then eases to 0.5 * 0.5 *
        // (3 - 1) = 0.5.
        float extension = Mth.clamp((deployment - 0.18F) / 0.64F, 0.0F, 1.0F);
        return extension * extension * (3.0F - 2.0F * extension);
    }

    /** Doors open fully before the gear strut starts to move. */
    private static float gearDoorOpening(float deployment) {
        // The first clamp bounds the input. The second reaches 1 at deployment 0.16, so 0.08 maps
        // to 0.5 and then eases to 0.5.
        float opening = Mth.clamp(deployment, 0.0F, 1.0F);
        opening = Mth.clamp(opening / 0.16F, 0.0F, 1.0F);
        return opening * opening * (3.0F - 2.0F * opening);
    }

    /**
     * The three values are only a direction: they are normalized and used as an axis through the
     * current pose origin. The angle is converted from degrees to radians.
     */
    private static void hinge(PoseStack poseStack, float degrees, float centerX, float centerY, float centerZ) {
        Vector3f axis = new Vector3f(centerX, centerY, centerZ).normalize();
        poseStack.mulPose(new Quaternionf().rotationAxis(degrees * (float) (Math.PI / 180.0), axis));
    }

    private static void telescopeLeg(PoseStack poseStack, float extension, float authoredExtension, float authoredLength) {
        // Moves the leg down by the retracted distance and shrinks its height by the same amount,
        // relative to its authored length.
        float retraction = (1.0F - extension) * authoredExtension;
        poseStack.translate(0.0D, -retraction, 0.0D);
        poseStack.scale(1.0F, ((authoredLength - retraction) / authoredLength), 1.0F);
    }

    /** Raises the gear by the retracted fraction of its travel. */
    private static void retractGear(PoseStack poseStack, float extension, float authoredExtension) {
        // This overload clamps extension itself; the four-argument one relies on gearExtension
        // already returning 0..1.
        float retraction = 1.0F - Mth.clamp(extension, 0.0F, 1.0F);
        poseStack.translate(0.0D, retraction * authoredExtension, 0.0D);
    }

    private static void retractGear(PoseStack poseStack, float extension, float authoredExtension, float retractedCenterX) {
        // Both offsets shrink linearly to zero as extension reaches 1.
        poseStack.translate(retractedCenterX * (1.0F - extension), authoredExtension * (1.0F - extension), 0.0F);
    }

    private static void telescopeLeg(PoseStack poseStack, float extension, float authoredExtension, float authoredLength,
                                     float retractedCenterX, float authoredCenterX) {
        float retraction = 1.0F - extension;
        // Left leg fully stowed: retraction 1, so it moves by (-0.32, -1.02).
        poseStack.translate(-retractedCenterX * retraction, -authoredExtension * retraction, 0.0F);
        // For that left leg, X scales by (-0.34 + 0.32) / -0.34, about 0.059, and Y by (1.435 -
        // 1.02) / 1.435, about 0.289.
        poseStack.scale((authoredCenterX + retractedCenterX * retraction) / authoredCenterX,
                (authoredLength - authoredExtension * retraction) / authoredLength, 1.0F);
    }

    private static void spinWheel(PoseStack poseStack, Mig29Entity entity, float partialTick, float radius) {
        // The entity turns the wheel radius and partial tick into an angle in radians, applied
        // about X.
        poseStack.mulPose(Axis.XP.rotation(entity.getWheelRotation(partialTick, radius)));
    }

    private static void scaleNozzle(PoseStack poseStack, float power) {
        // Nozzles lengthen along Z by up to 2.5% at full engine power. Power outside 0..1 is
        // clamped.
        float value = Mth.clamp(power, 0.0F, 1.0F);
        poseStack.scale(1.0F, 1.0F, 1.0F + 0.025F * value);
    }

    /**
     * Translate, scale, translate back makes the scale act about the exhaust pivot at (x,
     * EXHAUST_Y, EXHAUST_Z) instead of the bone origin. Radius scales X and Y; the axial factor
     * scales Z.
     */
    private static void scaleBurner(PoseStack poseStack, float intensity, float ageTicks, float outerOffset, float x) {
        float radius = EagleAfterburnerVisual.radius(ageTicks, outerOffset);
        poseStack.translate(x, EXHAUST_Y, EXHAUST_Z);
        poseStack.scale(radius, radius,
                EagleAfterburnerVisual.axial(intensity, ageTicks, outerOffset));
        poseStack.translate(-x, -EXHAUST_Y, -EXHAUST_Z);
    }

    private void renderBurner(BBModel bbModel, BBObject object, MultiBufferSource buffer, Mig29Entity entity,
                              PoseStack poseStack, int packedLight, float animationTime,
                              ModelPartRenderHandler<Mig29Entity> modelPartRenderHandler) {
        // The side comes from the bone's name prefix, so names must start with left_ for the
        // left-side values.
        boolean left = object.name.startsWith("left_");
        // Returns before drawing anything when JetShaderCompat reports a shadow pass.
        if (JetShaderCompat.inShadowPass()) return;
        // Nothing is drawn while the afterburner is off; the flame is rendered fullbright.
        float level = entity.getAfterburnerVisualLevel(this.framePartialTick);
        // Only a visible BBBone is drawn. Levels at or below 0.00001 are treated as off.
        if (level <= 0.00001F || !(object instanceof BBBone bone) || !bone.visibility) return;
        // The visual length is passed to scaleBurner as its intensity.
        float length = entity.getAfterburnerVisualLength(this.framePartialTick);
        for (BBObject child : bone.children) {
            // Each child gets its own push and pop, so one child's burner scaling never carries
            // over to the next.
            poseStack.pushPose();
            // Only children whose name contains that substring are scaled; other children are
            // drawn with the bone's pose unchanged.
            if (child.name.contains("_compact_afterburner_")) {
                // Age is tickCount plus the partial tick. The right side passes outerOffset 0.7
                // where the left passes 0.
                scaleBurner(poseStack, length, entity.tickCount + this.framePartialTick, left ? 0.0F : 0.7F, left ? -0.744F : 0.744F);
            }
            // The afterburner level is passed as the opacity.
            BBModelRenderer.renderObject(bbModel, child, poseStack, buffer, LightTexture.FULL_BRIGHT, animationTime, entity,
                    modelPartRenderHandler, 1.0F, 1.0F, 1.0F, level);
            poseStack.popPose();
        }
    }

    @Override
    protected ResourceLocation getModelId() {
        return MODEL;
    }

    @Override
    protected ModelPartRenderHandler<Mig29Entity> getModel(AircraftEntity entity) {
        // Called for each render, so the handler is passed through FighterDropTankRenderer.add
        // every time.
        return FighterDropTankRenderer.add(this.model);
    }

    @Override
    protected double getCullingBoundingBoxInflation() {
        // Enlarges the culling box by 14 so that the large model is not culled while it is partly
        // on screen.
        return 14.0D;
    }
}
