// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

/** Plain metrics: every character is 6 pixels wide, a line is 9 high. */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.length() * 6;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / 6);
        return text.length() > chars ? text.substring(0, chars) : text;
    }

    public java.util.List<net.minecraft.util.FormattedCharSequence> split(FormattedText text, int maxWidth) {
        return splitLines(text.getString(), maxWidth).stream().map(net.minecraft.util.FormattedCharSequence::forward).toList();
    }

    public java.util.List<String> splitLines(String text, int maxWidth) {
        java.util.List<String> lines = new java.util.ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            // Lines break only at spaces, so a word wider than maxWidth stays on one overlong
            // line, while Minecraft's splitter also breaks inside such a word.
            if (line.length() > 0 && width(line + " " + word) > maxWidth) {
                lines.add(line.toString());
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        lines.add(line.toString());
        return lines;
    }
}
