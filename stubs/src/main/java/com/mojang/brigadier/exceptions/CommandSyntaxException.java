// Stand-in for Mojang brigadier (host library); written from this project's callers.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final Message message;

    public CommandSyntaxException(Message message) {
        super(message.getString(), null, false, false);
        this.message = message;
    }

    public Message getRawMessage() {
        return message;
    }

    public static CommandSyntaxException simple(String text) {
        return new CommandSyntaxException(() -> text);
    }
}
