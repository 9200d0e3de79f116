// Stand-in for Minecraft's MapCodec (host); written from this project's callers.
// Stand-in for Mojang DataFixerUpper's MapCodec (host library); written from this project's callers.
package com.mojang.serialization;

import java.util.function.Supplier;

/** Names how a value is built; the stand-in host never serialises through it. */
public class MapCodec<A> {
    private final Supplier<A> factory;

    protected MapCodec(Supplier<A> factory) {
        this.factory = factory;
    }

    public static <A> MapCodec<A> unit(Supplier<A> factory) {
        return new MapCodec<>(factory);
    }

    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>(() -> value);
    }

    public A create() {
        return factory.get();
    }
}
