// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** A sound played once with a volume and pitch. */
public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch) {
        super(sound, source, SoundInstance.createUnseededRandom());
        this.volume = volume;
        this.pitch = pitch;
    }

    /** A sound heard by the player only, not placed in the world. */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        SimpleSoundInstance instance = new SimpleSoundInstance(sound, SoundSource.MASTER, volume, pitch);
        instance.relative = true;
        instance.attenuation = Attenuation.NONE;
        return instance;
    }
}
