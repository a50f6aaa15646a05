// Stand-in for Minecraft's net.minecraft.world.level.LevelReader.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

/** A readable world. */
public interface LevelReader extends BlockGetter {
    Holder<Biome> getBiome(BlockPos pos);
}
