/*
 * Carries landing reports from the server to the pilot's client. A report is sent only to the
 * player whose UUID matches its pilot, serialized to NBT with the aircraft's entity id and an open
 * flag; on arrival the handler hands it to LandingClientReports, which stores it, forwards it to
 * the aircraft's controller and may open the report screen.
 */
package com.obvarex.realistic_landing;

import immersive_aircraft.entity.AirplaneEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@EventBusSubscriber(modid = "immersive_aircraft_realistic_landing_addon", bus = EventBusSubscriber.Bus.MOD)
public final class LandingNetworking {
    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("0.0.7").playToClient(
                ReportPacket.TYPE,
                ReportPacket.CODEC,
                (packet, context) -> context.enqueueWork(() -> LandingClientReports.accept(packet.vehicle, packet.report, packet.open))
        );
    }

    public static void send(AirplaneEntity aircraft, LandingReport report, boolean open) {
        // The aircraft overload also remembers the report for /landing, but only while its pilot
        // still controls the aircraft.
        if (!(aircraft.getControllingPassenger() instanceof ServerPlayer player) || !player.getUUID().equals(report.pilot())) return;
        LandingCommands.remember(report);
        send(player, aircraft.getId(), report, open);
    }

    public static void send(ServerPlayer player, int vehicle, LandingReport report, boolean open) {
        if (report == null || !player.getUUID().equals(report.pilot())) return;
        PacketDistributor.sendToPlayer(player, new ReportPacket(vehicle, report.save(), open));
    }

    public record ReportPacket(int vehicle, CompoundTag report, boolean open) implements CustomPacketPayload {
        public static final Type<ReportPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
                "immersive_aircraft_realistic_landing_addon", "landing_report"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ReportPacket> CODEC = StreamCodec.of(
                (buffer, packet) -> {
                    // The reader must consume fields in this same order: vehicle id, report tag,
                    // open flag.
                    buffer.writeVarInt(packet.vehicle);
                    buffer.writeNbt(packet.report);
                    buffer.writeBoolean(packet.open);
                },
                buffer -> new ReportPacket(buffer.readVarInt(), buffer.readNbt(), buffer.readBoolean())
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    private LandingNetworking() {}
}
