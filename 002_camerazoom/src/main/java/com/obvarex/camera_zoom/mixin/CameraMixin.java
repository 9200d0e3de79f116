/*
 * Runs after the vanilla camera setup and, in third person on a supported vehicle, moves the
 * camera along its own axes by a zoom offset plus the profile's height and side shifts. Pulling
 * back is limited by an obstacle check and smoothed. Every other path resets the obstacle recovery
 * state.
 */
package com.obvarex.camera_zoom.mixin;

import com.obvarex.camera_zoom.CameraProfile;
import com.obvarex.camera_zoom.CameraZoomClient;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraMixin {
	@Shadow
	protected abstract void move(float distanceForward, float distanceUp, float distanceSideways);

	@Shadow
	private float getMaxZoom(float desiredCameraDistance){
		throw new AssertionError();
	}

	@Inject(method = "setup", at = @At("TAIL"))
	private void cameraZoom$applyOffset(Level level, Entity entity, boolean thirdPerson, boolean inverseView, float partialTick, CallbackInfo ci) {
		if (!thirdPerson || entity == null) {
			CameraZoomClient.resetObstacleRecovery();
			return;
		}

		Entity vehicle = entity.getVehicle();
		if (!CameraZoomClient.isSupportedVehicle(vehicle)) {
			CameraZoomClient.resetObstacleRecovery();
			return;
		}

		CameraProfile placement = CameraZoomClient.placement();
		float up = placement == null ? 0.0F : (float) placement.height();
		float side = placement == null ? 0.0F : (float) placement.side();
		double baseZoom = CameraZoomClient.getBaseZoom(vehicle);
		double requestedOffset = CameraZoomClient.getRenderedOffset(partialTick);
		// This keeps the camera at least 0.5 from the vehicle. For example, with baseZoom 4 a
		// requested -5 becomes -3.5.
		float adjustedOffset = (float) Math.max(-baseZoom + 0.5, requestedOffset);

		if (adjustedOffset > 0.0001F) {
			// getMaxZoom shortens the distance when blocks are in the way.
			float safeOffset = this.getMaxZoom(adjustedOffset);
			// A negative forward distance moves the camera backward, away from the vehicle.
			move((float) -CameraZoomClient.smoothObstacleOffset(adjustedOffset, safeOffset), up, side);
			return;
		}

		if (adjustedOffset < -0.0001F) {
			CameraZoomClient.resetObstacleRecovery();
			move(-adjustedOffset, up, side);
			return;
		}

		CameraZoomClient.resetObstacleRecovery();
		// Even with no zoom, this call still applies the height and side shifts.
		move(0.0F, up, side);
	}
}
