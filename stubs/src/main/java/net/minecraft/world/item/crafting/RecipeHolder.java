// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeHolder.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

/** A loaded recipe with the id of its file. */
public record RecipeHolder<T extends Recipe<?>>(ResourceLocation id, T value) {
}
