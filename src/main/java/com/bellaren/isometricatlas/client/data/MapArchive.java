/*
 * Reads and writes a gzip-compressed binary archive of chunk snapshots and waypoints. The stream
 * is a header int, a version, a chunk count, then per chunk its X, Z, capture time and 256 cells
 * of colour, height and state id, followed by a waypoint count and the waypoints. Loading runs on
 * the caller's thread, reads older layouts by gating fields on the version, and returns empty data
 * on any failure. Saving is queued onto one worker thread, which writes a temporary sibling file
 * and then moves it over the target.
 */
package com.bellaren.isometricatlas.client.data;

import com.mojang.logging.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;

public final class MapArchive {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int MAGIC = 1229018188;
    /**
     * Always written on save; load accepts any version from FIRST_SUPPORTED_VERSION up to this
     * one.
     */
    private static final int VERSION = 4;
    private static final int FIRST_SUPPORTED_VERSION = 1;
    /**
     * These caps reject corrupt counts before anything is allocated for them.
     */
    private static final int MAX_CHUNKS = 1_000_000;
    private static final int MAX_WAYPOINTS = 100_000;
    /**
     * One thread runs saves one at a time in submission order, so two saves never write the same
     * temporary file together; as a daemon it does not keep the JVM running at exit.
     */
    private static final ExecutorService SAVE_EXECUTOR =
            Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "UAV Reconnaissance save worker");
                thread.setDaemon(true);
                return thread;
            });

    private MapArchive() {
    }

    public static ArchiveData load(Path file) {
        return load(file, true);
    }

    public static List<Waypoint> loadWaypoints(Path file) {
        // The chunk bytes are still read through to reach the waypoint section, but no snapshots
        // are built.
        return load(file, false).waypoints();
    }

    private static ArchiveData load(Path file, boolean includeChunks) {
        // A missing file, or a path that is a directory, yields empty data with no log entry.
        if (!Files.isRegularFile(file)) {
            return ArchiveData.empty();
        }
        try (DataInputStream input = new DataInputStream(
                new BufferedInputStream(new GZIPInputStream(Files.newInputStream(file))))) {
            if (input.readInt() != MAGIC) {
                throw new IOException("Unknown atlas file header");
            }
            int version = input.readInt();
            if (version < FIRST_SUPPORTED_VERSION || version > VERSION) {
                throw new IOException("Unsupported atlas format version " + version);
            }

            int chunkCount = checkedCount(input.readInt(), MAX_CHUNKS, "chunk");
            // Capacity is sized to fit the count under the default 0.75 load factor: 300 chunks
            // give an initial capacity of 400.
            Map<Long, ChunkSnapshot> chunks = includeChunks
                    ? new HashMap<>(Math.max(16, chunkCount * 4 / 3))
                    : new HashMap<>();
            for (int chunkIndex = 0; chunkIndex < chunkCount; chunkIndex++) {
                int chunkX = input.readInt();
                int chunkZ = input.readInt();
                long capturedAt = input.readLong();
                if (includeChunks) {
                    int[] colors = new int[ChunkSnapshot.CELL_COUNT];
                    short[] heights = new short[ChunkSnapshot.CELL_COUNT];
                    int[] stateIds = new int[ChunkSnapshot.CELL_COUNT];
                    // Version 1 stores no state ids, so its cells keep -1.
                    Arrays.fill(stateIds, -1);
                    for (int cell = 0; cell < ChunkSnapshot.CELL_COUNT; cell++) {
                        colors[cell] = input.readInt();
                        heights[cell] = input.readShort();
                        if (version >= 2) {
                            stateIds[cell] = input.readInt();
                        }
                    }
                    chunks.put(ChunkSnapshot.key(chunkX, chunkZ), new ChunkSnapshot(
                            chunkX, chunkZ, colors, heights, stateIds, capturedAt));
                } else {
                    // The skip path has to consume exactly the same bytes per version as the read
                    // path, or every later field would be misaligned.
                    for (int cell = 0; cell < ChunkSnapshot.CELL_COUNT; cell++) {
                        input.readInt();
                        input.readShort();
                        if (version >= 2) {
                            input.readInt();
                        }
                    }
                }
            }

            int waypointCount = checkedCount(input.readInt(), MAX_WAYPOINTS, "waypoint");
            List<Waypoint> waypoints = new ArrayList<>(waypointCount);
            for (int index = 0; index < waypointCount; index++) {
                // Java evaluates these arguments left to right, which matches the field order in
                // the stream. Block Y exists from version 4, shape and hidden from version 3;
                // older shapes cycle 0, 1, 2 by index, and && skips the boolean read, leaving it
                // false.
                waypoints.add(new Waypoint(
                        new UUID(input.readLong(), input.readLong()),
                        input.readUTF(),
                        input.readDouble(),
                        version >= 4 ? input.readInt() : Waypoint.UNKNOWN_BLOCK_Y,
                        input.readDouble(),
                        input.readInt(),
                        version >= 3 ? input.readUnsignedByte() : index % 3,
                        version >= 3 && input.readBoolean()));
            }
            return new ArchiveData(chunks, waypoints);
        } catch (EOFException exception) {
            LOGGER.warn("Atlas file is truncated and will be ignored: {}", file, exception);
        } catch (IOException | RuntimeException exception) {
            LOGGER.warn("Could not load atlas file {}", file, exception);
        }
        return ArchiveData.empty();
    }

    public static void saveAsync(Path file, ArchiveData data) {
        // The map and list are read later on the worker thread, so callers should pass collections
        // they will not modify afterwards.
        SAVE_EXECUTOR.execute(() -> save(file, data));
    }

    private static void save(Path file, ArchiveData data) {
        // For "atlas.dat" this is "atlas.dat.tmp" in the same directory, which keeps the final
        // move on one file system.
        Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
        try {
            Files.createDirectories(file.getParent());
            try (DataOutputStream output = new DataOutputStream(
                    new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(temporary))))) {
                output.writeInt(MAGIC);
                // Always the current layout, so state ids, block Y, shape and hidden are always
                // written.
                output.writeInt(VERSION);
                output.writeInt(data.chunks().size());
                for (ChunkSnapshot chunk : data.chunks().values()) {
                    output.writeInt(chunk.chunkX());
                    output.writeInt(chunk.chunkZ());
                    output.writeLong(chunk.capturedAt());
                    int[] colors = chunk.copyColors();
                    short[] heights = chunk.copyHeights();
                    int[] stateIds = chunk.copyStateIds();
                    for (int cell = 0; cell < ChunkSnapshot.CELL_COUNT; cell++) {
                        output.writeInt(colors[cell]);
                        output.writeShort(heights[cell]);
                        output.writeInt(stateIds[cell]);
                    }
                }
                output.writeInt(data.waypoints().size());
                for (Waypoint waypoint : data.waypoints()) {
                    output.writeLong(waypoint.id().getMostSignificantBits());
                    output.writeLong(waypoint.id().getLeastSignificantBits());
                    output.writeUTF(waypoint.name());
                    output.writeDouble(waypoint.x());
                    output.writeInt(waypoint.blockY());
                    output.writeDouble(waypoint.z());
                    output.writeInt(waypoint.color());
                    // Only the low 8 bits are written; the loader reads them unsigned, so shapes
                    // 0..255 round-trip.
                    output.writeByte(waypoint.shape());
                    output.writeBoolean(waypoint.hidden());
                }
            }
            try {
                // An atomic replace means readers see either the old or the new file, never a
                // partial one; if the file system refuses, a plain replace is used instead.
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException ignored) {
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException exception) {
            // Failures are only logged; if they happen before the move, the previous archive stays
            // untouched.
            LOGGER.error("Could not save atlas file {}", file, exception);
        }
    }

    private static int checkedCount(int count, int maximum, String type) throws IOException {
        // Negative counts from damaged data are rejected along with those above the cap.
        if (count < 0 || count > maximum) {
            throw new IOException("Invalid " + type + " count: " + count);
        }
        return count;
    }

    public record ArchiveData(Map<Long, ChunkSnapshot> chunks, List<Waypoint> waypoints) {
        public static ArchiveData empty() {
            // Each call builds new mutable collections, so callers can fill the result directly.
            return new ArchiveData(new HashMap<>(), new ArrayList<>());
        }
    }
}
