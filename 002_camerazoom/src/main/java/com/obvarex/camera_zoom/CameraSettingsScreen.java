/*
 * A non-pausing settings panel edits the live camera config in place and previews each change,
 * keeping a snapshot taken when it opens. Toggling the scope, page or mode rebuilds every widget
 * through init, which re-reads the selected profile so controls show current values. Scope chooses
 * between the active aircraft's profile and the defaults; the two pages split framing controls
 * from response and reset controls. When the screen is removed, the snapshot is put back unless
 * Save set accepted, and the camera type from opening time is restored.
 */
package com.obvarex.camera_zoom;

import java.util.Locale;
import java.util.function.DoubleConsumer;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class CameraSettingsScreen extends Screen {
    /**
     * Captured before any edit; removed() puts it back as CONFIG unless the user saved.
     */
    private final CameraZoomConfig snapshot = CameraZoomClient.CONFIG.copy();
    private final CameraType originalPerspective = Minecraft.getInstance().options.getCameraType();
    /**
     * May be null, in which case the scope stays on defaults and its button is disabled.
     */
    private final String aircraft = CameraZoomClient.activeId();
    private boolean thisAircraft;
    private boolean responsePage;
    private boolean accepted, closed;
    private int x, y, panelWidth;

    public CameraSettingsScreen() {
        super(text("title"));
        // Per-aircraft scope starts on only if an aircraft is active and per-aircraft memory is on
        // in the config at open time.
        thisAircraft = aircraft != null && snapshot.rememberPerAircraft;
    }

    private static Component text(String key, Object... args) {
        return Component.translatable("camera_zoom.settings." + key, args);
    }

    /**
     * Reads CONFIG on every call, so callbacks always start from the latest stored profile rather
     * than the one captured when widgets were built.
     */
    private CameraProfile selected() {
        return thisAircraft ? CameraZoomClient.CONFIG.profileFor(aircraft) : CameraZoomClient.CONFIG.defaults();
    }

    /**
     * A null key writes the defaults; the preview then shows the profile as re-read from CONFIG.
     */
    private void apply(CameraProfile profile) {
        CameraZoomClient.CONFIG.setProfile(thisAircraft ? aircraft : null, profile);
        CameraZoomClient.preview(selected());
    }

    @Override
    protected void init() {
        panelWidth = Math.min(280, width - 16);
        // Panel hugs the right edge with an 8px margin and is centred vertically on its 232px
        // height, never above y=4; e.g. width 400, height 300 gives panelWidth 280, x 112, y 34.
        x = width - panelWidth - 8; y = Math.max(4, (height - 232) / 2);
        int bx = x + 8, bw = panelWidth - 16;
        Button scope = button(bx, y + 22, bw, thisAircraft ? "scope_aircraft" : "scope_defaults", () -> {
            thisAircraft = !thisAircraft;
            rebuild();
        });
        // Reads the live config, so turning off per-aircraft memory elsewhere locks the scope on
        // the next rebuild.
        scope.active = aircraft != null && CameraZoomClient.CONFIG.rememberPerAircraft;
        button(bx, y + 43, bw, responsePage ? "page_response" : "page_framing", () -> {
            responsePage = !responsePage;
            rebuild();
        });

        CameraProfile p = selected();
        if (!responsePage) {
            slider(bx, y + 64, bw, "distance", p.distance(), CameraZoomClient.CONFIG.minimumOffset,
                    CameraZoomClient.CONFIG.maximumOffset, v -> {
                        // Each slider rebuilds the profile from the current stored one and
                        // replaces only its own field, so edits from other controls are kept.
                        CameraProfile q = selected();
                        apply(new CameraProfile(v, q.height(), q.side(), q.strength(), q.mode()));
                    });
            slider(bx, y + 85, bw, "height", p.height(), -3, 8, v -> {
                CameraProfile q = selected();
                apply(new CameraProfile(q.distance(), v, q.side(), q.strength(), q.mode()));
            });
            slider(bx, y + 106, bw, "side", p.side(), -6, 6, v -> {
                CameraProfile q = selected();
                apply(new CameraProfile(q.distance(), q.height(), v, q.strength(), q.mode()));
            });
            addRenderableWidget(Button.builder(text("mode", modeName(p.mode())), b -> {
                CameraProfile q = selected();
                CameraProfile.Mode[] modes = CameraProfile.Mode.values();
                apply(new CameraProfile(q.distance(), q.height(), q.side(), q.strength(),
                        modes[(q.mode().ordinal() + 1) % modes.length]));
                rebuild();
            }).bounds(bx, y + 127, bw, 18).build());
            slider(bx, y + 148, bw, "strength", p.strength(), 0, 16, v -> {
                CameraProfile q = selected();
                apply(new CameraProfile(q.distance(), q.height(), q.side(), v, q.mode()));
            });
        } else {
            slider(bx, y + 64, bw, "response", CameraZoomClient.CONFIG.smoothing, 0.02, 1.0,
                    v -> CameraZoomClient.CONFIG.smoothing = v);
            button(bx, y + 106, bw, "reset_profile", () -> {
                apply(new CameraProfile(CameraZoomClient.CONFIG.standardPreset, 0.0, 0.0, 3.0, CameraProfile.Mode.SPEED));
                rebuild();
            });
            button(bx, y + 148, bw, CameraZoomClient.CONFIG.dynamicZoomEnabled ? "auto_enabled" : "auto_disabled",
                    () -> {
                        CameraZoomClient.CONFIG.dynamicZoomEnabled = !CameraZoomClient.CONFIG.dynamicZoomEnabled;
                        rebuild();
                    });
        }

        addRenderableWidget(Button.builder(text("preview", perspectiveName()), b -> {
            CameraType current = minecraft.options.getCameraType();
            // Cycles back, front, first person, back; any other camera type jumps to back.
            minecraft.options.setCameraType(current == CameraType.THIRD_PERSON_BACK ? CameraType.THIRD_PERSON_FRONT :
                    current == CameraType.THIRD_PERSON_FRONT ? CameraType.FIRST_PERSON : CameraType.THIRD_PERSON_BACK);
            CameraZoomClient.resetObstacleRecovery();
            b.setMessage(text("preview", perspectiveName()));
        }).bounds(bx, y + 174, bw, 18).build());
        // Splits the row with a 4px gap; bw 264 gives two 130px buttons.
        int half = (bw - 4) / 2;
        button(bx, y + 195, half, "save", () -> {
            // Must be set before onClose, because closing triggers removed(), which checks it to
            // decide whether to keep the edits.
            accepted = true;
            CameraZoomClient.CONFIG.save();
            onClose();
        });
        button(bx + half + 4, y + 195, bw - half - 4, "cancel", this::onClose);
        // Runs on every rebuild too, so the preview follows scope and reset changes.
        CameraZoomClient.preview(selected());
    }

    private Button button(int bx, int by, int bw, String key, Runnable action) {
        return addRenderableWidget(Button.builder(text(key), b -> action.run()).bounds(bx, by, bw, 18).build());
    }

    private void slider(int bx, int by, int bw, String key, double value, double min, double max,
                        DoubleConsumer action) {
        addRenderableWidget(new ValueSlider(bx, by, bw, key, value, min, max, action));
    }

    private void rebuild() {
        // Without clearing, init would add a second set of widgets on top of the old ones.
        clearWidgets();
        init();
    }

    public static Component modeName(CameraProfile.Mode mode) {
        return text("mode_" + mode.name().toLowerCase(Locale.ROOT));
    }

    private Component perspectiveName() {
        return text("view_" + Minecraft.getInstance().options.getCameraType().name().toLowerCase(Locale.ROOT));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        graphics.fill(x, y, x + panelWidth, y + 232, 0xDF081019);
        graphics.fill(x, y, x + panelWidth, y + 1, 0xFF62DDF5);
        graphics.drawString(font, title, x + 8, y + 8, 0xFFF3F8FC, false);
        if (responsePage) {
            graphics.drawWordWrap(font, text("response_help"), x + 10, y + 88, panelWidth - 20, 0xFFA5B5C1);
            graphics.drawWordWrap(font, text("scope_help"), x + 10, y + 128, panelWidth - 20, 0xFFA5B5C1);
        }
        // Trimmed to the panel's inner width so the footer never spills past the right edge.
        String footer = font.plainSubstrByWidth(text("parked").getString(), panelWidth - 16);
        graphics.drawString(font, footer, x + 8, y + 220, 0xFFA5B5C1, false);
        super.render(graphics, mouseX, mouseY, partial);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeping the game running lets the previewed camera move live behind the panel.
        return false;
    }

    /**
     * Left empty so no backdrop is drawn and the world stays visible for previewing.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
    }

    @Override
    public void onClose() {
        minecraft.setScreen(null);
    }

    // Restores the previous config unless saved, and always restores the original perspective.
    @Override
    public void removed() {
        // The guard makes the restore run at most once per screen instance.
        if (closed) return;
        closed = true;
        if (!accepted) CameraZoomClient.CONFIG = snapshot;
        Minecraft.getInstance().options.setCameraType(originalPerspective);
        CameraZoomClient.endPreview();
    }

    private static final class ValueSlider extends AbstractSliderButton {
        private final String key;
        private final double min, max;
        private final DoubleConsumer action;

        ValueSlider(int x, int y, int width, String key, double current, double min, double max,
                    DoubleConsumer action) {
            // Maps the value to the slider's 0..1 position; 4.0 in the height range -3..8 starts
            // at 7/11, about 0.636.
            super(x, y, width, 18, Component.empty(), (current - min) / (max - min));
            this.key = key;
            this.min = min;
            this.max = max;
            this.action = action;
            updateMessage();
        }

        private double selectedValue() {
            // Inverse of the constructor mapping; position 0.5 in the side range -6..6 gives 0.0.
            return min + value * (max - min);
        }

        @Override
        protected void updateMessage() {
            // Locale.ROOT keeps the label's decimal separator a dot whatever the game language.
            setMessage(text(key, String.format(Locale.ROOT, "%.2f", selectedValue())));
        }

        @Override
        protected void applyValue() {
            action.accept(selectedValue());
        }
    }
}
