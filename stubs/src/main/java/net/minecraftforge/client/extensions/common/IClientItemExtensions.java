// Stand-in for Forge's net.minecraftforge.client.extensions.common.IClientItemExtensions.
package net.minecraftforge.client.extensions.common;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Client-side extras an item hands in through Item.initializeClient (its custom renderer). */
public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {
    };

    /** The renderer that draws this item, or null for the plain item model. */
    @Nullable
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        // Null here; Forge returns the built-in item renderer.
        return null;
    }

    static IClientItemExtensions of(Item item) {
        return item.clientExtensions();
    }

    static IClientItemExtensions of(ItemStack stack) {
        return of(stack.getItem());
    }
}
