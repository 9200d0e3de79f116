/*
 * Polls one GLFW gamepad per call and keeps a shaped, smoothed snapshot of its six axes and its
 * buttons for callers to read between polls. poll first saves the previous button states, then
 * picks a joystick, reads its state, applies deadzones and response curves, and eases each axis
 * toward the new value. A newly selected device gets its values directly instead of eased ones,
 * and increments connectionSerial; losing a connected device also increments it.
 */
package com.obvarex.immersive_controls;

import java.util.Arrays;
import java.util.Locale;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWGamepadState;
import org.lwjgl.system.MemoryStack;

public final class GamepadManager {
	private static final int AXIS_COUNT = 6;
	private static final int BUTTON_COUNT = GLFW.GLFW_GAMEPAD_BUTTON_LAST + 1;

	private final float[] axes = new float[AXIS_COUNT];
	private final boolean[] buttons = new boolean[BUTTON_COUNT];
	/**
	 * Holds the button states from the previous poll, so buttonPressed can tell a new press from a
	 * held button.
	 */
	private final boolean[] previousButtons = new boolean[BUTTON_COUNT];

	private int joystickId = -1;
	private String name = "";
	private boolean connected;
	/**
	 * Callers can store this value and compare it later to notice that a pad was switched or lost.
	 */
	private long connectionSerial;

	public void poll(ImmersiveControlsConfig config) {
		// This copy must happen before the new read overwrites buttons.
		System.arraycopy(this.buttons, 0, this.previousButtons, 0, this.buttons.length);

		int nextJoystickId = this.selectJoystick(config.controllerId);

		if (nextJoystickId < 0) {
			this.disconnect();
			return;
		}

		// True after a disconnect or when the selected id differs from the last one.
		boolean newDevice = !this.connected || nextJoystickId != this.joystickId;

		try (MemoryStack stack = MemoryStack.stackPush()) {
			GLFWGamepadState state = GLFWGamepadState.malloc(stack);

			if (!GLFW.glfwGetGamepadState(nextJoystickId, state)) {
				this.disconnect();
				return;
			}

			// Fields are updated only after glfwGetGamepadState succeeds; on failure, disconnect
			// resets everything.
			this.joystickId = nextJoystickId;
			this.connected = true;
			String detectedName = GLFW.glfwGetGamepadName(nextJoystickId);
			this.name = detectedName == null || detectedName.isBlank() ? "Gamepad" : detectedName;

			float[] target = new float[AXIS_COUNT];
			target[GLFW.GLFW_GAMEPAD_AXIS_LEFT_X] = shapeStick(state.axes(GLFW.GLFW_GAMEPAD_AXIS_LEFT_X), config.leftDeadzone, config.flightResponseCurve);
			target[GLFW.GLFW_GAMEPAD_AXIS_LEFT_Y] = shapeStick(state.axes(GLFW.GLFW_GAMEPAD_AXIS_LEFT_Y), config.leftDeadzone, config.flightResponseCurve);
			target[GLFW.GLFW_GAMEPAD_AXIS_RIGHT_X] = shapeStick(state.axes(GLFW.GLFW_GAMEPAD_AXIS_RIGHT_X), config.rightDeadzone, config.cameraResponseCurve);
			target[GLFW.GLFW_GAMEPAD_AXIS_RIGHT_Y] = shapeStick(state.axes(GLFW.GLFW_GAMEPAD_AXIS_RIGHT_Y), config.rightDeadzone, config.cameraResponseCurve);
			target[GLFW.GLFW_GAMEPAD_AXIS_LEFT_TRIGGER] = shapeTrigger(state.axes(GLFW.GLFW_GAMEPAD_AXIS_LEFT_TRIGGER), config.triggerDeadzone);
			target[GLFW.GLFW_GAMEPAD_AXIS_RIGHT_TRIGGER] = shapeTrigger(state.axes(GLFW.GLFW_GAMEPAD_AXIS_RIGHT_TRIGGER), config.triggerDeadzone);

			// A new device takes the shaped values directly, so values left over from another pad
			// are not eased in.
			for (int axis = 0; axis < AXIS_COUNT; axis++) {
				this.axes[axis] = newDevice
						? target[axis]
						: approachDirectional(this.axes[axis], target[axis], config.inputAttackResponse, config.inputReleaseResponse);
			}

			for (int button = 0; button < BUTTON_COUNT; button++) {
				this.buttons[button] = state.buttons(button) == GLFW.GLFW_PRESS;
			}
		}

		if (newDevice) {
			// Clearing the saved states makes buttons already held when a pad connects count as
			// presses on that first poll.
			Arrays.fill(this.previousButtons, false);
			this.connectionSerial++;
		}
	}

	/**
	 * A configured id of 0 or more is used only while usable, with no fallback. A negative id
	 * keeps the current pad while it is usable, otherwise scans upward from GLFW_JOYSTICK_1.
	 * Returns -1 when nothing qualifies.
	 */
	private int selectJoystick(int configuredId) {
		if (configuredId >= 0) {
			return isUsable(configuredId) ? configuredId : -1;
		}

		if (isUsable(this.joystickId)) {
			return this.joystickId;
		}

		for (int id = GLFW.GLFW_JOYSTICK_1; id <= GLFW.GLFW_JOYSTICK_LAST; id++) {
			if (isUsable(id)) {
				return id;
			}
		}

		return -1;
	}

	private static boolean isUsable(int joystickId) {
		return joystickId >= GLFW.GLFW_JOYSTICK_1
				&& joystickId <= GLFW.GLFW_JOYSTICK_LAST
				&& GLFW.glfwJoystickPresent(joystickId)
				&& GLFW.glfwJoystickIsGamepad(joystickId);
	}

	private void disconnect() {
		// Increments only when a connection is lost, so repeated polls with no pad leave the
		// serial unchanged.
		if (this.connected) {
			this.connectionSerial++;
		}

		this.connected = false;
		this.joystickId = -1;
		this.name = "";
		Arrays.fill(this.axes, 0.0F);
		Arrays.fill(this.buttons, false);
	}

	public boolean connected() {
		return this.connected;
	}

	public long connectionSerial() {
		return this.connectionSerial;
	}

	public String name() {
		return this.name;
	}

	public String deviceLabel() {
		// Checks run in order, so a name containing both "xbox" and "steam" gives XBOX. The empty
		// name left after a disconnect gives GAMEPAD.
		String searchable = this.name.toLowerCase(Locale.ROOT);

		if (searchable.contains("xbox") || searchable.contains("xinput")) {
			return "XBOX";
		}

		if (searchable.contains("playstation") || searchable.contains("dualshock") || searchable.contains("dualsense") || searchable.contains("wireless controller")) {
			return "PLAYSTATION";
		}

		if (searchable.contains("steam")) {
			return "STEAM";
		}

		return "GAMEPAD";
	}

	public float leftX() {
		return this.axes[GLFW.GLFW_GAMEPAD_AXIS_LEFT_X];
	}

	public float leftY() {
		return this.axes[GLFW.GLFW_GAMEPAD_AXIS_LEFT_Y];
	}

	public float rightX() {
		return this.axes[GLFW.GLFW_GAMEPAD_AXIS_RIGHT_X];
	}

	public float rightY() {
		return this.axes[GLFW.GLFW_GAMEPAD_AXIS_RIGHT_Y];
	}

	public float leftTrigger() {
		return this.axes[GLFW.GLFW_GAMEPAD_AXIS_LEFT_TRIGGER];
	}

	public float rightTrigger() {
		return this.axes[GLFW.GLFW_GAMEPAD_AXIS_RIGHT_TRIGGER];
	}

	public boolean button(int button) {
		return button >= 0 && button < this.buttons.length && this.buttons[button];
	}

	public boolean buttonPressed(int button) {
		// True only on the poll where the button goes from up to down.
		return button >= 0 && button < this.buttons.length && this.buttons[button] && !this.previousButtons[button];
	}

	public boolean hasFlightInput() {
		return Math.abs(leftX()) > 0.001F
				|| Math.abs(leftY()) > 0.001F
				|| leftTrigger() > 0.001F
				|| rightTrigger() > 0.001F;
	}

	public boolean hasActivity() {
		return hasFlightInput()
				|| Math.abs(rightX()) > 0.001F
				|| Math.abs(rightY()) > 0.001F;
	}

	/**
	 * Example: raw -0.6, deadzone 0.2, curve 2 gives normalized (0.6-0.2)/0.8 = 0.5, then 0.25,
	 * then -0.25 after the sign is copied back.
	 */
	private static float shapeStick(float raw, float deadzone, float curve) {
		float magnitude = Math.abs(raw);

		if (magnitude <= deadzone) {
			return 0.0F;
		}

		float normalized = (magnitude - deadzone) / (1.0F - deadzone);
		return Math.copySign((float) Math.pow(normalized, curve), raw);
	}

	private static float shapeTrigger(float raw, float deadzone) {
		// Maps the trigger axis from -1..1 (rest to full pull) onto 0..1.
		float normalized = Math.max(0.0F, Math.min(1.0F, (raw + 1.0F) * 0.5F));

		if (normalized <= deadzone) {
			return 0.0F;
		}

		// Example: raw 0.0 normalizes to 0.5; with deadzone 0.1 it becomes (0.5-0.1)/0.9 ≈ 0.444.
		return (normalized - deadzone) / (1.0F - deadzone);
	}

	/**
	 * Uses attack when the target crosses zero or is larger in magnitude, and release when easing
	 * back. Example: current 0.2, target 0.6, attack 0.5 gives 0.4. Values under 0.0005 snap to
	 * zero, so release does not decay forever.
	 */
	private static float approachDirectional(float current, float target, float attack, float release) {
		boolean changingSign = current * target < 0.0F;
		boolean moreSensitive = Math.abs(target) > Math.abs(current);
		float mix = changingSign || moreSensitive ? attack : release;
		float next = current + (target - current) * mix;

		return Math.abs(next) < 0.0005F ? 0.0F : next;
	}
}
