// Stand-in for NeoForge's ServerStartingEvent (host); written from this project's callers.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

/** Fired on the game bus when the server starts. */
public class ServerStartingEvent extends Event {
}
