// Stand-in device (host): the gamepads GLFW's joystick calls read; a run (launcher verb "pad") or a test sets them.
package standin.gamepad;

import java.util.Locale;

public final class VirtualGamepad {
    /** GLFW joystick slots 0..15. */
    public static final int SLOTS = 16;
    private static final String[] AXES = {"lx", "ly", "rx", "ry", "lt", "rt"};
    private static final Pad[] PADS = new Pad[SLOTS];

    private VirtualGamepad() {
    }

    /** A pad with its sticks centred, triggers at rest (-1) and no button held. */
    public static synchronized void connect(int id, String name) {
        PADS[id] = new Pad(name);
    }

    public static synchronized void disconnect(int id) {
        PADS[id] = null;
    }

    /** Disconnects every pad. */
    public static synchronized void reset() {
        java.util.Arrays.fill(PADS, null);
    }

    /** Axis numbers follow GLFW: 0 left x, 1 left y, 2 right x, 3 right y, 4 left trigger, 5 right trigger (-1 rest .. 1 full). */
    public static synchronized void axis(int id, int axis, float value) {
        pad(id).axes[axis] = Math.max(-1, Math.min(1, value));
    }

    public static synchronized void button(int id, int button, boolean down) {
        pad(id).buttons[button] = (byte) (down ? 1 : 0);
    }

    public static synchronized Pad get(int id) {
        return id >= 0 && id < SLOTS ? PADS[id] : null;
    }

    private static Pad pad(int id) {
        Pad pad = get(id);
        if (pad == null) {
            throw new IllegalStateException("no gamepad " + id);
        }
        return pad;
    }

    /**
     * The launcher verb: pad connect [id] [name...] | pad disconnect [id] | pad axis lx|ly|rx|ry|lt|rt value [id]
     * | pad button n down|up [id] | pad (shows the pads).
     */
    public static String command(String[] a) {
        String verb = a.length > 1 ? a[1].toLowerCase(Locale.ROOT) : "";
        switch (verb) {
            case "connect" -> {
                int id = a.length > 2 ? Integer.parseInt(a[2]) : 0;
                String name = a.length > 3 ? String.join(" ", java.util.Arrays.copyOfRange(a, 3, a.length)) : "Xbox Controller";
                connect(id, name);
                return "gamepad " + id + " connected: " + name;
            }
            case "disconnect" -> {
                int id = a.length > 2 ? Integer.parseInt(a[2]) : 0;
                disconnect(id);
                return "gamepad " + id + " disconnected";
            }
            case "axis" -> {
                int axis = java.util.List.of(AXES).indexOf(a[2].toLowerCase(Locale.ROOT));
                int id = a.length > 4 ? Integer.parseInt(a[4]) : 0;
                axis(id, axis < 0 ? Integer.parseInt(a[2]) : axis, Float.parseFloat(a[3]));
                return "gamepad " + id + " axis " + a[2] + " = " + a[3];
            }
            case "button" -> {
                int id = a.length > 4 ? Integer.parseInt(a[4]) : 0;
                button(id, Integer.parseInt(a[2]), a[3].equalsIgnoreCase("down"));
                return "gamepad " + id + " button " + a[2] + " " + a[3];
            }
            default -> {
                StringBuilder out = new StringBuilder();
                for (int id = 0; id < SLOTS; id++) {
                    Pad pad = get(id);
                    if (pad != null) {
                        out.append(id).append(": ").append(pad.name).append(" axes ").append(java.util.Arrays.toString(pad.axes))
                                .append(" buttons ").append(java.util.Arrays.toString(pad.buttons)).append('\n');
                    }
                }
                return out.isEmpty() ? "no gamepad; pad connect [id] [name] | disconnect [id] | axis lx|ly|rx|ry|lt|rt v [id] | button n down|up [id]"
                        : out.toString().strip();
            }
        }
    }

    public static final class Pad {
        public final String name;
        public final float[] axes = {0, 0, 0, 0, -1, -1};
        public final byte[] buttons = new byte[15];

        Pad(String name) {
            this.name = name;
        }
    }
}
