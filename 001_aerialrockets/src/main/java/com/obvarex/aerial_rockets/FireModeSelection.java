/*
 * Tracks the chosen rocket fire mode for each vehicle, with client and server values kept apart by
 * a side-scoped cache. A vehicle with no stored mode reads as SINGLE, and setting null also stores
 * SINGLE.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.InventoryVehicleEntity;

public final class FireModeSelection {
	private static final SideScopedCache<InventoryVehicleEntity, FireMode> MODES = new SideScopedCache<>();

	private FireModeSelection() {
	}

	public static synchronized FireMode current(InventoryVehicleEntity vehicle) {
		return MODES.on(vehicle.level().isClientSide()).getOrDefault(vehicle, FireMode.SINGLE);
	}

	public static synchronized FireMode cycle(InventoryVehicleEntity vehicle) {
		FireMode[] modes = FireMode.values();
		// Steps through the modes in declaration order and wraps around: RIPPLE's ordinal 2 + 1 =
		// 3, and 3 % 3 = 0, which gives SINGLE.
		FireMode next = modes[(current(vehicle).ordinal() + 1) % modes.length];
		MODES.on(vehicle.level().isClientSide()).put(vehicle, next);
		return next;
	}

	public static synchronized void set(InventoryVehicleEntity vehicle, FireMode mode) {
		MODES.on(vehicle.level().isClientSide()).put(vehicle, mode == null ? FireMode.SINGLE : mode);
	}

	public enum FireMode {
		SINGLE("SGL"),
		PAIR("PAIR"),
		RIPPLE("RPL");

		private final String hudLabel;

		FireMode(String hudLabel) {
			this.hudLabel = hudLabel;
		}

		public String hudLabel() {
			return hudLabel;
		}

		/**
		 * An out-of-range ordinal falls back to SINGLE instead of throwing.
		 */
		public static FireMode byOrdinal(int ordinal) {
			FireMode[] modes = values();
			return ordinal >= 0 && ordinal < modes.length ? modes[ordinal] : SINGLE;
		}
	}
}
