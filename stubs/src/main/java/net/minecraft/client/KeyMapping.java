// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.resources.Identifier;

public class KeyMapping implements Comparable<KeyMapping> {
    private final String name;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    /**
     * Unlike Minecraft, which keeps the category and registers each new mapping in its global key
     * tables, this stub drops the category and registers nothing.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String categoryName) {
        this.name = name;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
    }

    public KeyMapping(String name, int keyCode, String categoryName) {
        this(name, InputConstants.Type.KEYSYM, keyCode, categoryName);
    }

    public String getName() {
        return name;
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    /** True while the mapping is still bound to its default key. */
    public boolean isDefault() {
        return key.equals(defaultKey);
    }

    public boolean isUnbound() {
        return key.getValue() == -1;
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        isDown = down;
    }

    /** A key press as the keyboard gives it: down, and one click to consume. */
    public void press() {
        isDown = true;
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /**
     * Pending clicks stay countable here; Minecraft's release also clears them.
     */
    public void release() {
        isDown = false;
    }

    public boolean same(KeyMapping other) {
        return key.equals(other.key);
    }

    public net.minecraft.network.chat.Component getTranslatedKeyMessage() {
        int code = key.getValue();
        boolean printable = key.getType() == InputConstants.Type.KEYSYM && code >= 32 && code <= 96;
        return net.minecraft.network.chat.Component.literal(printable ? String.valueOf((char) code) : String.valueOf(code));
    }

    @Override
    public int compareTo(KeyMapping other) {
        // Name order only; Minecraft sorts by category first.
        return name.compareTo(other.name);
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
