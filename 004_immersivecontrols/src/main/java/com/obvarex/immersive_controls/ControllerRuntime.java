/*
 * Turns gamepad input into control of an Immersive Aircraft vehicle. Each client tick, tick polls
 * the pad, tracks which vehicle the player controls, holds key mappings down for mapped buttons
 * and updates the HUD readouts. Each render frame, renderFrame steers the player's camera with the
 * right stick, and when the vehicle asks for input, applyFlightInput and applyIndependentRoll
 * override its keyboard axes with stick and trigger values. All of this state is static and
 * shared, and tick and renderFrame do nothing until initialize has supplied a config and gamepad.
 * deactivateInput is the common reset, run whenever the pad, config, vehicle or an open screen
 * makes input unusable.
 */
package com.obvarex.immersive_controls;

import com.obvarex.immersive_controls.mixin.KeyMappingAccessorMixin;

import immersive_aircraft.client.FallbackKeyMapping;
import immersive_aircraft.client.KeyBindings;
import immersive_aircraft.entity.AircraftEntity;
import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.VehicleEntity;
import immersive_aircraft.item.upgrade.VehicleStat;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

public final class ControllerRuntime {
    /**
     * Mappings this class has pressed, compared by reference. Only these are ever released, so a
     * key held only on the keyboard is left alone.
     */
    private static final Set<KeyMapping> OWNED_KEYS =
            Collections.newSetFromMap(new IdentityHashMap<>());

    private static ImmersiveControlsConfig config;
    private static GamepadManager gamepad;
    /**
     * -1 means no serial has been seen yet; handleConnectionMessage uses that to stay silent about
     * a disconnect at startup.
     */
    private static long observedConnectionSerial = -1;
    /**
     * Set to 12 on any flight input and counted down each tick; applyIndependentRoll acts only
     * while it is positive.
     */
    private static int flightCaptureTicks;
    /**
     * Countdown of ticks the HUD stays visible: 50 on mounting, 80 on a connection change, 60 on a
     * precision change, 16 on any pad activity.
     */
    private static int hudTicks;
    private static boolean precisionMode;
    /**
     * Integer.MIN_VALUE stands for no controlled vehicle, matching what tick computes when
     * controlledVehicle returns null.
     */
    private static int mountedVehicleId = Integer.MIN_VALUE;
    /**
     * Engine target from 0 to 1 kept in latched throttle mode; it persists between ticks instead
     * of following the triggers.
     */
    private static float latchedThrottle;
    private static float cameraIdleSeconds;
    private static boolean manualCameraRecenter;
    private static float cameraLookVelocityX;
    private static float cameraLookVelocityY;
    /**
     * Zero means no previous frame, so renderFrame assumes 1/60 s for the next frame's elapsed
     * time.
     */
    private static long lastRenderNanos;
    private static float displayedRoll;
    private static float displayedPitch;
    private static float displayedYaw;
    private static float displayedThrottle;

    private ControllerRuntime() {
    }

    public static void initialize(ImmersiveControlsConfig loadedConfig, GamepadManager loadedGamepad) {
        config = loadedConfig;
        gamepad = loadedGamepad;
    }

    /**
     * The pad is polled first so every button and axis read below sees this tick's state.
     */
    public static void tick(Minecraft client) {
        if (config == null || gamepad == null) {
            return;
        }
        gamepad.poll(config);
        handleConnectionMessage(client);

        VehicleEntity vehicle = controlledVehicle(client);
        int nextVehicleId = vehicle == null ? Integer.MIN_VALUE : vehicle.getId();
        // On a vehicle change, held keys and precision are reset, and the latched throttle starts
        // from the airplane's current engine target so latched mode does not jump the engine.
        if (nextVehicleId != mountedVehicleId) {
            deactivateInput(true);
            mountedVehicleId = nextVehicleId;
            latchedThrottle = vehicle instanceof AirplaneEntity airplane ? airplane.getEngineTarget() : 0;
            hudTicks = vehicle == null ? 0 : 50;
        }

        boolean usable = config.enabled && gamepad.connected() && vehicle != null && client.screen == null;
        if (!usable) {
            // When only a screen is open, precision stays on in toggle mode; deactivateInput still
            // clears it in HOLD mode.
            deactivateInput(vehicle == null || !config.enabled || !gamepad.connected());
            decayState();
            return;
        }

        updatePrecisionMode(client);
        updateBindings(client);

        if (gamepad.buttonPressed(config.buttonRecenterCamera)) {
            manualCameraRecenter = true;
            cameraIdleSeconds = 0;
            cameraLookVelocityX = 0;
            cameraLookVelocityY = 0;
        }
        // Flight capture lasts 12 ticks past the last stick movement, so separate roll holds
        // briefly after release.
        if (gamepad.hasFlightInput()) {
            flightCaptureTicks = 12;
        } else if (flightCaptureTicks > 0) {
            flightCaptureTicks--;
        }
        if (gamepad.hasActivity()) {
            hudTicks = 16;
        }
        // The decrement runs right after a refresh, so activity leaves 15 ticks of HUD.
        if (hudTicks > 0) {
            hudTicks--;
        }

        updateDisplayedAxes(vehicle);
    }

    public static void renderFrame(Minecraft client) {
        long now = System.nanoTime();
        // A stall is capped at 0.1 s, so a 250 ms hitch moves the camera as if 0.1 s had passed.
        float elapsedSeconds = lastRenderNanos == 0
                ? 1 / 60f
                : Math.min(0.1f, (now - lastRenderNanos) / 1_000_000_000f);
        lastRenderNanos = now;

        VehicleEntity vehicle = controlledVehicle(client);
        if (config == null || gamepad == null || !config.enabled
                || !gamepad.connected() || vehicle == null || client.screen != null) {
            // An open screen alone leaves toggled precision in place, matching tick.
            boolean clearPrecision = config == null || gamepad == null || !config.enabled
                    || !gamepad.connected() || vehicle == null;
            deactivateInput(clearPrecision);
            return;
        }
        updateCameraView(client, vehicle, elapsedSeconds);
    }

    /**
     * Each keyboard axis passes through unless the matching gamepad axis is beyond 0.001, so
     * keyboard and pad can be mixed.
     */
    public static void applyFlightInput(VehicleEntity vehicle, float keyboardX, float keyboardY, float keyboardZ) {
        Minecraft client = Minecraft.getInstance();
        if (!canControl(client, vehicle)) {
            return;
        }

        ImmersiveControlsConfig.AircraftProfile profile = config.profileFor(vehicle);
        float flightScale = precisionMode ? config.precisionFlightMultiplier : 1;
        float throttleScale = precisionMode ? config.precisionThrottleMultiplier : 1;

        float nextX = keyboardX;
        float nextY = keyboardY;
        float nextZ = keyboardZ;
        float throttle = gamepad.rightTrigger() - gamepad.leftTrigger();

        if (vehicle instanceof AirplaneEntity airplane) {
            float rollAuthority = flightAuthority(vehicle, config.minimumRollAuthority);
            float pitchAuthority = flightAuthority(vehicle, config.minimumPitchAuthority);
            float roll = signed(gamepad.leftX(), config.invertRoll) * rollAuthority;
            float turnStrength = vehicle.onGround()
                    ? config.groundSteeringStrength * groundSteeringScale(vehicle)
                    : config.coordinatedTurnStrength;
            // Roll on the stick becomes yaw input as a coordinated turn; leftX 0.5 with authority
            // 1 and turn strength 0.6 gives yaw 0.3 and nextX = -0.3 * profile yaw.
            float yaw = roll * turnStrength;
            float pitch = signed(-gamepad.leftY(), config.invertPitch) * pitchAuthority;

            if (Math.abs(yaw) > 0.001f) {
                nextX = -clamp(yaw) * profile.yaw() * flightScale;
            }
            // In latched mode the triggers step the stored target and set the engine directly.
            // nextY is zeroed so the vehicle's own throttle input does not move the engine a
            // second time.
            if (config.throttleMode == ImmersiveControlsConfig.ThrottleMode.LATCHED) {
                if (Math.abs(throttle) > 0.001f) {
                    // With full trigger and a multiplier of 1, each call adds 0.1 * profile
                    // throttle, e.g. 0.5 to 0.6.
                    latchedThrottle = clamp01(latchedThrottle
                            + latchedThrottleAdjustment(throttle) * profile.throttle()
                            * throttleScale * 0.1f);
                    airplane.setEngineTarget(latchedThrottle);
                    nextY = 0;
                } else if (Math.abs(keyboardY) > 0.001f) {
                    // The keyboard keeps throttle control here; latchedThrottle mirrors the
                    // expected engine target so the next trigger adjustment starts from it.
                    latchedThrottle = clamp01(airplane.getEngineTarget() + keyboardY * 0.1f);
                } else {
                    nextY = 0;
                }
            } else if (Math.abs(throttle) > 0.001f) {
                nextY = throttle * profile.throttle() * throttleScale;
            }
            if (Math.abs(pitch) > 0.001f) {
                nextZ = pitch * profile.pitch() * flightScale;
            }
        } else {
            float lateral = signed(gamepad.leftX(), config.invertRoll);
            float forward = signed(gamepad.leftY(), config.invertPitch);
            if (Math.abs(lateral) > 0.001f) {
                nextX = -lateral * profile.roll() * flightScale;
            }
            if (Math.abs(throttle) > 0.001f) {
                nextY = throttle * config.rotorVerticalSensitivity * throttleScale;
            }
            if (Math.abs(forward) > 0.001f) {
                nextZ = forward * profile.pitch() * flightScale;
            }
        }
        // Every axis is clamped to [-1, 1] before being sent to the vehicle.
        vehicle.setInputs(clamp(nextX), clamp(nextY), clamp(nextZ));
    }

    public static void applyIndependentRoll(AircraftEntity aircraft) {
        Minecraft client = Minecraft.getInstance();
        // Acts only for airplanes with separate roll enabled and recent flight input, and only
        // while the player controls this aircraft.
        if (!config.separateRollAndYaw || !(aircraft instanceof AirplaneEntity)
                || flightCaptureTicks <= 0 || !canControl(client, aircraft)) {
            return;
        }
        // On the ground the bank angle is forced level.
        if (aircraft.onGround()) {
            aircraft.setZRot(0);
            return;
        }
        ImmersiveControlsConfig.AircraftProfile profile = config.profileFor(aircraft);
        float roll = signed(gamepad.leftX(), config.invertRoll) * profile.roll()
                * flightAuthority(aircraft, config.minimumRollAuthority);
        if (precisionMode) {
            roll *= config.precisionFlightMultiplier;
        }
        // The clamped roll fraction scales the vehicle's ROLL_FACTOR stat; stick 0.5 with profile
        // roll 1 and a factor of 30 banks 15 degrees.
        float maximumRoll = aircraft.getProperties().get(VehicleStat.ROLL_FACTOR);
        aircraft.setZRot(clamp(roll) * maximumRoll);
    }

    public static GamepadManager gamepad() {
        return gamepad;
    }

    public static boolean precisionMode() {
        return precisionMode;
    }

    public static int hudTicks() {
        return hudTicks;
    }

    public static float displayedRoll() {
        return displayedRoll;
    }

    public static float displayedPitch() {
        return displayedPitch;
    }

    public static float displayedYaw() {
        return displayedYaw;
    }

    public static float displayedThrottle() {
        return displayedThrottle;
    }

    /**
     * Latched mode is reported only for airplanes, because only they use latchedThrottle.
     */
    public static boolean latchedThrottleMode() {
        return config != null && config.throttleMode == ImmersiveControlsConfig.ThrottleMode.LATCHED
                && controlledVehicle(Minecraft.getInstance()) instanceof AirplaneEntity;
    }

    /**
     * Returns the vehicle only when the player is its controlling passenger; riding as a passenger
     * yields null.
     */
    public static VehicleEntity controlledVehicle(Minecraft client) {
        if (client.player == null) {
            return null;
        }
        Entity mounted = client.player.getVehicle();
        return mounted instanceof VehicleEntity vehicle
                && vehicle.getControllingPassenger() == client.player ? vehicle : null;
    }

    public static void shutdown() {
        deactivateInput(true);
        mountedVehicleId = Integer.MIN_VALUE;
        latchedThrottle = 0;
        hudTicks = 0;
    }

    /**
     * The vehicle must be the very instance the player controls, compared by reference.
     */
    private static boolean canControl(Minecraft client, VehicleEntity vehicle) {
        return config != null && config.enabled && gamepad != null && gamepad.connected()
                && client.player != null && client.screen == null
                && controlledVehicle(client) == vehicle;
    }

    /**
     * A serial change means a connect or disconnect. The HUD is shown for 80 ticks even when no
     * player exists to receive the message.
     */
    private static void handleConnectionMessage(Minecraft client) {
        long serial = gamepad.connectionSerial();
        if (serial == observedConnectionSerial) {
            return;
        }
        boolean hadObservedDevice = observedConnectionSerial >= 0;
        observedConnectionSerial = serial;
        hudTicks = 80;
        if (client.player == null) {
            return;
        }
        if (gamepad.connected()) {
            client.player.displayClientMessage(Component.translatable(
                    "message.gamepad_immersive_aircraft.connected", gamepad.name()), true);
        } else if (hadObservedDevice) {
            client.player.displayClientMessage(Component.translatable(
                    "message.gamepad_immersive_aircraft.disconnected"), true);
        }
    }

    /**
     * Bindings from other mods are looked up by name each tick; when one is absent, find returns
     * null and drive skips it.
     */
    private static void updateBindings(Minecraft client) {
        drive(KeyBindings.boost, config.buttonBoost);
        drive(KeyBindings.dismount, config.buttonDismount);
        drive(aircraftUseBinding(), config.buttonFire);
        drive(find(client, "key.aerial_rockets.cycle_target"), config.buttonCycleTarget);
        drive(find(client, "key.aerial_rockets.cycle_seeker"), config.buttonCycleSeeker);
        drive(find(client, "key.aerial_rockets.deploy_smart_countermeasure"), config.buttonSmartDefense);
        drive(find(client, "key.aerial_rockets.deploy_flares"), config.buttonFlares);
        drive(find(client, "key.aerial_rockets.deploy_chaff"), config.buttonChaff);
        drive(find(client, "key.immersive_aircraft_camera_zoom.zoom_out"), config.buttonZoomOut);
        drive(find(client, "key.immersive_aircraft_camera_zoom.zoom_in"), config.buttonZoomIn);
    }

    /**
     * Linear scan of all mappings, returning the first with an exact name match.
     */
    private static KeyMapping find(Minecraft client, String name) {
        for (KeyMapping mapping : client.options.keyMappings) {
            if (mapping.getName().equals(name)) {
                return mapping;
            }
        }
        return null;
    }

    /**
     * When the use binding is a fallback mapping left at its default, the key it falls back to is
     * driven instead.
     */
    private static KeyMapping aircraftUseBinding() {
        if (KeyBindings.use instanceof FallbackKeyMapping fallback && KeyBindings.use.isDefault()) {
            return fallback.fallbackKey.get();
        }
        return KeyBindings.use;
    }

    /**
     * A negative button means unbound. On the first tick of a press the click count goes up once,
     * so click-consuming code sees one click, and the key is then held every tick.
     */
    private static void drive(KeyMapping mapping, int button) {
        if (mapping == null || button < 0) {
            return;
        }
        boolean down = gamepad.button(button);
        if (down) {
            if (OWNED_KEYS.add(mapping)) {
                KeyMappingAccessorMixin accessor = (KeyMappingAccessorMixin) mapping;
                accessor.immersiveControls$setClickCount(accessor.immersiveControls$getClickCount() + 1);
            }
            mapping.setDown(true);
        } else if (OWNED_KEYS.remove(mapping)) {
            mapping.setDown(false);
        }
    }

    private static void releaseOwnedKeys() {
        for (KeyMapping mapping : OWNED_KEYS) {
            mapping.setDown(false);
        }
        // Cleared after the loop so the loop does not iterate a set that is being changed.
        OWNED_KEYS.clear();
    }

    private static void deactivateInput(boolean clearPrecision) {
        releaseOwnedKeys();
        flightCaptureTicks = 0;
        cameraIdleSeconds = 0;
        manualCameraRecenter = false;
        cameraLookVelocityX = 0;
        cameraLookVelocityY = 0;
        lastRenderNanos = 0;
        displayedRoll = 0;
        displayedPitch = 0;
        displayedYaw = 0;
        displayedThrottle = 0;
        // HOLD precision is cleared on every deactivation because it must be held again to return.
        if (clearPrecision || config != null
                && config.precisionBehavior == ImmersiveControlsConfig.PrecisionBehavior.HOLD) {
            precisionMode = false;
        }
    }

    /**
     * HOLD follows the button level; otherwise a press edge flips the mode. client.player is
     * non-null here because a controlled vehicle requires a player.
     */
    private static void updatePrecisionMode(Minecraft client) {
        boolean nextPrecision = precisionMode;
        if (config.precisionBehavior == ImmersiveControlsConfig.PrecisionBehavior.HOLD) {
            nextPrecision = gamepad.button(config.buttonPrecisionMode);
        } else if (gamepad.buttonPressed(config.buttonPrecisionMode)) {
            nextPrecision = !precisionMode;
        }
        // A message and HUD refresh appear only when the mode actually changes.
        if (nextPrecision == precisionMode) {
            return;
        }
        precisionMode = nextPrecision;
        hudTicks = 60;
        client.player.displayClientMessage(Component.translatable(precisionMode
                ? "message.gamepad_immersive_aircraft.precision_on"
                : "message.gamepad_immersive_aircraft.precision_off"), true);
    }

    private static void updateCameraView(Minecraft client, VehicleEntity vehicle, float elapsedSeconds) {
        if (client.player == null) {
            return;
        }
        boolean fixedWing = vehicle instanceof AirplaneEntity;
        // Airplanes get freelook only when fixedWingFreelook is on.
        if (fixedWing && !config.fixedWingFreelook) {
            return;
        }

        float horizontal = gamepad.rightX();
        float vertical = signed(gamepad.rightY(), config.invertLookY);
        boolean stickActive = Math.abs(horizontal) > 0.001f || Math.abs(vertical) > 0.001f;
        if (stickActive) {
            manualCameraRecenter = false;
            cameraIdleSeconds = 0;
        }

        // Exponential smoothing independent of frame rate: smoothing 10 at 1/60 s gives blend
        // about 0.154, so full stick moves velocity from 0 to 0.154 in the first frame.
        float cameraBlend = 1 - (float) Math.exp(-config.cameraMotionSmoothing * elapsedSeconds);
        cameraLookVelocityX += (horizontal - cameraLookVelocityX) * cameraBlend;
        cameraLookVelocityY += (vertical - cameraLookVelocityY) * cameraBlend;
        // Tiny velocities snap to zero so the idle branch below can be reached.
        if (Math.abs(cameraLookVelocityX) < 0.0005f) {
            cameraLookVelocityX = 0;
        }
        if (Math.abs(cameraLookVelocityY) < 0.0005f) {
            cameraLookVelocityY = 0;
        }

        // Recentering starts only once the stick is idle and the look velocity has fully decayed.
        // A manual recenter runs until centerCamera reports done, while airplanes auto-recenter
        // after 0.08 s idle when recentering is not NONE.
        if (!stickActive && !(Math.abs(cameraLookVelocityX) > 0) && !(Math.abs(cameraLookVelocityY) > 0)) {
            if (manualCameraRecenter) {
                manualCameraRecenter = !centerCamera(client, vehicle, elapsedSeconds);
            } else if (fixedWing
                    && config.cameraRecenterMode != ImmersiveControlsConfig.CameraRecenterMode.NONE) {
                cameraIdleSeconds += elapsedSeconds;
                if (cameraIdleSeconds >= 0.08f) {
                    centerCamera(client, vehicle, elapsedSeconds);
                }
            }
            return;
        }
        // Entity.turn scales its arguments by 0.15, so dividing by 0.15 turns exactly velocity *
        // speed * seconds degrees; speed 180 at 1/60 s gives 3 degrees per frame at full velocity.
        float degreesPerFrame = config.cameraLookSpeed * elapsedSeconds;
        client.player.turn(cameraLookVelocityX * degreesPerFrame / 0.15f,
                cameraLookVelocityY * degreesPerFrame / 0.15f);
    }

    /**
     * Mirrors the math of applyFlightInput for the HUD, but shows zero roll on the ground and zero
     * yaw for vehicles other than airplanes.
     */
    private static void updateDisplayedAxes(VehicleEntity vehicle) {
        ImmersiveControlsConfig.AircraftProfile profile = config.profileFor(vehicle);
        float scale = precisionMode ? config.precisionFlightMultiplier : 1;
        float rollAuthority = vehicle instanceof AirplaneEntity
                ? flightAuthority(vehicle, config.minimumRollAuthority) : 1;
        float pitchAuthority = vehicle instanceof AirplaneEntity
                ? flightAuthority(vehicle, config.minimumPitchAuthority) : 1;
        float roll = signed(gamepad.leftX(), config.invertRoll) * rollAuthority;
        displayedRoll = vehicle.onGround() ? 0 : roll * profile.roll() * scale;
        float pitch = vehicle instanceof AirplaneEntity
                ? signed(-gamepad.leftY(), config.invertPitch)
                : signed(gamepad.leftY(), config.invertPitch);
        displayedPitch = pitch * pitchAuthority * profile.pitch() * scale;
        float coordinatedYaw = vehicle instanceof AirplaneEntity
                ? roll * (vehicle.onGround() ? config.groundSteeringStrength * groundSteeringScale(vehicle)
                : config.coordinatedTurnStrength)
                : 0;
        displayedYaw = clamp(coordinatedYaw) * profile.yaw() * scale;
        // In latched mode the HUD shows the stored target, not the current trigger difference.
        displayedThrottle = config.throttleMode == ImmersiveControlsConfig.ThrottleMode.LATCHED
                && vehicle instanceof AirplaneEntity
                ? latchedThrottle
                : (gamepad.rightTrigger() - gamepad.leftTrigger())
                    * (precisionMode ? config.precisionThrottleMultiplier : 1);
    }

    /**
     * Returns true once the view is within 0.01 degrees of the vehicle's heading and pitch, or
     * when there is no player, so a manual recenter request always ends.
     */
    private static boolean centerCamera(Minecraft client, VehicleEntity vehicle, float elapsedSeconds) {
        if (client.player == null) {
            return true;
        }
        float yawDifference = Mth.wrapDegrees(vehicle.getYRot() - client.player.getYRot());
        float pitchDifference = Mth.wrapDegrees(vehicle.getXRot() - client.player.getXRot());
        if (Math.abs(yawDifference) <= 0.01f && Math.abs(pitchDifference) <= 0.01f) {
            return true;
        }

        // Strength 0.5 gives rate 7/s, so at 1/60 s blend is about 0.11 and a 40-degree gap closes
        // by about 4.4 degrees, capped at maximum speed times elapsed time.
        float responseRate = 2 + config.cameraRecenterStrength * 10;
        float blend = 1 - (float) Math.exp(-responseRate * elapsedSeconds);
        float maximumStep = config.cameraRecenterMaximumSpeed * elapsedSeconds;
        float yawStep = clampMagnitude(yawDifference * blend, maximumStep);
        float pitchStep = clampMagnitude(pitchDifference * blend, maximumStep);
        // Gaps under 0.08 degrees are closed in one step so the exponential approach does not
        // crawl.
        if (Math.abs(yawDifference) < 0.08f) {
            yawStep = yawDifference;
        }
        if (Math.abs(pitchDifference) < 0.08f) {
            pitchStep = pitchDifference;
        }
        client.player.turn(yawStep / 0.15f, pitchStep / 0.15f);
        return Math.abs(yawDifference - yawStep) <= 0.01f
                && Math.abs(pitchDifference - pitchStep) <= 0.01f;
    }

    /**
     * Interpolates from the fine to the fast multiplier by magnitude raised to the curve: input
     * 0.5, curve 2, fine 0.2 and fast 1 give shaped 0.25, multiplier 0.4, result 0.2. The input's
     * sign is kept.
     */
    private static float latchedThrottleAdjustment(float input) {
        float magnitude = Math.abs(input);
        float shaped = (float) Math.pow(magnitude, config.latchedThrottleCurve);
        float multiplier = config.latchedThrottleFineMultiplier
                + (config.latchedThrottleFastMultiplier - config.latchedThrottleFineMultiplier) * shaped;
        return Math.copySign(magnitude * multiplier, input);
    }

    /**
     * Authority falls from 1 to the minimum along a smoothstep between the start and full speeds;
     * with start 0.2, full 0.6, speed 0.4 and minimum 0.4, progress 0.5 stays 0.5 after smoothing
     * and authority is 0.7.
     */
    private static float flightAuthority(VehicleEntity vehicle, float minimumAuthority) {
        if (!config.airspeedSensitiveFlightControls || vehicle.onGround()) {
            return 1;
        }
        float speed = forwardSpeed(vehicle);
        float range = config.flightAuthorityFullSpeed - config.flightAuthorityStartSpeed;
        float progress = clamp01((speed - config.flightAuthorityStartSpeed) / range);
        progress = progress * progress * (3 - 2 * progress);
        return 1 - progress * (1 - minimumAuthority);
    }

    /**
     * Projects motion onto the heading, with yaw 0 facing +Z; moving backwards counts as zero
     * speed.
     */
    private static float forwardSpeed(VehicleEntity vehicle) {
        double yawRadians = Math.toRadians(vehicle.getYRot());
        double forwardX = -Math.sin(yawRadians);
        double forwardZ = Math.cos(yawRadians);
        return Math.max(0, (float) (vehicle.getDeltaMovement().x * forwardX
                + vehicle.getDeltaMovement().z * forwardZ));
    }

    private static float clampMagnitude(float value, float maximumMagnitude) {
        return Math.max(-maximumMagnitude, Math.min(maximumMagnitude, value));
    }

    /**
     * Steering falls linearly with ground speed; at half the high speed with minimum 0.3 it gives
     * 1 - 0.5 * 0.7 = 0.65.
     */
    private static float groundSteeringScale(VehicleEntity vehicle) {
        if (!config.speedSensitiveGroundSteering || !vehicle.onGround()) {
            return 1;
        }
        float speed = (float) vehicle.getDeltaMovement().horizontalDistance();
        float progress = clamp01(speed / config.groundSteeringHighSpeed);
        return 1 - progress * (1 - config.groundSteeringMinimumMultiplier);
    }

    /**
     * Used while input is unusable, so HUD timers run down and the readouts fade instead of
     * freezing.
     */
    private static void decayState() {
        if (flightCaptureTicks > 0) {
            flightCaptureTicks--;
        }
        if (hudTicks > 0) {
            hudTicks--;
        }
        displayedRoll = approach(displayedRoll, 0);
        displayedPitch = approach(displayedPitch, 0);
        displayedYaw = approach(displayedYaw, 0);
        displayedThrottle = approach(displayedThrottle, 0);
    }

    private static float signed(float value, boolean inverted) {
        return inverted ? -value : value;
    }

    private static float clamp(float value) {
        return Math.max(-1, Math.min(1, value));
    }

    private static float clamp01(float value) {
        return Math.max(0, Math.min(1, value));
    }

    /**
     * Moves 35% of the way toward the target per call, e.g. 1 to 0.65 to 0.4225. Results under
     * 0.001 in size snap to zero.
     */
    private static float approach(float value, float target) {
        float next = value + (target - value) * 0.35f;
        return Math.abs(next) < 0.001f ? 0 : next;
    }

    /**
     * Always signed with two decimals and a dot, whatever the locale; 0.5 gives "+0.50".
     */
    public static String axisText(float value) {
        return String.format(Locale.ROOT, "%+.2f", value);
    }
}
