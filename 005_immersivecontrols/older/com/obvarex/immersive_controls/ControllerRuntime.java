/*
 * Turns polled gamepad state into vehicle inputs, key presses, camera turns and HUD values for the
 * vehicle the local player controls. Once per client tick, tick polls the gamepad and announces
 * connection changes. It resets per-vehicle state when the controlled vehicle changes, then either
 * releases held keys and eases displayed values to zero, or updates precision mode, key bindings,
 * timers and displayed axes. renderFrame handles right-stick look with measured frame time, and
 * applyFlightInput and applyIndependentRoll overwrite a given vehicle's inputs and roll. All state
 * is static and shared by these entry points, so initialize must supply config and gamepad before
 * any of them run.
 */
package com.obvarex.immersive_controls;

import com.obvarex.immersive_controls.mixin.KeyMappingAccessorMixin;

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

/**
 * Owns controller state, aircraft input mapping and the small amount of gameplay feedback
 * needed while an aircraft is mounted.
 */
public final class ControllerRuntime {
    /**
     * Key mappings currently held down by a gamepad button, compared by identity. drive adds and
     * removes entries, and releaseOwnedKeys lifts every entry. A mapping is only set up by this
     * class if it is in this set.
     */
    private static final Set<KeyMapping> OWNED_KEYS =
            Collections.newSetFromMap(new IdentityHashMap<>());

    private static ImmersiveControlsConfig config;
    private static GamepadManager gamepad;
    /**
     * -1 means no serial seen yet. The gamepad's counter starts at 0, so the first tick always
     * counts as a connection change.
     */
    private static long observedConnectionSerial = -1L;
    /**
     * Ticks left in which the stick counts as in use. Flight input resets it to 12, so
     * applyIndependentRoll keeps overriding roll for 12 ticks after the stick is centred.
     */
    private static int flightCaptureTicks;
    /**
     * Countdown read through hudTicks(). It is set to 50 on mounting, 80 on a connection change,
     * 60 on a precision change and 16 on stick or trigger activity.
     */
    private static int hudTicks;
    private static boolean precisionMode;
    /**
     * Entity id of the vehicle under control, or Integer.MIN_VALUE when there is none.
     */
    private static int mountedVehicleId = Integer.MIN_VALUE;
    /**
     * Engine target in [0, 1] used by latched throttle mode.
     */
    private static float latchedThrottle;
    private static float cameraIdleSeconds;
    /**
     * System.nanoTime of the previous frame. 0 means there is none, and the next frame then
     * assumes 1/60 s.
     */
    private static long lastRenderNanos;

    /**
     * Values exposed for the HUD. decayState eases them to zero while control is unavailable.
     */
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

    public static void tick(Minecraft client) {
        if (config == null || gamepad == null) {
            return;
        }

        // Polling comes first so the connection check and every read later in this tick see this
        // tick's device state.
        gamepad.poll(config);
        handleConnectionMessage(client);

        VehicleEntity vehicle = controlledVehicle(client);
        int vehicleId = vehicle == null ? Integer.MIN_VALUE : vehicle.getId();
        // Mounting, dismounting or switching vehicle clears precision, capture and camera state.
        // Zeroing lastRenderNanos makes the first frame use the default step instead of the time
        // since the previous vehicle.
        if (vehicleId != mountedVehicleId) {
            mountedVehicleId = vehicleId;
            precisionMode = false;
            flightCaptureTicks = 0;
            cameraIdleSeconds = 0.0f;
            lastRenderNanos = 0L;
            // Seeding from the airplane's current engine target makes the first trigger step start
            // from the present throttle rather than from 0.
            latchedThrottle = vehicle instanceof AirplaneEntity airplane
                    ? airplane.getEngineTarget() : 0.0f;
            hudTicks = vehicle == null ? 0 : 50;
        }

        boolean usable = config.enabled && gamepad.connected() && vehicle != null
                && client.screen == null;
        // Keys this class pressed are released so they are not left down once control ends.
        if (!usable) {
            releaseOwnedKeys();
            decayState();
            return;
        }

        // A non-null vehicle implies client.player is non-null, which updatePrecisionMode depends
        // on when it shows its message.
        updatePrecisionMode(client);
        updateBindings(client);

        if (gamepad.hasFlightInput()) {
            flightCaptureTicks = 12;
        } else if (flightCaptureTicks > 0) {
            flightCaptureTicks--;
        }
        // Activity sets 16 and the decrement below runs in the same tick, so the HUD stays for 15
        // more ticks after activity stops.
        if (gamepad.hasActivity()) {
            hudTicks = 16;
        }
        if (hudTicks > 0) {
            hudTicks--;
        }

        updateDisplayedAxes(vehicle);
    }

    public static void renderFrame(Minecraft client) {
        long now = System.nanoTime();
        // Frame time is capped at 0.1 s so a stall cannot cause a large camera jump. For example,
        // 16,666,667 ns gives about 0.0167 s, and a 500 ms stall gives 0.1.
        float elapsedSeconds = lastRenderNanos == 0L
                ? 1.0f / 60.0f
                : Math.min(0.1f, (now - lastRenderNanos) / 1_000_000_000.0f);
        // The timestamp is stored before the early return, so the next frame measures from this
        // one even while control is off.
        lastRenderNanos = now;

        VehicleEntity vehicle = controlledVehicle(client);
        if (config == null || gamepad == null || !config.enabled || !gamepad.connected()
                || vehicle == null || client.screen != null) {
            // The idle time restarts, so recentering waits its delay again once control resumes.
            cameraIdleSeconds = 0.0f;
            return;
        }

        updateCameraView(client, vehicle, elapsedSeconds);
    }

    /**
     * Each axis keeps the keyboard value unless the matching gamepad input exceeds 0.001, in which
     * case the gamepad value replaces it. Latched throttle mode is the exception for y. All three
     * results are clamped to [-1, 1] before setInputs.
     */
    public static void applyFlightInput(VehicleEntity vehicle, float keyboardX,
                                        float keyboardY, float keyboardZ) {
        Minecraft client = Minecraft.getInstance();
        if (!canControl(client, vehicle)) {
            return;
        }

        ImmersiveControlsConfig.AircraftProfile profile = config.profileFor(vehicle);
        float precision = precisionMode ? config.precisionFlightMultiplier : 1.0f;
        float throttlePrecision = precisionMode ? config.precisionThrottleMultiplier : 1.0f;

        float x = keyboardX;
        float y = keyboardY;
        float z = keyboardZ;
        // Net throttle: the right trigger raises it and the left lowers it. Both are shaped to [0,
        // 1], so the result lies in [-1, 1].
        float trigger = gamepad.rightTrigger() - gamepad.leftTrigger();

        if (vehicle instanceof AirplaneEntity airplane) {
            float roll = signed(gamepad.leftX(), config.invertRoll);
            // Airplanes derive yaw from the roll stick. On the ground it is scaled by ground
            // steering strength and the speed falloff, and in the air by the coordinated turn
            // strength.
            float turnAmount = vehicle.onGround()
                    ? config.groundSteeringStrength * groundSteeringScale(vehicle)
                    : config.coordinatedTurnStrength;
            float yaw = roll * turnAmount;
            // GLFW reports stick-up as negative Y, so negating it makes stick-up a positive pitch
            // before inversion.
            float pitch = signed(-gamepad.leftY(), config.invertPitch);

            if (Math.abs(yaw) > 0.001f) {
                // Example: roll 0.5, turn amount 0.6 and profile yaw 1.0 without precision give x
                // = -0.3.
                x = -clamp(yaw) * profile.yaw() * precision;
            }

            if (config.throttleMode == ImmersiveControlsConfig.ThrottleMode.LATCHED) {
                if (Math.abs(trigger) > 0.001f) {
                    // Triggers step the latched engine target directly instead of feeding the throttle axis.
                    latchedThrottle = clamp01(latchedThrottle
                            + trigger * profile.throttle() * throttlePrecision * 0.1f);
                    airplane.setEngineTarget(latchedThrottle);
                    // The engine target has already been set directly, so the throttle axis input
                    // is cleared.
                    y = 0.0f;
                } else if (Math.abs(keyboardY) > 0.001f) {
                    // Keyboard throttle passes through as y. latchedThrottle is resynced to the
                    // engine target plus a 0.1 step in the keyboard's direction, so later trigger
                    // steps start near it.
                    latchedThrottle = clamp01(airplane.getEngineTarget() + keyboardY * 0.1f);
                } else {
                    // With no throttle input in latched mode, y is forced to exactly 0.
                    y = 0.0f;
                }
            } else if (Math.abs(trigger) > 0.001f) {
                // In the other throttle mode, triggers replace keyboard y only while pressed.
                y = trigger * profile.throttle() * throttlePrecision;
            }

            if (Math.abs(pitch) > 0.001f) {
                z = pitch * profile.pitch() * precision;
            }
        } else {
            // Other vehicles map left X to x through the profile roll and left Y to z without
            // negation. Triggers use the rotor vertical sensitivity instead of the profile
            // throttle.
            float roll = signed(gamepad.leftX(), config.invertRoll);
            float forward = signed(gamepad.leftY(), config.invertPitch);
            if (Math.abs(roll) > 0.001f) {
                x = -roll * profile.roll() * precision;
            }
            if (Math.abs(trigger) > 0.001f) {
                y = trigger * config.rotorVerticalSensitivity * throttlePrecision;
            }
            if (Math.abs(forward) > 0.001f) {
                z = forward * profile.pitch() * precision;
            }
        }

        vehicle.setInputs(clamp(x), clamp(y), clamp(z));
    }

    /**
     * Replaces the airplane's Z rotation from the left stick while separate roll and yaw is
     * enabled and the capture window is open. Roll is scaled by profile and precision, clamped to
     * [-1, 1] and multiplied by ROLL_FACTOR. For example, stick 0.5, profile roll 1.0 and factor
     * 30 give 15.
     */
    public static void applyIndependentRoll(AircraftEntity aircraft) {
        Minecraft client = Minecraft.getInstance();
        if (!config.separateRollAndYaw || !(aircraft instanceof AirplaneEntity) || flightCaptureTicks <= 0
                || !canControl(client, aircraft)) {
            return;
        }

        // On the ground roll is levelled and the stick is ignored.
        if (aircraft.onGround()) {
            aircraft.setZRot(0.0f);
            return;
        }

        ImmersiveControlsConfig.AircraftProfile profile = config.profileFor(aircraft);
        float roll = signed(gamepad.leftX(), config.invertRoll) * profile.roll();
        if (precisionMode) {
            roll *= config.precisionFlightMultiplier;
        }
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
     * Returns false before a config is loaded.
     */
    public static boolean latchedThrottleMode() {
        return config != null && config.throttleMode == ImmersiveControlsConfig.ThrottleMode.LATCHED;
    }

    /**
     * A vehicle is returned only when the local player is its controlling passenger. Other
     * passengers get null, which turns off all gamepad handling for them.
     */
    public static VehicleEntity controlledVehicle(Minecraft client) {
        if (client.player == null) {
            return null;
        }
        Entity mounted = client.player.getVehicle();
        if (mounted instanceof VehicleEntity vehicle && vehicle.getControllingPassenger() == client.player) {
            return vehicle;
        }
        return null;
    }

    public static void shutdown() {
        releaseOwnedKeys();
    }

    /**
     * Same conditions as tick's usable check, applied to the given vehicle, which must be
     * non-null.
     */
    private static boolean canControl(Minecraft client, VehicleEntity vehicle) {
        return config != null && config.enabled && gamepad != null && gamepad.connected()
                && client.player != null && client.screen == null
                && vehicle.getControllingPassenger() == client.player;
    }

    /**
     * Acts once per change of the gamepad's connection serial. On the first observed serial
     * hadObservedDevice is false: a gamepad present at startup is announced, and an absent one
     * gives no disconnect message.
     */
    private static void handleConnectionMessage(Minecraft client) {
        long serial = gamepad.connectionSerial();
        if (serial == observedConnectionSerial) {
            return;
        }
        boolean hadObservedDevice = observedConnectionSerial >= 0L;
        observedConnectionSerial = serial;
        // The HUD timer is set even when there is no player to receive the message.
        hudTicks = 80;
        if (client.player == null) {
            return;
        }
        if (gamepad.connected()) {
            client.player.displayClientMessage(
                    Component.translatable("message.gamepad_immersive_aircraft.connected", gamepad.name()),
                    true);
        } else if (hadObservedDevice) {
            client.player.displayClientMessage(
                    Component.translatable("message.gamepad_immersive_aircraft.disconnected"),
                    true);
        }
    }

    private static void updateBindings(Minecraft client) {
        drive(KeyBindings.boost, config.buttonBoost);
        drive(KeyBindings.dismount, config.buttonDismount);
        drive(KeyBindings.use, config.buttonFire);

        // Optional add-on key mappings; missing ones resolve to null and are skipped.
        KeyMapping cycleTarget = find(client, "key.aerial_rockets.cycle_target");
        KeyMapping cycleSeeker = find(client, "key.aerial_rockets.cycle_seeker");
        KeyMapping smartDefense = find(client, "key.aerial_rockets.deploy_smart_countermeasure");
        KeyMapping flares = find(client, "key.aerial_rockets.deploy_flares");
        KeyMapping chaff = find(client, "key.aerial_rockets.deploy_chaff");
        KeyMapping zoomOut = find(client, "key.immersive_aircraft_camera_zoom.zoom_out");
        KeyMapping zoomIn = find(client, "key.immersive_aircraft_camera_zoom.zoom_in");

        drive(cycleTarget, config.buttonCycleTarget);
        drive(cycleSeeker, config.buttonCycleSeeker);
        drive(smartDefense, config.buttonSmartDefense);
        drive(flares, config.buttonFlares);
        drive(chaff, config.buttonChaff);
        drive(zoomOut, config.buttonZoomOut);
        drive(zoomIn, config.buttonZoomIn);
    }

    /**
     * Linear search by name that returns the first match, or null.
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
     * Mirrors one gamepad button onto a mapping; a negative button means unbound. The first tick a
     * button is down adds the mapping to OWNED_KEYS and raises its click count once, giving one
     * click per press. On release, only mappings this class pressed are set up again.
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
        OWNED_KEYS.clear();
    }

    /**
     * HOLD follows the button's current state. Any other behaviour toggles on each new press. A
     * change shows the HUD for 60 ticks and an overlay message.
     */
    private static void updatePrecisionMode(Minecraft client) {
        boolean nextPrecision = precisionMode;
        if (config.precisionBehavior == ImmersiveControlsConfig.PrecisionBehavior.HOLD) {
            nextPrecision = gamepad.button(config.buttonPrecisionMode);
        } else if (gamepad.buttonPressed(config.buttonPrecisionMode)) {
            nextPrecision = !precisionMode;
        }
        if (nextPrecision == precisionMode) {
            return;
        }

        precisionMode = nextPrecision;
        hudTicks = 60;
        client.player.displayClientMessage(Component.translatable(precisionMode
                        ? "message.gamepad_immersive_aircraft.precision_on"
                        : "message.gamepad_immersive_aircraft.precision_off"),
                true);
    }

    private static void updateCameraView(Minecraft client, VehicleEntity vehicle,
                                         float elapsedSeconds) {
        if (client.player == null || config.cameraLookSensitivity <= 0.0f) {
            return;
        }

        boolean fixedWing = vehicle instanceof AirplaneEntity;
        if (fixedWing && !config.fixedWingFreelook) {
            return;
        }

        float lookX = gamepad.rightX();
        float lookY = signed(gamepad.rightY(), config.invertLookY);
        // Converts seconds into 20-per-second ticks so turn speed does not depend on frame rate.
        // For example, 1/60 s gives a scale of about 0.333.
        float frameScale = elapsedSeconds * 20.0f;
        if (Math.abs(lookX) > 0.001f || Math.abs(lookY) > 0.001f) {
            cameraIdleSeconds = 0.0f;
            client.player.turn(
                    lookX * config.cameraLookSensitivity * frameScale,
                    lookY * config.cameraLookSensitivity * frameScale);
            return;
        }

        cameraIdleSeconds += elapsedSeconds;
        // Recentering applies only to fixed-wing vehicles in SPRING mode, after 0.08 s without
        // right-stick input.
        if (!fixedWing || config.cameraRecenterMode != ImmersiveControlsConfig.CameraRecenterMode.SPRING
                || cameraIdleSeconds < 0.08f) {
            return;
        }

        // Spring the view back towards the aircraft's heading after a short idle delay.
        float yawError = Mth.wrapDegrees(vehicle.getYRot() - client.player.getYRot());
        float pitchError = Mth.wrapDegrees(vehicle.getXRot() - client.player.getXRot());
        if (Math.abs(yawError) > 0.1f || Math.abs(pitchError) > 0.1f) {
            // Each frame turns by error × strength × frameScale. For example, a yaw error of 30,
            // strength 0.2 and frameScale 1/3 give a turn of 2.
            client.player.turn(
                    yawError * config.cameraRecenterStrength * frameScale,
                    pitchError * config.cameraRecenterStrength * frameScale);
        }
    }

    /**
     * Repeats applyFlightInput's scaling for the HUD. Roll shows 0 on the ground, matching the
     * levelling in applyIndependentRoll. Throttle shows the latched target for airplanes in
     * latched mode, and otherwise the precision-scaled trigger difference without the profile
     * factor.
     */
    private static void updateDisplayedAxes(VehicleEntity vehicle) {
        ImmersiveControlsConfig.AircraftProfile profile = config.profileFor(vehicle);
        float precision = precisionMode ? config.precisionFlightMultiplier : 1.0f;
        float roll = signed(gamepad.leftX(), config.invertRoll);
        float pitch;
        float yaw;
        float throttle;

        displayedRoll = vehicle.onGround() ? 0.0f : roll * profile.roll() * precision;

        if (vehicle instanceof AirplaneEntity) {
            pitch = signed(-gamepad.leftY(), config.invertPitch);
            float yawAmount = vehicle.onGround()
                    ? config.groundSteeringStrength * groundSteeringScale(vehicle)
                    : config.coordinatedTurnStrength;
            yaw = roll * yawAmount;
        } else {
            pitch = signed(gamepad.leftY(), config.invertPitch);
            yaw = 0.0f;
        }

        displayedPitch = pitch * profile.pitch() * precision;
        displayedYaw = clamp(yaw) * profile.yaw() * precision;

        if (config.throttleMode == ImmersiveControlsConfig.ThrottleMode.LATCHED
                && vehicle instanceof AirplaneEntity) {
            throttle = latchedThrottle;
        } else {
            float trigger = gamepad.rightTrigger() - gamepad.leftTrigger();
            throttle = trigger * (precisionMode ? config.precisionThrottleMultiplier : 1.0f);
        }
        displayedThrottle = throttle;
    }

    /**
     * Falls linearly from 1 at standstill to groundSteeringMinimumMultiplier at
     * groundSteeringHighSpeed of horizontal movement per tick and above. For example, speed 0.5,
     * high speed 1.0 and minimum 0.4 give alpha 0.5, then 1 − 0.5 × 0.6 = 0.7.
     */
    private static float groundSteeringScale(VehicleEntity vehicle) {
        if (!config.speedSensitiveGroundSteering || !vehicle.onGround()) {
            return 1.0f;
        }
        float speed = (float) vehicle.getDeltaMovement().horizontalDistance();
        float alpha = clamp01(speed / config.groundSteeringHighSpeed);
        return 1.0f - alpha * (1.0f - config.groundSteeringMinimumMultiplier);
    }

    private static void decayState() {
        if (flightCaptureTicks > 0) {
            flightCaptureTicks--;
        }
        if (hudTicks > 0) {
            hudTicks--;
        }
        displayedRoll = approach(displayedRoll, 0.0f);
        displayedPitch = approach(displayedPitch, 0.0f);
        displayedYaw = approach(displayedYaw, 0.0f);
        displayedThrottle = approach(displayedThrottle, 0.0f);
    }

    private static float signed(float value, boolean inverted) {
        return inverted ? -value : value;
    }

    private static float clamp(float value) {
        return Math.max(-1.0f, Math.min(1.0f, value));
    }

    private static float clamp01(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    /**
     * Moves 35% of the way to the target on each call, for example 1.0 → 0.65 → 0.4225. Magnitudes
     * below 0.001 snap to 0; this test fits because every call here targets 0.
     */
    private static float approach(float value, float target) {
        float next = value + (target - value) * 0.35f;
        return Math.abs(next) < 0.001f ? 0.0f : next;
    }

    /**
     * Uses the root locale so the decimal separator is a dot, for example 0.5 → "+0.50".
     */
    public static String axisText(float value) {
        return String.format(Locale.ROOT, "%+.2f", value);
    }
}
