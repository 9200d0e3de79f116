// Stand-in for Mojang authlib's GameProfile (host library); written from this project's callers.
package com.mojang.authlib;

import java.util.UUID;

/** A player's account: id and name (both the older getters and the newer record-style ones). */
public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public UUID id() {
        return id;
    }

    public String name() {
        return name;
    }
}
