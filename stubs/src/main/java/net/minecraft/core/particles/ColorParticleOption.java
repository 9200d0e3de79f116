// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.core.particles;

public record ColorParticleOption(Object type, int color) implements ParticleOptions {
    public static ColorParticleOption create(Object type, int color) {
        return new ColorParticleOption(type, color);
    }
}
