// Stand-in for Minecraft's net.minecraft.world.item.component.DyedItemColor.
package net.minecraft.world.item.component;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

/** The dye colour of a stack (leather-like items). */
public record DyedItemColor(int rgb, boolean showInTooltip) {
    public static int getOrDefault(ItemStack stack, int defaultColor) {
        DyedItemColor color = stack.get(DataComponents.DYED_COLOR);
        return color != null ? 0xFF000000 | (color.rgb() & 0xFFFFFF) : defaultColor;
    }
}
