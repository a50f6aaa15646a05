// Stand-in for Forge's net.minecraftforge.registries.IForgeRegistry.
package net.minecraftforge.registries;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Iterable registry read by key; Forge's real interface also has registration and reverse-lookup
 * methods.
 */
public interface IForgeRegistry<V> extends Iterable<V> {
    @Nullable
    V getValue(ResourceLocation key);
}
