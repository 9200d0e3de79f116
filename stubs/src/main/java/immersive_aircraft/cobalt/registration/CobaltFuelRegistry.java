// Stand-in for Immersive Aircraft's CobaltFuelRegistry (host mod); written from this project's callers.
package immersive_aircraft.cobalt.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Solid fuels by item, and fluid fuels by their container with the empty container left behind. */
public final class CobaltFuelRegistry {
    public static final CobaltFuelRegistry INSTANCE = new CobaltFuelRegistry();
    private final Map<Item, Integer> solid = new HashMap<>();
    private final Map<Item, Integer> fluid = new HashMap<>();
    private final Map<Item, Item> emptied = new HashMap<>();

    private CobaltFuelRegistry() {
        solid.put(Items.COAL, 1600);
        solid.put(Items.BLAZE_ROD, 2400);
        fluid.put(Items.LAVA_BUCKET, 2000);
        emptied.put(Items.LAVA_BUCKET, Items.BUCKET);
    }

    public int get(ItemStack stack) {
        return stack.isEmpty() ? 0 : solid.getOrDefault(stack.getItem(), 0);
    }

    public int getFluidFuelTime(ItemStack stack) {
        return stack.isEmpty() ? 0 : fluid.getOrDefault(stack.getItem(), 0);
    }

    /** What is left in the slot once the item is used up (an empty container, or nothing). */
    public ItemStack getCraftingRemainingItem(ItemStack stack) {
        Item left = stack.isEmpty() ? null : emptied.get(stack.getItem());
        return left == null ? ItemStack.EMPTY : new ItemStack(left);
    }

    /** Drains the fluid fuel in the slot, leaving its empty container; returns the fuel gained. */
    public int refuelFluid(Container inventory, int slot) {
        ItemStack stack = inventory.getItem(slot);
        int fuel = getFluidFuelTime(stack);
        if (fuel > 0) {
            inventory.setItem(slot, getCraftingRemainingItem(stack));
        }
        return fuel;
    }
}
