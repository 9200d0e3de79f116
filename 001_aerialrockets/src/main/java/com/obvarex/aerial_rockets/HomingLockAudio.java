/*
 * Plays client-side audio cues for three situations: the player's own missile lock, an incoming
 * missile threat, and an enemy tracking the player's aircraft. Each situation has its own timer
 * and phase in shared static fields. Every update call first goes through activate, which resets
 * all of them when the vehicle changes, so cues start fresh after switching aircraft. A cue sounds
 * when its phase changes or when its repeat interval, counted in vehicle ticks, has passed.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.VehicleEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;

public final class HomingLockAudio {
	private static VehicleEntity activeVehicle;
	private static HomingLockManager.LockPhase previousPhase = HomingLockManager.LockPhase.SEARCHING;
	/**
	 * Long.MIN_VALUE means nothing has played yet. The code checks for it explicitly because tick
	 * minus this value would overflow.
	 */
	private static long lastAudioTick = Long.MIN_VALUE;
	private static long lastWarningTick = Long.MIN_VALUE;
	private static long lastTrackingWarningTick = Long.MIN_VALUE;
	private static HomingLockManager.LockPhase previousTrackingPhase = HomingLockManager.LockPhase.SEARCHING;

	private HomingLockAudio() {
	}

	public static void update(VehicleEntity vehicle, HomingLockManager.LockSnapshot lock) {
		long tick = vehicle.tickCount;
		activate(vehicle);
		if (lock.target() == null) {
			previousPhase = HomingLockManager.LockPhase.SEARCHING;
			return;
		}

		int cadence = switch (lock.phase()) {
			case ACQUIRING -> 18;
			// Tracking beeps speed up as progress grows. Progress 0 gives 15 ticks, 0.5 gives 15 -
			// round(3.5) = 11, and 1.0 hits the floor of 8.
			case TRACKING -> Math.max(8, 15 - Math.round(lock.progress() * 7.0f));
			case LOCKED -> 12;
			// Any other phase never repeats on a timer. It plays only on a phase change or when
			// nothing has played yet.
			default -> Integer.MAX_VALUE;
		};
		boolean phaseChanged = lock.phase() != previousPhase;
		boolean cadenceElapsed = lastAudioTick == Long.MIN_VALUE || tick - lastAudioTick >= cadence;
		if (phaseChanged || cadenceElapsed) {
			if (lock.phase() == HomingLockManager.LockPhase.LOCKED) {
				play(AerialRocketsAddon.LOCK_TONE.get(), 0.34f, 1.12f);
			} else {
				// Pitch rises from 0.78 at zero progress to 1.12 at full progress.
				float pitch = 0.78f + lock.progress() * 0.34f;
				play(AerialRocketsAddon.LOCK_BEEP.get(), 0.44f, pitch);
			}
			lastAudioTick = tick;
		}
		previousPhase = lock.phase();
	}

	public static void updateWarning(VehicleEntity vehicle, IncomingMissileTracker.Threat threat) {
		activate(vehicle);
		if (threat == null) {
			// Clearing the tick means the next threat sounds immediately instead of waiting out an
			// old interval.
			lastWarningTick = Long.MIN_VALUE;
			return;
		}
		long tick = vehicle.tickCount;
		// With under two seconds to impact, the warning repeats twice as often (every 7 ticks) and
		// at a higher pitch.
		boolean urgent = threat.timeToImpactSeconds() < 2.0;
		int interval = urgent ? 7 : 14;
		if (lastWarningTick == Long.MIN_VALUE || tick - lastWarningTick >= interval) {
			play(AerialRocketsAddon.MISSILE_WARNING.get(), 0.68f, urgent ? 1.24f : 0.90f);
			lastWarningTick = tick;
		}
	}

	public static void updateTrackingWarning(VehicleEntity vehicle, TargetLockWarning.Warning warning) {
		activate(vehicle);
		if (warning == null) {
			previousTrackingPhase = HomingLockManager.LockPhase.SEARCHING;
			return;
		}
		long tick = vehicle.tickCount;
		boolean changed = warning.phase() != previousTrackingPhase;
		// A LOCKED warning repeats every 18 ticks, any other phase every 34, and a phase change
		// plays at once.
		int interval = warning.phase() == HomingLockManager.LockPhase.LOCKED ? 18 : 34;
		if (changed || lastTrackingWarningTick == Long.MIN_VALUE || tick - lastTrackingWarningTick >= interval) {
			float pitch = warning.phase() == HomingLockManager.LockPhase.LOCKED ? 1.18f : 0.82f;
			play(AerialRocketsAddon.TRACKING_WARNING.get(), 0.54f, pitch);
			lastTrackingWarningTick = tick;
		}
		previousTrackingPhase = warning.phase();
	}

	private static void activate(VehicleEntity vehicle) {
		if (activeVehicle == vehicle) {
			return;
		}
		activeVehicle = vehicle;
		previousPhase = HomingLockManager.LockPhase.SEARCHING;
		lastAudioTick = Long.MIN_VALUE;
		lastWarningTick = Long.MIN_VALUE;
		lastTrackingWarningTick = Long.MIN_VALUE;
		previousTrackingPhase = HomingLockManager.LockPhase.SEARCHING;
	}

	private static void play(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
		// forUI takes pitch before volume, the reverse of this method's parameter order.
		// The cue volume chosen on the help screen scales every tone.
		Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume * HomingClientPreferences.get().cueVolume));
	}
}
