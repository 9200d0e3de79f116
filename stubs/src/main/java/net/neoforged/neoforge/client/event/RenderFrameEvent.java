// Stand-in for NeoForge (host); written from this project's callers.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Fired once per rendered frame; Pre before anything is drawn. */
public abstract class RenderFrameEvent extends Event {
    public static class Pre extends RenderFrameEvent {
    }
}
