// Stand-in for Minecraft's FeatureFlagSet (host); written from this project's callers.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    FeatureFlagSet() {
    }
}
