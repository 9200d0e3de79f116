// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Entity {
    private static int nextId = 1;
    private final EntityType<?> type;
    private Level level;
    private int id = nextId++;
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    public double xo, yo, zo;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    public boolean horizontalCollision;
    public int tickCount;
    protected final RandomSource random = RandomSource.create();
    /** Moves through blocks without collision. */
    public boolean noPhysics;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private RemovalReason removalReason;
    private boolean shiftKeyDown;
    private Component customName;
    protected final SynchedEntityData entityData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public RandomSource getRandom() {
        return random;
    }

    // position and rotation

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void setPos(Vec3 pos) {
        position = pos;
    }

    public void setOldPosAndRot() {
        xo = position.x;
        yo = position.y;
        zo = position.z;
        yRotO = yRot;
        xRotO = xRot;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** Mouse look: each argument is scaled by 0.15 into degrees; pitch stays within -90..90. */
    public void turn(double yRotDelta, double xRotDelta) {
        float dy = (float) yRotDelta * 0.15F;
        float dx = (float) xRotDelta * 0.15F;
        setXRot(Math.max(-90.0F, Math.min(90.0F, getXRot() + dx)));
        setYRot(getYRot() + dy);
        xRotO = Math.max(-90.0F, Math.min(90.0F, xRotO + dx));
        yRotO += dy;
    }

    public void setYBodyRot(float rot) {
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? yRot : Mth.rotLerp(partialTick, yRotO, yRot);
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? xRot : Mth.lerp(partialTick, xRotO, xRot);
    }

    public Vec3 getLookAngle() {
        return Vec3.directionFromRotation(xRot, yRot);
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()), Mth.lerp(partialTick, zo, getZ()));
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    /**
     * Minecraft takes the eye height from the type's dimensions, which defaults to 0.85 of the
     * height but differs for some types, such as players.
     */
    public float getEyeHeight() {
        return type.getHeight() * 0.85F;
    }

    public double getEyeY() {
        return getY() + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public Vec3 getEyePosition(float partialTick) {
        return getPosition(partialTick).add(0, getEyeHeight(), 0);
    }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + getBbHeight(), getZ() + half);
    }

    public double distanceTo(Entity other) {
        return position.distanceTo(other.position);
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position);
    }

    public double distanceToSqr(Vec3 pos) {
        return position.distanceToSqr(pos);
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(x, y, z);
    }

    // motion

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    public void addDeltaMovement(Vec3 motion) {
        deltaMovement = deltaMovement.add(motion);
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    /**
     * The flag is not stored here; Minecraft keeps it in the entity's synced data.
     */
    public void setNoGravity(boolean noGravity) {
    }

    /**
     * Never true here; Minecraft's entity tracks contact with water and lava as it ticks.
     */
    public boolean isInWater() {
        return false;
    }

    public boolean isInLava() {
        return false;
    }

    /**
     * Moves by the given amount, stopping on the top or sides of solid blocks in the level (the host's plain
     * collision: block cells are full cubes).
     */
    public void move(MoverType mover, Vec3 by) {
        // The mover type and noPhysics are ignored, so blocks stop every entity, where Minecraft's
        // move sets the position directly for no-physics entities.
        double half = getBbWidth() / 2.0;
        double x = getX(), y = getY(), z = getZ();
        double ny = y + by.y;
        boolean landed = false;
        if (by.y < 0) {
            int fromY = Mth.floor(y - 1.0E-7);
            int toY = Mth.floor(ny);
            for (int cy = fromY; cy >= toY && !landed; cy--) {
                if (level.isSolidUnder(x, z, half, cy)) {
                    ny = cy + 1;
                    landed = true;
                }
            }
        }
        double nx = x + by.x, nz = z + by.z;
        horizontalCollision = false;
        // A blocked step cancels x and z together, while Minecraft's collision resolves each axis
        // alone, so entities there slide along walls.
        if (level.isSolidUnder(nx, nz, half, Mth.floor(ny + 0.01))) {
            nx = x;
            nz = z;
            horizontalCollision = true;
        }
        onGround = landed || (by.y <= 0 && level.isSolidUnder(nx, nz, half, Mth.floor(ny - 0.001)) && ny - Math.floor(ny) < 0.001);
        if (landed) {
            deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
        }
        setPos(nx, ny, nz);
    }

    // ticking and removal

    public void tick() {
        baseTick();
    }

    /**
     * Only stores the previous position and rotation and counts the tick; Minecraft's baseTick
     * also handles fire, fluid contact and falling out of the world.
     */
    public void baseTick() {
        setOldPosAndRot();
        tickCount++;
    }

    public void remove(RemovalReason reason) {
        removalReason = reason;
        ejectPassengers();
        stopRiding();
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isInvisible() {
        return false;
    }

    /**
     * True by default here, while Minecraft's base entity is not pickable unless a subclass says
     * so.
     */
    public boolean isPickable() {
        return true;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
    }

    // riding

    public Entity getVehicle() {
        return vehicle;
    }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.vehicle != null) {
            root = root.vehicle;
        }
        return root;
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    /**
     * Minecraft's base entity returns null and leaves control to subclasses; this stub hands it to
     * any living first passenger.
     */
    public LivingEntity getControllingPassenger() {
        return getFirstPassenger() instanceof LivingEntity living ? living : null;
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    /**
     * The force flag is ignored and canAddPassenger is not checked, where Minecraft refuses a ride
     * the rider or vehicle does not allow unless forced.
     */
    public boolean startRiding(Entity target, boolean force) {
        if (target == this || target == vehicle) {
            return false;
        }
        stopRiding();
        vehicle = target;
        target.addPassenger(this);
        return true;
    }

    protected void addPassenger(Entity passenger) {
        passengers.add(passenger);
    }

    protected void removePassenger(Entity passenger) {
        passengers.remove(passenger);
    }

    public void stopRiding() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.removePassenger(this);
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : List.copyOf(passengers)) {
            passenger.stopRiding();
        }
    }

    public void positionRider(Entity passenger) {
        positionRider(passenger, Entity::setPos);
    }

    /** Where a rider sits; the move function places it. */
    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    protected void positionRider(Entity passenger, MoveFunction move) {
        move.accept(passenger, getX(), getY() + getPassengersRidingOffset(), getZ());
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    /** The rider's attachment points; the vehicle point sits at its feet. */
    public EntityAttachments getAttachments() {
        return EntityAttachments.AT_FEET;
    }

    /** Where this entity attaches to the given vehicle, relative to its own position. */
    public Vec3 getVehicleAttachmentPoint(Entity vehicle) {
        return getAttachments().get(EntityAttachment.VEHICLE, 0, getYRot());
    }

    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** Called on this side when values shared from the other side changed. */
    public void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values) {
    }

    protected void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
    }

    protected void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
    }

    /** Saves this entity's own data (the host's save). */
    public net.minecraft.nbt.CompoundTag saveWithoutId(net.minecraft.nbt.CompoundTag tag) {
        // Only subclass data is written; Minecraft's save also writes common fields such as
        // position, motion, rotation and UUID.
        addAdditionalSaveData(tag);
        return tag;
    }

    /** Loads this entity's own data (the host's load). */
    public void load(net.minecraft.nbt.CompoundTag tag) {
        // Only subclass data is read back; position and the other common fields stay as they are.
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) {
    }

    protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) {
    }

    /** Saves this entity's own data the 1.21.6+ way. */
    public void saveWithoutId(net.minecraft.world.level.storage.ValueOutput output) {
        addAdditionalSaveData(output);
    }

    /** Loads this entity's own data the 1.21.6+ way. */
    public void load(net.minecraft.world.level.storage.ValueInput input) {
        readAdditionalSaveData(input);
    }

    /** Teams do not exist in the stand-in, so nothing is allied. */
    public boolean isAlliedTo(Entity other) {
        return false;
    }

    public void clearFire() {
    }

    /**
     * Minecraft answers from the entity type's fire immunity; here no entity is fire immune.
     */
    public boolean fireImmune() {
        return false;
    }

    public boolean ignoreExplosion(net.minecraft.world.level.Explosion explosion) {
        return false;
    }

    /** Damage on the server (1.21.2+); plain entities take none. */
    public boolean hurtServer(net.minecraft.server.level.ServerLevel level, net.minecraft.world.damagesource.DamageSource source, float amount) {
        return hurt(source, amount);
    }

    /** Drops the stack as an item entity; the stand-in keeps dropped stacks in the level. */
    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(net.minecraft.world.item.ItemStack stack) {
        if (stack.isEmpty() || level.isClientSide()) {
            return null;
        }
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level, getX(), getY(), getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }

    public double getPassengersRidingOffset() {
        return getBbHeight() * 0.75;
    }

    /** The pilot's own client moves a piloted entity; the server moves the others. */
    public boolean isControlledByLocalInstance() {
        if (getControllingPassenger() instanceof net.minecraft.world.entity.player.Player player) {
            return player.isLocalPlayer();
        }
        return !level.isClientSide();
    }

    /** Sounds do nothing in the stand-in. */
    public void playSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
    }

    // naming and messages

    public Component getName() {
        return customName != null ? customName : Component.translatable(type.getDescriptionId());
    }

    public Component getDisplayName() {
        return getName();
    }

    public void sendSystemMessage(Component message) {
    }

    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        return false;
    }

    public net.minecraft.world.damagesource.DamageSources damageSources() {
        return new net.minecraft.world.damagesource.DamageSources();
    }

    /** The host's sync: what the other side's copy of this entity takes each tick. */
    public void copySyncedStateFrom(Entity other) {
        position = other.position;
        deltaMovement = other.deltaMovement;
        yRot = other.yRot;
        xRot = other.xRot;
        onGround = other.onGround;
    }

    public enum RemovalReason {
        DISCARDED
    }
}
