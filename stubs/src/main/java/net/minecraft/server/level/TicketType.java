// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.server.level;

/** A kind of chunk ticket: how long it lasts without renewal (0 = until removed) and its flags. */
public record TicketType(long timeout, int flags) {
}
