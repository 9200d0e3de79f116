// Stand-in for Mojang brigadier (host library); written from this project's callers.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
