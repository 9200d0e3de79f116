// Stand-in for NeoForge (host); written from this project's callers.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Client to server, in process: the server handler runs with the local player's server copy. */
public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        ServerPlayer sender = standin.launcher.Host.current().serverPlayer;
        IPayloadContext context = () -> sender;
        PayloadRegistrar.deliver(PayloadRegistrar.TO_SERVER, payload, context);
        for (CustomPacketPayload each : more) {
            PayloadRegistrar.deliver(PayloadRegistrar.TO_SERVER, each, context);
        }
    }
}
