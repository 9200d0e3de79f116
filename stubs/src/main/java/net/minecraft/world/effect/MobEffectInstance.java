// Stand-in for Minecraft's MobEffectInstance (host); written from this project's callers.
package net.minecraft.world.effect;

/** One status effect on an entity. */
public class MobEffectInstance {
}
