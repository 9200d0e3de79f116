/*
 * Computes how far the camera sits from an aircraft the player is riding. The distance joins a
 * manual offset, set by keys or presets and remembered per vehicle type, with a dynamic offset
 * that grows with forward speed while airborne. tick runs once per client tick: it clears state
 * when not riding, loads the stored offset when the vehicle type changes, and reads keys only with
 * no screen open. It then eases both offsets and advances the HUD fade and delayed-save timers.
 * getRenderedOffset interpolates between ticks, and smoothObstacleOffset pulls the camera in at
 * once on a blocked view and lets it back out slowly. Nothing runs until registerKeys has loaded
 * CONFIG.
 */
package com.obvarex.camera_zoom;

import com.mojang.blaze3d.platform.InputConstants;

import immersive_aircraft.entity.VehicleEntity;

import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;

public final class CameraZoomClient {

    public static final String MOD_ID = "immersive_aircraft_camera_zoom_addon";

    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath(MOD_ID, "camera")
    );

    /**
     * Stays null until registerKeys runs, and tick, saveNow, getRenderedOffset, preview and
     * placement all test that null as the not-yet-initialised case.
     */
    public static CameraZoomConfig CONFIG;

    private static KeyMapping zoomOutKey;
    private static KeyMapping zoomInKey;
    private static KeyMapping resetKey;
    private static KeyMapping presetKey;

    /**
     * Registry id of the ridden vehicle's entity type, null when not riding; a change of this id
     * reloads the stored offset.
     */
    private static String activeVehicleId;

    private static double manualOffset;
    private static double dynamicOffset;
    private static double smoothedForwardSpeed;

    /**
     * The offsets from the last two ticks, which getRenderedOffset blends by partial tick.
     */
    private static double previousRenderedOffset;
    private static double renderedOffset;
    private static double obstacleOffset;
    private static boolean obstacleRecoveryActive;
    private static boolean obstacleBlocked;
    /**
     * Nanosecond timestamps, where a sample time of 0 means no obstacle sample has been taken
     * since the last reset.
     */
    private static long obstacleSampleNanos;
    private static long obstacleHoldUntilNanos;

    private static boolean dynamicAirborne;
    private static int airborneTicks;
    private static int groundedTicks;

    private static int zoomOutHeldTicks;
    private static int zoomInHeldTicks;

    private static int hudTicks;
    private static int dynamicHoldTicks;
    private static double hudVisibility;

    /**
     * A value of -1 means no save is pending, and 0 means tickTimers saves on its next call.
     */
    private static int saveCountdown = -1;

    private static String hudLabelKey = "hud.immersive_aircraft_camera_zoom.standard";

    private CameraZoomClient() {
    }

    /**
     * A second call does nothing, because CONFIG is already set; the config loads before the key
     * mappings are built.
     */
    public static void registerKeys(Consumer<KeyMapping> registrar) {
        if (CONFIG != null) {
            return;
        }

        CONFIG = CameraZoomConfig.load();
        zoomOutKey = register(registrar, "zoom_out", GLFW.GLFW_KEY_PAGE_UP);
        zoomInKey = register(registrar, "zoom_in", GLFW.GLFW_KEY_PAGE_DOWN);
        resetKey = register(registrar, "reset_zoom", GLFW.GLFW_KEY_HOME);
        presetKey = register(registrar, "cycle_preset", GLFW.GLFW_KEY_END);

        System.out.println("[Camera Zoom] 2.2.0 camera controller loaded.");
    }

    /**
     * The translation key is "key.immersive_aircraft_camera_zoom." plus path, filed under the
     * shared camera category.
     */
    private static KeyMapping register(Consumer<KeyMapping> registrar, String path, int key) {
        KeyMapping mapping = new KeyMapping(
                "key.immersive_aircraft_camera_zoom." + path,
                InputConstants.Type.KEYSYM,
                key,
                CATEGORY
        );
        registrar.accept(mapping);
        return mapping;
    }

    public static void tick(Minecraft client) {
        if (CONFIG == null) {
            return;
        }

        // Taken before any change this tick, so interpolation spans the previous and the current
        // tick's value.
        previousRenderedOffset = renderedOffset;
        VehicleEntity vehicle = getVehicle(client);

        if (vehicle == null || !CONFIG.enabled) {
            // Offsets and HUD are cleared only on the tick that leaves a vehicle, or when the mod
            // is disabled while riding; after that the idle path only resets dynamic and flight
            // state.
            if (activeVehicleId != null) {
                previousRenderedOffset = 0.0;
                renderedOffset = 0.0;
                manualOffset = 0.0;
                hudTicks = 0;
            }
            activeVehicleId = null;
            dynamicOffset = 0.0;
            smoothedForwardSpeed = 0.0;
            dynamicHoldTicks = 0;
            resetFlightState();
            resetObstacleRecovery();
            resetHeldKeys();
            // Reset and cycle presses made on foot are dropped, so they do not fire on boarding.
            while (resetKey.consumeClick()) {
            }
            while (presetKey.consumeClick()) {
            }
            tickTimers();
            return;
        }

        // The key is the entity type, so stepping between two aircraft of the same type keeps the
        // current offset.
        String vehicleId = BuiltInRegistries.ENTITY_TYPE.getKey(vehicle.getType()).toString();
        if (!vehicleId.equals(activeVehicleId)) {
            activeVehicleId = vehicleId;
            manualOffset = CONFIG.offsetFor(vehicleId);
            dynamicOffset = 0.0;
            smoothedForwardSpeed = 0.0;
            // The rendered value jumps straight to the stored distance instead of easing in from
            // zero.
            renderedOffset = manualOffset;
            previousRenderedOffset = manualOffset;
            resetFlightState();
            resetObstacleRecovery();
            hudLabelKey = labelForOffset(manualOffset, true);
            showHud();
        }

        if (client.screen == null) {
            handleZoomKeys();
            while (resetKey.consumeClick()) {
                setManualOffset(CONFIG.standardPreset, "hud.immersive_aircraft_camera_zoom.standard");
            }
            while (presetKey.consumeClick()) {
                cyclePreset();
            }
        } else {
            // While a screen is open the hold counters are cleared, so a hold does not resume as a
            // repeat when the screen closes.
            resetHeldKeys();
        }

        double dynamicTarget = calculateDynamicOffset(vehicle);
        // Shrinking uses 0.78 of the response, so zooming back in is gentler; with a response of
        // 0.1, an offset of 2 and a target of 0, the step is 0.156.
        double dynamicResponse = CONFIG.dynamicZoomResponse * (dynamicTarget < dynamicOffset ? 0.78 : 1.0);
        dynamicOffset += (dynamicTarget - dynamicOffset) * dynamicResponse;
        // Snapping within 0.0005 ends the endless asymptotic approach.
        if (Math.abs(dynamicTarget - dynamicOffset) < 0.0005) {
            dynamicOffset = dynamicTarget;
        }

        // The sum is clamped, so the dynamic part cannot push a near-limit manual offset past the
        // configured range.
        double desiredOffset = CONFIG.clamp(manualOffset + dynamicOffset);
        double response = CONFIG.smoothing;

        // After a manual change the response is raised 1.45 times, up to 1.0; otherwise moving
        // outward uses 0.82 of it. With smoothing 0.3 these give 0.435 and 0.246.
        if (dynamicHoldTicks > 0) {
            response = Math.min(1.0, response * 1.45);
        } else if (desiredOffset > renderedOffset) {
            response *= 0.82;
        }

        renderedOffset += (desiredOffset - renderedOffset) * response;
        if (Math.abs(desiredOffset - renderedOffset) < 0.0005) {
            renderedOffset = desiredOffset;
        }

        tickTimers();
    }

    private static void handleZoomKeys() {
        boolean zoomOut = zoomOutKey.isDown();
        boolean zoomIn = zoomInKey.isDown();

        // Pressing both keys, or neither, counts as no input and restarts both holds.
        if (zoomOut == zoomIn) {
            resetHeldKeys();
            return;
        }

        if (zoomOut) {
            zoomOutHeldTicks++;
            zoomInHeldTicks = 0;
            // The first tick applies tapStep, later ticks apply nothing until the count passes
            // holdDelayTicks, and then each tick applies holdSpeed. With a delay of 8, ticks 2 to
            // 8 are idle and holdSpeed starts at tick 9.
            if (zoomOutHeldTicks == 1) {
                adjustManualOffset(CONFIG.tapStep);
            } else if (zoomOutHeldTicks > CONFIG.holdDelayTicks) {
                adjustManualOffset(CONFIG.holdSpeed);
            }
        } else {
            zoomInHeldTicks++;
            zoomOutHeldTicks = 0;
            if (zoomInHeldTicks == 1) {
                adjustManualOffset(-CONFIG.tapStep);
            } else if (zoomInHeldTicks > CONFIG.holdDelayTicks) {
                adjustManualOffset(-CONFIG.holdSpeed);
            }
        }
    }

    private static void adjustManualOffset(double amount) {
        setManualOffset(manualOffset + amount, "hud.immersive_aircraft_camera_zoom.custom");
    }

    private static void cyclePreset() {
        double[] presets = {
                CONFIG.closePreset,
                CONFIG.standardPreset,
                CONFIG.widePreset,
                CONFIG.cinematicPreset
        };
        String[] labels = {
                "hud.immersive_aircraft_camera_zoom.close",
                "hud.immersive_aircraft_camera_zoom.standard",
                "hud.immersive_aircraft_camera_zoom.wide",
                "hud.immersive_aircraft_camera_zoom.cinematic"
        };

        // Picks the first preset more than 0.001 above the current offset, wrapping to index 0
        // when none is. With presets 2, 4, 6 and 8, an offset of 4 goes to 6 and an offset of 8
        // goes to 2.
        int next = 0;
        for (int i = 0; i < presets.length; i++) {
            if (manualOffset < presets[i] - 0.001) {
                next = i;
                break;
            }
            if (i == presets.length - 1) {
                next = 0;
            }
        }

        setManualOffset(presets[next], labels[next]);
    }

    private static void setManualOffset(double value, String labelKey) {
        // Set even when nothing changes, so any key action freezes the dynamic offset for 24
        // ticks.
        dynamicHoldTicks = 24;
        double clamped = CONFIG.clamp(value);
        // Repeating the same value and label only refreshes the HUD, and nothing is stored or
        // saved.
        if (Math.abs(clamped - manualOffset) < 0.0001 && labelKey.equals(hudLabelKey)) {
            showHud();
            return;
        }

        manualOffset = clamped;
        hudLabelKey = labelKey;
        CONFIG.remember(activeVehicleId, manualOffset);
        // Each change restarts the 20-tick countdown, so a held key writes the config once, about
        // a second after release.
        saveCountdown = 20;
        showHud();
    }

    private static double calculateDynamicOffset(VehicleEntity vehicle) {
        if (!CONFIG.dynamicZoomEnabled || CONFIG.dynamicZoomStrength <= 0.0) {
            return 0.0;
        }

        // Flight state advances only while dynamic zoom is enabled with a positive strength.
        updateFlightState(vehicle.onGround());

        Vec3 movement = vehicle.getDeltaMovement();
        Vec3 look = vehicle.getLookAngle();
        double horizontalSpeed = Math.hypot(movement.x, movement.z);
        double lookLength = Math.hypot(look.x, look.z);
        // Alignment is the cosine between horizontal movement and facing, clamped to 0..1, and 1
        // when either is near zero. stableSpeed then keeps 72% to 100% of the speed, so sideways
        // motion at 1.0 counts as 0.72.
        double alignment = (horizontalSpeed < 0.0001 || lookLength < 0.0001)
                ? 1.0
                : Math.max(0.0, Math.min(1.0, (movement.x * look.x + movement.z * look.z) / (horizontalSpeed * lookLength)));
        double stableSpeed = horizontalSpeed * (0.72 + alignment * 0.28);
        // Smoothed speed rises at 0.18 and falls at 0.09 per tick.
        double speedResponse = stableSpeed > smoothedForwardSpeed ? 0.18 : 0.09;
        smoothedForwardSpeed += (stableSpeed - smoothedForwardSpeed) * speedResponse;

        if (!dynamicAirborne) {
            // On the ground the speed also decays by 0.86 per tick, so a takeoff starts from a low
            // value.
            smoothedForwardSpeed *= 0.86;
            return 0.0;
        }

        if (dynamicHoldTicks > 0) {
            // While a manual change holds, the current dynamic offset is returned, so it stays
            // fixed.
            return dynamicOffset;
        }

        double range = CONFIG.dynamicZoomFullSpeed - CONFIG.dynamicZoomStartSpeed;
        double normalized = Math.max(0.0, Math.min(1.0, (smoothedForwardSpeed - CONFIG.dynamicZoomStartSpeed) / range));
        // Smoothstep easing of the speed position between start and full speed. With start 0.5,
        // full 1.5 and speed 1.0 the position is 0.5, which eases to 0.5, giving half the
        // strength.
        double eased = normalized * normalized * (3.0 - 2.0 * normalized);
        return eased * CONFIG.dynamicZoomStrength;
    }

    /**
     * Hysteresis: 4 straight airborne ticks switch to airborne and 5 grounded ticks switch back,
     * so short bounces do not toggle dynamic zoom.
     */
    private static void updateFlightState(boolean onGround) {
        if (onGround) {
            groundedTicks++;
            airborneTicks = 0;
            if (groundedTicks >= 5) {
                dynamicAirborne = false;
            }
        } else {
            airborneTicks++;
            groundedTicks = 0;
            if (airborneTicks >= 4) {
                dynamicAirborne = true;
            }
        }
    }

    private static void resetFlightState() {
        dynamicAirborne = false;
        airborneTicks = 0;
        groundedTicks = 0;
    }

    private static void tickTimers() {
        if (hudTicks > 0) {
            hudTicks--;
        }
        if (dynamicHoldTicks > 0) {
            dynamicHoldTicks--;
        }

        // A countdown of 20 saves on the 21st call, since the save fires on the call after it
        // reaches 0.
        if (saveCountdown > 0) {
            saveCountdown--;
        } else if (saveCountdown == 0) {
            saveNow();
        }

        double hudTarget = hudTicks > 0 ? 1.0 : 0.0;
        // The HUD fades in at 0.38 per tick and out at 0.22, snapping within 0.002.
        double hudResponse = hudTarget > hudVisibility ? 0.38 : 0.22;
        hudVisibility += (hudTarget - hudVisibility) * hudResponse;
        if (Math.abs(hudTarget - hudVisibility) < 0.002) {
            hudVisibility = hudTarget;
        }
    }

    /**
     * Writes only when a save is pending, so external callers can flush early without causing
     * extra writes.
     */
    public static void saveNow() {
        if (CONFIG != null && saveCountdown >= 0) {
            CONFIG.save();
        }
        saveCountdown = -1;
    }

    private static void showHud() {
        hudTicks = CONFIG.hudDisplayTicks;
    }

    private static void resetHeldKeys() {
        zoomOutHeldTicks = 0;
        zoomInHeldTicks = 0;
    }

    /**
     * Presets are matched within 0.001 in the order close, standard, wide, cinematic; any other
     * offset gets the remembered or custom label.
     */
    private static String labelForOffset(double offset, boolean remembered) {
        if (Math.abs(offset - CONFIG.closePreset) < 0.001) {
            return "hud.immersive_aircraft_camera_zoom.close";
        }
        if (Math.abs(offset - CONFIG.standardPreset) < 0.001) {
            return "hud.immersive_aircraft_camera_zoom.standard";
        }
        if (Math.abs(offset - CONFIG.widePreset) < 0.001) {
            return "hud.immersive_aircraft_camera_zoom.wide";
        }
        if (Math.abs(offset - CONFIG.cinematicPreset) < 0.001) {
            return "hud.immersive_aircraft_camera_zoom.cinematic";
        }
        return remembered
                ? "hud.immersive_aircraft_camera_zoom.remembered"
                : "hud.immersive_aircraft_camera_zoom.custom";
    }

    public static VehicleEntity getVehicle(Minecraft client) {
        if (client.player == null) {
            return null;
        }

        Entity vehicle = client.player.getVehicle();
        // Returns null when there is no player or the mount is not a VehicleEntity.
        return vehicle instanceof VehicleEntity aircraft ? aircraft : null;
    }

    public static boolean isSupportedVehicle(Entity entity) {
        return entity instanceof VehicleEntity;
    }

    public static double getBaseZoom(Entity entity) {
        return entity instanceof VehicleEntity vehicle ? vehicle.getZoom() : 0.0;
    }


    public static double getRenderedOffset(float partialTick) {
        if (CONFIG == null || !CONFIG.enabled) {
            return 0.0;
        }

        // partialTick is clamped to 0..1; a previous value of 2, a current value of 3 and a
        // partial tick of 0.25 give 2.25.
        double progress = Math.max(0.0, Math.min(1.0, partialTick));
        return previousRenderedOffset + (renderedOffset - previousRenderedOffset) * progress;
    }

    public static double smoothObstacleOffset(double requested, double safe) {
        // The target is the request cut to the safe distance and floored at 0, and it counts as
        // blocked when more than 0.035 below the request.
        double target = Math.max(0.0, Math.min(requested, safe));
        boolean blocked = target < requested - 0.035;
        long now = System.nanoTime();
        // Elapsed seconds are clamped to 0.001..0.1, so a long gap between samples cannot produce
        // one big jump.
        double elapsed = obstacleSampleNanos == 0L ? 0.0 : Math.min(0.1, Math.max(0.001, (now - obstacleSampleNanos) / 1_000_000_000.0));

        if (obstacleSampleNanos == 0L) {
            obstacleOffset = target;
            obstacleRecoveryActive = blocked;
            obstacleBlocked = blocked;
            obstacleHoldUntilNanos = blocked ? now + CONFIG.obstacleClearHoldMs * 1_000_000L : 0L;
        } else if (target < obstacleOffset) {
            obstacleOffset = target;
            obstacleRecoveryActive = blocked;
            if (blocked) {
                obstacleHoldUntilNanos = now + CONFIG.obstacleClearHoldMs * 1_000_000L;
            }
            obstacleBlocked = blocked;
        } else if (blocked && !obstacleBlocked) {
            obstacleRecoveryActive = true;
            obstacleBlocked = true;
            obstacleHoldUntilNanos = now + CONFIG.obstacleClearHoldMs * 1_000_000L;
        } else if (!blocked && !obstacleRecoveryActive || now < obstacleHoldUntilNanos) {
            if (!obstacleRecoveryActive) {
                obstacleOffset = target;
            }
        } else {
            // Frame-rate independent easing: a speed of 5 over 0.05 s gives a blend of 1 -
            // e^-0.25, about 0.221.
            double blend = 1.0 - Math.exp(-CONFIG.obstacleRecoverySpeed * elapsed);
            obstacleOffset += (target - obstacleOffset) * blend;
            obstacleRecoveryActive = blocked || Math.abs(target - obstacleOffset) > 0.01;
        }

        obstacleBlocked = blocked;
        obstacleSampleNanos = now;
        // The result never exceeds the current target, even mid-recovery.
        return Math.max(0.0, Math.min(target, obstacleOffset));
    }

    public static void resetObstacleRecovery() {
        // With the sample time at 0, the next call adopts its target directly as a first sample.
        obstacleOffset = 0.0;
        obstacleRecoveryActive = false;
        obstacleBlocked = false;
        obstacleSampleNanos = 0L;
        obstacleHoldUntilNanos = 0L;
    }

    public static String activeId() {
        return activeVehicleId;
    }

    /** Shows a framing live while the settings screen edits it. */
    public static void preview(CameraProfile profile) {
        if (CONFIG == null || activeVehicleId == null) {
            return;
        }
        // Unlike setManualOffset, nothing is remembered or saved, so endPreview can restore the
        // stored value.
        manualOffset = CONFIG.clamp(profile.distance());
        hudLabelKey = labelForOffset(manualOffset, false);
        dynamicHoldTicks = 24;
        showHud();
    }

    /** Back to the framing the (saved or restored) config holds for the current aircraft. */
    public static void endPreview() {
        if (CONFIG != null && activeVehicleId != null) {
            manualOffset = CONFIG.offsetFor(activeVehicleId);
            hudLabelKey = labelForOffset(manualOffset, true);
        }
        // Obstacle smoothing is reset even when no vehicle is active, so the next sample starts
        // fresh.
        resetObstacleRecovery();
    }

    /** The camera's height and side shift for the current aircraft (or the defaults). */
    public static CameraProfile placement() {
        // Returns null before registerKeys has loaded CONFIG.
        return CONFIG == null ? null : CONFIG.profileFor(activeVehicleId);
    }

    public static double getManualOffset() {
        return manualOffset;
    }

    public static double getDynamicOffset() {
        return dynamicOffset;
    }

    public static String getHudLabelKey() {
        return hudLabelKey;
    }

    public static int getHudTicks() {
        return hudTicks;
    }

    /**
     * Runs from 0 (hidden) to 1 (shown), following the HUD timer eased in tickTimers.
     */
    public static double getHudVisibility() {
        return hudVisibility;
    }
}
