// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    /** Closing on the client tells the server, which closes its menu too. */
    @Override
    public void closeContainer() {
        net.minecraft.server.level.ServerPlayer server = standin.launcher.Host.current() == null ? null : standin.launcher.Host.current().serverPlayer;
        if (server != null && server.getUUID().equals(getUUID())) {
            server.doCloseContainer();
        }
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        super.closeContainer();
        if (net.minecraft.client.Minecraft.getInstance().screen instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?>) {
            net.minecraft.client.Minecraft.getInstance().setScreen(null);
        }
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }
}
