// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", BlockBehaviour.Properties.of().air());
    /**
     * Unlike Minecraft's stone, which requires the correct tool for drops, this stone and
     * SMOOTH_STONE do not, so a bare hand's progress divides by 30, not 100: 1 / 1.5 / 30 ≈ 0.022
     * per tick here, against about 0.0067 in Minecraft.
     */
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of().strength(1.5F, 6.0F));
    public static final Block GRASS_BLOCK = register("grass_block", BlockBehaviour.Properties.of().strength(0.6F));
    public static final Block DIRT = register("dirt", BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block SAND = register("sand", BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block GRAVEL = register("gravel", BlockBehaviour.Properties.of().strength(0.6F));
    public static final Block ICE = register("ice", BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block PACKED_ICE = register("packed_ice", BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block BLUE_ICE = register("blue_ice", BlockBehaviour.Properties.of().strength(2.8F));
    public static final Block FROSTED_ICE = register("frosted_ice", BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block COARSE_DIRT = register("coarse_dirt", BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block ROOTED_DIRT = register("rooted_dirt", BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block PODZOL = register("podzol", BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block MYCELIUM = register("mycelium", BlockBehaviour.Properties.of().strength(0.6F));
    public static final Block RED_SAND = register("red_sand", BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block MUD = register("mud", BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block SNOW = register("snow", BlockBehaviour.Properties.of().strength(0.1F));
    public static final Block SNOW_BLOCK = register("snow_block", BlockBehaviour.Properties.of().strength(0.2F));
    public static final Block POWDER_SNOW = register("powder_snow", BlockBehaviour.Properties.of().strength(0.25F));
    public static final Block SOUL_SAND = register("soul_sand", BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block SMOOTH_STONE = register("smooth_stone", BlockBehaviour.Properties.of().strength(2.0F, 6.0F));
    public static final Block OAK_PLANKS = register("oak_planks", BlockBehaviour.Properties.of().strength(2.0F, 3.0F));
    // Blocks that 007's landing surface tags (data/.../tags/block/rough, slippery) name.
    public static final Block SLIME_BLOCK = register("slime_block", BlockBehaviour.Properties.of());
    public static final Block HONEY_BLOCK = register("honey_block", BlockBehaviour.Properties.of());
    public static final Block FARMLAND = register("farmland", BlockBehaviour.Properties.of().strength(0.6F));
    public static final Block DIRT_PATH = register("dirt_path", BlockBehaviour.Properties.of().strength(0.65F));
    public static final Block MOSS_BLOCK = register("moss_block", BlockBehaviour.Properties.of().strength(0.1F));
    /**
     * Water here is a plain Block with no strength, so its destroy time is 0 and
     * getDestroyProgress gives 1. Minecraft's water is a liquid block with strength 100 and no
     * loot table.
     */
    public static final Block WATER = register("water", BlockBehaviour.Properties.of().noCollission());

    private Blocks() {
    }

    private static Block register(String path, BlockBehaviour.Properties properties) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(path), new Block(properties));
    }
}
