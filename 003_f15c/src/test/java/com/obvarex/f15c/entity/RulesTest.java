/*
 * Checks the small rules the jets' jobs rest on, such as ground pitch and support, gear
 * retraction, takeoff policy, drop tank burning, wing sweep, audio mix, exhaust envelope, seat
 * lookup and gear linkage, and runs the jobs that need the jets' protected members, which is why
 * the class sits in the entity package. Like JobsTest it boards a fresh jet through its host,
 * drives keys and ticks, then discards the jets. The render helper hands renderers a buffer source
 * that records texture paths instead of drawing. Config values changed mid-test are set back
 * before the test ends.
 */
package com.obvarex.f15c.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;
import com.obvarex.f15c.F15CConfig;
import com.obvarex.f15c.ModernFightersSounds;
import com.obvarex.f15c.client.FighterPilotFit;
import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.misc.Trail;
import immersive_aircraft.item.upgrade.VehicleStat;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.junit.jupiter.api.Test;
import standin.launcher.Host;
import standin.launcher.Launcher;

/** The rules the jobs rest on, and the jobs that need the jets' own protected members. */
class RulesTest {
    static final Host host = Launcher.start();
    /** 007's engine key: with realistic landing loaded a stopped engine starts and stops only by this switch. */
    static final String ENGINE = "key.realistic_landing.engine";

    /**
     * The generic return lets a caller assign the jet straight to its concrete class, such as
     * F15CEntity.
     */
    static <T extends Entity> T board(String jet, double x, double y, double z) {
        host.dismount();
        @SuppressWarnings("unchecked") T plane = (T) host.spawn("f15c_immersive_aircraft:" + jet, x, y, z);
        host.ride(plane);
        host.tick();
        return plane;
    }

    @SuppressWarnings("unchecked")
    static <T> T client(Entity server) {
        return (T) host.clientCopy(server);
    }

    @Test
    void pilotSitsFitsAndSeesFromTheCockpit() {
        F15CEntity jet = board("f15c", 900, 60, 0);
        host.run("view first");
        host.render(1.0F);
        // The seat is the cockpit point (0, 1.55, 2.9) carried through the client jet's vehicle
        // transform; the player's position must print identically.
        Vector4f seat = client(jet) instanceof F15CEntity c ? c.getVehicleTransform().transform(new Vector4f(0, 1.55F, 2.9F, 1)) : null;
        assertEquals(new Vec3(seat.x, seat.y, seat.z).toString(), host.player.position().toString());
        assertEquals(((LivingEntity) host.player).yBodyRot, jet.getYRot());
        // Eye correction is 2.65 - 1.55 minus the player's eye height, and the camera y must equal
        // eye y plus it.
        double correction = 2.65 - 1.55 - host.player.getEyeHeight();
        assertEquals(correction, FighterPilotFit.eyeCorrection(host.player), 1e-6);
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        assertEquals(host.player.getEyePosition(1.0F).y + correction, camera.y, 1e-4);
        PoseStack pose = new PoseStack();
        FighterPilotFit.apply(host.player, pose, 1.0F);
        // 1.62 × 0.66 × 0.75 is 0.8019, so the expected lift is 1.1 + 0.6 - 0.8019 - 0.0188 =
        // 0.8793, within 1e-5.
        double lift = 2.65 - 1.55 + 0.6 - 1.62 * 0.66 * 0.75 - 0.0188;
        assertEquals(lift, pose.last().pose().transformPosition(new Vector3f()).length(), 1e-5);
        // the seated pose, and the Gripen's smaller head applied once per frame
        GripenEntity gripen = board("jas39", 920, 60, 0);
        HumanoidModel<LivingEntity> model = new HumanoidModel<>();
        // setupAnim runs twice; a head scale of 0.86, not 0.86 × 0.86 = 0.7396, shows the scale is
        // applied once per frame rather than compounded.
        model.setupAnim(host.player, 0, 0, 0, 0, 0);
        model.setupAnim(host.player, 0, 0, 0, 0, 0);
        assertEquals(0.86F, model.head.xScale, 1e-6F);
        // -1.5707964 is -π/2 as a float: the left leg is raised level for sitting.
        assertEquals(-1.5707964F, model.leftLeg.xRot);
        assertEquals(0.65F, model.rightLeg.yScale);
        host.dismount();
        // Once dismounted the head scale, leg position and eye correction return to their unseated
        // values.
        model.setupAnim(host.player, 0, 0, 0, 0, 0);
        assertEquals(1.0F, model.head.xScale);
        assertEquals(12.0F, model.leftLeg.y);
        assertEquals(0.0, FighterPilotFit.eyeCorrection(host.player));
        gripen.discard();
        jet.discard();
    }

    @Test
    void engineSoundsAndLayeredJetAudio() {
        F16Entity jet = board("f16", 1000, 80, 0);
        // The jet keeps its own start sound while its single engine loop is silence at volume 0,
        // leaving the sound to the layered voices.
        assertEquals(ModernFightersSounds.START.get(), jet.getEngineStartSound());
        assertEquals(ModernFightersSounds.SILENCE.get(), jet.getEngineSound());
        assertEquals(0.0F, jet.getEngineVolume());
        // Reaction speed is FALCON's engineSpoolSteps, 72.
        assertEquals(FighterProfile.FALCON.engineSpoolSteps, jet.getEngineReactionSpeed());
        // A zero engine volume silences the start sound too; the volume is restored to 1.0 right
        // after.
        F15CConfig.get().engineSoundVolume = 0.0F;
        assertEquals(ModernFightersSounds.SILENCE.get(), jet.getEngineStartSound());
        F15CConfig.get().engineSoundVolume = 1.0F;
        F16Entity pilot = client(jet);
        host.run("press " + ENGINE);
        // Throttle is set on the client copy; 5 ticks later exactly the three falcon layers play,
        // compared sorted by path.
        pilot.setEngineTarget(1.0F);
        host.run("tick 5");
        List<String> voices = Minecraft.getInstance().getSoundManager().playing().stream()
                .map(s -> ((AbstractSoundInstance) s).getSound().getLocation().getPath()).filter(s -> s.startsWith("falcon")).sorted().toList();
        assertEquals(List.of("falcon_afterburner", "falcon_rumble", "falcon_turbine"), voices);
        // Every rumble voice must be audible; JetAudioMix.gain for layer 0 at power 1 is 0.7 + 0.3
        // = 1.0 plus 0.25 × wet.
        assertTrue(Minecraft.getInstance().getSoundManager().playing().stream().map(v -> (AbstractSoundInstance) v)
                .filter(v -> v.getSound().getLocation().getPath().equals("falcon_rumble")).allMatch(v -> v.getVolume() > 0.0F));
        // A second press of the engine switch stops the engine; after 80 ticks no falcon voice
        // remains.
        host.run("press " + ENGINE);
        host.run("tick 80");
        assertTrue(Minecraft.getInstance().getSoundManager().playing().stream()
                .noneMatch(s -> ((AbstractSoundInstance) s).getSound().getLocation().getPath().startsWith("falcon")));
        jet.discard();
    }

    @Test
    void wheelsCarryTheJetOnTheGround() {
        Mig29Entity jet = board("mig29", 1100, 0, 0);
        Mig29Entity pilot = client(jet);
        // Pitch and roll set on the client copy are levelled to 0 by one tick on the ground.
        pilot.setXRot(6.0F);
        pilot.setZRot(10.0F);
        host.tick();
        assertEquals(0.0F, pilot.getXRot());
        assertEquals(0.0F, pilot.getZRot());
        assertTrue(pilot.onGround());
        // rotation needs speed above groundRotationSpeed times the profile ratio, and a pulled stick
        float vr = 0.72F * FighterProfile.FULCRUM.groundRotationRatio;
        // At speed vr a nose at 3 settles to 1.5; at 2vr with the stick pulled (-1) it moves from
        // 0 to -1.5; from -11 at 5vr it reaches -12, a step of 1; pushing (+1) at 2vr leaves it at
        // 0.
        assertEquals(1.5F, F15GroundControl.pitch(3.0F, -1.0F, vr, vr));
        assertEquals(-1.5F, F15GroundControl.pitch(0.0F, -1.0F, 2 * vr, vr));
        assertEquals(-12.0F, F15GroundControl.pitch(-11.0F, -1.0F, 5 * vr, vr));
        assertEquals(0.0F, F15GroundControl.pitch(0.0F, 1.0F, 2 * vr, vr));
        assertTrue(F15GroundControl.supported(true, 1.0F, 0.3, 0.1));
        assertFalse(F15GroundControl.supported(true, 0.5F, 0.0, 0.0));
        assertTrue(F15GroundControl.supported(false, 1.0F, -0.1, 0.04));
        assertFalse(F15GroundControl.supported(false, 1.0F, 0.1, 0.04));
        // An infinite last argument makes the airborne case unsupported, where 0.04 made it
        // supported.
        assertFalse(F15GroundControl.supported(false, 1.0F, -0.1, Double.POSITIVE_INFINITY));
        // Of these three cases only the false flag paired with infinity allows retraction.
        assertFalse(EagleGearControl.canRetract(true, Double.POSITIVE_INFINITY));
        assertFalse(EagleGearControl.canRetract(false, 0.3));
        assertTrue(EagleGearControl.canRetract(false, Double.POSITIVE_INFINITY));
        // A zero or NaN radius yields rotation 0.
        assertEquals(0.0F, jet.getWheelRotation(1.0F, 0.0F));
        assertEquals(0.0F, jet.getWheelRotation(1.0F, Float.NaN));
        jet.discard();
    }

    /**
     * Getters return Object so each case can hand policyFrom a Boolean, null, Double or Float of
     * its choosing.
     */
    public static final class Controller {
        final Object active;
        final Object thrust;
        final Object pitch;

        Controller(Object active, Object thrust, Object pitch) {
            this.active = active;
            this.thrust = thrust;
            this.pitch = pitch;
        }

        public Object isTakeoffActive() {
            return active;
        }

        public Object groundThrustFactor() {
            return thrust;
        }

        public Object thrustPitchFactor() {
            return pitch;
        }
    }

    @Test
    void realisticTakeoffCouplingIsTolerant() throws Exception {
        // Out-of-range factors are clamped: thrust 1.5 to 1.0, pitch -0.3 to 0.0.
        assertEquals(new FighterCompanionCompat.TakeoffPolicy(true, 1.0F, 0.0F),
                FighterCompanionCompat.policyFrom(new Controller(true, 1.5, -0.3F)));
        // A NaN thrust falls back to 1.0, and a pitch given as Double 0.25 is accepted.
        assertEquals(new FighterCompanionCompat.TakeoffPolicy(true, 1.0F, 0.25F),
                FighterCompanionCompat.policyFrom(new Controller(Boolean.TRUE, Float.NaN, 0.25)));
        // A null active flag reads as inactive, and then both factors are 1.0 whatever the
        // controller returns.
        assertEquals(new FighterCompanionCompat.TakeoffPolicy(false, 1.0F, 1.0F),
                FighterCompanionCompat.policyFrom(new Controller(null, 0.1F, 0.1F)));
        // An object without these getters is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> FighterCompanionCompat.policyFrom("not a controller"));
    }

    @Test
    void afterburnerThrustAddsTheShareAboveOne() {
        F15CEntity jet = board("f15c", 1300, 150, 0);
        host.run("press " + ENGINE);
        host.run("press key.jump 30");
        F15CEntity pilot = client(jet);
        float level = (pilot.getLeftAfterburnerLevel(1.0F) + pilot.getRightAfterburnerLevel(1.0F)) / 2;
        assertTrue(level > 0.0F);
        // Motion and pitch are saved so the second updateController starts from the same state as
        // the first; otherwise the difference would also hold a tick of ordinary flight.
        Vec3 motion = pilot.getDeltaMovement();
        float xRot = pilot.getXRot();
        F15CConfig.get().afterburnerThrustMultiplier = 1.0F;
        pilot.updateController();
        Vec3 plain = pilot.getDeltaMovement();
        pilot.setDeltaMovement(motion);
        pilot.setXRot(xRot);
        // Multiplier 2 adds one more share than multiplier 1, so the extra velocity must be
        // forward × power² × ENGINE_SPEED × level; power 0.9 at level 0.5 gives 0.405 ×
        // ENGINE_SPEED along forward.
        F15CConfig.get().afterburnerThrustMultiplier = 2.0F;
        pilot.updateController();
        // Set back to 1.15, the value the config loads by default.
        F15CConfig.get().afterburnerThrustMultiplier = 1.15F;
        float p = pilot.getEnginePower();
        Vector3f expected = pilot.getForwardDirection().mul(p * p * pilot.getProperties().get(VehicleStat.ENGINE_SPEED) * level);
        Vec3 extra = pilot.getDeltaMovement().subtract(plain);
        assertEquals(expected.x, extra.x, 1e-6);
        assertEquals(expected.y, extra.y, 1e-6);
        assertEquals(expected.z, extra.z, 1e-6);
        jet.discard();
    }

    @Test
    void dropTankBurnsWholeUnitsOnTheServerOnly() {
        TyphoonEntity jet = board("typhoon", 1400, 0, 0);
        ItemStack tank = new ItemStack(com.obvarex.f15c.F15CImmersiveAircraft.DROP_TANK_ITEM.get());
        FighterDropTank.setFuel(tank, 2);
        jet.getInventory().setItem(1, tank);
        // A NaN demand burns nothing, and neither does a call on the client copy or one with a
        // creative pilot.
        assertEquals(0.0F, FighterDropTank.consume(jet, Float.NaN, RandomSource.create()));
        assertEquals(0.0F, FighterDropTank.consume((TyphoonEntity) client(jet), 3.4F, RandomSource.create()));
        host.player.setCreative(true);
        host.serverPlayer.setCreative(true);
        assertEquals(0.0F, FighterDropTank.consume(jet, 3.4F, RandomSource.create()));
        host.player.setCreative(false);
        host.serverPlayer.setCreative(false);
        // In survival a demand of 3.4 against a tank of 2 takes both units and returns the 1.4 the
        // tank could not cover.
        assertEquals(1.4F, FighterDropTank.consume(jet, 3.4F, RandomSource.create()), 1e-6F);
        assertEquals(0, FighterDropTank.fuel(tank));
        FighterDropTank.setFuel(tank, 9000);
        // setFuel caps at the 4000 the tank holds.
        assertEquals(4000, FighterDropTank.fuel(tank));
        jet.discard();
    }

    @Test
    void wingTrailsFadeInWithSpeedAndFollowTheTomcatSweep() {
        F14Entity jet = board("f14", 1500, 150, 0);
        F14Entity pilot = client(jet);
        // At speed 1.35 the base trail width is 0.65; at 0.8 it is 0.
        pilot.setDeltaMovement(0, 0, 1.35);
        assertEquals(0.65F, pilot.getBaseTrailWidth(pilot.getVehicleTransform(), 0, null), 1e-5F);
        pilot.setDeltaMovement(0, 0, 0.8);
        assertEquals(0.0F, pilot.getBaseTrailWidth(pilot.getVehicleTransform(), 0, null), 1e-5F);
        List<Trail> trails = pilot.getTrails();
        assertTrue(trails.get(0) instanceof TomcatWingTrail && trails.get(1) instanceof TomcatWingTrail);
        // (1.15 - 0.55) / 1.2 = 0.5, whose smoothstep is 0.5; with gear up nothing is taken off.
        assertEquals(0.5F, TomcatWingSweep.amount(1.15, 0.0F), 1e-6F);
        // Full gear gives (1.0 - 0.12) / 0.76 ≈ 1.16, past the top of the range, so the sweep is
        // cancelled even at full speed.
        assertEquals(0.0F, TomcatWingSweep.amount(1.75, 1.0F));
        // Swinging the right tip (4.85, -1.2) by 48° about the pivot (1.35, 0.6) lands near (2.35,
        // -3.21): both coordinates smaller, distance to the pivot unchanged.
        double[] tip = TomcatWingSweep.point(4.85, 1.6F, -1.2F, 1, 1.0F);
        assertTrue(tip[0] < 4.85 && tip[2] < -1.2);
        assertEquals(Math.hypot(4.85 - 1.35, -1.2 - 0.6), Math.hypot(tip[0] - 1.35, tip[2] - 0.6), 1e-6);
        F35Entity ground = board("f35", 1520, 0, 0);
        ((F35Entity) client(ground)).setDeltaMovement(0, 0, 2);
        // A grounded F-35 draws no trail even when its client copy moves at 2 per tick.
        assertEquals(0.0F, ((F35Entity) client(ground)).getBaseTrailWidth(ground.getVehicleTransform(), 0, null));
        jet.discard();
        ground.discard();
    }

    /** Renders the client copy of a jet into a buffer source that records the texture of every buffer asked for. */
    static List<String> render(Entity jet) {
        List<String> textures = new java.util.ArrayList<>();
        // The lambda is the whole buffer source: each request logs the texture path and gets a
        // consumer that draws nothing.
        net.minecraft.client.renderer.MultiBufferSource buffers = type -> {
            textures.add(type.texture().getPath());
            // every texture the renderer names is shipped, so the host does not draw its missing-texture art
            assertNotNull(RulesTest.class.getResource("/assets/" + type.texture().getNamespace() + "/" + type.texture().getPath()),
                    type.texture().toString());
            return new com.mojang.blaze3d.vertex.VertexConsumer() {
            };
        };
        @SuppressWarnings({"unchecked", "rawtypes"})
        net.minecraft.client.renderer.entity.EntityRenderer renderer =
                net.minecraft.client.renderer.entity.EntityRenderers.get((net.minecraft.world.entity.EntityType) jet.getType());
        renderer.render(host.clientCopy(jet), 0.0F, 1.0F, new PoseStack(), buffers, 0xF000F0);
        return textures;
    }

    @Test
    void jetsRenderTheirRigCanopyPlumeAndTank() {
        for (String id : List.of("f15c", "f16", "jas39", "mig29", "fa18e", "f14", "f35", "typhoon", "su35")) {
            // Spawned without a pilot and ticked once: the canopy is drawn but no plume or tank.
            Entity jet = host.spawn("f15c_immersive_aircraft:" + id, 1600, 100, 0);
            host.tick();
            List<String> drawn = render(jet);
            assertTrue(drawn.contains("textures/entity/" + id + "_canopy.png"), id + drawn);
            assertFalse(drawn.contains("textures/entity/jet_exhaust.png") || drawn.contains("textures/entity/drop_tank.png"));
            jet.discard();
        }
        F15CEntity jet = board("f15c", 1620, 150, 0);
        // A tank in slot 1 and a lit burner must add the exhaust and drop tank textures.
        jet.getInventory().setItem(1, new ItemStack(com.obvarex.f15c.F15CImmersiveAircraft.DROP_TANK_ITEM.get()));
        host.run("press " + ENGINE);
        host.run("press key.jump 30");
        List<String> drawn = render(jet);
        assertTrue(drawn.contains("textures/entity/jet_exhaust.png") && drawn.contains("textures/entity/drop_tank.png"));
        // while the level is drawn, canopies go to the canopy pass's own buffers, flushed after the level
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderLevelStageEvent(
                net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.AFTER_SKY));
        // Between these stage events the canopy texture is absent from the buffers the caller
        // passes in.
        assertFalse(render(jet).contains("textures/entity/f15c_canopy.png"));
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderLevelStageEvent(
                net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.AFTER_LEVEL));
        assertTrue(render(jet).contains("textures/entity/f15c_canopy.png"));
        var canopy = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("f15c_immersive_aircraft", "textures/entity/f15c_canopy.png");
        // The canopy render type for a texture is built once and reused, so two lookups return the
        // same instance.
        assertSame(com.obvarex.f15c.client.FighterRenderTypes.CANOPY.apply(canopy), com.obvarex.f15c.client.FighterRenderTypes.CANOPY.apply(canopy));
        // A renderer for an unknown model fails on render with an IllegalStateException naming the
        // full id.
        var missing = new com.obvarex.f15c.client.ReferenceJetEntityRenderer<F15CEntity>(null, "nope");
        var error = assertThrows(IllegalStateException.class,
                () -> missing.render(client(jet), 0.0F, 1.0F, new PoseStack(), type -> null, 0));
        assertTrue(error.getMessage().contains("f15c_immersive_aircraft:nope"));
        jet.discard();
    }

    @Test
    void fighterStoresReplacePodModelsOnFleetJetsOnly() {
        var podsId = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("aerial_rockets", "rocket_pods");
        var ammoId = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("aerial_rockets", "standard_rocket");
        var registry = net.minecraft.core.registries.BuiltInRegistries.ITEM;
        Su35Entity jet = board("su35", 1700, 100, 0);
        // Pods in slot 3 give the Su-35 a weapon whose renderer is a FighterStoresRenderer once
        // prepare has run on the client copy.
        jet.getInventory().setItem(3, new ItemStack(registry.get(podsId)));
        host.run("tick 2");
        Su35Entity pilot = client(jet);
        com.obvarex.f15c.client.FighterStoresRenderer.prepare(pilot);
        var weapon = pilot.getWeapons().get(3).get(0);
        var stores = immersive_aircraft.WeaponRendererRegistry.get(weapon);
        assertInstanceOf(com.obvarex.f15c.client.FighterStoresRenderer.class, stores);
        List<String> drawn = new java.util.ArrayList<>();
        net.minecraft.client.renderer.MultiBufferSource buffers = type -> {
            drawn.add(type.texture().getPath());
            return new com.mojang.blaze3d.vertex.VertexConsumer() {
            };
        };
        stores.render(pilot, weapon, new PoseStack(), buffers, 0, 1.0F);
        // With no rockets loaded one store texture is drawn; with 4 rockets in slot 7 two buffers
        // are asked for.
        assertEquals(List.of("textures/entity/fighter_rocket_store.png"), drawn);
        jet.getInventory().setItem(7, new ItemStack(registry.get(ammoId), 4));
        host.tick();
        drawn.clear();
        stores.render(pilot, weapon, new PoseStack(), buffers, 0, 1.0F);
        assertEquals(2, drawn.size());
        AirplaneEntity biplane = (AirplaneEntity) host.spawn("immersive_aircraft:biplane", 1720, 100, 0);
        drawn.clear();
        stores.render(biplane, weapon, new PoseStack(), buffers, 0, 1.0F);
        // A biplane outside the fleet gets nothing drawn by this renderer.
        assertEquals(List.of(), drawn, "other aircraft keep 001's pod");
        biplane.discard();
        jet.discard();
    }

    @Test
    void smallRules() {
        // The four cases pin down which flag combinations make consume report a press.
        FighterGearKeyPress press = new FighterGearKeyPress();
        assertTrue(press.consume(true, true, true));
        assertFalse(press.consume(true, false, true));
        assertFalse(press.consume(false, true, false));
        assertTrue(press.consume(false, true, true));
        // Only the first call with both flags true is accepted; a repeat returns false.
        FighterGearInitialSnapshot snapshot = new FighterGearInitialSnapshot();
        assertFalse(snapshot.accept(false, true));
        assertFalse(snapshot.accept(true, false));
        assertTrue(snapshot.accept(true, true));
        assertFalse(snapshot.accept(true, true));
        // After one lit tick current is 1/6 and previous 0; a partial tick of 7 clamps to 1 and
        // gives 1/6, and -3 clamps to 0 and gives 0.
        JetExhaustEnvelope envelope = new JetExhaustEnvelope();
        envelope.tick(true);
        assertEquals(envelope.sample(1.0F), envelope.sample(7.0F));
        assertEquals(0.0F, envelope.sample(-3.0F));
        // NaN clamps to the lower bound.
        assertEquals(0.0F, EagleHandling.clamp(Float.NaN, 0.0F, 1.0F));
        // An empty layout has no row 0: count 0 is not below size 0, so null.
        assertNull(FighterSeatCoordinates.fromRows(List.of(), 0, 0));
        // Closing at 5 gives 17.15 / 12.15 ≈ 1.41, opening at 5 gives 17.15 / 22.15 ≈ 0.77.
        assertTrue(JetAudioMix.doppler(5.0F) > 1.0F && JetAudioMix.doppler(-5.0F) < 1.0F);
        // Power and wet 0 give rumble gain 0 × 0.7 + 0.25 × 0 = 0.
        assertEquals(0.0F, JetAudioMix.gain(0, 0.0F, 0.0F));
        assertFalse(FighterFleet.contains(null));
        // a gear brace keeps joining the airframe to the swung leg
        Vector3f body = new Vector3f(0, 1, 0), leg = new Vector3f(0, 0, 1), pivot = new Vector3f(0, 1, 1);
        Vector3f axis = new Vector3f(1, 0, 0);
        FighterGearLinkPose rest = FighterGearLinkPose.resolve(body, leg, new Vector3f(), pivot, axis, 0.0F, body, "body", 0.0F, false);
        assertEquals(0.0F, rest.offset().length(), 1e-6F);
        // With the leg swung 1 radian, the body-to-leg vector (0, -1, 1) stretched by axialScale
        // along its own direction, turned and offset, must land on the leg point rotated 1 radian
        // about the pivot.
        FighterGearLinkPose swung = FighterGearLinkPose.resolve(body, leg, new Vector3f(), pivot, axis, 1.0F, body, "body", 0.0F, true);
        Vector3f movedLeg = new Quaternionf().rotationAxis(1.0F, axis).transform(new Vector3f(leg).sub(pivot)).add(pivot);
        Vector3f end = new Vector3f(leg).sub(body);
        end.fma((swung.axialScale() - 1.0F) * end.dot(new Vector3f(0, -1, 1).normalize()), new Vector3f(0, -1, 1).normalize());
        assertEquals(0.0F, swung.turn().transform(end).add(swung.offset()).add(body).distance(movedLeg), 1e-5F);
        // For a chained lower link the offset added to the leg point must equal that point swung
        // 0.6 radian about the pivot.
        FighterGearLinkPose lower = FighterGearLinkPose.resolveChain(body, new Vector3f(0, 0.2F, 0.2F), leg, new Vector3f(), pivot,
                axis, 0.6F, leg, "lower", 0.0F, 0.0F, 0.0F);
        Vector3f moved = new Quaternionf().rotationAxis(0.6F, axis).transform(new Vector3f(leg).sub(pivot)).add(pivot);
        assertEquals(0.0F, lower.offset().add(leg).distance(moved), 1e-5F);
    }
}
