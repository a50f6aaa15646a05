// Stand-in for Minecraft's net.minecraft.world.entity.ai.util.DefaultRandomPos.
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Random standable spots around a mob (solid block below, room for feet and head), tried ten times. */
public final class DefaultRandomPos {
    private DefaultRandomPos() {
    }

    @Nullable
    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        return find(mob, horizontal, vertical, null, false);
    }

    @Nullable
    public static Vec3 getPosAway(PathfinderMob mob, int horizontal, int vertical, Vec3 away) {
        return find(mob, horizontal, vertical, away, true);
    }

    @Nullable
    private static Vec3 find(PathfinderMob mob, int horizontal, int vertical, @Nullable Vec3 reference, boolean away) {
        RandomSource random = mob.getRandom();
        Vec3 direction = null;
        if (reference != null) {
            direction = away ? mob.position().subtract(reference) : reference.subtract(mob.position());
            direction = new Vec3(direction.x, 0.0, direction.z);
        }
        BlockPos best = null;
        float bestValue = Float.NEGATIVE_INFINITY;
        for (int attempt = 0; attempt < 10; attempt++) {
            int dx = random.nextInt(2 * horizontal + 1) - horizontal;
            int dz = random.nextInt(2 * horizontal + 1) - horizontal;
            if (direction != null && direction.lengthSqr() > 1.0E-4 && dx * direction.x + dz * direction.z <= 0.0) {
                continue;
            }
            BlockPos column = BlockPos.containing(mob.getX() + dx, mob.getY(), mob.getZ() + dz);
            BlockPos ground = findGround(mob.level(), column, vertical);
            if (ground == null) {
                continue;
            }
            float value = mob.getWalkTargetValue(ground);
            if (value > bestValue) {
                bestValue = value;
                best = ground;
            }
        }
        return best == null ? null : Vec3.atBottomCenterOf(best);
    }

    @Nullable
    private static BlockPos findGround(Level level, BlockPos column, int vertical) {
        // Scans the column downward for the highest standable spot within the vertical range,
        // whereas the game tries random height offsets and rejects spots its pathfinding finds
        // unstable.
        for (int dy = vertical; dy >= -vertical; dy--) {
            BlockPos pos = column.offset(0, dy, 0);
            BlockPos below = pos.below();
            if (!level.getBlockState(below).getCollisionShape(level, below).isEmpty()
                    && level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                    && level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty()
                    && level.getFluidState(pos).isEmpty()) {
                return pos;
            }
        }
        return null;
    }
}
