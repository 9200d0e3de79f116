// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft.entity.weapon;

import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.entity.VehicleEntity;
import immersive_aircraft.entity.misc.WeaponMount;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3f;
import org.joml.Vector3f;

import java.util.List;
import java.util.Map;

/** A weapon built from a weapon slot's item; the client asks, the server's copy fires. */
public abstract class Weapon {
    private final VehicleEntity entity;
    private final ItemStack stack;
    private final WeaponMount mount;
    private final int gunnerOffset;

    public Weapon(VehicleEntity entity, ItemStack stack, WeaponMount mount, int gunnerOffset) {
        this.entity = entity;
        this.stack = stack;
        this.mount = mount;
        this.gunnerOffset = gunnerOffset;
    }

    public VehicleEntity getEntity() {
        return entity;
    }

    public ItemStack getStack() {
        return stack;
    }

    public WeaponMount getMount() {
        return mount;
    }

    /** The passenger index (0 = pilot) that fires this weapon. */
    public int getGunnerOffset() {
        return gunnerOffset;
    }

    public void tick() {
    }

    /** Server side: fire along the given world direction. */
    public abstract void fire(Vector3f direction);

    /** The mount's forward (+Z) turned into the world by the vehicle's orientation. */
    protected Vector3f getDirection() {
        return new Vector3f(0, 0, 1).mul(new Matrix3f(mount.transform())).mul(entity.getVehicleNormalTransform()).normalize();
    }

    /**
     * Client side: the host's fire message. The server copy of this vehicle fires its weapon at the same slot and
     * index within that slot.
     */
    public void clientFire(int index) {
        if (!(entity instanceof InventoryVehicleEntity vehicle)) {
            return;
        }
        Vector3f direction = getDirection();
        for (Map.Entry<Integer, List<Weapon>> entry : vehicle.getWeapons().entrySet()) {
            if (!entry.getValue().contains(this)) {
                continue;
            }
            Entity server = standin.launcher.Host.current().serverEntity(vehicle.getId());
            if (server instanceof InventoryVehicleEntity serverVehicle) {
                serverVehicle.fireWeapon(entry.getKey(), index, direction);
            }
        }
    }

    public void setAnimationVariables(VehicleEntity vehicle, float partialTicks) {
    }
}
