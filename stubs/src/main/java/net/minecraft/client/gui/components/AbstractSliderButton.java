// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    /** Moves the handle to a position in [0, 1], as dragging does. */
    public void setValue(double newValue) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, newValue));
        if (old != value) {
            applyValue();
        }
        updateMessage();
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        setValue((mouseX - (getX() + 4)) / (double) (width - 8));
    }
}
