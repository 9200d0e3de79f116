/*
 * Renders an aircraft whose moving parts are driven by a JSON rig read from the mod's resources.
 * getModel builds a part handler with loadParts and rebuilds it when the loaded model object
 * changes. loadParts gives each rig bone an animation consumer chosen by its control type, and
 * adds render consumers for gear visibility and afterburner exhaust. render stores a clamped
 * partial tick in a field before calling the base renderer, and the consumers read that field
 * rather than their own tick argument, so they give correct poses only while render is running.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.F15CImmersiveAircraft;
import com.obvarex.f15c.entity.EagleAfterburnerVisual;
import com.obvarex.f15c.entity.FighterGearLinkPose;
import com.obvarex.f15c.entity.ReferenceFlightState;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import immersive_aircraft.client.render.entity.renderer.AircraftEntityRenderer;
import immersive_aircraft.client.render.entity.renderer.utils.BBModelRenderer;
import immersive_aircraft.client.render.entity.renderer.utils.ModelPartRenderHandler;
import immersive_aircraft.entity.AircraftEntity;
import immersive_aircraft.resources.BBModelLoader;
import immersive_aircraft.resources.bbmodel.BBModel;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ReferenceJetEntityRenderer<T extends AircraftEntity & ReferenceFlightState> extends AircraftEntityRenderer<T> {
    /**
     * Resolved through F15CImmersiveAircraft.id; its path also names the rig file and selects the
     * jas39-only cutout routing.
     */
    private final ResourceLocation id;
    /**
     * Model instance the current parts were built for; it is compared by reference, so a reloaded
     * model forces a rebuild.
     */
    private BBModel loadedModel;
    private ModelPartRenderHandler<T> parts;
    // Partial tick of the frame currently being rendered, read by the part consumers.
    private float framePartialTick;

    public ReferenceJetEntityRenderer(EntityRendererProvider.Context context, String id) {
        super(context);
        this.id = F15CImmersiveAircraft.id(id);
        shadowRadius = 2f;
    }

    /**
     * The previous tick is restored in the finally block, so a nested render call or an exception
     * leaves the field as it was. A partial tick outside 0..1 is clamped before any consumer sees
     * it.
     */
    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        FighterStoresRenderer.prepare(entity);
        float previousPartial = framePartialTick;
        framePartialTick = Mth.clamp(partialTick, 0f, 1f);
        try {
            super.render(entity, yaw, framePartialTick, pose, buffers, light);
        } finally {
            framePartialTick = previousPartial;
        }
    }

    /**
     * Returns the fallback only when the field is absent; a present field is read with Gson's
     * getAsFloat.
     */
    private static float number(JsonObject object, String field, float fallback) {
        return object.has(field) ? object.get(field).getAsFloat() : fallback;
    }

    /**
     * Reads only the first three elements. A missing field or a shorter array throws; inside
     * loadParts that is wrapped as an IllegalStateException.
     */
    private static float[] vector(JsonObject object, String field) {
        var value = object.getAsJsonArray(field);
        return new float[]{value.get(0).getAsFloat(), value.get(1).getAsFloat(), value.get(2).getAsFloat()};
    }

    /**
     * Non-finite input becomes 0, and anything else is clamped, so 1.4 gives 1 and -3 gives -1.
     */
    private static float control(float value) {
        return Float.isFinite(value) ? Mth.clamp(value, -1f, 1f) : 0f;
    }

    private static Vector3f vec(JsonObject bone, String field) {
        float[] value = vector(bone, field);
        return new Vector3f(value[0], value[1], value[2]);
    }

    /**
     * Poses a linkage bone from its parent gear's current angle. At value 1, extension is 1 and
     * deployed is 0 degrees; at value 0, deployed equals the parent's retractionDegrees.
     */
    private static void gearLink(PoseStack pose, JsonObject bone, JsonObject gear, Map<String, JsonObject> gears, float value) {
        Vector3f fitOffset = bone.has("legJointFitOffset") ? vec(bone, "legJointFitOffset") : new Vector3f();
        float deployed = (1f - extension(value)) * number(gear, "retractionDegrees", 0f);
        if (gear.get("control").getAsString().equals("gear_door")) {
            // A door parent follows the door curve instead: value 0.6 gives 0, 0.15 gives 1, and
            // 0.375 gives 0.5, which the smoothstep keeps at 0.5.
            float opening = Mth.clamp((0.6f - value) / 0.45f, 0f, 1f);
            deployed = opening * opening * (3f - 2f * opening) * number(gear, "closingDegrees", 0f);
        }
        // Droop reaches full fold once retraction passes chainSwivelRampFold. With a ramp of 0.5
        // and extension 0.75, the fraction is 0.25 / 0.5 = 0.5. The 1e-5 floor prevents division
        // by zero.
        float droopFraction = Mth.clamp((1f - extension(value)) / Math.max(1.0e-5f, number(bone, "chainSwivelRampFold", 1f)), 0f, 1f);
        float droopFold = droopFraction * droopFraction * (3f - 2f * droopFraction);
        float swivel = droopFold * number(bone, "chainSwivelDegrees", 0f) * Mth.DEG_TO_RAD;
        Vector3f chainJointFitOffset = bone.has("chainRole") ? vec(bone, "chainLegJointFitOffset") : new Vector3f();
        // Rotates the leg joint, with its fit offset, about the carrier bone's pivot by the
        // carrier's stow angle, then subtracts the leg joint, so the result stays an offset like
        // chainLegJointFitOffset.
        if (bone.has("chainLegJointCarrierBone")) {
            JsonObject carrier = gears.get(bone.get("chainLegJointCarrierBone").getAsString());
            Vector3f legJoint = vec(bone, "chainLegJoint");
            Vector3f carrierPivot = vec(carrier, "pivot");
            Vector3f carrierAxis = vec(carrier, "axis");
            float carrierAngle = (1f - extension(value)) * number(carrier, "stowDegrees", 0f) * Mth.DEG_TO_RAD;
            chainJointFitOffset = new Quaternionf()
                    .rotationAxis(carrierAngle, carrierAxis.x, carrierAxis.y, carrierAxis.z)
                    .transform(new Vector3f(legJoint).add(chainJointFitOffset).sub(carrierPivot))
                    .add(carrierPivot)
                    .sub(legJoint);
        }
        // Bones with a chainRole use the two-segment chain solver; all others use the single link
        // solved from bodyJoint and legJoint.
        FighterGearLinkPose link = bone.has("chainRole")
                ? FighterGearLinkPose.resolveChain(vec(bone, "chainBodyJoint"), vec(bone, "chainElbowJoint"),
                        vec(bone, "chainLegJoint"), chainJointFitOffset, vec(gear, "pivot"), vec(gear, "axis"),
                        deployed * Mth.DEG_TO_RAD, vec(bone, "pivot"), bone.get("chainRole").getAsString(),
                        number(bone, "chainUpperLength", 0f), number(bone, "chainLowerLength", 0f), swivel)
                : FighterGearLinkPose.resolve(vec(bone, "bodyJoint"), vec(bone, "legJoint"),
                        fitOffset, vec(gear, "pivot"), vec(gear, "axis"),
                        deployed * Mth.DEG_TO_RAD, vec(bone, "pivot"),
                        bone.get("linkAnchor").getAsString(), number(bone, "jointFraction", 0f),
                        bone.has("linkAxialScale") && bone.get("linkAxialScale").getAsBoolean());
        // The translation is applied before the turn, so the offset is expressed in the parent
        // frame.
        pose.translate(link.offset().x, link.offset().y, link.offset().z);
        pose.mulPose(link.turn());
        // Rotating into the axial basis, scaling Y, and rotating back stretches the link along its
        // own axis only. The step is skipped when the scale is exactly 1.
        if (link.axialScale() != 1f) {
            pose.mulPose(link.axialBasis());
            pose.scale(1f, link.axialScale(), 1f);
            pose.mulPose(new Quaternionf(link.axialBasis()).conjugate());
        }
    }

    // Smoothstep over the middle of the gear deployment range.
    private static float extension(float value) {
        // Value 0.12 or less gives 0, and 0.88 or more gives 1. Value 0.5 gives fraction 0.5,
        // which the smoothstep leaves at 0.5.
        float fraction = Mth.clamp((value - 0.12f) / 0.76f, 0f, 1f);
        return fraction * fraction * (3f - 2f * fraction);
    }

    private ModelPartRenderHandler<T> loadParts() {
        // Checks run in order and the first match wins. Exhaust and canopy textures get their own
        // buffers; jas39 parts whose container name holds "__ID" use cutout; everything else uses
        // the default provider.
        var handler = new ModelPartRenderHandler<T>().vertexConsumerProvider((buffers, container, face) -> {
            String path = face.texture.location.getPath();
            if (path.endsWith("jet_exhaust.png")) {
                return buffers.getBuffer(FighterRenderTypes.JET_EXHAUST.apply(face.texture.location));
            }
            if (path.endsWith("_canopy.png")) {
                return FighterCanopyPass.getBuffer(buffers, face.texture.location);
            }
            if (id.getPath().equals("jas39") && container.getName().contains("__ID")) {
                return buffers.getBuffer(RenderType.entityCutout(face.texture.location));
            }
            return BBModelRenderer.DEFAULT_VERTEX_CONSUMER_PROVIDER.getBuffer(buffers, container, face);
        });
        var location = F15CImmersiveAircraft.id("rigs/" + id.getPath() + ".json");
        try (var stream = Minecraft.getInstance().getResourceManager().getResourceOrThrow(location).open();
             var reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            var rig = JsonParser.parseReader(reader).getAsJsonObject();
            // The first pass indexes every bone by name so link bones can reach parent or carrier
            // bones listed later. With duplicate names, the later bone wins.
            var gears = new HashMap<String, JsonObject>();
            for (JsonElement bone : rig.getAsJsonArray("bones")) {
                var value = bone.getAsJsonObject();
                gears.put(value.get("name").getAsString(), value);
            }
            for (JsonElement entry : rig.getAsJsonArray("bones")) {
                JsonObject bone = entry.getAsJsonObject();
                String name = bone.get("name").getAsString();
                String control = bone.get("control").getAsString();
                float[] axis = vector(bone, "axis");
                // Each branch applies its single transform and returns, so a bone gets exactly one
                // kind of motion.
                handler.add(name, (entity, yaw, tickDelta, pose) -> {
                    float gearExtension = extension(entity.getLandingGearDeployment(framePartialTick));
                    if (control.equals("gear_lower")) {
                        // Fixed offset that does not depend on deployment.
                        float[] fitOffset = vector(bone, "fitOffsetBlocks");
                        pose.translate(fitOffset[0], fitOffset[1], fitOffset[2]);
                        return;
                    }
                    if (control.equals("gear_piston")) {
                        pose.scale(1f, number(bone, "oleoScaleY", 1f), 1f);
                        return;
                    }
                    if (control.equals("gear_stow")) {
                        // No rotation at full extension; stowDegrees at full retraction.
                        pose.mulPose(new Quaternionf().rotationAxis((1f - gearExtension) * number(bone, "stowDegrees", 0f) * Mth.DEG_TO_RAD, axis[0], axis[1], axis[2]));
                        return;
                    }
                    if (control.equals("gear_link")) {
                        JsonObject parentGear = gears.get(bone.get("parentGear").getAsString());
                        gearLink(pose, bone, parentGear, gears, entity.getLandingGearDeployment(framePartialTick));
                        return;
                    }
                    if (control.equals("gear_door")) {
                        // Uses raw deployment rather than extension, with the same curve as the
                        // door case in gearLink.
                        float doorPosition = Mth.clamp((0.6f - entity.getLandingGearDeployment(framePartialTick)) / 0.45f, 0f, 1f);
                        doorPosition = doorPosition * doorPosition * (3f - 2f * doorPosition);
                        pose.mulPose(new Quaternionf().rotationAxis(doorPosition * number(bone, "closingDegrees", 0f) * Mth.DEG_TO_RAD, axis[0], axis[1], axis[2]));
                        return;
                    }
                    if (control.equals("gear")) {
                        // The offset grows with extension, while the retraction rotation grows as
                        // the gear retracts.
                        if (bone.has("deployedOffsetBlocks")) {
                            float[] offset = vector(bone, "deployedOffsetBlocks");
                            pose.translate(offset[0] * gearExtension, offset[1] * gearExtension, offset[2] * gearExtension);
                        }
                        if (bone.has("retractionDegrees")) {
                            pose.mulPose(new Quaternionf().rotationAxis((1f - gearExtension) * number(bone, "retractionDegrees", 0f) * Mth.DEG_TO_RAD, axis[0], axis[1], axis[2]));
                        }
                        return;
                    }
                    // Any control not handled above is either a wheel or a control surface driven
                    // by pitch, roll and rudder inputs.
                    float radians;
                    if (control.equals("wheel")) {
                        radians = entity.getWheelRotation(framePartialTick, number(bone, "wheelRadiusBlocks", 0.25f));
                    } else {
                        float angle = control(entity.getVisualPitchControl(framePartialTick)) * number(bone, "pitch", 0f)
                                + control(entity.getVisualRollControl(framePartialTick)) * number(bone, "roll", 0f)
                                + control(entity.getVisualRudderControl(framePartialTick)) * number(bone, "yaw", 0f);
                        if (control.equals("sweep")) {
                            double speed = entity.getDeltaMovement().horizontalDistance();
                            // Speed 0.55 maps to no sweep and 1.75 maps to full sweep. For
                            // example, 1.15 gives 0.5. The sweep replaces the control-surface
                            // angle, and the (1 - gearExtension) factor removes it while the gear is down.
                            float sweep = Mth.clamp((float) (speed - 0.55D) / 1.2f, 0f, 1f);
                            sweep = sweep * sweep * (3f - 2f * sweep);
                            angle = number(bone, "sweep", 0f) * sweep * (1f - gearExtension);
                        }
                        // The default limit is 30 degrees. For example, full pitch on a bone with
                        // pitch 40 is clamped to 30.
                        float maxDegrees = number(bone, "maxDegrees", 30f);
                        radians = Mth.clamp(angle, -maxDegrees, maxDegrees) * Mth.DEG_TO_RAD;
                    }
                    // A non-finite angle skips the rotation instead of passing a broken quaternion
                    // to the pose.
                    if (Float.isFinite(radians)) {
                        pose.mulPose(new Quaternionf().rotationAxis(radians, axis[0], axis[1], axis[2]));
                    }
                });
                // Reuses the animation consumer just registered and adds a visibility gate. Closed
                // variants show at deployment at or below their threshold; others show only above
                // theirs. With both defaults at 0.1, a deployment of exactly 0.1 shows the closed
                // part and hides the open one.
                if (control.equals("gear") || control.equals("gear_door") || control.equals("gear_link")) {
                    handler.add(name, handler.getObjects().get(name).animationConsumer(),
                            (model, object, buffers, entity, pose, light, tickDelta, vertexConsumerHandler) -> {
                        float deployed = entity.getLandingGearDeployment(framePartialTick);
                        boolean visible = bone.has("gearVariant") && bone.get("gearVariant").getAsString().equals("closed")
                                ? deployed <= number(bone, "visibleWhenGearLessThan", 0.1f)
                                : deployed > number(bone, "hideBelowDeployment", 0.1f);
                        if (visible) {
                            BBModelRenderer.renderObjectInner(model, object, pose, buffers, light,
                                    tickDelta, entity, vertexConsumerHandler, 1f, 1f, 1f, 1f);
                        }
                    });
                }
            }
            // Exhaust bones are skipped when the afterburner level is near zero or during a shader
            // shadow pass.
            for (JsonElement entry : rig.getAsJsonArray("exhaustBones")) {
                JsonObject bone = entry.getAsJsonObject();
                String name = bone.get("name").getAsString();
                float[] center = vector(bone, "centerBlocks");
                handler.add(name, (model, object, buffers, entity, pose, light, tickDelta, vertexConsumerHandler) -> {
                    float level = entity.getAfterburnerVisualLevel(framePartialTick);
                    if (level <= 1.0e-5f || JetShaderCompat.inShadowPass()) {
                        return;
                    }
                    pose.pushPose();
                    // Tick count plus partial tick gives a continuous time for the flame
                    // animation.
                    float time = entity.tickCount + framePartialTick;
                    float radius = EagleAfterburnerVisual.radius(time, center[0]);
                    // Translating to the center, scaling, and translating back scales the plume
                    // about its own center rather than the model origin. It is drawn full-bright,
                    // with alpha set to the afterburner level.
                    pose.translate(center[0], center[1], center[2]);
                    pose.scale(radius, radius, EagleAfterburnerVisual.axial(entity.getAfterburnerVisualLength(framePartialTick), time, center[0]));
                    pose.translate(-center[0], -center[1], -center[2]);
                    BBModelRenderer.renderObjectInner(model, object, pose, buffers, LightTexture.FULL_BRIGHT,
                            tickDelta, entity, vertexConsumerHandler, 1f, 1f, 1f, level);
                    pose.popPose();
                });
            }
        } catch (Exception exception) {
            // A missing resource, malformed JSON, or a missing field while building the parts all
            // end here.
            throw new IllegalStateException("Missing or invalid source rig for " + id, exception);
        }
        // The finished handler goes through FighterDropTankRenderer.add, and its return value is
        // what gets cached.
        return FighterDropTankRenderer.add(handler);
    }

    protected ResourceLocation getModelId() {
        return id;
    }

    /**
     * On the first call parts is null, so the rig is read. After a model reload the new instance
     * differs from loadedModel, so the rig is read again and the handler rebuilt.
     */
    @Override
    protected ModelPartRenderHandler<T> getModel(AircraftEntity entity) {
        var model = BBModelLoader.MODELS.get(id);
        if (parts == null || model != loadedModel) {
            parts = loadParts();
            loadedModel = model;
        }
        return parts;
    }

    /**
     * Enlarges the culling box so parts reaching beyond the entity's bounds, such as the exhaust
     * plume, are not culled early.
     */
    protected double getCullingBoundingBoxInflation() {
        return 18d;
    }
}
