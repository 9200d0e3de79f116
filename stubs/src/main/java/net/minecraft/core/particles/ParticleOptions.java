// Stand-in for Minecraft's ParticleOptions (host); written from this project's callers.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
