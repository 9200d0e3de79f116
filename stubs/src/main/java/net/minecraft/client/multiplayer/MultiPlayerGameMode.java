// Stand-in for Minecraft's MultiPlayerGameMode (host); written from this project's callers.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;

/** The client's side of the player's actions; the stand-in delivers them to the integrated server at once. */
public class MultiPlayerGameMode {
    /** A menu button click: the server's menu handles it and sends its changes back. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        standin.launcher.Host host = standin.launcher.Host.current();
        ServerPlayer player = host == null ? null : host.serverPlayer;
        if (player == null || player.containerMenu == null || player.containerMenu.containerId != containerId
                || !player.containerMenu.stillValid(player)) {
            return;
        }
        if (player.containerMenu.clickMenuButton(player, buttonId) && player.containerMenu != null) {
            player.containerMenu.broadcastChanges();
        }
        player.syncInventoryToClient();
    }
}
