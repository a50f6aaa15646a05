// Stand-in for Minecraft's com.mojang.blaze3d.vertex.BufferBuilder.
package com.mojang.blaze3d.vertex;

/** A vertex sink with no GPU behind it: it counts the vertices it receives. */
public class BufferBuilder implements VertexConsumer {
    private int vertexCount;

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertexCount++;
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    public int vertexCount() {
        return vertexCount;
    }
}
