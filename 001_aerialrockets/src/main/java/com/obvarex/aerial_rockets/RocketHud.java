/*
 * Draws the client-side combat overlay for a player riding an aircraft vehicle, after each GUI
 * render pass. render is the single entry point. Each frame it first turns new impact events into
 * a screen flash and optional camera shake. If the vehicle carries a weapon or a countermeasure
 * dispenser, it then advances lock, incoming-threat and audio state even when the HUD is hidden,
 * and only after that draws panels inside a scaled, offset pose. Two static fields carry state
 * between frames: the last handled impact sequence and the remaining flash frame count. Panels are
 * built from filled rectangles, and most panel colours pass through hudOpacity so the configured
 * opacity applies.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.entity.VehicleEntity;

import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "aerial_rockets", value = Dist.CLIENT)
public final class RocketHud {

    /**
     * Colours are packed ARGB ints, with the top byte as alpha, so a value such as GLASS is a
     * translucent colour while the 0xFF-prefixed text colours are opaque.
     */
    private static final int SHADOW = 0x78000000;
    private static final int GLASS = 0xBD081019;
    private static final int GLASS_HEADER = 0xC612202E;
    private static final int GLASS_INNER = 0x8F172532;
    private static final int EDGE = 0x8A5E7283;
    private static final int TRACK = 0xA52A3B49;
    private static final int TEXT = 0xFFF3F8FC;
    private static final int MUTED = 0xFFA5B5C1;
    private static final int SYSTEM = 0xFF62DDF5;
    private static final int AMBER = 0xFFFFC857;
    private static final int ALERT = 0xFFFF4938;
    private static final int RETICLE_IDLE = 0xAA62DDF5;

    /**
     * Sequence number of the last impact snapshot acted on; handleImpact compares the current
     * snapshot against it, so each impact triggers at most one flash even though the snapshot is
     * read every frame. It starts at 0, so a snapshot with sequence 0 is treated as already
     * handled.
     */
    private static long handledImpactSequence;
    /**
     * Frames of impact tint still to draw; handleImpact raises it (keeping the larger of the old
     * and new value) and renderImpactFlash lowers it by one per drawn frame.
     */
    private static int flashFrames;

    private RocketHud() {
    }

    /**
     * Runs once per rendered frame after the vanilla GUI; everything it draws sits on top of the
     * game HUD.
     */
    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        GuiGraphics context = event.getGuiGraphics();
        Minecraft client = Minecraft.getInstance();
        // Without a player there is no world to read, so neither impacts nor vehicle state are
        // processed.
        if (client.player == null) {
            return;
        }
        // Impact handling comes before every HUD gate, so impacts are consumed and camera shake
        // applies even with the GUI hidden or a screen open.
        handleImpact(client);
        // The flash is drawn in unscaled GUI coordinates, before the pose push, and only over
        // plain gameplay; while hidden, flashFrames does not count down.
        if (!client.options.hideGui && client.screen == null) {
            renderImpactFlash(context);
        }
        // Leaves for non-inventory vehicles and for aircraft that have neither a weapon nor a
        // countermeasure dispenser.
        if (!(client.player.getVehicle() instanceof InventoryVehicleEntity vehicle)
                || (!AircraftLoadout.hasAnyWeapon(vehicle) && !CountermeasureSystem.hasDispenser(vehicle))) {
            return;
        }
        MissileProfile selected = WeaponSelection.current(vehicle);
        // Only a guided selection drives the seeker; with unguided rockets or no selection the
        // lock stays null, and the reticle shows just the idle pip.
        MissileProfile guidedProfile = selected != null && selected.guided() ? selected : null;
        // HomingLockManager.update is called every frame for a guided weapon, before the
        // visibility checks below, so hiding the HUD or opening a screen does not pause lock
        // progress.
        HomingLockManager.LockSnapshot lock = guidedProfile == null
                ? null : HomingLockManager.update(vehicle, guidedProfile);
        IncomingMissileTracker.Threat incomingThreat =
                IncomingMissileTracker.findPriority(vehicle);
        // The lock tone is updated only while a seeker is active.
        if (lock != null) {
            HomingLockAudio.update(vehicle, lock);
        }
        HomingLockAudio.updateWarning(vehicle, incomingThreat);
        HomingLockAudio.updateTrackingWarning(
                vehicle, incomingThreat == null
                        ? TargetLockWarning.current(vehicle) : null);
        // Everything above ran regardless of visibility; from here on the method only draws.
        if (!AerialRocketsAddon.CONFIG.hudEnabled
                || client.options.hideGui || client.screen != null) {
            return;
        }
        // The pose is scaled by effectiveScale, and hudWidth and hudHeight divide the GUI size by
        // the same value, so every layout coordinate below is in HUD units. The offset is applied
        // after scaling, so it is measured in scaled units too.
        float scale = effectiveScale(context);
        context.pose().pushMatrix();
        context.pose().scale(scale, scale);
        context.pose().translate(AerialRocketsAddon.CONFIG.hudOffsetX,
                AerialRocketsAddon.CONFIG.hudOffsetY);
        // The finally block pops the matrix even if a render step throws, keeping the pose stack
        // balanced for later GUI layers.
        try {
            renderReticle(context, client, lock);
            renderWeaponPanel(context, client, vehicle, selected);
            // The help screen's preferences: the minimal HUD drops the countermeasure panel, and
            // telemetry can be switched off.
            if (HomingClientPreferences.get().detailedHud) {
                renderCountermeasurePanel(context, client, vehicle);
            }
            renderSeekerStatus(context, client, vehicle, lock);
            if (HomingClientPreferences.get().telemetry) {
                renderMissileTelemetry(context, client, vehicle);
            }
            // Coordinate flight uses the same y=103 strip as telemetry and is drawn after it, so
            // when both exist it covers the telemetry line.
            renderCoordinateFlight(context, client, vehicle);
            renderCombatFeedback(context, client);
            renderTargetDirection(context, client, lock);
            renderImpactPrediction(context, client, vehicle, selected);
            // The incoming warning and the target lock warning both sit at y=14; the check below
            // draws only one of them.
            renderIncomingWarning(context, client, incomingThreat);
            if (incomingThreat == null) {
                renderTargetLockWarning(context, client, vehicle);
            }
        } finally {
            context.pose().popMatrix();
        }
    }

    /**
     * Draws the centre reticle. With no lock it shows the idle pip only. With a lock, corner
     * brackets tighten as lock progress grows: radius = 12 - round(progress*2), so progress 0.3
     * gives radius 11 and 1.0 gives 10.
     */
    private static void renderReticle(GuiGraphics context, Minecraft client,
            HomingLockManager.LockSnapshot lock) {
        int centerX = hudWidth(context) / 2;
        int centerY = hudHeight(context) / 2;
        if (lock == null) {
            drawAimPip(context, centerX, centerY, RETICLE_IDLE);
            return;
        }
        float progress = clamp01(lock.progress());
        // lockColor returns an opaque colour; its alpha is masked off so it can be re-applied as
        // 0xFF when locked and 0xEB otherwise.
        int rgb = lockColor(lock.phase()) & 0x00FFFFFF;
        int color = argb(rgb, lock.phase() == HomingLockManager.LockPhase.LOCKED ? 0xFF : 0xEB);
        int shadow = 0xB8000000;
        int radius = 12 - Math.round(progress * 2.0f);
        int arm = 3;
        // The shadow brackets are one pixel larger in radius and arm, so they outline the coloured
        // brackets drawn over them.
        drawCornerBrackets(context, centerX, centerY, radius + 1, arm + 1, shadow);
        drawCornerBrackets(context, centerX, centerY, radius, arm, color);
        drawAimPip(context, centerX, centerY, argb(rgb, 0xF5));
        if (lock.phase() == HomingLockManager.LockPhase.LOCKED) {
            int pulseAlpha = 170;
            if (client.level != null) {
                // sin + 1 spans 0 to 2, so the inner brackets pulse between alpha 170 and 242;
                // without a level the alpha stays at 170.
                pulseAlpha += (int) ((Math.sin(client.level.getGameTime() * 0.42) + 1.0) * 36.0);
            }
            drawCornerBrackets(context, centerX, centerY, 7, 2, 0xB8000000);
            drawCornerBrackets(context, centerX, centerY, 6, 2, argb(rgb, pulseAlpha));
        }
    }

    /**
     * Draws the bottom-right weapon panel. Ammo combines the vehicle loadout with the pilot's own
     * inventory. The mode label comes from the targeting profile for guided weapons and from the
     * fire mode for rockets.
     */
    private static void renderWeaponPanel(GuiGraphics context, Minecraft client,
            InventoryVehicleEntity vehicle, MissileProfile selected) {
        if (selected == null) {
            return;
        }
        int ammo = combinedCount(vehicle, selected.ammunitionItem());
        String mode = selected.guided()
                ? selected.targetingProfile().hudLabel()
                : FireModeSelection.current(vehicle).hudLabel();
        String selectedLabel = selected.hudName();

        RocketImpactPredictor.Prediction ballistic = selected.guided() ? null
                : RocketImpactPredictor.predict(vehicle);
        // Three cases: an unguided weapon with a prediction and the predictor enabled shows the
        // range, e.g. "CCIP  312m"; a guided weapon shows its seeker mode; anything else shows
        // "CCIP  NO SOLUTION".
        String solution = ballistic != null && AerialRocketsAddon.CONFIG.showImpactPredictor
                ? "CCIP  " + Math.round(ballistic.distance()) + "m"
                : selected.guided()
                        ? "SEEKER " + mode
                        : "CCIP  NO SOLUTION";

        int width = 196;
        int height = 62;
        // Anchored 9 units from the right edge and 54 above the bottom; the countermeasure panel
        // mirrors it at x=9 with the same size and y.
        int x = hudWidth(context) - width - 9;
        int y = hudHeight(context) - height - 54;
        int accent = opaque(selected.accentColor());
        drawGlassPanel(context, x, y, width, height, accent);
        drawStatusDot(context, x + 8, y + 7, accent);
        context.drawString(client.font, "MISSILE SYSTEM", x + 14, y + 4, TEXT, false);
        // Right-aligned by subtracting the label width and a 7-unit margin from the panel's right
        // edge.
        context.drawString(client.font, selectedLabel,
                x + width - client.font.width(selectedLabel) - 7, y + 4, accent, false);

        context.drawString(client.font, "AMMO", x + 7, y + 17, MUTED, false);
        // A creative pilot sees INF; an ammo count of zero is drawn in ALERT red.
        context.drawString(client.font, vehicle.isPilotCreative()
                        ? "INF" : Integer.toString(ammo), x + 35, y + 17,
                vehicle.isPilotCreative() || ammo > 0 ? TEXT : ALERT, false);
        context.drawString(client.font, "MODE", x + 62, y + 17, MUTED, false);
        context.drawString(client.font, mode, x + 91, y + 17, TEXT, false);

        context.drawString(client.font, solution, x + 7, y + 28,
                ballistic == null && !selected.guided() ? MUTED : TEXT, false);

        drawActionHint(context, client, x + 7, y + 40, AerialRocketsControls.keyLabel("fire"), "FIRE", SYSTEM);
        drawActionHint(context, client, x + 103, y + 40, AerialRocketsControls.keyLabel("select"), "SELECT", AMBER);
        // The third hint swaps between the target and mode keys, matching the MODE field above.
        drawActionHint(context, client, x + 7, y + 51,
                AerialRocketsControls.keyLabel(selected.guided() ? "target" : "mode"),
                selected.guided() ? "TARGET" : "MODE", accent);
    }
    /**
     * Draws the bottom-left countermeasure panel with flare and chaff counts and their key hints.
     */
    private static void renderCountermeasurePanel(GuiGraphics context, Minecraft client,
            InventoryVehicleEntity vehicle) {
        // render only requires a weapon or a dispenser, so an armed aircraft without a dispenser
        // needs this check.
        if (!CountermeasureSystem.hasDispenser(vehicle)) {
            return;
        }
        int flares = CountermeasureSystem.count(vehicle,
                AerialRocketsAddon.FLARE_CARTRIDGE.get());
        int chaff = CountermeasureSystem.count(vehicle,
                AerialRocketsAddon.CHAFF_CARTRIDGE.get());
        int width = 196;
        int height = 62;
        int x = 9;
        int y = hudHeight(context) - height - 54;
        drawGlassPanel(context, x, y, width, height, AMBER);
        drawStatusDot(context, x + 8, y + 7, AMBER);
        context.drawString(client.font, "COUNTERMEASURES", x + 14, y + 4, TEXT, false);
        context.drawString(client.font, "FLARE", x + 7, y + 17, MUTED, false);
        // Same INF and red-at-zero rules as the weapon panel's ammo field.
        context.drawString(client.font, vehicle.isPilotCreative()
                        ? "INF" : Integer.toString(flares), x + 44, y + 17,
                vehicle.isPilotCreative() || flares > 0 ? TEXT : ALERT, false);
        context.drawString(client.font, "CHAFF", x + 103, y + 17, MUTED, false);
        context.drawString(client.font, vehicle.isPilotCreative()
                        ? "INF" : Integer.toString(chaff), x + 145, y + 17,
                vehicle.isPilotCreative() || chaff > 0 ? TEXT : ALERT, false);
        context.drawString(client.font, "AIRCRAFT", x + 7, y + 28, MUTED, false);
        context.drawString(client.font, "ENTITY/PLAYER", x + 103, y + 28, MUTED, false);
        drawActionHint(context, client, x + 7, y + 40, AerialRocketsControls.keyLabel("flare"), "FLARE", AMBER);
        drawActionHint(context, client, x + 103, y + 40, AerialRocketsControls.keyLabel("chaff"), "CHAFF", SYSTEM);
        drawActionHint(context, client, x + 7, y + 51, AerialRocketsControls.keyLabel("smart"), "AUTO DEFENSE", AMBER);
    }


    /**
     * Draws the centred seeker panel at y=48. Without a target it shows SEARCH and an aiming hint.
     * With a target it shows phase and percentage, target name, distance and closure, plus a
     * progress bar and the launch-envelope verdict.
     */
    private static void renderSeekerStatus(GuiGraphics context, Minecraft client,
            VehicleEntity vehicle, HomingLockManager.LockSnapshot lock) {
        if (lock == null) {
            return;
        }
        // The launch assessment is made even without a target; its colour and label still fill the
        // bottom line.
        LaunchEnvelope.Assessment launch = LaunchEnvelope.assess(vehicle, lock);
        String state;
        String detail;
        if (lock.target() == null) {
            state = "SEARCH";
            detail = lock.profile() == MissileProfile.PLAYER_ONLY
                    ? "SURVIVAL PLAYERS / OUTSIDE AIRCRAFT"
                    : "POINT AIRCRAFT NOSE AT TARGET";
        } else {
            int distance = (int) Math.round(Math.sqrt(vehicle.distanceToSqr(lock.target())));
            // Progress is a 0..1 fraction, so 0.456 becomes 46%.
            int percent = Math.round(lock.progress() * 100.0f);
            // A non-positive signal replaces the phase label with OBSCURED, e.g. "OBSCURED  46%".
            state = (lock.signal() <= 0.0f ? "OBSCURED" : phaseLabel(lock.phase())) + "  " + percent + "%";
            String targetName = compactTargetName(lock.target().getName().getString());
            String closure = closureLabel(vehicle, lock.target());
            detail = targetName + "  " + distance + "m  " + closure;
        }
        String title = lock.profile().targetingProfile().hudLabel() + " SEEKER";
        // The width is at least 146 and grows to fit the title and state on one row (+28) or the
        // detail line (+14).
        int width = Math.max(146, Math.max(client.font.width(title)
                + client.font.width(state) + 28, client.font.width(detail) + 14));
        int height = 50;
        int x = hudWidth(context) / 2 - width / 2;
        int y = 48;
        int accent = opaque(lock.profile().accentColor());
        // The border and dot follow the lock phase colour, while the title uses the missile's
        // accent colour.
        drawGlassPanel(context, x, y, width, height, lockColor(lock.phase()));
        drawStatusDot(context, x + 8, y + 7, lockColor(lock.phase()));
        context.drawString(client.font, title, x + 14, y + 4, accent, false);
        context.drawString(client.font, state,
                x + width - client.font.width(state) - 7, y + 4, lockColor(lock.phase()), false);
        context.drawCenteredString(client.font, detail, hudWidth(context) / 2,
                y + 17, lock.target() == null ? MUTED : launch.color());
        renderProgressBar(context, x + 7, y + 29, width - 14,
                clamp01(lock.progress()), lock.profile().accentColor());
        context.drawCenteredString(client.font,
                lock.signal() <= 0.0f && lock.target() != null
                        ? "LINE OF SIGHT LOST" : launch.label(),
                hudWidth(context) / 2, y + 39, launch.color());
    }

    /**
     * Draws the red inbound-missile banner at the top centre, with a bearing marker above it.
     */
    private static void renderIncomingWarning(GuiGraphics context, Minecraft client,
            IncomingMissileTracker.Threat threat) {
        if (threat == null) {
            return;
        }
        // The count suffix appears only for two or more threats, e.g. " x2".
        String count = threat.threatCount() > 1 ? " x" + threat.threatCount() : "";
        // At 3.0 s or less to impact the text switches from INBOUND to CLOSE.
        String state = threat.timeToImpactSeconds() <= 3.0
                ? "MISSILE CLOSE" : "MISSILE INBOUND";
        String label = threat.seekerLabel() + " " + state + count + "  "
                + String.format(Locale.ROOT, "%.1fs", threat.timeToImpactSeconds());
        // With no recommended countermeasure the pilot is told to break away; otherwise the
        // auto-defense key and the countermeasure name are shown.
        String instruction = threat.recommendedCountermeasure() == null
                ? "BREAK AWAY"
                : "[" + AerialRocketsControls.keyLabel("smart") + "] " + threat.recommendedCountermeasure().name() + " + TURN AWAY";
        int width = Math.max(client.font.width(label), client.font.width(instruction)) + 22;
        int x = hudWidth(context) / 2 - width / 2;
        int y = 14;
        int pulse = warningPulse(client, threat);
        // warningPulse supplies the alpha, so the red pulses faster as impact nears.
        int warningColor = argb(0x00FF4938, pulse);
        warningPanel(context, x, y, width, 31, warningColor);
        drawStatusDot(context, x + 8, y + 7, warningColor);
        context.drawCenteredString(client.font, label, hudWidth(context) / 2, y + 5, 0xFFFFE5D8);
        context.drawCenteredString(client.font, instruction, hudWidth(context) / 2, y + 18, 0xFFFFAF7D);

        // Map the bearing onto a horizontal strip above the warning panel
        double bearing = Math.max(-180.0, Math.min(180.0, threat.bearingDegrees()));
        // The bearing in degrees maps linearly onto ±min(150, hudWidth/3) units from centre; at
        // hudWidth 300 the span is 100, so a bearing of 90 puts the marker 50 units right. The
        // marker sits 9 units above the panel, at y=5.
        int markerX = hudWidth(context) / 2 + (int) Math.round(bearing / 180.0 * Math.min(150, hudWidth(context) / 3));
        drawThreatMarker(context, markerX, y - 9, warningColor);
    }

    private static void renderMissileTelemetry(GuiGraphics context, Minecraft client,
            InventoryVehicleEntity vehicle) {
        // Draws a one-line status strip for the latest missile this vehicle fired, if telemetry
        // has one.
        MissileTelemetry.Snapshot telemetry = MissileTelemetry.latest(vehicle);
        if (telemetry == null) {
            return;
        }
        // A negative time-to-target means no estimate and is shown as "--".
        String eta = telemetry.timeToTargetSeconds() < 0.0
                ? "--" : String.format(Locale.ROOT, "%.1fs", telemetry.timeToTargetSeconds());
        String label = telemetry.profile().hudName() + "  "
                + telemetry.motorPhase().name() + "  "
                + telemetry.seekerState().name() + "  " + eta;
        int width = client.font.width(label) + 24;
        int x = hudWidth(context) / 2 - width / 2;
        int y = 103;
        drawGlassPanel(context, x, y, width, 19,
                opaque(telemetry.profile().accentColor()));
        drawStatusDot(context, x + 8, y + 9,
                opaque(telemetry.profile().accentColor()));
        context.drawString(client.font, label, x + 15, y + 6, MUTED, false);
    }

    /**
     * The newest coordinate missile of this vehicle, as its flight reports give it.
     */
    private static void renderCoordinateFlight(GuiGraphics context, Minecraft client,
            InventoryVehicleEntity vehicle) {
        // Null means there is no coordinate missile in flight for this vehicle, and nothing is
        // drawn.
        CoordinateNetworking.FlightState flight = CoordinateFlightHud.latest(vehicle);
        if (flight == null) {
            return;
        }
        String label = MissileProfile.COORDINATE.hudName() + "  " + CoordinateFlightHud.label(flight);
        int width = client.font.width(label) + 24;
        int x = hudWidth(context) / 2 - width / 2;
        int y = 103;
        int accent = opaque(MissileProfile.COORDINATE.accentColor());
        drawGlassPanel(context, x, y, width, 19, accent);
        drawStatusDot(context, x + 8, y + 9, accent);
        context.drawString(client.font, label, x + 15, y + 6, MUTED, false);
    }

    /**
     * Shows the current combat feedback message on a strip below the telemetry line, at y=127,
     * tinted with the message's own colour.
     */
    private static void renderCombatFeedback(GuiGraphics context, Minecraft client) {
        CombatFeedback.Snapshot feedback = CombatFeedback.current();
        if (feedback == null) {
            return;
        }
        int width = client.font.width(feedback.text()) + 24;
        int x = hudWidth(context) / 2 - width / 2;
        int y = 127;
        drawGlassPanel(context, x, y, width, 19, feedback.color());
        drawStatusDot(context, x + 8, y + 9, feedback.color());
        context.drawCenteredString(client.font, feedback.text(),
                hudWidth(context) / 2, y + 6, feedback.color());
    }

    /**
     * Marks a locked target that is outside the view. It needs a target the player's vehicle can
     * see; a target that projects on screen gets no marker here.
     */
    private static void renderTargetDirection(GuiGraphics context, Minecraft client,
            HomingLockManager.LockSnapshot lock) {
        if (lock == null || lock.target() == null
                || !HomingTargeting.hasLineOfSight(
                        client.player.getVehicle(), lock.target())) {
            return;
        }
        HudProjection.ScreenPoint projection = HudProjection.project(
                client.gameRenderer.getMainCamera(),
                lock.target().getBoundingBox().getCenter(),
                hudWidth(context), hudHeight(context), 18);
        if (projection.onScreen()) {
            return;
        }

        // Off-screen target: draw a cross at the clamped edge position
        int color = lockColor(lock.phase());
        // The cross leaves its centre pixel empty: the arms cover x-5..x-1 and x+1..x+5, and the
        // same offsets in y.
        int x = projection.x(), y = projection.y();
        context.fill(x - 5, y, x, y + 1, color);
        context.fill(x + 1, y, x + 6, y + 1, color);
        context.fill(x, y - 5, x + 1, y, color);
        context.fill(x, y + 1, x + 1, y + 6, color);
        // The missile name sits 8 units below the cross.
        context.drawCenteredString(client.font, lock.profile().hudName(), x, y + 8,
                opaque(lock.profile().accentColor()));
    }

    /**
     * Marks the predicted impact point of an unguided rocket when the predictor is enabled in
     * config and the point projects on screen.
     */
    private static void renderImpactPrediction(GuiGraphics context, Minecraft client,
            InventoryVehicleEntity vehicle, MissileProfile selected) {
        if (!AerialRocketsAddon.CONFIG.showImpactPredictor
                || selected == null || selected.guided()) {
            return;
        }
        RocketImpactPredictor.Prediction prediction =
                RocketImpactPredictor.predict(vehicle);
        if (prediction == null) {
            return;
        }
        HudProjection.ScreenPoint projection = HudProjection.project(
                client.gameRenderer.getMainCamera(), prediction.position(),
                hudWidth(context), hudHeight(context), 12);
        if (!projection.onScreen()) {
            return;
        }
        // The colorblind option swaps the amber marker for a magenta one.
        int color = AerialRocketsAddon.CONFIG.colorblindHud ? 0xFFE77DFF : 0xFFFFC34A;
        int x = projection.x(), y = projection.y();
        int centerX = hudWidth(context) / 2, centerY = hudHeight(context) / 2;
        // The dark pip goes down first, so the coloured cross drawn over it keeps a shadow.
        drawAimPip(context, x, y, 0xD8000000);
        context.fill(x - 7, y, x - 2, y + 1, color);
        context.fill(x + 3, y, x + 8, y + 1, color);
        context.fill(x, y - 7, x + 1, y - 2, color);
        context.fill(x, y + 3, x + 1, y + 8, color);
        // The 3x3 centre dot fills the gap between the arms, which start 2 or 3 units from the
        // centre.
        context.fill(x - 1, y - 1, x + 2, y + 2, color);
    }

    /**
     * Places single-pixel dots every 9 units along the segment, starting 10 units from the start
     * and stopping before length-7. For length 40 the dots fall at 10, 19 and 28. Segments shorter
     * than 18 draw nothing.
     */
    private static void drawDashedLine(GuiGraphics context, int startX, int startY,
            int endX, int endY, int color) {
        double dx = endX - startX, dy = endY - startY;
        double length = Math.sqrt(dx * dx + dy * dy);
        if (length < 18.0) {
            return;
        }
        for (double position = 10.0; position < length - 7.0; position += 9.0) {
            int x = (int) Math.round(startX + dx * position / length);
            int y = (int) Math.round(startY + dy * position / length);
            context.fill(x, y, x + 1, y + 1, color);
        }
    }

    /**
     * Shows that an enemy seeker is aiming at this vehicle, and where its source is. SEARCHING
     * produces no banner. LOCKED shows ENEMY LOCK in red, TRACKING shows ENEMY TRACK in amber, and
     * the remaining phase shows SEEKER SEARCH in amber.
     */
    private static void renderTargetLockWarning(GuiGraphics context, Minecraft client,
            VehicleEntity vehicle) {
        TargetLockWarning.Warning warning = TargetLockWarning.current(vehicle);
        if (warning == null || warning.phase() == HomingLockManager.LockPhase.SEARCHING) {
            return;
        }
        String state = warning.phase() == HomingLockManager.LockPhase.LOCKED
                ? "ENEMY LOCK" : warning.phase() == HomingLockManager.LockPhase.TRACKING
                ? "ENEMY TRACK" : "SEEKER SEARCH";
        String label = warning.profile().hudName() + "  " + state;
        int width = client.font.width(label) + 24;
        int x = hudWidth(context) / 2 - width / 2;
        int y = 14;
        int color = warning.phase() == HomingLockManager.LockPhase.LOCKED
                ? ALERT : 0xFFFFC83D;
        warningPanel(context, x, y, width, 20, color);
        context.drawCenteredString(client.font, label,
                hudWidth(context) / 2, y + 6, color);
        // The source is looked up by entity id; if the client has no such entity, the banner shows
        // without a direction marker.
        Entity source = client.level == null
                ? null : client.level.getEntity(warning.sourceVehicleId());
        if (source != null) {
            Vec3 delta = source.position().subtract(vehicle.position());
            Vector3f right = vehicle.getRightDirection();
            Vector3f forward = vehicle.getForwardDirection();
            Vec3 rightVector = new Vec3(right.x(), right.y(), right.z()).normalize();
            Vec3 forwardVector = new Vec3(forward.x(), forward.y(), forward.z()).normalize();
            // The direction is normalised in full 3D. A source almost on top of the vehicle
            // becomes ZERO, atan2(0, 0) gives 0, and the marker centres.
            Vec3 horizontal = delta.lengthSqr() > 0.0001
                    ? delta.normalize() : Vec3.ZERO;
            // atan2 of the right and forward components gives 0 for straight ahead, +90 for
            // directly right and ±180 for behind.
            double bearing = Math.toDegrees(Math.atan2(horizontal.dot(rightVector),
                    horizontal.dot(forwardVector)));
            int markerX = hudWidth(context) / 2 + (int) Math.round(clamp(bearing, -180.0, 180.0)
                    / 180.0 * Math.min(150, hudWidth(context) / 3));
            // The marker sits below the 20-unit banner, at y=37.
            drawThreatMarker(context, markerX, y + 23, color);
        }
    }

    /**
     * Closing speed along the line between bounding-box centres. Velocities are per tick, so the
     * factor 20 gives blocks per second. A target approaching at 0.5 blocks per tick along the
     * line reads "CLOS 10". A separating one reads OPEN with a positive magnitude.
     */
    private static String closureLabel(VehicleEntity source, Entity target) {
        Vec3 delta = target.getBoundingBox().getCenter()
                .subtract(source.getBoundingBox().getCenter());
        if (delta.lengthSqr() < 0.0001) {
            return "CLOS 0";
        }
        Vec3 relativeVelocity = target.getDeltaMovement()
                .subtract(source.getDeltaMovement());
        // Per-tick velocity scaled to blocks per second
        double closureMps = -relativeVelocity.dot(delta.normalize()) * 20.0;
        return closureMps >= 0.0
                ? "CLOS " + Math.round(closureMps)
                : "OPEN " + Math.round(-closureMps);
    }

    /**
     * Draws eight arms forming L-shaped corners of a square with half-size radius. The right and
     * bottom arms start at radius-arm+1, so they end on the corner pixel. With radius 12 and arm
     * 3, the top-right horizontal arm covers centreX+10 to centreX+12.
     */
    private static void drawCornerBrackets(GuiGraphics context, int centerX,
            int centerY, int radius, int arm, int color) {
        drawHorizontalSegment(context, centerX - radius, centerY - radius, arm, color);
        drawVerticalSegment(context, centerX - radius, centerY - radius, arm, color);
        drawHorizontalSegment(context, centerX + radius - arm + 1, centerY - radius, arm, color);
        drawVerticalSegment(context, centerX + radius, centerY - radius, arm, color);
        drawHorizontalSegment(context, centerX - radius, centerY + radius, arm, color);
        drawVerticalSegment(context, centerX - radius, centerY + radius - arm + 1, arm, color);
        drawHorizontalSegment(context, centerX + radius - arm + 1, centerY + radius, arm, color);
        drawVerticalSegment(context, centerX + radius, centerY + radius - arm + 1, arm, color);
    }

    private static void drawHorizontalSegment(GuiGraphics context, int x, int y, int length, int color) {
        context.fill(x, y, x + length, y + 1, color);
    }

    private static void drawVerticalSegment(GuiGraphics context, int x, int y, int length, int color) {
        context.fill(x, y, x + 1, y + length, color);
    }

    /**
     * Four 2-pixel ticks around an empty centre: left covers x-3..x-2, right x+2..x+3, and the
     * same in y.
     */
    private static void drawAimPip(GuiGraphics context, int centerX, int centerY, int color) {
        context.fill(centerX - 3, centerY, centerX - 1, centerY + 1, color);
        context.fill(centerX + 2, centerY, centerX + 4, centerY + 1, color);
        context.fill(centerX, centerY - 3, centerX + 1, centerY - 1, color);
        context.fill(centerX, centerY + 2, centerX + 1, centerY + 4, color);
    }

    /**
     * Draws a 5-unit-tall track with a 3-unit inner groove. The fill width is
     * round(progress*(width-2)), so width 132 at progress 0.5 fills 65 units. The bright marker is
     * clamped to x+width-2 so it stays inside the track. Quarter ticks at 25, 50 and 75 percent
     * are drawn whether or not anything is filled.
     */
    private static void renderProgressBar(GuiGraphics context, int x, int y, int width,
            float progress, int accent) {
        progress = clamp01(progress);
        context.fill(x, y, x + width, y + 5, hudOpacity(TRACK));
        context.fill(x + 1, y + 1, x + width - 1, y + 4, hudOpacity(GLASS_INNER));
        int fill = Math.round(progress * (width - 2));
        if (fill > 0) {
            int indicator = argb(accent, 0xCD);
            context.fill(x + 1, y + 1, x + 1 + fill, y + 4, hudOpacity(indicator));
            context.fill(x + 1, y, x + 1 + fill, y + 1, hudOpacity(opaque(accent)));
            int marker = Math.min(x + width - 2, x + fill);
            context.fill(marker, y - 1, marker + 1, y + 6, hudOpacity(TEXT));
        }
        for (int i = 1; i < 4; i++) {
            int tick = x + Math.round(width * (i / 4.0f));
            context.fill(tick, y + 4, tick + 1, y + 5, hudOpacity(withAlpha(MUTED, 90)));
        }
    }

    /**
     * Draws a shadow offset 2 units down and right, then the body. The header band and its divider
     * appear only for heights of 26 or more, so the 31-unit warning panel has one and the 19- and
     * 20-unit strips do not. The accent stripe runs along the top from x+4 to at most x+46.
     */
    private static void drawGlassPanel(GuiGraphics context, int x, int y, int width,
            int height, int accent) {
        drawCutFill(context, x + 2, y + 2, width, height, hudOpacity(SHADOW));
        drawCutFill(context, x, y, width, height, hudOpacity(GLASS));
        if (height >= 26) {
            context.fill(x + 2, y + 1, x + width - 2, y + 13, hudOpacity(GLASS_HEADER));
            context.fill(x + 2, y + 13, x + width - 2, y + 14, hudOpacity(withAlpha(EDGE, 58)));
        }
        context.fill(x + 3, y, x + width - 3, y + 1, hudOpacity(withAlpha(EDGE, 118)));
        context.fill(x + 4, y, x + Math.min(width - 4, 46), y + 1, hudOpacity(accent));
        context.fill(x + 1, y + 3, x + 2, y + height - 3, hudOpacity(withAlpha(EDGE, 72)));
        context.fill(x + width - 2, y + 3, x + width - 1, y + height - 3,
                hudOpacity(withAlpha(EDGE, 45)));
        context.fill(x + 3, y + height - 1, x + width - 3, y + height,
                hudOpacity(withAlpha(EDGE, 45)));
    }

    // Fills a rectangle with clipped corners
    private static void drawCutFill(GuiGraphics context, int x, int y, int width,
            int height, int color) {
        context.fill(x + 2, y, x + width - 2, y + height, color);
        context.fill(x, y + 2, x + width, y + height - 2, color);
        context.fill(x + 1, y + 1, x + width - 1, y + height - 1, color);
    }

    /**
     * Draws a faint plus-shaped glow at alpha 42, a solid 3x3 core and a white centre pixel.
     */
    private static void drawStatusDot(GuiGraphics context, int x, int y, int color) {
        context.fill(x - 2, y, x + 3, y + 1, hudOpacity(withAlpha(color, 42)));
        context.fill(x, y - 2, x + 1, y + 3, hudOpacity(withAlpha(color, 42)));
        context.fill(x - 1, y - 1, x + 2, y + 2, hudOpacity(color));
        context.fill(x, y, x + 1, y + 1, hudOpacity(TEXT));
    }

    private static void drawActionHint(GuiGraphics context, Minecraft client, int x, int y,
            String key, String action, int color) {
        // Key names wider than 42 units are cut to 36 units and marked with "~", so long bindings
        // do not run into the action word.
        int keyWidth = client.font.width(key);
        if (keyWidth > 42) {
            key = client.font.plainSubstrByWidth(key, 36) + "~";
            keyWidth = client.font.width(key);
        }
        context.drawString(client.font, key, x, y, color, false);
        // The underline sits one row below the 9-unit text line, in the hint colour at alpha 180.
        context.fill(x, y + 9, x + keyWidth, y + 10,
                hudOpacity(withAlpha(color, 180)));
        context.drawString(client.font, action, x + keyWidth + 2, y, TEXT, false);
    }

    private static void warningPanel(GuiGraphics context, int x, int y, int width,
            int height, int color) {
        drawGlassPanel(context, x, y, width, height, color);
        // Adds a coloured rule at y+14 under the first text row.
        context.fill(x + 2, y + 14, x + width - 2, y + 15,
                hudOpacity(withAlpha(color, 76)));
    }

    /**
     * Draws a downward-pointing wedge, 13 units wide at the top and narrowing to 1 unit over six
     * rows.
     */
    private static void drawThreatMarker(GuiGraphics context, int centerX, int y, int color) {
        context.fill(centerX - 6, y, centerX + 7, y + 1, color);
        context.fill(centerX - 4, y + 1, centerX + 5, y + 2, color);
        context.fill(centerX - 2, y + 2, centerX + 3, y + 4, color);
        context.fill(centerX, y + 4, centerX + 1, y + 6, color);
    }

    /**
     * Urgency rises from 0 at 8 s or more to 1 at impact, raising the sine frequency from 0.22 to
     * 0.77 radians per tick; at 4 s it is 0.495. The alpha swings from 170 to 254. Without a level
     * the time is 0, so the alpha holds at 212.
     */
    private static int warningPulse(Minecraft client, IncomingMissileTracker.Threat threat) {
        long time = client.level == null ? 0L : client.level.getGameTime();
        double urgency = Math.max(0.0, 1.0 - Math.min(1.0,
                threat.timeToImpactSeconds() / 8.0));
        double frequency = 0.22 + urgency * 0.55;
        return 170 + (int) ((Math.sin(time * frequency) + 1.0) * 42.0);
    }

    /**
     * Counts the item in the vehicle's loadout, plus the controlling passenger's inventory when
     * that passenger is a player.
     */
    private static int combinedCount(InventoryVehicleEntity vehicle, Item item) {
        int count = AircraftLoadout.count(vehicle, item);
        if (vehicle.getControllingPassenger() instanceof Player player) {
            count += AircraftLoadout.count(player.getInventory(), item);
        }
        return count;
    }

    /**
     * Two palettes keyed by lock phase; the colorblind one avoids the red-to-green progression.
     * Both switches cover all four phases.
     */
    private static int lockColor(HomingLockManager.LockPhase phase) {
        if (AerialRocketsAddon.CONFIG.colorblindHud) {
            return switch (phase) {
                case ACQUIRING -> 0xFF4FA7FF;
                case TRACKING -> 0xFFF3D34A;
                case LOCKED -> 0xFFF48B3A;
                case SEARCHING -> 0xFFCED5D0;
            };
        }
        return switch (phase) {
            case ACQUIRING -> 0xFFFF4C39;
            case TRACKING -> 0xFFFFC83D;
            case LOCKED -> 0xFF66E283;
            case SEARCHING -> 0xFFB6BAA9;
        };
    }

    private static String phaseLabel(HomingLockManager.LockPhase phase) {
        return switch (phase) {
            case ACQUIRING -> "ACQUIRE";
            case TRACKING -> "TRACK";
            case LOCKED -> "LOCK";
            case SEARCHING -> "SEARCH";
        };
    }

    /**
     * A null or blank name becomes AIRCRAFT. Names longer than 14 characters keep 13 and gain an
     * ellipsis, so the result is never more than 14 characters.
     */
    private static String compactTargetName(String raw) {
        String name = raw == null || raw.isBlank()
                ? "AIRCRAFT" : raw.toUpperCase(Locale.ROOT);
        if (name.length() <= 14) {
            return name;
        }
        return name.substring(0, 13) + "\u2026";
    }

    private static int opaque(int rgb) {
        return 0xFF000000 | rgb & 0x00FFFFFF;
    }

    /**
     * Alpha is clamped to 0..255 before shifting, so argb(c, 300) yields alpha 255. The mask keeps
     * only the rgb bits of the colour.
     */
    private static int argb(int rgb, int alpha) {
        return Math.max(0, Math.min(255, alpha)) << 24 | rgb & 0x00FFFFFF;
    }

    /**
     * Multiplies each channel by factor before applying alpha; 0x804020 with factor 0.5 becomes
     * 0x402010.
     */
    private static int dimmed(int rgb, int alpha, float factor) {
        int red = Math.round(((rgb >> 16) & 0xFF) * factor);
        int green = Math.round(((rgb >> 8) & 0xFF) * factor);
        int blue = Math.round((rgb & 0xFF) * factor);
        return argb(red << 16 | green << 8 | blue, alpha);
    }

    private static int withAlpha(int rgb, int alpha) {
        return Math.max(0, Math.min(255, alpha)) << 24 | rgb & 0x00FFFFFF;
    }

    private static float clamp01(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Layout width in HUD units. A 480-wide GUI at scale 0.9 gives floor(533.3) = 533. It is never
     * less than 1.
     */
    private static int hudWidth(GuiGraphics context) {
        return Math.max(1, (int) Math.floor(context.guiWidth() / effectiveScale(context)));
    }

    private static int hudHeight(GuiGraphics context) {
        return Math.max(1, (int) Math.floor(context.guiHeight() / effectiveScale(context)));
    }

    // Configured scale, shrunk so the HUD still fits on small screens
    private static float effectiveScale(GuiGraphics context) {
        return (float) Math.min(AerialRocketsAddon.CONFIG.hudScale,
                Math.min(context.guiWidth() / 440.0, context.guiHeight() / 300.0));
    }

    /**
     * Scales only the alpha byte by the configured opacity; 0xBD (189) at 0.5 becomes round(94.5)
     * = 95. Results are clamped to 0..255.
     */
    private static int hudOpacity(int color) {
        int alpha = color >>> 24;
        int scaled = (int) Math.round(alpha * AerialRocketsAddon.CONFIG.hudOpacity);
        return Math.max(0, Math.min(255, scaled)) << 24 | color & 0x00FFFFFF;
    }

    /**
     * Tints the whole GUI orange. Alpha is min(30, 6 + 3*frames): 1 frame gives 9, and 8 or more
     * give 30. The counter drops after each drawn frame.
     */
    private static void renderImpactFlash(GuiGraphics context) {
        if (flashFrames <= 0) {
            return;
        }
        int alpha = Math.min(30, 6 + flashFrames * 3);
        context.fill(0, 0, context.guiWidth(), context.guiHeight(), alpha << 24 | 0xFFB23A);
        flashFrames--;
    }

    /**
     * Consumes the latest impact snapshot once, by sequence number, and sets flash length and
     * camera shake from distance and power.
     */
    private static void handleImpact(Minecraft client) {
        ImpactFeedback.Snapshot impact = ImpactFeedback.snapshot();
        if (impact.sequence() == handledImpactSequence || client.player == null) {
            return;
        }
        // The sequence is recorded before the range check, so impacts beyond range are consumed
        // too and are not re-examined next frame.
        handledImpactSequence = impact.sequence();
        double distanceSq = client.player.distanceToSqr(impact.x(), impact.y(), impact.z());
        if (distanceSq >= 48.0 * 48.0) {
            return;
        }
        double distance = Math.sqrt(distanceSq);
        double falloff = 1.0 - distance / 48.0;
        // Intensity combines linear distance falloff with power capped at 10. At 12 blocks with
        // power 5 it is 0.75 * 0.5 = 0.375. That gives 2 + round(1.875) = 4 flash frames, unless a
        // longer flash is already running.
        float intensity = (float) (falloff * Math.min(1.0, impact.power() / 10.0));
        flashFrames = Math.max(flashFrames, 2 + Math.round(intensity * 5.0f));
        if (!AerialRocketsAddon.CONFIG.cameraShake) {
            return;
        }
        ThreadLocalRandom random = ThreadLocalRandom.current();
        client.player.setYRot(client.player.getYRot()
                + (float) random.nextDouble(-1.7, 1.7) * intensity);
        client.player.setXRot(client.player.getXRot()
                + (float) random.nextDouble(-1.1, 0.4) * intensity);
    }
}
