// Stand-in for Minecraft's net.minecraft.world.item.alchemy.Potion.
package net.minecraft.world.item.alchemy;

/** A kind of potion, by name. */
public record Potion(String name) {
}
