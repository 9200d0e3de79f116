/*
 * Lets several mods share one HUD box in the top-right corner. When the class loads, the first
 * class listed in HOSTS that loads and exposes registerProvider becomes the host. Every copy
 * forwards registerProvider to that host through reflection, and only the host stores providers
 * and draws. On each render, the host polls every provider and passes the results to
 * SharedFlightHudPolicy.selectRows. Each row is a map with "text", "color" and "priority".
 */
package com.obvarex.realistic_landing;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public final class SharedFlightHud {
    /**
     * The order of this list is the election order; the first loadable candidate wins.
     */
    private static final String[] HOSTS = {
        "com.obvarex.aerial_rockets.SharedFlightHud",
        "com.obvarex.realistic_landing.SharedFlightHud",
        "com.obvarex.realistic_takeoff.SharedFlightHud",
        "com.obvarex.camera_zoom.SharedFlightHud"
    };
    /**
     * Keyed by provider id, so registering an id again replaces the earlier provider while keeping
     * its original position.
     */
    private static final Map<String, Supplier<List<Map<String, Object>>>> PROVIDERS = new LinkedHashMap<>();
    /**
     * Resolved once when the class loads and fixed afterwards.
     */
    private static final Class<?> HOST = findHost();

    private SharedFlightHud() {}

    private static Class<?> findHost() {
        String name = SharedFlightHudPolicy.electHost(List.of(HOSTS), candidateName -> {
            try {
                // Loading with initialize=false tests availability without running the candidate's
                // static initializer.
                Class<?> candidate = Class.forName(candidateName, false, SharedFlightHud.class.getClassLoader());
                candidate.getMethod("registerProvider", String.class, Supplier.class);
                return true;
            } catch (ReflectiveOperationException | LinkageError ignored) {
                return false;
            }
        });
        if (name != null) try {
            return Class.forName(name, false, SharedFlightHud.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError ignored) {}
        // If no candidate can be loaded, this copy hosts itself.
        return SharedFlightHud.class;
    }

    public static boolean isHost() {
        return HOST == SharedFlightHud.class;
    }

    public static void registerProvider(String id, Supplier<List<Map<String, Object>>> provider) {
        // Invalid registrations are dropped silently.
        if (id == null || id.isBlank() || provider == null) return;
        if (isHost()) {
            PROVIDERS.put(id, provider);
            return;
        }
        try {
            Method register = HOST.getMethod("registerProvider", String.class, Supplier.class);
            // The method is static, so the receiver is null. If the call fails, the provider is
            // lost without an error.
            register.invoke(null, id, provider);
        } catch (ReflectiveOperationException | LinkageError ignored) {}
    }

    public static void render(GuiGraphics graphics) {
        if (!isHost()) return;
        Minecraft client = Minecraft.getInstance();
        // Nothing is drawn without a player, with the GUI hidden, with a screen open, or on a GUI
        // smaller than 100 by 70.
        if (!SharedFlightHudPolicy.visible(client.player != null, client.options.hideGui, client.screen != null)
            || graphics.guiWidth() < 100 || graphics.guiHeight() < 70) return;

        Map<String, List<Map<String, Object>>> values = new LinkedHashMap<>();
        for (var entry : PROVIDERS.entrySet()) {
            try {
                values.put(entry.getKey(), entry.getValue().get());
            } catch (RuntimeException | LinkageError ignored) {}
        }
        List<Map<String, Object>> rows = SharedFlightHudPolicy.selectRows(values);
        if (rows.isEmpty()) return;

        // The box is the widest row plus 12 pixels of padding, capped at 250 or the GUI width
        // minus 24. A GUI 200 wide caps the text area at 164.
        int maxWidth = Math.min(250, graphics.guiWidth() - 24);
        int width = 0;
        for (Map<String, Object> row : rows) {
            width = Math.max(width, Math.min(maxWidth - 12, client.font.width((String) row.get("text"))));
        }
        width += 12;
        int height = rows.size() * 12 + 6;
        int x = graphics.guiWidth() - width - 12;
        // The box moves down to y=62 when the player has any active effects. It is then clamped so
        // its bottom stays 12 pixels above the screen edge.
        int y = client.player.getActiveEffects().isEmpty() ? 12 : 62;
        y = Math.min(y, graphics.guiHeight() - height - 12);

        graphics.fill(x, y, x + width, y + height, 0x9A10161B);
        for (int index = 0; index < rows.size(); index++) {
            Map<String, Object> row = rows.get(index);
            String text = (String) row.get("text");
            if (client.font.width(text) > width - 12) {
                // Over-long text is cut so that the text plus the ellipsis still fits the box.
                text = client.font.plainSubstrByWidth(text, Math.max(0, width - 12 - client.font.width("…"))) + "…";
            }
            graphics.drawString(client.font, text, x + 6, y + 4 + index * 12,
                ((Number) row.get("color")).intValue(), false);
        }
    }
}
