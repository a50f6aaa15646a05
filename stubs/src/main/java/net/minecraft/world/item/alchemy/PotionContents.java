// Stand-in for Minecraft's net.minecraft.world.item.alchemy.PotionContents.
package net.minecraft.world.item.alchemy;

import java.util.Optional;

import net.minecraft.core.Holder;

/** Which potion a bottle holds. */
public record PotionContents(Optional<Holder<Potion>> potion) {
    /**
     * Unlike Minecraft, no custom colour or effects are kept.
     */
    public static final PotionContents EMPTY = new PotionContents(Optional.empty());

    public PotionContents(Holder<Potion> potion) {
        this(Optional.of(potion));
    }

    public boolean is(Holder<Potion> other) {
        return potion.isPresent() && potion.get().value().equals(other.value());
    }
}
