// Stand-in for Minecraft's com.mojang.blaze3d.vertex.BufferBuilder.
package com.mojang.blaze3d.vertex;

/**
 * A vertex sink with no GPU behind it: it counts the vertices it receives and keeps the bounds of their
 * (already transformed) positions, so a run can check that something was drawn and where.
 */
public class BufferBuilder implements VertexConsumer {
    private int vertexCount;
    private float minX = Float.POSITIVE_INFINITY;
    private float minY = Float.POSITIVE_INFINITY;
    private float minZ = Float.POSITIVE_INFINITY;
    private float maxX = Float.NEGATIVE_INFINITY;
    private float maxY = Float.NEGATIVE_INFINITY;
    private float maxZ = Float.NEGATIVE_INFINITY;

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertexCount++;
        minX = Math.min(minX, x);
        minY = Math.min(minY, y);
        minZ = Math.min(minZ, z);
        maxX = Math.max(maxX, x);
        maxY = Math.max(maxY, y);
        maxZ = Math.max(maxZ, z);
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

    /** Bounds of the vertices received, as {minX, minY, minZ, maxX, maxY, maxZ}; empty when none. */
    public float[] bounds() {
        return vertexCount == 0 ? new float[0] : new float[] {minX, minY, minZ, maxX, maxY, maxZ};
    }
}
