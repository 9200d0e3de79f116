// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    protected net.minecraft.world.InteractionResult useWithoutItem(BlockState state, net.minecraft.world.level.Level level,
            net.minecraft.core.BlockPos pos, net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    protected net.minecraft.world.phys.shapes.VoxelShape getShape(BlockState state, net.minecraft.world.level.BlockGetter level,
            net.minecraft.core.BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
        return net.minecraft.world.phys.shapes.Shapes.block();
    }

    protected net.minecraft.world.phys.shapes.VoxelShape getCollisionShape(BlockState state, net.minecraft.world.level.BlockGetter level,
            net.minecraft.core.BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
        return properties.solid ? getShape(state, level, pos, context) : net.minecraft.world.phys.shapes.Shapes.empty();
    }

    protected net.minecraft.world.level.block.RenderShape getRenderShape(BlockState state) {
        return net.minecraft.world.level.block.RenderShape.MODEL;
    }

    protected BlockState rotate(BlockState state, net.minecraft.world.level.block.Rotation rotation) {
        return state;
    }

    protected BlockState mirror(BlockState state, net.minecraft.world.level.block.Mirror mirror) {
        return state;
    }

    /** The old state leaves its cell: its block entity goes unless the same block stays. */
    protected void onRemove(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, BlockState newState, boolean moving) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) {
            level.removeBlockEntity(pos);
        }
    }

    /** Share of the block broken per tick: 0 never breaks, 1 breaks at once (hand speed, no tool bonus). */
    protected float getDestroyProgress(BlockState state, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        float time = properties.destroyTime;
        // The player is ignored and treated as bare-handed with no effects, so the divisor comes
        // from the tool flag alone (100 if set, else 30); Minecraft asks the player's tool and dig
        // speed. A time of 0 gives 1 here, where Minecraft's division gives infinity.
        return time < 0 ? 0.0F : time == 0 ? 1.0F : 1.0F / time / (properties.requiresCorrectTool ? 100.0F : 30.0F);
    }

    public static class Properties {
        boolean solid = true;
        float destroyTime;
        boolean requiresCorrectTool;
        boolean noLootTable;

        public static Properties of() {
            return new Properties();
        }

        public Properties noCollission() {
            solid = false;
            return this;
        }

        public Properties noOcclusion() {
            return this;
        }

        /**
         * In this stub, air() also clears collision. In Minecraft, air() only marks the block as
         * air, and noCollission() is what clears collision.
         */
        public Properties air() {
            solid = false;
            return this;
        }

        /**
         * The explosion resistance is dropped, where Minecraft stores it.
         */
        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties requiresCorrectToolForDrops() {
            requiresCorrectTool = true;
            return this;
        }

        public Properties noLootTable() {
            noLootTable = true;
            return this;
        }

        public boolean requiresCorrectTool() {
            return requiresCorrectTool;
        }

        public boolean hasLootTable() {
            return !noLootTable;
        }

        public Properties setId(net.minecraft.resources.ResourceKey<net.minecraft.world.level.block.Block> key) {
            return this;
        }

        public Properties mapColor(net.minecraft.world.level.material.MapColor color) {
            return this;
        }

        public Properties sound(net.minecraft.world.level.block.SoundType sound) {
            return this;
        }
    }
}
