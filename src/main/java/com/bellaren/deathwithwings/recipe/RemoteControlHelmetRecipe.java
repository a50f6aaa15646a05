/*
 * Converts between vanilla helmets and their remote-control counterparts in either direction as a
 * shapeless recipe. To combine, a remote-control visor plus one of seven vanilla helmets yields
 * the matching integrated helmet. To split, an integrated helmet on its own yields a visor as the
 * result, while getRemainingItems leaves the vanilla helmet in the grid. The two private lookup
 * tables are inverses of each other and drive matches, assemble and getRemainingItems alike, so a
 * helmet kind added to one must be added to the other.
 */
package com.bellaren.deathwithwings.recipe;

import com.bellaren.deathwithwings.item.ModItems;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public final class RemoteControlHelmetRecipe extends CustomRecipe {
    public RemoteControlHelmetRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // Each role keeps only the last stack seen; duplicates are rejected by the occupied count
        // below rather than here.
        ItemStack visor = ItemStack.EMPTY;
        ItemStack sourceHelmet = ItemStack.EMPTY;
        ItemStack integratedHelmet = ItemStack.EMPTY;
        int occupied = 0;

        for (int index = 0; index < input.size(); index++) {
            ItemStack stack = input.getItem(index);
            if (stack.isEmpty()) {
                continue;
            }

            occupied++;
            if (stack.is(ModItems.REMOTE_CONTROL_VISOR.get())) {
                visor = stack;
            } else if (integratedToVanilla(stack.getItem()) != null) {
                integratedHelmet = stack;
            } else if (vanillaToIntegrated(stack.getItem()) != null) {
                sourceHelmet = stack;
            } else {
                // Any item other than the visor and the fourteen helmets rules the grid out at
                // once.
                return false;
            }
        }

        // There are exactly two accepted cases. Two visors, two source helmets, or a visor beside
        // an integrated helmet all give occupied == 2 without both visor and sourceHelmet set, so
        // they fail.
        return (occupied == 1 && !integratedHelmet.isEmpty()) || (occupied == 2 && !visor.isEmpty() && !sourceHelmet.isEmpty());
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider provider) {
        // Empty slots and the visor map to null in both tables and are skipped, so the first
        // helmet found picks the direction.
        for (int index = 0; index < input.size(); index++) {
            ItemStack stack = input.getItem(index);
            Item integrated = vanillaToIntegrated(stack.getItem());
            if (integrated != null) {
                // transmuteCopy keeps the helmet's components, such as damage and enchantments, on
                // the new item with a count of 1.
                return stack.transmuteCopy(integrated, 1);
            }
            if (integratedToVanilla(stack.getItem()) != null) {
                return new ItemStack(ModItems.REMOTE_CONTROL_VISOR.get());
            }
        }

        // Reached only when no helmet is present, a case that matches already rules out.
        return ItemStack.EMPTY;
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        NonNullList<ItemStack> remainingItems = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int index = 0; index < input.size(); index++) {
            ItemStack stack = input.getItem(index);
            Item vanilla = integratedToVanilla(stack.getItem());
            if (vanilla != null) {
                // Splitting turns the integrated helmet back into its vanilla form in place. Every
                // other slot stays empty, so the visor and the source helmet are consumed when
                // combining.
                remainingItems.set(index, stack.transmuteCopy(vanilla, 1));
            }
        }
        return remainingItems;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Any grid with at least one slot fits, since a match needs at most two items.
        return width * height >= 1;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipeSerializers.REMOTE_CONTROL_HELMET.get();
    }

    private static Item vanillaToIntegrated(Item item) {
        if (item == Items.LEATHER_HELMET) {
            return ModItems.LEATHER_REMOTE_CONTROL_HELMET.get();
        }
        if (item == Items.CHAINMAIL_HELMET) {
            return ModItems.CHAINMAIL_REMOTE_CONTROL_HELMET.get();
        }
        if (item == Items.IRON_HELMET) {
            return ModItems.IRON_REMOTE_CONTROL_HELMET.get();
        }
        if (item == Items.GOLDEN_HELMET) {
            return ModItems.GOLDEN_REMOTE_CONTROL_HELMET.get();
        }
        if (item == Items.DIAMOND_HELMET) {
            return ModItems.DIAMOND_REMOTE_CONTROL_HELMET.get();
        }
        if (item == Items.NETHERITE_HELMET) {
            return ModItems.NETHERITE_REMOTE_CONTROL_HELMET.get();
        }
        if (item == Items.TURTLE_HELMET) {
            return ModItems.TURTLE_REMOTE_CONTROL_HELMET.get();
        }
        return null;
    }

    private static Item integratedToVanilla(Item item) {
        if (item == ModItems.LEATHER_REMOTE_CONTROL_HELMET.get()) {
            return Items.LEATHER_HELMET;
        }
        if (item == ModItems.CHAINMAIL_REMOTE_CONTROL_HELMET.get()) {
            return Items.CHAINMAIL_HELMET;
        }
        if (item == ModItems.IRON_REMOTE_CONTROL_HELMET.get()) {
            return Items.IRON_HELMET;
        }
        if (item == ModItems.GOLDEN_REMOTE_CONTROL_HELMET.get()) {
            return Items.GOLDEN_HELMET;
        }
        if (item == ModItems.DIAMOND_REMOTE_CONTROL_HELMET.get()) {
            return Items.DIAMOND_HELMET;
        }
        if (item == ModItems.NETHERITE_REMOTE_CONTROL_HELMET.get()) {
            return Items.NETHERITE_HELMET;
        }
        if (item == ModItems.TURTLE_REMOTE_CONTROL_HELMET.get()) {
            return Items.TURTLE_HELMET;
        }
        return null;
    }
}
