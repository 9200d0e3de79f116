package com.obvarex.orecasino;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The ore hunt machine; CasinoFurniture opens the ore hunt menu for any kind without a game menu of its own. */
public final class OreHuntMachineBlock extends CasinoFurnitureBlock {
    public static final MapCodec<OreHuntMachineBlock> CODEC = simpleCodec(OreHuntMachineBlock::new);

    public OreHuntMachineBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }
}
