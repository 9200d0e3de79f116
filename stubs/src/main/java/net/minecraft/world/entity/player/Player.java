// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;

public abstract class Player extends LivingEntity {
    public static final EntityType<Player> TYPE = new EntityType<>((type, level) -> null, MobCategory.MISC, 0.6F, 1.8F);
    private final Inventory inventory = new Inventory(this);
    private final String name;
    private boolean creative;
    /** Messages shown to this player: chat lines and action-bar lines (prefixed "[action bar] "). */
    public final List<String> shownMessages = new ArrayList<>();

    protected Player(Level level, String name) {
        super(TYPE, level);
        this.name = name;
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : super.getItemInHand(hand);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.setItem(inventory.selected, stack);
        } else {
            super.setItemInHand(hand, stack);
        }
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public String getScoreboardName() {
        return name;
    }

    public String getPlainTextName() {
        return name;
    }

    public boolean isCreative() {
        return creative;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    public boolean isLocalPlayer() {
        return false;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        shownMessages.add((actionBar ? "[action bar] " : "") + message.getString());
    }

    @Override
    public void sendSystemMessage(Component message) {
        shownMessages.add(message.getString());
    }

    @Override
    public float getEyeHeight() {
        return 1.62F;
    }
}
