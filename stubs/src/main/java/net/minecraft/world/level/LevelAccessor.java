// Stand-in for Minecraft's net.minecraft.world.level.LevelAccessor.
package net.minecraft.world.level;

import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;

/** A world that can be read and changed. */
public interface LevelAccessor extends LevelReader {
    Difficulty getDifficulty();

    RandomSource getRandom();
}
