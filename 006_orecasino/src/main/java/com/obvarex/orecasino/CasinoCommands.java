/*
 * Registers the /blockjackpot command, whose claim, transfer and unclaim branches each take a
 * loaded block position and act on the casino machine there. Each branch resolves the executing
 * player, looks up the machine through machine(), and calls the matching machine method, which
 * runs its own ownership, distance and state checks. Any refusal, or a position with no machine,
 * ends in the same DENIED error. On success a translatable message is sent back to the source,
 * with the broadcast flag set. Only claim is gated by operator level 2 in the command tree itself.
 */
package com.obvarex.orecasino;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class CasinoCommands {
    /**
     * One error serves both a missing machine and a refused action, so the player cannot tell
     * which check failed.
     */
    private static final SimpleCommandExceptionType DENIED = new SimpleCommandExceptionType(
            Component.translatable("business.ore_casino.command_denied"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("blockjackpot")
                .then(Commands.literal("claim").requires(source -> source.hasPermission(2))
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(context -> {
                                    // getPlayerOrException rejects non-player sources such as the
                                    // console, because every machine method below needs a Player
                                    // for its distance and permission checks.
                                    var player = context.getSource().getPlayerOrException();
                                    var machine = machine(context.getSource(), BlockPosArgument.getLoadedBlockPos(context, "pos"));
                                    if (!machine.claimLegacy(player)) throw DENIED.create();
                                    context.getSource().sendSuccess(() -> Component.translatable("business.ore_casino.claimed"), true);
                                    return 1;
                                })))
                .then(Commands.literal("transfer")
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(context -> {
                                            var player = context.getSource().getPlayerOrException();
                                            // The target must resolve to a single online player;
                                            // the machine then refuses unless the actor manages
                                            // it, it is closed and no round is running.
                                            var next = EntityArgument.getPlayer(context, "player");
                                            var machine = machine(context.getSource(), BlockPosArgument.getLoadedBlockPos(context, "pos"));
                                            if (!machine.transfer(player, next)) throw DENIED.create();
                                            context.getSource().sendSuccess(() -> Component.translatable(
                                                    "business.ore_casino.transferred", next.getDisplayName()), true);
                                            return 1;
                                        }))))
                .then(Commands.literal("unclaim")
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(context -> {
                                    var player = context.getSource().getPlayerOrException();
                                    var machine = machine(context.getSource(), BlockPosArgument.getLoadedBlockPos(context, "pos"));
                                    if (!machine.unclaim(player)) throw DENIED.create();
                                    context.getSource().sendSuccess(() -> Component.translatable("business.ore_casino.unclaimed"), true);
                                    return 1;
                                }))));
    }

    /**
     * Resolves the block entity at an already loaded position and rejects any other block with
     * DENIED rather than a separate error.
     */
    private static CasinoMachineBlockEntity machine(CommandSourceStack source, BlockPos pos) throws CommandSyntaxException {
        if (!(source.getLevel().getBlockEntity(pos) instanceof CasinoMachineBlockEntity machine)) {
            throw DENIED.create();
        }
        return machine;
    }
}
