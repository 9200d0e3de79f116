// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import immersive_aircraft.entity.inventory.SparseSimpleInventory;
import immersive_aircraft.item.upgrade.VehicleStat;
import net.minecraft.world.phys.Vec3;

public abstract class InventoryVehicleEntity extends VehicleEntity {
    public InventoryVehicleEntity(EntityType<? extends InventoryVehicleEntity> type, Level level, boolean canExplodeOnCrash) {
        super(type, level, canExplodeOnCrash);
    }

    private final SparseSimpleInventory inventory = new SparseSimpleInventory(27);

    public SparseSimpleInventory getInventory() {
        return inventory;
    }

    /** The plain layout of the stand-in's vehicles: weapon slots 0 and 1, upgrade slots 2 and 3, cargo after. */
    private static final immersive_aircraft.entity.inventory.VehicleInventoryDescription DEFAULT_DESCRIPTION = defaultDescription();
    /** Weapons by weapon slot index, built from the items in those slots. */
    private final java.util.Map<Integer, java.util.List<immersive_aircraft.entity.weapon.Weapon>> weapons = new java.util.HashMap<>();

    private static immersive_aircraft.entity.inventory.VehicleInventoryDescription defaultDescription() {
        var description = new immersive_aircraft.entity.inventory.VehicleInventoryDescription();
        for (int i = 0; i < 27; i++) {
            String type = i < 2 ? immersive_aircraft.entity.inventory.VehicleInventoryDescription.WEAPON
                    : i < 4 ? immersive_aircraft.entity.inventory.VehicleInventoryDescription.UPGRADE
                    : immersive_aircraft.entity.inventory.VehicleInventoryDescription.INVENTORY;
            description.addSlot(new immersive_aircraft.entity.inventory.slots.SlotDescription(type, i, 8 + i % 9 * 18, 18 + i / 9 * 18,
                    new com.google.gson.JsonObject()));
        }
        return description.build();
    }

    public immersive_aircraft.entity.inventory.VehicleInventoryDescription getInventoryDescription() {
        var fromData = getVehicleData().getInventoryDescription();
        return fromData != null ? fromData : DEFAULT_DESCRIPTION;
    }

    /** The stacks in the slots of one kind (see VehicleInventoryDescription), in slot order. */
    public java.util.List<net.minecraft.world.item.ItemStack> getSlots(String type) {
        return getInventoryDescription().getSlots(type).stream().map(slot -> inventory.getItem(slot.index())).toList();
    }

    public net.minecraft.world.item.ItemStack getItem(int index) {
        return inventory.getItem(index);
    }

    public java.util.Map<Integer, java.util.List<immersive_aircraft.entity.weapon.Weapon>> getWeapons() {
        return weapons;
    }

    /** The server's side of a fire message: the weapon at this slot and index fires. */
    public void fireWeapon(int slot, int index, org.joml.Vector3f direction) {
        var list = weapons.get(slot);
        if (list != null && index >= 0 && index < list.size()) {
            list.get(index).fire(direction);
        }
    }

    /**
     * Each tick: a client copy takes the server's slot contents (IA's inventory sync), weapons follow the weapon
     * slots (rebuilt when the item changes), every weapon ticks, and the pilot's client fires the pilot's weapons
     * while Immersive Aircraft's use key is held.
     */
    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide() && standin.launcher.Host.current() != null
                && standin.launcher.Host.current().serverEntity(getId()) instanceof InventoryVehicleEntity server && server != this) {
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                if (!net.minecraft.world.item.ItemStack.matches(inventory.getItem(i), server.inventory.getItem(i))) {
                    inventory.setItem(i, server.inventory.getItem(i).copy());
                }
            }
        }
        for (var slot : getInventoryDescription().getSlots(immersive_aircraft.entity.inventory.VehicleInventoryDescription.WEAPON)) {
            net.minecraft.world.item.ItemStack stack = inventory.getItem(slot.index());
            var current = weapons.get(slot.index());
            if (current != null && !current.isEmpty() && current.get(0).getStack() == stack) {
                continue;
            }
            weapons.remove(slot.index());
            var factory = stack.isEmpty() ? null : immersive_aircraft.WeaponRegistry.get(stack);
            if (factory != null) {
                weapons.put(slot.index(), new java.util.ArrayList<>(java.util.List.of(
                        factory.create(this, stack, immersive_aircraft.entity.misc.WeaponMount.EMPTY, 0))));
            }
        }
        weapons.values().forEach(list -> list.forEach(immersive_aircraft.entity.weapon.Weapon::tick));
        if (level().isClientSide() && getControllingPassenger() instanceof net.minecraft.world.entity.player.Player pilot
                && pilot.isLocalPlayer() && immersive_aircraft.client.KeyBindings.use.isDown()) {
            for (var list : weapons.values()) {
                for (int index = 0; index < list.size(); index++) {
                    if (list.get(index).getGunnerOffset() == 0) {
                        list.get(index).clientFire(index);
                    }
                }
            }
        }
    }

    /** Air drag on all motion, the horizontal and vertical decay, and rolling drag while on the ground. */
    protected void applyFriction() {
        Vec3 motion = getDeltaMovement().scale(1.0F - getProperties().get(VehicleStat.FRICTION));
        float horizontal = getProperties().get(VehicleStat.HORIZONTAL_DECAY);
        if (onGround()) {
            horizontal *= 1.0F - getProperties().get(VehicleStat.GROUND_FRICTION);
        }
        setDeltaMovement(motion.x * horizontal, motion.y * getProperties().get(VehicleStat.VERTICAL_DECAY), motion.z * horizontal);
    }
}
