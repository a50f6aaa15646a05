// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeSerializer.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

/** Reads a recipe of one kind from its data file (the file's "type" names the serializer). */
public interface RecipeSerializer<T extends Recipe<?>> {
    T fromJson(JsonObject json);
}
