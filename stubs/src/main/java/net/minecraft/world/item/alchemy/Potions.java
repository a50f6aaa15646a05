// Stand-in for Minecraft's net.minecraft.world.item.alchemy.Potions.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;

/** The vanilla potions the mod names. */
public final class Potions {
    public static final Holder<Potion> FIRE_RESISTANCE = Holder.direct(new Potion("fire_resistance"));

    private Potions() {
    }
}
