// Stand-in for Minecraft's EntityArgument (host); written from this project's callers.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** One online player, named or chosen by @s (the source) or @p (the nearest). */
public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(Component.translatable("argument.entity.notfound.player"));

    public static EntityArgument player() {
        return new EntityArgument();
    }

    @Override
    public Selector parse(StringReader reader) {
        return new Selector(reader.readUnquotedString());
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, Selector.class).findSinglePlayer(context.getSource());
    }

    public record Selector(String text) {
        public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
            ServerPlayer found = null;
            if (text.equals("@s")) {
                found = source.getPlayer();
            } else {
                double best = Double.MAX_VALUE;
                for (ServerPlayer player : source.getServer().getPlayerList()) {
                    double distance = player.position().distanceToSqr(source.getPosition());
                    // Names must match exactly, case included, while Minecraft's lookup of a
                    // player by name ignores case.
                    if (text.equals("@p") ? distance < best : player.getScoreboardName().equals(text)) {
                        found = player;
                        best = distance;
                    }
                }
            }
            if (found == null) {
                throw NO_PLAYERS_FOUND.create();
            }
            return found;
        }
    }
}
