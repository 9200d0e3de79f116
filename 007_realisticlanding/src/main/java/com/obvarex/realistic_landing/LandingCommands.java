/*
 * Server side store and /landing command for landing reports. Reports passed to remember are kept
 * per pilot UUID in a concurrent map, and the command resends the best available report to the
 * caller's client with the open flag set, so the client shows the report screen.
 */
package com.obvarex.realistic_landing;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = RealisticLanding.MOD_ID)
public final class LandingCommands {
    private static final Map<UUID, LandingReport> LAST = new ConcurrentHashMap<>();

    public static void remember(LandingReport report) {
        // Reports with no pilot are dropped; a newer report for the same pilot replaces the older
        // one.
        if (report.pilot() != null) LAST.put(report.pilot(), report);
    }

    public static void clear() {
        LAST.clear();
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("landing")
                .executes(context -> show(context.getSource()))
                .then(Commands.literal("report").executes(context -> show(context.getSource()))));
    }

    private static int show(CommandSourceStack source) throws CommandSyntaxException {
        // Throws for a non-player source, failing the command.
        ServerPlayer player = source.getPlayerOrException();
        LandingReport report = LAST.get(player.getUUID());
        int vehicle = -1;
        // A live report from the ridden vehicle's controller wins over the remembered one when the
        // caller was its pilot; only then is the vehicle id sent, otherwise -1 goes out.
        if (player.getVehicle() instanceof LandingStateAccess access) {
            LandingReport live = access.realisticLanding$getController().lastReport();
            if (live != null && player.getUUID().equals(live.pilot())) {
                report = live;
                vehicle = player.getVehicle().getId();
            }
        }
        if (report == null) {
            source.sendFailure(Component.translatable("realistic_landing.report.none"));
            return 0;
        }
        LandingNetworking.send(player, vehicle, report, true);
        return 1;
    }

    private LandingCommands() {}
}
