// Stand-in for Minecraft's net.minecraft.world.DifficultyInstance.
package net.minecraft.world;

/** The local difficulty at a place. */
public class DifficultyInstance {
    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
    }
}
