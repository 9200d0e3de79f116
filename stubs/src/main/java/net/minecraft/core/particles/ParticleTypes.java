// Stand-in for Minecraft's ParticleTypes (host); written from this project's callers.
package net.minecraft.core.particles;

/** Particle kinds; the stand-in draws no particles. */
public final class ParticleTypes {
    /**
     * Plain named objects, not entries in a particle registry as the host's particle types are.
     */
    public static final SimpleParticleType SMOKE = new SimpleParticleType("smoke");
    public static final SimpleParticleType EXPLOSION_EMITTER = new SimpleParticleType("explosion_emitter");
    public static final SimpleParticleType FLASH = new SimpleParticleType("flash");
    public static final SimpleParticleType FLAME = new SimpleParticleType("flame");
    public static final SimpleParticleType LAVA = new SimpleParticleType("lava");
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = new SimpleParticleType("campfire_cosy_smoke");
    public static final SimpleParticleType END_ROD = new SimpleParticleType("end_rod");
    public static final SimpleParticleType CRIT = new SimpleParticleType("crit");

    private ParticleTypes() {
    }
}
