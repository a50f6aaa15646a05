// Stand-in for Minecraft's net.minecraft.world.entity.SpawnPlacementTypes.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;

/**
 * Minecraft also has IN_WATER and IN_LAVA, which are absent here.
 */
public interface SpawnPlacementTypes {
    /** Solid ground below, room for the body above, no fluid. */
    SpawnPlacementType ON_GROUND = (level, pos, type) -> {
        BlockPos below = pos.below();
        return !level.getBlockState(below).getCollisionShape(level, below).isEmpty()
                && level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                && level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty()
                && level.getFluidState(pos).isEmpty();
    };
    SpawnPlacementType NO_RESTRICTIONS = (level, pos, type) -> true;
}
