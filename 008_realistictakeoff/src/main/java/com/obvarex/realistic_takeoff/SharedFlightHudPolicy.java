/*
 * Pure decision helpers for the shared HUD: visibility from player and GUI state, host election by
 * the first available candidate, and row selection from each provider's list of row maps holding
 * text, color and priority.
 */
package com.obvarex.realistic_takeoff;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Shared rules for gameplay-visible rows contributed by flight assists. */
public final class SharedFlightHudPolicy {
	public static final int WARNING_PRIORITY = 100;

	private SharedFlightHudPolicy() {}

	public static boolean visible(boolean hasPlayer, boolean hidden, boolean hasScreen) {
		return hasPlayer && !hidden && !hasScreen;
	}

	public static String electHost(List<String> candidates, Predicate<String> available) {
		for (String candidate : candidates) if (available.test(candidate)) return candidate;
		return null;
	}

	/** Keeps up to two rows, highest priority first, with at most one warning row. */
	public static List<Map<String, Object>> selectRows(Map<String, List<Map<String, Object>>> providers) {
		record Entry(String provider, int order, String text, int color, int priority) {}
		List<Entry> candidates = new ArrayList<>();
		for (var provider : providers.entrySet()) {
			if (provider.getValue() == null) continue;
			int order = 0;
			for (Map<String, Object> row : provider.getValue()) {
				if (row != null && row.get("text") instanceof String text && !text.isBlank()
					&& row.get("priority") instanceof Number priority && row.get("color") instanceof Number color) {
					candidates.add(new Entry(provider.getKey(), order, text, color.intValue(), priority.intValue()));
				}
				// The counter advances for every row, including rejected ones, so it records the
				// position in the provider's original list.
				order++;
			}
		}
		// Highest priority comes first; ties break by provider id alphabetically, then by position
		// within that provider.
		candidates.sort(Comparator
			.comparingInt(Entry::priority).reversed()
			.thenComparing(Entry::provider)
			.thenComparingInt(Entry::order));
		List<Map<String, Object>> selected = new ArrayList<>(2);
		boolean warning = false;
		for (Entry entry : candidates) {
			// A second row at or above WARNING_PRIORITY is skipped, so priorities 120, 110 and 50
			// yield the 120 and 50 rows.
			if (entry.priority >= WARNING_PRIORITY && warning) continue;
			selected.add(Map.of("text", entry.text, "color", entry.color, "priority", entry.priority));
			warning |= entry.priority >= WARNING_PRIORITY;
			if (selected.size() == 2) break;
		}
		return List.copyOf(selected);
	}
}
