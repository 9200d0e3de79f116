/*
 * Turns each client control action into one payload and sends it to the server. It holds no state,
 * and each method sends exactly one packet.
 */
package com.obvarex.aerial_rockets;

import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public final class AerialRocketsClientNetworking {
    private AerialRocketsClientNetworking() {
    }

    public static void cycleTarget(MissileProfile profile, int direction) {
        ClientPacketDistributor.sendToServer(
            new AerialRocketsNetworking.CycleTargetPayload(profile.serializedId(), direction < 0 ? -1 : 1)
        );
    }

    public static void selectWeapon(MissileProfile profile) {
        ClientPacketDistributor.sendToServer(new AerialRocketsNetworking.SelectSeekerPayload(profile.serializedId()));
    }

    public static void setFireMode(FireModeSelection.FireMode mode) {
        // The enum ordinal is sent, so client and server must share the same FireMode order.
        ClientPacketDistributor.sendToServer(new AerialRocketsNetworking.SetFireModePayload(mode.ordinal()));
    }

    public static void deployCountermeasure(CountermeasureEntity.CountermeasureKind kind) {
        ClientPacketDistributor.sendToServer(new AerialRocketsNetworking.DeployCountermeasurePayload(kind.ordinal()));
    }

    public static void deployRecommendedCountermeasure() {
        // Sends -1, which is no valid ordinal, in place of a specific countermeasure kind.
        ClientPacketDistributor.sendToServer(new AerialRocketsNetworking.DeployCountermeasurePayload(-1));
    }
}
