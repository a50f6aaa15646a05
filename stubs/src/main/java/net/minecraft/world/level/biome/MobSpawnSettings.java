// Stand-in for Minecraft's net.minecraft.world.level.biome.MobSpawnSettings.
package net.minecraft.world.level.biome;

import net.minecraft.world.entity.EntityType;

public class MobSpawnSettings {
    /** One weighted spawn entry: a type and a group size range. */
    public static class SpawnerData {
        public final EntityType<?> type;
        /**
         * The game holds the weight as a Weight read through getWeight(), not as an int.
         */
        public final int weight;
        public final int minCount;
        public final int maxCount;

        public SpawnerData(EntityType<?> type, int weight, int minCount, int maxCount) {
            this.type = type;
            this.weight = weight;
            this.minCount = minCount;
            this.maxCount = maxCount;
        }

        @Override
        public String toString() {
            return "SpawnerData{" + type + ", weight " + weight + ", " + minCount + "-" + maxCount + "}";
        }
    }
}
