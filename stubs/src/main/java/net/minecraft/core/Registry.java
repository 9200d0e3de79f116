// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Optional;
import java.util.Set;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    Identifier getKey(T value);

    T get(ResourceLocation id);

    default T getValue(ResourceLocation id) {
        return get(id);
    }

    default Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(get(id));
    }

    default boolean containsKey(ResourceLocation id) {
        return get(id) != null;
    }

    default Optional<ResourceKey<T>> getResourceKey(T value) {
        Identifier id = getKey(value);
        return id == null ? Optional.empty() : Optional.of(ResourceKey.create(key(), id));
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

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        return registry.register(id, value);
    }
}
