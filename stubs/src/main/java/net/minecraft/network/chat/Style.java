// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class Style {
    public static final Style EMPTY = new Style(null, false, false);
    private final Integer color;
    private final boolean bold;
    private final boolean italic;

    private Style(Integer color, boolean bold, boolean italic) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
    }

    public Style withColor(int rgb) {
        return new Style(rgb, bold, italic);
    }

    public Style withColor(ChatFormatting format) {
        return format.getColor() == null ? this : withColor(format.getColor());
    }

    public Style withBold(Boolean value) {
        return new Style(color, Boolean.TRUE.equals(value), italic);
    }

    public Style withItalic(Boolean value) {
        return new Style(color, bold, Boolean.TRUE.equals(value));
    }

    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.BOLD) {
            return withBold(true);
        }
        if (format == ChatFormatting.ITALIC) {
            return withItalic(true);
        }
        return withColor(format);
    }

    public Integer getColorValue() {
        return color;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }
}
