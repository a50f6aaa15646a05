// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ProjectileUtil.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Entity ray casts: the entity whose (slightly grown) box the segment from start to end meets first. */
public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    @Nullable
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter,
            double maxDistanceSqr) {
        double best = maxDistanceSqr;
        Entity hitEntity = null;
        Vec3 hitLocation = null;
        for (Entity candidate : shooter.level().getEntities(shooter, box, filter)) {
            AABB candidateBox = candidate.getBoundingBox().inflate(candidate.getPickRadius());
            Optional<Vec3> clip = candidateBox.clip(start, end);
            if (candidateBox.contains(start)) {
                if (best >= 0.0) {
                    hitEntity = candidate;
                    hitLocation = clip.orElse(start);
                    best = 0.0;
                }
            } else if (clip.isPresent()) {
                double distance = start.distanceToSqr(clip.get());
                // Entities riding the shooter's own vehicle get no special rule here. Minecraft's
                // method takes such an entity only while the best distance is zero, and never
                // lowers that distance to theirs.
                if (distance < best || best == 0.0 && hitEntity == null) {
                    hitEntity = candidate;
                    hitLocation = clip.get();
                    best = distance;
                }
            }
        }
        return hitEntity == null ? null : new EntityHitResult(hitEntity, hitLocation);
    }

    @Nullable
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 start, Vec3 end, AABB box,
            Predicate<Entity> filter) {
        return getEntityHitResult(level, projectile, start, end, box, filter, 0.3F);
    }

    @Nullable
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 start, Vec3 end, AABB box,
            Predicate<Entity> filter, float margin) {
        double best = Double.MAX_VALUE;
        Entity hitEntity = null;
        for (Entity candidate : level.getEntities(projectile, box, filter)) {
            AABB candidateBox = candidate.getBoundingBox().inflate(margin);
            Optional<Vec3> clip = candidateBox.clip(start, end);
            if (clip.isPresent()) {
                double distance = start.distanceToSqr(clip.get());
                if (distance < best) {
                    hitEntity = candidate;
                    best = distance;
                }
            }
        }
        return hitEntity == null ? null : new EntityHitResult(hitEntity);
    }
}
