// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft.client.render.entity.weaponRenderer;

import com.mojang.blaze3d.vertex.PoseStack;
import immersive_aircraft.entity.VehicleEntity;
import immersive_aircraft.entity.weapon.Weapon;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

/** Draws a weapon on its vehicle. */
public abstract class WeaponRenderer<W extends Weapon> {
    public abstract <T extends VehicleEntity> void render(T vehicle, W weapon, PoseStack matrices, MultiBufferSource buffers, int light, float partialTicks);

    protected ResourceLocation getModelId() {
        return null;
    }
}
