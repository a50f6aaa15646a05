/*
 * Works out which chunks a straight path between two points crosses, and holds them loaded under
 * an owner UUID with Forge chunk tickets for the "deathwithwings" mod id. loadedPath or
 * appendLoadedPath build the chunk set, giving up as soon as a sample point lies in an unloaded
 * chunk. acquire forces that set all-or-nothing, and release drops the same tickets. The load
 * callback strips every entity-owned ticket Forge hands back for this mod.
 */
package com.bellaren.deathwithwings.strike;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.world.ForgeChunkManager;

public final class StrikeChunkTickets {
    private static final double PATH_SAMPLE_SPACING = 8.0D;

    private StrikeChunkTickets() {
    }

    public static void registerCleanupCallback() {
        ForgeChunkManager.setForcedChunkLoadingCallback("deathwithwings", (level, helper) -> {
            // The owners are copied first so that removing tickets does not change the key set
            // while it is being iterated.
            for (UUID owner : new ArrayList<>(helper.getEntityTickets().keySet())) {
                helper.removeAllTickets(owner);
            }
        });
    }

    public static Set<ChunkPos> loadedPath(ServerLevel level, Vec3 start, Vec3 end) {
        Set<ChunkPos> chunks = new HashSet<>();
        // A null result means part of the path is unloaded, so callers must check for null before
        // use.
        if (!appendLoadedPath(level, start, end, chunks)) {
            return null;
        }
        return chunks;
    }

    public static boolean appendLoadedPath(ServerLevel level, Vec3 start, Vec3 end, Set<ChunkPos> chunks) {
        double distance = start.distanceTo(end);
        // One step per 8 blocks, with at least one step. For a distance of 20, ceil(2.5) gives 3
        // steps, and the loop tests 4 points at t = 0, 1/3, 2/3 and 1. A distance of 0 tests the
        // start twice.
        int samples = Math.max(1, (int) Math.ceil(distance / PATH_SAMPLE_SPACING));
        for (int index = 0; index <= samples; index++) {
            Vec3 point = start.lerp(end, index / (double) samples);
            BlockPos blockPos = BlockPos.containing(point);
            if (!level.hasChunkAt(blockPos)) {
                // Chunks added before the failing sample stay in the caller's set.
                return false;
            }
            chunks.add(new ChunkPos(blockPos));
        }
        return true;
    }

    public static boolean acquire(ServerLevel level, UUID owner, Set<ChunkPos> chunks) {
        Set<ChunkPos> acquired = new HashSet<>();
        for (ChunkPos chunk : chunks) {
            if (!ForgeChunkManager.forceChunk(level, "deathwithwings", owner, chunk.x, chunk.z, true, true)) {
                // Only tickets added by this call are rolled back, which leaves the set unchanged
                // on failure.
                release(level, owner, acquired);
                return false;
            }
            acquired.add(chunk);
        }
        return true;
    }

    public static void release(ServerLevel level, UUID owner, Set<ChunkPos> chunks) {
        for (ChunkPos chunk : chunks) {
            ForgeChunkManager.forceChunk(level, "deathwithwings", owner, chunk.x, chunk.z, false, true);
        }
    }
}
