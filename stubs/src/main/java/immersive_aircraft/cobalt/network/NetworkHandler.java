// Stand-in for Immersive Aircraft (host mod); written from this project's callers.
package immersive_aircraft.cobalt.network;

import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.List;

/** Immersive Aircraft's own messages; client effects do nothing here, so a message to a player is only kept. */
public final class NetworkHandler {
    /** The messages the local player's client received, newest last. */
    public static final List<Object> RECEIVED = new ArrayList<>();

    private NetworkHandler() {
    }

    /** To every player that sees the entity: in the plain host, the local player when it is in the entity's level. */
    public static void sendToTrackingPlayers(Object message, net.minecraft.world.entity.Entity entity) {
        var local = net.minecraft.client.Minecraft.getInstance().player;
        if (local != null && entity.level() instanceof net.minecraft.server.level.ServerLevel) {
            RECEIVED.add(message);
        }
    }

    public static void sendToPlayer(Object message, ServerPlayer player) {
        var local = net.minecraft.client.Minecraft.getInstance().player;
        if (local != null && local.getUUID().equals(player.getUUID())) {
            RECEIVED.add(message);
        }
    }
}
