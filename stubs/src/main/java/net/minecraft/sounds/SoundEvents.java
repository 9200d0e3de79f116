// Stand-in for Minecraft's SoundEvents (host); written from this project's callers.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = holder("block.note_block.pling");
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL = holder("block.note_block.bell");
    public static final Holder<SoundEvent> NOTE_BLOCK_HAT = holder("block.note_block.hat");
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = holder("ui.button.click");
    public static final SoundEvent BUNDLE_INSERT = event("item.bundle.insert");
    public static final SoundEvent DISPENSER_FAIL = event("block.dispenser.fail");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = event("entity.experience_orb.pickup");
    public static final SoundEvent FIRE_EXTINGUISH = event("block.fire.extinguish");
    public static final SoundEvent ITEM_FRAME_ADD_ITEM = event("entity.item_frame.add_item");
    public static final SoundEvent LEVER_CLICK = event("block.lever.click");
    public static final SoundEvent PLAYER_LEVELUP = event("entity.player.levelup");
    public static final SoundEvent STONE_BREAK = event("block.stone.break");
    public static final SoundEvent VAULT_INSERT_ITEM_FAIL = event("block.vault.insert_item_fail");
    public static final SoundEvent VAULT_OPEN_SHUTTER = event("block.vault.open_shutter");

    private SoundEvents() {
    }

    private static SoundEvent event(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path));
    }

    /**
     * Holder.direct wraps an unregistered event, while Minecraft registers these sounds in the
     * sound event registry and keeps registry references.
     */
    private static Holder<SoundEvent> holder(String path) {
        return Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path)));
    }
}
