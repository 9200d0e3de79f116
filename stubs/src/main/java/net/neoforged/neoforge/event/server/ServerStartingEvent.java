// Stand-in for Minecraft's ServerStartingEvent (host); written from this project's callers.
// Stand-in for NeoForge's ServerStartingEvent (host); written from this project's callers.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/** Fired on the game bus when the server starts. */
public class ServerStartingEvent extends Event {
    private final MinecraftServer server;

    public ServerStartingEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
