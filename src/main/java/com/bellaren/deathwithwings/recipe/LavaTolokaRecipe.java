/*
 * Turns a fixed 3x3 pattern into a lava toloka: seven fire-resistance potions surround a toloka in
 * the centre, with a totem of undying below it. matches checks the exact layout, and assemble
 * copies the toloka's custom data onto the result. getRemainingItems hands back one glass bottle
 * per potion slot, so the flat slot indices it uses must stay in step with the pattern in matches.
 */
package com.bellaren.deathwithwings.recipe;

import com.bellaren.deathwithwings.item.ModItems;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public class LavaTolokaRecipe extends CustomRecipe {
    public LavaTolokaRecipe(CraftingBookCategory type) {
        super(type);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.width() != 3 || input.height() != 3) {
            return false;
        }

        // Flat row-major slots of the 3x3 grid, converted to column x = index % 3 and row y =
        // index / 3; for example 5 gives (2, 1), the middle-right cell. Slots 4 and 7 are left out
        // because they hold the toloka and the totem.
        int[] requiredPositions = new int[] {0, 1, 2, 3, 5, 6, 8};
        for (int index : requiredPositions) {
            if (!isNormalFireResistancePotion(input.getItem(index % 3, index / 3))) {
                return false;
            }
        }

        return input.getItem(1, 1).is(ModItems.TOLOKA.get())
                && input.getItem(1, 2).is(Items.TOTEM_OF_UNDYING);
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider provider) {
        ItemStack result = new ItemStack(ModItems.LAVA_TOLOKA.get());
        ItemStack toloka = input.getItem(1, 1);
        // Only the custom data component is copied; any other components on the toloka are not
        // carried over.
        if (toloka.has(DataComponents.CUSTOM_DATA)) {
            result.set(DataComponents.CUSTOM_DATA, toloka.get(DataComponents.CUSTOM_DATA));
        }
        return result;
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        NonNullList<ItemStack> remainingItems = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        // These are the same seven slots as in matches, and the flat indices line up with the grid
        // only because matches required a 3x3 input. The toloka and totem slots stay empty, so
        // both are consumed.
        for (int index : new int[] {0, 1, 2, 3, 5, 6, 8}) {
            remainingItems.set(index, new ItemStack(Items.GLASS_BOTTLE));
        }
        return remainingItems;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width >= 3 && height >= 3;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipeSerializers.LAVA_TOLOKA.get();
    }

    private static boolean isNormalFireResistancePotion(ItemStack stack) {
        if (!stack.is(Items.POTION)) {
            return false;
        }

        PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
        // Only stacks whose potion holder is exactly Potions.FIRE_RESISTANCE pass; a potion item
        // without potion contents fails.
        return contents != null && contents.is(Potions.FIRE_RESISTANCE);
    }
}
