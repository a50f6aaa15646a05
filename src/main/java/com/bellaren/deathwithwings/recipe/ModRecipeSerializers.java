/*
 * Registers the serializers for three code-defined crafting recipes under the "deathwithwings"
 * namespace. Each serializer is a SimpleCraftingRecipeSerializer built from the recipe's
 * constructor, and it only stores the crafting book category. RECIPE_SERIALIZERS must be
 * registered on the mod event bus before these entries exist. The recipes' getSerializer calls
 * get() on these entries.
 */
package com.bellaren.deathwithwings.recipe;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModRecipeSerializers {
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "deathwithwings");

    /**
     * The resulting id "deathwithwings:bellaren" is the recipe type a data recipe must name to use
     * BellarenRecipe.
     */
    public static final RegistryObject<RecipeSerializer<BellarenRecipe>> BELLAREN =
            RECIPE_SERIALIZERS.register("bellaren",
                    () -> new SimpleCraftingRecipeSerializer<>(BellarenRecipe::new));

    public static final RegistryObject<RecipeSerializer<LavaTolokaRecipe>> LAVA_TOLOKA =
            RECIPE_SERIALIZERS.register("lava_toloka",
                    () -> new SimpleCraftingRecipeSerializer<>(LavaTolokaRecipe::new));

    public static final RegistryObject<RecipeSerializer<RemoteControlHelmetRecipe>> REMOTE_CONTROL_HELMET =
            RECIPE_SERIALIZERS.register("remote_control_helmet",
                    () -> new SimpleCraftingRecipeSerializer<>(RemoteControlHelmetRecipe::new));

    /**
     * Holds static registrations only, so it is never instantiated.
     */
    private ModRecipeSerializers() {
    }
}
