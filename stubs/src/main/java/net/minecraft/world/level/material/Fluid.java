// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.TagKey;

/** A kind of fluid (empty, water, lava) with the fluid tags it belongs to. */
public class Fluid {
    private final String name;
    private final Set<TagKey<Fluid>> tags;
    private final FluidState defaultState;

    protected Fluid(String name, Set<TagKey<Fluid>> tags) {
        this.name = name;
        this.tags = tags;
        this.defaultState = new FluidState(this, false, 0);
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }

    public boolean is(TagKey<Fluid> tag) {
        return tags.contains(tag);
    }

    @Override
    public String toString() {
        return "Fluid{" + name + "}";
    }
}
