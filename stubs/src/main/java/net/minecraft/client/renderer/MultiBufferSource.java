// Stand-in for Minecraft's MultiBufferSource (host); written from this project's callers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SequencedMap;

/** Hands out a vertex consumer per render type. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Render types with their own buffer keep it; all others share the fallback buffer. */
    static BufferSource immediateWithBuffers(SequencedMap<RenderType, ByteBufferBuilder> fixed, ByteBufferBuilder shared) {
        return new BufferSource(shared, fixed);
    }

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, VertexConsumer> open = new HashMap<>();
        /** Render types drawn into and not yet flushed, in first-use order. */
        private final List<RenderType> pending = new ArrayList<>();

        protected BufferSource(ByteBufferBuilder shared, SequencedMap<RenderType, ByteBufferBuilder> fixed) {
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            if (!pending.contains(type)) {
                pending.add(type);
            }
            return open.computeIfAbsent(type, t -> new VertexConsumer() {
            });
        }

        public void endBatch() {
            pending.clear();
        }

        public void endBatch(RenderType type) {
            pending.remove(type);
        }
    }
}
