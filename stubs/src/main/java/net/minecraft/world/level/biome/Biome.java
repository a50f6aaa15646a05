// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome.
package net.minecraft.world.level.biome;

/** A biome; the stand-in only tells them apart by key and tags. */
public final class Biome {
}
