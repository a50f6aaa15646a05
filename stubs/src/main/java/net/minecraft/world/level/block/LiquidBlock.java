// Stand-in for Minecraft's net.minecraft.world.level.block.LiquidBlock.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.MapColor;

/** A block that is a source of a fluid (water, lava). */
public class LiquidBlock extends Block {
    public LiquidBlock(ResourceLocation id, FlowingFluid fluid, MapColor mapColor) {
        super(id, false, 100.0F, 100.0F, mapColor, null, fluid.getSource(false));
    }
}
