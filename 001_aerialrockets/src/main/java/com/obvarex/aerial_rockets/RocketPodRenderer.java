/*
 * Draws a rocket pod model on a vehicle's weapon mount and hides empty rails. The rounds shown are
 * what the vehicle inventory and the controlling player carry together, capped at four. The render
 * pass pushes a pose, applies the mount transform, looks up the model by its identifier and pops
 * the pose again whether or not the model was found.
 */
package com.obvarex.aerial_rockets;

import com.mojang.blaze3d.vertex.PoseStack;

import immersive_aircraft.client.render.entity.renderer.utils.BBModelRenderer;
import immersive_aircraft.client.render.entity.renderer.utils.ModelPartRenderHandler;
import immersive_aircraft.client.render.entity.weaponRenderer.WeaponRenderer;
import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.entity.VehicleEntity;
import immersive_aircraft.resources.BBModelLoader;
import immersive_aircraft.resources.bbmodel.BBModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

public final class RocketPodRenderer extends WeaponRenderer<RocketPodWeapon> {
    private final Identifier modelId;

    public RocketPodRenderer(Identifier modelId) {
        this.modelId = modelId;
    }

    @Override
    public <T extends VehicleEntity> void render(T vehicle, RocketPodWeapon weapon, PoseStack poseStack,
                                                 MultiBufferSource buffers, int light, float partialTicks) {
        poseStack.pushPose();
        poseStack.mulPose(weapon.getMount().transform());
        // When no model is loaded under this identifier nothing is drawn, but the pop below still
        // runs, so the pose stack stays balanced.
        BBModel model = BBModelLoader.MODELS.get(modelId);
        if (model != null) {
            weapon.setAnimationVariables(vehicle, partialTicks);
            int rounds = visibleRounds(vehicle, weapon.profile());
            ModelPartRenderHandler<T> handler = new ModelPartRenderHandler<>();
            // An empty handler hides the rails that have no round loaded.
            for (int i = rounds + 1; i <= 4; i++) {
                // With one round the loop registers missile_2 to missile_4, so only missile_1 is
                // drawn; with four or more rounds the loop body never runs and every rail shows.
                handler.add("missile_" + i, (bbModel, object, source, entity, matrices, packedLight, delta, self) -> {
                });
            }
            BBModelRenderer.renderModel(model, poseStack, buffers, light, partialTicks, vehicle, handler,
                    1.0F, 1.0F, 1.0F, 1.0F);
        }
        poseStack.popPose();
    }

    private static int visibleRounds(VehicleEntity vehicle, MissileProfile profile) {
        // A creative pilot always sees a full pod, matching spendRounds, which charges creative
        // pilots nothing.
        if (vehicle.isPilotCreative()) return 4;
        int count = 0;
        if (vehicle instanceof InventoryVehicleEntity inventoryVehicle) {
            count += AircraftLoadout.count(inventoryVehicle, profile.ammunitionItem());
        }
        if (vehicle.getControllingPassenger() instanceof Player player) {
            count += AircraftLoadout.count(player.getInventory(), profile.ammunitionItem());
        }
        // Vehicle and pilot stock are summed before the cap, so three rounds in each source still
        // show only four rails.
        return Math.min(4, count);
    }

    protected Identifier getModelId() {
        return modelId;
    }
}
