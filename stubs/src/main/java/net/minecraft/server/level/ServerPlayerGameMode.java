// Stand-in for Minecraft's ServerPlayerGameMode (host); written from this project's callers.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The server's side of a player breaking blocks. */
public class ServerPlayerGameMode {
    private final ServerPlayer player;

    ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Breaks the block as this player: the block's playerWillDestroy runs, the cell empties, and
     * outside creative the block's drops (its loot table, if the held tool may harvest it) go to
     * the player, who picks them up at once in the stand-in.
     */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        BlockState removedState = state.getBlock().playerWillDestroy(level, pos, state, player);
        if (!level.removeBlock(pos, false)) {
            return false;
        }
        if (!player.isCreative()) {
            for (ItemStack drop : net.minecraft.world.level.block.Block.getDrops(removedState, player.getMainHandItem())) {
                player.getInventory().placeItemBackInInventory(drop);
            }
        }
        return true;
    }
}
