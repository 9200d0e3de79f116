// Stand-in for Minecraft's DamageSources (host); written from this project's callers.
package net.minecraft.world.damagesource;

public class DamageSources {
    public DamageSource fall() {
        return new DamageSource("fall", null, null);
    }
}
