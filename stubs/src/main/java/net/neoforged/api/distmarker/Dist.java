// Stand-in for NeoForge (host); written from this project's callers.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
