// Stand-in for Minecraft's net.minecraft.world.level.biome.Biomes.
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;

/** Biome keys, and the stand-in's biome registry whose holders carry the biome tags the mod asks about. */
public final class Biomes {
    /**
     * The game's Biomes only declares keys, and its biomes and their tags come from a registry
     * built from data, while this stub registers a blank Biome and binds the tags itself.
     */
    private static final Registry<Biome> REGISTRY = new Registry<>(Registries.BIOME);

    public static final ResourceKey<Biome> PLAINS = register("plains");
    public static final ResourceKey<Biome> SUNFLOWER_PLAINS = register("sunflower_plains");
    public static final ResourceKey<Biome> SNOWY_PLAINS = register("snowy_plains");
    public static final ResourceKey<Biome> MEADOW = register("meadow");
    public static final ResourceKey<Biome> FOREST = register("forest", BiomeTags.IS_FOREST);
    public static final ResourceKey<Biome> BIRCH_FOREST = register("birch_forest", BiomeTags.IS_FOREST);
    public static final ResourceKey<Biome> DARK_FOREST = register("dark_forest", BiomeTags.IS_FOREST);
    public static final ResourceKey<Biome> TAIGA = register("taiga", BiomeTags.IS_TAIGA);
    public static final ResourceKey<Biome> SNOWY_TAIGA = register("snowy_taiga", BiomeTags.IS_TAIGA);
    public static final ResourceKey<Biome> DESERT = register("desert");
    public static final ResourceKey<Biome> OCEAN = register("ocean");
    public static final ResourceKey<Biome> NETHER_WASTES = register("nether_wastes");
    public static final ResourceKey<Biome> THE_END = register("the_end");

    private Biomes() {
    }

    @SafeVarargs
    private static ResourceKey<Biome> register(String name, TagKey<Biome>... tags) {
        Holder.Reference<Biome> holder = REGISTRY.register(ResourceLocation.withDefaultNamespace(name), new Biome());
        holder.bindTags(List.of(tags));
        return holder.key();
    }

    public static Registry<Biome> registry() {
        return REGISTRY;
    }

    /** The registered holder of a biome key. */
    public static Holder<Biome> holder(ResourceKey<Biome> key) {
        return REGISTRY.getHolderOrThrow(key);
    }
}
