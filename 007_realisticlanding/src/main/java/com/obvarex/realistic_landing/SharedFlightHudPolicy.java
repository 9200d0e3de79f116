/*
 * Holds the HUD decisions that need no game client: the visibility test, the host election, and
 * the row selection. Row selection merges every provider's rows into a list of at most two.
 */
package com.obvarex.realistic_landing;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Client-independent host election and row selection for SharedFlightHud. */
public final class SharedFlightHudPolicy {
    /**
     * Rows at or above this priority count as warnings, and at most one warning is shown at a
     * time.
     */
    public static final int WARNING_PRIORITY = 100;

    private SharedFlightHudPolicy() {}

    public static boolean visible(boolean hasPlayer, boolean hideGui, boolean hasScreen) {
        return hasPlayer && !hideGui && !hasScreen;
    }

    public static String electHost(List<String> candidates, Predicate<String> available) {
        for (String candidate : candidates) if (available.test(candidate)) return candidate;
        // Returns null when no candidate is available; the caller then falls back to its own
        // class.
        return null;
    }

    public static List<Map<String, Object>> selectRows(Map<String, List<Map<String, Object>>> providers) {
        record Entry(String provider, int order, String text, int color, int priority) {}
        List<Entry> candidates = new ArrayList<>();
        for (var provider : providers.entrySet()) {
            // Providers that returned null are skipped.
            if (provider.getValue() == null) continue;
            int order = 0;
            for (Map<String, Object> row : provider.getValue()) {
                // A row needs non-blank String text and Number values for priority and color;
                // anything else is dropped.
                if (row != null && row.get("text") instanceof String text && !text.isBlank()
                    && row.get("priority") instanceof Number priority
                    && row.get("color") instanceof Number color) {
                    candidates.add(new Entry(provider.getKey(), order, text, color.intValue(), priority.intValue()));
                }
                // The order counter advances for rejected rows too, so it is the row's index in
                // its provider's list.
                order++;
            }
        }
        // Rows are sorted by highest priority first, then by provider id alphabetically, then by
        // their position in the provider's list.
        candidates.sort(Comparator.comparingInt(Entry::priority).reversed()
            .thenComparing(Entry::provider).thenComparingInt(Entry::order));

        List<Map<String, Object>> selected = new ArrayList<>(2);
        boolean warning = false;
        for (Entry entry : candidates) {
            // After the first warning, later warnings are skipped but lower rows may still fill
            // the second slot; priorities 120, 110 and 50 yield 120 and 50.
            if (entry.priority >= WARNING_PRIORITY && warning) continue;
            selected.add(Map.of("text", entry.text, "color", entry.color, "priority", entry.priority));
            warning |= entry.priority >= WARNING_PRIORITY;
            if (selected.size() == 2) break;
        }
        // The result is immutable.
        return List.copyOf(selected);
    }
}
