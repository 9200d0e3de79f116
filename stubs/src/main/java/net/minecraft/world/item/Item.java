// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Item implements net.minecraft.world.level.ItemLike {
    private final int maxStackSize;
    private final int maxDamage;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : id.toLanguageKey("item");
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId());
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public Component getName() {
        return Component.translatable(getDescriptionId());
    }

    public boolean isBarVisible(ItemStack stack) {
        return stack.isDamaged();
    }

    public int getBarWidth(ItemStack stack) {
        // No clamp to 0..13 here, unlike Minecraft.
        return Math.round(13.0F - stack.getDamageValue() * 13.0F / Math.max(1, maxDamage));
    }

    public int getBarColor(ItemStack stack) {
        // Always green in this stub; Minecraft shifts the color from green toward red as damage
        // grows.
        return 0x00FF00;
    }

    /** Lines shown under the item's name. */
    public void appendHoverText(ItemStack stack, TooltipContext context, java.util.List<Component> tooltip, TooltipFlag flag) {
    }

    /** What the context of a tooltip offers; the plain host offers nothing. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }

    /** The player uses this item on a block face; a plain item does nothing there. */
    public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "unregistered item" : id.toString();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;

        public Properties stacksTo(int size) {
            maxStackSize = size;
            return this;
        }

        public Properties durability(int damage) {
            maxDamage = damage;
            maxStackSize = 1;
            return this;
        }

        public Properties setId(ResourceKey<Item> key) {
            // The key is ignored here; Minecraft stores it and needs it set before the item is
            // built.
            return this;
        }
    }
}
