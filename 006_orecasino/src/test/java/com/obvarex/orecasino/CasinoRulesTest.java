/*
 * Checks the pure rules and stored data the casino depends on. It covers ore hunt boards, payouts
 * and odds; furniture cells and shapes for each facing; blackjack hand totals; block entity save
 * and load; server config normalising; and client volume cycling. The launcher is started once in
 * a static block so registries and blocks exist before any test uses them. The config tests write
 * real files under config and leave their last written state behind.
 */
package com.obvarex.orecasino;

import static org.junit.jupiter.api.Assertions.*;

import com.obvarex.orecasino.client.CasinoSoundSettings;
import com.obvarex.orecasino.menu.BlackjackMachineMenu;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.launcher.Launcher;

/** The rules the casino's jobs rest on. */
class CasinoRulesTest {
    static {
        // Runs before any test so the mod's blocks and items are registered.
        Launcher.start();
    }

    @Test
    void oreHuntBoardPayoutAndChance() {
        // A fixed seed makes the drawn boards repeatable.
        Random random = new Random(7);
        for (int mines : OreHuntRules.MINES) {
            assertEquals(mines, Integer.bitCount(OreHuntRules.board(mines, random::nextInt)));
            // Zero revealed tiles returns the wager unchanged, here 10.
            int last = OreHuntRules.payout(10, mines, 0, 3);
            assertEquals(10, last, "the return starts at the wager");
            for (int revealed = 1; revealed <= 16 - mines; revealed++) {
                int next = OreHuntRules.payout(10, mines, revealed, 3);
                assertTrue(next >= last && next <= 160, "rises and stops at 16x");
                last = next;
            }
            // With every safe tile open the multiplier passes 16, so the cap of 160 holds for each
            // mine count. For 3 mines the product is already 16·15·14/6 = 560.
            assertEquals(160, last);
        }
        // 4 × 16/8 = 8, × 0.97 = 7.76, rounded down to 7.
        assertEquals(7, OreHuntRules.payout(4, 8, 1, 3), "4 x 16/8 x 0.97, rounded down");
        assertEquals(8, OreHuntRules.payout(4, 8, 1, 0));
        // 13 of 16 hidden tiles are safe, which is 81.25 percent.
        assertEquals(13 * 100.0 / 16, OreHuntRules.nextSafeChance(3, 0), 1e-9);
        assertEquals(11 * 100.0 / 14, OreHuntRules.nextSafeChance(3, 2), 1e-9);
        // Risk 5 is clamped to index 2.
        assertEquals(OreHuntRules.MINES[2], OreHuntRules.mines(5), "risk is clamped");
    }

    @Test
    void furnitureCellsFollowTheFacing() {
        var slot = OreCasinoMod.SLOT_MACHINE.get().defaultBlockState().setValue(CasinoFurniture.FULL_SIZE, true);
        BlockPos anchor = new BlockPos(0, 64, 0);
        // A compact machine occupies only its anchor.
        assertEquals(List.of(anchor), CasinoFurniture.occupiedCells(anchor, slot.setValue(CasinoFurniture.FULL_SIZE, false)));
        assertTrue(CasinoFurniture.occupiedCells(anchor, slot).contains(new BlockPos(1, 65, 0)));
        var south = CasinoFurniture.occupiedCells(anchor, slot.setValue(CasinoFurnitureBlock.FACING, Direction.SOUTH));
        // Facing south mirrors the side part to x -1.
        assertTrue(south.contains(new BlockPos(-1, 65, 0)) && !south.contains(new BlockPos(1, 64, 0)));
        var east = CasinoFurniture.occupiedCells(anchor, slot.setValue(CasinoFurnitureBlock.FACING, Direction.EAST));
        assertTrue(east.contains(new BlockPos(0, 64, 1)));
        // the part above the anchor gets only its own slice of the cabinet
        var above = CasinoFurniture.shape(slot, new BlockPos(0, 1, 0), true).bounds();
        // A part's shape is clipped to its own block.
        assertTrue(above.minY >= 0 && above.maxY <= 1);
    }

    @Test
    void blackjackTotalsCountAcesSoftly() {
        // The cards 0, 13, 26 and 39 count as aces here. Two aces and a 9 make 11 + 1 + 9 = 21.
        assertEquals(21, BlackjackMachineMenu.handTotal(List.of(0, 13, 8)), "A, A, 9");
        assertEquals(17, BlackjackMachineMenu.handTotal(List.of(0, 5)), "soft 17");
        // Only one ace could be 11, but 11 + 3 + 10 = 24 would bust, so all four count as 1: 4 +
        // 10 = 14.
        assertEquals(14, BlackjackMachineMenu.handTotal(List.of(0, 13, 26, 39, 10)), "four aces and a jack");
        assertEquals(20, BlackjackMachineMenu.handTotal(List.of(12, 11)), "king and queen");
    }

    @Test
    void machineDataSurvivesSaving() {
        var state = OreCasinoMod.ORE_HUNT_MACHINE.get().defaultBlockState();
        var machine = new CasinoMachineBlockEntity(new BlockPos(0, 0, 0), state);
        var tag = new net.minecraft.nbt.CompoundTag();
        tag.putString("Currency", "minecraft:diamond");
        tag.putInt("Bank", 300);
        tag.putInt("MinimumBet", 9);
        machine.loadWithComponents(tag, HolderLookup.Provider.EMPTY);
        // An index of 9 is clamped to 3, the last bet amount.
        assertEquals(3, machine.minimumBet(), "indices are clamped to the amounts");
        var copy = new CasinoMachineBlockEntity(new BlockPos(0, 0, 0), state);
        copy.loadWithComponents(machine.saveWithoutMetadata(HolderLookup.Provider.EMPTY), HolderLookup.Provider.EMPTY);
        assertSame(Items.DIAMOND, copy.currency());
        assertEquals(300, copy.bank());
        // With nothing reserved, the available amount equals the whole bank.
        assertEquals(300, copy.available());
    }

    @Test
    void serverConfigIsReadNormalisedAndWrittenBack() throws Exception {
        Path file = Path.of("config", "block-jackpot-casino-machines.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, """
                {"slotWinChanceScalePercent": 150, "derbyWinChanceScalePercent": -5, "rouletteWinChanceScalePercent": "x",
                 "oreHuntHouseEdgePercent": 10, "wagerItems": ["minecraft:diamond", "minecraft:air", "nope:thing", "minecraft:diamond", 3, "minecraft:coal"], "extra": 1}""");
        CasinoBalanceConfig.load();
        // 150 is clamped to 100, and -5 to 0 below.
        assertEquals(100, CasinoBalanceConfig.slotWinChanceScalePercent());
        assertEquals(0, CasinoBalanceConfig.derbyWinChanceScalePercent());
        assertEquals(75, CasinoBalanceConfig.rouletteWinChanceScalePercent(), "a bad value keeps the previous one");
        assertEquals(10, CasinoBalanceConfig.oreHuntHouseEdgePercent());
        // Air, the unknown id, the duplicate diamond and the number are dropped, leaving diamond
        // and coal.
        assertEquals(2, CasinoBalanceConfig.wagerItemCount());
        // Index -1 wraps to the last item.
        assertSame(Items.COAL, CasinoBalanceConfig.wagerItem(-1), "indices wrap");
        String written = Files.readString(file);
        // Only the normalised values are written back, without unknown keys or dropped items.
        assertTrue(written.contains("\"slotWinChanceScalePercent\": 100") && !written.contains("extra") && !written.contains("air"));
        // A scale of 0 never allows a win and 100 always does.
        assertFalse(CasinoBalanceConfig.allowsWin(RandomSource.create(), 0));
        assertTrue(CasinoBalanceConfig.allowsWin(RandomSource.create(), 100));

        Files.writeString(file, "{\"wagerItems\": [], \"derbyWinChanceScalePercent\": 75, \"oreHuntHouseEdgePercent\": 3}");
        CasinoBalanceConfig.load();
        assertEquals(9, CasinoBalanceConfig.wagerItemCount(), "an empty list restores the defaults");
        assertEquals(100, CasinoBalanceConfig.slotWinChanceScalePercent(), "a missing key keeps the loaded value");
        Files.writeString(file, "{\"slotWinChanceScalePercent\": 65}");
        // Leaves the file, and the loaded config, with a slot scale of 65.
        CasinoBalanceConfig.load();
    }

    @Test
    void clientVolumeCyclesAndIsSaved() throws Exception {
        Path file = Path.of("config", "block-jackpot-client.json");
        int start = CasinoSoundSettings.volume();
        CasinoSoundSettings.cycle();
        // Volume cycles 100, 50, 0, then back to 100.
        int next = start == 100 ? 50 : start == 50 ? 0 : 100;
        assertEquals(next, CasinoSoundSettings.volume());
        // Each cycle writes the new volume to the client file right away.
        assertTrue(Files.readString(file).contains("\"machineVolume\": " + next));
        while (CasinoSoundSettings.volume() != 100) CasinoSoundSettings.cycle();
    }
}
