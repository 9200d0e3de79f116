// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import java.util.Locale;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    String fallback;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder();
        if (key == null) {
            out.append(text);
        } else {
            Language language = Language.getInstance();
            String pattern = language.has(key) || fallback == null ? language.getOrDefault(key) : fallback;
            Object[] shown = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
            }
            try {
                out.append(String.format(Locale.ROOT, pattern, shown));
            } catch (RuntimeException e) {
                out.append(pattern);
            }
        }
        return out.toString();
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        // The formats are ignored here. The game sets them on the component's style.
        return this;
    }

    @Override
    public String toString() {
        return getString();
    }
}
