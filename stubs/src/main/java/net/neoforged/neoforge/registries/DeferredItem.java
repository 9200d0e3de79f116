// Stand-in for NeoForge (host); written from this project's callers.
package net.neoforged.neoforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

import java.util.function.Supplier;

public class DeferredItem<T extends Item> extends DeferredHolder<Item, T> implements ItemLike {
    protected DeferredItem(ResourceLocation id, Supplier<? extends T> factory) {
        super(Registries.ITEM, id, factory);
    }

    @Override
    public Item asItem() {
        // Binds on first use, unlike NeoForge, which throws while still unbound.
        return get();
    }
}
