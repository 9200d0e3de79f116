// Stand-in for Minecraft's TickableSoundInstance (host); written from this project's callers.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
