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
    /** The menu open for this player; null while only the player's own inventory is. */
    public net.minecraft.world.inventory.AbstractContainerMenu containerMenu;
    /** Operator level: 0 for a plain player, 2 may use cheat commands, 4 is the world's owner. */
    private int permissionLevel;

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
    public Component getName() {
        return Component.literal(name);
    }

    public String getScoreboardName() {
        return name;
    }

    public com.mojang.authlib.GameProfile getGameProfile() {
        return new com.mojang.authlib.GameProfile(getUUID(), name);
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public void setPermissionLevel(int level) {
        permissionLevel = level;
    }

    /** Whether the player may change the cell with the item (no adventure mode or protection here). */
    public boolean mayUseItemAt(net.minecraft.core.BlockPos pos, net.minecraft.core.Direction face, ItemStack stack) {
        return true;
    }

    /** Opens a menu; only the server side does (see ServerPlayer). */
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider) {
        return java.util.OptionalInt.empty();
    }

    public void closeContainer() {
        containerMenu = null;
    }

    /** The open menu closes on this side. */
    public void doCloseContainer() {
        if (containerMenu != null) {
            containerMenu.removed(this);
        }
        containerMenu = null;
    }

    private final Abilities abilities = new Abilities();

    /** Creative players build instantly (use items for free). */
    public Abilities getAbilities() {
        abilities.instabuild = creative;
        return abilities;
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
