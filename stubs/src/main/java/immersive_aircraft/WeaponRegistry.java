// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft;

import immersive_aircraft.entity.VehicleEntity;
import immersive_aircraft.entity.misc.WeaponMount;
import immersive_aircraft.entity.weapon.Weapon;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import java.util.HashMap;
import java.util.Map;

/** Weapon item id to the factory that builds its weapon when the item sits in a weapon slot. */
public final class WeaponRegistry {
    private static final Map<ResourceLocation, WeaponConstructor> REGISTRY = new HashMap<>();

    private WeaponRegistry() {
    }

    public static void register(ResourceLocation id, WeaponConstructor constructor) {
        REGISTRY.put(ResourceLocation.parse(id.toString()), constructor);
    }

    public static WeaponConstructor get(ItemStack stack) {
        var id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id == null ? null : REGISTRY.get(ResourceLocation.parse(id.toString()));
    }

    @FunctionalInterface
    public interface WeaponConstructor {
        Weapon create(VehicleEntity entity, ItemStack stack, WeaponMount mount, int slot);
    }
}
