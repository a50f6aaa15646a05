// Stand-in for Minecraft's net.minecraft.world.item.ArmorMaterials.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.Holder;

/** The armour materials the mod names. */
public final class ArmorMaterials {
    public static final Holder<ArmorMaterial> LEATHER = material("leather", 1, 2, 3, 1, 15, 0.0F, 0.0F);
    public static final Holder<ArmorMaterial> CHAIN = material("chainmail", 1, 4, 5, 2, 12, 0.0F, 0.0F);
    public static final Holder<ArmorMaterial> IRON = material("iron", 2, 5, 6, 2, 9, 0.0F, 0.0F);
    public static final Holder<ArmorMaterial> GOLD = material("gold", 1, 3, 5, 2, 25, 0.0F, 0.0F);
    public static final Holder<ArmorMaterial> DIAMOND = material("diamond", 3, 6, 8, 3, 10, 2.0F, 0.0F);
    public static final Holder<ArmorMaterial> TURTLE = material("turtle", 2, 5, 6, 2, 9, 0.0F, 0.0F);
    public static final Holder<ArmorMaterial> NETHERITE = material("netherite", 3, 6, 8, 3, 15, 3.0F, 0.1F);

    private ArmorMaterials() {
    }

    private static Holder<ArmorMaterial> material(String name, int boots, int leggings, int chestplate, int helmet,
            int enchantmentValue, float toughness, float knockbackResistance) {
        // Materials here carry no body defence, equip sound, repair ingredient or texture layers,
        // unlike Minecraft's. There is also no ARMADILLO material.
        return Holder.direct(new ArmorMaterial(name, Map.of(
                ArmorItem.Type.HELMET, helmet,
                ArmorItem.Type.CHESTPLATE, chestplate,
                ArmorItem.Type.LEGGINGS, leggings,
                ArmorItem.Type.BOOTS, boots), enchantmentValue, toughness, knockbackResistance));
    }
}
