// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Set;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    Identifier getKey(T value);

    T get(ResourceLocation id);

    default T getValue(ResourceLocation id) {
        return get(id);
    }

    default boolean containsKey(ResourceLocation id) {
        return get(id) != null;
    }

    Set<Identifier> keySet();

    /** The entry's number in registration order, or -1; the number menus sync items by. */
    default int getId(T value) {
        int id = 0;
        for (T entry : this) {
            if (entry == value) {
                return id;
            }
            id++;
        }
        return -1;
    }

    default T byId(int id) {
        int index = 0;
        for (T entry : this) {
            if (index++ == id) {
                return entry;
            }
        }
        return null;
    }

    <V extends T> V register(ResourceLocation id, V value);
}
