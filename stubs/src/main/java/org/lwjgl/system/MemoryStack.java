// Stand-in for LWJGL's MemoryStack (native memory, here plain heap); written from this project's callers.
package org.lwjgl.system;

public class MemoryStack implements AutoCloseable {
    public static MemoryStack stackPush() {
        return new MemoryStack();
    }

    @Override
    public void close() {
    }
}
