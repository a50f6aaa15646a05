// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkSource.
package net.minecraft.world.level.chunk;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;

/**
 * The chunks of a level: block data made on demand (flat ground plus changes), possibly shared with another level
 * of the same dimension, and which chunks count as loaded for this level (Forge's ChunkEvent.Load/Unload follow).
 */
public class ChunkSource {
    private final Level level;
    private final Map<ChunkPos, LevelChunk> chunks;
    private final Set<ChunkPos> loaded = new HashSet<>();
    @Nullable
    private final ChunkSource shared;

    public ChunkSource(Level level, @Nullable ChunkSource shareDataWith) {
        this.level = level;
        this.shared = shareDataWith;
        this.chunks = shareDataWith == null ? new HashMap<>() : shareDataWith.chunks;
    }

    /** For a level showing another's blocks (the client twin): its loaded chunks become the other's. */
    public void mirrorShared() {
        if (shared != null) {
            updateLoaded(new HashSet<>(shared.loaded));
        }
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return loaded.contains(new ChunkPos(chunkX, chunkZ));
    }

    /** The chunk's data, made if needed, whether loaded or not. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        synchronized (chunks) {
            return chunks.computeIfAbsent(new ChunkPos(chunkX, chunkZ), pos -> new LevelChunk(pos, level.dimensionType()));
        }
    }

    /** Makes exactly {@code wanted} the loaded chunks, posting unload and load events for the changes. */
    public void updateLoaded(Collection<ChunkPos> wanted) {
        Set<ChunkPos> next = wanted instanceof Set<ChunkPos> set ? set : new HashSet<>(wanted);
        if (next.equals(loaded)) {
            return;
        }
        for (ChunkPos pos : new java.util.ArrayList<>(loaded)) {
            if (!next.contains(pos)) {
                loaded.remove(pos);
                MinecraftForge.EVENT_BUS.post(new ChunkEvent.Unload(getChunk(pos.x, pos.z), level));
            }
        }
        for (ChunkPos pos : next) {
            if (loaded.add(pos)) {
                MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(getChunk(pos.x, pos.z), level));
            }
        }
    }
}
