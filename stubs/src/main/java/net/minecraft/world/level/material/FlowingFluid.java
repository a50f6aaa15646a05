// Stand-in for Minecraft's net.minecraft.world.level.material.FlowingFluid.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Water or lava: the stand-in keeps only still source blocks (they do not flow). */
public class FlowingFluid extends Fluid {
    private final String blockName;
    private final FluidState source;

    FlowingFluid(String name, Set<TagKey<Fluid>> tags) {
        super(name, tags);
        this.blockName = name;
        this.source = new FluidState(this, true, 8);
    }

    public FluidState getSource(boolean falling) {
        return source;
    }

    Block block() {
        return Blocks.byName(blockName);
    }
}
