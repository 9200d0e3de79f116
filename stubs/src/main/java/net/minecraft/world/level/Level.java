// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** A plain world: block states by position (air elsewhere) and a list of entities. */
public abstract class Level implements LevelAccessor {
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

    protected Level(boolean clientSide) {
        this.isClientSide = clientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public static final net.minecraft.resources.ResourceKey<Level> OVERWORLD = net.minecraft.resources.ResourceKey.create(
            net.minecraft.core.registries.Registries.DIMENSION, net.minecraft.resources.ResourceLocation.withDefaultNamespace("overworld"));
    /** The stand-in has one dimension, the Overworld. */
    public net.minecraft.resources.ResourceKey<Level> dimension() {
        return OVERWORLD;
    }

    /** The highest block y (inclusive). */
    public int getMaxY() {
        return getMinY() + getHeight() - 1;
    }

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT, TRIGGER
    }

    /**
     * A plain explosion: entities within twice the radius that the calculator lets be damaged (and that do not
     * ignore it) take damage falling off with distance and are pushed away by the knockback multiplier; unless the
     * interaction is NONE, solid blocks within the radius are removed. Nothing happens on the client.
     */
    public net.minecraft.world.level.Explosion explode(Entity source, net.minecraft.world.damagesource.DamageSource damageSource,
            net.minecraft.world.level.ExplosionDamageCalculator calculator, double x, double y, double z, float radius, boolean fire,
            ExplosionInteraction interaction) {
        net.minecraft.world.phys.Vec3 center = new net.minecraft.world.phys.Vec3(x, y, z);
        net.minecraft.world.level.Explosion explosion = new net.minecraft.world.level.Explosion(source, center, radius);
        if (isClientSide) {
            return explosion;
        }
        net.minecraft.world.level.ExplosionDamageCalculator rules = calculator != null ? calculator : new net.minecraft.world.level.ExplosionDamageCalculator();
        net.minecraft.world.damagesource.DamageSource cause = damageSource != null ? damageSource : new net.minecraft.world.damagesource.DamageSource("explosion", source, source);
        // Unlike Minecraft, blocks never shield an entity here. Example: radius 4 gives reach 8,
        // and an entity 4 away gets impact 0.5 and 0.375 * 7 * 8 + 1 = 22 damage.
        double reach = radius * 2.0;
        for (Entity entity : getEntities(source, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach))) {
            double distance = entity.position().distanceTo(center);
            if (distance > reach || entity.ignoreExplosion(explosion)) {
                continue;
            }
            double impact = 1.0 - distance / reach;
            if (rules.shouldDamageEntity(explosion, entity)) {
                entity.hurt(cause, (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            }
            net.minecraft.world.phys.Vec3 push = entity.position().subtract(center);
            if (push.lengthSqr() > 1.0E-8) {
                entity.addDeltaMovement(push.normalize().scale(impact * rules.getKnockbackMultiplier(entity)));
            }
        }
        // Unlike Minecraft, every interaction but NONE removes all solid blocks in range whatever
        // their blast resistance, drops nothing and ignores fire; in Minecraft TRIGGER only sets
        // off blocks.
        if (interaction != ExplosionInteraction.NONE) {
            int r = Mth.ceil(radius);
            for (int dx = -r; dx <= r; dx++) {
                for (int dy = -r; dy <= r; dy++) {
                    for (int dz = -r; dz <= r; dz++) {
                        BlockPos pos = BlockPos.containing(x + dx, y + dy, z + dz);
                        if (pos.getCenter().distanceTo(center) <= radius && getBlockState(pos).isSolid()) {
                            removeBlock(pos, false);
                        }
                    }
                }
            }
        }
        return explosion;
    }

    public long getGameTime() {
        return gameTime;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        if (state != null) {
            return state;
        }
        // a flat world: grass at y -1 and stone below, unless something else was set there
        return pos.getY() >= 0 ? Blocks.AIR.defaultBlockState()
                : pos.getY() == -1 ? Blocks.GRASS_BLOCK.defaultBlockState() : Blocks.STONE.defaultBlockState();
    }

    /**
     * Puts a state in a cell. The old state's onRemove runs after the new one is in place (its block
     * entity goes there unless the block stays); a block entity block gets a fresh block entity.
     * Setting the state a cell already has changes nothing and returns false.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored: no neighbour updates, client sync or onPlace for the new state, and
        // cells outside the build height are stored, while Minecraft returns false for them.
        BlockState old = getBlockState(pos);
        if (old.equals(state)) {
            return false;
        }
        pos = pos.immutable();
        blocks.put(pos, state);
        old.onRemove(this, pos, state, false);
        if (state.getBlock() instanceof net.minecraft.world.level.block.EntityBlock entityBlock && getBlockEntity(pos) == null) {
            net.minecraft.world.level.block.entity.BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null) {
                setBlockEntity(created);
            }
        }
        return true;
    }

    protected final Map<BlockPos, net.minecraft.world.level.block.entity.BlockEntity> blockEntities = new HashMap<>();
    private final net.minecraft.world.level.border.WorldBorder worldBorder = new net.minecraft.world.level.border.WorldBorder();

    public net.minecraft.world.level.block.entity.BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /**
     * Kept even where the cell's block has no block entity, which Minecraft refuses.
     */
    public void setBlockEntity(net.minecraft.world.level.block.entity.BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        var old = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        if (old != null && old != blockEntity) {
            old.setRemoved();
        }
    }

    public void removeBlockEntity(BlockPos pos) {
        var removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    /** Sends a cell's change to the clients that see it; the server level does this. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** The plain world is always loaded. */
    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    public boolean isInWorldBounds(BlockPos pos) {
        return pos.getY() >= getMinBuildHeight() && pos.getY() < getMaxBuildHeight()
                && Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000;
    }

    public net.minecraft.world.level.border.WorldBorder getWorldBorder() {
        return worldBorder;
    }

    /** No spawn protection or claims in the plain world. */
    public boolean mayInteract(Player player, BlockPos pos) {
        return true;
    }

    /** Whether no living entity other than except stands in the shape (in world coordinates). */
    public boolean isUnobstructed(Entity except, net.minecraft.world.phys.shapes.VoxelShape shape) {
        for (AABB box : shape.toAabbs()) {
            for (Entity entity : getEntities(except, box)) {
                if (entity instanceof net.minecraft.world.entity.LivingEntity && !entity.isSpectator()) {
                    return false;
                }
            }
        }
        return true;
    }

    public Player getPlayerByUUID(java.util.UUID id) {
        for (Player player : players()) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** Each block entity whose block gives a ticker for this side ticks once. */
    public void tickBlockEntities() {
        for (var blockEntity : List.copyOf(blockEntities.values())) {
            BlockState state = getBlockState(blockEntity.getBlockPos());
            if (!blockEntity.isRemoved() && state.getBlock() instanceof net.minecraft.world.level.block.EntityBlock entityBlock) {
                tickBlockEntity(entityBlock, state, blockEntity);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends net.minecraft.world.level.block.entity.BlockEntity> void tickBlockEntity(
            net.minecraft.world.level.block.EntityBlock block, BlockState state, T blockEntity) {
        var ticker = block.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<T>) blockEntity.getType());
        if (ticker != null) {
            ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
        }
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, net.minecraft.world.level.block.Block.UPDATE_ALL);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always air here; Minecraft puts the cell's fluid back, so a waterlogged block leaves
        // water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), net.minecraft.world.level.block.Block.UPDATE_ALL);
    }

    /** The first solid block cell the ray enters (full cubes), or a miss at its end. */
    public net.minecraft.world.phys.BlockHitResult clip(ClipContext context) {
        // The context's block and fluid modes are ignored, while Minecraft hits the chosen shapes
        // and, if asked, fluids.
        net.minecraft.world.phys.Vec3 from = context.getFrom();
        net.minecraft.world.phys.Vec3 to = context.getTo();
        net.minecraft.world.phys.Vec3 d = to.subtract(from);
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int stepX = d.x > 0 ? 1 : -1, stepY = d.y > 0 ? 1 : -1, stepZ = d.z > 0 ? 1 : -1;
        double tX = d.x == 0 ? Double.POSITIVE_INFINITY : ((stepX > 0 ? x + 1 : x) - from.x) / d.x;
        double tY = d.y == 0 ? Double.POSITIVE_INFINITY : ((stepY > 0 ? y + 1 : y) - from.y) / d.y;
        double tZ = d.z == 0 ? Double.POSITIVE_INFINITY : ((stepZ > 0 ? z + 1 : z) - from.z) / d.z;
        double t = 0;
        net.minecraft.core.Direction face = net.minecraft.core.Direction.UP;
        while (t <= 1.0) {
            BlockPos pos = new BlockPos(x, y, z);
            if (getBlockState(pos).isSolid()) {
                return new net.minecraft.world.phys.BlockHitResult(from.add(d.scale(t)), face, pos, t == 0);
            }
            if (tX <= tY && tX <= tZ) {
                t = tX;
                x += stepX;
                tX += stepX / d.x;
                face = stepX > 0 ? net.minecraft.core.Direction.WEST : net.minecraft.core.Direction.EAST;
            } else if (tY <= tZ) {
                t = tY;
                y += stepY;
                tY += stepY / d.y;
                face = stepY > 0 ? net.minecraft.core.Direction.DOWN : net.minecraft.core.Direction.UP;
            } else {
                t = tZ;
                z += stepZ;
                tZ += stepZ / d.z;
                face = stepZ > 0 ? net.minecraft.core.Direction.NORTH : net.minecraft.core.Direction.SOUTH;
            }
        }
        return net.minecraft.world.phys.BlockHitResult.miss(to, face, BlockPos.containing(to));
    }

    /** Whether any solid block cell lies at height cy under a square footprint of the given half width. */
    public boolean isSolidUnder(double x, double z, double half, int cy) {
        for (int cx = Mth.floor(x - half + 1.0E-4); cx <= Mth.floor(x + half - 1.0E-4); cx++) {
            for (int cz = Mth.floor(z - half + 1.0E-4); cz <= Mth.floor(z + half - 1.0E-4); cz++) {
                if (getBlockState(new BlockPos(cx, cy, cz)).isSolid()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fixed Overworld range; in Minecraft height and minimum come from the dimension type.
     */
    public int getHeight() {
        return 384;
    }

    public int getMinY() {
        return -64;
    }

    public int getMinBuildHeight() {
        return -64;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    // entities

    public boolean addFreshEntity(Entity entity) {
        // Returns true and posts the join event after adding, so cancelling it does not keep the
        // entity out, unlike NeoForge.
        entity.setLevel(this);
        if (!entities.contains(entity)) {
            entities.add(entity);
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(entity, this));
        }
        return true;
    }

    public Entity getEntity(int id) {
        for (Entity entity : entities) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }

    public List<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public Iterable<Entity> entitiesForRendering() {
        return getAllEntities();
    }

    @Override
    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player && !entity.isRemoved()) {
                players.add(player);
            }
        }
        return players;
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** One game tick: every entity that rides nothing ticks, then its passengers; removed ones leave the world. */
    public void tickEntities() {
        gameTime++;
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved() && entity.getVehicle() == null) {
                entity.tick();
                // Only direct passengers tick, each placed before its tick; Minecraft also ticks
                // riders of riders and places each after its tick.
                for (Entity passenger : entity.getPassengers()) {
                    entity.positionRider(passenger);
                    passenger.tick();
                }
            }
        }
        entities.removeIf(Entity::isRemoved);
        tickBlockEntities();
    }

    // particles do nothing in the stand-in

    public void addParticle(Object particle, double x, double y, double z, double dx, double dy, double dz) {
    }
}
