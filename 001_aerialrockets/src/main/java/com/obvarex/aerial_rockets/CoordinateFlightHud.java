/*
 * Client-side cache of coordinate-missile flight states sent by the server, keyed by missile id
 * and emptied whenever the client level object changes. receive stamps each state with the game
 * time. latest prunes stale entries and picks the matching vehicle's entry with the largest
 * missile id. It then lowers the impact countdown by the seconds elapsed since arrival. label
 * turns a state into HUD text.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.VehicleEntity;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public final class CoordinateFlightHud {
    private record Sample(CoordinateNetworking.FlightState state, long received) { }
    private static final Map<Integer, Sample> FLIGHTS = new HashMap<>();
    private static ClientLevel world;

    private CoordinateFlightHud() { }

    /**
     * Identity comparison, so a new or unloaded level drops every cached flight before use.
     */
    private static void resetWorld() {
        ClientLevel current = Minecraft.getInstance().level;
        if (current != world) {
            FLIGHTS.clear();
            world = current;
        }
    }

    public static void receive(CoordinateNetworking.FlightState state) {
        resetWorld();
        if (world == null) return;
        // On receive, entries older than 100 ticks are dropped; latest applies its own tighter
        // limits.
        FLIGHTS.entrySet().removeIf(entry -> world.getGameTime() - entry.getValue().received() > 100L);
        FLIGHTS.put(state.missile(), new Sample(state, world.getGameTime()));
    }

    public static CoordinateNetworking.FlightState latest(VehicleEntity vehicle) {
        resetWorld();
        if (world == null) return null;
        long now = world.getGameTime();
        // In-flight samples expire after 60 ticks, final outcomes after 80.
        FLIGHTS.entrySet().removeIf(entry -> now - entry.getValue().received() > (entry.getValue().state().outcome() == 0 ? 60 : 80));
        Sample sample = FLIGHTS.values().stream().filter(candidate -> candidate.state().vehicle() == vehicle.getId())
                .max(Comparator.comparingInt(candidate -> candidate.state().missile())).orElse(null);
        if (sample == null) return null;
        CoordinateNetworking.FlightState state = sample.state();
        // A negative value means unknown and stays -1. Otherwise, e.g. 30 seconds received 50
        // ticks ago becomes 30 − 2 = 28, floored at 0.
        int seconds = state.seconds() < 0 ? -1 : Math.max(0, state.seconds() - (int) ((now - sample.received()) / 20));
        return new CoordinateNetworking.FlightState(state.missile(), state.vehicle(), state.phase(), seconds, state.waiting(), state.outcome());
    }

    public static String label(CoordinateNetworking.FlightState state) {
        if (state.outcome() == 1) return "TARGET REACHED";
        if (state.outcome() == 2) return "MISSILE LOST";
        if (state.waiting()) return "CHECKING ROUTE";
        if (state.seconds() < 0) return "IMPACT / CALCULATING";
        // Minutes and zero-padded seconds, e.g. 75 gives "IMPACT ~1:15".
        return "IMPACT ~" + state.seconds() / 60 + ":" + String.format(Locale.ROOT, "%02d", state.seconds() % 60);
    }
}
