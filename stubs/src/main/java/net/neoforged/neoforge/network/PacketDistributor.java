// Stand-in for NeoForge (host); written from this project's callers.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * In-process delivery. A payload sent to the local player's server copy reaches the client handler with the
 * local player; a payload for any other player has no client here and is dropped after encoding.
 */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        Player local = Minecraft.getInstance().player;
        boolean connected = local != null && local.getUUID().equals(player.getUUID());
        for (CustomPacketPayload each : all(payload, more)) {
            IPayloadContext context = () -> local;
            if (connected) {
                PayloadRegistrar.deliver(PayloadRegistrar.TO_CLIENT, each, context);
            } else if (!PayloadRegistrar.TO_CLIENT.containsKey(each.type().id())) {
                throw new UnsupportedOperationException("Payload " + each.type().id() + " is not registered for this direction");
            }
        }
    }

    /** The older client-to-server entry point (NeoForge before 21.6); same as ClientPacketDistributor.sendToServer. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(payload, more);
    }

    static CustomPacketPayload[] all(CustomPacketPayload payload, CustomPacketPayload[] more) {
        CustomPacketPayload[] all = new CustomPacketPayload[more.length + 1];
        all[0] = payload;
        System.arraycopy(more, 0, all, 1, more.length);
        return all;
    }
}
