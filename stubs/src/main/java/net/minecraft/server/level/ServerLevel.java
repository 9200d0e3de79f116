// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

import java.util.List;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    /** A new entity on the server also appears on the client, as the host's entity tracking does. */
    @Override
    public boolean addFreshEntity(net.minecraft.world.entity.Entity entity) {
        boolean added = super.addFreshEntity(entity);
        standin.launcher.Host.serverEntityAdded(entity);
        return added;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() {
        return (List<ServerPlayer>) (List<?>) super.players();
    }
}
