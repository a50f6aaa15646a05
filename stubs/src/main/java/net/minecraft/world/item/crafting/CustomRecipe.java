// Stand-in for Minecraft's net.minecraft.world.item.crafting.CustomRecipe.
package net.minecraft.world.item.crafting;

/** A crafting recipe written in code (its file only names its serializer and category). */
public abstract class CustomRecipe implements CraftingRecipe {
    public CustomRecipe(CraftingBookCategory category) {
    }
}
