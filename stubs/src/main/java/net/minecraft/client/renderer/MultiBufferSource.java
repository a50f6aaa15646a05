// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** Hands out a vertex consumer per render type. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    static BufferSource immediate() {
        return new BufferSource();
    }

    /**
     * Collects vertices per render type until {@link #endBatch()} "draws" them: with no GPU, drawing adds the
     * batch's vertex count to the totals kept for a run to read.
     */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> pending = new LinkedHashMap<>();
        private final Map<RenderType, Integer> drawn = new LinkedHashMap<>();

        protected BufferSource() {
        }

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return pending.computeIfAbsent(renderType, type -> new BufferBuilder());
        }

        public void endBatch() {
            for (Map.Entry<RenderType, BufferBuilder> entry : pending.entrySet()) {
                drawn.merge(entry.getKey(), entry.getValue().vertexCount(), Integer::sum);
            }
            pending.clear();
        }

        /** Vertices drawn so far (ended batches), per render type. */
        public Map<RenderType, Integer> drawnVertices() {
            return Map.copyOf(drawn);
        }

        public void resetCounts() {
            drawn.clear();
        }
    }
}
