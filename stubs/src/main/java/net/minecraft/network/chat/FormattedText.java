// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
