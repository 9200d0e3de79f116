// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft.entity.weapon;

import immersive_aircraft.entity.VehicleEntity;
import immersive_aircraft.entity.misc.WeaponMount;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;
import org.joml.Vector4f;

import java.util.Map;

/** A forward-firing launcher: one projectile per shot at a set speed and spread, with a one-second reload. */
public class HeavyCrossbow extends Weapon {
    private final float velocity;
    private final float inaccuracy;
    private int cooldown;

    public HeavyCrossbow(VehicleEntity entity, ItemStack stack, WeaponMount mount, int gunnerOffset, float velocity, float inaccuracy) {
        super(entity, stack, mount, gunnerOffset);
        this.velocity = velocity;
        this.inaccuracy = inaccuracy;
    }

    public float getVelocity() {
        return velocity;
    }

    public float getInaccuracy() {
        return inaccuracy;
    }

    protected float getBarrelLength() {
        return 1.0F;
    }

    protected Vector4f getBarrelOffset() {
        return new Vector4f(0, 0, 0, 1);
    }

    protected int getBulletCount() {
        return 1;
    }

    public SoundEvent getSound() {
        return null;
    }

    @Override
    public void tick() {
        if (cooldown > 0) {
            cooldown--;
        }
    }

    /** Takes the ammo from the vehicle's pilot: each named item counts once per round; creative pilots pay nothing. */
    protected boolean spentAmmo(Map<String, Integer> ammo, int amount) {
        if (getEntity().isPilotCreative()) {
            return true;
        }
        if (!(getEntity().getControllingPassenger() instanceof Player player)) {
            return false;
        }
        for (Map.Entry<String, Integer> entry : ammo.entrySet()) {
            var item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.getKey()));
            int need = entry.getValue() * amount;
            for (int i = 0; i < player.getInventory().getContainerSize() && need > 0; i++) {
                ItemStack stack = player.getInventory().getItem(i);
                if (!stack.isEmpty() && stack.getItem() == item) {
                    int taken = Math.min(need, stack.getCount());
                    stack.shrink(taken);
                    need -= taken;
                }
            }
            if (need > 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void fire(Vector3f direction) {
        if (!spentAmmo(Map.of(), 1)) {
            return;
        }
        Vector4f position = getBarrelOffset();
        position.mul(getMount().transform());
        position.mul(getEntity().getVehicleTransform());
        for (int i = 0; i < getBulletCount(); i++) {
            Entity bullet = getBullet(new Vector4f(position), new Vector3f(direction));
            if (bullet != null) {
                getEntity().level().addFreshEntity(bullet);
            }
        }
    }

    /** The projectile of one shot; subclasses make theirs (the plain launcher has none of its own). */
    protected Entity getBullet(Vector4f position, Vector3f direction) {
        return null;
    }

    /** The client's trigger, at most once a second. */
    @Override
    public void clientFire(int index) {
        if (cooldown <= 0) {
            cooldown = 20;
            super.clientFire(index);
        }
    }
}
