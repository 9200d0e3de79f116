// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import org.lwjgl.glfw.GLFW;

/** Immersive Aircraft's own key mappings; "use" falls back to the game's use key while left at its default. */
public final class KeyBindings {
    private static final String CATEGORY = "key.categories.immersive_aircraft";
    public static final KeyMapping boost = new KeyMapping("key.immersive_aircraft.boost", GLFW.GLFW_KEY_LEFT_CONTROL, CATEGORY);
    public static final KeyMapping dismount = new KeyMapping("key.immersive_aircraft.dismount", GLFW.GLFW_KEY_LEFT_SHIFT, CATEGORY);
    public static final KeyMapping use = new FallbackKeyMapping("key.immersive_aircraft.fallback_use", GLFW.GLFW_KEY_UNKNOWN, CATEGORY,
            () -> Minecraft.getInstance().options.keyUse);

    private KeyBindings() {
    }

    /** The host registers these with the game's key mappings at start. */
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(boost);
        event.register(dismount);
        event.register(use);
    }
}
