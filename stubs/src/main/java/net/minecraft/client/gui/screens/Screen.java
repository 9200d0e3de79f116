// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<Renderable> renderables = new ArrayList<>();
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public final void init(int width, int height) {
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    protected void init() {
    }

    public void tick() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        renderables.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        widgets.clear();
        renderables.clear();
    }

    /** The screen's widgets as input listeners (what 1.21.11 callers iterate). */
    public List<net.minecraft.client.gui.components.events.GuiEventListener> children() {
        return List.copyOf(widgets);
    }

    /** Drops the widgets and lays the screen out again. */
    protected void rebuildWidgets() {
        clearWidgets();
        init();
    }

    /**
     * The stub ignores the listener, while Minecraft gives it the focus.
     */
    protected void setInitialFocus(net.minecraft.client.gui.components.events.GuiEventListener listener) {
    }

    public List<AbstractWidget> widgets() {
        return List.copyOf(widgets);
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : List.copyOf(renderables)) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * The stub draws nothing, while Minecraft dims or blurs what lies behind the screen.
     */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only widgets are tried, in the order they were added, and focus is left as it was, while
        // Minecraft also makes the clicked child focused and dragged.
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (widget.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean doubleClick) {
        return mouseClicked(event.x(), event.y(), event.button());
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only Escape (GLFW key 256) is handled, while Minecraft's screen also moves focus with
        // Tab and the arrow keys.
        if (keyCode == 256 && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return false;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public void removed() {
    }
}
