// Stand-in for Minecraft's HolderLookup (host); written from this project's callers.
package net.minecraft.core;

/** Lookups into the registries while reading or writing saved data; the stand-in's registries are global. */
public interface HolderLookup {
    interface Provider {
        Provider EMPTY = new Provider() {};
    }
}
