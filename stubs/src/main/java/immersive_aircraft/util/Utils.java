// Stand-in for Immersive Aircraft's Utils (host mod); written from this project's callers.
package immersive_aircraft.util;

import immersive_aircraft.cobalt.registration.CobaltFuelRegistry;

import net.minecraft.world.item.ItemStack;

public final class Utils {
    private Utils() {
    }

    /** Fuel a boiler gains from one unit of this stack: a solid item's burn time, else its fluid's fuel. */
    public static int getFuelTime(ItemStack stack) {
        int item = getItemFuelTime(stack);
        return item > 0 ? item : CobaltFuelRegistry.INSTANCE.getFluidFuelTime(stack);
    }

    /** Burn time of a solid fuel item; 0 for anything else. */
    public static int getItemFuelTime(ItemStack stack) {
        return CobaltFuelRegistry.INSTANCE.get(stack);
    }
}
