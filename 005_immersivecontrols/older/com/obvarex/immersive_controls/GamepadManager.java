/*
 * Reads one GLFW gamepad per poll and keeps shaped, smoothed axes plus button states for the
 * current and previous poll. poll picks a joystick, reads its state, and applies deadzone and
 * response curve to the sticks and a 0–1 mapping to the triggers. It then eases the stored axes
 * toward the new values. connectionSerial is incremented on each connect, device switch and
 * disconnect, so callers detect changes by comparing it with a value they saved. buttonPressed
 * uses previousButtons, so a press is reported only in the poll where the button went down.
 */
package com.obvarex.immersive_controls;

import java.util.Arrays;
import java.util.Locale;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWGamepadState;
import org.lwjgl.system.MemoryStack;

/** Thin GLFW wrapper that polls one gamepad and exposes shaped axis and button values. */
public final class GamepadManager {
    /**
     * GLFW defines 6 gamepad axes and 15 buttons, and the arrays are indexed by GLFW's constants.
     */
    private static final int AXIS_COUNT = 6;
    private static final int BUTTON_COUNT = 15;

    private final float[] axes = new float[AXIS_COUNT];
    private final boolean[] buttons = new boolean[BUTTON_COUNT];
    private final boolean[] previousButtons = new boolean[BUTTON_COUNT];

    private int joystickId = -1;
    private String name = "";
    private boolean connected;
    private long connectionSerial;

    public void poll(ImmersiveControlsConfig config) {
        // The copy happens first, so previousButtons holds the last poll's buttons even if this
        // poll disconnects.
        System.arraycopy(buttons, 0, previousButtons, 0, buttons.length);

        int selected = selectJoystick(config.controllerId);
        if (selected < 0) {
            disconnect();
            return;
        }

        // Computed before joystickId and connected are overwritten below.
        boolean changedDevice = !connected || selected != joystickId;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            GLFWGamepadState state = GLFWGamepadState.malloc(stack);
            // This fails when the joystick has no gamepad mapping or has gone since the usability
            // check.
            if (!GLFW.glfwGetGamepadState(selected, state)) {
                disconnect();
                return;
            }

            joystickId = selected;
            connected = true;
            String detectedName = GLFW.glfwGetGamepadName(selected);
            name = detectedName == null || detectedName.isBlank() ? "Gamepad" : detectedName;

            float[] shaped = new float[AXIS_COUNT];
            shaped[GLFW.GLFW_GAMEPAD_AXIS_LEFT_X] = shapeStick(state.axes(GLFW.GLFW_GAMEPAD_AXIS_LEFT_X),
                    config.leftDeadzone, config.responseCurve);
            shaped[GLFW.GLFW_GAMEPAD_AXIS_LEFT_Y] = shapeStick(state.axes(GLFW.GLFW_GAMEPAD_AXIS_LEFT_Y),
                    config.leftDeadzone, config.responseCurve);
            shaped[GLFW.GLFW_GAMEPAD_AXIS_RIGHT_X] = shapeStick(state.axes(GLFW.GLFW_GAMEPAD_AXIS_RIGHT_X),
                    config.rightDeadzone, config.responseCurve);
            shaped[GLFW.GLFW_GAMEPAD_AXIS_RIGHT_Y] = shapeStick(state.axes(GLFW.GLFW_GAMEPAD_AXIS_RIGHT_Y),
                    config.rightDeadzone, config.responseCurve);
            shaped[GLFW.GLFW_GAMEPAD_AXIS_LEFT_TRIGGER] = shapeTrigger(state.axes(GLFW.GLFW_GAMEPAD_AXIS_LEFT_TRIGGER),
                    config.triggerDeadzone);
            shaped[GLFW.GLFW_GAMEPAD_AXIS_RIGHT_TRIGGER] = shapeTrigger(state.axes(GLFW.GLFW_GAMEPAD_AXIS_RIGHT_TRIGGER),
                    config.triggerDeadzone);

            // A newly selected device starts from its raw values instead of smoothing from stale ones.
            for (int axis = 0; axis < AXIS_COUNT; axis++) {
                // Example: current 0, target 1 and response 0.5 give 0.5, then 0.75.
                axes[axis] = changedDevice ? shaped[axis]
                        : approach(axes[axis], shaped[axis], config.smoothingResponse);
            }
            for (int button = 0; button < BUTTON_COUNT; button++) {
                buttons[button] = state.buttons(button) == GLFW.GLFW_PRESS;
            }
        }

        // Clearing previousButtons on a new device makes buttons already held on it count as
        // pressed in this poll.
        if (changedDevice) {
            Arrays.fill(previousButtons, false);
            connectionSerial++;
        }
    }

    /**
     * A requested id of 0 or more is used only if it is usable, with no fallback. A negative id
     * keeps the current device while it stays usable, and otherwise takes the lowest usable id.
     */
    private int selectJoystick(int requested) {
        if (requested >= 0) {
            return isUsable(requested) ? requested : -1;
        }

        if (isUsable(joystickId)) {
            return joystickId;
        }
        for (int id = GLFW.GLFW_JOYSTICK_1; id <= GLFW.GLFW_JOYSTICK_LAST; id++) {
            if (isUsable(id)) {
                return id;
            }
        }
        return -1;
    }

    private static boolean isUsable(int id) {
        return id >= GLFW.GLFW_JOYSTICK_1 && id <= GLFW.GLFW_JOYSTICK_LAST
                && GLFW.glfwJoystickPresent(id) && GLFW.glfwJoystickIsGamepad(id);
    }

    /**
     * The serial advances only when leaving the connected state, so repeated polls without a
     * device leave it unchanged.
     */
    private void disconnect() {
        if (connected) {
            connectionSerial++;
        }
        connected = false;
        joystickId = -1;
        name = "";
        Arrays.fill(axes, 0.0f);
        Arrays.fill(buttons, false);
    }

    public boolean connected() {
        return connected;
    }

    public long connectionSerial() {
        return connectionSerial;
    }

    public String name() {
        return name;
    }

    /**
     * Picks a label by case-insensitive substring matches checked in order. An empty or unmatched
     * name gives GAMEPAD.
     */
    public String deviceLabel() {
        String normalized = name.toLowerCase(Locale.ROOT);
        if (normalized.contains("xbox") || normalized.contains("xinput")) {
            return "XBOX";
        }
        if (normalized.contains("playstation") || normalized.contains("dualshock")
                || normalized.contains("dualsense") || normalized.contains("wireless controller")) {
            return "PLAYSTATION";
        }
        if (normalized.contains("steam")) {
            return "STEAM";
        }
        return "GAMEPAD";
    }

    public float leftX() {
        return axes[GLFW.GLFW_GAMEPAD_AXIS_LEFT_X];
    }

    public float leftY() {
        return axes[GLFW.GLFW_GAMEPAD_AXIS_LEFT_Y];
    }

    public float rightX() {
        return axes[GLFW.GLFW_GAMEPAD_AXIS_RIGHT_X];
    }

    public float rightY() {
        return axes[GLFW.GLFW_GAMEPAD_AXIS_RIGHT_Y];
    }

    public float leftTrigger() {
        return axes[GLFW.GLFW_GAMEPAD_AXIS_LEFT_TRIGGER];
    }

    public float rightTrigger() {
        return axes[GLFW.GLFW_GAMEPAD_AXIS_RIGHT_TRIGGER];
    }

    /**
     * Negative or out-of-range indices, such as an unbound -1, read as not pressed.
     */
    public boolean button(int button) {
        return button >= 0 && button < buttons.length && buttons[button];
    }

    public boolean buttonPressed(int button) {
        return button >= 0 && button < buttons.length
                && buttons[button] && !previousButtons[button];
    }

    /**
     * Triggers are shaped to 0..1, so only a positive check is made for them.
     */
    public boolean hasFlightInput() {
        return Math.abs(leftX()) > 0.001f || Math.abs(leftY()) > 0.001f
                || leftTrigger() > 0.001f || rightTrigger() > 0.001f;
    }

    public boolean hasActivity() {
        return hasFlightInput() || Math.abs(rightX()) > 0.001f || Math.abs(rightY()) > 0.001f;
    }

    /**
     * Rescales the range past the deadzone to 0..1, raises it to the curve power and restores the
     * sign. For example, value -0.6, deadzone 0.2 and curve 2 give 0.5, then -0.25.
     */
    private static float shapeStick(float value, float deadzone, float curve) {
        float absolute = Math.abs(value);
        if (absolute <= deadzone) {
            return 0.0f;
        }
        float normalized = (absolute - deadzone) / (1.0f - deadzone);
        return Math.copySign((float) Math.pow(normalized, curve), value);
    }

    /** GLFW reports triggers in [-1, 1]; this maps them to [0, 1] and applies the deadzone. */
    private static float shapeTrigger(float value, float deadzone) {
        // Example: a raw value of 0.0 maps to 0.5, and with deadzone 0.1 it becomes (0.5 − 0.1) /
        // 0.9 ≈ 0.444.
        float normalized = Math.max(0.0f, Math.min(1.0f, (value + 1.0f) * 0.5f));
        if (normalized <= deadzone) {
            return 0.0f;
        }
        return (normalized - deadzone) / (1.0f - deadzone);
    }

    /**
     * Magnitudes below 0.0005 snap to 0, so a released axis settles at exactly zero instead of
     * shrinking without end.
     */
    private static float approach(float current, float target, float response) {
        float next = current + (target - current) * response;
        return Math.abs(next) < 0.0005f ? 0.0f : next;
    }
}
