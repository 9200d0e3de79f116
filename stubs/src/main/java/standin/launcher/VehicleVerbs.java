// Stand-in for the host launcher: the ridden vehicle's inventory screen, and opening a screen by class; written from this project's callers.
package standin.launcher;

import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.entity.inventory.slots.SlotDescription;
import net.minecraft.world.item.ItemStack;

/** Verbs of the launcher: load (the ridden vehicle's slots) and open (a screen nothing in the code opens). */
public final class VehicleVerbs {
    private VehicleVerbs() {
    }

    /**
     * open <screen class>: opens a mod's screen that nothing in the code opens (e.g. 001's CoordinateScreen), built with
     * the ridden vehicle, the open screen (as parent) or nothing, whichever its public constructor takes.
     */
    public static String open(Host host, String[] a) throws ReflectiveOperationException {
        var client = net.minecraft.client.Minecraft.getInstance();
        for (var constructor : Class.forName(a[1]).getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            Object vehicle = host.player.getVehicle();
            if (types.length == 0 || types.length == 1 && (types[0].isInstance(vehicle) || types[0] == net.minecraft.client.gui.screens.Screen.class)) {
                Object screen = types.length == 0 ? constructor.newInstance() : constructor.newInstance(types[0].isInstance(vehicle) ? vehicle : client.screen);
                client.setScreen((net.minecraft.client.gui.screens.Screen) screen);
                host.render(1.0F);
                return host.screenText();
            }
        }
        return "no screen of " + a[1] + " can be built here";
    }

    /** load [slot [count]]: lists the ridden vehicle's slots, or puts the held stack (or count of it) into one, as its screen would. */
    public static String load(Host host, String[] a) {
        if (!(host.serverPlayer.getVehicle() instanceof InventoryVehicleEntity vehicle)) {
            return "not riding a vehicle with an inventory";
        }
        if (a.length > 1) {
            int index = Integer.parseInt(a[1]);
            SlotDescription description = vehicle.getInventoryDescription().getSlots().stream()
                    .filter(s -> s.index() == index).findFirst().orElse(null);
            ItemStack held = host.serverPlayer.getMainHandItem();
            if (description == null || held.isEmpty()) {
                return description == null ? "the vehicle has no slot " + index : "nothing in hand";
            }
            var slot = description.getSlot(vehicle, vehicle.getInventory());
            ItemStack there = slot.getItem();
            int room = Math.min(slot.getMaxStackSize(), held.getMaxStackSize()) - there.getCount();
            if (!slot.mayPlace(held) || room <= 0 || !there.isEmpty() && !ItemStack.isSameItemSameComponents(there, held)) {
                return "slot " + index + " (" + description.type() + ") does not take " + held;
            }
            ItemStack moved = held.split(Math.min(room, a.length > 2 ? Integer.parseInt(a[2]) : held.getCount()));
            moved.grow(there.getCount());
            slot.set(moved);
            host.serverPlayer.syncInventoryToClient();
        }
        StringBuilder out = new StringBuilder("vehicle slots:");
        if (vehicle instanceof immersive_aircraft.entity.EngineVehicle engine) { // the screen's fuel gauge
            out.append(" fuel gauge ").append(engine.getFuelUtilization()).append(engine.isFuelLow() ? " (low)" : "");
        }
        for (SlotDescription s : vehicle.getInventoryDescription().getSlots()) {
            ItemStack stack = vehicle.getInventory().getItem(s.index());
            if (!s.type().equals("inventory") || !stack.isEmpty()) {
                out.append("\n  ").append(s.index()).append(' ').append(s.type()).append(": ").append(stack.isEmpty() ? "-" : stack);
                if (!stack.isEmpty() && stack.getItem().isBarVisible(stack)) { // the item bar and tooltip the slot shows
                    var lines = new java.util.ArrayList<net.minecraft.network.chat.Component>();
                    stack.getItem().appendHoverText(stack, net.minecraft.world.item.Item.TooltipContext.EMPTY, lines,
                            net.minecraft.world.item.TooltipFlag.NORMAL);
                    out.append("  bar ").append(stack.getItem().getBarWidth(stack)).append("/13");
                    lines.forEach(line -> out.append("  \"").append(line.getString()).append('"'));
                }
            }
        }
        return out.toString();
    }
}
