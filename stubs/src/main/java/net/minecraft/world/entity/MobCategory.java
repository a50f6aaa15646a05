// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory.
package net.minecraft.world.entity;

/**
 * Only three of Minecraft's categories, with no friendly or persistent flags.
 */
public enum MobCategory {
    MONSTER(70, 128),
    CREATURE(10, 128),
    MISC(-1, 128);

    private final int max;
    private final int despawnDistance;

    MobCategory(int max, int despawnDistance) {
        this.max = max;
        this.despawnDistance = despawnDistance;
    }

    public int getMaxInstancesPerChunk() {
        return this.max;
    }

    public int getDespawnDistance() {
        return this.despawnDistance;
    }
}
