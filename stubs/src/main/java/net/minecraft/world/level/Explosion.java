// Stand-in for Minecraft's net.minecraft.world.level.Explosion.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

/**
 * One explosion. {@link #explode()} marches rays out from the centre (each loses strength with distance and with
 * the blast resistance of what it passes) to find the blocks that break, collects the entities within twice the
 * radius, and posts ExplosionEvent.Detonate with the block list (which listeners may change).
 * {@link #finalizeExplosion} then hurts and pushes the entities by exposure and distance, and breaks the blocks, dropping them as the
 * block interaction says.
 */
public class Explosion {
    private static final double STEP = 0.3;

    private final Level level;
    @Nullable
    private final Entity source;
    private final DamageSource damageSource;
    private final ExplosionDamageCalculator damageCalculator;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();
    private final List<Entity> affectedEntities = new ArrayList<>();
    private boolean exploded;

    public enum BlockInteraction {
        KEEP,
        DESTROY,
        DESTROY_WITH_DECAY,
        TRIGGER_BLOCK
    }

    public Explosion(Level level, @Nullable Entity source, @Nullable DamageSource damageSource,
                     @Nullable ExplosionDamageCalculator calculator, double x, double y, double z, float radius,
                     BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.damageSource = damageSource != null ? damageSource : level.damageSources().explosion(source, getIndirect(source));
        this.damageCalculator = calculator != null ? calculator : new ExplosionDamageCalculator();
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.blockInteraction = blockInteraction;
    }

    @Nullable
    private static Entity getIndirect(@Nullable Entity source) {
        if (source instanceof Projectile projectile && projectile.getOwner() != null) {
            return projectile.getOwner();
        }
        return source;
    }

    /** Finds the blocks and entities, then posts ExplosionEvent.Detonate. */
    public void explode() {
        // A repeated call does nothing here, while Minecraft collects blocks and entities again on
        // each call.
        if (exploded) {
            return;
        }
        exploded = true;
        if (radius >= 0.1F) {
            collectBlocks();
        }
        double reach = radius * 2.0;
        AABB area = new AABB(x - reach - 1, y - reach - 1, z - reach - 1, x + reach + 1, y + reach + 1, z + reach + 1);
        for (Entity entity : level.getEntities(source, area)) {
            if (entity.position().distanceTo(center()) <= reach) {
                affectedEntities.add(entity);
            }
        }
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this));
    }

    private void collectBlocks() {
        Set<BlockPos> found = new HashSet<>();
        int n = 16;
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                for (int k = 0; k < n; k++) {
                    if (i != 0 && i != n - 1 && j != 0 && j != n - 1 && k != 0 && k != n - 1) {
                        continue;
                    }
                    double dx = i / (n - 1.0) * 2.0 - 1.0;
                    double dy = j / (n - 1.0) * 2.0 - 1.0;
                    double dz = k / (n - 1.0) * 2.0 - 1.0;
                    double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    dx = dx / length * STEP;
                    dy = dy / length * STEP;
                    dz = dz / length * STEP;
                    double strength = radius * (0.7 + level.random.nextFloat() * 0.6);
                    double px = x;
                    double py = y;
                    double pz = z;
                    while (strength > 0.0) {
                        BlockPos pos = BlockPos.containing(px, py, pz);
                        if (level.isOutsideBuildHeight(pos)) {
                            break;
                        }
                        BlockState state = level.getBlockState(pos);
                        FluidState fluid = state.getFluidState();
                        if (!state.isAir() || !fluid.isEmpty()) {
                            float resistance = damageCalculator.getBlockExplosionResistance(this, level, pos, state, fluid);
                            strength -= (resistance + STEP) * STEP;
                            if (strength > 0.0 && !state.isAir() && state.getFluidState().createLegacyBlock() != state
                                    && damageCalculator.shouldBlockExplode(this, level, pos, state, (float) strength)) {
                                found.add(pos);
                            }
                        }
                        px += dx;
                        py += dy;
                        pz += dz;
                        strength -= STEP * 0.75;
                    }
                }
            }
        }
        toBlow.addAll(found);
    }

    /** Hurts and pushes the entities, breaks the blocks (with drops by the interaction) and plays the sound. */
    public void finalizeExplosion(boolean spawnParticles) {
        if (!level.isClientSide) {
            // Entities are hurt here; Minecraft hurts them in explode, right after the Detonate
            // event.
            hurtEntities();
        }
        level.playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 4.0F,
                (1.0F + (level.random.nextFloat() - level.random.nextFloat()) * 0.2F) * 0.7F);
        if (spawnParticles) {
            var particle = radius >= 2.0F && interactsWithBlocks() ? ParticleTypes.EXPLOSION_EMITTER : ParticleTypes.EXPLOSION;
            if (level instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(particle, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
            } else {
                level.addParticle(particle, x, y, z, 1.0, 0.0, 0.0);
            }
        }
        if (!interactsWithBlocks() || level.isClientSide) {
            return;
        }
        boolean drops = level.getGameRules().getBoolean(GameRules.RULE_DOBLOCKDROPS);
        for (BlockPos pos : new ArrayList<>(toBlow)) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) {
                continue;
            }
            // TRIGGER_BLOCK breaks blocks here like DESTROY, and any interaction other than
            // DESTROY drops with chance 1/radius (0.25 for radius 4); in Minecraft TRIGGER_BLOCK
            // only triggers blocks such as buttons, and drops follow each block's loot table.
            boolean drop = drops && (blockInteraction == BlockInteraction.DESTROY
                    || level.random.nextFloat() < 1.0F / Math.max(1.0F, radius));
            level.destroyBlock(pos, drop, source);
        }
    }

    private void hurtEntities() {
        double reach = radius * 2.0;
        Vec3 center = center();
        for (Entity entity : affectedEntities) {
            // An entity the calculator says not to damage is not pushed either, while Minecraft
            // still pushes it.
            if (entity.isRemoved() || !damageCalculator.shouldDamageEntity(this, entity)) {
                continue;
            }
            double distance = entity.position().distanceTo(center) / reach;
            if (distance > 1.0) {
                continue;
            }
            Vec3 away = new Vec3(entity.getX() - x, entity.getEyeY() - y, entity.getZ() - z);
            double length = away.length();
            if (length == 0.0) {
                continue;
            }
            away = away.scale(1.0 / length);
            double exposure = getSeenPercent(center, entity);
            double impact = (1.0 - distance) * exposure;
            // Minecraft's formula, but not cut to a whole number: reach 8 and impact 0.4 give
            // 16.68 here, 16 in Minecraft.
            float damage = (float) (1.0 + reach * 3.5 * impact * (1.0 + impact));
            entity.hurt(damageSource, damage);
            // Unlike Minecraft, the entity's resistance to explosion knockback does not lower the
            // push.
            entity.setDeltaMovement(entity.getDeltaMovement().add(away.scale(impact)));
            entity.hurtMarked = true;
        }
    }

    /** The share of sample points of the entity's box that see the centre through no solid block. */
    public static float getSeenPercent(Vec3 center, Entity entity) {
        AABB box = entity.getBoundingBox();
        int seen = 0;
        int total = 0;
        for (int i = 0; i <= 2; i++) {
            for (int j = 0; j <= 2; j++) {
                for (int k = 0; k <= 2; k++) {
                    Vec3 point = new Vec3(Mth.lerp(i / 2.0, box.minX, box.maxX), Mth.lerp(j / 2.0, box.minY, box.maxY),
                            Mth.lerp(k / 2.0, box.minZ, box.maxZ));
                    total++;
                    HitResult hit = entity.level().clip(new ClipContext(point, center, ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, entity));
                    if (hit.getType() == HitResult.Type.MISS) {
                        seen++;
                    }
                }
            }
        }
        return total == 0 ? 0.0F : (float) seen / total;
    }

    public boolean interactsWithBlocks() {
        return blockInteraction != BlockInteraction.KEEP;
    }

    public Vec3 center() {
        return new Vec3(x, y, z);
    }

    @Nullable
    public Entity getDirectSourceEntity() {
        return source;
    }

    /** The blocks this explosion breaks (changeable until finalized). */
    public List<BlockPos> getToBlow() {
        return toBlow;
    }
}
