// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import java.util.List;

/** The integrated server of the stand-in host: one level. */
public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);
    private int tickCount;
    private final net.minecraft.commands.Commands commands = new net.minecraft.commands.Commands();

    public net.minecraft.commands.Commands getCommands() {
        return commands;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    public int getTickCount() {
        return tickCount;
    }

    public void tick() {
        tickCount++;
        // Only entities tick here, in one level. The game's server tick does far more.
        overworld.tickEntities();
    }

    public List<ServerPlayer> getPlayerList() {
        return overworld.players();
    }
}
