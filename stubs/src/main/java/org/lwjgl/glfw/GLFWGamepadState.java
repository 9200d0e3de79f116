// Stand-in for LWJGL's GLFWGamepadState (a device binding); written from this project's callers.
package org.lwjgl.glfw;

import org.lwjgl.system.MemoryStack;

public class GLFWGamepadState {
    final float[] axes = new float[GLFW.GLFW_GAMEPAD_AXIS_LAST + 1];
    final byte[] buttons = new byte[GLFW.GLFW_GAMEPAD_BUTTON_LAST + 1];

    public static GLFWGamepadState malloc(MemoryStack stack) {
        return new GLFWGamepadState();
    }

    public float axes(int index) {
        return axes[index];
    }

    public byte buttons(int index) {
        return buttons[index];
    }
}
