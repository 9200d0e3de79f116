/*
 * Client dialog for confirming a coordinate launch. Opening it sends request 3 once, and the
 * server's answer arrives through receive, which stores the target, token and expiry and starts a
 * 10-tick unlock. tick counts these down and enables Launch only while a token is valid, unexpired
 * and unlocked, and nothing has been submitted yet. Launch sends 4 with the token, while closing
 * with an unsent token sends 5 to release it. The screen closes itself once the player no longer
 * pilots the vehicle with coordinate missiles selected and pods installed.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.InventoryVehicleEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.phys.Vec3;

public final class CoordinateLaunchScreen extends Screen {
    private final int vehicleId;
    private BlockPos target;
    /**
     * token 0 means none held; remaining counts ticks until expiry; unlock counts ticks before
     * Launch may be enabled.
     */
    private int token, remaining, unlock;
    private String status = "Checking launch on server…";
    private Button launch;
    /**
     * requested keeps the prepare request to one send even though init runs again on resize;
     * submitted stops a second confirmation.
     */
    private boolean requested, submitted;

    public CoordinateLaunchScreen(InventoryVehicleEntity vehicle) {
        super(Component.literal("Confirm coordinate launch"));
        this.vehicleId = vehicle.getId();
    }

    public static void open(InventoryVehicleEntity vehicle) {
        Minecraft minecraft = Minecraft.getInstance();
        // Opens only over no other screen and only for the pilot of that vehicle.
        if (minecraft.screen == null && minecraft.player != null && vehicle.getControllingPassenger() == minecraft.player)
            minecraft.setScreen(new CoordinateLaunchScreen(vehicle));
    }

    @Override protected void init() {
        // The panel is at most 268 wide and 176 tall, centred; render repeats the same layout.
        int panelWidth = Math.min(268, width - 16), left = (width - panelWidth) / 2, top = Math.max(8, (height - 176) / 2);
        int half = (panelWidth - 24) / 2;
        Button cancel = addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> onClose())
                .bounds(left + 8, top + 145, half, 20).build());
        launch = addRenderableWidget(Button.builder(Component.literal("Launch missile"), button -> {
            // Guards against clicks racing the state updates in tick and receive.
            if (!button.active || submitted || token == 0) return;
            submitted = true; launch.active = false; status = "Sending launch confirmation…";
            CoordinateNetworking.send(4, token, 0, 0);
        }).bounds(left + 16 + half, top + 145, half, 20).build());
        // Starts disabled; only tick enables it, once the conditions hold.
        launch.active = false;
        setInitialFocus(cancel);
        if (!requested) { requested = true; CoordinateNetworking.send(3, 0, 0, 0); }
    }

    public static void receive(CoordinateTargets.Result result) {
        Minecraft minecraft = Minecraft.getInstance();
        // Ignores results for another vehicle or when this dialog is not open.
        if (!(minecraft.screen instanceof CoordinateLaunchScreen screen) || result.vehicle() != screen.vehicleId) return;
        screen.status = CoordinateTargets.message(result.status());
        if (result.status() == CoordinateTargets.STATUS_ARMED) {
            screen.target = new BlockPos(result.x(), result.y(), result.z());
            // An unlock of 10 ticks lines up with the server's minimum delay before it accepts a
            // confirmation.
            screen.token = result.token(); screen.remaining = result.expiresIn(); screen.unlock = 10;
        } else {
            // Any other status clears the token, so Launch stays off and closing sends no cancel.
            screen.token = 0; screen.launch.active = false;
        }
        if (result.status() == CoordinateTargets.STATUS_LAUNCH_STARTED) minecraft.setScreen(null);
    }

    @Override public void tick() {
        if (minecraft.player == null || !(minecraft.player.getVehicle() instanceof InventoryVehicleEntity vehicle)
                || vehicle.getId() != vehicleId || vehicle.getControllingPassenger() != minecraft.player
                || WeaponSelection.current(vehicle) != MissileProfile.COORDINATE || !CoordinateTargets.installed(vehicle)) {
            onClose(); return;
        }
        if (unlock > 0) unlock--;
        // e.g. 400 ticks from the server reach 0 after 400 ticks, matching the server's window;
        // the token is then dropped.
        if (remaining > 0 && --remaining == 0) { token = 0; status = "Confirmation expired. Cancel and press Fire again."; }
        launch.active = token != 0 && remaining > 0 && unlock == 0 && !submitted;
    }

    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        int panelWidth = Math.min(268, width - 16), left = (width - panelWidth) / 2, top = Math.max(8, (height - 176) / 2);
        graphics.fill(0, 0, width, height, 0x99081019);
        graphics.fill(left, top, left + panelWidth, top + 176, 0xF0081019);
        graphics.fill(left, top, left + panelWidth, top + 1, 0xFFFFD45A);
        graphics.drawCenteredString(font, title, width / 2, top + 10, 0xFFF3F8FC);
        String line = target == null ? "Waiting for authoritative target…" : "Target: " + target.getX() + " / " + target.getY() + " / " + target.getZ();
        line(graphics, line, left, top + 34, panelWidth, 0xFF62DDF5);
        if (target != null && minecraft.player != null && minecraft.player.getVehicle() != null) {
            Vec3 origin = minecraft.player.getVehicle().position();
            line(graphics, "Distance: " + Math.round(origin.distanceTo(target.getCenter())) + " blocks", left, top + 52, panelWidth, 0xFFA5B5C1);
        }
        line(graphics, "One missile. Climb → cruise → dive.", left, top + 72, panelWidth, 0xFFE3E8EC);
        line(graphics, "Check the coordinates before launching.", left, top + 91, panelWidth, 0xFFFFD45A);
        line(graphics, status, left, top + 113, panelWidth, 0xFFA5B5C1);
        // Widgets are drawn after the panel fills, so they appear on top of it.
        for (var child : children()) if (child instanceof Renderable renderable) renderable.render(graphics, mouseX, mouseY, delta);
    }

    /**
     * Wraps to the panel width minus margins and shows at most two rows, 9 pixels apart.
     */
    private void line(GuiGraphics graphics, String message, int left, int y, int panelWidth, int color) {
        int row = 0;
        for (FormattedCharSequence part : font.split(Component.literal(message), panelWidth - 16)) {
            if (row == 2) break; graphics.drawString(font, part, left + 8, y + row++ * 9, color, false);
        }
    }

    @Override public void onClose() {
        // Releases the server's pending entry only if a token was issued and not already used for
        // a launch.
        if (token != 0 && !submitted) CoordinateNetworking.send(5, token, 0, 0);
        minecraft.setScreen(null);
    }

    /**
     * The dialog does not pause the game, so the vehicle keeps flying while it is open.
     */
    @Override public boolean isPauseScreen() { return false; }
}
