/*
 * Picks one class among several mods' copies of this type to collect HUD rows and draw them.
 * During static initialisation, findHost probes the candidate names in order and keeps the first
 * class that loads and exposes registerProvider. Non-host copies forward registrations to that
 * host by reflection. The host stores them and, in render, draws up to the rows chosen by the
 * policy as a panel in the top-right corner.
 */
package com.obvarex.realistic_takeoff;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** Elects one host among the flight-assist mods, which renders the common HUD rows. */
public final class SharedFlightHud {
	private static final String[] HOSTS = {
		"com.obvarex.aerial_rockets.SharedFlightHud",
		"com.obvarex.realistic_landing.SharedFlightHud",
		"com.obvarex.realistic_takeoff.SharedFlightHud",
		"com.obvarex.camera_zoom.SharedFlightHud"
	};
	private static final Map<String, Supplier<List<Map<String, Object>>>> PROVIDERS = new LinkedHashMap<>();
	/**
	 * Resolved once during static initialisation; if no candidate qualifies or loading fails, this
	 * class acts as its own host.
	 */
	private static final Class<?> HOST = findHost();

	private SharedFlightHud() {}

	private static Class<?> findHost() {
		String name = SharedFlightHudPolicy.electHost(List.of(HOSTS), candidateName -> {
			try {
				Class<?> candidate = Class.forName(candidateName, false, SharedFlightHud.class.getClassLoader());
				candidate.getMethod("registerProvider", String.class, Supplier.class);
				return true;
			} catch (ReflectiveOperationException | LinkageError ignored) {
				return false;
			}
		});
		if (name != null) {
			try {
				return Class.forName(name, false, SharedFlightHud.class.getClassLoader());
			} catch (ClassNotFoundException | LinkageError exception) {
				return SharedFlightHud.class;
			}
		}
		return SharedFlightHud.class;
	}

	public static boolean isHost() {
		return HOST == SharedFlightHud.class;
	}

	public static void registerProvider(String id, Supplier<List<Map<String, Object>>> provider) {
		if (id == null || id.isBlank() || provider == null) return;
		if (isHost()) {
			// Insertion order is kept, and a repeated id replaces the earlier provider.
			PROVIDERS.put(id, provider);
			return;
		}
		try {
			Method register = HOST.getMethod("registerProvider", String.class, Supplier.class);
			// Static call on the host class; failures are dropped silently, so the rows then never
			// appear.
			register.invoke(null, id, provider);
		} catch (ReflectiveOperationException | LinkageError ignored) {
		}
	}

	public static void render(GuiGraphics graphics) {
		if (!isHost()) return;
		Minecraft client = Minecraft.getInstance();
		if (!SharedFlightHudPolicy.visible(client.player != null, client.options.hideGui, client.screen != null)
			|| graphics.guiWidth() < 100 || graphics.guiHeight() < 70) return;
		Map<String, List<Map<String, Object>>> values = new LinkedHashMap<>();
		for (Map.Entry<String, Supplier<List<Map<String, Object>>>> entry : PROVIDERS.entrySet()) {
			try {
				// A provider that throws is skipped for this frame only, and the others still
				// contribute.
				values.put(entry.getKey(), entry.getValue().get());
			} catch (RuntimeException | LinkageError ignored) {
			}
		}
		List<Map<String, Object>> rows = SharedFlightHudPolicy.selectRows(values);
		if (rows.isEmpty()) return;
		// Panel width fits the widest row plus 12 pixels of padding, capped at 250 or the screen
		// width minus 24; on a 200-pixel-wide screen, for example, row text is limited to 164
		// pixels and the panel to 176.
		int maxWidth = Math.min(250, graphics.guiWidth() - 24);
		int width = 0;
		for (Map<String, Object> row : rows) width = Math.max(width,
			Math.min(maxWidth - 12, client.font.width((String) row.get("text"))));
		width += 12;
		int height = rows.size() * 12 + 6;
		int x = graphics.guiWidth() - width - 12;
		// Starts lower when status effects are active, then is pulled up if needed so the panel
		// keeps a 12-pixel bottom margin.
		int y = client.player.getActiveEffects().isEmpty() ? 12 : 62;
		y = Math.min(y, graphics.guiHeight() - height - 12);
		graphics.fill(x, y, x + width, y + height, 0x9A10161B);
		for (int index = 0; index < rows.size(); index++) {
			Map<String, Object> row = rows.get(index);
			String text = (String) row.get("text");
			// Over-long rows are cut short enough to leave room for the appended ellipsis.
			if (client.font.width(text) > width - 12) {
				text = client.font.plainSubstrByWidth(text,
					Math.max(0, width - 12 - client.font.width("…"))) + "…";
			}
			graphics.drawString(client.font, text, x + 6, y + 4 + index * 12,
				((Number) row.get("color")).intValue(), false);
		}
	}
}
