/*
 * Holds a named, coloured map marker, where Integer.MIN_VALUE as blockY means the height is
 * unknown.
 */
package com.bellaren.isometricatlas.client.data;

import java.util.UUID;

public record Waypoint(UUID id, String name, double x, int blockY, double z, int color, int shape,
        boolean hidden) {
    public static final int UNKNOWN_BLOCK_Y = Integer.MIN_VALUE;

    public boolean hasBlockY() {
        return blockY != UNKNOWN_BLOCK_Y;
    }

    public double markerY(double fallback) {
        // Block 64 gives 65.05, just above the block's top.
        return hasBlockY() ? blockY + 1.05D : fallback;
    }
}
