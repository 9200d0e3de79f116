/*
 * Drives a launched game host as the pilot, from boarding and key presses through ticks, screen
 * clicks and rendered frames, then checks server entities, their client copies, action-bar
 * messages and drawn HUD text. One static host serves every test, so all tests share a world,
 * player, config object and client preference singleton. Each test resets the pilot by boarding a
 * fresh biplane and puts back any shared setting it changes. Tests start at well-separated x
 * positions, and rocket lookups stay within 200 blocks of a given entity, so one test's rockets
 * are outside the search box of the others. Planes are built from slot triples given as varargs.
 */
package com.obvarex.aerial_rockets;

import static org.junit.jupiter.api.Assertions.*;

import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.neoforge.CommonNeoForge;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import org.junit.jupiter.api.Test;
import standin.launcher.Host;
import standin.launcher.Launcher;

/** One test a job, started through the launcher, then acting as the pilot. */
class JobsTest {
    /**
     * Started once when the class loads; every test reuses the same server, client and player.
     */
    static final Host host = Launcher.start();

    static Item item(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse("aerial_rockets:" + id));
    }

    /** A fresh biplane at (x, y, z) facing +z, its slots filled as given (slot, item id, count). */
    static InventoryVehicleEntity plane(double x, double y, double z, Object... slots) {
        // The cast assumes the biplane entity type carries an inventory.
        InventoryVehicleEntity plane = (InventoryVehicleEntity) host.spawn("immersive_aircraft:biplane", x, y, z);
        // Reads the varargs in triples of slot, item id and count: (0, "rocket_pods", 1, 4,
        // "standard_rocket", 1) puts one pod in slot 0 and one rocket in slot 4. A length that is
        // not a multiple of 3 runs past the array end.
        for (int i = 0; i < slots.length; i += 3) {
            plane.getInventory().setItem((Integer) slots[i], new ItemStack(item((String) slots[i + 1]), (Integer) slots[i + 2]));
        }
        return plane;
    }

    /** The player, with an empty inventory, boards a fresh biplane. */
    static InventoryVehicleEntity board(double x, double y, double z, Object... slots) {
        // Closes any screen left by an earlier test so that key presses reach gameplay.
        Minecraft.getInstance().setScreen(null);
        host.dismount();
        // Restores full health and empties the 36 main slots on both the server and the client
        // player, so ammo counts start from the vehicle alone.
        host.serverPlayer.setHealth(20);
        for (int i = 0; i < 36; i++) {
            host.serverPlayer.getInventory().setItem(i, ItemStack.EMPTY);
            host.player.getInventory().setItem(i, ItemStack.EMPTY);
        }
        InventoryVehicleEntity plane = plane(x, y, z, slots);
        host.ride(plane);
        // One tick so the ride reaches the client before a test reads the client copy.
        host.tick();
        return plane;
    }

    static InventoryVehicleEntity client(Entity server) {
        // The client entity with the same id, used to check what the pilot's client actually
        // received.
        return (InventoryVehicleEntity) host.clientCopy(server);
    }

    static List<RocketEntity> rockets(Entity near) {
        return host.serverLevel.getEntitiesOfClass(RocketEntity.class, near.getBoundingBox().inflate(200));
    }

    static String lastMessage() {
        // The newest message shown on the client, prefixed by its channel, e.g. "[action bar] ".
        return host.player.shownMessages.getLast();
    }

    static String hud() {
        // Draws one frame and joins each drawn string with " | ", so assertions can match
        // neighbouring HUD labels such as "AMMO | 3".
        return String.join(" | ", host.render(1.0F).drawnText);
    }

    @Test
    void contentIsRegistered() {
        // The tab list is compared with equals, so the creative tab must hold exactly these items
        // in this order.
        List<String> ids = List.of("rocket_pods", "homing_rocket_pods", "air_to_ground_missile_pods", "player_seeking_missile_pods",
                "coordinate_missile_pods", "standard_rocket", "homing_rocket", "air_to_ground_missile", "player_seeking_missile",
                "coordinate_missile", "countermeasure_dispenser", "flare_cartridge", "chaff_cartridge");
        List<Item> tab = CommonNeoForge.TAB.get().getDisplayItems().stream().map(ItemStack::getItem)
                .filter(i -> BuiltInRegistries.ITEM.getKey(i).getNamespace().equals("aerial_rockets")).toList();
        assertEquals(ids.stream().map(JobsTest::item).toList(), tab);
        assertNotNull(BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse("aerial_rockets:rocket")));
        assertNotNull(BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse("aerial_rockets:countermeasure")));
        assertEquals(11, BuiltInRegistries.SOUND_EVENT.keySet().stream().filter(k -> k.getNamespace().equals("aerial_rockets")).count());
        // Pods in slots 0 and 1; weapons are looked up per slot, and slot 1 is read from the
        // client copy to show that the pod profile reaches the client.
        InventoryVehicleEntity plane = board(0, 0, 0, 0, "coordinate_missile_pods", 1, 1, "rocket_pods", 1);
        assertEquals(MissileProfile.COORDINATE, ((RocketPodWeapon) plane.getWeapons().get(0).get(0)).profile());
        assertEquals(MissileProfile.STANDARD, ((RocketPodWeapon) client(plane).getWeapons().get(1).get(0)).profile());
        assertEquals("Coordinate Missile Pods", new ItemStack(item("coordinate_missile_pods")).getHoverName().getString());
    }

    @Test
    void firingPaysFromVehicleThenPilotAndRipples() {
        // One rocket in the vehicle plus two given to the pilot makes the 3 shown on the HUD.
        InventoryVehicleEntity plane = board(1000, 100, 0, 0, "rocket_pods", 1, 4, "standard_rocket", 1);
        host.run("give aerial_rockets:standard_rocket 2");
        host.run("press key.use");
        // Per ControllerFireCompatibility, the vehicle's own use key fires pods only when the
        // gamepad add-on is loaded.
        assertEquals(0, rockets(plane).size(), "Immersive Aircraft's own fire key fires pods only for the gamepad add-on");
        // One press moves the fire mode to PAIR.
        host.run("press key.aerial_rockets.cycle_fire_mode");
        assertEquals("[action bar] Fire mode: PAIR", lastMessage());
        assertEquals(FireModeSelection.FireMode.PAIR, FireModeSelection.current(plane));
        int before = rockets(plane).size();
        assertTrue(hud().contains("MISSILE SYSTEM | STD | AMMO | 3 | MODE | PAIR"), hud());
        host.run("press key.aerial_rockets.fire_missiles");
        // PAIR fires its second round after the ripple delay, so 3 ticks later a second rocket
        // exists.
        assertEquals(before + 1, rockets(plane).size(), "first round leaves at once");
        host.run("tick 3");
        assertEquals(before + 2, rockets(plane).size(), "second round after the ripple delay");
        // The vehicle's single round goes first, then one of the pilot's two, leaving 1.
        assertEquals(0, AircraftLoadout.count(plane, item("standard_rocket")), "vehicle paid first");
        assertEquals(1, AircraftLoadout.count(host.serverPlayer.getInventory(), item("standard_rocket")));
        RocketEntity rocket = rockets(plane).getLast();
        assertEquals(MissileProfile.STANDARD, rocket.profile());
        assertEquals(plane.getId(), rocket.sourceVehicleId());
        host.run("press key.aerial_rockets.cycle_fire_mode");
        assertEquals("[action bar] Fire mode: RPL", lastMessage());
        host.run("tick 20");
        host.run("press key.aerial_rockets.fire_missiles");
        // With one round left the ripple salvo cannot be filled, so the press spends nothing and
        // reports out of ammo.
        assertEquals(1, AircraftLoadout.count(host.serverPlayer.getInventory(), item("standard_rocket")), "a short salvo spends nothing");
        // The message may arrive as an untranslated key, so the key is replaced before comparing.
        assertEquals("[action bar] Out of ammo!", lastMessage().replace("immersive_aircraft.out_of_ammo", "Out of ammo!"));
    }

    @Test
    void weaponAndTargetCycling() {
        InventoryVehicleEntity plane = board(2000, 0, 0, 0, "rocket_pods", 1, 1, "homing_rocket_pods", 1);
        // Both targets are ahead of a plane facing +z: near at 30 blocks, far at about 60 and
        // slightly off axis, so near ranks first.
        InventoryVehicleEntity near = plane(2000, 0, 30), far = plane(2003, 0, 60);
        assertEquals(MissileProfile.STANDARD, WeaponSelection.current(client(plane)));
        host.run("press key.aerial_rockets.cycle_seeker");
        assertEquals("[action bar] Weapon: AIR", lastMessage());
        // The key is pressed on the client, but the selection is checked on the server plane.
        assertEquals(MissileProfile.AIRCRAFT_ONLY, WeaponSelection.current(plane), "server follows the client");
        assertSame(near, HomingLockManager.selectedTarget(plane, MissileProfile.AIRCRAFT_ONLY), "the seeker takes the best first");
        host.run("press key.aerial_rockets.cycle_target");
        assertSame(far, HomingLockManager.selectedTarget(plane, MissileProfile.AIRCRAFT_ONLY));
        host.run("press key.aerial_rockets.cycle_target");
        // With two candidates, a second press returns to the first.
        assertSame(near, HomingLockManager.selectedTarget(plane, MissileProfile.AIRCRAFT_ONLY), "wraps around");
        host.run("press key.aerial_rockets.cycle_seeker");
        assertEquals("[action bar] Weapon: STD", lastMessage());
    }

    @Test
    void lockPhasesSyncToPilotAndWarnTheTarget() {
        InventoryVehicleEntity plane = board(3000, 0, 0, 0, "homing_rocket_pods", 1);
        InventoryVehicleEntity target = plane(3000, 0, 40);
        HomingLockManager.LockPhase seen = null;
        List<HomingLockManager.LockPhase> phases = new java.util.ArrayList<>();
        // Up to 80 ticks; the loop stops as soon as the client reports LOCKED.
        for (int i = 0; i < 80 && seen != HomingLockManager.LockPhase.LOCKED; i++) {
            host.tick();
            seen = HomingLockManager.update(client(plane), MissileProfile.AIRCRAFT_ONLY).phase();
            // Only changes are recorded, so the list holds each phase once, in the order it was
            // entered.
            if (phases.isEmpty() || phases.getLast() != seen) phases.add(seen);
        }
        assertEquals(List.of(HomingLockManager.LockPhase.SEARCHING, HomingLockManager.LockPhase.ACQUIRING, HomingLockManager.LockPhase.TRACKING,
                HomingLockManager.LockPhase.LOCKED), phases);
        assertSame(host.clientCopy(target), HomingLockManager.update(client(plane), MissileProfile.AIRCRAFT_ONLY).target());
        assertTrue(hud().contains("AIRCRAFT SEEKER"));
        // A bandit behind now locks onto the player's aircraft: its pilot has no client here, the player gets the warning.
        ServerPlayer bandit = new ServerPlayer(host.server, host.serverLevel, "Bandit");
        host.serverLevel.addFreshEntity(bandit);
        // Placed 40 blocks behind and facing +z, so the player's plane lies ahead of its seeker.
        InventoryVehicleEntity hostile = plane(3000, 0, -40, 0, "homing_rocket_pods", 1);
        bandit.startRiding(hostile, true);
        // Gives the hostile seeker 40 ticks to reach LOCKED.
        host.run("tick 40");
        TargetLockWarning.Warning warning = TargetLockWarning.current(client(plane));
        assertNotNull(warning);
        assertEquals(hostile.getId(), warning.sourceVehicleId());
        assertEquals(HomingLockManager.LockPhase.LOCKED, warning.phase());
        assertTrue(hud().contains("AIR  ENEMY LOCK"));
        // Removes the bandit so later tests in the shared world do not see its lock.
        bandit.stopRiding();
        bandit.discard();
    }

    @Test
    void guidedRocketFliesFusesAndReleasesTickets() {
        InventoryVehicleEntity plane = board(4000, 0, 0, 0, "homing_rocket_pods", 1, 4, "homing_rocket", 2);
        InventoryVehicleEntity target = plane(4000, 0, 50);
        host.run("press key.aerial_rockets.fire_missiles");
        // Without a lock the first press refuses, and the following check shows nothing was spent.
        assertEquals("[action bar] Hold the target until the seeker locks", lastMessage());
        assertEquals(2, AircraftLoadout.count(plane, item("homing_rocket")), "nothing spent without a lock");
        // 60 ticks lets the seeker lock on the target 50 blocks ahead.
        host.run("tick 60");
        host.run("press key.aerial_rockets.fire_missiles");
        RocketEntity rocket = rockets(plane).getLast();
        assertEquals(MissileProfile.AIRCRAFT_ONLY, rocket.profile());
        assertEquals(target.getId(), rocket.targetEntityId());
        // Right after launch the motor is still in ejection, before the ignition delay has passed.
        assertEquals(RocketEntity.MotorPhase.EJECTION, rocket.motorPhase());
        host.tick();
        assertTrue(host.serverLevel.getChunkSource().ticketCount() > 0, "the missile keeps its chunks loaded");
        List<RocketEntity.MotorPhase> phases = new java.util.ArrayList<>();
        float health = ((immersive_aircraft.entity.VehicleEntity) target).getHealth();
        // At most 60 ticks for a 50-block flight; the loop ends when the rocket is removed on
        // detonation.
        for (int i = 0; i < 60 && !rocket.isRemoved(); i++) {
            host.tick();
            if (!phases.contains(rocket.motorPhase())) phases.add(rocket.motorPhase());
        }
        assertTrue(rocket.isRemoved());
        assertTrue(phases.contains(RocketEntity.MotorPhase.BOOST));
        assertTrue(((immersive_aircraft.entity.VehicleEntity) target).getHealth() < health, "the blast hurt the target");
        assertNotNull(CombatFeedback.current());
        assertTrue(List.of("PROXIMITY HIT", "DIRECT HIT").contains(CombatFeedback.current().text()));
        assertTrue(hud().contains(CombatFeedback.current().text()));
        // Posting the stopping event must release every chunk ticket the missile held.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(host.server));
        assertEquals(0, host.serverLevel.getChunkSource().ticketCount());
    }

    @Test
    void countermeasuresAgainstAnIncomingMissile() {
        // Dispenser in slot 4 and a single flare cartridge in slot 5.
        InventoryVehicleEntity plane = board(5000, 0, 0, 4, "countermeasure_dispenser", 1, 5, "flare_cartridge", 1);
        host.run("press key.aerial_rockets.deploy_smart_countermeasure");
        assertEquals("[action bar] No missile is tracking you", lastMessage());
        // Built directly rather than fired: 60 blocks ahead, flying at 2 blocks a tick straight at
        // the plane, with the plane set as its target.
        RocketEntity missile = AerialRocketsAddon.ROCKET.get().create(host.serverLevel);
        missile.setProfile(MissileProfile.AIRCRAFT_ONLY);
        missile.setPos(5000, 1, 60);
        missile.setDeltaMovement(0, 0, -2);
        missile.setHomingTarget(plane);
        host.serverLevel.addFreshEntity(missile);
        host.tick();
        IncomingMissileTracker.Threat threat = IncomingMissileTracker.findPriority(client(plane));
        assertNotNull(threat);
        // An infrared aircraft seeker is fooled only by flares, per CountermeasureRules.accepts.
        assertEquals(CountermeasureEntity.CountermeasureKind.FLARE, threat.recommendedCountermeasure());
        assertTrue(hud().contains("AIRCRAFT MISSILE"));
        double strength = AerialRocketsAddon.CONFIG.flareDecoyStrength;
        // A strength of 100 drives the diversionChance product above 1 for any decoy whose other
        // factors are not near zero, so it clamps to 1 and the outcome does not rest on chance.
        AerialRocketsAddon.CONFIG.flareDecoyStrength = 100;
        host.run("press key.aerial_rockets.deploy_smart_countermeasure");
        assertEquals("[action bar] Flares deployed", lastMessage());
        // Decoy checks run at most every 2 ticks, so 12 ticks allow several attempts.
        for (int i = 0; i < 12 && missile.seekerState() != RocketEntity.SeekerState.DECOYED; i++) host.tick();
        // Restored before the assertions, so a failure cannot leave the raised strength in the
        // shared config.
        AerialRocketsAddon.CONFIG.flareDecoyStrength = strength;
        assertInstanceOf(CountermeasureEntity.class, host.serverLevel.getEntity(missile.targetEntityId()), "the seeker took a flare");
        assertEquals(RocketEntity.SeekerState.DECOYED, missile.seekerState());
        missile.discard();
        // One cartridge buys one burst of countermeasureBurstSize flares.
        assertEquals(0, AircraftLoadout.count(plane, item("flare_cartridge")));
        List<CountermeasureEntity> flares = host.serverLevel.getEntitiesOfClass(CountermeasureEntity.class, plane.getBoundingBox().inflate(10));
        assertEquals(AerialRocketsAddon.CONFIG.countermeasureBurstSize, flares.size());
        assertTrue(flares.stream().allMatch(f -> f.kind() == CountermeasureEntity.CountermeasureKind.FLARE));
        host.run("press key.aerial_rockets.deploy_chaff");
        // Pressed again inside the cooldown, so it is refused before cartridges are checked.
        assertEquals("[action bar] Countermeasures recharging", lastMessage());
        host.run("tick " + AerialRocketsAddon.CONFIG.countermeasureCooldownTicks);
        host.run("press key.aerial_rockets.deploy_chaff");
        // After the cooldown the refusal is now the empty cartridge slot.
        assertEquals("[action bar] No cartridges left", lastMessage());
        // Waiting one decoy lifetime must remove every flare.
        host.run("tick " + AerialRocketsAddon.CONFIG.countermeasureLifetimeTicks);
        assertTrue(flares.stream().allMatch(Entity::isRemoved), "decoys burn out");
        // A fresh plane with no slots has no dispenser.
        board(5100, 0, 0);
        host.run("press key.aerial_rockets.deploy_flares");
        assertEquals("[action bar] No countermeasure dispenser installed", lastMessage());
    }

    @Test
    void coordinateStrikeFromSaveToImpact() {
        // Launched from 200 blocks up.
        InventoryVehicleEntity plane = board(6000, 200, 0, 0, "coordinate_missile_pods", 1, 4, "coordinate_missile", 1);
        Minecraft client = Minecraft.getInstance();
        host.run("open com.obvarex.aerial_rockets.CoordinateScreen");
        host.run("tick 5");
        // CoordinateClipboard reads three numbers as X, Y and Z.
        host.run("clipboard X: 7460 Y: 0 Z: 250");
        host.run("click Paste coords");
        host.run("click Save target");
        assertEquals(new CoordinateTargets.Target(new net.minecraft.core.BlockPos(7460, 0, 250), "minecraft:overworld"),
                CoordinateTargets.current(plane), "saved on the pod");
        host.run("esc");
        host.run("tick 5");
        host.run("press key.aerial_rockets.fire_missiles");
        // Firing a coordinate pod opens a confirmation dialog whose launch button starts inactive
        // and is enabled after the wait below.
        assertEquals("Confirm coordinate launch", host.screenText().lines().findFirst().orElse("").replace("screen: ", ""));
        assertTrue(host.screenText().contains("[Launch missile] (inactive)"));
        host.run("tick 10");
        host.run("click Launch missile");
        assertNull(client.screen, "closed on launch");
        RocketEntity missile = rockets(plane).stream().filter(r -> r.profile() == MissileProfile.COORDINATE).findFirst().orElseThrow();
        assertEquals(0, AircraftLoadout.count(plane, item("coordinate_missile")));
        // Gives the flight state 11 ticks to reach the client.
        host.run("tick 11");
        CoordinateNetworking.FlightState flight = CoordinateFlightHud.latest(client(plane));
        assertNotNull(flight);
        assertEquals(missile.getId(), flight.missile());
        assertTrue(hud().contains("CRD  "));
        // The block centre of the saved target.
        Vec3 target = new Vec3(7460.5, 0.5, 250.5);
        int ticks = 0;
        for (; ticks < 900 && !missile.isRemoved(); ticks++) host.tick();
        // Horizontal distance is about 1481 blocks (1460 in x, 250 in z), close to the 1500
        // default range; arrival must fall within 40 ticks, or 2 seconds, of the HUD estimate.
        assertEquals(flight.seconds() * 20, ticks, 40, "arrives near the edge of the range when the HUD said");
        assertTrue(missile.isRemoved());
        assertTrue(missile.position().distanceTo(target) < 8, "ended at " + missile.position());
        assertEquals("TARGET REACHED", CoordinateFlightHud.label(CoordinateFlightHud.latest(client(plane))));
    }

    @Test
    void launchDialogDrawsAFrameAfterThePilotLeaves() {
        board(6400, 200, 0, 0, "coordinate_missile_pods", 1, 4, "coordinate_missile", 1);
        host.run("open com.obvarex.aerial_rockets.CoordinateScreen");
        host.run("tick 5");
        host.run("clipboard X: 6600 Y: 0 Z: 0");
        host.run("click Paste coords");
        host.run("click Save target");
        host.run("esc");
        host.run("tick 5");
        host.run("press key.aerial_rockets.fire_missiles");
        // The dialog's target line appears in the drawn frame.
        assertTrue(hud().contains("Target: 6600 / 0 / 0"), hud());
        // The client drops the vehicle; a frame is drawn before the dialog's next tick closes it.
        host.player.stopRiding();
        assertDoesNotThrow(() -> host.render(1.0F));
    }

    @Test
    void helpScreenSavesPreferencesThatHudAndCuesRead() throws Exception {
        InventoryVehicleEntity plane = board(7000, 0, 0, 0, "homing_rocket_pods", 1);
        plane(7000, 0, 40);
        // The preference singleton is shared, so the test fixes a known start of telemetry on,
        // detailed HUD and full volume.
        HomingClientPreferences.get().telemetry = true;
        HomingClientPreferences.get().detailedHud = true;
        HomingClientPreferences.get().cueVolume = 1.0f;
        String screen = host.run("config aerial_rockets");
        assertTrue(screen.contains("[Telemetry: On]") && screen.contains("[Cues: 100%]") && screen.contains("[HUD: Detailed]"), screen);
        // Cue volume cycles from 100% back to 0%, then 25%.
        assertTrue(host.run("click Cues").contains("[Cues: 0%]"));
        assertTrue(host.run("click Cues").contains("[Cues: 25%]"));
        assertTrue(host.run("click HUD").contains("[HUD: Minimal]"));
        // The clicks write the file at once, so the 25% setting is already on disk.
        assertTrue(Files.readString(Path.of("config", "aerial-rockets-client.properties")).contains("cue_volume=0.25"));
        host.run("esc");
        assertNull(Minecraft.getInstance().screen);
        var sounds = Minecraft.getInstance().getSoundManager();
        // Only sounds started after this point are checked.
        int before = sounds.playing().size();
        host.run("tick 20");
        var beeps = sounds.playing().subList(before, sounds.playing().size()).stream()
                .filter(s -> ((SimpleSoundInstance) s).getSound() == AerialRocketsAddon.LOCK_BEEP.get()).toList();
        assertFalse(beeps.isEmpty());
        // The lock beep's base volume of 0.44 is scaled by the 25% cue setting.
        assertEquals(0.44f * 0.25f, ((SimpleSoundInstance) beeps.getFirst()).getVolume(), 1e-6);
        // Restores the shared preferences and saves them so later runs start from the defaults.
        HomingClientPreferences.get().detailedHud = true;
        HomingClientPreferences.get().cueVolume = 1.0f;
        HomingClientPreferences.save();
    }

    @Test
    void configIsReadAndWrittenBack() throws Exception {
        Path file = Path.of("config", "aerial-rockets.properties");
        // A valid double, an unparseable int and a boolean; every other key is missing.
        Files.writeString(file, "maxRange=123.5\nboostTicks=oops\nfriendlyFire=true\n");
        AerialRocketsConfig read = AerialRocketsConfig.load();
        assertEquals(123.5, read.maxRange);
        // The unparseable value keeps the default of 20.
        assertEquals(new AerialRocketsConfig().boostTicks, read.boostTicks);
        assertTrue(read.friendlyFire);
        String written = Files.readString(file);
        // The bad value is rewritten as the default, and missing keys such as hudOpacity are
        // added.
        assertTrue(written.contains("maxRange=123.5") && written.contains("boostTicks=20") && written.contains("hudOpacity=1.0"));
        // Deleted so later loads start from the defaults.
        Files.delete(file);
    }
}
