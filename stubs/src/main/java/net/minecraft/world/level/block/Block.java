// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_ALL = 3;
    private BlockState defaultState = new BlockState(this);

    protected final net.minecraft.world.level.block.state.StateDefinition<Block, BlockState> stateDefinition;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        var builder = new net.minecraft.world.level.block.state.StateDefinition.Builder<Block, BlockState>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(Block::defaultBlockState, BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    protected void createBlockStateDefinition(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected com.mojang.serialization.MapCodec<? extends Block> codec() {
        return simpleCodec(Block::new);
    }

    protected static <B extends Block> com.mojang.serialization.MapCodec<B> simpleCodec(java.util.function.Function<BlockBehaviour.Properties, B> factory) {
        return com.mojang.serialization.MapCodec.unit(() -> factory.apply(BlockBehaviour.Properties.of()));
    }

    /**
     * What breaking the state with the tool drops: the entries of its loot table
     * (data/NS/loot_table/blocks/PATH.json). A block that needs the correct tool drops only when
     * it is in the tool's mineable tag (a pickaxe for minecraft:mineable/pickaxe).
     */
    public static java.util.List<net.minecraft.world.item.ItemStack> getDrops(BlockState state, net.minecraft.world.item.ItemStack tool) {
        Block block = state.getBlock();
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        java.util.List<net.minecraft.world.item.ItemStack> drops = new java.util.ArrayList<>();
        if (id == null || !block.properties().hasLootTable()) {
            return drops;
        }
        if (block.properties().requiresCorrectTool()) {
            Identifier toolId = tool.isEmpty() ? null : BuiltInRegistries.ITEM.getKey(tool.getItem());
            // The tool kind is the item id after its last underscore, iron_pickaxe giving pickaxe;
            // Minecraft asks the tool itself whether it is correct for the block.
            String kind = toolId == null ? "" : toolId.getPath().substring(toolId.getPath().lastIndexOf('_') + 1);
            if (kind.isEmpty() || !state.is(net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.BLOCK,
                    net.minecraft.resources.ResourceLocation.withDefaultNamespace("mineable/" + kind)))) {
                return drops;
            }
        }
        String path = "data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json";
        try (java.io.InputStream in = ClassLoader.getSystemResourceAsStream(path)) {
            if (in == null) {
                return drops;
            }
            var json = com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
            // Each entry of each pool adds one item; rolls, weights, conditions and functions are
            // ignored here, unlike Minecraft's loot table evaluation.
            for (var pool : json.getAsJsonArray("pools")) {
                for (var entry : pool.getAsJsonObject().getAsJsonArray("entries")) {
                    var item = BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse(entry.getAsJsonObject().get("name").getAsString()));
                    if (item != null) {
                        drops.add(new net.minecraft.world.item.ItemStack(item));
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Bad loot table " + path, e);
        }
        return drops;
    }

    public BlockState getStateForPlacement(net.minecraft.world.item.context.BlockPlaceContext context) {
        return defaultBlockState();
    }

    public void setPlacedBy(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, BlockState state,
            net.minecraft.world.entity.LivingEntity placer, net.minecraft.world.item.ItemStack stack) {
    }

    /**
     * Does nothing here; Minecraft's version also spawns break particles, angers nearby piglins at
     * guarded blocks and emits a destroy game event.
     */
    public BlockState playerWillDestroy(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, BlockState state,
            net.minecraft.world.entity.player.Player player) {
        return state;
    }

    public net.minecraft.world.item.ItemStack getCloneItemStack(net.minecraft.world.level.LevelReader level, net.minecraft.core.BlockPos pos, BlockState state) {
        return new net.minecraft.world.item.ItemStack(this);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    @Override
    public Item asItem() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        return item == null ? Items.AIR : item;
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (id == null ? "unregistered" : id) + "}";
    }
}
