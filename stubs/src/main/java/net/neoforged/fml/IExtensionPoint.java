// Stand-in for NeoForge (host); written from this project's callers.
package net.neoforged.fml;

public interface IExtensionPoint {
}
