/*
 * Runs each job end to end through the launcher's host: spawning jets, boarding as the pilot,
 * pressing keys and ticking, then checking the server jet, its client copy, inventories, network
 * messages or the config file. The helpers keep one order: board dismounts, spawns, rides and
 * ticks once, and client then fetches the client copy of the jet board returned. The host is one
 * static instance also used by CouplingTest, so the riding player, config values and static flags
 * carry between tests. Tests board at their own coordinates so jets do not share a spot.
 */
package com.obvarex.f15c;

import static org.junit.jupiter.api.Assertions.*;

import com.obvarex.f15c.entity.F15CEntity;
import com.obvarex.f15c.entity.FighterDropTank;
import com.obvarex.f15c.entity.FighterFleet;
import com.obvarex.f15c.entity.ReferenceFlightState;
import immersive_aircraft.cobalt.network.NetworkHandler;
import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.EngineVehicle;
import immersive_aircraft.item.WeaponItem;
import immersive_aircraft.network.s2c.InventoryUpdateMessage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;
import standin.launcher.Host;
import standin.launcher.Launcher;

/** One test a job, started through the launcher, then acting as the pilot. */
class JobsTest {
    /**
     * Started once when the class loads; every test here drives this same host.
     */
    static final Host host = Launcher.start();
    /**
     * The order matters: the size table in jetItemsPlaceJets and GEAR_TAGS are indexed alongside
     * it.
     */
    static final List<String> JETS = List.of("f15c", "f16", "jas39", "mig29", "fa18e", "f14", "f35", "typhoon", "su35");
    /** 007's engine key: with realistic landing loaded a stopped engine starts only by this switch. */
    static final String ENGINE = "key.realistic_landing.engine";
    /**
     * Save-tag prefixes in JETS order, so GEAR_TAGS[i] names the gear flag of JETS.get(i), e.g.
     * "Tomcat" + "GearRetracted" for f14.
     */
    static final String[] GEAR_TAGS = {"Eagle", "Falcon", "Griffin", "Fulcrum", "SuperHornet", "Tomcat", "Lightning", "Typhoon",
            "SuperFlanker"};

    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("f15c_immersive_aircraft", path);
    }

    static Item item(String path) {
        return BuiltInRegistries.ITEM.get(id(path));
    }

    /** A fresh jet at (x, y, z) with the player at its controls; returns the server's jet. */
    static AirplaneEntity board(String jet, double x, double y, double z) {
        // Leaving the previous jet first means the player rides only the new one.
        host.dismount();
        AirplaneEntity plane = (AirplaneEntity) host.spawn("f15c_immersive_aircraft:" + jet, x, y, z);
        host.ride(plane);
        host.tick();
        return plane;
    }

    static <T> T client(Entity server) {
        // Unchecked cast to whatever type the caller assigns; a wrong type fails with
        // ClassCastException where the result is used, not here.
        @SuppressWarnings("unchecked") T copy = (T) host.clientCopy(server);
        return copy;
    }

    /** Gives the player one of this mod's items and selects its slot. */
    static void hold(String item) {
        host.run("give f15c_immersive_aircraft:" + item);
        var inventory = host.serverPlayer.getInventory();
        // Only hotbar slots 0 to 8 can be selected, so an item that lands elsewhere in the
        // inventory fails the test.
        for (int slot = 0; slot < 9; slot++) {
            if (inventory.getItem(slot).is(item(item))) {
                host.run("select " + slot);
                return;
            }
        }
        fail("not in the hotbar: " + item);
    }

    @Test
    void jetItemsPlaceJets() {
        // Width and height per jet; row i belongs to JETS.get(i).
        float[][] sizes = {{3.2F, 4.0F}, {2.4F, 3.6F}, {2.2F, 3.6F}, {2.8F, 3.6F}, {3.0F, 3.9F}, {3.6F, 4.4F}, {2.8F, 3.7F},
                {2.7F, 3.9F}, {3.3F, 4.2F}};
        for (int i = 0; i < JETS.size(); i++) {
            String jet = JETS.get(i);
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id(jet));
            assertArrayEquals(sizes[i], new float[]{type.getWidth(), type.getHeight()}, jet);
            hold(jet);
            int before = host.serverLevel.getAllEntities().size();
            // Each jet is used at its own x, 40 + 10i, e.g. 60 for the third, so placements do not
            // overlap.
            String reply = host.run("use " + (40 + 10 * i) + " -1 40");
            // Entities listed after the count taken before the use are the ones it created;
            // exactly one must appear.
            List<Entity> placed = host.serverLevel.getAllEntities().subList(before, host.serverLevel.getAllEntities().size());
            assertEquals(1, placed.size(), reply);
            assertEquals(type, placed.get(0).getType());
            assertTrue(FighterFleet.contains(placed.get(0)) && placed.get(0) instanceof AirplaneEntity);
            assertNotNull(host.clientCopy(placed.get(0)));
        }
        assertTrue(immersive_aircraft.neoforge.CommonNeoForge.TAB.get().getDisplayItems().stream().anyMatch(s -> s.is(item("drop_tank"))),
                "Immersive Aircraft's tab shows its Items.items");
        assertEquals("F-15C Eagle", new ItemStack(item("f15c")).getHoverName().getString());
        // Every item under the mod's namespace must ship an item model JSON on the classpath.
        for (ResourceLocation key : BuiltInRegistries.ITEM.keySet()) {
            if (key.getNamespace().equals("f15c_immersive_aircraft")) {
                assertNotNull(JobsTest.class.getResource("/assets/" + key.getNamespace() + "/models/item/" + key.getPath() + ".json"), key.toString());
            }
        }
    }

    @Test
    void dropTankShowsItsFuel() {
        ItemStack tank = new ItemStack(item("drop_tank"));
        assertFalse(tank.getItem().isBarVisible(tank));
        // 2000 fuel is half the 4000 the tank holds, hence the "Reserve: 50%" text on the
        // tooltip's second line.
        FighterDropTank.setFuel(tank, 2000);
        List<Component> lines = new ArrayList<>();
        tank.getItem().appendHoverText(tank, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        assertTrue(tank.getItem().isBarVisible(tank));
        assertEquals(7, tank.getItem().getBarWidth(tank));
        assertEquals(0x92B6BB, tank.getItem().getBarColor(tank));
        assertEquals("Reserve: 50%", lines.get(1).getString());
    }

    @Test
    void dropTankFillsFromBoilerAndBurnsFirst() {
        AirplaneEntity jet = board("f16", 200, 0, 0);
        ItemStack tank = new ItemStack(item("drop_tank"));
        jet.getInventory().setItem(1, tank);
        // Coal goes in slot 0 with the tank in slot 1; three ticks let the coal move into the
        // tank.
        jet.getInventory().setItem(0, new ItemStack(Items.COAL, 3));
        host.tick();
        host.tick();
        host.tick();
        // two coal (1600 each) fit; the third would overflow the 4000 tank
        assertEquals(3200, FighterDropTank.fuel(tank));
        // Only the two coal that fit are taken, so one stays in the slot.
        assertEquals(1, jet.getInventory().getItem(0).getCount());
        // At 3200 a lava bucket does not fit and the tank keeps 3200.
        jet.getInventory().setItem(0, new ItemStack(Items.LAVA_BUCKET));
        host.tick();
        assertEquals(3200, FighterDropTank.fuel(tank));
        // From 1000 the bucket is taken, 1000 + 2000 = 3000, and an empty bucket is left in slot
        // 0.
        FighterDropTank.setFuel(tank, 1000);
        jet.getInventory().setItem(0, new ItemStack(Items.LAVA_BUCKET));
        host.tick();
        assertEquals(3000, FighterDropTank.fuel(tank));
        assertTrue(jet.getInventory().getItem(0).is(Items.BUCKET));
        // the engine burns the tank first, the gauge reads full while it holds fuel
        float engineFuel = ((EngineVehicle) jet).getFuel();
        // A demand of 2.0 returns 0.0 left over: the tank covers it, 3000 - 2 = 2998, and the
        // engine's own fuel is untouched.
        assertEquals(0.0F, jet.consumeFuel(2.0F));
        assertEquals(2998, FighterDropTank.fuel(tank));
        assertEquals(engineFuel, ((EngineVehicle) jet).getFuel());
        // After a tick the utilization reads full on the server and on the synced client while the
        // tank holds fuel; an emptied tank reads 0 and low.
        host.tick();
        assertEquals(1.0F, jet.getFuelUtilization());
        assertEquals(1.0F, ((EngineVehicle) client(jet)).getFuelUtilization());
        assertFalse(jet.isFuelLow());
        FighterDropTank.setFuel(tank, 0);
        host.tick();
        assertEquals(0.0F, jet.getFuelUtilization());
        assertTrue(jet.isFuelLow());
    }

    @Test
    void afterburnerFollowsThrottle() {
        AirplaneEntity jet = board("f15c", 300, 120, 0);
        ReferenceFlightState state = client(jet);
        host.run("press " + ENGINE);
        // Holding jump for 30 ticks brings power to at least 0.86, and the burner must then be lit
        // on both sides.
        host.run("press key.jump 30");
        assertTrue(jet.getEnginePower() >= 0.86F, "power " + jet.getEnginePower());
        assertTrue(((ReferenceFlightState) jet).isAfterburnerActive());
        assertTrue(state.isAfterburnerActive());
        assertTrue(state.getAfterburnerVisualLevel(1.0F) > 0.0F);
        // Burner level is the mean of the two engines' levels.
        float level = (((F15CEntity) jet).getLeftAfterburnerLevel(1.0F) + ((F15CEntity) jet).getRightAfterburnerLevel(1.0F)) / 2;
        float base = jet.getEngineTarget() * jet.getProperties().get(immersive_aircraft.item.upgrade.VehicleStat.FUEL);
        // Consumption scales the base by 1 + level × 1.4; at level 0.5 that is 1.7 times the base,
        // at full burner 2.4 times.
        assertEquals(base * (1.0F + level * (2.4F - 1.0F)), jet.getFuelConsumption(), 1e-4F);
        // between the thresholds the burner stays lit; at 0.8 it goes out
        host.run("tick 20");
        ((EngineVehicle) client(jet)).setEngineTarget(0.83F);
        // After 10 ticks power sits at 0.83, above the 0.8 cutoff, so the burner stays lit.
        host.run("tick 10");
        assertEquals(0.83F, jet.getEnginePower(), 1e-4F);
        assertTrue(((ReferenceFlightState) jet).isAfterburnerActive());
        ((EngineVehicle) client(jet)).setEngineTarget(0.8F);
        // A target of 0.8, the config's default deactivate power, puts the burner out within 3
        // ticks.
        host.run("tick 3");
        assertFalse(((ReferenceFlightState) jet).isAfterburnerActive());
    }

    @Test
    void landingGearKeyTogglesGearInEveryJet() throws Exception {
        for (int i = 0; i < JETS.size(); i++) {
            // First a jet on the ground at y 0, where the gear key only prints the locked message.
            AirplaneEntity ground = board(JETS.get(i), 400 + 20 * i, 0, 0);
            host.tick();
            host.player.shownMessages.clear();
            host.run("press key.f15c.landing_gear");
            assertEquals(List.of("[action bar] Gear locked: the aircraft is on the ground."), host.player.shownMessages, JETS.get(i));
            // Then an airborne jet at y 150, 40 further along z.
            AirplaneEntity jet = board(JETS.get(i), 400 + 20 * i, 150, 40);
            host.player.shownMessages.clear();
            host.run("press key.f15c.landing_gear");
            host.run("press key.f15c.landing_gear");
            // the second press falls inside the 6-tick debounce
            assertEquals(List.of("[action bar] Gear up"), host.player.shownMessages);
            ReferenceFlightState state = client(jet);
            // Right after the press deployment has started falling: below 1 but still above 0.8.
            assertTrue(state.getLandingGearDeployment(1.0F) < 1.0F && state.getLandingGearDeployment(1.0F) > 0.8F);
            host.run("tick 24");
            assertEquals(0.0F, state.getLandingGearDeployment(1.0F));
            // The retracted flag must hold on the server jet once the gear reaches 0.
            assertEquals(Boolean.TRUE, jet.getClass().getMethod("isGearRetracted").invoke(jet));
            // The saved tag carries the flag under the jet's own prefix, and a fresh entity loaded
            // from it reads deployment 0 even mid-tick at 0.5.
            CompoundTag tag = jet.saveWithoutId(new CompoundTag());
            assertTrue(tag.getBoolean(GEAR_TAGS[i] + "GearRetracted"));
            ReferenceFlightState loaded = (ReferenceFlightState) jet.getType().create(host.serverLevel);
            ((Entity) loaded).load(tag);
            assertEquals(0.0F, loaded.getLandingGearDeployment(0.5F));
            // Holding the key for 8 ticks lowers the gear again, and the last message says so.
            host.run("press key.f15c.landing_gear 8");
            assertEquals("[action bar] Gear down", host.player.shownMessages.getLast());
            ground.discard();
            jet.discard();
        }
    }

    @Test
    void gearKeyHintShownOnceAndSnapshotSnaps() throws Exception {
        // The once-only hint flag is a private static field, reset by reflection so the hint shows
        // again.
        var explained = ModernFightersControls.class.getDeclaredField("explained");
        explained.setAccessible(true);
        explained.set(null, false);
        // Binding the gear key to a key another control also uses makes the hint warn of the
        // clash.
        ModernFightersControls.GEAR.setKey(com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM.getOrCreate(32));
        board("f35", 600, 0, 0);
        assertTrue(host.player.shownMessages.getLast().contains("another control also uses"), host.player.shownMessages.getLast());
        // With the default key and the flag reset the plain hint shows; a third boarding, with the
        // flag now set, adds no message.
        ModernFightersControls.GEAR.setKey(ModernFightersControls.GEAR.getDefaultKey());
        explained.set(null, false);
        board("f35", 620, 0, 0);
        assertEquals("Press H to raise or lower the landing gear.", host.player.shownMessages.getLast());
        host.player.shownMessages.clear();
        board("f35", 640, 0, 0);
        assertTrue(host.player.shownMessages.isEmpty());
        // a client copy made from a server jet whose gear is up shows it up at once
        AirplaneEntity jet = board("typhoon", 660, 100, 0);
        host.run("press key.f15c.landing_gear");
        host.dismount();
        // A fresh entity in the client level receives the server jet's synced data; it must show
        // the gear fully up at partial tick 0 with no lowering animation.
        Entity copy = jet.getType().create(host.clientLevel);
        jet.getEntityData().copyTo(copy.getEntityData());
        assertEquals(0.0F, ((ReferenceFlightState) copy).getLandingGearDeployment(0.0F));
    }

    @Test
    void weaponSlotsTakeOnlyAerialRocketPodsAndSync() {
        Item pods = com.obvarex.aerial_rockets.AerialRocketsAddon.ROCKET_PODS.get();
        // A weapon item from another namespace, registered once by weapon.
        Item other = weapon("other_mod", "cannon");
        AirplaneEntity jet = board("mig29", 700, 0, 0);
        var description = jet.getInventoryDescription();
        var weaponSlots = description.getSlots("weapon");
        // The MiG has four weapon slots; the first is probed for what it accepts.
        assertEquals(4, weaponSlots.size());
        var slot = weaponSlots.get(0).getSlot(jet, jet.getInventory());
        for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) {
            if (id.getNamespace().equals("aerial_rockets")) { // 001's five pods fit; its rockets and cartridges don't
                assertEquals(id.getPath().endsWith("_pods"), slot.mayPlace(new ItemStack(BuiltInRegistries.ITEM.get(id))), id.toString());
            }
        }
        assertFalse(slot.mayPlace(new ItemStack(other)));
        // Upgrade slots refuse ordinary items but take the drop tank.
        assertFalse(description.getSlots("upgrade").get(0).getSlot(jet, jet.getInventory()).mayPlace(new ItemStack(Items.DIAMOND)));
        assertTrue(description.getSlots("upgrade").get(0).getSlot(jet, jet.getInventory()).mayPlace(new ItemStack(item("drop_tank"))));
        int last = description.getLastSyncIndex();
        // setItem skips mayPlace, so a foreign weapon sits in a weapon slot and pods in the last
        // synced index.
        jet.getInventory().setItem(weaponSlots.get(0).index(), new ItemStack(other));
        jet.getInventory().setItem(last, new ItemStack(pods));
        // Clearing the log makes the counts below cover only the following ticks.
        NetworkHandler.RECEIVED.clear();
        host.run("tick 10");
        // Within 10 ticks the foreign item leaves the slot and lies in the world as an item
        // entity.
        assertTrue(jet.getInventory().getItem(weaponSlots.get(0).index()).isEmpty());
        assertTrue(host.serverLevel.getAllEntities().stream().anyMatch(e -> e instanceof ItemEntity drop && drop.getItem().is(other)));
        var sent = NetworkHandler.RECEIVED.stream().filter(m -> m instanceof InventoryUpdateMessage).map(m -> (InventoryUpdateMessage) m).toList();
        // Exactly one inventory update reaches the client: the last synced index, holding the
        // pods.
        assertEquals(1, sent.size());
        assertEquals(last, sent.get(0).getIndex());
        assertTrue(sent.get(0).getStack().is(pods));
        host.run("tick 10");
        // Ten more ticks leave the whole log at that one message, so nothing else of any kind was
        // sent.
        assertEquals(1, NetworkHandler.RECEIVED.size());
    }

    static Item weapon(String namespace, String path) {
        ResourceLocation key = ResourceLocation.fromNamespaceAndPath(namespace, path);
        // Registers only when the key is absent, so repeat calls return the first item.
        if (!BuiltInRegistries.ITEM.containsKey(key)) {
            BuiltInRegistries.ITEM.register(key, new WeaponItem(new Item.Properties(), immersive_aircraft.entity.misc.WeaponMount.Type.FRONT));
        }
        return BuiltInRegistries.ITEM.get(key);
    }

    @Test
    void configIsReadMigratedClampedAndWritten() throws Exception {
        // Resolved against the working directory of the run.
        Path file = Path.of("config/f15c-immersive-aircraft.json");
        Files.writeString(file, "{\"tuningVersion\":5,\"afterburnerThrustMultiplier\":1.10,\"afterburnerRampTicks\":14,"
                + "\"afterburnerDeactivatePower\":0.95,\"groundRotationSpeed\":9}");
        F15CConfig.load();
        F15CConfig config = F15CConfig.get();
        // Each value from the version 5 file comes back changed: multiplier 1.10 as 1.15, ramp 14
        // as 20, deactivate power 0.95 as 0.85 and rotation speed 9 as 1.2, and the file is
        // rewritten as version 6.
        assertEquals(1.15F, config.afterburnerThrustMultiplier);
        assertEquals(20, config.afterburnerRampTicks);
        assertEquals(0.85F, config.afterburnerDeactivatePower, 1e-6F);
        assertEquals(1.2F, config.groundRotationSpeed);
        assertTrue(Files.readString(file).contains("\"tuningVersion\": 6"));
        // An unparsable file is replaced by one holding the defaults, whose ramp is 20.
        Files.writeString(file, "not json {");
        F15CConfig.load();
        assertTrue(Files.readString(file).contains("\"afterburnerRampTicks\": 20"));
        // An empty object yields defaults too: deactivate power 0.8 and multiplier 1.15.
        Files.writeString(file, "{}");
        F15CConfig.load();
        assertEquals(0.8F, F15CConfig.get().afterburnerDeactivatePower);
        assertEquals(1.15F, F15CConfig.get().afterburnerThrustMultiplier);
    }
}
