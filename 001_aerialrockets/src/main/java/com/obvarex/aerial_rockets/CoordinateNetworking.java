/*
 * Defines and registers three network payloads for coordinate strikes: a client-to-server Command
 * carrying an action code and three integers, and two server-to-client messages, Response and
 * FlightState. On the server each Command is passed to CoordinateTargets.command, and the Result
 * it returns goes straight back to the same player as a Response. On the client, Responses go to
 * CoordinateScreen.receive and FlightState goes to CoordinateFlightHud.receive. Each codec's
 * reader must take fields in exactly the order its writer puts them.
 */
package com.obvarex.aerial_rockets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class CoordinateNetworking {
    private CoordinateNetworking() {
    }

    public static void register(PayloadRegistrar r) {
        // The work is queued with enqueueWork so it runs on the main thread rather than the
        // network thread; if the context player is not a ServerPlayer, nothing is processed and no
        // reply is sent.
        r.playToServer(Command.TYPE, Command.CODEC, (p, c) -> c.enqueueWork(() -> { if (c.player() instanceof ServerPlayer sp) PacketDistributor.sendToPlayer(sp, new Response(CoordinateTargets.command(sp, p.action(), p.x(), p.y(), p.z()))); }));
        r.playToClient(Response.TYPE, Response.CODEC, (p, c) -> c.enqueueWork(() -> CoordinateScreen.receive(p.result())));
        r.playToClient(FlightState.TYPE, FlightState.CODEC, (p, c) -> c.enqueueWork(() -> CoordinateFlightHud.receive(p)));
    }

    /**
     * CoordinateTargets.command treats action 0 as a query, 1 as a save of x/y/z, 2 as a clear, 3
     * as prepare, 4 as confirm and 5 as cancel; for 4 and 5 the x value is passed on to
     * CoordinateLaunch.
     */
    public static void send(int action, int x, int y, int z) {
        PacketDistributor.sendToServer(new Command(action, x, y, z));
    }

    public static void sendFlight(ServerPlayer pilot, FlightState s) {
        PacketDistributor.sendToPlayer(pilot, s);
    }

    public record Command(int action, int x, int y, int z) implements CustomPacketPayload {
        public static final Type<Command> TYPE = new Type<>(AerialRocketsAddon.id("coordinate_command"));
        /**
         * The action is written as a VarInt, so small codes take one byte; coordinates use fixed
         * four-byte ints, which keep negative values at four bytes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Command> CODEC = StreamCodec.of((b, p) -> {
            b.writeVarInt(p.action());
            b.writeInt(p.x());
            b.writeInt(p.y());
            b.writeInt(p.z());
        }, b -> new Command(b.readVarInt(), b.readInt(), b.readInt(), b.readInt()));

        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record Response(CoordinateTargets.Result result) implements CustomPacketPayload {
        public static final Type<Response> TYPE = new Type<>(AerialRocketsAddon.id("coordinate_response"));
        /**
         * The reader rebuilds the Result in the eight-argument constructor order (vehicle, status,
         * x, y, z, range, token, expiresIn), which must match the write order above.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Response> CODEC = StreamCodec.of((b, p) -> {
            var r = p.result();
            b.writeVarInt(r.vehicle());
            b.writeVarInt(r.status());
            b.writeInt(r.x());
            b.writeInt(r.y());
            b.writeInt(r.z());
            b.writeVarInt(r.range());
            b.writeVarInt(r.token());
            b.writeVarInt(r.expiresIn());
        }, b -> new Response(new CoordinateTargets.Result(b.readVarInt(), b.readVarInt(), b.readInt(), b.readInt(), b.readInt(), b.readVarInt(), b.readVarInt(), b.readVarInt())));

        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record FlightState(int missile, int vehicle, int phase, int seconds, boolean waiting,
                              int outcome) implements CustomPacketPayload {
        public static final Type<FlightState> TYPE = new Type<>(AerialRocketsAddon.id("coordinate_flight"));
        /**
         * Every field is a VarInt except seconds, which is a fixed int, and waiting, which is a
         * single boolean.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, FlightState> CODEC = StreamCodec.of((b, p) -> {
            b.writeVarInt(p.missile());
            b.writeVarInt(p.vehicle());
            b.writeVarInt(p.phase());
            b.writeInt(p.seconds());
            b.writeBoolean(p.waiting());
            b.writeVarInt(p.outcome());
        }, b -> new FlightState(b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readInt(), b.readBoolean(), b.readVarInt()));

        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
