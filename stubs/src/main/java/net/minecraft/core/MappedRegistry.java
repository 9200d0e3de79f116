// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public Identifier getKey(T value) {
        return byValue.get(value);
    }

    @Override
    public T get(ResourceLocation id) {
        return id == null ? null : byId.get(Identifier.of(id));
    }

    @Override
    public Set<Identifier> keySet() {
        return byId.keySet();
    }

    /**
     * This registry never freezes, so registering works at any time and only a duplicate id is
     * refused, while Minecraft refuses registration once its registries are frozen.
     */
    @Override
    public <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(Identifier.of(id))) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        }
        byId.put(Identifier.of(id), value);
        byValue.put(value, Identifier.of(id));
        return value;
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
