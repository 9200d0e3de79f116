/*
 * Limits aircraft weapon slots to five rocket and missile pod items from the aerial_rockets
 * namespace. `restrict` builds a cached copy of an inventory description whose weapon slots
 * enforce that rule, and `ejectUnsupported` removes anything already placed that breaks it.
 */
package com.obvarex.f15c.entity;

import com.google.gson.JsonObject;

import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.entity.inventory.VehicleInventoryDescription;
import immersive_aircraft.entity.inventory.slots.SlotDescription;
import immersive_aircraft.entity.inventory.slots.TypedSlotDescription;
import immersive_aircraft.item.WeaponItem;
import immersive_aircraft.screen.slot.TypedSlot;
import immersive_aircraft.util.Rect2iCommon;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class FighterWeaponSlots {
  /**
   * Weak keys let a cached copy go once its original description is no longer referenced.
   */
  private static final Map<VehicleInventoryDescription, VehicleInventoryDescription> RESTRICTED = new WeakHashMap<>();

  private FighterWeaponSlots() {
  }

  /**
   * Needs a WeaponItem whose registry id is in the aerial_rockets namespace and has one of the
   * listed paths.
   */
  public static boolean accepts(ItemStack stack) {
    if (!(stack.getItem() instanceof WeaponItem)) {
      return false;
    }

    ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
    if (!id.getNamespace().equals("aerial_rockets")) {
      return false;
    }

    return switch (id.getPath()) {
      case "rocket_pods", "homing_rocket_pods", "air_to_ground_missile_pods",
          "player_seeking_missile_pods", "coordinate_missile_pods" -> true;
      default -> false;
    };
  }

  /**
   * Synchronized because the WeakHashMap is not thread-safe. Non-weapon slots and layout
   * rectangles are copied as they are, while each weapon slot becomes a one-item typed slot whose
   * mayPlace defers to `accepts`.
   */
  public static synchronized VehicleInventoryDescription restrict(VehicleInventoryDescription original) {
    return RESTRICTED.computeIfAbsent(original, source -> {
      var result = new VehicleInventoryDescription();
      for (SlotDescription description : source.getSlots()) {
        if (!description.type().equals(VehicleInventoryDescription.WEAPON)) {
          result.addSlot(description);
          continue;
        }

        // Weapon slots only take the supported rocket and missile pods.
        result.addSlot(new TypedSlotDescription(description.type(), description.index(),
            description.x(), description.y(), new JsonObject(), WeaponItem.class, 1) {
          public Slot getSlot(InventoryVehicleEntity vehicle, Container inventory) {
            return new TypedSlot(WeaponItem.class, 1, inventory, index(), x(), y()) {
              public boolean mayPlace(ItemStack stack) {
                return FighterWeaponSlots.accepts(stack);
              }
            };
          }
        });
      }

      for (Rect2iCommon rectangle : source.getRectangles()) {
        result.addRectangle(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight());
      }
      return result.build();
    });
  }

  public static void ejectUnsupported(InventoryVehicleEntity aircraft) {
    for (var description : aircraft.getInventoryDescription().getSlots(VehicleInventoryDescription.WEAPON)) {
      var stack = aircraft.getInventory().getItem(description.index());
      if (stack.isEmpty() || accepts(stack)) {
        continue;
      }

      // The slot is cleared and its index dropped from the weapon list on both sides, but the item
      // is dropped into the world only on the server.
      aircraft.getInventory().setItem(description.index(), ItemStack.EMPTY);
      aircraft.getWeapons().remove(Integer.valueOf(description.index()));
      if (!aircraft.level().isClientSide) {
        aircraft.spawnAtLocation(stack);
      }
    }
  }
}
