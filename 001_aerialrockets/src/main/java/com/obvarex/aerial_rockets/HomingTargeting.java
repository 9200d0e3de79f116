/*
 * Finds, ranks and re-checks homing-missile targets for a vehicle. candidates queries entities
 * near the vehicle, keeps those inside the seeker envelope (profile rules, a 4-block minimum
 * distance, lock range and field of view), then drops any without line of sight and sorts the rest
 * by a weighted score in which aim dominates. findTarget and cycleTarget choose from that list.
 * Signal quality multiplies distance, aim, signature and motion-stability factors, and the
 * tracking variants use a wider cone and a longer range, so a held lock can outlast the conditions
 * needed to acquire it. Line-of-sight results are cached per level and per game tick under a lock
 * on a shared map.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.VehicleEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class HomingTargeting {
    /**
     * Per-level cache of ray-trace results. Weak keys let an unloaded Level be collected, and
     * every access is synchronized on this map in hasLineOfSight.
     */
    private static final Map<Level, VisibilityCache> VISIBILITY = new WeakHashMap<>();
    public static final TagKey<EntityType<?>> TARGET_EXCLUSIONS = TagKey.create(
            Registries.ENTITY_TYPE,
            AerialRocketsAddon.id("missile_target_exclusions")
    );
    public static final TagKey<EntityType<?>> GROUND_TARGET_INCLUSIONS = TagKey.create(
            Registries.ENTITY_TYPE,
            AerialRocketsAddon.id("ground_missile_targets")
    );
    public static final TagKey<EntityType<?>> GENERAL_TARGET_INCLUSIONS = TagKey.create(
            Registries.ENTITY_TYPE,
            AerialRocketsAddon.id("general_entity_targets")
    );
    public static final TagKey<EntityType<?>> AIRCRAFT_TARGET_INCLUSIONS = TagKey.create(
            Registries.ENTITY_TYPE,
            AerialRocketsAddon.id("aircraft_targets")
    );

    private HomingTargeting() {
    }

    /**
     * Returns the best-scored candidate, or null when nothing qualifies.
     */
    public static Entity findTarget(VehicleEntity source, MissileProfile profile) {
        List<Entity> targets = candidates(source, profile);

        return targets.isEmpty() ? null : targets.getFirst();
    }

    /**
     * Steps one place through the score-ordered list and wraps with floorMod. Any negative
     * direction steps back, and zero or positive steps forward. If current is absent from the
     * list, for example lost or null, the best candidate is returned instead. Because the list is
     * rebuilt on every call, the order can shift between calls. Example with 3 targets: current at
     * index 0 and direction -1 gives floorMod(-1, 3) = 2, the last target.
     */
    public static Entity cycleTarget(VehicleEntity source, MissileProfile profile, Entity current, int direction) {
        List<Entity> targets = candidates(source, profile);

        if (targets.isEmpty()) {
            return null;
        }

        int currentIndex = targets.indexOf(current);

        if (currentIndex < 0) {
            return targets.getFirst();
        }

        return targets.get(Math.floorMod(currentIndex + (direction < 0 ? -1 : 1), targets.size()));
    }

    /**
     * Lower scores rank first. Aim is weighted 1800, signal quality 420 and range fraction 60, so
     * being off the nose outweighs everything else. Example: aim 0.9, quality 0.5, distance 50
     * with range 100 gives 0.1*1800 + 0.5*420 + 0.5*60 = 180 + 210 + 30 = 420.
     */
    public static List<Entity> candidates(VehicleEntity source, MissileProfile profile) {
        double range = lockRange(profile);
        // The query box is axis-aligned, so its corners reach past the range. The envelope
        // predicate trims the result back to the distance sphere and the field-of-view cone.
        List<Entity> nearby = source.level().getEntities(
                source,
                source.getBoundingBox().inflate(range),
                candidate -> isWithinSeekerEnvelope(source, candidate, profile)
        );

        List<TargetCandidate> scored = new ArrayList<>(nearby.size());

        for (Entity target : nearby) {
            // Ray traces run only for entities that already passed the envelope filter.
            if (!hasLineOfSight(source, target)) {
                continue;
            }

            double quality = visibleSignalQuality(source, target, profile);
            double aim = aimQuality(source, target, profile);
            double distance = Math.sqrt(source.distanceToSqr(target));
            double score = (1.0 - aim) * 1800.0
                    + (1.0 - quality) * 420.0
                    + (distance / lockRange(profile)) * 60.0;
            scored.add(new TargetCandidate(target, score));
        }

        scored.sort(Comparator.comparingDouble(TargetCandidate::score));

        return scored.stream().map(TargetCandidate::target).toList();
    }

    /**
     * Acquisition test: the strict envelope plus a clear line of sight.
     */
    public static boolean isTargetEligible(VehicleEntity source, Entity target, MissileProfile profile) {
        return isWithinSeekerEnvelope(source, target, profile)
                && hasLineOfSight(source, target);
    }

    public static boolean isTargetCategoryValid(VehicleEntity source, Entity target, MissileProfile profile) {
        return matchesTargetProfile(source, target, profile);
    }

    /**
     * Retention test for a target that is already locked. It uses the wider tracking cone, needs
     * its aim quality to be strictly positive, and also needs line of sight.
     */
    public static boolean isTargetTrackable(VehicleEntity source, Entity target, MissileProfile profile) {
        return isTargetRetainable(source, target, profile)
                && trackingAimQuality(source, target, profile) > 0.0
                && hasLineOfSight(source, target);
    }

    public static boolean isWithinSeekerEnvelope(VehicleEntity source, Entity target, MissileProfile profile) {
        if (!matchesTargetProfile(source, target, profile)) {
            return false;
        }

        double distanceSquared = source.distanceToSqr(target);
        double range = lockRange(profile);

        // 16.0 is 4 squared, so targets closer than 4 blocks are refused. Targets beyond the lock
        // range, or on or outside the half-angle cone (aim quality 0), are refused too.
        return !(distanceSquared < 16.0 || distanceSquared > range * range) && !(aimQuality(source, target, profile) <= 0.0);
    }

    /**
     * Allows 8% more than the lock range and checks only the forward hemisphere. It has no minimum
     * distance and no cone, unlike isWithinSeekerEnvelope.
     */
    public static boolean isTargetRetainable(VehicleEntity source, Entity target, MissileProfile profile) {
        if (!matchesTargetProfile(source, target, profile)) {
            return false;
        }

        double retainedRange = lockRange(profile) * 1.08;

        if (source.distanceToSqr(target) > retainedRange * retainedRange) {
            return false;
        }

        return isInForwardHemisphere(source, target);
    }

    /**
     * Adds the line-of-sight requirement that visibleSignalQuality does not check itself.
     */
    public static double signalQuality(VehicleEntity source, Entity target, MissileProfile profile) {
        return isTargetEligible(source, target, profile)
                ? visibleSignalQuality(source, target, profile)
                : 0.0;
    }

    /**
     * Assumes visibility has been settled by the caller, as candidates does. Stability scales the
     * product by between 0.72 and 1.0.
     */
    public static double visibleSignalQuality(VehicleEntity source, Entity target, MissileProfile profile) {
        if (!isWithinSeekerEnvelope(source, target, profile)) {
            return 0.0;
        }

        double distanceFactor = distanceFactor(source, target, profile);
        double angleFactor = aimQuality(source, target, profile);
        double stability = trackingStability(source, target);
        double signature = seekerSignature(source, target, profile);

        return clamp(distanceFactor * angleFactor * signature * (0.72 + stability * 0.28), 0.0, 1.0);
    }

    /**
     * Same formula as visibleSignalQuality, but gated by the retention test and using the wider
     * tracking cone for the angle factor.
     */
    public static double trackingSignalQuality(VehicleEntity source, Entity target, MissileProfile profile) {
        if (!isTargetTrackable(source, target, profile)) {
            return 0.0;
        }

        double distanceFactor = distanceFactor(source, target, profile);
        double angleFactor = trackingAimQuality(source, target, profile);
        double stability = trackingStability(source, target);
        double signature = seekerSignature(source, target, profile);

        return clamp(distanceFactor * angleFactor * signature * (0.72 + stability * 0.28), 0.0, 1.0);
    }

    /**
     * Uses the square root of the remaining range fraction, mapped into 0.2..1.0. Example with
     * range 100 and distance 75: factor 0.25, square root 0.5, result 0.2 + 0.4 = 0.6. At or
     * beyond the range the result stays at 0.2.
     */
    private static double distanceFactor(VehicleEntity source, Entity target, MissileProfile profile) {
        double distance = Math.sqrt(source.distanceToSqr(target));
        double factor = clamp(1.0 - (distance / lockRange(profile)), 0.0, 1.0);

        return 0.20 + 0.80 * Math.sqrt(factor);
    }

    /**
     * The key puts the source id in the high 32 bits and the target id in the low 32. The mask
     * stops a negative target id from sign-extending over the source bits. The key has a
     * direction, so (A,B) and (B,A) are cached separately. Entries last for one game tick, because
     * the map is cleared whenever the tick changes.
     */
    public static boolean hasLineOfSight(Entity source, Entity target) {
        if (source.level() != target.level()) {
            return false;
        }

        long tick = source.level().getGameTime();
        long key = ((long) source.getId() << 32) ^ (target.getId() & 0xFFFFFFFFL);

        synchronized (VISIBILITY) {
            VisibilityCache cache = VISIBILITY.computeIfAbsent(source.level(), ignored -> new VisibilityCache());

            if (cache.tick != tick) {
                cache.tick = tick;
                cache.results.clear();
            }

            Boolean cached = cache.results.get(key);

            if (cached != null) {
                return cached;
            }

            boolean visible = traceLineOfSight(source, target);

            cache.results.put(key, visible);

            return visible;
        }
    }

    /**
     * Reports visible as soon as any ray, from any start to any of five sample points, misses all
     * block colliders. Fluids are ignored. Living entities and countermeasures get offsets scaled
     * inside their box. Other targets get minimum offsets that can reach past a small box, for
     * example a top sample at least 0.8 above the centre.
     */
    private static boolean traceLineOfSight(Entity source, Entity target) {
        AABB sourceBox = source.getBoundingBox();
        AABB targetBox = target.getBoundingBox();
        Vec3 start = sourceBox.getCenter();
        Vec3 center = targetBox.getCenter();
        boolean boundedSamples = target instanceof LivingEntity || target instanceof CountermeasureEntity;
        double verticalSample = boundedSamples
                ? targetBox.getYsize() * 0.25
                : Math.max(0.40, targetBox.getYsize() * 0.55);
        double modelTopSample = boundedSamples
                ? targetBox.getYsize() * 0.45
                : Math.max(0.80, targetBox.getYsize() * 0.90);
        double lateralSample = boundedSamples
                ? Math.min(targetBox.getXsize(), targetBox.getZsize()) * 0.35
                : Math.max(0.35, targetBox.getXsize() * 0.65);
        Vec3 horizontal = center.subtract(start).multiply(1.0, 0.0, 1.0);
        // The lateral offset runs perpendicular to the horizontal bearing. When the target is
        // almost straight above or below, that bearing is near zero, so the world X axis is used
        // instead.
        Vec3 lateral = horizontal.lengthSqr() < 0.0001
                ? new Vec3(lateralSample, 0.0, 0.0)
                : new Vec3(-horizontal.z, 0.0, horizontal.x).normalize().scale(lateralSample);
        Vec3[] samples = new Vec3[] {
                center,
                center.add(0.0, verticalSample, 0.0),
                center.add(0.0, modelTopSample, 0.0),
                center.add(lateral).add(0.0, verticalSample * 0.55, 0.0),
                center.subtract(lateral).add(0.0, verticalSample * 0.55, 0.0)
        };
        Vec3 elevatedStart = start.add(0.0, Math.max(0.35, sourceBox.getYsize() * 0.28), 0.0);
        // Rockets trace only from their centre. Other sources also try a start raised by at least
        // 0.35.
        Vec3[] rayStarts = source instanceof RocketEntity
                ? new Vec3[] { start }
                : new Vec3[] { start, elevatedStart };

        for (Vec3 rayStart : rayStarts) {
            for (Vec3 end : samples) {
                HitResult hit = source.level().clip(new ClipContext(
                        rayStart,
                        end,
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        source
                ));

                if (hit.getType() == HitResult.Type.MISS) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * NONE shares the infrared range even though its signature is always 0.
     */
    public static double lockRange(MissileProfile profile) {
        return switch (profile.targetingProfile()) {
            case AIRCRAFT_ONLY, NONE -> AerialRocketsAddon.CONFIG.infraredLockRange;
            case GENERAL_ENTITY, PLAYER_ONLY -> AerialRocketsAddon.CONFIG.entityLockRange();
        };
    }

    private static double aimQuality(VehicleEntity source, Entity target, MissileProfile profile) {
        double fullAngle = profile.targetingProfile() == TargetingProfile.GENERAL_ENTITY
                || profile.targetingProfile() == TargetingProfile.PLAYER_ONLY
                ? AerialRocketsAddon.CONFIG.entityFieldOfViewDegrees()
                : AerialRocketsAddon.CONFIG.homingFieldOfViewDegrees;
        return aimQuality(source, target, fullAngle * 0.5);
    }

    public static boolean isInForwardHemisphere(VehicleEntity source, Entity target) {
        return vehicleAimDot(source, target) > 0.0;
    }

    private static double trackingAimQuality(VehicleEntity source, Entity target, MissileProfile profile) {
        double fullAngle = profile.targetingProfile() == TargetingProfile.GENERAL_ENTITY
                || profile.targetingProfile() == TargetingProfile.PLAYER_ONLY
                ? AerialRocketsAddon.CONFIG.entityFieldOfViewDegrees()
                : AerialRocketsAddon.CONFIG.homingFieldOfViewDegrees;
        // Widens the half-angle by 20 degrees, capped at 86 so the cone stays in front. Example: a
        // 30-degree field of view gives 15 + 20 = 35 degrees.
        double trackingAngle = Math.min(86.0, fullAngle * 0.5 + 20.0);

        return aimQuality(source, target, trackingAngle);
    }

    /**
     * Maps the dot product linearly from the cone edge (0) to dead ahead (1). Example: a 60-degree
     * half-angle gives minimumDot 0.5, and a dot of 0.75 then yields 0.5. The 1e-3 floor keeps a
     * zero-degree cone from dividing by zero.
     */
    private static double aimQuality(VehicleEntity source, Entity target, double halfAngleDegrees) {
        double dot = vehicleAimDot(source, target);
        double minimumDot = Math.cos(Math.toRadians(halfAngleDegrees));

        return clamp((dot - minimumDot) / Math.max(1e-3, 1.0 - minimumDot), 0.0, 1.0);
    }

    private static double vehicleAimDot(VehicleEntity source, Entity target) {
        org.joml.Vector3f rawForward = source.getForwardDirection();
        Vec3 vehicleForward = new Vec3(
                rawForward.x(),
                rawForward.y(),
                rawForward.z()
        ).normalize();
        Vec3 toTarget = target.getBoundingBox().getCenter().subtract(source.getBoundingBox().getCenter());

        // Coincident centres return -1, which counts as behind and fails every aim test.
        return toTarget.lengthSqr() < 1e-4 ? -1.0 : vehicleForward.dot(toTarget.normalize());
    }

    public static double seekerSignature(Entity source, Entity target, MissileProfile profile) {
        return switch (profile.targetingProfile()) {
            case AIRCRAFT_ONLY -> aircraftSignature(source, target);
            case GENERAL_ENTITY -> generalEntitySignature(target);
            case PLAYER_ONLY -> playerSignature(target);
            case NONE -> 0.0;
        };
    }

    /**
     * Collects facts about the target and leaves the accept or reject decision to
     * TargetingProfileRules.accepts. The "own vehicle" fact is true when the target is carried by
     * this vehicle or is one of its passengers.
     */
    private static boolean matchesTargetProfile(VehicleEntity source, Entity target, MissileProfile profile) {
        boolean player = target instanceof Player;
        boolean explicitlyIncluded = target.getType().is(GENERAL_TARGET_INCLUSIONS)
                || target.getType().is(GROUND_TARGET_INCLUSIONS);
        TargetingProfileRules.TargetFacts facts = new TargetingProfileRules.TargetFacts(
                player,
                isAircraft(target),
                target instanceof LivingEntity,
                target instanceof ArmorStand
                        || target instanceof HangingEntity
                        || target instanceof Display
                        || target instanceof Interaction,
                explicitlyIncluded,
                isRidingAircraft(target),
                player && ((Player) target).isSpectator(),
                player && ((Player) target).isCreative(),
                isBaseInvalid(source, target),
                target.getRootVehicle() == source || source.getPassengers().contains(target),
                isFriendly(source, target),
                AerialRocketsAddon.CONFIG.friendlyFire
        );

        return TargetingProfileRules.accepts(profile.targetingProfile(), facts);
    }

    private static boolean isAircraft(Entity target) {
        return target instanceof VehicleEntity || target.getType().is(AIRCRAFT_TARGET_INCLUSIONS);
    }

    /**
     * Walks the whole chain of vehicles, so an aircraft anywhere up the stack counts.
     */
    private static boolean isRidingAircraft(Entity target) {
        for (Entity vehicle = target.getVehicle(); vehicle != null; vehicle = vehicle.getVehicle()) {
            if (isAircraft(vehicle)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isBaseInvalid(VehicleEntity source, Entity target) {
        return target == source
                || source.level() != target.level()
                || target.isRemoved()
                || !target.isAlive()
                || target.isInvisible()
                || target instanceof ItemEntity
                || target instanceof ExperienceOrb
                || target instanceof Projectile
                || target.getType().is(TARGET_EXCLUSIONS);
    }

    /**
     * Treats the target as friendly if it is allied to the vehicle, is the controlling passenger,
     * or is allied to that passenger.
     */
    private static boolean isFriendly(VehicleEntity source, Entity target) {
        if (source.isAlliedTo(target)) {
            return true;
        }

        Entity pilot = source.getControllingPassenger();

        return pilot != null && (pilot == target || pilot.isAlliedTo(target));
    }

    /**
     * Compares the bearing now with the bearing after one tick of relative motion. The result is
     * 1.0 for a constant bearing and falls linearly to 0 at a 4.5-degree change, so a 2.25-degree
     * change gives 0.5. Coincident centres give 1. If the next step would make them coincide, the
     * result is 0.
     */
    private static double trackingStability(VehicleEntity source, Entity target) {
        Vec3 relativePosition = target.getBoundingBox().getCenter().subtract(source.getBoundingBox().getCenter());

        if (relativePosition.lengthSqr() < 1e-4) {
            return 1.0;
        }

        Vec3 nextRelative = relativePosition.add(target.getDeltaMovement().subtract(source.getDeltaMovement()));

        if (nextRelative.lengthSqr() < 1e-4) {
            return 0.0;
        }

        double directionChange = Math.acos(clamp(
                relativePosition.normalize().dot(nextRelative.normalize()),
                -1.0,
                1.0
        ));

        return clamp(1.0 - directionChange / Math.toRadians(4.5), 0.0, 1.0);
    }

    /**
     * Size saturates at 3.5 blocks and speed at 1.4 blocks per tick. For vehicles, rearAspect is 1
     * when the source sits directly behind the target's nose direction and 0 when it is dead
     * ahead, so vehicles score 0.48..1.0 and other aircraft 0.64..1.0.
     */
    private static double aircraftSignature(Entity source, Entity target) {
        double size = Math.max(target.getBbWidth(), target.getBbHeight());
        double sizeFactor = clamp(size / 3.5, 0.0, 1.0);
        double motionFactor = clamp(target.getDeltaMovement().length() / 1.4, 0.0, 1.0);

        if (target instanceof VehicleEntity vehicle) {
            org.joml.Vector3f targetForwardRaw = vehicle.getForwardDirection();
            Vec3 targetForward = new Vec3(
                    targetForwardRaw.x(),
                    targetForwardRaw.y(),
                    targetForwardRaw.z()
            ).normalize();
            Vec3 targetToSource = source.position().subtract(target.position()).normalize();
            double rearAspect = clamp((1.0 - targetForward.dot(targetToSource)) * 0.5, 0.0, 1.0);

            return 0.48 + sizeFactor * 0.16 + motionFactor * 0.14 + rearAspect * 0.22;
        }

        return 0.64 + sizeFactor * 0.22 + motionFactor * 0.14;
    }

    /**
     * Size saturates at 2.5 blocks, giving 0.72..0.94.
     */
    private static double generalEntitySignature(Entity target) {
        double size = Math.max(target.getBbWidth(), target.getBbHeight());
        double sizeFactor = clamp(size / 2.5, 0.0, 1.0);

        return 0.72 + sizeFactor * 0.22;
    }

    /**
     * Only horizontal speed counts, saturating at 0.32 blocks per tick, giving 0.78..0.94.
     */
    private static double playerSignature(Entity target) {
        double movement = clamp(target.getDeltaMovement().horizontalDistance() / 0.32, 0.0, 1.0);

        return 0.78 + movement * 0.16;
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    private static final class VisibilityCache {
        /**
         * Starting at Long.MIN_VALUE makes the first lookup reset the cache to the current tick.
         */
        private long tick = Long.MIN_VALUE;
        private final Map<Long, Boolean> results = new java.util.HashMap<>();
    }

    private record TargetCandidate(Entity target, double score) {
    }
}
