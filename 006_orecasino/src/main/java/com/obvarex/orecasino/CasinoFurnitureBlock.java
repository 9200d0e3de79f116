/*
 * Abstract base for the casino machine blocks. Each state carries a horizontal facing and a
 * FULL_SIZE flag, and the block hands placement checks, opening, ticking, break permission, part
 * cleanup and shapes to the static helpers in CasinoFurniture. On placement the block first asks
 * for full size and keeps it only if CasinoFurniture.canPlayerPlaceFull allows it. setPlacedBy
 * records the placer on the CasinoMachineBlockEntity before CasinoFurniture.afterPlacement runs.
 * On the server, each tick runs the furniture tick and then the machine entity tick.
 */
package com.obvarex.orecasino;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class CasinoFurnitureBlock extends Block implements EntityBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    protected CasinoFurnitureBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state faces north and is not full size; getStateForPlacement replaces both
        // values.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(CasinoFurniture.FULL_SIZE, false));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The block faces the player because the look direction is reversed: a player looking
        // north places a block facing south. Full size is requested here and may be turned off
        // below.
        BlockState desired = defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(CasinoFurniture.FULL_SIZE, true);
        // The full-size state is passed in so the check tests that exact arrangement for this
        // player.
        boolean full = CasinoFurniture.canPlayerPlaceFull(context.getLevel(), context.getClickedPos(), desired, context.getPlayer());
        return desired.setValue(CasinoFurniture.FULL_SIZE, full);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return CasinoFurniture.open(level, pos, player);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CasinoMachineBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker is returned only on the server and only for the machine entity type; in every
        // other case the block does not tick.
        if (level.isClientSide || type != OreCasinoMod.MACHINE_ENTITY.get()) {
            return null;
        }
        return (tickerLevel, pos, current, blockEntity) -> {
            CasinoFurniture.tick(tickerLevel, pos, current);
            // The state is read again from the level instead of using current, so the machine tick
            // sees whatever is at pos after CasinoFurniture.tick has run.
            CasinoMachineBlockEntity.tick(tickerLevel, pos, tickerLevel.getBlockState(pos), (CasinoMachineBlockEntity) blockEntity);
        };
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only a placing player is recorded as the machine's placer. Any other placer leaves it
        // unset, and afterPlacement then gets null.
        if (placer instanceof Player player && level.getBlockEntity(pos) instanceof CasinoMachineBlockEntity machine) {
            machine.assignPlacer(player);
        }
        CasinoFurniture.afterPlacement(level, pos, state, placer instanceof Player player ? player : null);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Parts are cleaned up only when a different block replaces this one. A change of FACING
        // or FULL_SIZE on the same block keeps them.
        if (!state.is(newState.getBlock())) {
            CasinoFurniture.cleanupParts(level, pos, state);
        }
        super.onRemove(state, level, pos, newState, moving);
    }

    @Override
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // A progress of 0 means this player can never break the block.
        return CasinoFurniture.canPlayerBreak(level, pos, player) ? super.getDestroyProgress(state, player, level, pos) : 0.0F;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shape is taken relative to BlockPos.ZERO, which is the machine's own cell; part
        // blocks pass their offset from the anchor instead.
        return CasinoFurniture.shape(state, BlockPos.ZERO, false);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return CasinoFurniture.shape(state, BlockPos.ZERO, true);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror is applied as the rotation it implies for the current facing, so only FACING
        // changes.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here, or the setValue calls in the constructor and in
        // placement would fail.
        builder.add(FACING, CasinoFurniture.FULL_SIZE);
    }
}
