// Stand-in for Minecraft's net.minecraft.world.item.ArmorMaterial.
package net.minecraft.world.item;

import java.util.Map;

/** What an armour kind gives per piece. */
public record ArmorMaterial(String name, Map<ArmorItem.Type, Integer> defense, int enchantmentValue, float toughness,
        float knockbackResistance) {
    public int getDefense(ArmorItem.Type type) {
        return defense.getOrDefault(type, 0);
    }
}
