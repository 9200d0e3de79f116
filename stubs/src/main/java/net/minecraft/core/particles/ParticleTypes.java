// Stand-in for Minecraft's ParticleTypes (host); written from this project's callers.
package net.minecraft.core.particles;

/** Particle kinds by name; the stand-in draws no particles. */
public final class ParticleTypes {
    public static final String SMOKE = "smoke";

    private ParticleTypes() {
    }
}
