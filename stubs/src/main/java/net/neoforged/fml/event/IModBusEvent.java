// Stand-in for NeoForge (host); written from this project's callers.
package net.neoforged.fml.event;

/** Marks events that are posted on a mod's own bus. */
public interface IModBusEvent {
}
