// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

import java.util.HashMap;
import java.util.Map;

/** Keeps the chunk tickets a level holds: (type, chunk, radius) with the game time each was last renewed. */
public class ServerChunkCache {
    private final ServerLevel level;
    private final Map<Ticket, Long> tickets = new HashMap<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        tickets.put(new Ticket(type, pos, radius), level.getGameTime());
    }

    public void removeTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        tickets.remove(new Ticket(type, pos, radius));
    }

    /** All tickets still held, of any type. */
    public int ticketCount() {
        long now = level.getGameTime();
        tickets.entrySet().removeIf(e -> e.getKey().type().timeout() > 0 && now - e.getValue() > e.getKey().type().timeout());
        return tickets.size();
    }

    private record Ticket(TicketType type, ChunkPos pos, int radius) {
    }
}
