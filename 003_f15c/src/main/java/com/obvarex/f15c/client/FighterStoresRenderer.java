/*
 * Gives aerial_rockets pod weapons a fighter-specific stores model when they are mounted on fleet
 * aircraft. prepare wraps whatever renderer is registered for each recognized pod item. render
 * draws the wrapper's model at the weapon mount and hides the missile part when no matching ammo
 * is found. Registration is keyed by item id and so reaches every vehicle using that item, which
 * is why render falls back to the wrapped renderer for non-fleet vehicles or when the model is not
 * loaded.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.F15CImmersiveAircraft;
import com.obvarex.f15c.entity.FighterFleet;
import com.mojang.blaze3d.vertex.PoseStack;

import immersive_aircraft.WeaponRendererRegistry;
import immersive_aircraft.client.render.entity.renderer.utils.BBModelRenderer;
import immersive_aircraft.client.render.entity.renderer.utils.ModelPartRenderHandler;
import immersive_aircraft.client.render.entity.weaponRenderer.WeaponRenderer;
import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.entity.VehicleEntity;
import immersive_aircraft.entity.weapon.Weapon;
import immersive_aircraft.resources.BBModelLoader;
import immersive_aircraft.resources.bbmodel.BBModel;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class FighterStoresRenderer extends WeaponRenderer<Weapon> {
    private final WeaponRenderer<Weapon> original;
    private final ResourceLocation model;
    private final String ammo;

    private FighterStoresRenderer(WeaponRenderer<Weapon> original, boolean aero, String ammo) {
        this.original = original;
        this.ammo = ammo;
        // Coordinate missiles get their own store model; every other non-standard variant (aero)
        // gets the guided store, and standard rockets get the rocket store.
        this.model = F15CImmersiveAircraft.id(ammo.equals("coordinate_missile") ? "fighter_coordinate_store"
                : aero ? "fighter_guided_store" : "fighter_rocket_store");
    }

    /**
     * Does nothing for aircraft outside FighterFleet.
     */
    public static void prepare(InventoryVehicleEntity aircraft) {
        if (!FighterFleet.contains(aircraft)) return;
        for (List<Weapon> group : aircraft.getWeapons().values()) for (Weapon weapon : group) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(weapon.getStack().getItem());
            if (!id.getNamespace().equals("aerial_rockets")) continue;
            // Maps the pod item path to the ammo item path counted in inventories; unrecognized
            // paths are skipped.
            String variant = switch (id.getPath()) {
                case "rocket_pods" -> "standard_rocket";
                case "homing_rocket_pods" -> "homing_rocket";
                case "air_to_ground_missile_pods" -> "air_to_ground_missile";
                case "player_seeking_missile_pods" -> "player_seeking_missile";
                case "coordinate_missile_pods" -> "coordinate_missile";
                default -> null;
            };
            if (variant == null) continue;
            WeaponRenderer<Weapon> current = WeaponRendererRegistry.get(weapon);
            // Skipping existing wrappers keeps repeated prepare calls from nesting wrappers around
            // each other.
            if (current == null || current instanceof FighterStoresRenderer) continue;
            WeaponRendererRegistry.register(id, new FighterStoresRenderer(
                    current, !variant.equals("standard_rocket"), variant));
        }
    }

    @Override
    public <T extends VehicleEntity> void render(T vehicle, Weapon weapon, PoseStack matrices,
                                                 MultiBufferSource source, int light, float tickDelta) {
        if (!FighterFleet.contains(vehicle)) {
            original.render(vehicle, weapon, matrices, source, light, tickDelta);
            return;
        }
        BBModel loaded = BBModelLoader.MODELS.get(model);
        if (loaded == null) {
            original.render(vehicle, weapon, matrices, source, light, tickDelta);
            return;
        }
        matrices.pushPose();
        matrices.mulPose(weapon.getMount().transform());
        ModelPartRenderHandler<T> parts = new ModelPartRenderHandler<>();
        // Without ammo the missile part is skipped, leaving an empty pylon
        if (!loaded(vehicle)) parts.add("loaded_missile",
                (partModel, partObject, partBuffers, partVehicle, partPose, partLight, partTime, partHandler) -> { });
        BBModelRenderer.renderModel(
                loaded, matrices, source, light, tickDelta, vehicle, parts, 1f, 1f, 1f, 1f);
        matrices.popPose();
    }

    /**
     * Counts as loaded when the pilot is creative, when the vehicle's inventory holds matching
     * ammo, or when the controlling player carries it.
     */
    private boolean loaded(VehicleEntity vehicle) {
        if (vehicle.isPilotCreative()) return true;
        if (vehicle instanceof InventoryVehicleEntity inventory && count(inventory.getInventory()) > 0)
            return true;
        return vehicle.getControllingPassenger() instanceof Player player && count(player.getInventory()) > 0;
    }

    /**
     * Sums stack counts over all slots whose item is aerial_rockets with the path given by this
     * renderer's ammo.
     */
    private int count(Container inventory) {
        int total = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (id.getNamespace().equals("aerial_rockets") && id.getPath().equals(ammo)) total += stack.getCount();
        }
        return total;
    }

    @Override
    protected ResourceLocation getModelId() {
        return model;
    }
}
