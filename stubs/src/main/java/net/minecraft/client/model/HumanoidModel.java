// Stand-in for Minecraft's HumanoidModel (host); written from this project's callers.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/** The player-shaped model; setupAnim poses it for the entity each frame (standing, limbs at rest). */
public class HumanoidModel<T extends LivingEntity> {
    public final ModelPart head = new ModelPart();
    public final ModelPart hat = new ModelPart();
    public final ModelPart body = new ModelPart();
    public final ModelPart rightArm = new ModelPart();
    public final ModelPart leftArm = new ModelPart();
    public final ModelPart rightLeg = new ModelPart();
    public final ModelPart leftLeg = new ModelPart();

    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float headYaw, float headPitch) {
        head.yRot = headYaw * ((float) Math.PI / 180.0F);
        head.xRot = headPitch * ((float) Math.PI / 180.0F);
        hat.yRot = head.yRot;
        hat.xRot = head.xRot;
        rightArm.xRot = leftArm.xRot = 0.0F;
        rightArm.yRot = leftArm.yRot = 0.0F;
        rightArm.zRot = leftArm.zRot = 0.0F;
        rightLeg.xRot = leftLeg.xRot = 0.0F;
        rightLeg.yRot = leftLeg.yRot = 0.0F;
        rightLeg.zRot = leftLeg.zRot = 0.0F;
        rightLeg.y = leftLeg.y = 12.0F;
    }
}
