// Stand-in for Minecraft's net.minecraft.world.DifficultyInstance.
package net.minecraft.world;

/** The local difficulty at a place. */
public class DifficultyInstance {
}
