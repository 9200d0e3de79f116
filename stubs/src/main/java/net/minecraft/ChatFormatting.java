// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft;

public enum ChatFormatting {
    DARK_AQUA, GRAY, BOLD, ITALIC
}
