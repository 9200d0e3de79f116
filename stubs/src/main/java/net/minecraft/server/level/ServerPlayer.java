// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private int containerCounter;

    /**
     * Opens the provider's menu here and its copy on the client (made by the menu type, with the
     * screen registered for it), joined so that data slots reach the client.
     */
    @Override
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider) {
        if (provider == null) {
            return java.util.OptionalInt.empty();
        }
        if (containerMenu != null) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        net.minecraft.world.inventory.AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return java.util.OptionalInt.empty();
        }
        containerMenu = menu;
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
        if (client.player != null && client.player.getUUID().equals(getUUID())) {
            net.minecraft.client.gui.screens.MenuScreens.create(menu.getType(), client, menu.containerId, provider.getDisplayName());
            if (client.player.containerMenu != null && client.player.containerMenu.containerId == menu.containerId) {
                menu.setRemote(client.player.containerMenu);
            }
        }
        return java.util.OptionalInt.of(containerCounter);
    }

    /** The server closes the menu: the client's screen closes, then the menu here. */
    @Override
    public void closeContainer() {
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
        if (client.player != null && client.player.getUUID().equals(getUUID())) {
            client.player.clientSideCloseContainer();
        }
        doCloseContainer();
    }

    /** The client's copy of the inventory takes this one's stacks, as the host's inventory sync does. */
    public void syncInventoryToClient() {
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
        if (client.player != null && client.player != (Object) this && client.player.getUUID().equals(getUUID())) {
            for (int i = 0; i < getInventory().getContainerSize(); i++) {
                net.minecraft.world.item.ItemStack stack = getInventory().getItem(i);
                if (!net.minecraft.world.item.ItemStack.matches(stack, client.player.getInventory().getItem(i))) {
                    client.player.getInventory().setItem(i, stack.copy());
                }
            }
        }
    }

    /** Each tick the open menu sends its changes, and closes once it is no longer valid. */
    @Override
    public void tick() {
        super.tick();
        syncInventoryToClient();
        if (containerMenu != null) {
            containerMenu.broadcastChanges();
            if (containerMenu != null && !containerMenu.stillValid(this)) {
                closeContainer();
            }
        }
    }

    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        return new net.minecraft.commands.CommandSourceStack(server, this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        // the message travels to the client, whose player shows it
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
        if (client.player != null && client.player.getUUID().equals(getUUID())) {
            client.player.displayClientMessage(message, actionBar);
        } else {
            super.displayClientMessage(message, actionBar);
        }
    }

    @Override
    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }
}
