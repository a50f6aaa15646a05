/*
 * Round-trips one chunk snapshot and one waypoint through MapArchive: saveAsync writes them to a
 * nested path, the test waits for the file to appear, then compares the waypoint list and one
 * cell's color and height. Overwriting the file with three junk bytes then checks that
 * loadWaypoints gives an empty list instead of throwing.
 */
package com.bellaren.isometricatlas.client.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MapArchiveTest {
    @TempDir
    Path dir;

    @Test
    void atlasWaypointsAndChunksRoundTrip() throws Exception {
        Path file = dir.resolve("atlas/world.atlas");
        int[] colors = new int[ChunkSnapshot.CELL_COUNT];
        colors[5] = 0x336699;
        short[] heights = new short[ChunkSnapshot.CELL_COUNT];
        heights[5] = 71;
        ChunkSnapshot chunk = new ChunkSnapshot(2, -3, colors, heights, new int[ChunkSnapshot.CELL_COUNT], 42L);
        Waypoint waypoint = new Waypoint(UUID.randomUUID(), "Base", 10.5, 64, -3.25, 0xFF0000, 2, true);
        MapArchive.saveAsync(file, new MapArchive.ArchiveData(Map.of(ChunkSnapshot.key(2, -3), chunk),
                List.of(waypoint)));
        // saveAsync returns before the file is written, so this polls up to 200 times at 25 ms,
        // about five seconds, before the loads run.
        for (int i = 0; i < 200 && !Files.exists(file); i++) {
            Thread.sleep(25);
        }
        assertEquals(List.of(waypoint), MapArchive.loadWaypoints(file));
        ChunkSnapshot loaded = MapArchive.load(file).chunks().get(ChunkSnapshot.key(2, -3));
        assertEquals(0x336699, loaded.color(5, 0));
        assertEquals(71, loaded.height(5, 0));

        Files.write(file, new byte[] {1, 2, 3});
        assertTrue(MapArchive.loadWaypoints(file).isEmpty());
    }
}
