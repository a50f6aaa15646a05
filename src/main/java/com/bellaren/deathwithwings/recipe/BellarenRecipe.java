/*
 * Defines a crafting recipe whose pattern is checked in code rather than read from data. The grid
 * must be exactly 3 by 3: totems of undying across the top row and on both sides of the middle
 * row, an undamaged trident in the center, and enchanted golden apples across the bottom row. A
 * match yields one BELLAREN item, and the recipe's serializer comes from ModRecipeSerializers.
 */
package com.bellaren.deathwithwings.recipe;

import com.bellaren.deathwithwings.item.ModItems;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public class BellarenRecipe extends CustomRecipe {
    public BellarenRecipe(CraftingBookCategory type) {
        super(type);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // Rejecting any other size first keeps every getItem call below inside a 3 by 3 layout.
        if (input.width() != 3 || input.height() != 3) {
            return false;
        }

        return isTotem(input.getItem(0, 0))
                && isTotem(input.getItem(1, 0))
                && isTotem(input.getItem(2, 0))
                && isTotem(input.getItem(0, 1))
                && isFullDurabilityTrident(input.getItem(1, 1))
                && isTotem(input.getItem(2, 1))
                && isEnchantedGoldenApple(input.getItem(0, 2))
                && isEnchantedGoldenApple(input.getItem(1, 2))
                && isEnchantedGoldenApple(input.getItem(2, 2));
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider provider) {
        // The input is ignored, so the result is always a single fresh item and nothing is carried
        // over from the ingredients.
        return new ItemStack(ModItems.BELLAREN.get());
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Any grid smaller than 3 by 3, such as the 2 by 2 inventory grid, cannot hold this
        // recipe.
        return width >= 3 && height >= 3;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipeSerializers.BELLAREN.get();
    }

    private static boolean isTotem(ItemStack stack) {
        return stack.is(Items.TOTEM_OF_UNDYING);
    }

    private static boolean isEnchantedGoldenApple(ItemStack stack) {
        return stack.is(Items.ENCHANTED_GOLDEN_APPLE);
    }

    private static boolean isFullDurabilityTrident(ItemStack stack) {
        // A damage value of 0 means full durability, so a trident with damage 1 fails the check.
        return stack.is(Items.TRIDENT) && stack.isDamageableItem() && stack.getDamageValue() == 0;
    }

}
