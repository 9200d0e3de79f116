// Stand-in for Minecraft (host); written from this project's callers.
package com.mojang.blaze3d.platform;

public class Window {
    public int getGuiScaledWidth() {
        return 427;
    }

    public int getGuiScaledHeight() {
        return 240;
    }
}
