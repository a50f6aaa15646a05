// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

/** A chunk: the dimension's flat ground, the blocks set over it, and a biome per column. */
public class LevelChunk extends ChunkAccess {
    private final DimensionType dimensionType;
    private final Map<Integer, BlockState> changed = new HashMap<>();
    private final int[] highestChanged = new int[256];
    private final ResourceKey<?>[] biomes = new ResourceKey<?>[256];

    public LevelChunk(ChunkPos pos, DimensionType dimensionType) {
        super(pos);
        this.dimensionType = dimensionType;
        java.util.Arrays.fill(highestChanged, Integer.MIN_VALUE);
    }

    private int index(int localX, int y, int localZ) {
        return ((y - dimensionType.minY()) << 8) | (localZ << 4) | localX;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return getBlockState(pos.getX() & 15, pos.getY(), pos.getZ() & 15);
    }

    public BlockState getBlockState(int localX, int y, int localZ) {
        if (y < dimensionType.minY() || y >= dimensionType.minY() + dimensionType.height()) {
            return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        }
        if (y > highestChanged[(localZ << 4) | localX]) {
            return dimensionType.generatedAt(y);
        }
        BlockState state;
        synchronized (this) {
            state = changed.get(index(localX, y, localZ));
        }
        return state != null ? state : dimensionType.generatedAt(y);
    }

    /** Sets a block; returns whether it changed. */
    public synchronized boolean setBlockState(BlockPos pos, BlockState state) {
        // The game's setBlockState also takes a moving flag and returns the previous state, or
        // null if nothing changed, rather than a boolean.
        int localX = pos.getX() & 15;
        int localZ = pos.getZ() & 15;
        int y = pos.getY();
        if (getBlockState(localX, y, localZ) == state) {
            return false;
        }
        int column = (localZ << 4) | localX;
        if (dimensionType.generatedAt(y) == state) {
            changed.remove(index(localX, y, localZ));
        } else {
            changed.put(index(localX, y, localZ), state);
            highestChanged[column] = Math.max(highestChanged[column], y);
        }
        return true;
    }

    @Override
    public synchronized int getHeight(Heightmap.Types type, int localX, int localZ) {
        localX &= 15;
        localZ &= 15;
        // The game reads a stored heightmap, while this scans the column downward on each call.
        int top = Math.max(highestChanged[(localZ << 4) | localX], dimensionType.generatedTop());
        for (int y = top; y >= dimensionType.minY(); y--) {
            if (type.isOpaque(getBlockState(localX, y, localZ))) {
                return y + 1;
            }
        }
        return dimensionType.minY();
    }

    @SuppressWarnings("unchecked")
    public Holder<Biome> getBiome(int x, int z) {
        // Biomes are kept per column here, with no height, while the game keeps them per 4x4x4
        // cell.
        ResourceKey<Biome> key = (ResourceKey<Biome>) biomes[((z & 15) << 4) | (x & 15)];
        return Biomes.holder(key != null ? key : dimensionType.defaultBiome());
    }

    public void setBiome(int x, int z, ResourceKey<Biome> biome) {
        biomes[((z & 15) << 4) | (x & 15)] = biome;
    }
}
