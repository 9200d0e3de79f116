// Stand-in for LWJGL's GLFW (a device binding); written from this project's callers.
package org.lwjgl.glfw;

public final class GLFW {
    public static final int GLFW_KEY_UNKNOWN = -1;
    public static final int GLFW_KEY_B = 66;
    public static final int GLFW_KEY_G = 71;
    public static final int GLFW_KEY_J = 74;
    public static final int GLFW_KEY_N = 78;
    public static final int GLFW_KEY_R = 82;
    public static final int GLFW_KEY_V = 86;
    public static final int GLFW_KEY_X = 88;
    public static final int GLFW_KEY_Z = 90;
    public static final int GLFW_KEY_PAGE_UP = 266;
    public static final int GLFW_KEY_PAGE_DOWN = 267;
    public static final int GLFW_KEY_HOME = 268;
    public static final int GLFW_KEY_END = 269;
    public static final int GLFW_KEY_LEFT_SHIFT = 340;
    public static final int GLFW_KEY_LEFT_CONTROL = 341;

    // Gamepad (joystick) constants and calls; they read standin.gamepad.VirtualGamepad.
    public static final int GLFW_PRESS = 1;
    public static final int GLFW_JOYSTICK_1 = 0;
    public static final int GLFW_JOYSTICK_LAST = 15;
    public static final int GLFW_GAMEPAD_AXIS_LEFT_X = 0;
    public static final int GLFW_GAMEPAD_AXIS_LEFT_Y = 1;
    public static final int GLFW_GAMEPAD_AXIS_RIGHT_X = 2;
    public static final int GLFW_GAMEPAD_AXIS_RIGHT_Y = 3;
    public static final int GLFW_GAMEPAD_AXIS_LEFT_TRIGGER = 4;
    public static final int GLFW_GAMEPAD_AXIS_RIGHT_TRIGGER = 5;
    public static final int GLFW_GAMEPAD_AXIS_LAST = 5;
    public static final int GLFW_GAMEPAD_BUTTON_LAST = 14;

    public static boolean glfwJoystickPresent(int jid) {
        return standin.gamepad.VirtualGamepad.get(jid) != null;
    }

    /**
     * Any connected pad counts as a gamepad here, unlike GLFW, which answers true only when a
     * gamepad mapping exists for the joystick.
     */
    public static boolean glfwJoystickIsGamepad(int jid) {
        return standin.gamepad.VirtualGamepad.get(jid) != null;
    }

    public static String glfwGetGamepadName(int jid) {
        standin.gamepad.VirtualGamepad.Pad pad = standin.gamepad.VirtualGamepad.get(jid);
        return pad == null ? null : pad.name;
    }

    /** Copies the pad's axes and buttons into the state; false when no gamepad is in that slot. */
    public static boolean glfwGetGamepadState(int jid, GLFWGamepadState state) {
        // No glfwInit is needed before this, unlike GLFW.
        synchronized (standin.gamepad.VirtualGamepad.class) {
            standin.gamepad.VirtualGamepad.Pad pad = standin.gamepad.VirtualGamepad.get(jid);
            if (pad == null) {
                return false;
            }
            System.arraycopy(pad.axes, 0, state.axes, 0, state.axes.length);
            System.arraycopy(pad.buttons, 0, state.buttons, 0, state.buttons.length);
            return true;
        }
    }

    private GLFW() {
    }
}
