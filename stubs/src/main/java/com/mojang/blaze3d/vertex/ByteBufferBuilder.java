// Stand-in for Minecraft's ByteBufferBuilder (host); written from this project's callers.
package com.mojang.blaze3d.vertex;

/** Memory for one batch of vertices; the stand-in only keeps its capacity. */
public class ByteBufferBuilder implements AutoCloseable {
    private final int capacity;

    public ByteBufferBuilder(int capacity) {
        this.capacity = capacity;
    }

    public int capacity() {
        return capacity;
    }

    @Override
    public void close() {
    }
}
