/*
 * Renders the F15C from a Blockbench model through Immersive Aircraft's aircraft renderer,
 * attaching per-bone animations for landing gear, gear doors, control surfaces, engine nozzles and
 * afterburner plumes. render clamps the frame's partial tick into framePartialTick, which every
 * part callback reads while super.render runs, and restores the previous value afterward. Effect
 * and canopy textures get dedicated render types. Gear and door motion come from the entity's
 * deployment value through smoothstep curves. Afterburner bones are drawn full-bright, with scale
 * and opacity taken from EagleAfterburnerVisual.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.F15CImmersiveAircraft;
import com.obvarex.f15c.entity.EagleAfterburnerVisual;
import com.obvarex.f15c.entity.F15CEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import immersive_aircraft.client.render.entity.renderer.AircraftEntityRenderer;
import immersive_aircraft.client.render.entity.renderer.utils.BBModelRenderer;
import immersive_aircraft.client.render.entity.renderer.utils.ModelPartRenderHandler;
import immersive_aircraft.client.render.entity.renderer.utils.ModelPartRenderer;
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

public final class F15CEntityRenderer extends AircraftEntityRenderer<F15CEntity> {
	private static final ResourceLocation MODEL =
		F15CImmersiveAircraft.id("f15c");

	// Partial tick of the frame being rendered, read by the part animations.
	private float framePartialTick;

	@Override
	public void render(
		F15CEntity entity,
		float entityYaw,
		float tickDelta,
		PoseStack matrices,
		MultiBufferSource vertexConsumers,
		int light
	) {
		// The field is shared by every part callback, so the old value is saved and put back in
		// finally; a nested or throwing render then cannot leave a stale tick behind.
		float previous = framePartialTick;
		FighterStoresRenderer.prepare(entity);
		// Clamped to 0..1 so the entity's interpolating getters never extrapolate; a delta of 1.2
		// is used as 1.0. The superclass receives the clamped value too.
		framePartialTick =
			Mth.clamp(tickDelta, 0.0F, 1.0F);
		try {
			super.render(
				entity,
				entityYaw,
				framePartialTick,
				matrices,
				vertexConsumers,
				light
			);
		} finally {
			framePartialTick = previous;
		}
	}

	/**
	 * Bones are matched by name. Gear bodies rise by (1 - extension) times 1.34 for the nose and
	 * 0.97 for the mains. Legs telescope, and wheels spin using radius 0.26 for the nose and 0.34
	 * for the mains. Doors rotate up to 78 degrees about Z, with the left doors negative and the
	 * right doors positive. Ailerons deflect 3.5 degrees in opposite directions, elevators 3
	 * degrees together about X, and both rudders 2 degrees about a tilted axis. Afterburner bones
	 * are drawn by renderBurner.
	 */
	private final ModelPartRenderHandler<F15CEntity> model =
		new ModelPartRenderHandler<F15CEntity>()
			.vertexConsumerProvider((source, container, face) -> {
				String path = face.texture.location.getPath();

				// Faces are routed by the suffix of their texture path. The effects sheet uses the
				// exhaust render type and the canopy sheet its own type.
				if (path.endsWith("f15c_effects.png")) {
					return source.getBuffer(
						FighterRenderTypes.EXHAUST.apply(face.texture.location)
					);
				}

				if (path.endsWith("f15c_canopy.png")) {
					return source.getBuffer(
						FighterRenderTypes.CANOPY.apply(face.texture.location)
					);
				}

				// Every other texture falls back to the library's default vertex consumer.
				return BBModelRenderer.DEFAULT_VERTEX_CONSUMER_PROVIDER
					.getBuffer(source, container, face);
			})
			.add("nose_gear",
				(ModelPartRenderer.AnimationConsumer<F15CEntity>)
					(entity, yaw, animationTime, matrices) ->
					retractGear(
						matrices,
						gearExtension(
							entity.getLandingGearDeployment(
								framePartialTick
							)
						),
						1.34F
					))
			.add("left_main_gear",
				(ModelPartRenderer.AnimationConsumer<F15CEntity>)
					(entity, yaw, animationTime, matrices) ->
					retractGear(
						matrices,
						gearExtension(
							entity.getLandingGearDeployment(
								framePartialTick
							)
						),
						0.97F
					))
			.add("right_main_gear",
				(ModelPartRenderer.AnimationConsumer<F15CEntity>)
					(entity, yaw, animationTime, matrices) ->
					retractGear(
						matrices,
						gearExtension(
							entity.getLandingGearDeployment(
								framePartialTick
							)
						),
						0.97F
					))
			.add("nose_gear_leg",
				(ModelPartRenderer.AnimationConsumer<F15CEntity>)
					(entity, yaw, animationTime, matrices) ->
					telescopeLeg(
						matrices,
						gearExtension(
							entity.getLandingGearDeployment(
								framePartialTick
							)
						),
						1.34F,
						1.67F
					))
			.add("left_main_gear_leg",
				(ModelPartRenderer.AnimationConsumer<F15CEntity>)
					(entity, yaw, animationTime, matrices) ->
					telescopeLeg(
						matrices,
						gearExtension(
							entity.getLandingGearDeployment(
								framePartialTick
							)
						),
						0.97F,
						1.51F
					))
			.add("right_main_gear_leg",
				(ModelPartRenderer.AnimationConsumer<F15CEntity>)
					(entity, yaw, animationTime, matrices) ->
					telescopeLeg(
						matrices,
						gearExtension(
							entity.getLandingGearDeployment(
								framePartialTick
							)
						),
						0.97F,
						1.51F
					))
			.add("nose_wheel",
				(ModelPartRenderer.AnimationConsumer<F15CEntity>)
					(entity, yaw, animationTime, matrices) ->
					spinWheel(
						matrices,
						entity,
						framePartialTick,
						0.26F
					))
			.add("left_main_wheel",
				(ModelPartRenderer.AnimationConsumer<F15CEntity>)
					(entity, yaw, animationTime, matrices) ->
					spinWheel(
						matrices,
						entity,
						framePartialTick,
						0.34F
					))
			.add("right_main_wheel",
				(ModelPartRenderer.AnimationConsumer<F15CEntity>)
					(entity, yaw, animationTime, matrices) ->
					spinWheel(
						matrices,
						entity,
						framePartialTick,
						0.34F
					))
			.add("left_nose_gear_door",
				(ModelPartRenderer.AnimationConsumer<F15CEntity>)
					(entity, yaw, animationTime, matrices) ->
					matrices.mulPose(
						Axis.ZP.rotationDegrees(
							-gearDoorOpening(
								entity.getLandingGearDeployment(
									framePartialTick
								)
							) * 78.0F
						)
					))
			.add("right_nose_gear_door",
				(ModelPartRenderer.AnimationConsumer<F15CEntity>)
					(entity, yaw, animationTime, matrices) ->
					matrices.mulPose(
						Axis.ZP.rotationDegrees(
							gearDoorOpening(
								entity.getLandingGearDeployment(
									framePartialTick
								)
							) * 78.0F
						)
					))
			.add("left_main_gear_door",
				(ModelPartRenderer.AnimationConsumer<F15CEntity>)
					(entity, yaw, animationTime, matrices) ->
					matrices.mulPose(
						Axis.ZP.rotationDegrees(
							-gearDoorOpening(
								entity.getLandingGearDeployment(
									framePartialTick
								)
							) * 78.0F
						)
					))
			.add("right_main_gear_door",
				(ModelPartRenderer.AnimationConsumer<F15CEntity>)
					(entity, yaw, animationTime, matrices) ->
					matrices.mulPose(
						Axis.ZP.rotationDegrees(
							gearDoorOpening(
								entity.getLandingGearDeployment(
									framePartialTick
								)
							) * 78.0F
						)
					))
			.add("left_aileron",
				(ModelPartRenderer.AnimationConsumer<F15CEntity>)
					(entity, yaw, animationTime, matrices) ->
					hinge(
						matrices,
						-clampedControl(
							entity.getVisualRollControl(
								framePartialTick
							)
						) * 3.5F,
						2.52F,
						0.064F,
						0.3F
					))
			.add("right_aileron",
				(ModelPartRenderer.AnimationConsumer<F15CEntity>)
					(entity, yaw, animationTime, matrices) ->
					hinge(
						matrices,
						clampedControl(
							entity.getVisualRollControl(
								framePartialTick
							)
						) * 3.5F,
						2.52F,
						-0.064F,
						-0.3F
					))
			.add("left_elevator",
				(ModelPartRenderer.AnimationConsumer<F15CEntity>)
					(entity, yaw, animationTime, matrices) ->
					matrices.mulPose(
						Axis.XP.rotationDegrees(
							clampedControl(
								entity.getVisualPitchControl(
									framePartialTick
								)
							)
								* 3.0F
						)
					))
			.add("right_elevator",
				(ModelPartRenderer.AnimationConsumer<F15CEntity>)
					(entity, yaw, animationTime, matrices) ->
					matrices.mulPose(
						Axis.XP.rotationDegrees(
							clampedControl(
								entity.getVisualPitchControl(
									framePartialTick
								)
							)
								* 3.0F
						)
					))
			.add("left_rudder",
				(ModelPartRenderer.AnimationConsumer<F15CEntity>)
					(entity, yaw, animationTime, matrices) ->
					hinge(
						matrices,
						-clampedControl(
							entity.getVisualRudderControl(
								framePartialTick
							)
						) * 2.0F,
						0.0F,
						2.355F,
						-0.56F
					))
			.add("right_rudder",
				(ModelPartRenderer.AnimationConsumer<F15CEntity>)
					(entity, yaw, animationTime, matrices) ->
					hinge(
						matrices,
						-clampedControl(
							entity.getVisualRudderControl(
								framePartialTick
							)
						) * 2.0F,
						0.0F,
						2.355F,
						-0.56F
					))
			.add("left_engine_nozzle",
				(ModelPartRenderer.AnimationConsumer<F15CEntity>)
					(entity, yaw, animationTime, matrices) ->
					scaleNozzle(
						matrices,
						entity.getEnginePower()
					))
			.add("right_engine_nozzle",
				(ModelPartRenderer.AnimationConsumer<F15CEntity>)
					(entity, yaw, animationTime, matrices) ->
					scaleNozzle(
						matrices,
						entity.getEnginePower()
					))
			.add("left_afterburner_inner",
				(ModelPartRenderer.RenderConsumer<F15CEntity>)
					(
						bbModel,
						object,
						source,
						entity,
						matrices,
						packedLight,
						animationTime,
						handler
					) ->
					renderBurner(
						bbModel,
						object,
						source,
						entity,
						matrices,
						packedLight,
						animationTime,
						handler
					))
			.add("left_afterburner_outer",
				(ModelPartRenderer.RenderConsumer<F15CEntity>)
					(
						bbModel,
						object,
						source,
						entity,
						matrices,
						packedLight,
						animationTime,
						handler
					) ->
					renderBurner(
						bbModel,
						object,
						source,
						entity,
						matrices,
						packedLight,
						animationTime,
						handler
					))
			.add("right_afterburner_inner",
				(ModelPartRenderer.RenderConsumer<F15CEntity>)
					(
						bbModel,
						object,
						source,
						entity,
						matrices,
						packedLight,
						animationTime,
						handler
					) ->
					renderBurner(
						bbModel,
						object,
						source,
						entity,
						matrices,
						packedLight,
						animationTime,
						handler
					))
			.add("right_afterburner_outer",
				(ModelPartRenderer.RenderConsumer<F15CEntity>)
					(
						bbModel,
						object,
						source,
						entity,
						matrices,
						packedLight,
						animationTime,
						handler
					) ->
					renderBurner(
						bbModel,
						object,
						source,
						entity,
						matrices,
						packedLight,
						animationTime,
						handler
					));

	public F15CEntityRenderer(EntityRendererProvider.Context context) {
		super(context);
		shadowRadius = 2.7F;
	}

	@Override
	protected ResourceLocation getModelId() {
		return MODEL;
	}

	@Override
	protected ModelPartRenderHandler<F15CEntity> getModel(
		AircraftEntity entity
	) {
		return model;
	}

	@Override
	protected double getCullingBoundingBoxInflation() {
		// Widens the culling box by 14 so that parts drawn far outside the hitbox, such as plumes
		// and wings, are not culled while they are still in view.
		return 14.0D;
	}

	/**
	 * Control inputs are limited to -1..1, which caps each surface at its per-bone deflection
	 * factor.
	 */
	private static float clampedControl(float value) {
		return Mth.clamp(value, -1.0F, 1.0F);
	}

	/**
	 * Smoothstep over the deployment window 0.18..0.82: the gear stays fully up below 0.18 and
	 * fully down above 0.82. For example, 0.34 gives (0.16 / 0.64) = 0.25, then 0.25² × (3 - 0.5)
	 * = 0.15625. A deployment of 0.5 maps to exactly 0.5.
	 */
	private static float gearExtension(float deployment) {
		float value =
			Mth.clamp((deployment - 0.18F) / 0.64F, 0.0F, 1.0F);

		return value * value * (3.0F - 2.0F * value);
	}

	/**
	 * Doors finish opening at deployment 0.16, before the gear starts moving at 0.18, and they
	 * stay open at any higher deployment. For example, 0.08 gives 0.5, and smoothstep keeps it at
	 * 0.5.
	 */
	private static float gearDoorOpening(float deployment) {
		float value =
			Mth.clamp(deployment, 0.0F, 1.0F);
		float opening =
			Mth.clamp(value / 0.16F, 0.0F, 1.0F);

		return opening * opening * (3.0F - 2.0F * opening);
	}

	/**
	 * The three numbers act as an axis direction, not a position: they are normalised, and the
	 * pose rotates about that axis through the part's pivot. The left aileron's (2.52, 0.064, 0.3)
	 * lies close to X, and the right aileron mirrors Y and Z. Degrees are converted to radians.
	 */
	private static void hinge(
		PoseStack matrices,
		float degrees,
		float originX,
		float originY,
		float originZ
	) {
		Vector3f axis =
			new Vector3f(originX, originY, originZ).normalize();

		matrices.mulPose(
			new Quaternionf().rotationAxis(
				degrees * Mth.DEG_TO_RAD,
				axis
			)
		);
	}

	/**
	 * deployment here is the smoothed extension. The leg slides down by hidden = (1 - d) ×
	 * hiddenLength and shrinks in Y by (fullLength - hidden) / fullLength. For the nose leg at d =
	 * 0.5, hidden is 0.67 and the scale is 1.0 / 1.67 ≈ 0.60. Because hiddenLength is less than
	 * fullLength, the scale never reaches zero.
	 */
	private static void telescopeLeg(
		PoseStack matrices,
		float deployment,
		float hiddenLength,
		float fullLength
	) {
		float hidden =
			(1.0F - deployment) * hiddenLength;
		matrices.translate(0.0D, -hidden, 0.0D);
		matrices.scale(
			1.0F,
			(fullLength - hidden) / fullLength,
			1.0F
		);
	}

	/**
	 * Moves the gear body up along Y by the retracted fraction. At deployment 0 the nose gear
	 * rises the full 1.34; at deployment 1 it stays in place.
	 */
	private static void retractGear(
		PoseStack matrices,
		float deployment,
		float hiddenLength
	) {
		float retraction =
			1.0F - Mth.clamp(deployment, 0.0F, 1.0F);

		matrices.translate(
			0.0D,
			retraction * hiddenLength,
			0.0D
		);
	}

	/**
	 * The wheel angle, in radians, comes from the entity and depends on the wheel radius, so
	 * wheels of different radius turn at different rates.
	 */
	private static void spinWheel(
		PoseStack matrices,
		F15CEntity entity,
		float tickDelta,
		float radius
	) {
		matrices.mulPose(
			Axis.XP.rotation(
				entity.getWheelRotation(
					tickDelta,
					radius
				)
			)
		);
	}

	/**
	 * Lengthens the nozzle along Z by at most 2.5 percent at full power; a power of 0.4 gives a
	 * scale of 1.01.
	 */
	private static void scaleNozzle(
		PoseStack matrices,
		float power
	) {
		float value =
			Mth.clamp(power, 0.0F, 1.0F);
		float scale =
			1.0F + value * 0.025F;
		matrices.scale(1.0F, 1.0F, scale);
	}

	private static void scaleBurner(
		PoseStack matrices,
		float length,
		float time,
		float phaseOffset,
		float pivotX
	) {
		// Radius and axial scale both come from EagleAfterburnerVisual with the same time and
		// phase, so width and length pulse on one cycle.
		float radius =
			EagleAfterburnerVisual.radius(time, phaseOffset);

		// Scale around the nozzle exit rather than the model origin.
		matrices.translate(
			pivotX,
			1.39F,
			-6.622573F
		);
		matrices.scale(
			radius,
			radius,
			EagleAfterburnerVisual.axial(
				length,
				time,
				phaseOffset
			)
		);
		matrices.translate(
			-pivotX,
			-1.39F,
			6.622573F
		);
	}

	/**
	 * Draws an afterburner bone's children in place of the bone itself. The side comes from the
	 * bone's name prefix, and the level is read from that side. The plume length is shared by both
	 * sides.
	 */
	private void renderBurner(
		BBModel model,
		BBObject object,
		MultiBufferSource source,
		F15CEntity entity,
		PoseStack pose,
		int packedLight,
		float animationTime,
		ModelPartRenderHandler<F15CEntity> handler
	) {
		boolean left = object.name.startsWith("left_");
		float level =
			left
				? entity.getLeftAfterburnerLevel(
					framePartialTick
				)
				: entity.getRightAfterburnerLevel(
					framePartialTick
				);

		// A level of 0.002 or less counts as off. The pattern match also binds bone for the loop,
		// so non-bone objects and hidden bones draw nothing.
		if (level <= 0.002F || !(object instanceof BBBone bone) || !bone.visibility) {
			return;
		}

		float length =
			entity.getAfterburnerVisualLength(
				framePartialTick
			);

		for (var child : bone.children) {
			// Each child gets its own push and pop, so burner scaling is undone before the next
			// child is drawn.
			pose.pushPose();
			// Only compact afterburner children pulse; any other children are drawn with the pose
			// as given.
			if (child.name.contains("_compact_afterburner_")) {
				// Time is ticks plus the partial tick. The right plume uses phase 0.7 against 0.0
				// on the left, and each side pivots at its own nozzle x of ±0.54.
				scaleBurner(
					pose,
					length,
					entity.tickCount
						+ framePartialTick,
					left ? 0.0F : 0.7F,
					left ? -0.54F : 0.54F
				);
			}
			// Uses full brightness instead of packedLight, with colour 1.0, 0.62, 0.18 and an
			// alpha of EagleAfterburnerVisual.opacity(level), so the plume fades with the level.
			BBModelRenderer.renderObject(
				model,
				child,
				pose,
				source,
				LightTexture.FULL_BRIGHT,
				animationTime,
				entity,
				handler,
				1.0F,
				0.62F,
				0.18F,
				EagleAfterburnerVisual.opacity(level)
			);
			pose.popPose();
		}
	}
}
