// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    /**
     * These bodies are empty, so they only tag accessors. The game's serializers also write, read
     * and copy values.
     */
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() { };

    private EntityDataSerializers() {
    }
}
