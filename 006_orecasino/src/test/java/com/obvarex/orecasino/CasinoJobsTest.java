/*
 * Drives the casino through one shared launcher host with text commands such as give, use, click,
 * tick and sneak. Each test places machines at its own x column, and the tests then read the
 * server-side block entity, menu and inventory to check the outcome. Tests share the host, the
 * player's state and the column counter, so helpers reset the screen, sneaking, facing and
 * inventory before placing. Owner actions go through the owner menu, which opens on a sneaking
 * use. Game actions go through menu button ids sent as the client screens send them.
 */
package com.obvarex.orecasino;

import static org.junit.jupiter.api.Assertions.*;

import com.obvarex.orecasino.menu.BlackjackMachineMenu;
import com.obvarex.orecasino.menu.CasinoHistoryMenu;
import com.obvarex.orecasino.menu.CasinoOwnerMenu;
import com.obvarex.orecasino.menu.DerbyMachineMenu;
import com.obvarex.orecasino.menu.OreHuntMenu;
import com.obvarex.orecasino.menu.RouletteMachineMenu;
import com.obvarex.orecasino.menu.SlotMachineMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.launcher.Host;
import standin.launcher.Launcher;

/** The casino's jobs, run through the launcher as the player placing and using machines. */
class CasinoJobsTest {
    /**
     * One host is started for the whole class, so every test sees the world and player left by
     * earlier ones.
     */
    static final Host host = Launcher.start();
    /**
     * Each place() adds 20 before using it, so the first machine lands at x 1020 and machines
     * never overlap. Tests read this field back to find the last machine placed.
     */
    static int column = 1000;

    static String run(String line) {
        return host.run(line);
    }

    /** Moves the player to a fresh spot with an empty inventory and places the machine 3 blocks ahead (south). */
    static BlockPos place(String kind) {
        // This both advances the shared column and gives this machine's x.
        int x = column += 20;
        // Closes any open screen and stops sneaking, so the use below places the held machine
        // instead of interacting with something.
        run("esc");
        run("sneak off");
        stand(x, 0);
        // Client and server copies both get yaw 0, so the placement faces the same way on both
        // sides.
        host.player.setYRot(0);
        host.serverPlayer.setYRot(0);
        // Clearing both inventories means the machine given next lands in hotbar slot 0, which is
        // then selected.
        host.serverPlayer.getInventory().clearContent();
        host.player.getInventory().clearContent();
        run("select 0");
        run("give ore_casino:" + kind);
        // Clicks the top of the block at y -1, so the machine's anchor is at y 0, z 3, the
        // position returned.
        run("use " + x + " -1 3");
        // Slot 8 stays empty, so later uses interact with the machine instead of placing items.
        run("select 8");
        return new BlockPos(x, 0, 3);
    }

    static void stand(int x, int z) {
        // Both copies are moved so reach checks on either side agree.
        host.player.setPos(x, 0, z);
        host.serverPlayer.setPos(x, 0, z);
    }

    static String use(BlockPos pos) {
        return run("use " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
    }

    static CasinoMachineBlockEntity machine(BlockPos pos) {
        // The cast assumes a machine anchor at pos. This is the server's copy, whose bank and
        // limits are authoritative.
        return (CasinoMachineBlockEntity) host.serverLevel.getBlockEntity(pos);
    }

    static int count(Item item) {
        // Counts the server inventory, where payouts and stakes are applied.
        return host.serverPlayer.getInventory().countItem(item);
    }

    /** Presses a menu button the way the screens send it. */
    static void click(int id) {
        // Sends the id for the client's open container, as a screen button does, so the server's
        // menu handles it.
        Minecraft.getInstance().gameMode.handleInventoryButtonClick(host.player.containerMenu.containerId, id);
    }

    /** Owner: deposits all emeralds held and opens the machine for play. */
    static void openForBusiness(BlockPos pos, int emeralds) {
        run("give minecraft:emerald " + emeralds);
        // A sneaking use opens the owner menu, not the game.
        run("sneak on");
        use(pos);
        run("sneak off");
        click(2);
        // Button 6 is the one the owner-menu test shows turning isOpen on.
        click(6);
        run("esc");
    }

    @Test
    void placingBuildsPartsRepairsAndBreaksByRules() {
        // With the player facing south, the machine's full four-cell form has room.
        BlockPos pos = place("slot_machine");
        var state = host.serverLevel.getBlockState(pos);
        assertTrue(state.getValue(CasinoFurniture.FULL_SIZE));
        var cells = CasinoFurniture.occupiedCells(pos, state);
        assertEquals(4, cells.size());
        // One of the four cells: one block east of and one above the anchor.
        BlockPos part = pos.offset(1, 1, 0);
        assertInstanceOf(FurniturePartBlock.class, host.serverLevel.getBlockState(part).getBlock());
        assertFalse(host.clientLevel.getBlockState(part).isAir(), "the client sees the part");
        assertFalse(CasinoFurniture.shape(state, BlockPos.ZERO, true).isEmpty());
        assertTrue(run("pick " + part.getX() + " " + part.getY() + " " + part.getZ()).contains("ore_casino:slot_machine"));

        host.serverLevel.removeBlock(part, false);
        // 21 ticks give the machine's own tick time to rebuild the removed part.
        run("tick 21");
        assertInstanceOf(FurniturePartBlock.class, host.serverLevel.getBlockState(part).getBlock(), "a lost part is rebuilt");

        // a blocked cell: the next machine goes in compact
        int x = column + 20;
        // column + 20 is the x the next place() will use, so stone fills the cell one east of that
        // machine's anchor at z 3.
        run("setblock " + (x + 1) + " 0 3 minecraft:stone");
        BlockPos compact = place("derby_machine");
        assertFalse(host.serverLevel.getBlockState(compact).getValue(CasinoFurniture.FULL_SIZE));
        // Steps back to the first machine so it is in reach for the break checks.
        stand(pos.getX(), 0);

        // a bank keeps the owner from breaking; an empty machine breaks through its part and drops
        host.serverPlayer.getInventory().clearContent();
        run("give minecraft:emerald 5");
        // A bank of 5 is enough for the owner's break to be refused.
        assertEquals(5, machine(pos).deposit(host.serverPlayer, 5));
        assertTrue(run("break " + part.getX() + " 1 3").startsWith("cannot break"));
        assertEquals(5, machine(pos).withdraw(host.serverPlayer, 5));
        // Slot 8 is the slot place() left selected, so the break is done with the pickaxe.
        host.serverPlayer.getInventory().setItem(8, new net.minecraft.world.item.ItemStack(Items.IRON_PICKAXE));
        assertTrue(run("break " + part.getX() + " 1 3").startsWith("broke"), "the part went with its machine");
        assertTrue(host.serverLevel.getBlockState(pos).isAir());
        assertTrue(host.serverLevel.getBlockState(part).isAir(), "the parts go with the machine");
        // The inventory was emptied before the deposit, so the single slot machine item must be
        // the machine's drop.
        assertEquals(1, count(OreCasinoMod.SLOT_MACHINE_ITEM.get()));
    }

    /** Only stdin lines: a turned player places a machine facing back, picks a racer by its place in the list. */
    @Test
    void aPlayerDrivesAMachineWithStdinLinesAlone() {
        int x = column += 20;
        host.serverPlayer.getInventory().clearContent();
        host.player.getInventory().clearContent();
        // Yaw 90 faces west, so the clicked block 3 blocks toward negative x is ahead of the
        // player.
        for (String line : new String[] {"esc", "sneak off", "tp " + x + " 0 0", "look 90 0", "select 0", "give ore_casino:derby_machine"}) run(line);
        run("use " + (x - 3) + " -1 0");
        // Facing east means the machine was placed with its front toward the player.
        assertTrue(run("block " + (x - 3) + " 0 0").contains("facing=EAST, full_size=true"));
        use(new BlockPos(x - 3, 0, 0));
        run("tick");
        // Buttons are listed by index, and clicking "#6" picks a racer by that position.
        assertTrue(run("screen").contains("#6 [>]"));
        run("click #6");
        run("tick");
        String seen = run("see");
        // The racer's label must be a translated name, not a raw translation key.
        assertTrue(seen.contains("Bet on: Chest Minecart") && !seen.contains("item.minecraft."), seen);
        // Restores yaw 0 so later tests that place toward the south still work.
        run("look 0 0");
    }

    @Test
    void openingGivesTheGameOrTheOwnerMenu() {
        BlockPos pos = place("roulette_machine");
        // A plain use by the owner opens the game, not the management menu.
        assertTrue(use(pos).contains("screen: Roulette Machine"));
        assertInstanceOf(RouletteMachineMenu.class, host.serverPlayer.containerMenu);
        run("esc");
        assertNull(host.serverPlayer.containerMenu, "closing the screen closes the server's menu");
        run("sneak on");
        // The sneaking use is aimed at the part one block east, and it still reaches the machine
        // at the anchor.
        assertTrue(use(pos.offset(1, 0, 0)).contains("screen: Machine management"), "a part opens its machine");
        assertInstanceOf(CasinoOwnerMenu.class, host.serverPlayer.containerMenu);
        // someone else's machine: sneaking opens the game
        run("esc");
        var other = new net.minecraft.server.level.ServerPlayer(host.server, host.serverLevel, "Other");
        // After the transfer, the host player is no longer the owner.
        machine(pos).transfer(host.serverPlayer, other);
        assertTrue(use(pos).contains("screen: Roulette Machine"));
        assertTrue(run("break " + pos.getX() + " 0 3").startsWith("cannot break"), "only the owner breaks it");
        stand(pos.getX(), 20);
        // Standing at z 20 puts the player 17 blocks from the machine at z 3, so the use fails.
        assertTrue(use(pos).contains(": FAIL"), "too far away");
    }

    @Test
    void gamesTakeTheBetAndPayIntoTheInventory() {
        String[] kinds = {"slot_machine", "derby_machine", "roulette_machine", "blackjack_machine"};
        for (String kind : kinds) {
            BlockPos pos = place(kind);
            run("give minecraft:emerald 64");
            use(pos);
            // The three clicks must end on emeralds with a bet of 4, as the count and "Bet: 4"
            // checks below require.
            run("click <");
            run("click <");
            run("click +");
            // Derby and roulette start a round with button 6, while slots and blackjack have their
            // own ids.
            int play = kind.equals("slot_machine") ? SlotMachineMenu.BUTTON_SPIN : kind.equals("blackjack_machine") ? BlackjackMachineMenu.BUTTON_DEAL : 6;
            click(play);
            var menu = host.serverPlayer.containerMenu;
            if (menu instanceof BlackjackMachineMenu blackjack) {
                // If the deal left the hand open, the test waits and then stands so the dealer
                // plays out.
                if (blackjack.state() == BlackjackMachineMenu.STATE_PLAYER_TURN) {
                    run("tick 41");
                    click(BlackjackMachineMenu.BUTTON_STAND);
                }
                // Waits at most 20 × 14 = 280 ticks for the round to finish.
                for (int i = 0; i < 20 && blackjack.state() != BlackjackMachineMenu.STATE_ROUND_OVER; i++) run("tick 14");
                assertEquals(BlackjackMachineMenu.STATE_ROUND_OVER, blackjack.state());
            }
            // Reads the payout from whichever game menu is open. Any other menu fails the test.
            int payout = switch (menu) {
                case SlotMachineMenu m -> m.payout();
                case DerbyMachineMenu m -> m.payout();
                case RouletteMachineMenu m -> m.payout();
                case BlackjackMachineMenu m -> m.payout();
                default -> throw new AssertionError(menu);
            };
            // The stake of 4 is taken once and the whole payout lands in the inventory, so 64 - 4
            // + payout.
            assertEquals(64 - 4 + payout, count(Items.EMERALD), kind);
            run("tick");
            // The bet selection stays at 4 for the next round.
            assertTrue(run("see").contains("Bet: 4"), kind);
        }
        // the slot machine refuses a spin the inventory cannot cover, and takes nothing
        place("slot_machine");
        run("give minecraft:coal 3");
        // column is the x of the machine just placed, and its anchor is at y 0, z 3.
        use(new BlockPos(column, 0, 3));
        run("click +");
        click(SlotMachineMenu.BUTTON_SPIN);
        SlotMachineMenu slot = (SlotMachineMenu) host.serverPlayer.containerMenu;
        assertEquals(SlotMachineMenu.RESULT_INSUFFICIENT, slot.result());
        // Nothing is taken on a refused spin, so all 3 coal remain.
        assertEquals(3, count(Items.COAL));
    }

    @Test
    void oreHuntStakesTheBankRevealsCashesOutAndRecovers() {
        BlockPos pos = place("ore_hunt_machine");
        // The owner stocks the bank with 64 emeralds and opens the machine.
        openForBusiness(pos, 64);
        var machine = machine(pos);
        assertEquals(64, machine.bank());
        run("give minecraft:emerald 10");
        use(pos);
        OreHuntMenu menu = (OreHuntMenu) host.serverPlayer.containerMenu;
        click(3);
        // Risk index 2 selects MINES[2], so 8 TNT tiles.
        click(OreHuntMenu.RISK_BASE + 2);
        assertEquals(8, menu.mines());
        click(OreHuntMenu.START);
        assertEquals(OreHuntMenu.ACTIVE, menu.state());
        // Bank 64 rising to 68 shows button 3 had set the stake to 4.
        assertEquals(68, machine.bank(), "the stake goes into the bank");
        // 16 × 4 = 64 is the largest return the round can reach.
        assertEquals(64, machine.reserved(), "16 times the wager is held back");
        run("tick 2");
        assertEquals(OreHuntMenu.ACTIVE, menu.state(), "the round stays live while the menu is open");
        // Clicks tiles in order and stops at the first reveal, whether it is safe or TNT.
        for (int tile = 0; tile < 16 && menu.state() == OreHuntMenu.ACTIVE && menu.revealedMask() == 0; tile++) click(OreHuntMenu.TILE_BASE + tile);
        if (menu.state() == OreHuntMenu.ACTIVE) {
            int back = menu.currentReturn();
            // With one safe tile and edge 3: floor(4 × 16/8 × 0.97) = floor(7.76) = 7.
            assertEquals(OreHuntRules.payout(4, 8, 1, menu.edge()), back);
            click(OreHuntMenu.CASH_OUT);
            assertEquals(OreHuntMenu.COLLECTED, menu.state());
            // 10 given minus the stake of 4 leaves 6, plus the cashed-out return.
            assertEquals(6 + back, count(Items.EMERALD));
        } else {
            assertEquals(OreHuntMenu.TNT, menu.state());
            assertEquals(6, count(Items.EMERALD));
        }
        // Cashing out or hitting TNT both release the reservation.
        assertEquals(0, machine.reserved());

        // closing mid-round cashes out the current return
        run("tick 11");
        int before = count(Items.EMERALD);
        // Starts a second round with the same bet and risk.
        click(OreHuntMenu.START);
        assertNotNull(machine.activeRound());
        run("esc");
        assertNull(machine.activeRound());
        assertEquals(before, count(Items.EMERALD), "no tile revealed: the stake comes back");
        // The finished first round and the one closed early are both recorded.
        assertEquals(2, machine.history(host.serverPlayer.getUUID()).size());
    }

    @Test
    void ledgerRefusesAndSettlesTheRoundOfAPlayerWhoLeft() {
        BlockPos pos = place("ore_hunt_machine");
        var machine = machine(pos);
        // Status 1 is returned while the machine is not yet open.
        assertEquals(1, machine.status(1, 16), "closed");
        // After this change a wager of 1 falls below the minimum while 4 is accepted.
        assertTrue(machine.changeLimit(host.serverPlayer, true, 1));
        openForBusiness(pos, 64);
        assertEquals(0, machine.status(4, 64));
        assertEquals(3, machine.status(1, 16), "below the owner's minimum bet");
        // A payout of 128 exceeds the bank of 64, giving status 4.
        assertEquals(4, machine.status(8, 128), "the bank can't cover the payout");
        run("give minecraft:emerald 8");
        use(pos);
        click(3);
        // Two clicks of button 3 raise the bet to 8, which would need 128 covered.
        click(3);
        click(OreHuntMenu.START);
        OreHuntMenu menu = (OreHuntMenu) host.serverPlayer.containerMenu;
        assertEquals(OreHuntMenu.IDLE, menu.state(), "a bet of 8 needs 128 covered");
        assertTrue(host.player.shownMessages.getLast().contains("cannot take that bet"));
        // The refused start takes nothing from the 8 emeralds.
        assertEquals(8, count(Items.EMERALD));

        // Button 2 lowers the bet back to 4, whose 64 the bank can cover.
        click(2);
        click(OreHuntMenu.START);
        assertEquals(64, machine.reserved());
        // the player leaves without the menu's close: the machine's tick settles the round
        host.serverPlayer.containerMenu = null;
        run("tick");
        assertNull(machine.activeRound());
        assertEquals(4, machine.owed(host.serverPlayer), "the stake is owed back");
        assertEquals(4, machine.collect(host.serverPlayer));
        // 8 given, 4 staked and 4 collected back gives 8.
        assertEquals(8, count(Items.EMERALD));
    }

    @Test
    void ownerMenuDepositsWithdrawsOpensAndSetsLimits() {
        BlockPos pos = place("blackjack_machine");
        var machine = machine(pos);
        run("give minecraft:emerald 100");
        run("sneak on");
        use(pos);
        run("click deposit 64");
        run("click deposit 16");
        assertEquals(80, machine.bank());
        run("click withdraw 16");
        assertEquals(64, machine.bank());
        // 100 given, 80 deposited and 16 withdrawn leaves 36.
        assertEquals(36, count(Items.EMERALD));
        click(11);
        click(12);
        click(12);
        // Maximum and minimum are indices into the bet amounts, and 3 is the last one.
        assertEquals(3, machine.maximumBet(), "the maximum can't rise past the last amount");
        click(10);
        assertEquals(1, machine.minimumBet());
        click(8);
        assertSame(Items.EMERALD, machine.currency(), "no currency change while the bank holds coins");
        click(5);
        // The currency change now succeeds, so button 5 must have emptied the bank.
        click(8);
        assertSame(Items.NETHERITE_INGOT, machine.currency());
        click(6);
        assertTrue(machine.isOpen());
        // Button 9 would change the minimum, but it stays at 1 while the machine is open.
        click(9);
        assertEquals(1, machine.minimumBet(), "limits are fixed while open");
        click(14);
        // Button 14 closes the owner menu on the server too.
        assertNull(host.serverPlayer.containerMenu);
        // claiming is for operators, on unowned machines
        run("/blockjackpot unclaim " + pos.getX() + " 0 3");
        machine.toggle(host.serverPlayer);
        assertTrue(run("/blockjackpot unclaim " + pos.getX() + " 0 3").contains("Machine unclaimed"));
        // Claiming from the owner menu needs operator level 2 and an unowned machine.
        run("op 2");
        run("sneak on");
        use(pos);
        run("click claim");
        assertEquals(host.serverPlayer.getUUID(), machine.owner());
        // Drops operator rights so later tests run as a plain player.
        run("op 0");
    }

    @Test
    void historyListsThePlayersRounds() {
        BlockPos pos = place("ore_hunt_machine");
        openForBusiness(pos, 64);
        run("give minecraft:emerald 5");
        use(pos);
        // The default bet is 1, so cashing out before any tile returns exactly 1.
        click(OreHuntMenu.START);
        click(OreHuntMenu.CASH_OUT);
        run("click history");
        CasinoHistoryMenu history = (CasinoHistoryMenu) host.player.containerMenu;
        assertEquals(1, history.count());
        assertEquals(1, history.wager(0));
        assertEquals(1, history.payout(0));
        // The row shows bet 1, returned 1 and net 0.
        assertTrue(run("see").contains("History | Bet | Returned | Net | 1. | 1 | 1 | 0"));
        run("click done");
        assertNull(host.serverPlayer.containerMenu);
    }

    @Test
    void commandsClaimTransferAndUnclaim() {
        BlockPos pos = place("slot_machine");
        String at = pos.getX() + " 0 3";
        var machine = machine(pos);
        // Without operator rights the command fails, and the host reports result 0.
        assertTrue(run("/blockjackpot claim " + at).startsWith("result 0"), "claim needs operator rights");
        run("op 2");
        assertTrue(run("/blockjackpot claim " + at).contains("You cannot do that to this machine"), "already owned");
        // y 5 holds no machine, so the command is refused.
        assertTrue(run("/blockjackpot unclaim " + pos.getX() + " 5 3").contains("You cannot do that"), "no machine there");
        assertTrue(run("/blockjackpot transfer " + at + " Dev").contains("Machine transferred to Dev"));
        assertTrue(run("/blockjackpot unclaim " + at).contains("Machine unclaimed"));
        assertNull(machine.owner());
        assertTrue(run("/blockjackpot claim " + at).contains("Machine claimed"));
        // The claim goes to the command's runner, whose name here is Dev.
        assertEquals("Dev", machine.ownerName());
        run("op 0");
    }

    @Test
    void creativeTabShowsTheMachines() {
        var items = OreCasinoMod.CASINO_MACHINES_TAB.get().getDisplayItems();
        assertEquals(5, items.size());
        // The ore hunt machine is the last of the five entries.
        assertSame(OreCasinoMod.ORE_HUNT_MACHINE_ITEM.get(), items.getLast().getItem());
        assertTrue(run("tabs").contains("Block Jackpot: Casino Machines"));
    }
}
