/*
 * Invisible filler block for the extra cells of a full-size machine. Its FurniturePartBlockEntity
 * holds a link to the anchor where the machine block stands. Shape, use, break speed, breaking and
 * pick-block all go to that machine, through the link or CasinoFurniture.resolveMachine, so the
 * cells act as one machine. Server ticks go to FurniturePartBlockEntity.tick.
 */
package com.obvarex.orecasino;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class FurniturePartBlock extends Block implements EntityBlock {

    /**
     * The codec only rebuilds the block from its properties and stores no link data.
     */
    public static final MapCodec<FurniturePartBlock> CODEC = simpleCodec(FurniturePartBlock::new);

    public FurniturePartBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // This block draws nothing itself.
        return RenderShape.INVISIBLE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FurniturePartBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only server-side part entities get a ticker.
        if (level.isClientSide || type != OreCasinoMod.FURNITURE_PART_ENTITY.get()) {
            return null;
        }
        return (tickerLevel, pos, current, blockEntity) ->
                FurniturePartBlockEntity.tick(tickerLevel, pos, current, (FurniturePartBlockEntity) blockEntity);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return partShape(level, pos, false);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return partShape(level, pos, true);
    }

    private VoxelShape partShape(BlockGetter level, BlockPos pos, boolean collision) {
        // The machine shape is used only when the entity exists and its anchor is a valid
        // neighbour.
        if (level.getBlockEntity(pos) instanceof FurniturePartBlockEntity link && link.validDistance()) {
            BlockState machine = link.furnitureState();
            if (machine != null) {
                // The offset from the anchor picks this cell's slice of the machine shape. For
                // example, a part at (10,65,4) with its anchor at (10,64,4) passes (0,1,0), the
                // cell above the base.
                return CasinoFurniture.shape(machine, pos.subtract(link.anchor()), collision);
            }
        }
        // With no entity, a bad link or an unknown machine kind, the part falls back to a full
        // cube.
        return Shapes.block();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return CasinoFurniture.open(level, pos, player);
    }

    @Override
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        CasinoMachineBlockEntity machine = CasinoFurniture.resolveMachine(level, pos);
        // The part uses the machine's own break speed, so it breaks as fast as the machine does.
        // The result is 0 when no machine resolves or the player may not break it.
        return machine != null && machine.canBreak(player)
                ? machine.getBlockState().getDestroyProgress(player, level, machine.getBlockPos())
                : 0.0F;
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // On the server, the anchor block is broken through the player's game mode, like a normal
        // player break of that position. Super then handles this part.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            CasinoMachineBlockEntity machine = CasinoFurniture.resolveMachine(level, pos);
            if (machine != null && machine.canBreak(player)) {
                serverPlayer.gameMode.destroyBlock(machine.getBlockPos());
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        CasinoMachineBlockEntity machine = CasinoFurniture.resolveMachine(level, pos);
        // Pick-block gives the machine's block item, or an empty stack when no machine resolves.
        return machine == null ? ItemStack.EMPTY : new ItemStack(machine.getBlockState().getBlock());
    }
}
