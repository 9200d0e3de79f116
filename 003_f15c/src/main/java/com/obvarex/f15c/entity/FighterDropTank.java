/*
 * Keeps a reserve fuel count on a drop-tank item found in an aircraft's upgrade slots, stored as
 * an integer in the stack's custom data and always read and written clamped to 0..CAPACITY.
 * `installed` finds the tank; `refill` moves one fuel item or fluid from a boiler slot into it;
 * `consume` drains it. Both `refill` and `consume` do nothing on the client, and neither does
 * anything when creative pilots are exempt from burning fuel.
 */
package com.obvarex.f15c.entity;

import com.obvarex.f15c.F15CImmersiveAircraft;

import immersive_aircraft.cobalt.registration.CobaltFuelRegistry;
import immersive_aircraft.config.Config;
import immersive_aircraft.entity.EngineVehicle;
import immersive_aircraft.entity.inventory.VehicleInventoryDescription;
import immersive_aircraft.entity.inventory.slots.SlotDescription;
import immersive_aircraft.util.Utils;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class FighterDropTank {
  public static final int CAPACITY = 4_000;
  private static final String FUEL = "ModernFightersReserveFuel";

  private FighterDropTank() {
  }

  /**
   * Gives the first upgrade-slot stack that is the drop tank item. Gives EMPTY when the aircraft
   * is not in the fleet or carries no tank, and callers write fuel back through the stack it
   * returns.
   */
  public static ItemStack installed(EngineVehicle aircraft) {
    if (!FighterFleet.contains(aircraft)) {
      return ItemStack.EMPTY;
    }

    for (var slotStack : aircraft.getSlots(VehicleInventoryDescription.UPGRADE)) {
      if (slotStack.is(F15CImmersiveAircraft.DROP_TANK_ITEM.get())) {
        return slotStack;
      }
    }

    return ItemStack.EMPTY;
  }

  /**
   * A missing component or key reads as 0, and stored values outside the range are clamped: 5000
   * reads as 4000 and -3 reads as 0.
   */
  public static int fuel(ItemStack dropTank) {
    if (dropTank.isEmpty()) {
      return 0;
    }

    var data = dropTank.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
    return Math.max(0, Math.min(CAPACITY, data.copyTag().getInt(FUEL)));
  }

  public static void setFuel(ItemStack dropTank, int amount) {
    var data = dropTank.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
    // Copying the existing tag keeps any other custom data keys on the stack.
    CompoundTag source = data.copyTag();
    source.putInt(FUEL, Math.max(0, Math.min(CAPACITY, amount)));
    dropTank.set(DataComponents.CUSTOM_DATA, CustomData.of(source));
  }

  public static void refill(EngineVehicle aircraft) {
    if (aircraft.level().isClientSide || !aircraft.isVehicle()) {
      return;
    }

    if (!Config.getInstance().burnFuelInCreative && aircraft.isPilotCreative()) {
      return;
    }

    var dropTank = installed(aircraft);
    if (dropTank.isEmpty()) {
      return;
    }

    int current = fuel(dropTank);
    for (SlotDescription description : aircraft.getInventoryDescription().getSlots(VehicleInventoryDescription.BOILER)) {
      var stack = aircraft.getInventory().getItem(description.index());
      int fuelTime = Utils.getFuelTime(stack);
      // Boiler slots are skipped until one's fuel time fits the free space: with 3500 stored, an
      // 800 slot is skipped and a 400 slot is taken. The amount actually added comes from the
      // branch below, and setFuel clamps it.
      if (fuelTime <= 0 || fuelTime > CAPACITY - current) {
        continue;
      }

      int itemFuel = Utils.getItemFuelTime(stack);
      if (itemFuel > 0) {
        // The remainder is looked up before the shrink so it belongs to the item being used, and
        // it is placed only once the slot empties.
        var remainder = CobaltFuelRegistry.INSTANCE.getCraftingRemainingItem(stack);
        stack.shrink(1);
        if (stack.isEmpty()) {
          aircraft.getInventory().setItem(description.index(), remainder);
        }
        fuelTime = itemFuel;
      } else {
        fuelTime = CobaltFuelRegistry.INSTANCE.refuelFluid(aircraft.getInventory(), description.index());
      }

      if (fuelTime > 0) {
        setFuel(dropTank, current + fuelTime);
        aircraft.getInventory().setChanged();
      }
      // Only the first fitting slot is tried, even when the fluid refuel yields nothing.
      break;
    }
  }

  /**
   * Returns the part of `amount` the tank could not cover. With 10 stored and 2.3 requested, 2
   * whole units burn, a third burns with probability 0.3, and 0 is returned; with 1 stored and 2.5
   * requested, 1.5 is returned. With no tank, all of `amount` comes back, while the client and
   * exempt creative cases return 0.
   */
  public static float consume(EngineVehicle aircraft, float amount, RandomSource random) {
    if (aircraft.level().isClientSide || !Float.isFinite(amount) || amount <= 0.0F) {
      return 0.0F;
    }

    if (!Config.getInstance().burnFuelInCreative && aircraft.isPilotCreative()) {
      return 0.0F;
    }

    var dropTank = installed(aircraft);
    int current = fuel(dropTank);
    int original = current;
    while (current > 0 && amount >= 1.0F) {
      --current;
      --amount;
    }
    // The fractional rest is burned with a matching probability.
    if (current > 0 && amount > 0.0F) {
      if (random.nextFloat() < amount) {
        --current;
      }
      amount = 0.0F;
    }

    // Writes, and marks the inventory changed, only when fuel actually dropped.
    if (current != original) {
      setFuel(dropTank, current);
      aircraft.getInventory().setChanged();
    }
    return amount;
  }
}
