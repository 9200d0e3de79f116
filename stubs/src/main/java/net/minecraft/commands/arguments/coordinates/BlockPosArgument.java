// Stand-in for Minecraft's BlockPosArgument (host); written from this project's callers.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** Three block coordinates, each a whole number or "~"/"~n" relative to the source. */
public class BlockPosArgument implements ArgumentType<Coordinates> {
    public static final SimpleCommandExceptionType ERROR_NOT_LOADED = new SimpleCommandExceptionType(Component.translatable("argument.pos.unloaded"));
    public static final SimpleCommandExceptionType ERROR_OUT_OF_WORLD = new SimpleCommandExceptionType(Component.translatable("argument.pos.outofworld"));
    private static final SimpleCommandExceptionType ERROR_INCOMPLETE = new SimpleCommandExceptionType(Component.translatable("argument.pos3d.incomplete"));

    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] values = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            reader.skipWhitespace();
            if (!reader.canRead()) {
                throw ERROR_INCOMPLETE.create();
            }
            // Only "~" offsets are read here: a "^" local coordinate, which Minecraft accepts,
            // reaches readInt and fails. The number after "~" is read as a whole number, where
            // Minecraft also takes decimals.
            if (reader.peek() == '~') {
                relative[i] = true;
                reader.setCursor(reader.getCursor() + 1);
                values[i] = reader.canRead() && !Character.isWhitespace(reader.peek()) ? reader.readInt() : 0;
            } else {
                values[i] = reader.readInt();
            }
        }
        return source -> {
            var at = source.getPosition();
            return new BlockPos(Mth.floor(values[0] + (relative[0] ? at.x : 0)), Mth.floor(values[1] + (relative[1] ? at.y : 0)),
                    Mth.floor(values[2] + (relative[2] ? at.z : 0)));
        };
    }

    /** The position, refused when its chunk is not loaded or it lies outside the world. */
    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        BlockPos pos = context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
        if (!context.getSource().getLevel().hasChunkAt(pos)) {
            throw ERROR_NOT_LOADED.create();
        }
        if (!context.getSource().getLevel().isInWorldBounds(pos)) {
            throw ERROR_OUT_OF_WORLD.create();
        }
        return pos;
    }
}
