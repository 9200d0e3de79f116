// Stand-in for Mojang brigadier (host library); written from this project's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.HashMap;
import java.util.Map;

/** Holds the command tree and runs a command line against it for a source. */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Runs input (without the leading slash); an unknown, incomplete or refused line throws. */
    public int execute(String input, S source) throws CommandSyntaxException {
        // Drops a leading slash; brigadier's execute does not, as Minecraft strips it first.
        StringReader reader = new StringReader(input.startsWith("/") ? input.substring(1) : input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        reader.skipWhitespace();
        while (reader.canRead()) {
            CommandNode<S> next = null;
            int start = reader.getCursor();
            CommandSyntaxException failure = null;
            for (CommandNode<S> child : node.getChildren()) {
                reader.setCursor(start);
                if (!child.canUse(source)) continue;
                if (child.getType() == null) {
                    if (!reader.readUnquotedString().equals(child.getName())) continue;
                } else {
                    try {
                        arguments.put(child.getName(), child.getType().parse(reader));
                    } catch (CommandSyntaxException e) {
                        failure = e;
                        continue;
                    }
                }
                if (reader.canRead() && !Character.isWhitespace(reader.peek())) continue;
                // Takes the first fitting child; brigadier tries every fitting child and keeps the
                // best parse.
                next = child;
                break;
            }
            if (next == null) {
                if (failure != null) throw failure;
                throw CommandSyntaxException.simple("Unknown or incomplete command: " + input);
            }
            node = next;
            reader.skipWhitespace();
        }
        if (node.getCommand() == null) throw CommandSyntaxException.simple("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }
}
