// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/** A growable byte buffer: what one side writes, the other side reads back in the same order. */
public class FriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ByteBuffer in;

    private ByteBuffer in() {
        if (in == null) {
            in = ByteBuffer.wrap(out.toByteArray());
        }
        return in;
    }

    public FriendlyByteBuf writeByte(int value) {
        // Each write drops the read view, so the next read starts over from the first byte. The
        // game's Netty buffer keeps its reader index across writes.
        out.write(value);
        in = null;
        return this;
    }

    public byte readByte() {
        return in().get();
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & -128) != 0) {
            writeByte(value & 127 | 128);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 127) << shift;
            shift += 7;
        } while ((b & 128) != 0);
        return value;
    }

    public FriendlyByteBuf writeInt(int value) {
        for (int i = 3; i >= 0; i--) {
            writeByte(value >>> (i * 8));
        }
        return this;
    }

    public int readInt() {
        return in().getInt();
    }

    public FriendlyByteBuf writeFloat(float value) {
        return writeInt(Float.floatToIntBits(value));
    }

    public float readFloat() {
        return in().getFloat();
    }

    /** Tags travel in-process: the buffer keeps a copy and writes its index. */
    private final java.util.List<net.minecraft.nbt.Tag> tags = new java.util.ArrayList<>();

    public FriendlyByteBuf writeNbt(net.minecraft.nbt.Tag tag) {
        writeVarInt(tags.size());
        tags.add(tag instanceof net.minecraft.nbt.CompoundTag compound ? compound.copy() : tag);
        return this;
    }

    public net.minecraft.nbt.CompoundTag readNbt() {
        return tags.get(readVarInt()) instanceof net.minecraft.nbt.CompoundTag compound ? compound.copy() : null;
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }
}
