/*
 * Holds each vehicle's coordinate-strike target as a HomingCoordinate compound in the custom data
 * of every coordinate missile pod in its weapon slots, and checks targets and launches against
 * bounds, range and limits. On the server, command dispatches the Command actions, rate-limits
 * some of them, writes through store and answers with response. On the client, acceptClient caches
 * received targets and ranges so current can answer without reading item data. The status codes
 * are shared by both sides and turned into text by message.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.InventoryVehicleEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public final class CoordinateTargets {
    public record Target(BlockPos block, String dimension) {
    }

    /**
     * The six-argument form sets token and expiresIn to zero, for plain replies that carry no
     * launch confirmation.
     */
    public record Result(int vehicle, int status, int x, int y, int z, int range, int token, int expiresIn) {
        public Result(int vehicle, int status, int x, int y, int z, int range) {
            this(vehicle, status, x, y, z, range, 0, 0);
        }
    }

    private static final SideScopedCache<InventoryVehicleEntity, Target> CACHE = new SideScopedCache<>();
    /**
     * A sentinel meaning "cleared" in the client cache; current checks for it by identity, not by
     * its contents.
     */
    private static final Target EMPTY = new Target(BlockPos.ZERO, "");
    /**
     * Weak keys let entries go away with their vehicles. CLIENT_RANGE holds the last range each
     * vehicle received on the client, and LAST_REQUEST holds the tickCount of the last
     * rate-checked request on the server.
     */
    private static final Map<InventoryVehicleEntity, Integer> CLIENT_RANGE = new WeakHashMap<>(), LAST_REQUEST = new WeakHashMap<>();

    private CoordinateTargets() {
    }

    public static boolean installed(InventoryVehicleEntity v) {
        for (var s : v.getInventoryDescription().getSlots("weapon"))
            if (v.getItem(s.index()).is(AerialRocketsAddon.COORDINATE_MISSILE_PODS.get())) return true;
        return false;
    }

    /**
     * Without a pod, the cached entry for this side is dropped and the result is null. Only the
     * client reads the cache, and an EMPTY hit gives null. Otherwise the first pod whose
     * HomingCoordinate names the current dimension wins, and pods naming another dimension are
     * skipped.
     */
    public static synchronized Target current(InventoryVehicleEntity v) {
        if (!installed(v)) {
            CACHE.on(v.level().isClientSide).remove(v);
            return null;
        }
        Target cached = v.level().isClientSide ? CACHE.on(true).get(v) : null;
        if (cached != null) return cached == EMPTY ? null : cached;
        for (var s : v.getInventoryDescription().getSlots("weapon")) {
            var stack = v.getItem(s.index());
            if (!stack.is(AerialRocketsAddon.COORDINATE_MISSILE_PODS.get())) continue;
            var data = readTag(stack);
            if (data.contains("HomingCoordinate")) {
                var t = data.getCompound("HomingCoordinate");
                var result = new Target(new BlockPos(t.getInt("X"), t.getInt("Y"), t.getInt("Z")), t.getString("Dimension"));
                if (result.dimension().equals(v.level().dimension().location().toString())) return result;
            }
        }
        return null;
    }

    public static synchronized Result command(ServerPlayer p, int action, int x, int y, int z) {
        // Cancel runs before the vehicle checks, so it takes effect even when the rest of the
        // request is rejected below.
        if (action == 5) CoordinateLaunch.cancel(p, x);
        if (!(p.getVehicle() instanceof InventoryVehicleEntity v) || !AerialRocketsNetworking.canControl(p, v) || !installed(v))
            return new Result(-1, STATUS_INVALID, 0, 0, 0, (int) AerialRocketsAddon.CONFIG.coordinateMaxRange);
        if (action == 4) return CoordinateLaunch.confirm(p, v, x);
        if (action == 5) {
            CoordinateLaunch.cancel(p, x);
            return response(v, current(v) == null ? STATUS_EMPTY : STATUS_ACCEPTED);
        }
        // Actions 0 to 3 and unknown codes need at least five ticks between them per vehicle;
        // confirm and cancel returned earlier and are not limited. The very negative default lets
        // the first request pass. E.g. with last=95, tick 99 is refused and tick 100 passes;
        // refused requests do not move last forward.
        int last = LAST_REQUEST.getOrDefault(v, -1073741824);
        if (v.tickCount - last < 5) return response(v, STATUS_RATE_LIMITED);
        LAST_REQUEST.put(v, v.tickCount);
        if (action == 3) return CoordinateLaunch.prepare(p, v);
        if (action == 0) return response(v, current(v) == null ? STATUS_EMPTY : STATUS_ACCEPTED);
        if (action == 2) {
            store(v, null);
            return response(v, STATUS_EMPTY);
        }
        if (action != 1) return response(v, STATUS_INVALID);
        // Saving checks only bounds; range and limits are checked at launch through launchError.
        // The target is stamped with the vehicle's current dimension.
        var pos = new BlockPos(x, y, z);
        int error = validateStored(v, pos);
        if (error != STATUS_ACCEPTED) return response(v, error);
        store(v, new Target(pos, v.level().dimension().location().toString()));
        return response(v, STATUS_ACCEPTED);
    }

    public static int validateStored(InventoryVehicleEntity v, BlockPos pos) {
        if (!v.level().dimension().equals(Level.OVERWORLD))
            return STATUS_WRONG_DIMENSION;
        // The long casts keep Math.abs correct for Integer.MIN_VALUE, which would otherwise stay
        // negative; Y must lie in [minBuildHeight, maxBuildHeight).
        if (Math.abs((long) pos.getX()) > 29_999_984L || Math.abs((long) pos.getZ()) > 29_999_984L || pos.getY() < v.level().getMinBuildHeight() || pos.getY() >= v.level().getMaxBuildHeight() || !v.level().getWorldBorder().isWithinBounds(pos))
            return STATUS_OUTSIDE;
        return STATUS_ACCEPTED;
    }

    /**
     * Adds config checks on top of the bounds: chunk loading must be enabled, and the distance
     * from the vehicle to the block centre must be between the minimum and maximum range, e.g.
     * 2500 with a maximum of 2000 gives OUT_OF_RANGE.
     */
    public static int validate(InventoryVehicleEntity v, BlockPos pos) {
        int bounds = validateStored(v, pos);
        if (bounds != STATUS_ACCEPTED) return bounds;
        if (!AerialRocketsAddon.CONFIG.missileChunkLoading) return STATUS_CHUNK_LOADING_DISABLED;
        double distance = v.position().distanceTo(pos.getCenter());
        if (distance > AerialRocketsAddon.CONFIG.coordinateMaxRange) return STATUS_OUT_OF_RANGE;
        if (distance < AerialRocketsAddon.CONFIG.coordinateMinimumRange) return STATUS_TOO_CLOSE;
        return STATUS_ACCEPTED;
    }

    /**
     * Checks run in a fixed order: no target, dimension mismatch, on the ground, validate, not a
     * ServerLevel, then a count of live coordinate rockets in the level. E.g. if the per-pilot
     * limit is 2 and rockets owned by the current controlling passenger number 2, LIMIT_REACHED is
     * returned.
     */
    public static int launchError(InventoryVehicleEntity v) {
        var target = current(v);
        if (target == null) return STATUS_EMPTY;
        if (!target.dimension().equals(v.level().dimension().location().toString()))
            return STATUS_WRONG_DIMENSION;
        if (v.onGround()) return STATUS_LAUNCH_ON_GROUND;
        int error = validate(v, target.block());
        if (error != STATUS_ACCEPTED) return error;
        if (!(v.level() instanceof ServerLevel level)) return STATUS_INVALID;
        int active = 0, byPilot = 0;
        LivingEntity pilot = v.getControllingPassenger();
        for (Entity e : level.getAllEntities())
            if (e instanceof RocketEntity r && r.profile() == MissileProfile.COORDINATE && !r.isRemoved()) {
                active++;
                if (r.getOwner() == pilot) byPilot++;
            }
        if (active >= AerialRocketsAddon.CONFIG.coordinateMaxActive || byPilot >= AerialRocketsAddon.CONFIG.coordinateMaxPerPilot)
            return STATUS_LIMIT_REACHED;
        return STATUS_ACCEPTED;
    }

    /**
     * The range is always recorded. Accepted, armed and launch-started replies cache the Result
     * coordinates under the vehicle's current dimension, an empty reply caches the sentinel, and
     * every other status leaves the cache unchanged.
     */
    public static synchronized void acceptClient(InventoryVehicleEntity v, Result r) {
        CLIENT_RANGE.put(v, r.range());
        if (r.status() == STATUS_ACCEPTED || r.status() == STATUS_ARMED || r.status() == STATUS_LAUNCH_STARTED)
            CACHE.on(true).put(v, new Target(new BlockPos(r.x(), r.y(), r.z()), v.level().dimension().location().toString()));
        else if (r.status() == STATUS_EMPTY) CACHE.on(true).put(v, EMPTY);
    }

    /**
     * Before any reply has arrived, this falls back to the configured maximum.
     */
    public static int clientRange(InventoryVehicleEntity v) {
        return CLIENT_RANGE.getOrDefault(v, (int) AerialRocketsAddon.CONFIG.coordinateMaxRange);
    }

    /**
     * The reply carries the current target's block, or 0,0,0 when there is none, and always the
     * configured maximum range.
     */
    static Result response(InventoryVehicleEntity v, int status) {
        var t = current(v);
        BlockPos p = t == null ? BlockPos.ZERO : t.block();
        return new Result(v.getId(), status, p.getX(), p.getY(), p.getZ(), (int) AerialRocketsAddon.CONFIG.coordinateMaxRange);
    }

    /**
     * Any pending launch is invalidated first and the server cache entry dropped; then every pod's
     * HomingCoordinate is replaced, or removed when target is null, and the inventory is marked
     * changed.
     */
    private static void store(InventoryVehicleEntity v, Target target) {
        CoordinateLaunch.invalidate(v);
        CACHE.on(false).remove(v);
        for (var s : v.getInventoryDescription().getSlots("weapon")) {
            var stack = v.getItem(s.index());
            if (!stack.is(AerialRocketsAddon.COORDINATE_MISSILE_PODS.get())) continue;
            var data = readTag(stack);
            data.remove("HomingCoordinate");
            if (target != null) {
                var t = new CompoundTag();
                t.putInt("X", target.block().getX());
                t.putInt("Y", target.block().getY());
                t.putInt("Z", target.block().getZ());
                t.putString("Dimension", target.dimension());
                data.put("HomingCoordinate", t);
            }
            // readTag returns a copy, so the edited tag only reaches the stack by setting a new
            // CustomData.
            writeTag(stack, data);
        }
        v.getInventory().setChanged();
    }

    private static CompoundTag readTag(ItemStack s) {
        return s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    private static void writeTag(ItemStack s, CompoundTag t) {
        s.set(DataComponents.CUSTOM_DATA, CustomData.of(t));
    }

    /**
     * Any code with no case, including negative or unknown values, gets the generic text.
     */
    public static String message(int status) {
        return switch (status) {
            case STATUS_ACCEPTED -> "Target saved — fly into range to launch";
            case STATUS_EMPTY -> "No coordinate target set";
            case STATUS_OUT_OF_RANGE -> "Target is outside launch range";
            case STATUS_OUTSIDE -> "Coordinates are outside world bounds";
            case STATUS_WRONG_DIMENSION -> "Coordinate strikes are Overworld only";
            case STATUS_CHUNK_LOADING_DISABLED -> "Server missile chunk loading is disabled";
            case STATUS_TOO_CLOSE -> "Target is too close for the flight profile";
            case STATUS_RATE_LIMITED -> "Wait a moment before another request";
            case STATUS_INVALID -> "Only the pilot with an installed pod can launch";
            case STATUS_LIMIT_REACHED -> "Active coordinate missile limit reached";
            case STATUS_ARMED -> "Ready. Confirm to launch one missile.";
            case STATUS_LAUNCH_STARTED -> "Missile launched";
            case STATUS_COOLDOWN -> "Launcher cooling down";
            case STATUS_EXPIRED -> "Confirmation expired or was already used";
            case STATUS_NO_MISSILE -> "No coordinate missile ammunition available";
            case STATUS_TARGET_CHANGED -> "Target or pod changed. Confirm again.";
            case STATUS_LAUNCH_ON_GROUND -> "Take off before launching a coordinate missile";
            case STATUS_BLOCKED -> "Target is beneath an obstruction";
            default -> "Invalid coordinate request";
        };
    }

    /**
     * Together these cover 0 through 17, each used once, though they are not declared in numeric
     * order; they travel as VarInts in Result.
     */
    public static final int STATUS_ACCEPTED = 0, STATUS_EMPTY = 1, STATUS_OUT_OF_RANGE = 2, STATUS_OUTSIDE = 3,
            STATUS_WRONG_DIMENSION = 4, STATUS_CHUNK_LOADING_DISABLED = 5, STATUS_TOO_CLOSE = 6,
            STATUS_RATE_LIMITED = 7, STATUS_INVALID = 8, STATUS_ARMED = 11,
            STATUS_EXPIRED = 12, STATUS_NO_MISSILE = 13, STATUS_LAUNCH_STARTED = 14, STATUS_COOLDOWN = 15,
            STATUS_LAUNCH_ON_GROUND = 17, STATUS_LIMIT_REACHED = 10, STATUS_BLOCKED = 9, STATUS_TARGET_CHANGED = 16;
}
