// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.network.chat;

public interface Component extends FormattedText, com.mojang.brigadier.Message {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        MutableComponent component = new MutableComponent(null, key, args);
        component.fallback = fallback;
        return component;
    }

    static MutableComponent empty() {
        return literal("");
    }

    static Component nullToEmpty(String text) {
        return text == null ? empty() : literal(text);
    }

    Style getStyle();

    MutableComponent copy();

    default MutableComponent plainCopy() {
        return copy();
    }

    default String getString(int maxLength) {
        String text = getString();
        return text.length() > maxLength ? text.substring(0, maxLength) : text;
    }
}
