/*
 * Poses the player model as a seated fighter pilot by hooking both ends of
 * HumanoidModel.setupAnim. At the tail, when the entity's vehicle is a fighter, it saves the leg
 * pivots and leg, head and hat scales. It then lowers and shortens the legs, bends limbs forward
 * and, in a Gripen, shrinks the head. At the head of the next setupAnim call it writes the saved
 * values back, so the changes last for one animation pass only.
 */
package com.obvarex.f15c.mixin.client;

import com.obvarex.f15c.client.FighterPilotFit;
import com.obvarex.f15c.entity.GripenEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Seats the player inside the fighter cockpit pose on the client. */
@Mixin(HumanoidModel.class)
public abstract class FighterPilotPoseMixin {
    /**
     * True only between a seatedPose that saved values and the next restorePose. Restoring
     * therefore never writes back values that were never saved.
     */
    @Unique
    private boolean fighterPoseApplied;
    @Unique
    private float originalLeftLegY;
    @Unique
    private float originalRightLegY;
    @Unique
    private float originalLeftLegScale;
    @Unique
    private float originalRightLegScale;
    /**
     * Head and hat scales are saved because the Gripen case multiplies them in place. Without the
     * restore each frame would shrink them again, giving 0.86, then 0.7396, and so on.
     */
    @Unique
    private float headScaleX;
    @Unique
    private float headScaleY;
    @Unique
    private float headScaleZ;
    @Unique
    private float hatScaleX;
    @Unique
    private float hatScaleY;
    @Unique
    private float hatScaleZ;

    /** Undoes the values saved by the previous seated pose before the model is animated again. */
    @Inject(
        method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V",
        at = @At("HEAD")
    )
    private void restorePose(LivingEntity pilot, float limbSwing, float limbSwingAmount,
                             float animationProgress, float headYaw, float headPitch, CallbackInfo callback) {
        // Nothing was changed on the previous pass, so the model's current values are already its
        // own.
        if (!fighterPoseApplied) {
            return;
        }

        HumanoidModel<?> model = (HumanoidModel<?>)(Object)this;
        model.leftLeg.y = originalLeftLegY;
        model.rightLeg.y = originalRightLegY;
        model.leftLeg.yScale = originalLeftLegScale;
        model.rightLeg.yScale = originalRightLegScale;
        model.head.xScale = headScaleX;
        model.head.yScale = headScaleY;
        model.head.zScale = headScaleZ;
        model.hat.xScale = hatScaleX;
        model.hat.yScale = hatScaleY;
        model.hat.zScale = hatScaleZ;
        // Clearing the flag stops a later pass without a fighter from restoring values that are
        // now stale.
        fighterPoseApplied = false;
    }

    /**
     * Runs at the tail so these values replace whatever the vanilla animation just wrote.
     */
    @Inject(
        method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V",
        at = @At("TAIL")
    )
    private void seatedPose(LivingEntity pilot, float limbSwing, float limbSwingAmount,
                            float animationProgress, float headYaw, float headPitch, CallbackInfo callback) {
        if (!FighterPilotFit.isFighter(pilot.getVehicle())) {
            return;
        }

        HumanoidModel<?> model = (HumanoidModel<?>)(Object)this;
        // Originals are captured before any change, which is what lets restorePose undo this pass
        // exactly.
        originalLeftLegY = model.leftLeg.y;
        originalRightLegY = model.rightLeg.y;
        originalLeftLegScale = model.leftLeg.yScale;
        originalRightLegScale = model.rightLeg.yScale;
        headScaleX = model.head.xScale;
        headScaleY = model.head.yScale;
        headScaleZ = model.head.zScale;
        hatScaleX = model.hat.xScale;
        hatScaleY = model.hat.yScale;
        hatScaleZ = model.hat.zScale;
        fighterPoseApplied = true;
        // Both legs get the same pivot height, and a Y scale of 0.65 shortens them so they fit the
        // cockpit.
        model.leftLeg.y = model.rightLeg.y = 10.0F;
        model.leftLeg.yScale = model.rightLeg.yScale = 0.65F;

        // Scales are multiplied rather than set, so a head scale of 1.0 becomes 0.86 and any
        // existing scale is kept in proportion.
        if (pilot.getVehicle() instanceof GripenEntity) {
            model.head.xScale *= 0.86F;
            model.head.yScale *= 0.86F;
            model.head.zScale *= 0.86F;
            model.hat.xScale *= 0.86F;
            model.hat.yScale *= 0.86F;
            model.hat.zScale *= 0.86F;
        }

        // A leg pitch of -1.5707964 radians is -90 degrees, pointing the legs straight forward.
        // The small opposite yaw values spread them slightly apart.
        model.leftLeg.xRot = model.rightLeg.xRot = -1.5707964F;
        model.leftLeg.yRot = -0.12F;
        model.rightLeg.yRot = 0.12F;
        model.leftLeg.zRot = model.rightLeg.zRot = 0.0F;
        // Both arms are pitched forward by 1.05 radians, about 60 degrees, with slight outward
        // yaw. Roll is zeroed on the arms and legs.
        model.leftArm.xRot = model.rightArm.xRot = -1.05F;
        model.leftArm.yRot = -0.1F;
        model.rightArm.yRot = 0.1F;
        model.leftArm.zRot = model.rightArm.zRot = 0.0F;
    }
}
