// Stand-in for the host launcher: the player's block verbs and chat commands; written from this project's callers.
package standin.launcher;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Verbs that act on blocks (use, break, pick), sneak, operator level, and "/" chat commands. */
public final class WorldVerbs {
    private WorldVerbs() {
    }

    /** Runs a chat command as the player; returns its result and the messages it showed. */
    public static String command(Host host, String line) {
        int before = host.player.shownMessages.size();
        int result = host.server.getCommands().performPrefixedCommand(host.serverPlayer.createCommandSourceStack(), line.strip());
        return "result " + result + replies(host, before);
    }

    /**
     * use x y z [face]: the player right-clicks the block's face (default up). The block acts
     * first (unless the player sneaks with something in hand), then the held item (a block item
     * places its block next to that face).
     */
    public static String use(Host host, String[] a) {
        ServerPlayer player = host.serverPlayer;
        BlockPos pos = pos(a);
        Direction face = a.length > 4 ? Direction.byName(a[4]) : Direction.UP;
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), face, pos, false);
        player.setYRot(host.player.getYRot()); // the client's turn reaches the server before its click
        player.setXRot(host.player.getXRot());
        ItemStack held = player.getMainHandItem();
        int before = host.player.shownMessages.size();
        InteractionResult result = InteractionResult.PASS;
        if (!player.isShiftKeyDown() || held.isEmpty()) {
            result = player.level().getBlockState(pos).useWithoutItem(player.level(), player, hit);
        }
        if (!result.consumesAction() && result != InteractionResult.FAIL && !held.isEmpty()) {
            result = held.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
        }
        player.syncInventoryToClient();
        host.render(1.0F);
        return "use " + pos.toShortString() + ": " + result + replies(host, before) + "\n" + host.screenText();
    }

    /** break x y z: the player breaks the block, if it can be broken by this player at all. */
    public static String breakBlock(Host host, String[] a) {
        ServerPlayer player = host.serverPlayer;
        BlockPos pos = pos(a);
        BlockState state = player.level().getBlockState(pos);
        if (state.isAir() || state.getDestroyProgress(player, player.level(), pos) <= 0) {
            return "cannot break " + state + " at " + pos.toShortString();
        }
        boolean broken = player.gameMode.destroyBlock(pos) || player.level().getBlockState(pos) != state; // a part goes with its machine
        player.syncInventoryToClient();
        return (broken ? "broke " : "did not break ") + state + " at " + pos.toShortString();
    }

    /** pick x y z: the item pick-block gives for the block. */
    public static String pick(Host host, String[] a) {
        BlockPos pos = pos(a);
        BlockState state = host.serverLevel.getBlockState(pos);
        return "pick: " + state.getBlock().getCloneItemStack(host.serverLevel, pos, state);
    }

    public static String sneak(Host host, String[] a) {
        boolean down = a.length < 2 || a[1].equalsIgnoreCase("on");
        host.serverPlayer.setShiftKeyDown(down);
        host.player.setShiftKeyDown(down);
        return down ? "sneaking" : "standing";
    }

    public static String op(Host host, String[] a) {
        int level = a.length > 1 ? Integer.parseInt(a[1]) : 4;
        host.serverPlayer.setPermissionLevel(level);
        host.player.setPermissionLevel(level);
        return "operator level " + level;
    }

    /** block x y z: the block state there, its outline and collision shapes. */
    public static String block(Host host, String[] a) {
        BlockPos pos = pos(a);
        BlockState state = host.serverLevel.getBlockState(pos);
        return state.isAir() ? state + " at " + pos.toShortString() : state + " at " + pos.toShortString() + "\n  outline " + state.getShape(host.serverLevel, pos)
                + "\n  collision " + state.getCollisionShape(host.serverLevel, pos);
    }

    /** tp x y z: the player goes there (both sides). */
    public static String tp(Host host, String[] a) {
        double x = Double.parseDouble(a[1]), y = Double.parseDouble(a[2]), z = Double.parseDouble(a[3]);
        host.serverPlayer.setPos(x, y, z);
        host.player.setPos(x, y, z);
        return "at " + host.player.position();
    }

    /** tabs: each creative tab with the items it shows. */
    public static String tabs() {
        StringBuilder out = new StringBuilder();
        for (var tab : net.minecraft.core.registries.BuiltInRegistries.byKey(net.minecraft.core.registries.Registries.CREATIVE_MODE_TAB)) {
            out.append(tab.getDisplayName().getString()).append(": ").append(tab.getDisplayItems()).append('\n');
        }
        return out.toString().strip();
    }

    private static BlockPos pos(String[] a) {
        return new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }

    private static String replies(Host host, int before) {
        var shown = host.player.shownMessages;
        return shown.size() > before ? "\nmessages: " + String.join(" | ", shown.subList(before, shown.size())) : "";
    }
}
