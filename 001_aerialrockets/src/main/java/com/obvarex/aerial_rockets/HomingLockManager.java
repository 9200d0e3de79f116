/*
 * Keeps a target lock for each vehicle and missile profile, with client and server states held in
 * separate weak maps chosen by the level's side. update advances at most once per vehicle tick. It
 * picks a candidate from the pilot's request, the current target or a fresh search, counts ticks
 * out of view, and raises or lowers a quality value. snapshot then turns that quality into a phase
 * and a launch progress. On the client, a server snapshot from acceptServerSnapshot takes
 * precedence for up to ten ticks before local computation resumes.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.VehicleEntity;

import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.world.entity.Entity;

public final class HomingLockManager {
	private static final Map<VehicleEntity, EnumMap<MissileProfile, LockState>> CLIENT_LOCKS = new WeakHashMap<>();
	private static final Map<VehicleEntity, EnumMap<MissileProfile, LockState>> SERVER_LOCKS = new WeakHashMap<>();

	private HomingLockManager() {
	}

	public static synchronized LockSnapshot update(VehicleEntity source, MissileProfile profile) {
		LockState state = state(source, profile);
		int sourceAge = source.tickCount;
		// A server snapshot at most 10 ticks old is returned unchanged. An older one is discarded
		// so the client computes locally again.
		if (source.level().isClientSide() && state.authoritativeAge != Integer.MIN_VALUE) {
			if (sourceAge - state.authoritativeAge <= 10) {
				return authoritativeSnapshot(state, profile);
			}
			state.authoritativeAge = Integer.MIN_VALUE;
		}
		// A second call in the same tick returns the cached result, so quality never gains twice
		// per tick.
		if (state.lastSourceAge == sourceAge) {
			return snapshot(state, profile);
		}
		state.lastSourceAge = sourceAge;
		Entity previousTarget = state.target;
		Entity candidate = previousTarget;
		// A pilot request replaces the current target only if it is eligible. The request is
		// cleared every tick whether or not it is used.
		if (state.requestedTarget != null && state.requestedTarget != previousTarget && HomingTargeting.isTargetEligible(source, state.requestedTarget, profile)) {
			candidate = state.requestedTarget;
		}
		state.requestedTarget = null;
		if (candidate != null && !HomingTargeting.isTargetRetainable(source, candidate, profile)) {
			candidate = null;
		}
		if (candidate == null) {
			candidate = HomingTargeting.findTarget(source, profile);
		}

		boolean continuingTrack = candidate != null && candidate == previousTarget;
		// A continuing track must pass isTargetTrackable, while a new candidate must pass
		// isTargetEligible.
		boolean visible = candidate != null && (continuingTrack ? HomingTargeting.isTargetTrackable(source, candidate, profile) : HomingTargeting.isTargetEligible(source, candidate, profile));
		if (visible) {
			if (state.invisibleTicks > 0) {
				// When a target comes back into view after a gap, quality recovers to at least the
				// last visible quality times the retention factor. For example, 0.8 with retention
				// 0.5 restores 0.4.
				state.quality = Math.max(state.quality, state.lastVisibleQuality * (float) AerialRocketsAddon.CONFIG.lockReacquireRetention);
			}
			state.invisibleTicks = 0;
		} else if (candidate != null) {
			state.invisibleTicks++;
			// Once the grace period is exceeded, the search result replaces the hidden target and
			// is treated as visible without a further check.
			if (state.invisibleTicks > AerialRocketsAddon.CONFIG.lockVisibilityGraceTicks) {
				Entity replacement = HomingTargeting.findTarget(source, profile);
				candidate = replacement;
				continuingTrack = candidate != null && candidate == previousTarget;
				visible = candidate != null;
				state.invisibleTicks = 0;
			}
		} else {
			state.invisibleTicks = 0;
		}
		// Switching targets restarts quality from zero.
		if (candidate != previousTarget) {
			state.target = candidate;
			state.quality = 0.0f;
			state.lastVisibleQuality = state.quality;
		}
		if (candidate == null) {
			state.signal = 0.0f;
			state.quality = Math.max(0.0f, state.quality - (float) AerialRocketsAddon.CONFIG.lockDecayPerTick);
			if (state.quality <= 0.0f) {
				state.target = null;
			}
			return snapshot(state, profile);
		}

		state.signal = visible ? (float) (continuingTrack ? HomingTargeting.trackingSignalQuality(source, candidate, profile) : HomingTargeting.visibleSignalQuality(source, candidate, profile)) : 0.0f;
		if (!visible) {
			float decayFactor = state.invisibleTicks > AerialRocketsAddon.CONFIG.lockVisibilityGraceTicks ? 0.35f : 0.0f;
			state.quality = Math.max(0.0f, state.quality - (float) AerialRocketsAddon.CONFIG.lockDecayPerTick * decayFactor);
		} else {
			double baseGain = switch (profile.targetingProfile()) {
				case GENERAL_ENTITY, PLAYER_ONLY -> AerialRocketsAddon.CONFIG.entityLockGainPerTick();
				case AIRCRAFT_ONLY, NONE -> AerialRocketsAddon.CONFIG.lockGainPerTick;
			};
			// Gain ranges from 45% of the base at zero signal to 100% at full signal, with extra
			// bonuses above 0.30 quality and near the launch threshold. For example, with base
			// 0.02, signal 0.5, quality 0.4 and threshold 0.8: 0.02 × 0.725 × 1.12 = 0.01624,
			// since 0.4 is below 0.576 and misses the second bonus.
			double signalGain = baseGain * (0.45 + state.signal * 0.55);
			if (state.quality >= 0.30f) {
				signalGain *= 1.12;
			}
			if (state.quality >= AerialRocketsAddon.CONFIG.minimumLaunchQuality * 0.72) {
				signalGain *= 1.08;
			}
			state.quality = Math.min(1.0f, state.quality + (float) signalGain);
			state.lastVisibleQuality = state.quality;
		}
		return snapshot(state, profile);
	}

	public static synchronized void selectTarget(VehicleEntity source, Entity target) {
		for (MissileProfile profile : MissileProfile.values()) {
			if (!profile.guided()) {
				continue;
			}
			LockState state = state(source, profile);
			// An ineligible pick stores null and clears that profile's target. A changed target
			// caps quality at 0.12 rather than zeroing it.
			Entity acceptedTarget = target != null && HomingTargeting.isTargetEligible(source, target, profile) ? target : null;
			state.requestedTarget = acceptedTarget;
			// Dropping the server stamp makes the client react to the manual pick at once instead
			// of replaying a stale snapshot.
			state.authoritativeAge = Integer.MIN_VALUE;
			if (acceptedTarget != state.target) {
				state.target = acceptedTarget;
				state.quality = Math.min(state.quality, 0.12f);
				state.signal = 0.0f;
				state.invisibleTicks = 0;
			}
		}
	}

	public static synchronized Entity selectedTarget(VehicleEntity source, MissileProfile profile) {
		return state(source, profile).target;
	}

	public static synchronized void acceptServerSnapshot(VehicleEntity source, MissileProfile profile, Entity target, float quality, float signal, float progress, LockPhase phase) {
		// A snapshot naming a target the client cannot retain is stored as an empty SEARCHING
		// lock.
		if (target == null || !HomingTargeting.isTargetRetainable(source, target, profile)) {
			target = null;
			quality = 0.0f;
			signal = 0.0f;
			progress = 0.0f;
			phase = LockPhase.SEARCHING;
		}
		LockState state = state(source, profile);
		state.target = target;
		state.requestedTarget = target;
		state.quality = quality;
		state.signal = signal;
		state.authoritativeProgress = progress;
		state.authoritativePhase = phase;
		// Stamping both ages makes update serve this snapshot and skip local recomputation during
		// this tick.
		state.authoritativeAge = source.tickCount;
		state.lastSourceAge = source.tickCount;
	}

	public static synchronized void clear(VehicleEntity source) {
		lockMap(source).remove(source);
	}

	private static LockState state(VehicleEntity source, MissileProfile profile) {
		return lockMap(source).computeIfAbsent(source, ignored -> new EnumMap<>(MissileProfile.class)).computeIfAbsent(profile, (Function<MissileProfile, LockState>) ignored -> new LockState());
	}

	private static Map<VehicleEntity, EnumMap<MissileProfile, LockState>> lockMap(VehicleEntity source) {
		return source.level().isClientSide() ? CLIENT_LOCKS : SERVER_LOCKS;
	}

	private static LockSnapshot snapshot(LockState state, MissileProfile profile) {
		float launchThreshold = (float) AerialRocketsAddon.CONFIG.minimumLaunchQuality;
		// No target gives SEARCHING, quality below 0.30 gives ACQUIRING, and quality below the
		// launch threshold or a zero signal gives TRACKING; anything else is LOCKED. For example,
		// with threshold 0.8 and quality 0.6, the phase is TRACKING with progress 0.75.
		LockPhase phase = state.target == null ? LockPhase.SEARCHING : state.quality < 0.30f ? LockPhase.ACQUIRING : state.quality < launchThreshold || state.signal <= 0.0f ? LockPhase.TRACKING : LockPhase.LOCKED;
		float progress = Math.min(1.0f, state.quality / launchThreshold);
		return new LockSnapshot(state.target, state.quality, state.signal, progress, phase, profile);
	}

	private static LockSnapshot authoritativeSnapshot(LockState state, MissileProfile profile) {
		return new LockSnapshot(state.target, state.quality, state.signal, state.authoritativeProgress, state.authoritativePhase, profile);
	}

	public enum LockPhase {
		SEARCHING,
		ACQUIRING,
		TRACKING,
		LOCKED
	}

	public record LockSnapshot(Entity target, float quality, float signal, float progress, LockPhase phase, MissileProfile profile) {
		public boolean locked() {
			return phase == LockPhase.LOCKED && target != null;
		}
	}

	private static final class LockState {
		private Entity target;
		private Entity requestedTarget;
		private float quality;
		private float signal;
		/**
		 * MIN_VALUE here means never updated. For authoritativeAge it means no server snapshot is
		 * being held.
		 */
		private int lastSourceAge = Integer.MIN_VALUE;
		private float authoritativeProgress;
		private LockPhase authoritativePhase = LockPhase.SEARCHING;
		private int authoritativeAge = Integer.MIN_VALUE;
		private int invisibleTicks;
		private float lastVisibleQuality;
	}
}
