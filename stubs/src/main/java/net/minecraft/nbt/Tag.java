// Stand-in for Minecraft's Tag (host); written from this project's callers.
package net.minecraft.nbt;

/** A stored value; copy() gives an independent one. */
public interface Tag {
    byte TAG_INT = 3, TAG_LONG = 4, TAG_DOUBLE = 6, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11;

    Tag copy();

    byte getId();
}
