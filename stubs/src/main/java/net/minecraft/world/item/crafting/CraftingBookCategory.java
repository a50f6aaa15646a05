// Stand-in for Minecraft's net.minecraft.world.item.crafting.CraftingBookCategory.
package net.minecraft.world.item.crafting;

import java.util.Locale;

/** The recipe book tab a crafting recipe shows under (the JSON "category"). */
public enum CraftingBookCategory {
    BUILDING,
    REDSTONE,
    EQUIPMENT,
    MISC;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The category named in a recipe file ("misc" when absent or unknown). */
    public static CraftingBookCategory byName(String name) {
        for (CraftingBookCategory category : values()) {
            if (category.getSerializedName().equals(name)) {
                return category;
            }
        }
        return MISC;
    }
}
