// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistries.
package net.minecraftforge.registries;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;

/**
 * Only five registries are defined here, whereas Forge's class holds one for each registry it
 * wraps.
 */
public final class ForgeRegistries {
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = ForgeRegistry.forKey(Registries.SOUND_EVENT);
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = ForgeRegistry.forKey(Registries.PARTICLE_TYPE);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = ForgeRegistry.forKey(Registries.ENTITY_TYPE);
    /** Items entered here also go into the vanilla id map of Items. */
    public static final IForgeRegistry<Item> ITEMS = ForgeRegistry.forKey(Registries.ITEM, Items::register);
    public static final IForgeRegistry<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            ForgeRegistry.forKey(Registries.RECIPE_SERIALIZER);

    private ForgeRegistries() {
    }
}
