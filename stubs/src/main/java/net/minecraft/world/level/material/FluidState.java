// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The fluid in a block: its kind, whether it is a source and its amount (8 = full). */
public final class FluidState {
    private final Fluid type;
    private final boolean source;
    private final int amount;

    FluidState(Fluid type, boolean source, int amount) {
        this.type = type;
        this.source = source;
        this.amount = amount;
    }

    public Fluid getType() {
        return type;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean isSource() {
        return source;
    }

    public int getAmount() {
        return amount;
    }

    public boolean is(TagKey<Fluid> tag) {
        return type.is(tag);
    }

    /** The fluid's surface height within its block (a full fluid under the same fluid fills the block). */
    public float getHeight(BlockGetter level, BlockPos pos) {
        if (isEmpty()) {
            return 0.0F;
        }
        if (level.getFluidState(pos.above()).getType() == type) {
            return 1.0F;
        }
        return getOwnHeight();
    }

    public float getOwnHeight() {
        return amount / 9.0F;
    }

    /** The block that holds just this fluid (air when empty). */
    public BlockState createLegacyBlock() {
        if (type instanceof FlowingFluid flowing && !isEmpty()) {
            return flowing.block().defaultBlockState();
        }
        return Blocks.AIR.defaultBlockState();
    }

    @Override
    public String toString() {
        return "FluidState{" + type + (source ? ", source" : "") + "}";
    }
}
