/*
 * Holds one chunk's 16 by 16 grid of column samples (packed colour, height and state id) with its
 * capture time, and packs chunk coordinates into a single long key. The constructor checks the
 * array sizes, keeps the caller's arrays as given, and computes the average colour and height
 * once, so the caller should not change those arrays afterwards. Readers get single cells through
 * local coordinates or whole copies through the copy methods.
 */
package com.bellaren.isometricatlas.client.data;

import java.util.Arrays;

public final class ChunkSnapshot {
    public static final int SIZE = 16;
    public static final int CELL_COUNT = SIZE * SIZE;

    private final int chunkX;
    private final int chunkZ;
    private final int[] colors;
    private final short[] heights;
    private final int[] stateIds;
    private final int averageColor;
    private final short averageHeight;
    private final long capturedAt;

    public ChunkSnapshot(int chunkX, int chunkZ, int[] colors, short[] heights, int[] stateIds,
            long capturedAt) {
        // Each array must hold exactly 256 entries, one per column; a null array fails here with a
        // NullPointerException.
        if (colors.length != CELL_COUNT || heights.length != CELL_COUNT
                || stateIds.length != CELL_COUNT) {
            throw new IllegalArgumentException("A chunk snapshot must contain exactly 256 columns");
        }
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.colors = colors;
        this.heights = heights;
        this.stateIds = stateIds;
        this.capturedAt = capturedAt;

        // Channel and height totals are summed in longs, one pass over all 256 cells, then divided
        // once.
        long red = 0;
        long green = 0;
        long blue = 0;
        long height = 0;
        for (int index = 0; index < CELL_COUNT; index++) {
            int color = colors[index];
            red += (color >> 16) & 255;
            green += (color >> 8) & 255;
            blue += color & 255;
            height += heights[index];
        }
        // Alpha is forced opaque and the input alpha byte is ignored; with 128 cells of 0xFF0000
        // and 128 of 0x000000, red is 32640 / 256 = 127, giving 0xFF7F0000.
        this.averageColor = 0xFF000000
                | (((int) (red / CELL_COUNT)) << 16)
                | (((int) (green / CELL_COUNT)) << 8)
                | (int) (blue / CELL_COUNT);
        // Integer division truncates toward zero, so an average of -2.5 becomes -2.
        this.averageHeight = (short) (height / CELL_COUNT);
    }

    public int chunkX() {
        return chunkX;
    }

    public int chunkZ() {
        return chunkZ;
    }

    public int color(int localX, int localZ) {
        return colors[index(localX, localZ)];
    }

    public short height(int localX, int localZ) {
        return heights[index(localX, localZ)];
    }

    public int stateId(int localX, int localZ) {
        return stateIds[index(localX, localZ)];
    }

    public int averageColor() {
        return averageColor;
    }

    public short averageHeight() {
        return averageHeight;
    }

    public long capturedAt() {
        return capturedAt;
    }

    /**
     * These return fresh arrays, so callers cannot alter the snapshot's stored cells through them.
     */
    public int[] copyColors() {
        return Arrays.copyOf(colors, colors.length);
    }

    public short[] copyHeights() {
        return Arrays.copyOf(heights, heights.length);
    }

    public int[] copyStateIds() {
        return Arrays.copyOf(stateIds, stateIds.length);
    }

    public static long key(int chunkX, int chunkZ) {
        // X is masked so that a negative X does not sign-extend into the Z half; x = -1, z = 2
        // gives 0x00000002FFFFFFFF.
        return ((long) chunkX & 4294967295L) | (((long) chunkZ) << 32);
    }

    public static int chunkX(long key) {
        // The cast keeps only the low 32 bits, which restores X with its sign.
        return (int) key;
    }

    public static int chunkZ(long key) {
        // The arithmetic shift brings Z down with its sign intact.
        return (int) (key >> 32);
    }

    private static int index(int localX, int localZ) {
        // Row-major with Z as the row: (3, 2) maps to 35. Both values are expected in 0..15, since
        // there is no bounds check.
        return (localZ << 4) | localX;
    }
}
