/*
 * Keeps the client-side map state for the world and dimension currently shown. That state covers
 * the waypoint archive, the set of nearby loaded "live" chunks, minimap zoom and yaw, and whether
 * the view treats the player as underground. Each client tick, tick compares a world key with the
 * stored one and calls switchWorld on a change, which saves, resets and reloads waypoints. It then
 * updates the vertical mode, rediscovers live chunks every few ticks and saves periodically. Chunk
 * load and unload callbacks adjust the live set between discoveries, and the height queries read
 * the loaded client level directly.
 */
package com.bellaren.isometricatlas.client;

import com.mojang.logging.LogUtils;
import com.bellaren.isometricatlas.client.data.ChunkSnapshot;
import com.bellaren.isometricatlas.client.data.MapArchive;
import com.bellaren.isometricatlas.client.data.Waypoint;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;

public final class MapManager {
    /**
     * Single shared instance; all state below is mutated from tick and the chunk callbacks.
     */
    public static final MapManager INSTANCE = new MapManager();
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Offsets run from -6 to 6 in steps of 3, giving 5 per axis and 25 samples, which matches the
     * 25-slot array in updateVerticalMode. Entering underground mode needs 6 consecutive ticks and
     * leaving it needs 10.
     */
    private static final int DISCOVERY_INTERVAL = 5, UNDERGROUND_MINIMUM_DEPTH = 8, UNDERGROUND_SAMPLE_RADIUS = 6, UNDERGROUND_SAMPLE_STEP = 3, UNDERGROUND_MINIMUM_ROOF_COVERAGE_PERCENT = 60, UNDERGROUND_MAXIMUM_SKY_LIGHT = 4, UNDERGROUND_ENTER_TICKS = 6, UNDERGROUND_EXIT_TICKS = 10;
    private final List<Waypoint> waypoints = new ArrayList<>();
    /**
     * Chunk coordinates packed by ChunkSnapshot.key; rebuilt wholesale by discoverLoadedChunks.
     */
    private final Set<Long> liveChunks = new HashSet<>();
    private String activeWorldKey;
    private Path activeArchive;
    private long ticks;
    private boolean dirty;
    private int minimapZoomLevel;
    /**
     * The enter and exit counters give hysteresis to the underground flag, and verticalModeLevel
     * records which level the flag was computed for.
     */
    private float mapYawDegrees = 45.0F; private int liveRadius = 2; private ClientLevel verticalModeLevel; private boolean verticalModeKnown; private boolean underground; private int playerSurfaceY; private int undergroundEnterTicks; private int undergroundExitTicks;

    private MapManager() {}

    public void tick(Minecraft minecraft) {
        if (minecraft.level == null || minecraft.player == null) return;
        String key = worldKey(minecraft);
        // The world switch happens before anything else so the later steps act on the new world's
        // freshly reset state.
        if (!key.equals(activeWorldKey)) switchWorld(minecraft, key);
        updateVerticalMode(minecraft);
        ticks++;
        // Because switchWorld zeroes ticks and the increment runs first, discovery fires on the
        // very first tick in a new world, then every 5 ticks.
        if (ticks % DISCOVERY_INTERVAL == 1) discoverLoadedChunks(minecraft);
        // Periodic save every 200 ticks, only when something changed.
        if (dirty && ticks % 200 == 0) save();
    }

    public void disconnect() {
        // save runs first because it needs activeArchive, which is cleared right after.
        save(); activeWorldKey = null; activeArchive = null; waypoints.clear(); liveChunks.clear(); ticks = 0; dirty = false; resetVerticalMode();
    }

    public Set<Long> liveChunks() { return liveChunks; }
    public float mapYawDegrees() { return mapYawDegrees; }
    /**
     * wrapDegrees keeps the yaw in [-180, 180), so 170 plus 20 becomes -170.
     */
    public float rotateMapYaw(double value) { mapYawDegrees = (float) Mth.wrapDegrees(mapYawDegrees + value); return mapYawDegrees; }

    public boolean isLiveAt(double x, double z) {
        // Flooring before floorDiv maps negative positions correctly: x = -0.5 floors to -1, which
        // lies in chunk -1, not 0.
        int cx = Math.floorDiv((int) Math.floor(x), 16), cz = Math.floorDiv((int) Math.floor(z), 16);
        return liveChunks.contains(ChunkSnapshot.key(cx, cz));
    }

    /**
     * Returns the Y of the highest motion-blocking non-leaf block, hence the minus 1. If the chunk
     * is not loaded, it returns the player's Y, or 64 with no player.
     */
    public int heightAt(double x, double z) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        int blockX = (int) Math.floor(x), blockZ = (int) Math.floor(z);
        int cx = Math.floorDiv(blockX, 16), cz = Math.floorDiv(blockZ, 16);
        if (level != null && level.getChunkSource().hasChunk(cx, cz)) {
            LevelChunk chunk = level.getChunk(cx, cz);
            return chunk.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Math.floorMod(blockX, 16), Math.floorMod(blockZ, 16)) - 1;
        }
        return minecraft.player == null ? 64 : (int) Math.floor(minecraft.player.getY());
    }

    /**
     * Takes the lowest of 25 heightmap samples on a 5x5 grid spanning the chunk and rounds it down
     * to a 16-block section. It then goes one section lower, so a lowest sample of 70 gives 64 and
     * then 48, and -3 gives -16 and then -32.
     */
    public int surfaceRenderFloorY(int chunkX, int chunkZ) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level != null && level.getChunkSource().hasChunk(chunkX, chunkZ)) {
            LevelChunk chunk = level.getChunk(chunkX, chunkZ);
            int lowestSample = Integer.MAX_VALUE;
            int[] samples = {0, 4, 8, 12, 15};
            for (int z : samples) for (int x : samples) lowestSample = Math.min(lowestSample, chunk.getHeight(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1);
            int lowestSection = Math.floorDiv(lowestSample, 16) * 16;
            return lowestSection - 16;
        }
        // An unloaded chunk falls back to the level's minimum build height, or -64 with no level.
        return level == null ? -64 : level.getMinBuildHeight();
    }

    /**
     * Cycles 0, 1, 2, 0.
     */
    public int cycleMinimapZoom() { minimapZoomLevel = (minimapZoomLevel + 1) % 3; return minimapZoomLevel; }
    public int minimapZoomLevel() { return minimapZoomLevel; }
    public int liveRadius() { return liveRadius; }
    public boolean isUnderground() { return underground; }
    public boolean isNether() { Minecraft minecraft = Minecraft.getInstance(); return minecraft.level != null && minecraft.level.dimension() == Level.NETHER; }
    public boolean isEnd() { Minecraft minecraft = Minecraft.getInstance(); return minecraft.level != null && minecraft.level.dimension() == Level.END; }
    public int playerSurfaceY() { return playerSurfaceY; }
    /**
     * Requires 40 ticks since the last world switch plus at least one live chunk.
     */
    public boolean isRenderReady() { return ticks >= 40 && !liveChunks.isEmpty(); }

    public void chunkUnloaded(ClientLevel level, LevelChunk chunk) {
        // Events for a level other than the one being shown are ignored.
        if (Minecraft.getInstance().level != level) return;
        liveChunks.remove(ChunkSnapshot.key(chunk.getPos().x, chunk.getPos().z));
    }

    public void chunkLoaded(ClientLevel level, LevelChunk chunk) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != level || minecraft.player == null) return;
        ChunkPos playerChunk = minecraft.player.chunkPosition();
        int deltaX = Math.abs(chunk.getPos().x - playerChunk.x), deltaZ = Math.abs(chunk.getPos().z - playerChunk.z);
        // Only chunks within a square (Chebyshev) distance of liveRadius from the player's chunk
        // are added, using the radius from the last discovery pass.
        if (Math.max(deltaX, deltaZ) <= liveRadius) liveChunks.add(ChunkSnapshot.key(chunk.getPos().x, chunk.getPos().z));
    }

    private void switchWorld(Minecraft minecraft, String key) {
        // Saving before clearing writes the old world's waypoints to the old archive path, which
        // is replaced two lines later.
        save(); waypoints.clear(); liveChunks.clear(); ticks = 0; resetVerticalMode(); activeWorldKey = key;
        Path root = minecraft.gameDirectory.toPath().resolve("config").resolve("isometricatlas").resolve("maps");
        // The archive name is the hex SHA-256 of the world key, so each world and dimension pair
        // gets its own file.
        activeArchive = root.resolve(sha256(key) + ".iatlas");
        // Migration runs before loading so that a copied legacy archive is what gets loaded.
        migrateOwnedLegacyArchive(key, activeArchive);
        waypoints.addAll(MapArchive.loadWaypoints(activeArchive)); dirty = false;
    }

    // Copies an archive stored under the key without a world id, but only if it was written after the world was created.
    private static void migrateOwnedLegacyArchive(String key, Path destination) {
        // Expects keys shaped like "singleplayer:<root>|id:<uuid>|dimension:<dim>". Server keys,
        // keys without an id, and worlds that already have a destination archive are skipped, so
        // an existing archive is never overwritten.
        int idStart = key.indexOf("|id:"), dimensionStart = key.indexOf("|dimension:");
        if (!key.startsWith("singleplayer:") || idStart < 0 || dimensionStart < idStart || Files.exists(destination)) return;
        String root = key.substring("singleplayer:".length(), idStart);
        // Drops the id segment: "singleplayer:/w|id:abc|dimension:minecraft:overworld" gives root
        // "/w" and legacy key "singleplayer:/w|dimension:minecraft:overworld".
        String legacyKey = key.substring(0, idStart) + key.substring(dimensionStart);
        Path legacy = destination.getParent().resolve(sha256(legacyKey) + ".iatlas");
        if (!Files.isRegularFile(legacy)) return;
        try {
            Path rootPath = Path.of(root);
            long worldCreated = Files.readAttributes(rootPath, BasicFileAttributes.class).creationTime().toMillis();
            long archiveWritten = Files.getLastModifiedTime(legacy).toMillis();
            // An archive last modified before the world folder was created belongs to an earlier
            // world at the same path, so it is left alone.
            if (archiveWritten < worldCreated) return;
            Files.createDirectories(destination.getParent());
            // COPY_ATTRIBUTES keeps the legacy modification time. Any I/O failure lands in the
            // catch, is logged, and leaves loading to proceed normally.
            Files.copy(legacy, destination, StandardCopyOption.COPY_ATTRIBUTES);
            LOGGER.info("Migrated atlas waypoints for existing world {}", rootPath);
        } catch (Exception exception) {
            LOGGER.warn("Could not verify or migrate legacy atlas archive {}", legacy, exception);
        }
    }

    /**
     * The End is fixed to surface mode and the Nether to underground mode. Other dimensions are
     * judged from sampled surface heights, sky visibility and sky light, and smoothed over several
     * ticks.
     */
    private void updateVerticalMode(Minecraft minecraft) {
        ClientLevel level = minecraft.level;
        if (level == null || minecraft.player == null) return;
        boolean levelChanged = level != verticalModeLevel;
        if (level.dimension() == Level.END) {
            boolean changed = underground || levelChanged || !verticalModeKnown;
            underground = false; verticalModeKnown = true; verticalModeLevel = level;
            undergroundEnterTicks = 0; undergroundExitTicks = UNDERGROUND_EXIT_TICKS;
            // Can be Integer.MIN_VALUE when the player's own chunk is not loaded.
            playerSurfaceY = loadedSurfaceHeight(level, Mth.floor(minecraft.player.getX()),
                    Mth.floor(minecraft.player.getZ()));
            if (changed) LOGGER.info(
                    "UAV Reconnaissance vertical mode fixed to surface in the End");
            return;
        }
        if (level.dimension() == Level.NETHER) {
            boolean changed = !underground || levelChanged || !verticalModeKnown;
            underground = true; verticalModeKnown = true; verticalModeLevel = level;
            undergroundEnterTicks = UNDERGROUND_ENTER_TICKS; undergroundExitTicks = 0;
            // In the Nether the player's own Y stands in for the surface height.
            playerSurfaceY = Mth.floor(minecraft.player.getY());
            if (changed) LOGGER.info(
                    "UAV Reconnaissance vertical mode fixed to Nether cavern slice");
            return;
        }

        int playerBlockX = (int) Math.floor(minecraft.player.getX());
        int playerBlockY = (int) Math.floor(minecraft.player.getY());
        int playerBlockZ = (int) Math.floor(minecraft.player.getZ());
        int validSampleCount = 0;
        int coveredSampleCount = 0;
        // Holds only the valid samples, packed at the front; unloaded columns are skipped.
        int[] neighborhoodSurfaces = new int[25];
        for (int offsetZ = -UNDERGROUND_SAMPLE_RADIUS; offsetZ <= UNDERGROUND_SAMPLE_RADIUS;
                offsetZ += UNDERGROUND_SAMPLE_STEP) {
            for (int offsetX = -UNDERGROUND_SAMPLE_RADIUS; offsetX <= UNDERGROUND_SAMPLE_RADIUS;
                    offsetX += UNDERGROUND_SAMPLE_STEP) {
                int loadedSurface = loadedSurfaceHeight(level, playerBlockX + offsetX, playerBlockZ + offsetZ);
                if (loadedSurface == Integer.MIN_VALUE) continue;
                neighborhoodSurfaces[validSampleCount++] = loadedSurface;
                // A column counts as roofed when its surface is at least 8 blocks above the
                // player's feet.
                if (loadedSurface - playerBlockY >= UNDERGROUND_MINIMUM_DEPTH) coveredSampleCount++;
            }
        }
        // With no loaded samples, only ceiling dimensions are forced underground. Otherwise the
        // previous mode and playerSurfaceY stay unchanged, and the mode is not marked known.
        if (validSampleCount == 0) {
            if (level.dimensionType().hasCeiling()) {
                underground = true; verticalModeKnown = true; verticalModeLevel = level;
            }
            return;
        }
        Arrays.sort(neighborhoodSurfaces, 0, validSampleCount);
        // Median of the valid samples, taking the upper middle for even counts: sorted [60, 62,
        // 70, 75] picks index 2, which is 70.
        int neighborhoodSurface = neighborhoodSurfaces[validSampleCount / 2];
        int centerSurface = loadedSurfaceHeight(level, playerBlockX, playerBlockZ);
        int chunkX = Math.floorDiv(playerBlockX, 16), chunkZ = Math.floorDiv(playerBlockZ, 16);
        // worldSurface and centerSurface feed only the log message below; the decision uses the
        // neighborhood median.
        int worldSurface = neighborhoodSurface;
        if (level.getChunkSource().hasChunk(chunkX, chunkZ)) {
            LevelChunk chunk = level.getChunk(chunkX, chunkZ);
            worldSurface = chunk.getHeight(Heightmap.Types.WORLD_SURFACE,
                    Math.floorMod(playerBlockX, 16), Math.floorMod(playerBlockZ, 16)) - 1;
        }
        if (centerSurface == Integer.MIN_VALUE) centerSurface = neighborhoodSurface;

        BlockPos eyePos = BlockPos.containing(minecraft.player.getX(), minecraft.player.getEyeY(),
                minecraft.player.getZ());
        boolean skyAccessible = level.canSeeSky(eyePos);
        int skyLight = level.getBrightness(LightLayer.SKY, eyePos);
        int depthBelowSurface = neighborhoodSurface - playerBlockY;
        // Integer percentage: 15 roofed of 25 valid gives exactly 60, which meets the threshold.
        int roofCoveragePercent = coveredSampleCount * 100 / validSampleCount;
        // Outside ceiling dimensions, all four tests must hold: at least 8 blocks below the
        // median, at least 60% roofed, no sky view from the eyes and sky light at most 4.
        boolean resolvedUnderground = level.dimensionType().hasCeiling() || (depthBelowSurface
                >= UNDERGROUND_MINIMUM_DEPTH && roofCoveragePercent >= UNDERGROUND_MINIMUM_ROOF_COVERAGE_PERCENT
                && !skyAccessible && skyLight <= UNDERGROUND_MAXIMUM_SKY_LIGHT);
        boolean previousVerticalMode = underground;
        // The mode only flips after the candidate has held for several consecutive ticks.
        if (levelChanged || !verticalModeKnown) {
            underground = resolvedUnderground;
            undergroundEnterTicks = resolvedUnderground ? UNDERGROUND_ENTER_TICKS : 0;
            undergroundExitTicks = resolvedUnderground ? 0 : UNDERGROUND_EXIT_TICKS;
        } else if (level.dimensionType().hasCeiling()) {
            underground = true;
            undergroundEnterTicks = UNDERGROUND_ENTER_TICKS;
            undergroundExitTicks = 0;
        } else if (resolvedUnderground) {
            undergroundExitTicks = 0;
            undergroundEnterTicks = Math.min(UNDERGROUND_ENTER_TICKS, undergroundEnterTicks + 1);
            if (undergroundEnterTicks >= UNDERGROUND_ENTER_TICKS) underground = true;
        } else {
            undergroundEnterTicks = 0;
            undergroundExitTicks = Math.min(UNDERGROUND_EXIT_TICKS, undergroundExitTicks + 1);
            if (undergroundExitTicks >= UNDERGROUND_EXIT_TICKS) underground = false;
        }
        if (levelChanged || !verticalModeKnown || underground != previousVerticalMode) LOGGER.info(
                "UAV Reconnaissance vertical mode changed to {} (playerY={}, centerSurfaceY={}, neighborhoodSurfaceY={}, worldSurfaceY={}, roofCoverage={}%, skyVisible={}, skyLight={})",
                underground ? "underground" : "surface", playerBlockY, centerSurface, neighborhoodSurface,
                worldSurface, roofCoveragePercent, skyAccessible, skyLight);
        // The median surface is exposed as playerSurfaceY for the renderer to use.
        verticalModeLevel = level; verticalModeKnown = true; playerSurfaceY = neighborhoodSurface;
    }

    /**
     * Returns Integer.MIN_VALUE as a sentinel for columns in unloaded chunks. If the no-leaves
     * heightmap is not above the minimum build height, it falls back to WORLD_SURFACE, which also
     * counts leaves and non-blocking blocks.
     */
    private static int loadedSurfaceHeight(ClientLevel level, int blockX, int blockZ) {
        int chunkX = Math.floorDiv(blockX, 16), chunkZ = Math.floorDiv(blockZ, 16);
        if (!level.getChunkSource().hasChunk(chunkX, chunkZ)) return Integer.MIN_VALUE;
        LevelChunk chunk = level.getChunk(chunkX, chunkZ);
        int canopySurface = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Math.floorMod(blockX, 16), Math.floorMod(blockZ, 16)) - 1;
        if (canopySurface > level.getMinBuildHeight()) return canopySurface;
        return chunk.getHeight(Heightmap.Types.WORLD_SURFACE,
                Math.floorMod(blockX, 16), Math.floorMod(blockZ, 16)) - 1;
    }

    private void resetVerticalMode() {
        verticalModeLevel = null; verticalModeKnown = false; underground = false; playerSurfaceY = 0;
        undergroundEnterTicks = 0; undergroundExitTicks = 0;
    }

    private void discoverLoadedChunks(Minecraft minecraft) {
        ClientLevel level = minecraft.level;
        if (level == null || minecraft.player == null) return;
        // The radius is the larger of render and simulation distance, but at least 2, and
        // chunkLoaded also uses it.
        liveRadius = Math.max(2, Math.max(minecraft.options.renderDistance().get(),
                minecraft.options.simulationDistance().get()));
        ChunkPos center = minecraft.player.chunkPosition();
        Set<Long> candidates = new HashSet<>();
        // Scans a (2r+1) by (2r+1) square, so r = 12 checks 625 chunks every 5 ticks.
        for (int dz = -liveRadius; dz <= liveRadius; dz++) for (int dx = -liveRadius; dx <= liveRadius; dx++) {
            int x = center.x + dx, z = center.z + dz;
            if (level.getChunkSource().hasChunk(x, z)) candidates.add(ChunkSnapshot.key(x, z));
        }
        // Replacing the whole set drops chunks that have left the radius, even if no unload event
        // arrived for them.
        liveChunks.clear();
        liveChunks.addAll(candidates);
    }

    private void save() {
        // Nothing is written without changes or before a world is active.
        if (!dirty || activeArchive == null) return;
        // Waypoints are passed as an immutable snapshot so the asynchronous writer is unaffected
        // by later list edits; the map field is always empty here.
        MapArchive.saveAsync(activeArchive, new MapArchive.ArchiveData(Map.of(), List.copyOf(waypoints)));
        // Cleared once the write is scheduled, not when it finishes.
        dirty = false;
    }

    /**
     * Singleplayer worlds are keyed by folder path plus stored id, servers by address, and
     * anything else by "unknown-server". The dimension is appended so each dimension has its own
     * archive.
     */
    private static String worldKey(Minecraft minecraft) {
        String root;
        if (minecraft.hasSingleplayerServer() && minecraft.getSingleplayerServer() != null) {
            Path worldRoot = minecraft.getSingleplayerServer().getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize();
            root = singleplayerIdentity(worldRoot);
        } else {
            ServerData server = minecraft.getCurrentServer();
            root = server == null ? "unknown-server" : "server:" + server.ip;
        }
        return root + "|dimension:" + minecraft.level.dimension().location();
    }

    private static String singleplayerIdentity(Path worldRoot) {
        // The id file lives inside the world's data folder, so it moves with the world folder.
        Path identityFile = worldRoot.resolve("data").resolve("isometricatlas-world-id.txt");
        try {
            if (Files.isRegularFile(identityFile)) {
                String stored = Files.readString(identityFile, StandardCharsets.UTF_8).strip();
                // Validation only; malformed contents throw and fall through to the catch.
                UUID.fromString(stored);
                return "singleplayer:" + worldRoot + "|id:" + stored;
            }
            String generated = UUID.randomUUID().toString();
            Files.createDirectories(identityFile.getParent());
            Files.writeString(identityFile, generated, StandardCharsets.UTF_8);
            return "singleplayer:" + worldRoot + "|id:" + generated;
        } catch (Exception exception) {
            LOGGER.warn("Could not establish a unique atlas identity for {}", worldRoot, exception);
            // Without an id, the key has the legacy shape, so migrateOwnedLegacyArchive skips it.
            return "singleplayer:" + worldRoot;
        }
    }

    private static String sha256(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder result = new StringBuilder();
            // Formats each byte as two lowercase hex digits, with negative bytes shown unsigned,
            // for 64 characters in total.
            for (byte item : digest) result.append(String.format("%02x", item));
            return result.toString();
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException("SHA-256 is unavailable", exception);
        }
    }
}
