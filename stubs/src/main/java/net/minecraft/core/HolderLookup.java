// Stand-in for Minecraft's net.minecraft.core.HolderLookup.
package net.minecraft.core;

public interface HolderLookup<T> {
    /** What save/load and recipe code is handed to look registries up; the stand-in's is a RegistryAccess. */
    interface Provider {
    }
}
