// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.Entity;

/** The client of the stand-in host: one player in one level, a screen slot, options and a camera. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final net.minecraft.client.multiplayer.MultiPlayerGameMode gameMode = new net.minecraft.client.multiplayer.MultiPlayerGameMode();
    private Entity cameraEntity;
    private final Window window = new Window();

    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    private final net.minecraft.client.renderer.RenderBuffers renderBuffers = new net.minecraft.client.renderer.RenderBuffers();

    public net.minecraft.client.renderer.RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /**
     * A null screen simply stays null here; Minecraft would open the title screen with no level,
     * or the death screen for a dying player.
     */
    public void setScreen(Screen next) {
        Screen old = screen;
        screen = next;
        if (old != null && old != next) {
            old.removed();
        }
        if (next != null) {
            next.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public Entity getCameraEntity() {
        return cameraEntity != null ? cameraEntity : player;
    }

    public Window getWindow() {
        return window;
    }

    private final net.minecraft.client.sounds.SoundManager soundManager = new net.minecraft.client.sounds.SoundManager();
    private final net.minecraft.server.packs.resources.ResourceManager resourceManager = new net.minecraft.server.packs.resources.ResourceManager();

    public net.minecraft.client.sounds.SoundManager getSoundManager() {
        return soundManager;
    }

    public net.minecraft.server.packs.resources.ResourceManager getResourceManager() {
        return resourceManager;
    }
}
