// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantment.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;

/** An enchantment: its name and highest level. */
public record Enchantment(Component description, int maxLevel) {
    private static final String[] NUMERALS = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};

    /** The name with the level in Roman numerals (no numeral for a single-level enchantment). */
    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        String name = enchantment.value().description().getString();
        if (level == 1 && enchantment.value().maxLevel() == 1) {
            return Component.literal(name);
        }
        String numeral = level >= 1 && level <= NUMERALS.length ? NUMERALS[level - 1] : Integer.toString(level);
        return Component.literal(name + " " + numeral);
    }
}
