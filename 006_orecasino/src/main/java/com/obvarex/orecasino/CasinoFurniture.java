/*
 * Defines the geometry and lifecycle of casino machines that switch between a one-cell compact
 * form and a larger full-size form. Per-kind box lists are read once from a bundled JSON resource
 * and rotated by the block's facing. They are then either clipped into per-cell voxel shapes or
 * turned into the list of cells a machine covers. A full-size machine keeps its machine block
 * entity at the anchor and fills its other cells with part blocks whose block entities link back
 * to the anchor; placement, resizing, the periodic tick and cleanup create or remove those parts,
 * and drop the machine to compact size when the parts cannot be kept. Interaction on the anchor or
 * on a part resolves to the anchor's block entity and opens the matching menu.
 */
package com.obvarex.orecasino;

import com.obvarex.orecasino.menu.BlackjackMachineMenu;
import com.obvarex.orecasino.menu.CasinoOwnerMenu;
import com.obvarex.orecasino.menu.DerbyMachineMenu;
import com.obvarex.orecasino.menu.OreHuntMenu;
import com.obvarex.orecasino.menu.RouletteMachineMenu;
import com.obvarex.orecasino.menu.SlotMachineMenu;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class CasinoFurniture {
    /**
     * Block state flag choosing between the compact and the full geometry; everywhere below it is
     * read together with the facing of CasinoFurnitureBlock.
     */
    public static final BooleanProperty FULL_SIZE = BooleanProperty.create("full_size");

    /**
     * Box lists are in block units relative to the anchor, before rotation; the two bounds boxes
     * serve as the non-collision outline.
     */
    private record Geometry(List<AABB> compact, List<AABB> full, AABB compactBounds, AABB fullBounds) {}
    /**
     * Built during class initialisation, so a missing or invalid resource fails on the first use
     * of this class rather than on a later lookup.
     */
    private static final Map<String, Geometry> GEOMETRY = loadGeometry();

    /**
     * Cache key holding every value buildShape reads from a state, so states that differ only in
     * other properties share one cached shape.
     */
    private record ShapeKey(String kind, Direction facing, boolean full, int x, int y, int z, boolean collision) {}
    private static final Map<ShapeKey, VoxelShape> SHAPES = new ConcurrentHashMap<>();

    private CasinoFurniture() {}

    private static Map<String, Geometry> loadGeometry() {
        // The resource is looked up on the classpath at this absolute path; a null stream means it
        // is absent.
        try (InputStream stream = CasinoFurniture.class.getResourceAsStream("/assets/ore_casino/furniture_shapes.json")) {
            if (stream == null) throw new IllegalStateException("Furniture geometry is missing");
            var root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String, Geometry> result = new LinkedHashMap<>();
            // Only these five kinds are read and any other key in the JSON is ignored; a kind
            // absent from the file ends in an exception that is rewrapped below.
            for (var key : List.of("slot_machine", "blackjack_machine", "roulette_machine", "derby_machine", "ore_hunt_machine")) {
                var entry = root.getAsJsonObject(key);
                result.put(key, new Geometry(
                        boxes(entry.getAsJsonArray("compact")), boxes(entry.getAsJsonArray("full")),
                        box(entry.getAsJsonArray("compactBounds")), box(entry.getAsJsonArray("fullBounds"))));
            }
            // Immutable copy, so the lookup table never changes after load.
            return Map.copyOf(result);
        } catch (Exception error) {
            // Every parse or validation failure, including the IllegalArgumentException thrown by
            // box, surfaces as one IllegalStateException with the cause attached.
            throw new IllegalStateException("Invalid furniture geometry", error);
        }
    }

    private static List<AABB> boxes(JsonArray values) {
        List<AABB> result = new ArrayList<>();
        for (var value : values) result.add(box(value.getAsJsonArray()));
        return List.copyOf(result);
    }

    /**
     * Converts six pixel coordinates (min x, y, z, then max x, y, z) into block units by dividing
     * by 16, accepting 0 to 32 pixels per axis so a box can span two cells. For example, [0, 0, 0,
     * 16, 32, 16] becomes a box one block wide and deep and two blocks tall.
     */
    private static AABB box(JsonArray values) {
        if (values.size() != 6) throw new IllegalArgumentException("Expected six furniture coordinates");
        double[] n = new double[6];
        for (int i = 0; i < 6; i++) {
            n[i] = values.get(i).getAsDouble() / 16D;
            if (!Double.isFinite(n[i]) || n[i] < 0D || n[i] > 2D)
                throw new IllegalArgumentException("Furniture outside two cells");
        }
        // Zero-thickness or inverted boxes are rejected, so every fragment has positive volume.
        if (n[0] >= n[3] || n[1] >= n[4] || n[2] >= n[5])
            throw new IllegalArgumentException("Empty furniture fragment");
        return new AABB(n[0], n[1], n[2], n[3], n[4], n[5]);
    }

    public static boolean isMachine(BlockState state) {
        return state.getBlock() instanceof CasinoFurnitureBlock;
    }

    /**
     * Identity used for geometry lookup, shape cache keys, part links and menu selection: the
     * block's registry path without its namespace.
     */
    public static String kind(BlockState state) {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
    }

    private static Geometry geometry(BlockState state) {
        var value = GEOMETRY.get(kind(state));
        if (value == null) throw new IllegalArgumentException("Not casino furniture");
        return value;
    }

    /**
     * Rotates a box about the vertical axis, mapping a point (x, z) to (1 - z, x) for EAST, (1 -
     * x, 1 - z) for SOUTH and (z, 1 - x) for WEST; any other facing keeps the box as defined.
     * Because inputs may reach 2, results can be negative: a box with z from 0 to 2 turned SOUTH
     * spans z from -1 to 1.
     */
    private static AABB rotate(AABB b, Direction facing) {
        return switch (facing) {
            case EAST -> new AABB(1D - b.maxZ, b.minY, b.minX, 1D - b.minZ, b.maxY, b.maxX);
            case SOUTH -> new AABB(1D - b.maxX, b.minY, 1D - b.maxZ, 1D - b.minX, b.maxY, 1D - b.minZ);
            case WEST -> new AABB(b.minZ, b.minY, 1D - b.maxX, b.maxZ, b.maxY, 1D - b.minX);
            default -> b;
        };
    }

    /**
     * Returns the anchor alone for compact or non-machine states; otherwise it returns every cell
     * touched by the rotated full bounds, each as an offset added to the anchor.
     */
    public static List<BlockPos> occupiedCells(BlockPos anchor, BlockState state) {
        if (!isMachine(state) || !state.getValue(FULL_SIZE)) return List.of(anchor.immutable());
        var b = rotate(geometry(state).fullBounds, state.getValue(CasinoFurnitureBlock.FACING));
        List<BlockPos> result = new ArrayList<>();
        // The 1e-7 nudges stop a face lying exactly on a cell boundary from claiming the next
        // cell, so bounds from 0 to 2 yield cells 0 and 1, not 0 to 2. Given the range check in
        // box and the rotations, offsets stay within -1..1 horizontally and 0..1 vertically.
        for (int x = (int) Math.floor(b.minX + 1.0E-7D); x <= (int) Math.floor(b.maxX - 1.0E-7D); x++)
            for (int y = (int) Math.floor(b.minY + 1.0E-7D); y <= (int) Math.floor(b.maxY - 1.0E-7D); y++)
                for (int z = (int) Math.floor(b.minZ + 1.0E-7D); z <= (int) Math.floor(b.maxZ - 1.0E-7D); z++)
                    result.add(anchor.offset(x, y, z));
        return List.copyOf(result);
    }

    /**
     * Shape of one cell of the machine, with relativeCell measured from the anchor; collision
     * selects the detailed fragments, otherwise the single bounds box is used.
     */
    public static VoxelShape shape(BlockState state, BlockPos relativeCell, boolean collision) {
        if (!isMachine(state)) return Shapes.empty();
        var key = new ShapeKey(kind(state), state.getValue(CasinoFurnitureBlock.FACING), state.getValue(FULL_SIZE),
                relativeCell.getX(), relativeCell.getY(), relativeCell.getZ(), collision);
        // Each distinct key is built once and then reused; since the key holds everything
        // buildShape reads, a cached shape matches any state with the same key.
        return SHAPES.computeIfAbsent(key, ignored -> buildShape(state, relativeCell, collision));
    }

    private static VoxelShape buildShape(BlockState state, BlockPos relativeCell, boolean collision) {
        var g = geometry(state);
        boolean full = state.getValue(FULL_SIZE);
        List<AABB> fragments = collision ? (full ? g.full : g.compact)
                : List.of(full ? g.fullBounds : g.compactBounds);
        var facing = state.getValue(CasinoFurnitureBlock.FACING);
        VoxelShape result = Shapes.empty();
        for (var raw : fragments) {
            // Each fragment is rotated, shifted into the cell's own frame and then clipped to the
            // unit cube. Example: a fragment spanning y 0 to 1.5, seen from relative cell y = 1,
            // moves to -1..0.5 and clips to 0..0.5; from a cell it does not reach, it clips to
            // nothing and is skipped.
            var b = rotate(raw, facing).move(-relativeCell.getX(), -relativeCell.getY(), -relativeCell.getZ());
            double x0 = Math.max(0D, b.minX), y0 = Math.max(0D, b.minY), z0 = Math.max(0D, b.minZ);
            double x1 = Math.min(1D, b.maxX), y1 = Math.min(1D, b.maxY), z1 = Math.min(1D, b.maxZ);
            if (x1 <= x0 || y1 <= y0 || z1 <= z0) continue;
            result = Shapes.or(result, Shapes.box(x0, y0, z0, x1, y1, z1));
        }
        // optimize merges the unioned boxes into a simpler shape for later collision queries.
        return result.optimize();
    }

    /**
     * A part counts as this anchor's only if its block and block entity types match, its link
     * reports a valid distance, and both the linked anchor and the linked kind equal the expected
     * ones.
     */
    private static boolean ownsPart(BlockGetter level, BlockPos part, BlockPos anchor, String machineKind) {
        return level.getBlockState(part).getBlock() instanceof FurniturePartBlock
                && level.getBlockEntity(part) instanceof FurniturePartBlockEntity link
                && link.validDistance() && link.anchor().equals(anchor) && link.machineKind().equals(machineKind);
    }

    /**
     * Maps a clicked or broken position to the machine block entity. The anchor maps directly; a
     * part goes through its link, after checks that the anchor is loaded, full-size and of the
     * linked kind, and that it actually covers this position. Any mismatch returns null, so stale
     * parts resolve to nothing.
     */
    public static CasinoMachineBlockEntity resolveMachine(BlockGetter level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof CasinoMachineBlockEntity machine) return machine;
        if (!(level.getBlockEntity(pos) instanceof FurniturePartBlockEntity link) || !link.validDistance()) return null;
        // Only a Level can report chunk loading; for other BlockGetters the anchor is read without
        // this check.
        if (level instanceof Level world && !world.hasChunkAt(link.anchor())) return null;
        var state = level.getBlockState(link.anchor());
        if (!isMachine(state) || !state.getValue(FULL_SIZE) || !kind(state).equals(link.machineKind())
                || !occupiedCells(link.anchor(), state).contains(pos)) return null;
        return level.getBlockEntity(link.anchor()) instanceof CasinoMachineBlockEntity machine ? machine : null;
    }

    /** Parts defer to their machine's break rules; a part without a machine cannot be broken by players. */
    public static boolean canPlayerBreak(BlockGetter level, BlockPos pos, Player player) {
        var machine = resolveMachine(level, pos);
        // Blocks that are neither parts nor resolvable to a machine stay breakable.
        return machine != null ? machine.canBreak(player)
                : !(level.getBlockState(pos).getBlock() instanceof FurniturePartBlock);
    }

    /** Every cell must be loaded, inside the world and border, and empty or already one of this anchor's parts. */
    public static boolean canPlaceFull(Level level, BlockPos anchor, BlockState fullState) {
        if (!isMachine(fullState) || !fullState.getValue(FULL_SIZE)) return false;
        for (var cell : occupiedCells(anchor, fullState)) {
            if (!level.isInWorldBounds(cell) || !level.getWorldBorder().isWithinBounds(cell) || !level.hasChunkAt(cell))
                return false;
            // The anchor cell is exempt because it holds the machine itself.
            if (!cell.equals(anchor) && !level.getBlockState(cell).isAir()
                    && !ownsPart(level, cell, anchor, kind(fullState)))
                return false;
        }
        // Block checks come first; entity collision is tested against the union of all cell shapes
        // only when every cell passes.
        return entitiesClear(level, anchor, fullState);
    }

    private static boolean playerMayBuildCell(Level level, BlockPos pos, Player player) {
        // Requires both the level's interaction permission and the player's right to use an item
        // at the cell.
        return level.mayInteract(player, pos) && player.mayUseItemAt(pos, Direction.UP, ItemStack.EMPTY);
    }

    public static boolean canPlayerPlaceFull(Level level, BlockPos anchor, BlockState state, Player player) {
        // A null player is always refused, which also makes the actor overload of afterPlacement
        // fall back to compact size when given no player.
        if (player == null || !canPlaceFull(level, anchor, state)) return false;
        for (var cell : occupiedCells(anchor, state))
            if (!playerMayBuildCell(level, cell, player)) return false;
        return true;
    }

    private static boolean entitiesClear(Level level, BlockPos anchor, BlockState state) {
        // Builds the machine's whole collision volume in world coordinates: each cell's shape is
        // looked up relative to the anchor and moved to the cell's absolute position, and
        // isUnobstructed is then asked with no excluded entity.
        VoxelShape whole = Shapes.empty();
        for (var cell : occupiedCells(anchor, state))
            whole = Shapes.or(whole, shape(state, cell.subtract(anchor), true)
                    .move(cell.getX(), cell.getY(), cell.getZ()));
        return level.isUnobstructed(null, whole);
    }

    public static boolean canResize(CasinoMachineBlockEntity machine, Player player) {
        // Resizing is limited to a usable machine that the player manages, that has an owner, and
        // that is neither open nor in an active round.
        return machine.usable(player) && machine.canManage(player) && machine.owner() != null
                && !machine.isOpen() && machine.activeRound() == null;
    }

    private static boolean anchorMatches(Level level, BlockPos anchor, BlockState expected,
                                         CasinoMachineBlockEntity owner) {
        // Confirms that the anchor still holds exactly the expected state and the very same block
        // entity instance; later steps rely on this identity after any setBlock that could have
        // triggered neighbour updates.
        return owner != null && !owner.isRemoved() && isMachine(expected) && level.hasChunkAt(anchor)
                && level.getBlockState(anchor).equals(expected)
                && level.getBlockEntity(anchor) == owner;
    }

    private static boolean canChangeTo(CasinoMachineBlockEntity machine, Player player, BlockState target) {
        Level level = machine.getLevel();
        BlockPos anchor = machine.getBlockPos();
        if (level == null || !isMachine(target)) return false;
        // Shrinking only needs entity clearance for the compact shape, while growing needs every
        // full-size placement and permission check.
        return !target.getValue(FULL_SIZE) ? entitiesClear(level, anchor, target)
                : canPlayerPlaceFull(level, anchor, target, player);
    }

    /**
     * Dry run of resize that applies the same checks without changing the world.
     */
    public static boolean canResizeNow(CasinoMachineBlockEntity machine, Player player) {
        if (!canResize(machine, player) || machine.getLevel() == null) return false;
        var state = machine.getLevel().getBlockState(machine.getBlockPos());
        return anchorMatches(machine.getLevel(), machine.getBlockPos(), state, machine)
                && canChangeTo(machine, player, state.setValue(FULL_SIZE, !state.getValue(FULL_SIZE)));
    }

    /**
     * Toggles FULL_SIZE at the anchor. Existing parts are recorded before the block changes, so
     * that later removal targets only those exact block entities. Growing then creates the parts
     * and restores the old state if that fails, while shrinking removes the recorded parts.
     */
    public static boolean resize(CasinoMachineBlockEntity machine, Player player) {
        if (!canResize(machine, player) || machine.getLevel() == null) return false;
        Level level = machine.getLevel();
        BlockPos anchor = machine.getBlockPos();
        BlockState old = level.getBlockState(anchor);
        if (!anchorMatches(level, anchor, old, machine)) return false;
        boolean full = !old.getValue(FULL_SIZE);
        var next = old.setValue(FULL_SIZE, full);
        if (!canChangeTo(machine, player, next)) return false;
        var previous = ownedParts(level, anchor, kind(old));
        if (!level.setBlock(anchor, next, Block.UPDATE_ALL)) return false;
        // A neighbor update may replace the anchor from inside setBlock.
        if (!anchorMatches(level, anchor, next, machine)) {
            // The anchor is no longer this machine, so the parts it owned before are removed and
            // the resize reports failure.
            removeVerifiedParts(level, previous, List.of(), machine);
            return false;
        }
        if (full) {
            // ensureParts already removes whatever it created when it fails; the anchor is put
            // back to the old state only if it still holds this machine.
            if (!ensureParts(level, anchor, next, player)) {
                if (anchorMatches(level, anchor, next, machine)) level.setBlock(anchor, old, Block.UPDATE_ALL);
                return false;
            }
        } else {
            removeVerifiedParts(level, previous, List.of(), machine);
        }
        // Checked once more because placing and removing parts also cause block updates.
        if (!anchorMatches(level, anchor, next, machine)) return false;
        machine.setChanged();
        return true;
    }

    /**
     * Snapshot of a part as it was seen: the block entity instance, plus the anchor and kind it
     * was linked to at that moment.
     */
    private record PartProof(BlockPos pos, FurniturePartBlockEntity link, BlockPos anchor, String kind) {}

    private static PartProof proof(BlockPos pos, FurniturePartBlockEntity link) {
        return new PartProof(pos.immutable(), link, link.anchor().immutable(), link.machineKind());
    }

    /**
     * Scans the 17 cells around the anchor (x and z from -1 to 1, y from 0 to 1, anchor excluded),
     * which covers every offset occupiedCells can produce for any facing. Unloaded cells are
     * skipped rather than loaded, and the list stays mutable because ensureParts appends to it.
     */
    private static List<PartProof> ownedParts(Level level, BlockPos anchor, String kind) {
        List<PartProof> result = new ArrayList<>();
        for (int x = -1; x <= 1; x++)
            for (int y = 0; y <= 1; y++)
                for (int z = -1; z <= 1; z++) {
                    var pos = anchor.offset(x, y, z);
                    if (!pos.equals(anchor) && level.hasChunkAt(pos) && ownsPart(level, pos, anchor, kind))
                        result.add(proof(pos, (FurniturePartBlockEntity) level.getBlockEntity(pos)));
                }
        return result;
    }

    /** Ownership is checked again immediately before removal, so an unrelated link cannot be swept. */
    private static void removeVerifiedParts(Level level, List<PartProof> proofs, List<BlockPos> keep,
                                            CasinoMachineBlockEntity expectedOwner) {
        // Removal happens only on the server.
        if (level.isClientSide) return;
        for (var proof : proofs) {
            // A proof is skipped if its cell is kept or unloaded, if the cell is no longer a part
            // block or holds a different block entity, or if the link now points to another anchor
            // or kind.
            if (keep.contains(proof.pos) || !level.hasChunkAt(proof.pos)
                    || !(level.getBlockState(proof.pos).getBlock() instanceof FurniturePartBlock)
                    || level.getBlockEntity(proof.pos) != proof.link || !proof.link.anchor().equals(proof.anchor)
                    || !proof.link.machineKind().equals(proof.kind)) continue;
            // If two nearby full-size machines overlap, a part linked to a different target is shared
            // infrastructure rather than evidence that this failed anchor owns it.
            var currentOwner = resolveMachine(level, proof.pos);
            // With no expected owner, any part that still resolves to a live machine is kept.
            if (currentOwner != null && currentOwner != expectedOwner) continue;
            level.removeBlock(proof.pos, false);
        }
    }

    /**
     * Rolls back the recorded parts and always returns false, so callers can clean up and fail in
     * one return.
     */
    private static boolean failedParts(Level level, List<PartProof> proofs, CasinoMachineBlockEntity owner) {
        removeVerifiedParts(level, proofs, List.of(), owner);
        return false;
    }

    /** Path without an acting player. */
    public static boolean ensureParts(Level level, BlockPos anchor, BlockState state) {
        return ensureParts(level, anchor, state, null);
    }

    /**
     * Creates or rebinds the part blocks for a full-size machine on the server. It first checks
     * the actor's permission for every cell, then checks that every non-anchor cell is in bounds,
     * loaded, and either empty or already this anchor's part; only after that does it place parts
     * one by one. Any failure removes the parts recorded so far, including ones just made, and
     * success is reported only if the anchor still holds this machine.
     */
    public static boolean ensureParts(Level level, BlockPos anchor, BlockState state, Player actor) {
        if (level.isClientSide || !isMachine(state) || !state.getValue(FULL_SIZE)) return false;
        var owner = level.getBlockEntity(anchor) instanceof CasinoMachineBlockEntity machine ? machine : null;
        // Without a machine block entity at the anchor, owner is null and anchorMatches refuses.
        if (!anchorMatches(level, anchor, state, owner)) return false;
        String kind = kind(state);
        var proofs = ownedParts(level, anchor, kind);
        var wanted = occupiedCells(anchor, state);
        // Permission for all cells is checked before any block changes, so a refusal leaves
        // nothing half built.
        if (actor != null)
            for (var cell : wanted) if (!playerMayBuildCell(level, cell, actor)) return failedParts(level, proofs, owner);
        for (var cell : wanted)
            if (!cell.equals(anchor) && (!level.isInWorldBounds(cell) || !level.getWorldBorder().isWithinBounds(cell)
                    || !level.hasChunkAt(cell) || (!level.getBlockState(cell).isAir()
                    && !ownsPart(level, cell, anchor, kind)))) return failedParts(level, proofs, owner);
        // Cells are handled in order, and the anchor and permissions are checked again for each
        // one, since the previous setBlock may have triggered updates that changed them.
        for (var cell : wanted) {
            if (cell.equals(anchor)) continue;
            if (!anchorMatches(level, anchor, state, owner)) return failedParts(level, proofs, owner);
            if (actor != null && (!playerMayBuildCell(level, anchor, actor)
                    || !playerMayBuildCell(level, cell, actor))) return failedParts(level, proofs, owner);
            boolean existing = ownsPart(level, cell, anchor, kind);
            // A new part is placed only into air, and a setBlock that returns false also aborts.
            if (!existing && (!level.getBlockState(cell).isAir() || !level.setBlock(cell,
                    OreCasinoMod.FURNITURE_PART.get().defaultBlockState(), Block.UPDATE_ALL)))
                return failedParts(level, proofs, owner);
            if (!(level.getBlockEntity(cell) instanceof FurniturePartBlockEntity link)
                    || !(level.getBlockState(cell).getBlock() instanceof FurniturePartBlock)) return failedParts(level, proofs, owner);
            if (!existing) {
                // Re-check from the BE first so only an empty part created by this operation enters the proof set.
                if (!link.machineKind().isEmpty() || !link.anchor().equals(cell)) return failedParts(level, proofs, owner);
                // This first proof records the unbound part, so a failure before bind still
                // removes it; after binding, this proof no longer matches and the one added below
                // takes over.
                proofs.add(proof(cell, link));
            } else if (!ownsPart(level, cell, anchor, kind)) return failedParts(level, proofs, owner);
            if (!anchorMatches(level, anchor, state, owner)) return failedParts(level, proofs, owner);
            // Binding also writes the machine's facing into the link; an existing part is rebound
            // to the current values.
            link.bind(anchor, kind, state.getValue(CasinoFurnitureBlock.FACING));
            // Proof holding the bound anchor and kind, used both by a later rollback and by the
            // final sweep.
            proofs.add(proof(cell, link));
        }
        if (!anchorMatches(level, anchor, state, owner)) return failedParts(level, proofs, owner);
        // Removes recorded parts outside the current footprint, such as parts from a footprint
        // under a different facing, while every wanted cell is kept.
        removeVerifiedParts(level, proofs, wanted, owner);
        return anchorMatches(level, anchor, state, owner);
    }

    /**
     * Placement without an acting player skips the permission check.
     */
    public static void afterPlacement(Level level, BlockPos pos, BlockState state) {
        afterPlacement(level, pos, state, null, false);
    }

    public static void afterPlacement(Level level, BlockPos pos, BlockState state, Player actor) {
        afterPlacement(level, pos, state, actor, true);
    }

    /**
     * If permission is refused or the parts cannot be built, the machine falls back to compact
     * size, but only while the anchor still holds this state and block entity.
     */
    private static void afterPlacement(Level level, BlockPos pos, BlockState state, Player actor, boolean requiresActor) {
        if (level.isClientSide || !isMachine(state) || !state.getValue(FULL_SIZE)) return;
        var owner = level.getBlockEntity(pos) instanceof CasinoMachineBlockEntity machine ? machine : null;
        boolean allowed = !requiresActor || canPlayerPlaceFull(level, pos, state, actor);
        if ((!allowed || !ensureParts(level, pos, state, actor)) && anchorMatches(level, pos, state, owner))
            level.setBlock(pos, state.setValue(FULL_SIZE, false), Block.UPDATE_ALL);
    }

    /** Every 20 ticks, once all cells are loaded, repairs the parts or falls back to compact size. */
    public static void tick(Level level, BlockPos pos, BlockState state) {
        // The tick is offset by position so machines spread their work across ticks, and floorMod
        // keeps the remainder non-negative for negative packed positions. Example: game time 100
        // plus a pos.asLong() of 5 gives 105, remainder 5, so this machine runs only when the sum
        // is a multiple of 20.
        if (level.isClientSide || !state.getValue(FULL_SIZE)
                || Math.floorMod(level.getGameTime() + pos.asLong(), 20) != 0) return;
        // Waiting while any cell is unloaded stops a machine at a chunk edge from shrinking just
        // because its parts cannot be seen.
        for (var cell : occupiedCells(pos, state))
            if (!level.hasChunkAt(cell)) return;
        var owner = level.getBlockEntity(pos) instanceof CasinoMachineBlockEntity machine ? machine : null;
        // The actorless overload is used, so no permission checks apply here.
        if (!ensureParts(level, pos, state) && anchorMatches(level, pos, state, owner))
            level.setBlock(pos, state.setValue(FULL_SIZE, false), Block.UPDATE_ALL);
    }

    public static void cleanupParts(Level level, BlockPos anchor) {
        cleanupParts(level, anchor, level.getBlockState(anchor));
    }

    /**
     * Takes the kind from the old state, so cleanup still works after the anchor has been
     * replaced; owner may then be null, and in that case parts that still resolve to some machine
     * are kept.
     */
    public static void cleanupParts(Level level, BlockPos anchor, BlockState oldState) {
        if (level.isClientSide || !isMachine(oldState)) return;
        var owner = level.getBlockEntity(anchor) instanceof CasinoMachineBlockEntity machine ? machine : null;
        removeVerifiedParts(level, ownedParts(level, anchor, kind(oldState)), List.of(), owner);
    }

    public static InteractionResult open(Level level, BlockPos pos, Player player) {
        // The client reports success without opening anything; the server decides what to open.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        var machine = resolveMachine(level, pos);
        if (machine == null || !machine.usable(player)) return InteractionResult.FAIL;
        // Menus are opened against the anchor position, not against the clicked part.
        var anchor = machine.getBlockPos();
        var path = kind(machine.getBlockState());
        // Sneaking managers get the owner menu; everyone else gets the game menu for the machine's
        // kind.
        if (player.isShiftKeyDown() && machine.canManage(player))
            player.openMenu(new SimpleMenuProvider((id, inv, p) -> new CasinoOwnerMenu(id, inv, machine),
                    Component.translatable("business.ore_casino.management")));
        else player.openMenu(new SimpleMenuProvider((id, inv, p) -> switch (path) {
                    case "slot_machine" -> new SlotMachineMenu(id, inv, level, anchor);
                    case "blackjack_machine" -> new BlackjackMachineMenu(id, inv, level, anchor);
                    case "roulette_machine" -> new RouletteMachineMenu(id, inv, level, anchor);
                    case "derby_machine" -> new DerbyMachineMenu(id, inv, level, anchor);
                    // Any kind not matched above opens the ore hunt menu.
                    default -> new OreHuntMenu(id, inv, level, anchor);
                }, Component.translatable("menu.ore_casino." + path)));
        return InteractionResult.SUCCESS;
    }
}
