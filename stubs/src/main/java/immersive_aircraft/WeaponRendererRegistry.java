// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft;

import immersive_aircraft.client.render.entity.weaponRenderer.WeaponRenderer;
import immersive_aircraft.entity.weapon.Weapon;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import java.util.HashMap;
import java.util.Map;

/** Weapon item id to the renderer drawing that weapon. */
public final class WeaponRendererRegistry {
    private static final Map<ResourceLocation, WeaponRenderer<? extends Weapon>> RENDERERS = new HashMap<>();

    private WeaponRendererRegistry() {
    }

    public static void register(ResourceLocation id, WeaponRenderer<? extends Weapon> renderer) {
        RENDERERS.put(ResourceLocation.parse(id.toString()), renderer);
    }

    @SuppressWarnings("unchecked")
    public static <W extends Weapon> WeaponRenderer<W> get(W weapon) {
        var id = BuiltInRegistries.ITEM.getKey(weapon.getStack().getItem());
        return id == null ? null : (WeaponRenderer<W>) RENDERERS.get(ResourceLocation.parse(id.toString()));
    }
}
