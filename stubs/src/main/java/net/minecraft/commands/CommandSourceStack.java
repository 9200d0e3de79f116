// Stand-in for Minecraft's CommandSourceStack (host); written from this project's callers.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import java.util.function.Supplier;

/** Who runs a command: a player (with the player's operator level) or the server console (level 4). */
public class CommandSourceStack {
    private static final SimpleCommandExceptionType NOT_PLAYER = new SimpleCommandExceptionType(
            Component.translatable("permissions.requires.player"));
    private final MinecraftServer server;
    private final ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return player != null ? player.serverLevel() : server.overworld();
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw NOT_PLAYER.create();
        }
        return player;
    }

    public Vec3 getPosition() {
        return player != null ? player.position() : Vec3.ZERO;
    }

    public boolean hasPermission(int level) {
        return player == null ? level <= 4 : player.hasPermissions(level);
    }

    /** A success message to the source (and, for broadcastToAdmins, nowhere else in a one-player host). */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        send(message.get());
    }

    public void sendFailure(Component message) {
        send(message);
    }

    private void send(Component message) {
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            System.out.println("[server] " + message.getString());
        }
    }
}
