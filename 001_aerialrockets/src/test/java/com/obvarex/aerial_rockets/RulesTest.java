/*
 * Checks the rocket addon's rules, mostly as pure functions: which targets a profile accepts,
 * profile ids, payload codecs, decoy odds and check timing, clipboard coordinate parsing, and HUD
 * projection. The coordinate and rocket tests act on entities in the host's world. The
 * coordinate-target test is one ordered script: arming tokens, the rate limit and the cooldown are
 * all judged against the plane's tickCount, which the test raises by hand between commands, so
 * reordering or removing a step changes later outcomes.
 */
package com.obvarex.aerial_rockets;

import static org.junit.jupiter.api.Assertions.*;

import immersive_aircraft.entity.InventoryVehicleEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.launcher.Host;

/** The rules the jobs rest on: targeting, ids and wire formats, decoys, coordinates, launch tokens, rocket arming. */
class RulesTest {
    /**
     * The host comes from JobsTest, so world state such as spawned planes and elapsed ticks is
     * shared with that class.
     */
    static final Host host = JobsTest.host;

    /**
     * Arguments are positional, in the order player, aircraft, living, decorative, included,
     * riding, creative, friendly, friendlyFire. The three TargetFacts components these tests never
     * vary are passed as false.
     */
    static TargetingProfileRules.TargetFacts facts(boolean player, boolean aircraft, boolean living, boolean decorative,
                                                   boolean included, boolean riding, boolean creative, boolean friendly, boolean friendlyFire) {
        return new TargetingProfileRules.TargetFacts(player, aircraft, living, decorative, included, riding, false, creative, false,
                false, friendly, friendlyFire);
    }

    @Test
    void targetCategories() {
        // A plain living non-player entity with every other flag false. It is the baseline the
        // next lines change one flag at a time.
        var mob = facts(false, false, true, false, false, false, false, false, false);
        var player = facts(true, false, true, false, false, false, false, false, false);
        assertTrue(TargetingProfileRules.accepts(TargetingProfile.GENERAL_ENTITY, mob));
        assertFalse(TargetingProfileRules.accepts(TargetingProfile.GENERAL_ENTITY, player), "players are never general targets");
        assertTrue(TargetingProfileRules.accepts(TargetingProfile.PLAYER_ONLY, player));
        // The same player, but with creative set, is refused by PLAYER_ONLY. On the next line,
        // riding is set instead and the player is refused as well.
        assertFalse(TargetingProfileRules.accepts(TargetingProfile.PLAYER_ONLY, facts(true, false, true, false, false, false, true, false, false)));
        assertFalse(TargetingProfileRules.accepts(TargetingProfile.PLAYER_ONLY, facts(true, false, true, false, false, true, false, false, false)));
        // A friendly mob is refused unless friendlyFire is also set, as the next line shows.
        assertFalse(TargetingProfileRules.accepts(TargetingProfile.GENERAL_ENTITY, facts(false, false, true, false, false, false, false, true, false)));
        assertTrue(TargetingProfileRules.accepts(TargetingProfile.GENERAL_ENTITY, facts(false, false, true, false, false, false, false, true, true)));
        // A decorative living entity is refused. A non-living decorative entity is accepted once
        // its included flag is set.
        assertFalse(TargetingProfileRules.accepts(TargetingProfile.GENERAL_ENTITY, facts(false, false, true, true, false, false, false, false, false)));
        assertTrue(TargetingProfileRules.accepts(TargetingProfile.GENERAL_ENTITY, facts(false, false, false, true, true, false, false, false, false)));
        assertFalse(TargetingProfileRules.accepts(TargetingProfile.NONE, mob));
    }

    @Test
    void idsAndWireFormats() {
        assertEquals(MissileProfile.AIRCRAFT_ONLY, MissileProfile.byOrdinal(4));
        assertEquals(MissileProfile.PLAYER_ONLY, MissileProfile.byOrdinal(8));
        assertEquals(MissileProfile.COORDINATE, MissileProfile.byOrdinal(9));
        assertEquals(MissileProfile.STANDARD, MissileProfile.byOrdinal(1), "unknown ids fall back");
        // The two flags are separate: COORDINATE answers true to coordinateGuided() and false to
        // guided().
        assertTrue(MissileProfile.COORDINATE.coordinateGuided() && !MissileProfile.COORDINATE.guided());
        // Each round trip uses a fresh buffer, so no leftover bytes shift the next decode.
        // Equality is record equality over every component, including the -1 and the fractional
        // floats.
        var lock = new AerialRocketsNetworking.LockStatePayload(3, 4, -1, 0.5f, 0.25f, 0.625f, 2);
        var buffer = new RegistryFriendlyByteBuf();
        AerialRocketsNetworking.LockStatePayload.CODEC.encode(buffer, lock);
        assertEquals(lock, AerialRocketsNetworking.LockStatePayload.CODEC.decode(buffer));
        // The Result mixes negative values, an X close to thirty million and a negative Y, so the
        // codec must carry signed ints intact.
        var response = new CoordinateNetworking.Response(new CoordinateTargets.Result(-1, 11, -29_999_984, -64, 7, 1500, 123456, 400));
        buffer = new RegistryFriendlyByteBuf();
        CoordinateNetworking.Response.CODEC.encode(buffer, response);
        assertEquals(response, CoordinateNetworking.Response.CODEC.decode(buffer));
        var cycle = new AerialRocketsNetworking.CycleTargetPayload(7, -1);
        buffer = new RegistryFriendlyByteBuf();
        AerialRocketsNetworking.CycleTargetPayload.CODEC.encode(buffer, cycle);
        assertEquals(cycle, AerialRocketsNetworking.CycleTargetPayload.CODEC.decode(buffer));
    }

    @Test
    void decoyRules() {
        assertTrue(CountermeasureRules.accepts(TargetingProfile.AIRCRAFT_ONLY, true));
        assertFalse(CountermeasureRules.accepts(TargetingProfile.AIRCRAFT_ONLY, false));
        assertTrue(CountermeasureRules.accepts(TargetingProfile.PLAYER_ONLY, false));
        assertFalse(CountermeasureRules.accepts(TargetingProfile.NONE, true));
        // 0 - Integer.MIN_VALUE would overflow an int, so this call checks that the very first
        // comparison still reports due.
        assertTrue(CountermeasureRules.checkDue(0, Integer.MIN_VALUE), "the first check is due, without overflow");
        // With the last check at 4, tick 5 is not due and tick 6 is.
        assertFalse(CountermeasureRules.checkDue(5, 4));
        assertTrue(CountermeasureRules.checkDue(6, 4));
        // The two calls differ only in the third argument, 2 against 90. The lower value must give
        // the higher chance, and both must stay within 0..1.
        double fresh = CountermeasureRules.diversionChance(true, 0.7, 2, 5, 48, 1, 40, 1, 0.5);
        double old = CountermeasureRules.diversionChance(true, 0.7, 90, 5, 48, 1, 40, 1, 0.5);
        assertTrue(fresh > old && old >= 0 && fresh <= 1);
        // A second argument of 50 drives the raw value past 1, and the result is held at exactly
        // 1.0. On the next line, a sixth argument of zero gives exactly 0.0.
        assertEquals(1.0, CountermeasureRules.diversionChance(false, 50, 20, 0, 48, 1, 40, 1, 0), "capped at 1");
        assertEquals(0.0, CountermeasureRules.diversionChance(false, 0.6, 20, 5, 48, 0, 40, 1, 0.5));
    }

    @Test
    void clipboardCoordinates() {
        assertEquals(new CoordinateClipboard.Coordinates(120, null, -300), CoordinateClipboard.parse("X: 120 / Z: -300"));
        // Decimals are floored, not truncated: 120.7 gives 120 and -300.2 gives -301. A labelled
        // X/Z form, as on the line above, leaves Y null.
        assertEquals(new CoordinateClipboard.Coordinates(120, 64, -301), CoordinateClipboard.parse("/tp @s 120.7 64 -300.2"));
        assertEquals("Clipboard needs X Z or X Y Z coordinates",
                assertThrows(IllegalArgumentException.class, () -> CoordinateClipboard.parse("no numbers")).getMessage());
        assertThrows(IllegalArgumentException.class, () -> CoordinateClipboard.parse(""));
    }

    @Test
    void coordinateTargetsAndLaunchTokens() {
        // The board starts with three coordinate missiles. The launch check below expects two left
        // after one launch.
        InventoryVehicleEntity plane = JobsTest.board(8000, 200, 0, 0, "coordinate_missile_pods", 1, 4, "coordinate_missile", 3);
        var player = host.serverPlayer;
        // validateStored rejects a position beyond the world border and one a block above the
        // level's max Y.
        assertEquals(CoordinateTargets.STATUS_OUTSIDE, CoordinateTargets.validateStored(plane, new BlockPos(30_000_000, 0, 0)));
        assertEquals(CoordinateTargets.STATUS_OUTSIDE, CoordinateTargets.validateStored(plane, new BlockPos(0, plane.level().getMaxY() + 1, 0)));
        // A target 10 blocks from the plane is too close. A target 5000 away along Z and 200 below
        // is out of range.
        assertEquals(CoordinateTargets.STATUS_TOO_CLOSE, CoordinateTargets.validate(plane, new BlockPos(8000, 200, 10)));
        assertEquals(CoordinateTargets.STATUS_OUT_OF_RANGE, CoordinateTargets.validate(plane, new BlockPos(8000, 0, 5000)));
        // A second target command in the same tick is rate limited, so every later command waits
        // for tickCount to advance.
        assertEquals(CoordinateTargets.STATUS_ACCEPTED, CoordinateTargets.command(player, 1, 8300, 0, 0).status());
        assertEquals(CoordinateTargets.STATUS_RATE_LIMITED, CoordinateTargets.command(player, 1, 8300, 0, 0).status());
        plane.tickCount += 5;
        var ready = CoordinateTargets.command(player, 3, 0, 0, 0);
        assertEquals(CoordinateTargets.STATUS_ARMED, ready.status());
        // Using the token right after arming is refused as too soon. The repeat on the next line
        // is refused too, because a token is spent even by a failed use.
        assertEquals(CoordinateTargets.STATUS_EXPIRED, CoordinateTargets.command(player, 4, ready.token(), 0, 0).status(), "too soon");
        assertEquals(CoordinateTargets.STATUS_EXPIRED, CoordinateTargets.command(player, 4, ready.token(), 0, 0).status(), "used once");
        plane.tickCount += 50;
        ready = CoordinateTargets.command(player, 3, 0, 0, 0);
        plane.tickCount += 10;
        // Putting a new pod in slot 0 and setting a new target after arming must both invalidate
        // the earlier token.
        plane.getInventory().setItem(0, new ItemStack(JobsTest.item("coordinate_missile_pods")));
        CoordinateTargets.command(player, 1, 8300, 0, 0);
        assertNotEquals(CoordinateTargets.STATUS_LAUNCH_STARTED, CoordinateTargets.command(player, 4, ready.token(), 0, 0).status(),
                "a swapped pod or a new target needs a new confirmation");
        plane.tickCount += 10;
        ready = CoordinateTargets.command(player, 3, 0, 0, 0);
        plane.tickCount += 10;
        // The plane is ticked once before the launch command, which then starts the launch and
        // takes one missile.
        plane.tick();
        assertEquals(CoordinateTargets.STATUS_LAUNCH_STARTED, CoordinateTargets.command(player, 4, ready.token(), 0, 0).status());
        assertEquals(2, AircraftLoadout.count(plane, JobsTest.item("coordinate_missile")));
        plane.tickCount += 10;
        // Ten ticks after a launch, arming again reports a cooldown. After 40 more ticks, command
        // 2 clears the target.
        assertEquals(CoordinateTargets.STATUS_COOLDOWN, CoordinateTargets.command(player, 3, 0, 0, 0).status());
        plane.tickCount += 40;
        CoordinateTargets.command(player, 2, 0, 0, 0);
        assertNull(CoordinateTargets.current(plane), "cleared on every pod");
        host.run("tick 2");
    }

    @Test
    void rocketArmingBlastSaveAndDecoyBurn() {
        // The rocket starts one block above and two along Z from the plane, moving down, so it
        // hits within one tick, before it has travelled its arming distance.
        InventoryVehicleEntity plane = JobsTest.board(9000, 0, 0);
        RocketEntity rocket = AerialRocketsAddon.ROCKET.get().create(host.serverLevel);
        rocket.setPos(9000, 1, 2);
        rocket.setOwner(host.serverPlayer);
        rocket.setSourceVehicle(plane);
        rocket.setDeltaMovement(0, -1, 0);
        host.serverLevel.addFreshEntity(rocket);
        // The blast spares the rocket's source vehicle and its owner, but not a different plane
        // ten blocks away.
        assertTrue(rocket.protectsFromBlast(plane) && rocket.protectsFromBlast(host.serverPlayer));
        assertFalse(rocket.protectsFromBlast(JobsTest.plane(9010, 0, 0)));
        float health = plane.getHealth();
        host.tick();
        assertTrue(rocket.isRemoved(), "a hit before the arming distance is a dud");
        assertEquals(health, plane.getHealth());
        RocketEntity saved = AerialRocketsAddon.ROCKET.get().create(host.serverLevel);
        saved.setProfile(MissileProfile.PLAYER_ONLY);
        saved.setPos(1, 2, 3);
        // One tick before saving gives an age of 1, which must survive the save and load.
        saved.tick();
        ValueOutput out = new ValueOutput();
        saved.saveWithoutId(out);
        RocketEntity loaded = AerialRocketsAddon.ROCKET.get().create(host.serverLevel);
        loaded.load(ValueInput.of(out));
        assertEquals(MissileProfile.PLAYER_ONLY, loaded.profile());
        assertEquals(1, loaded.ageTicks());
        // The saved position was z = 3, so z = 4 + maxRange puts the rocket maxRange + 1 from its
        // launch point, one past the range.
        loaded.setPos(1, 2, 4 + AerialRocketsAddon.CONFIG.maxRange);
        loaded.tick();
        assertTrue(loaded.isRemoved(), "range still counts from the saved launch point");
        CountermeasureEntity flare = AerialRocketsAddon.COUNTERMEASURE.get().create(host.serverLevel);
        flare.setPos(0, 100, 0);
        double[] drops = new double[3];
        // Records the flare's fall on each of three ticks. It does not drop on the first tick,
        // then falls faster on each later one.
        for (int i = 0; i < 3; i++) {
            double y = flare.getY();
            flare.tick();
            drops[i] = y - flare.getY();
        }
        assertArrayEquals(new double[] {0, 0.018, 0.03537}, drops, 1e-9);
    }

    @Test
    void hudProjection() {
        host.render(1.0F);
        var camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        // A point 10 blocks straight ahead along the camera's forward vector. It must project to
        // the horizontal centre, x 400 of 800.
        Vec3 ahead = camera.position().add(new Vec3(camera.forwardVector().x(), camera.forwardVector().y(), camera.forwardVector().z()).scale(10));
        var center = HudProjection.project(camera, ahead, 800, 600, 20);
        assertTrue(center.onScreen());
        assertEquals(400, center.x());
        // The same point mirrored through the camera must be flagged as behind and as off screen.
        var behind = HudProjection.project(camera, camera.position().subtract(ahead.subtract(camera.position())), 800, 600, 20);
        assertTrue(behind.behind() && !behind.onScreen());
    }
}
