// Stand-in for Mojang authlib's GameProfile (host library); written from this project's callers.
package com.mojang.authlib;

import java.util.UUID;

/** A player's account. */
public class GameProfile {
    private final String name;

    public GameProfile(UUID id, String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
