// Stand-in for Minecraft's net.minecraft.world.item.enchantment.ItemEnchantments.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;

/** The enchantments on a stack, each with its level. */
public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    private final Map<Holder<Enchantment>, Integer> levels;

    public ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
        this.levels = new LinkedHashMap<>(levels);
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    /** Each enchantment with its level (read like fastutil's Object2IntMap entries). */
    public Set<Entry> entrySet() {
        // A fresh set on each call, in insertion order; Minecraft gives a read-only view of its
        // map.
        Set<Entry> entries = new LinkedHashSet<>();
        levels.forEach((enchantment, level) -> entries.add(new Entry(enchantment, level)));
        return entries;
    }

    public record Entry(Holder<Enchantment> getKey, int getIntValue) {
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemEnchantments enchantments && enchantments.levels.equals(levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }
}
