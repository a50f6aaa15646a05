// Stand-in for Minecraft's net.minecraft.world.level.dimension.DimensionType.
package net.minecraft.world.level.dimension;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The shape of a dimension: build height, sky and ceiling, and (stand-in) its plain flat ground: bedrock at the
 * bottom, a filler up to {@link #GROUND_TOP} with a top block there; the nether also has a bedrock roof.
 */
public final class DimensionType {
    public static final int GROUND_TOP = 64;

    private final int minY;
    private final int height;
    private final boolean hasCeiling;
    private final boolean hasSkyLight;
    private final String filler;
    private final String top;
    private final ResourceKey<Biome> defaultBiome;
    private BlockState[] layers;

    private DimensionType(int minY, int height, boolean hasCeiling, boolean hasSkyLight, String filler,
                          String top, ResourceKey<Biome> defaultBiome) {
        this.minY = minY;
        this.height = height;
        this.hasCeiling = hasCeiling;
        this.hasSkyLight = hasSkyLight;
        this.filler = filler;
        this.top = top;
        this.defaultBiome = defaultBiome;
    }

    public static DimensionType of(ResourceKey<Level> dimension) {
        if (dimension == Level.NETHER) {
            return new DimensionType(0, 256, true, false, "netherrack", "netherrack", Biomes.NETHER_WASTES);
        }
        if (dimension == Level.END) {
            return new DimensionType(0, 256, false, false, "end_stone", "end_stone", Biomes.THE_END);
        }
        return new DimensionType(-64, 384, false, true, "dirt", "grass_block", Biomes.PLAINS);
    }

    public int minY() {
        return minY;
    }

    public int height() {
        return height;
    }

    public boolean hasCeiling() {
        return hasCeiling;
    }

    public boolean hasSkyLight() {
        return hasSkyLight;
    }

    public ResourceKey<Biome> defaultBiome() {
        return defaultBiome;
    }

    /** The highest y the flat generation puts a block at. */
    public int generatedTop() {
        return hasCeiling ? 127 : GROUND_TOP;
    }

    /** The block the flat generation puts at height y (the same in every column). */
    public BlockState generatedAt(int y) {
        BlockState[] layers = this.layers;
        if (layers == null) {
            layers = new BlockState[height];
            for (int i = 0; i < height; i++) {
                layers[i] = layerAt(minY + i);
            }
            this.layers = layers;
        }
        return y < minY || y >= minY + height ? Blocks.AIR.defaultBlockState() : layers[y - minY];
    }

    private BlockState layerAt(int y) {
        if (y == minY || (hasCeiling && y == 127)) {
            return Blocks.BEDROCK.defaultBlockState();
        }
        if (y < minY || y > GROUND_TOP) {
            return Blocks.AIR.defaultBlockState();
        }
        if (y == GROUND_TOP) {
            return Blocks.byName(top).defaultBlockState();
        }
        if (y >= GROUND_TOP - 3 || filler.equals("netherrack") || filler.equals("end_stone")) {
            return Blocks.byName(filler).defaultBlockState();
        }
        return Blocks.STONE.defaultBlockState();
    }
}
