// Stand-in for Minecraft's MouseButtonEvent (host); written from this project's callers.
package net.minecraft.client.input;

/** A mouse click at a screen position with a button number (0 left). */
public record MouseButtonEvent(double x, double y, int button) {
}
