// Stand-in for NeoForge (host); written from this project's callers.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.function.Supplier;

/** A registry entry made when the host fills the deferred registers (or on first use). */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final Identifier id;
    private final Supplier<? extends T> factory;
    private T value;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id, Supplier<? extends T> factory) {
        this.registryKey = registryKey;
        this.id = Identifier.of(id);
        this.factory = factory;
    }

    /** Creates the value and enters it in its registry, once. */
    public synchronized T bind() {
        if (value == null) {
            value = factory.get();
            BuiltInRegistries.byKey(registryKey).register(id, value);
        }
        return value;
    }

    @Override
    public T get() {
        return bind();
    }

    public T value() {
        return bind();
    }

    public Identifier getId() {
        return id;
    }

    public ResourceKey<R> getKey() {
        return ResourceKey.create(registryKey, id);
    }
}
