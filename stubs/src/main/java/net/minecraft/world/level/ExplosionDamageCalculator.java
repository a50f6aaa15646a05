// Stand-in for Minecraft's net.minecraft.world.level.ExplosionDamageCalculator.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/** What an explosion may break and hurt; the default uses the blocks' and fluids' blast resistance. */
public class ExplosionDamageCalculator {
    public float getBlockExplosionResistance(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state,
                                             FluidState fluid) {
        float fluidResistance = fluid.isEmpty() ? 0.0F : 100.0F;
        return Math.max(state.getBlock().getExplosionResistance(), fluidResistance);
    }

    public boolean shouldBlockExplode(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state, float power) {
        return state.getBlock().defaultDestroyTime() >= 0.0F;
    }

    public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
        return true;
    }
}
