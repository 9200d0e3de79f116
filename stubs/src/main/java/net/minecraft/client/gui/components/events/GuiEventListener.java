// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
}
