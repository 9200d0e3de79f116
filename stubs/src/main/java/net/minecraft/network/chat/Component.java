// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.network.chat;

public interface Component extends FormattedText, com.mojang.brigadier.Message {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
