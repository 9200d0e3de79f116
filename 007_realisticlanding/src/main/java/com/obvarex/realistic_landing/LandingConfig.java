/*
 * Loads landing settings from a properties file under the config directory and writes the merged
 * result back. Stored values are laid over built-in defaults after older files are upgraded, and
 * retired keys are then dropped. The private constructor turns each property into a final, typed
 * field clamped to a range. A missing or unparsable value falls back to a per-field default, so
 * new settings need another call to load.
 */
package com.obvarex.realistic_landing;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

public final class LandingConfig {
	private static final int CURRENT_CONFIG_VERSION = 6;
	private static final Path PATH = Path.of("config", "realistic-landing.properties");

	public enum HudAnchor {
		TOP_LEFT("top_left"),
		TOP_RIGHT("top_right"),
		TOP_CENTER("top_center"),
		MIDDLE_LEFT("middle_left"),
		MIDDLE_RIGHT("middle_right"),
		BOTTOM_LEFT("bottom_left"),
		BOTTOM_RIGHT("bottom_right"),
		BOTTOM_CENTER("bottom_center");

		public final String serializedName;

		HudAnchor(String serializedName) {
			this.serializedName = serializedName;
		}

		/**
		 * Matching ignores case and surrounding spaces, and a null, empty or unknown name falls
		 * back to MIDDLE_LEFT, which is also the default anchor.
		 */
		static HudAnchor parse(String value) {
			String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
			for (HudAnchor candidate : values()) {
				if (candidate.serializedName.equals(normalized)) {
					return candidate;
				}
			}
			return MIDDLE_LEFT;
		}
	}

	public final boolean enabled;
	public final float minimumGroundThrottle;
	public final float approachHeight;
	public final float maximumFlareHeight;
	public final float decisionHeight;
	public final float airThrottleRetention;
	public final float brakingStrength;
	public final float goAroundThrottle;
	public final boolean hardLandingDamage;
	public final float damageMultiplier;
	public final boolean hudEnabled;
	public final int ratingDisplayTicks;
	public final HudAnchor hudAnchor;
	public final int hudOffsetX;
	public final int hudOffsetY;
	public final boolean engineSwitch;
	public final float idleThrottle;
	public final boolean practiceFeedback;

	private LandingConfig(Properties values) {
		this.enabled = bool(values, "enabled", true);
		this.minimumGroundThrottle = decimal(values, "minimum_ground_throttle", 0.30F, 0.05F, 1.0F);
		this.approachHeight = decimal(values, "approach_height", 16.0F, 8.0F, 32.0F);
		// The upper bound depends on approachHeight, so that field must be set first. With an
		// approach height of 8 the flare height is capped at 7, and the cap never drops below the
		// minimum of 2.
		this.maximumFlareHeight = decimal(values, "maximum_flare_height", 5.0F, 2.0F, Math.max(2.0F, approachHeight - 1.0F));
		this.decisionHeight = decimal(values, "decision_height", 3.0F, 2.0F, Math.max(2.0F, approachHeight));
		this.airThrottleRetention = decimal(values, "air_throttle_retention", 0.998F, 0.94F, 1.0F);
		this.brakingStrength = decimal(values, "braking_strength", 1.0F, 0.50F, 1.50F);
		this.goAroundThrottle = decimal(values, "go_around_throttle", 0.96F, 0.70F, 1.0F);
		this.hardLandingDamage = bool(values, "hard_landing_damage", false);
		this.damageMultiplier = decimal(values, "damage_multiplier", 1.0F, 0.0F, 4.0F);
		this.hudEnabled = bool(values, "hud_enabled", true);
		this.ratingDisplayTicks = integer(values, "rating_display_ticks", 140, 40, 300);
		this.hudAnchor = HudAnchor.parse(values.getProperty("hud_anchor", HudAnchor.MIDDLE_LEFT.serializedName));
		this.hudOffsetX = integer(values, "hud_offset_x", 9, 0, 500);
		this.hudOffsetY = integer(values, "hud_offset_y", 54, -500, 500);
		this.engineSwitch = bool(values, "engine_switch", true);
		this.idleThrottle = decimal(values, "idle_throttle", 0.10F, 0.02F, 0.30F);
		this.practiceFeedback = bool(values, "practice_feedback", true);
	}

	public static LandingConfig load() {
		// Defaults come first, so keys missing from the stored file keep their default values
		// after putAll.
		Properties values = defaults();
		try {
			Files.createDirectories(PATH.getParent());
			if (Files.isRegularFile(PATH)) {
				Properties stored = new Properties();
				try (Reader reader = Files.newBufferedReader(PATH)) {
					stored.load(reader);
				}
				// Migration runs on the stored properties alone, before merging, so it sees the
				// file's own config_version and not the current one supplied by the defaults.
				migrate(stored);
				values.putAll(stored);
			}
			// The version is stamped after migrating, so the written file is not migrated again on
			// the next load.
			values.setProperty("config_version", Integer.toString(CURRENT_CONFIG_VERSION));
			removeLegacyModes(values);
			// The merged result is written back on each load. This creates the file on the first
			// run and adds newly introduced keys to older files.
			write(values);
		} catch (IOException exception) {
			System.err.println("[Realistic Landing] Could not read or create " + PATH + ": " + exception.getMessage());
		}
		return new LandingConfig(values);
	}

	private static void migrate(Properties values) {
		// A missing or non-numeric version counts as 0 and runs every step, and a version above
		// the current one is clamped to it.
		int version = integer(values, "config_version", 0, 0, CURRENT_CONFIG_VERSION);
		if (version < 3) {
			// The old flare_height value carries over to maximum_flare_height, and
			// removeLegacyModes drops the old key later.
			String oldFlareHeight = values.getProperty("flare_height", "").trim();
			if (!oldFlareHeight.isEmpty()) {
				values.setProperty("maximum_flare_height", oldFlareHeight);
			}
			// Only an offset left at the former 42 moves to 54, and any other value stays.
			if ("42".equals(values.getProperty("hud_offset_y", "").trim())) {
				values.setProperty("hud_offset_y", "54");
			}
		}
		if (version < 4) {
			migrateDefaultDecimal(values, "decision_height", 7.0F, 3.0F);
			migrateDefaultDecimal(values, "go_around_throttle", 0.88F, 0.96F);
		}
	}

	private static void removeLegacyModes(Properties values) {
		values.remove("preset");
		values.remove("flare_height");
		values.remove("flare_strength");
		values.remove("pitch_smoothing");
		values.remove("rollout_retention");
		values.remove("flare_assist");
		values.remove("runway_stability");
		values.remove("surface_physics");
		values.remove("bounce_control");
		values.remove("payload_effects");
	}

	private static void write(Properties values) throws IOException {
		try (Writer writer = Files.newBufferedWriter(PATH)) {
			values.store(writer,
					"Realistic Landing 3.2.0\n" +
							"One authentic landing model: no difficulty or assistance modes.\n" +
							"Landing owns touchdown and rollout; 30% ground throttle returns for taxi.");
		}
	}

	private static Properties defaults() {
		Properties values = new Properties();
		values.setProperty("config_version", Integer.toString(CURRENT_CONFIG_VERSION));
		values.setProperty("enabled", "true");
		values.setProperty("minimum_ground_throttle", "0.30");
		values.setProperty("approach_height", "16.0");
		values.setProperty("maximum_flare_height", "5.0");
		values.setProperty("decision_height", "3.0");
		values.setProperty("air_throttle_retention", "0.998");
		values.setProperty("braking_strength", "1.00");
		values.setProperty("go_around_throttle", "0.96");
		values.setProperty("hard_landing_damage", "true");
		values.setProperty("damage_multiplier", "1.00");
		values.setProperty("hud_enabled", "true");
		values.setProperty("rating_display_ticks", "140");
		values.setProperty("hud_anchor", HudAnchor.MIDDLE_LEFT.serializedName);
		values.setProperty("hud_offset_x", "9");
		values.setProperty("hud_offset_y", "54");
		values.setProperty("engine_switch", "true");
		values.setProperty("idle_throttle", "0.10");
		values.setProperty("practice_feedback", "true");
		return values;
	}

	/**
	 * Replaces a stored value only when it equals the old default within 0.0001, so a chosen value
	 * is kept. For example, decision_height 7.0 becomes 3.0 while 6.5 stays. Missing keys and
	 * unparsable values are left as they are.
	 */
	private static void migrateDefaultDecimal(Properties values, String key, float oldDefault, float newDefault) {
		String stored = values.getProperty(key);
		if (stored == null) {
			return;
		}
		try {
			if (Math.abs(Float.parseFloat(stored.trim()) - oldDefault) < 0.0001F) {
				values.setProperty(key, Float.toString(newDefault));
			}
		} catch (NumberFormatException ignored) {
		}
	}

	private static boolean bool(Properties values, String key, boolean fallback) {
		String value = values.getProperty(key);
		// Only a case-insensitive "true" yields true, so any other present value, a typo included,
		// yields false and not the fallback.
		return value == null ? fallback : Boolean.parseBoolean(value.trim());
	}

	private static int integer(Properties values, String key, int fallback, int minimum, int maximum) {
		try {
			// Out-of-range numbers are clamped to the nearest bound, so rating_display_ticks 1000
			// becomes 300. Unparsable text, an empty value included, returns the fallback.
			return Math.max(minimum, Math.min(maximum, Integer.parseInt(values.getProperty(key, Integer.toString(fallback)).trim())));
		} catch (NumberFormatException ignored) {
			return fallback;
		}
	}

	private static float decimal(Properties values, String key, float fallback, float minimum, float maximum) {
		try {
			// Clamps the same way as integer, so braking_strength 2.0 becomes 1.50 and "abc"
			// becomes the fallback.
			return Math.max(minimum, Math.min(maximum, Float.parseFloat(values.getProperty(key, Float.toString(fallback)).trim())));
		} catch (NumberFormatException ignored) {
			return fallback;
		}
	}
}
