/*
 * Draws the F16 model and moves its named parts each frame: landing gear, gear doors, control
 * surfaces, wheels, engine nozzle and afterburner flames. render clamps the partial tick into
 * framePartialTick and then calls the parent renderer, which runs the part handlers built in the
 * model field. Those handlers read that field, so they only see a valid value during render. Faces
 * are sent to special buffers by texture file name; canopy faces go through FighterCanopyPass.
 * getModel also adds the drop-tank handler before the model is used.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.F15CImmersiveAircraft;
import com.obvarex.f15c.entity.EagleAfterburnerVisual;
import com.obvarex.f15c.entity.F16Entity;
import com.obvarex.f15c.entity.FighterControlSurfaces;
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

public final class F16EntityRenderer extends AircraftEntityRenderer<F16Entity> {
	private static final ResourceLocation MODEL = F15CImmersiveAircraft.id("f16");
	// Partial tick of the current frame, read by the part animations below.
	private float framePartialTick;

	@Override
	public void render(F16Entity entity, float entityYaw, float partialTicks,
					   PoseStack poseStack, MultiBufferSource buffers, int light) {
		// The old value is saved and then restored in the finally block, so the field is the same
		// after this call as before it, even if rendering throws.
		float previousPartialTick = framePartialTick;
		FighterStoresRenderer.prepare(entity);
		// Out-of-range ticks are pinned to the ends, for example 1.3 becomes 1.0, so the
		// interpolated gear and control values stay between two ticks.
		framePartialTick = Mth.clamp(partialTicks, 0.0F, 1.0F);
		try {
			super.render(entity, entityYaw, framePartialTick, poseStack, buffers, light);
		} finally {
			framePartialTick = previousPartialTick;
		}
	}

	/**
	 * Each add links a bone name to a transform that runs before that bone is drawn. The left and
	 * right versions use opposite signs to mirror each other. Gear doors swing up to 78 degrees.
	 * Flaperons turn up to 24 degrees and the rudder up to 26 degrees, each on its own tilted
	 * hinge axis. The stabilators mix pitch and roll through FighterControlSurfaces.tail, with
	 * side signs -1 and 1.
	 */
	private final ModelPartRenderHandler<F16Entity> model = new ModelPartRenderHandler<F16Entity>()
			.vertexConsumerProvider((vertexConsumerProvider, object, face) -> {
				// Suffixes are checked in order and the first match wins; any other texture uses
				// the library's default consumer.
				if (face.texture.location.getPath().endsWith("jet_exhaust.png")) {
					return vertexConsumerProvider.getBuffer(FighterRenderTypes.JET_EXHAUST.apply(face.texture.location));
				}
				if (face.texture.location.getPath().endsWith("f16_effects.png")) {
					return vertexConsumerProvider.getBuffer(FighterRenderTypes.EXHAUST.apply(face.texture.location));
				}
				if (face.texture.location.getPath().endsWith("f16_canopy.png")) {
					return FighterCanopyPass.getBuffer(vertexConsumerProvider, face.texture.location);
				}
				return BBModelRenderer.DEFAULT_VERTEX_CONSUMER_PROVIDER.getBuffer(vertexConsumerProvider, object, face);
			})
			.add("nose_gear", (entity, time, delta, matrices) -> retractGear(matrices,
					gearExtension(entity.getLandingGearDeployment(framePartialTick)), 1.055F))
			.add("left_main_gear", (entity, time, delta, matrices) -> retractGear(matrices,
					gearExtension(entity.getLandingGearDeployment(framePartialTick)), 1.21F, 0.34F))
			.add("right_main_gear", (entity, time, delta, matrices) -> retractGear(matrices,
					gearExtension(entity.getLandingGearDeployment(framePartialTick)), 1.21F, -0.34F))
			.add("nose_gear_leg", (entity, time, delta, matrices) -> telescopeLeg(matrices,
					gearExtension(entity.getLandingGearDeployment(framePartialTick)), 1.055F, 1.275F))
			.add("left_main_gear_leg", (entity, time, delta, matrices) -> telescopeLeg(matrices,
					gearExtension(entity.getLandingGearDeployment(framePartialTick)), 1.21F, 1.525F, 0.34F, -0.36F))
			.add("right_main_gear_leg", (entity, time, delta, matrices) -> telescopeLeg(matrices,
					gearExtension(entity.getLandingGearDeployment(framePartialTick)), 1.21F, 1.525F, -0.34F, 0.36F))
			.add("nose_wheel", (entity, time, delta, matrices) -> spinWheel(matrices, entity, framePartialTick, 0.205F))
			.add("left_main_wheel", (entity, time, delta, matrices) -> spinWheel(matrices, entity, framePartialTick, 0.285F))
			.add("right_main_wheel", (entity, time, delta, matrices) -> spinWheel(matrices, entity, framePartialTick, 0.285F))
			.add("left_nose_gear_door", (entity, time, delta, matrices) -> matrices.mulPose(
					Axis.ZP.rotationDegrees(-gearDoorOpening(entity.getLandingGearDeployment(framePartialTick)) * 78.0F)))
			.add("right_nose_gear_door", (entity, time, delta, matrices) -> matrices.mulPose(
					Axis.ZP.rotationDegrees(gearDoorOpening(entity.getLandingGearDeployment(framePartialTick)) * 78.0F)))
			.add("left_main_gear_door", (entity, time, delta, matrices) -> matrices.mulPose(
					Axis.ZP.rotationDegrees(-gearDoorOpening(entity.getLandingGearDeployment(framePartialTick)) * 78.0F)))
			.add("right_main_gear_door", (entity, time, delta, matrices) -> matrices.mulPose(
					Axis.ZP.rotationDegrees(gearDoorOpening(entity.getLandingGearDeployment(framePartialTick)) * 78.0F)))
			.add("left_flaperon", (entity, time, delta, matrices) -> hinge(matrices,
					-clampedControl(entity.getVisualRollControl(framePartialTick)) * 24.0F, 2.75F, 0.08F, 0.0F))
			.add("right_flaperon", (entity, time, delta, matrices) -> hinge(matrices,
					clampedControl(entity.getVisualRollControl(framePartialTick)) * 24.0F, 2.75F, -0.08F, 0.0F))
			.add("left_stabilator", (entity, time, delta, matrices) -> matrices.mulPose(Axis.XP.rotationDegrees(
					FighterControlSurfaces.tail(entity.getVisualPitchControl(framePartialTick), entity.getVisualRollControl(framePartialTick), -1, 22.0F, 8.0F, 28.0F))))
			.add("right_stabilator", (entity, time, delta, matrices) -> matrices.mulPose(Axis.XP.rotationDegrees(
					FighterControlSurfaces.tail(entity.getVisualPitchControl(framePartialTick), entity.getVisualRollControl(framePartialTick), 1, 22.0F, 8.0F, 28.0F))))
			.add("rudder", (entity, time, delta, matrices) -> hinge(matrices,
					-clampedControl(entity.getVisualRudderControl(framePartialTick)) * 26.0F, 0.0F, 2.11F, -0.75F))
		.add("engine_nozzle", (entity, time, delta, matrices) -> scaleNozzle(
					matrices, entity.getEnginePower()))
		.add("afterburner_inner", this::renderBurner)
		.add("afterburner_outer", this::renderBurner);

	/**
	 * Pins control input to -1..1, so a surface never turns past its full deflection, for example
	 * 24 degrees for a flaperon.
	 */
	private static float clampedControl(float value) {
		return Mth.clamp(value, -1.0F, 1.0F);
	}

	/**
	 * Maps deployment 0.18..0.82 onto 0..1 and applies smoothstep. For example, 0.5 gives t =
	 * 0.32/0.64 = 0.5, then 0.25*2 = 0.5. Below 0.18 the gear stays fully up, and the doors are
	 * already fully open from 0.16.
	 */
	private static float gearExtension(float deployment) {
		float t = Mth.clamp((deployment - 0.18F) / 0.64F, 0.0F, 1.0F);
		return t * t * (3.0F - 2.0F * t);
	}

	/**
	 * The doors open over the first 16% of deployment and then stay open. For example, deployment
	 * 0.08 gives opening 0.5, and smoothstep leaves it at 0.5.
	 */
	private static float gearDoorOpening(float deployment) {
		float t = Mth.clamp(deployment, 0.0F, 1.0F);
		float opening = Mth.clamp(t / 0.16F, 0.0F, 1.0F);
		return opening * opening * (3.0F - 2.0F * opening);
	}

	/**
	 * The axis is normalized, so parts such as (2.75, 0.08, 0) still give a pure rotation. The
	 * angle in degrees is turned into radians for rotationAxis.
	 */
	private static void hinge(PoseStack matrices, float angle, float axisX, float axisY, float axisZ) {
		Vector3f axis = new Vector3f(axisX, axisY, axisZ).normalize();
		matrices.mulPose(new Quaternionf().rotationAxis(angle * (float) (Math.PI / 180.0), axis));
	}

	/**
	 * When retracted, the leg shifts down by (1 - extension) * wholeTravel and shrinks to the
	 * remaining length. For the nose leg at extension 0, it moves 1.055 and scales to (1.275 -
	 * 1.055)/1.275, about 0.17. At extension 1 it is unchanged.
	 */
	private static void telescopeLeg(PoseStack matrices, float extension, float wholeTravel, float coreLength) {
		float retracted = (1.0F - extension) * wholeTravel;
		matrices.translate(0.0, -retracted, 0.0);
		matrices.scale(1.0F, (coreLength - retracted) / coreLength, 1.0F);
	}

	/**
	 * Clamps the extension, then lifts the part by the retracted fraction times the travel, for
	 * example 1.055 at extension 0.
	 */
	private static void retractGear(PoseStack matrices, float extension, float retractionTravel) {
		float retracted = 1.0F - Mth.clamp(extension, 0.0F, 1.0F);
		matrices.translate(0.0, retracted * retractionTravel, 0.0);
	}

	/**
	 * Does not clamp, so it relies on gearExtension already being in 0..1. At full retraction the
	 * left gear moves 0.34 sideways and 1.21 up.
	 */
	private static void retractGear(PoseStack matrices, float extension, float rise, float inboardSign) {
		float retracted = 1.0F - extension;
		matrices.translate(inboardSign * retracted, rise * retracted, 0.0F);
	}

	/**
	 * Moves opposite to the wheel and squashes the leg on both axes. For the left leg at full
	 * retraction, scaleY = (1.525 - 1.21)/1.525, about 0.21. scaleX = (-0.36 + 0.34)/-0.36, about
	 * 0.056. The right leg's mirrored signs give the same positive scale.
	 */
	private static void telescopeLeg(PoseStack matrices, float extension, float rise, float coreLength,
									 float inboardSign, float topHalfSpan) {
		float retracted = 1.0F - extension;
		matrices.translate(-inboardSign * retracted, -rise * retracted, 0.0F);
		float scaleY = (coreLength - rise * retracted) / coreLength;
		float scaleX = (topHalfSpan + inboardSign * retracted) / topHalfSpan;
		matrices.scale(scaleX, scaleY, 1.0F);
	}

	/**
	 * The angle comes from the entity using the wheel radius and is used as radians.
	 */
	private static void spinWheel(PoseStack matrices, F16Entity entity, float partialTick, float radius) {
		matrices.mulPose(Axis.XP.rotation(entity.getWheelRotation(partialTick, radius)));
	}

	/**
	 * Stretches the nozzle along Z by at most 2.5% at full power; power is clamped first.
	 */
	private static void scaleNozzle(PoseStack matrices, float power) {
		float throttle = Mth.clamp(power, 0.0F, 1.0F);
		float axial = 1.0F + throttle * 0.025F;
		matrices.scale(1.0F, 1.0F, axial);
	}

	/**
	 * Translate, scale, then translate back, so the flame scales about the point (pivotX, 1.65,
	 * -5.15) and not the model origin.
	 */
	private static void scaleBurner(PoseStack matrices, float size, float time, float pulseOffset, float pivotX) {
		float radial = EagleAfterburnerVisual.radius(time, pulseOffset);
		matrices.translate(pivotX, 1.65F, -5.15F);
		matrices.scale(radial, radial, EagleAfterburnerVisual.axial(size, time, pulseOffset));
		matrices.translate(-pivotX, -1.65F, 5.15F);
	}

	private void renderBurner(BBModel model, BBObject object, MultiBufferSource buffers,
							  F16Entity entity, PoseStack matrices, int light,
							  float time, ModelPartRenderHandler<F16Entity> handler) {
		// Flames are skipped in shader shadow passes.
		if (JetShaderCompat.inShadowPass()) {
			return;
		}
		float afterburner = entity.getAfterburnerVisualLevel(framePartialTick);
		// Returns without drawing when the level is near zero, when the object is not a bone, or
		// when the bone is hidden.
		if (afterburner <= 1.0e-5F || !(object instanceof BBBone bone) || !bone.visibility) {
			return;
		}
		float length = entity.getAfterburnerVisualLength(framePartialTick);
		// Each child gets its own push and pop, so one child's scaling does not carry over to the
		// next one.
		for (BBObject child : bone.children) {
			matrices.pushPose();
			// Only children whose name contains "_compact_afterburner_" are scaled; the animation
			// time is the tick count plus the frame's partial tick.
			if (child.name.contains("_compact_afterburner_")) {
				scaleBurner(
						matrices,
						length,
						entity.tickCount + framePartialTick,
						0.0F,
						0.0F);
			}
			// Children are drawn at full brightness whatever the incoming light. The afterburner
			// level is the last of the four trailing factors, after three 1.0 values.
			BBModelRenderer.renderObject(
					model,
					child,
					matrices,
					buffers,
					LightTexture.FULL_BRIGHT,
					time,
					entity,
					handler,
					1.0F,
					1.0F,
					1.0F,
					afterburner);
			matrices.popPose();
		}
	}

	public F16EntityRenderer(EntityRendererProvider.Context context) {
		super(context);
		// Radius of the ground shadow under the aircraft.
		this.shadowRadius = 2f;
	}

	@Override
	protected ResourceLocation getModelId() {
		return MODEL;
	}

	@Override
	protected ModelPartRenderHandler<F16Entity> getModel(AircraftEntity entity) {
		// Adds the drop-tank handler to the shared handler before returning it.
		return FighterDropTankRenderer.add(model);
	}

	@Override
	protected double getCullingBoundingBoxInflation() {
		// Widens the culling box by 11 so parts reaching past the hitbox are still drawn near the
		// screen edge.
		return 11;
	}
}
