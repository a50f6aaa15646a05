// Stand-in for Minecraft's net.minecraft.world.item.Items.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.alchemy.PotionContents;

/**
 * The vanilla items the mod names, and the plain id map every item is registered in (vanilla ones here, the
 * mod's through ForgeRegistries.ITEMS, which calls {@link #register(ResourceLocation, Item)}).
 */
public final class Items {
    private static final Map<ResourceLocation, Item> BY_ID = new LinkedHashMap<>();
    private static final Map<Item, ResourceLocation> KEYS = new IdentityHashMap<>();

    public static final Item AIR = vanilla("air", new Item(new Item.Properties()));
    public static final Item TOTEM_OF_UNDYING = vanilla("totem_of_undying",
            new Item(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
    /**
     * Only rarity and durability here; Minecraft's trident also carries attack attributes and tool
     * properties.
     */
    public static final Item TRIDENT = vanilla("trident",
            new Item(new Item.Properties().rarity(Rarity.EPIC).durability(250)));
    /**
     * The food carries no effects here, unlike Minecraft's, which gives regeneration, absorption,
     * resistance and fire resistance.
     */
    public static final Item ENCHANTED_GOLDEN_APPLE = vanilla("enchanted_golden_apple",
            new Item(new Item.Properties().rarity(Rarity.EPIC).component(DataComponents.FOOD,
                    new net.minecraft.world.food.FoodProperties.Builder().nutrition(4).saturationModifier(1.2F).alwaysEdible().build())));
    public static final Item POTION = vanilla("potion", new Item(new Item.Properties().stacksTo(1)
            .component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY)));
    public static final Item GLASS_BOTTLE = vanilla("glass_bottle", new Item(new Item.Properties()));
    public static final Item LEATHER_HELMET = helmet("leather_helmet", ArmorMaterials.LEATHER, 5);
    public static final Item CHAINMAIL_HELMET = helmet("chainmail_helmet", ArmorMaterials.CHAIN, 15);
    public static final Item IRON_HELMET = helmet("iron_helmet", ArmorMaterials.IRON, 15);
    public static final Item GOLDEN_HELMET = helmet("golden_helmet", ArmorMaterials.GOLD, 7);
    public static final Item DIAMOND_HELMET = helmet("diamond_helmet", ArmorMaterials.DIAMOND, 33);
    public static final Item NETHERITE_HELMET = vanilla("netherite_helmet", new ArmorItem(ArmorMaterials.NETHERITE,
            ArmorItem.Type.HELMET, new Item.Properties().durability(ArmorItem.Type.HELMET.getDurability(37))
                    .fireResistant()));
    public static final Item TURTLE_HELMET = helmet("turtle_helmet", ArmorMaterials.TURTLE, 25);

    private Items() {
    }

    private static Item helmet(String path, net.minecraft.core.Holder<ArmorMaterial> material, int multiplier) {
        return vanilla(path, new ArmorItem(material, ArmorItem.Type.HELMET,
                new Item.Properties().durability(ArmorItem.Type.HELMET.getDurability(multiplier))));
    }

    private static Item vanilla(String path, Item item) {
        return register(ResourceLocation.withDefaultNamespace(path), item);
    }

    /** Enters an item under its id (the host's registry filling). */
    public static synchronized <T extends Item> T register(ResourceLocation id, T item) {
        Item previous = BY_ID.get(id);
        if (previous != null && previous != item) {
            throw new IllegalStateException("Duplicate item id " + id);
        }
        BY_ID.put(id, item);
        KEYS.put(item, id);
        return item;
    }

    @Nullable
    public static synchronized ResourceLocation getKey(Item item) {
        // An item never registered gives null here; Minecraft's item registry gives minecraft:air
        // instead.
        return KEYS.get(item);
    }

    /** The item registered under {@code id}, or {@link #AIR}. */
    public static synchronized Item byId(ResourceLocation id) {
        return BY_ID.getOrDefault(id, AIR);
    }

    public static synchronized boolean contains(ResourceLocation id) {
        return BY_ID.containsKey(id);
    }
}
