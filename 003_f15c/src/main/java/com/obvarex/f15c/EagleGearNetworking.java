/*
 * Carries a landing-gear toggle from the client to the server as a one-int payload and applies it
 * there. send wraps an entity id in a ToggleGear record and sends it to the server. The handler
 * that register installs acts only when the sender is riding an entity with that id that
 * implements ManualGearAircraft, and then has that aircraft toggle its gear for the player.
 */
package com.obvarex.f15c;

import com.obvarex.f15c.entity.ManualGearAircraft;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class EagleGearNetworking {
    private EagleGearNetworking() {
    }

    public static void register(final RegisterPayloadHandlersEvent event) {
        // The registrar is versioned "1", and the payload is registered for the client-to-server
        // play direction only.
        event.registrar("1").playToServer(
            ToggleGear.TYPE,
            ToggleGear.CODEC,
            (payload, context) -> {
                Entity ridden = context.player().getVehicle();
                // Matching the id against the sender's own vehicle makes a packet that names any
                // other entity do nothing, so a player can only toggle the aircraft they are
                // riding.
                if (ridden instanceof ManualGearAircraft manualGear
                    && ridden.getId() == payload.entityId()) {
                    manualGear.toggleLandingGear(context.player());
                }
            }
        );
    }

    public static void send(int entityId) {
        PacketDistributor.sendToServer(new ToggleGear(entityId));
    }

    public record ToggleGear(int entityId) implements CustomPacketPayload {
        public static final Type<ToggleGear> TYPE = new Type<>(F15CImmersiveAircraft.id("toggle_gear"));
        /**
         * The id is written as a var-int, so small entity ids take fewer bytes than a fixed
         * four-byte int.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ToggleGear> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT.cast(),
            ToggleGear::entityId,
            ToggleGear::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
