// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The state of a block: here one per block, carrying the block and its fluid. */
public class BlockState {
    private final Block block;
    private final FluidState fluidState;

    public BlockState(Block block, FluidState fluidState) {
        this.block = block;
        this.fluidState = fluidState;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public FluidState getFluidState() {
        return fluidState;
    }

    public boolean blocksMotion() {
        return block.isSolid();
    }

    public boolean hasCollision() {
        return block.isSolid();
    }

    public boolean isLeaves() {
        return false;
    }

    /**
     * Every face of every solid block is sturdy here, while the game tests the face against the
     * block's shape.
     */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        return block.isSolid();
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.isSolid() ? Shapes.block() : Shapes.empty();
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return block.defaultDestroyTime();
    }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) {
        return block.defaultMapColor();
    }

    @Override
    public String toString() {
        return "BlockState{" + block.getId() + "}";
    }
}
