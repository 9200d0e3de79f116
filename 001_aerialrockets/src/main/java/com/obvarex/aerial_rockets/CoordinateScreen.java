/*
 * Client screen where the pilot types, pastes, saves or clears the impact block for the vehicle
 * they ride. The buttons send action codes through CoordinateNetworking.send. Server replies come
 * in through the static receive, which updates the open screen's range and status and fills or
 * clears the boxes. Each tick the screen closes itself once the player no longer controls that
 * vehicle. Every frame, render recomputes the distance from the vehicle to the typed block.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.InventoryVehicleEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public final class CoordinateScreen extends Screen {
    /**
     * Entity id of the vehicle; it is used to match incoming Results to this screen and to detect
     * that the player has changed vehicle.
     */
    private final int vehicleId;
    private EditBox xBox, yBox, zBox;
    private String status = "Requesting target and server limits…";
    /**
     * Starts at the configured maximum and is replaced by the range carried in each matching
     * server reply.
     */
    private int range;
    /**
     * initialized makes sure the opening query is sent only once, even though init runs again on
     * every resize; filled lets only the first accepted reply overwrite the boxes, so later
     * replies leave the player's typing alone.
     */
    private boolean initialized, filled;

    public CoordinateScreen(InventoryVehicleEntity v) {
        super(Component.literal("Coordinate strike"));
        vehicleId = v.getId();
        range = (int) AerialRocketsAddon.CONFIG.coordinateMaxRange;
    }

    protected void init() {
        // The panel is at most 276 wide, centred horizontally, with its top at least 8 down; three
        // boxes share it with 8-pixel gaps, e.g. width 400 gives w=276, x=62, bw=81 and boxes at
        // 70, 159 and 248.
        int w = Math.min(276, width - 16), x = (width - w) / 2, y = Math.max(8, (height - 212) / 2), bw = (w - 32) / 3;
        // A resize rebuilds every widget, so the current box text is read first and passed to the
        // new boxes.
        String sx = xBox == null ? "" : xBox.getValue(), sy = yBox == null ? "" : yBox.getValue(), sz = zBox == null ? "" : zBox.getValue();
        xBox = field(x + 8, y + 59, bw, "X", sx);
        yBox = field(x + 16 + bw, y + 59, bw, "Y", sy);
        zBox = field(x + 24 + 2 * bw, y + 59, bw, "Z", sz);
        setInitialFocus(xBox);
        addRenderableWidget(Button.builder(Component.literal("Paste coords"), b -> paste()).bounds(x + 8, y + 149, (w - 24) / 2, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Save target"), b -> submit()).bounds(x + 16 + (w - 24) / 2, y + 149, (w - 24) / 2, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Clear"), b -> CoordinateNetworking.send(2, 0, 0, 0)).bounds(x + 8, y + 177, (w - 24) / 2, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose()).bounds(x + 16 + (w - 24) / 2, y + 177, (w - 24) / 2, 20).build());
        if (!initialized) {
            initialized = true;
            CoordinateNetworking.send(0, 0, 0, 0);
        }
    }

    private EditBox field(int x, int y, int w, String n, String v) {
        EditBox b = new EditBox(font, x, y, w, 20, Component.literal(n));
        b.setMaxLength(10);
        // The filter accepts an optional minus sign and up to nine digits, so any value that
        // parses fits in an int; "" and "-" still fail to parse, and submit catches that.
        b.setFilter(s -> s.matches("-?\\d{0,9}"));
        b.setValue(v);
        addRenderableWidget(b);
        return b;
    }

    /**
     * If any box fails to parse, only the hint is shown and nothing is sent; the server checks the
     * bounds.
     */
    private void submit() {
        try {
            int x = Integer.parseInt(xBox.getValue()), y = Integer.parseInt(yBox.getValue()), z = Integer.parseInt(zBox.getValue());
            status = "Checking target on server…";
            CoordinateNetworking.send(1, x, y, z);
        } catch (NumberFormatException e) {
            status = "Enter whole numbers for X, Y and Z";
        }
    }

    private void paste() {
        try {
            // The parser may give X and Z with no Y, in which case the Y box keeps its value; the
            // message of any IllegalArgumentException it throws is shown as the status.
            var p = CoordinateClipboard.parse(minecraft.keyboardHandler.getClipboard());
            xBox.setValue(Integer.toString(p.x()));
            zBox.setValue(Integer.toString(p.z()));
            if (p.y() != null) yBox.setValue(Integer.toString(p.y()));
            status = p.y() == null ? "Map X/Z pasted. Check Y, then save." : "Coordinates pasted. Check them, then save.";
        } catch (IllegalArgumentException e) {
            status = e.getMessage();
        }
    }

    /**
     * The client cache is updated only when the player rides the vehicle named in the Result, the
     * screen is updated only when it is open for that vehicle, and the Result is always forwarded
     * to CoordinateLaunchScreen.
     */
    public static void receive(CoordinateTargets.Result r) {
        Minecraft c = Minecraft.getInstance();
        if (c.player != null && c.player.getVehicle() instanceof InventoryVehicleEntity v && v.getId() == r.vehicle())
            CoordinateTargets.acceptClient(v, r);
        if (c.screen instanceof CoordinateScreen s && s.vehicleId == r.vehicle()) {
            s.range = r.range();
            s.status = CoordinateTargets.message(r.status());
            if (r.status() == CoordinateTargets.STATUS_ACCEPTED && !s.filled) {
                s.filled = true;
                s.xBox.setValue(Integer.toString(r.x()));
                s.yBox.setValue(Integer.toString(r.y()));
                s.zBox.setValue(Integer.toString(r.z()));
            }
            // An empty status resets filled, so the next accepted target fills the boxes again.
            if (r.status() == CoordinateTargets.STATUS_EMPTY) {
                s.filled = false;
                s.xBox.setValue("");
                s.yBox.setValue("");
                s.zBox.setValue("");
            }
        }
        CoordinateLaunchScreen.receive(r);
    }

    public void tick() {
        // The screen closes if the player is gone, is not riding an InventoryVehicleEntity, rides
        // a different vehicle, or is not its controlling passenger.
        if (minecraft.player == null || !(minecraft.player.getVehicle() instanceof InventoryVehicleEntity v) || v.getId() != vehicleId || v.getControllingPassenger() != minecraft.player)
            onClose();
    }

    public void render(GuiGraphics g, int mx, int my, float delta) {
        // Uses the same layout arithmetic as init so the drawn text lines up with the widgets,
        // which are drawn last so they sit on top of the panel.
        int w = Math.min(276, width - 16), x = (width - w) / 2, y = Math.max(8, (height - 212) / 2);
        g.fill(0, 0, width, height, 0x99081019);
        g.fill(x, y, x + w, y + 212, 0xEB081019);
        g.fill(x, y, x + w, y + 1, 0xFF62DDF5);
        g.drawCenteredString(font, title, width / 2, y + 9, 0xFFF3F8FC);
        line(g, "Launch range: " + range + " blocks", x, y + 27, w, 0xFF62DDF5);
        int bw = (w - 32) / 3;
        for (int i = 0; i < 3; i++)
            g.drawString(font, new String[]{"X", "Y", "Z"}[i], x + 8 + i * (bw + 8), y + 46, 0xFFA5B5C1, false);
        // Distance from the vehicle to the block centre, rounded; e.g. vehicle at (0,64,0) and
        // block (10,64,0) gives centre (10.5,64.5,0.5), about 10.52, shown as 11.
        String distance = "Enter the impact block coordinates";
        try {
            var p = new BlockPos(Integer.parseInt(xBox.getValue()), Integer.parseInt(yBox.getValue()), Integer.parseInt(zBox.getValue()));
            if (minecraft.player != null && minecraft.player.getVehicle() != null)
                distance = "Distance: " + Math.round(minecraft.player.getVehicle().position().distanceTo(p.getCenter())) + " blocks";
        } catch (NumberFormatException ignored) {
        }
        line(g, distance, x, y + 86, w, 0xFFA5B5C1);
        line(g, "Climb → cruise → dive. Surface targets only.", x, y + 103, w, 0xFFA5B5C1);
        line(g, status, x, y + 124, w, 0xFFFFD45A);
        for (var child : children()) if (child instanceof Renderable r) r.render(g, mx, my, delta);
    }

    /**
     * Wraps the text to the panel width minus 16 and draws at most two 9-pixel rows; anything
     * beyond that is dropped.
     */
    private void line(GuiGraphics g, String text, int x, int y, int w, int color) {
        int row = 0;
        for (var s : font.split(Component.literal(text), w - 16)) {
            if (row == 2) break;
            g.drawString(font, s, x + 8, y + row++ * 9, color, false);
        }
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean isPauseScreen() {
        return false;
    }
}
