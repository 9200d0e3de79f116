/*
 * Draws each rocket as a small box model turned to face along its velocity, with the model and
 * cutout texture chosen by MissileProfile. extractRenderState copies velocity and profile from the
 * entity into a RocketRenderState, and submit reads only that state. Anything submit needs must
 * therefore be copied there first. Models are baked once per renderer instance and render types
 * once per class, each with one entry per profile.
 */
package com.obvarex.aerial_rockets;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** Generic missile rendering with a per-profile texture and model variant. */
public final class RocketEntityRenderer extends EntityRenderer<RocketEntity, RocketEntityRenderer.RocketRenderState> {
    private final Map<MissileProfile, ModelPart> models;

    /**
     * The texture path comes from the lowercased constant name, so COORDINATE uses
     * textures/entity/missile_coordinate.png in the addon's namespace.
     */
    private static final Map<MissileProfile, RenderType> RENDER_TYPES = createRenderTypes();

    public RocketEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.models = createModels();
    }

    @Override
    public RocketRenderState createRenderState() {
        return new RocketRenderState();
    }

    @Override
    public void extractRenderState(RocketEntity rocket, RocketRenderState state, float partialTick) {
        super.extractRenderState(rocket, state, partialTick);
        state.velocity = rocket.getDeltaMovement();
        state.profile = rocket.profile();
    }

    @Override
    public void submit(
        RocketRenderState state,
        PoseStack matrices,
        SubmitNodeCollector collector,
        CameraRenderState camera
    ) {

        // Below a squared speed of 1e-4 (0.01 blocks per tick) there is no stable heading, so the
        // rocket is not drawn and the base submit is skipped as well.
        if (state.velocity.lengthSqr() < 1.0E-4) return;

        // Pushing and popping confines the rotation and scale to the missile model, leaving the
        // pose unchanged for the base submit.
        matrices.pushPose();

        double horizontal = Math.sqrt(
            state.velocity.x * state.velocity.x +
                state.velocity.z * state.velocity.z
        );

        // Yaw about Y comes from the horizontal components and pitch from the vertical component,
        // which aligns the model's z axis with the velocity; velocity (0, 1, 1) gives a yaw of 0
        // and a pitch of -45 degrees, tilting +z upward.
        float yawRadians = (float) Math.atan2(state.velocity.x, state.velocity.z);
        float pitchRadians = (float) -Math.atan2(state.velocity.y, horizontal);

        matrices.mulPose(new Quaternionf().rotateY(yawRadians).rotateX(pitchRadians));
        matrices.scale(0.92F, 0.92F, 0.92F);

        // The STANDARD part and texture are used if the profile has no entry.
        collector.submitModelPart(
            models.getOrDefault(state.profile, models.get(MissileProfile.STANDARD)),
            matrices,
            RENDER_TYPES.getOrDefault(state.profile, RENDER_TYPES.get(MissileProfile.STANDARD)),
            state.lightCoords,
            OverlayTexture.NO_OVERLAY, null);
        matrices.popPose();

        super.submit(state, matrices, collector, camera);
    }

    private static Map<MissileProfile, ModelPart> createModels() {
        Map<MissileProfile, ModelPart> result = new EnumMap<>(MissileProfile.class);
        for (MissileProfile profile : MissileProfile.values()) {
            result.put(profile, createModel(profile));
        }
        return result;
    }

    private static ModelPart createModel(MissileProfile profile) {
        // The base hull shared by every profile: a 4x4x11 body, a ring, stepped ends and four
        // fins, all with texture offsets into a 32x32 sheet.
        CubeListBuilder cubes = CubeListBuilder.create()
                .texOffs(0, 0).addBox(-2.0F, -2.0F, -7.0F, 4.0F, 4.0F, 11.0F)
                .texOffs(0, 16).addBox(-2.1F, -2.1F, 0.0F, 4.2F, 4.2F, 1.0F)
                .texOffs(0, 8).addBox(-1.5F, -1.5F, 4.0F, 3.0F, 3.0F, 2.0F)
                .texOffs(0, 8).addBox(-0.75F, -0.75F, 6.0F, 1.5F, 1.5F, 1.5F)
                .texOffs(16, 0).addBox(-1.25F, -1.25F, -8.0F, 2.5F, 2.5F, 1.0F)
                .texOffs(16, 8).addBox(-4.0F, -0.5F, -6.5F, 2.0F, 1.0F, 3.5F)
                .texOffs(16, 8).addBox(2.0F, -0.5F, -6.5F, 2.0F, 1.0F, 3.5F)
                .texOffs(16, 8).addBox(-0.5F, -4.0F, -6.5F, 1.0F, 2.0F, 3.5F)
                .texOffs(16, 8).addBox(-0.5F, 2.0F, -6.5F, 1.0F, 2.0F, 3.5F);

        // Guided profiles add four small vanes between z 1.5 and 3.5; STANDARD and COORDINATE do
        // not get them.
        if (profile.guided()) {
            cubes.texOffs(16, 16).addBox(-3.0F, -0.35F, 1.5F, 1.0F, 0.7F, 2.0F)
                    .texOffs(16, 16).addBox(2.0F, -0.35F, 1.5F, 1.0F, 0.7F, 2.0F)
                    .texOffs(16, 16).addBox(-0.35F, -3.0F, 1.5F, 0.7F, 1.0F, 2.0F)
                    .texOffs(16, 16).addBox(-0.35F, 2.0F, 1.5F, 0.7F, 1.0F, 2.0F);
        }
        // PLAYER_ONLY alone gets an extra small cap at the +z end.
        if (profile == MissileProfile.PLAYER_ONLY) {
            cubes.texOffs(24, 16).addBox(-1.0F, -1.0F, 7.5F, 2.0F, 2.0F, 0.75F);
        }

        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild(
                "missile",
                cubes,
                PartPose.ZERO);
        // The 32x32 texture size must match the missile PNGs for the offsets above to line up.
        return LayerDefinition.create(mesh, 32, 32).bakeRoot();
    }

    private static Map<MissileProfile, RenderType> createRenderTypes() {
        Map<MissileProfile, RenderType> types = new EnumMap<>(MissileProfile.class);
        for (MissileProfile profile : MissileProfile.values()) {
            types.put(profile, RenderTypes.entityCutout(
                    AerialRocketsAddon.id("textures/entity/missile_" + profile.name().toLowerCase(Locale.ROOT) + ".png")));
        }
        return types;
    }

    /**
     * Defaults make a state that was never filled count as stationary, so it is skipped, with
     * STANDARD as its profile.
     */
    public static final class RocketRenderState extends EntityRenderState {
        private Vec3 velocity = Vec3.ZERO;
        private MissileProfile profile = MissileProfile.STANDARD;
    }
}
