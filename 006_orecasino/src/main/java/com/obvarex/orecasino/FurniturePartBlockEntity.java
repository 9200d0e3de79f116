/*
 * Keeps a part's link to its machine as an anchor position, a machine kind string and a facing.
 * The link is saved to NBT and sent to clients through the update tag and packet, so client-side
 * shapes can read it. bind writes the link and pushes a block update only when a value changes. On
 * the server, each part checks itself once every 20 ticks and removes itself when the link is
 * invalid or no machine resolves. While the anchor chunk is unloaded it waits.
 */
package com.obvarex.orecasino;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Invisible part of a multi-block machine, linked to the main machine block at its anchor. */
public final class FurniturePartBlockEntity extends BlockEntity {

    /**
     * The anchor starts as the part's own position, which validDistance rejects, so an unbound
     * part counts as invalid.
     */
    private BlockPos anchor;
    private String machineKind = "";
    private Direction facing = Direction.NORTH;

    public FurniturePartBlockEntity(BlockPos pos, BlockState state) {
        super(OreCasinoMod.FURNITURE_PART_ENTITY.get(), pos, state);
        anchor = pos;
    }

    public BlockPos anchor() {
        return anchor;
    }

    public String machineKind() {
        return machineKind;
    }

    /**
     * Allowed cells are within one block of the anchor on X and Z, on the anchor's level or one
     * above, and never the anchor itself. That gives at most 3×2×3−1 = 17 cells.
     */
    public boolean validDistance() {
        return Math.abs(anchor.getX() - worldPosition.getX()) <= 1
                && Math.abs(anchor.getZ() - worldPosition.getZ()) <= 1
                && worldPosition.getY() >= anchor.getY()
                && worldPosition.getY() - anchor.getY() <= 1
                && !worldPosition.equals(anchor);
    }

    public void bind(BlockPos anchor, String kind, Direction facing) {
        // Binding to the same values skips setChanged and the client update.
        if (this.anchor.equals(anchor) && machineKind.equals(kind) && this.facing == facing) {
            return;
        }
        this.anchor = anchor.immutable();
        machineKind = kind;
        this.facing = facing;
        setChanged();
        if (level != null) {
            // Sends the new link to clients so their shapes follow it.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    public BlockState furnitureState() {
        // Only these five kinds map to a block; any other kind gives null.
        if (!List.of("slot_machine", "blackjack_machine", "roulette_machine", "derby_machine", "ore_hunt_machine").contains(machineKind)) {
            return null;
        }
        Block block = BuiltInRegistries.BLOCK.get(
                ResourceLocation.fromNamespaceAndPath("ore_casino", machineKind));
        // The result is the registered block's default state with the stored facing and FULL_SIZE
        // true. If the registry entry is not a CasinoFurnitureBlock, the result is null.
        return block instanceof CasinoFurnitureBlock
                ? block.defaultBlockState().setValue(CasinoFurnitureBlock.FACING, facing).setValue(CasinoFurniture.FULL_SIZE, true)
                : null;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, FurniturePartBlockEntity link) {
        // Adding pos.asLong() staggers the checks across the 20-tick cycle. If pos.asLong() mod 20
        // is 7, the part checks at game times 13, 33, 53 and so on, since floorMod(13+7, 20) = 0.
        if (level.isClientSide || Math.floorMod(level.getGameTime() + pos.asLong(), 20) != 0) {
            return;
        }
        // A broken link is removed at once, with no need to load the anchor.
        if (!link.validDistance() || link.furnitureState() == null) {
            level.removeBlock(pos, false);
            return;
        }
        // While the anchor chunk is unloaded, the part is kept instead of being judged.
        if (!level.hasChunkAt(link.anchor)) {
            return;
        }
        if (CasinoFurniture.resolveMachine(level, pos) == null) {
            level.removeBlock(pos, false);
        }
    }

    private void writeLink(CompoundTag tag) {
        tag.putLong("Anchor", anchor.asLong());
        tag.putString("Machine", machineKind);
        tag.putString("Facing", facing.getName());
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        writeLink(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing Anchor falls back to the part's own position. validDistance rejects that, so
        // the next check removes the part.
        anchor = tag.contains("Anchor") ? BlockPos.of(tag.getLong("Anchor")) : worldPosition;
        machineKind = tag.getString("Machine");
        Direction stored = Direction.byName(tag.getString("Facing"));
        // Unknown names and vertical directions fall back to north.
        facing = stored != null && stored.getAxis().isHorizontal() ? stored : Direction.NORTH;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag carries only the link fields, which is all that clients need for the
        // shape.
        CompoundTag tag = new CompoundTag();
        writeLink(tag);
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
