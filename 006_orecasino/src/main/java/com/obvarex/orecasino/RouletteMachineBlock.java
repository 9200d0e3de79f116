/*
 * The roulette machine block: a casino furniture block whose codec rebuilds it from block
 * properties through its own constructor.
 */
package com.obvarex.orecasino;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class RouletteMachineBlock extends CasinoFurnitureBlock {
    /**
     * Shared by every instance, and codec() hands the game this same object.
     */
    public static final MapCodec<RouletteMachineBlock> CODEC = simpleCodec(RouletteMachineBlock::new);

    public RouletteMachineBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }
}
