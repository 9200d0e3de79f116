// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.util;

/** A piece of laid-out text; the stand-in keeps it as a plain string. */
public interface FormattedCharSequence {
    String text();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
