/*
 * Gives the drop tank item a durability-style bar and a tooltip that show its reserve fuel. Every
 * value comes from FighterDropTank.fuel(stack) and is scaled against FighterDropTank.CAPACITY.
 */
package com.obvarex.f15c.item;

import com.obvarex.f15c.entity.FighterDropTank;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Reserve fuel item whose bar and tooltip show the fuel it holds. */
public final class DropTankItem extends Item {
    public DropTankItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar appears only while the stack reports positive fuel, so an empty tank shows no
        // bar.
        return FighterDropTank.fuel(stack) > 0;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Maps fuel onto the 13-step bar width and rounds it, so a tank at half capacity gives
        // 6.5, which rounds to 7.
        return Math.round(13.0F * FighterDropTank.fuel(stack) / FighterDropTank.CAPACITY);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return 0x92B6BB;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.modern_fighters.drop_tank").withStyle(ChatFormatting.GRAY));
        // The percentage is rounded to a whole number, so a tank holding one third of capacity
        // shows 33.
        tooltip.add(Component.translatable("tooltip.modern_fighters.reserve_fuel",
                Math.round(100.0F * FighterDropTank.fuel(stack) / FighterDropTank.CAPACITY))
                .withStyle(ChatFormatting.DARK_AQUA));
    }
}
