// Stand-in for Mojang DataFixerUpper's MapCodec (host library); written from this project's callers.
package com.mojang.serialization;

import java.util.function.Supplier;

/** Names how a value is built; the stand-in host never serialises through it. */
public class MapCodec<A> {
    protected MapCodec(Supplier<A> factory) {
    }

    public static <A> MapCodec<A> unit(Supplier<A> factory) {
        return new MapCodec<>(factory);
    }
}
