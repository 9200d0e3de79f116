// Stand-in for Minecraft's ClientboundBlockEntityDataPacket (host); written from this project's callers.
package net.minecraft.network.protocol.game;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A block entity's update tag on its way to the client. */
public class ClientboundBlockEntityDataPacket {
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(CompoundTag tag) {
        this.tag = tag;
    }

    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        return new ClientboundBlockEntityDataPacket(blockEntity.getUpdateTag(HolderLookup.Provider.EMPTY));
    }

    public CompoundTag getTag() {
        return tag;
    }
}
