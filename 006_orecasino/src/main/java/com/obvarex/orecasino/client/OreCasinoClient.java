/*
 * Registers, on the client, a screen factory for each casino menu type when NeoForge fires
 * RegisterMenuScreensEvent, so opening one of the mod's menus shows its matching screen. Each
 * factory casts the generic menu to its concrete class, which relies on that menu type creating
 * that class.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.OreCasinoMod;
import com.obvarex.orecasino.menu.BlackjackMachineMenu;
import com.obvarex.orecasino.menu.CasinoHistoryMenu;
import com.obvarex.orecasino.menu.CasinoOwnerMenu;
import com.obvarex.orecasino.menu.DerbyMachineMenu;
import com.obvarex.orecasino.menu.OreHuntMenu;
import com.obvarex.orecasino.menu.RouletteMachineMenu;
import com.obvarex.orecasino.menu.SlotMachineMenu;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * The subscriber is bound to the ore_casino mod id and the client dist, so the handler is never
 * loaded on a dedicated server.
 */
@EventBusSubscriber(modid = "ore_casino", value = Dist.CLIENT)
public final class OreCasinoClient {
    /**
     * The private constructor prevents instances; the class holds only the static event handler.
     */
    private OreCasinoClient() {
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(
                OreCasinoMod.SLOT_MACHINE_MENU.get(),
                (menu, inventory, title) -> new SlotMachineScreen((SlotMachineMenu) menu, inventory, title));
        event.register(
                OreCasinoMod.DERBY_MACHINE_MENU.get(),
                (menu, inventory, title) -> new DerbyMachineScreen((DerbyMachineMenu) menu, inventory, title));
        event.register(
                OreCasinoMod.ROULETTE_MACHINE_MENU.get(),
                (menu, inventory, title) -> new RouletteMachineScreen((RouletteMachineMenu) menu, inventory, title));
        event.register(
                OreCasinoMod.BLACKJACK_MACHINE_MENU.get(),
                (menu, inventory, title) -> new BlackjackMachineScreen((BlackjackMachineMenu) menu, inventory, title));
        event.register(OreCasinoMod.ORE_HUNT_MENU.get(), (menu, inventory, title) -> new OreHuntScreen((OreHuntMenu) menu, inventory, title));
        event.register(OreCasinoMod.OWNER_MENU.get(), (menu, inventory, title) -> new CasinoOwnerScreen((CasinoOwnerMenu) menu, inventory, title));
        event.register(OreCasinoMod.HISTORY_MENU.get(), (menu, inventory, title) -> new CasinoHistoryScreen((CasinoHistoryMenu) menu, inventory, title));
    }
}
