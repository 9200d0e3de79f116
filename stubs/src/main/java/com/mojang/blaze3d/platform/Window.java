// Stand-in for Minecraft (host); written from this project's callers.
package com.mojang.blaze3d.platform;

public class Window {
    public int getGuiScaledWidth() {
        return 427;
    }

    public int getGuiScaledHeight() {
        return 240;
    }

    public int getScreenWidth() {
        return 854;
    }

    public int getScreenHeight() {
        return 480;
    }

    public double getGuiScale() {
        return 2.0;
    }

    public long getWindow() {
        return 1L;
    }
}
