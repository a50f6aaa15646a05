// Stand-in for Minecraft's net.minecraft.world.item.crafting.Recipe.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A recipe: matches an input and makes a result. */
public interface Recipe<T extends RecipeInput> {
    boolean matches(T input, Level level);

    ItemStack assemble(T input, HolderLookup.Provider registries);

    boolean canCraftInDimensions(int width, int height);

    /** What stays in each slot after crafting (the item's container, e.g. nothing). */
    default NonNullList<ItemStack> getRemainingItems(T input) {
        return NonNullList.withSize(input.size(), ItemStack.EMPTY);
    }

    RecipeSerializer<?> getSerializer();

    RecipeType<?> getType();
}
