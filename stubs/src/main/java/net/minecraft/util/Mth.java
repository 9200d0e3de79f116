// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float DEG_TO_RAD = PI / 180.0F;
    public static final float RAD_TO_DEG = 180.0F / PI;

    private Mth() {
    }

    public static float sin(float v) {
        return (float) Math.sin(v);
    }

    public static float cos(float v) {
        return (float) Math.cos(v);
    }

    public static float sqrt(float v) {
        return (float) Math.sqrt(v);
    }

    public static int floor(double v) {
        return (int) Math.floor(v);
    }

    public static int ceil(double v) {
        return (int) Math.ceil(v);
    }

    public static float abs(float v) {
        return Math.abs(v);
    }

    public static int clamp(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    public static long clamp(long v, long min, long max) {
        return Math.min(Math.max(v, min), max);
    }

    public static float clamp(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    public static double clamp(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    public static float rotLerp(float delta, float start, float end) {
        return start + delta * wrapDegrees(end - start);
    }

    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    public static double wrapDegrees(double degrees) {
        double wrapped = degrees % 360.0;
        if (wrapped >= 180.0) {
            wrapped -= 360.0;
        }
        if (wrapped < -180.0) {
            wrapped += 360.0;
        }
        return wrapped;
    }

    public static float degreesDifference(float from, float to) {
        return wrapDegrees(to - from);
    }

    public static float approach(float value, float target, float step) {
        return value < target ? Math.min(value + step, target) : Math.max(value - step, target);
    }

    public static float approachDegrees(float value, float target, float step) {
        return approach(value, value + degreesDifference(value, target), step);
    }

    public static double clampedLerp(double start, double end, double delta) {
        return delta < 0 ? start : delta > 1 ? end : lerp(delta, start, end);
    }

    public static float clampedLerp(float start, float end, float delta) {
        return delta < 0 ? start : delta > 1 ? end : lerp(delta, start, end);
    }

    public static double inverseLerp(double value, double start, double end) {
        return (value - start) / (end - start);
    }

    public static double clampedMap(double value, double fromStart, double fromEnd, double toStart, double toEnd) {
        return clampedLerp(toStart, toEnd, inverseLerp(value, fromStart, fromEnd));
    }

    public static double map(double value, double fromStart, double fromEnd, double toStart, double toEnd) {
        return lerp(inverseLerp(value, fromStart, fromEnd), toStart, toEnd);
    }

    public static double square(double v) {
        return v * v;
    }

    public static float square(float v) {
        return v * v;
    }

    public static int square(int v) {
        return v * v;
    }

    public static double length(double x, double y, double z) {
        return Math.sqrt(x * x + y * y + z * z);
    }

    public static double frac(double v) {
        return v - Math.floor(v);
    }

    public static float frac(float v) {
        return v - (float) Math.floor(v);
    }

    public static int positiveModulo(int v, int m) {
        return Math.floorMod(v, m);
    }

    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    public static boolean equal(double a, double b) {
        return Math.abs(b - a) < 1.0E-5F;
    }

    public static boolean equal(float a, float b) {
        return Math.abs(b - a) < 1.0E-5F;
    }

    public static int hsvToRgb(float hue, float saturation, float value) {
        return java.awt.Color.HSBtoRGB(hue, saturation, value) & 0xFFFFFF;
    }
}
