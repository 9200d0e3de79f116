// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.client;

/** The keyboard's clipboard: a run or a test sets what is on it. */
public class KeyboardHandler {
    private String clipboard = "";

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text == null ? "" : text;
    }
}
