// Stand-in for Minecraft's net.minecraft.world.level.material.Fluids.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.FluidTags;

/**
 * Unlike Minecraft, this stub has no FLOWING_WATER or FLOWING_LAVA.
 */
public final class Fluids {
    public static final Fluid EMPTY = new Fluid("empty", Set.of());
    public static final FlowingFluid WATER = new FlowingFluid("water", Set.of(FluidTags.WATER));
    public static final FlowingFluid LAVA = new FlowingFluid("lava", Set.of(FluidTags.LAVA));

    private Fluids() {
    }
}
