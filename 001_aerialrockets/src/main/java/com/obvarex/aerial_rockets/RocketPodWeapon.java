/*
 * A vehicle weapon that launches rocket entities described by a MissileProfile, paying ammunition
 * from the vehicle inventory first and the pilot's inventory second. A trigger pull in fire
 * launches one round at once and queues the rest of a pair or ripple salvo, which tick releases on
 * the server one per configured delay. Guided profiles refuse to fire without a trackable lock,
 * and coordinate profiles fire only through launchCoordinateConfirmed. Each launch builds the
 * rocket in getBullet, adds the vehicle's velocity, spawns it and sends a fire response to every
 * player in the level.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.cobalt.network.NetworkHandler;
import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.entity.VehicleEntity;
import immersive_aircraft.entity.misc.WeaponMount;
import immersive_aircraft.entity.weapon.HeavyCrossbow;
import immersive_aircraft.entity.weapon.Weapon;
import immersive_aircraft.network.s2c.FireResponse;

import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class RocketPodWeapon extends HeavyCrossbow {
    private final MissileProfile profile;
    private final Map<String, Integer> ammunition;
    private final Item ammunitionItem;
    /**
     * Salvo state shared by fire and tick: the rounds still to launch, the ticks until the next
     * one, and the normalized direction that every queued round reuses.
     */
    private int queuedRounds;
    private int queueDelay;
    private Vector3f queuedDirection;

    public RocketPodWeapon(VehicleEntity entity, ItemStack item, WeaponMount mount, int gunnerOffset, MissileProfile profile) {
        // Guided profiles pass 1.12 and no spread to the parent, unguided ones pass 2.35 and the
        // configured unguided inaccuracy.
        super(entity, item, mount, gunnerOffset, profile.guided() ? 1.12F : 2.35F,
                profile.guided() ? 0.0F : (float) AerialRocketsAddon.CONFIG.unguidedInaccuracy);
        this.profile = profile;
        this.ammunitionItem = profile.ammunitionItem();
        // Keyed by the ammo item's registry id with a count of 1; it is read only by the parent
        // fallback in spendRounds, for vehicles that have no inventory.
        ammunition = Map.of(BuiltInRegistries.ITEM.getKey(ammunitionItem).toString(), 1);
    }

    public MissileProfile profile() {
        return profile;
    }

    /**
     * Fires every pod of the selected profile that belongs to this gunner and returns whether any
     * fired. The index counts only the weapons in the same group that share the gunner's offset;
     * for a group A(0), B(1), C(0) and gunner 0, A gets index 0 and C gets index 1.
     */
    public static boolean clientFireSelected(InventoryVehicleEntity vehicle, Entity gunner) {
        MissileProfile selected = WeaponSelection.current(vehicle);
        if (selected == null) return false;
        int gunnerIndex = vehicle.getPassengers().indexOf(gunner);
        boolean fired = false;
        for (List<Weapon> weapons : vehicle.getWeapons().values()) {
            int matchIndex = 0;
            for (Weapon weapon : weapons) {
                if (weapon.getGunnerOffset() != gunnerIndex) continue;
                int currentIndex = matchIndex++;
                if (weapon instanceof RocketPodWeapon pod && pod.profile == selected) {
                    pod.clientFireSecondary(currentIndex);
                    fired = true;
                }
            }
        }
        return fired;
    }

    /**
     * Calls the parent's clientFire directly, skipping this class's override, which requires
     * controller ownership of the fire input.
     */
    private void clientFireSecondary(int index) {
        super.clientFire(index);
    }

    @Override
    protected boolean spentAmmo(Map<String, Integer> ignored, int amount) {
        // The parent's ammo map is ignored, and at least one round is charged even when zero is
        // asked for.
        return spendRounds(Math.max(1, amount));
    }

    private boolean spendRounds(int required) {
        if (getEntity().isPilotCreative()) return true;
        Entity pilot = getEntity().getControllingPassenger();
        if (getEntity() instanceof InventoryVehicleEntity vehicle) {
            int available = AircraftLoadout.count(vehicle.getInventory(), ammunitionItem);
            if (pilot instanceof Player player) available += AircraftLoadout.count(player.getInventory(), ammunitionItem);
            // Stock is checked before anything is taken, so a shortfall leaves both inventories
            // untouched and only shows the out-of-ammo message.
            if (available < required) {
                if (pilot instanceof Player player) {
                    player.displayClientMessage(Component.translatable("immersive_aircraft.out_of_ammo"), true);
                }
                return false;
            }
            int remaining = consumeFrom(vehicle.getInventory(), required);
            if (remaining > 0 && pilot instanceof Player player) {
                remaining = consumeFrom(player.getInventory(), remaining);
            }
            if (remaining > 0) return false;
            getEntity().playSound(AerialRocketsAddon.RELOAD.get(), 0.52F, 0.9F);
            return true;
        }
        // Vehicles without an inventory use the parent's ammunition handling with the single-item
        // map.
        return super.spentAmmo(ammunition, required);
    }

    /**
     * Takes up to amount of the ammo item, slot by slot from the first, and returns the count
     * still owed. For example, amount 5 against slots holding 3 and 4 shrinks them by 3 and then 2
     * and returns 0.
     */
    private int consumeFrom(Container inventory, int amount) {
        int remaining = amount;
        for (int i = 0; i < inventory.getContainerSize() && remaining > 0; i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty() || stack.getItem() != ammunitionItem) continue;
            int consumed = Math.min(remaining, stack.getCount());
            stack.shrink(consumed);
            remaining -= consumed;
            inventory.setChanged();
        }
        return remaining;
    }

    public SoundEvent getSound() {
        return AerialRocketsAddon.LAUNCH.get();
    }

    @Override
    public void tick() {
        super.tick();
        // Queued rounds are released only on the server, since launchRound casts the level to
        // ServerLevel.
        if (!getEntity().level().isClientSide() && queuedRounds > 0) {
            // The delay is counted down before it is tested, so with rippleDelayTicks 3 the next
            // round leaves on the third tick after the last one; the max(1, …) below keeps a zero
            // or negative setting at one round per tick.
            if (queueDelay > 0) queueDelay--;
            if (queueDelay <= 0 && queuedDirection != null) {
                launchRound(new Vector3f(queuedDirection));
                queuedRounds--;
                queueDelay = Math.max(1, AerialRocketsAddon.CONFIG.rippleDelayTicks);
                if (queuedRounds == 0) queuedDirection = null;
            }
        }
        // While a guided pod is the vehicle's selected weapon, or on a vehicle without an
        // inventory, the lock is refreshed and synced every tick on both sides.
        if (profile.guided()
                && (!(getEntity() instanceof InventoryVehicleEntity vehicle) || WeaponSelection.current(vehicle) == profile)) {
            HomingLockManager.LockSnapshot lockSnapshot = HomingLockManager.update(getEntity(), profile);
            AerialRocketsNetworking.syncLock(getEntity(), profile, lockSnapshot);
        }
    }

    public void fire(Vector3f direction) {
        // A trigger pull during a running salvo is ignored. Coordinate pods launch only through
        // launchCoordinateConfirmed.
        if (queuedRounds > 0 || profile.coordinateGuided()) return;
        if (profile.guided()) {
            HomingLockManager.LockSnapshot snapshot = HomingLockManager.update(getEntity(), profile);
            if (!snapshot.locked() || !HomingTargeting.isTargetTrackable(getEntity(), snapshot.target(), profile)) {
                if (getEntity().getControllingPassenger() instanceof Player player) {
                    player.displayClientMessage(Component.translatable("message.aerial_rockets.hold_for_lock"), true);
                }
                return;
            }
        }
        // Every round of the salvo is paid for before the first launch, so a salvo cannot run dry
        // midway. For PAIR, 2 rounds are spent, 1 launches now and 1 is queued.
        int rounds = roundsPerTrigger();
        if (!spendRounds(rounds)) return;
        // Normalizing a copy leaves the caller's vector unchanged and gives queued rounds a fixed
        // direction.
        Vector3f safeDirection = new Vector3f(direction).normalize();
        launchRound(new Vector3f(safeDirection));
        queuedRounds = rounds - 1;
        queuedDirection = queuedRounds > 0 ? safeDirection : null;
        queueDelay = Math.max(1, AerialRocketsAddon.CONFIG.rippleDelayTicks);
    }

    /**
     * The confirmed coordinate launch: spends one missile, vehicle first, then launches it along
     * the pod's mount toward the target saved on the pod. False when no missile could be paid.
     */
    public boolean launchCoordinateConfirmed(ServerPlayer player) {
        if (!profile.coordinateGuided() || !(getEntity() instanceof InventoryVehicleEntity vehicle) || !spendRounds(1)) return false;
        // The direction is the mount's +Z axis rotated by the mount and then the vehicle's normal
        // transform, so the launch follows the airframe rather than the player's view.
        launchRound(new Vector3f(0, 0, 1).mul(new Matrix3f(getMount().transform())).mul(vehicle.getVehicleNormalTransform()).normalize());
        return true;
    }

    private int roundsPerTrigger() {
        // Guided pods and vehicles without an inventory always fire one round; otherwise the fire
        // mode chooses 1, 2 or the configured salvo size.
        if (profile.guided() || !(getEntity() instanceof InventoryVehicleEntity vehicle)) return 1;
        return switch (FireModeSelection.current(vehicle)) {
            case SINGLE -> 1;
            case PAIR -> 2;
            case RIPPLE -> AerialRocketsAddon.CONFIG.unguidedSalvoSize;
        };
    }

    private void launchRound(Vector3f direction) {
        VehicleEntity vehicle = getEntity();
        // The barrel offset is taken into world space through the mount and then the vehicle
        // transform, then pushed barrelLength along the direction, so the rocket spawns ahead of
        // the pod.
        Vector4f position = getBarrelOffset();
        position.mul(getMount().transform());
        position.mul(vehicle.getVehicleTransform());
        Vec3 vehicleSpeed = vehicle.getSpeedVector();
        float barrelLength = getBarrelLength();
        position.add(direction.x() * barrelLength, direction.y() * barrelLength, direction.z() * barrelLength, 0.0F);
        Entity rocket = getBullet(new Vector4f(position), new Vector3f(direction));
        // The vehicle's velocity is added so the rocket keeps up with a moving aircraft.
        rocket.setDeltaMovement(rocket.getDeltaMovement().add(vehicleSpeed));
        vehicle.level().addFreshEntity(rocket);
        // The particle motion is a quarter of the launch direction plus the vehicle velocity.
        Vector3f particleMotion = new Vector3f(direction).mul(0.25F)
                .add((float) vehicleSpeed.x, (float) vehicleSpeed.y, (float) vehicleSpeed.z);
        FireResponse response = new FireResponse(new Vector4f(position), particleMotion);
        for (ServerPlayer player : ((ServerLevel) vehicle.level()).players()) NetworkHandler.sendToPlayer(response, player);
        // The pitch varies randomly between 0.94 and 1.04.
        vehicle.playSound(getSound(), 1.15F, 0.94F + vehicle.getRandom().nextFloat() * 0.1F);
    }

    @Override
    public void clientFire(int index) {
        // Ordinary fire input is honored only when the controller compatibility owns aircraft fire
        // input and this pod's profile is the selected one, or the vehicle has no inventory.
        if (ControllerFireCompatibility.ownsAircraftFireInput()
                && (!(getEntity() instanceof InventoryVehicleEntity vehicle) || WeaponSelection.current(vehicle) == profile)) {
            super.clientFire(index);
        }
    }

    protected float getBarrelLength() {
        return 1.72F;
    }

    protected int getBulletCount() {
        return 1;
    }

    protected Entity getBullet(Vector4f position, Vector3f direction) {
        // If the entity type cannot create a rocket, an exception is thrown instead of spawning
        // nothing.
        RocketEntity rocket = AerialRocketsAddon.ROCKET.get().create(getEntity().level(), EntitySpawnReason.TRIGGERED);
        if (rocket == null) throw new IllegalStateException("Could not create Homing Missiles projectile");
        rocket.setDamage(0.0F);
        rocket.setProfile(profile);
        rocket.setPos(position.x(), position.y(), position.z());
        rocket.setOwner(getEntity().getControllingPassenger());
        rocket.setSourceVehicle(getEntity());
        rocket.shoot(direction.x(), direction.y(), direction.z(), getVelocity(), getInaccuracy());
        if (profile.guided()) {
            // The lock is read again at spawn; if none is held at that moment the rocket gets no
            // homing target.
            HomingLockManager.LockSnapshot snapshot = HomingLockManager.update(getEntity(), profile);
            if (snapshot.locked()) rocket.setHomingTarget(snapshot.target());
        }
        if (profile.coordinateGuided() && getEntity() instanceof InventoryVehicleEntity vehicle) {
            CoordinateTargets.Target target = CoordinateTargets.current(vehicle);
            // Without a saved coordinate target the rocket gets no coordinate target.
            if (target != null) rocket.setCoordinateTarget(target.block());
        }
        return rocket;
    }
}
