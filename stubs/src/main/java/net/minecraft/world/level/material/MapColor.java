// Stand-in for Minecraft's MapColor (host); written from this project's callers.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0), STONE = new MapColor(0x707070), WOOD = new MapColor(0x8F7748),
            COLOR_BLACK = new MapColor(0x191919), COLOR_RED = new MapColor(0x993333), COLOR_GREEN = new MapColor(0x667F33);
    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}
