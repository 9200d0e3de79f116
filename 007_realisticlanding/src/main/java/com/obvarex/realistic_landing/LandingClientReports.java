/*
 * Holds the latest landing report received for the local player on the client, forgetting it
 * whenever the client's level instance changes.
 */
package com.obvarex.realistic_landing;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;

public final class LandingClientReports {
    private static Object world;
    private static LandingReport last;

    public static LandingReport last() {
        // Identity comparison; a new or null level clears the cached report.
        if (world != Minecraft.getInstance().level) {
            world = Minecraft.getInstance().level;
            last = null;
        }
        return last;
    }

    public static void accept(int vehicle, CompoundTag data, boolean open) {
        Minecraft client = Minecraft.getInstance();
        if (data == null || client.level == null || client.player == null) return;
        // Runs the level check first so a stale report is cleared before the new one is stored.
        last();
        LandingReport report = LandingReport.load(data);
        if (report == null || !client.player.getUUID().equals(report.pilot())) return;
        last = report;
        if (client.level.getEntity(vehicle) instanceof LandingStateAccess access) {
            access.realisticLanding$getController().acceptReport(report);
        }
        if (open) client.setScreen(new LandingReportScreen(client.screen, report));
    }

    private LandingClientReports() {}
}
