// Stand-in for Minecraft's SoundEvents (host); written from this project's callers.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = holder("block.note_block.pling");
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL = holder("block.note_block.bell");

    private SoundEvents() {
    }

    private static Holder<SoundEvent> holder(String path) {
        return Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path)));
    }
}
