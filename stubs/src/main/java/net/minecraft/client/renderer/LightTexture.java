// Stand-in for Minecraft's LightTexture (host); written from this project's callers.
package net.minecraft.client.renderer;

public class LightTexture {
    public static final int FULL_BRIGHT = 15728880;
}
