/*
 * A guided projectile that flies at a constant 5 blocks per tick, optionally homing on a target
 * held as a synced entity id, and explodes on its first block or entity contact. `launch` sets
 * owner, target and initial velocity. Each `tick` resolves a target restored from save, steers
 * toward the target's eye position, sweeps the whole movement segment through `firstSweptHit` and
 * then either explodes via `onHit` or advances and emits a trail. Guidance state is persisted with
 * the target stored by UUID, which `tick` turns back into a runtime id on the server.
 */
package cn.bellaren.mig29.entity;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class MissileEntity extends Projectile {
    private static final double FLIGHT_SPEED = 5.0D;
    private static final double HALF_LENGTH = 1.435D;
    private static final double BODY_RADIUS = 0.34D;
    /**
     * Target entity id, with -1 meaning no target; kept in synced data so the client-side tick
     * steers the same way as the server.
     */
    private static final EntityDataAccessor<Integer> TARGET = SynchedEntityData.defineId(MissileEntity.class, EntityDataSerializers.INT);
    private int life;
    /**
     * Smallest squared distance to the target seen while guided; infinity means none yet, and save
     * data omits it in that case.
     */
    private double closestTargetDistanceSqr = Double.POSITIVE_INFINITY;
    /**
     * Becomes true once the target lies ahead of the missile; after that, a target at or behind 90
     * degrees from the heading counts as overshot and guidance is dropped.
     */
    private boolean approachEstablished;
    /**
     * Target UUID read from save data, held until the server can find that entity and then
     * cleared.
     */
    private UUID savedTargetId;

    public MissileEntity(EntityType<? extends MissileEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(TARGET, -1);
    }

    public void launch(Entity owner, Vector3f direction, Entity target) {
        setOwner(owner);
        entityData.set(TARGET, target == null ? -1 : target.getId());
        closestTargetDistanceSqr = Double.POSITIVE_INFINITY;
        approachEstablished = false;
        // Direction is normalized, so only its heading matters; speed is always FLIGHT_SPEED.
        Vec3 initialVelocity = new Vec3(direction.x, direction.y, direction.z).normalize().scale(FLIGHT_SPEED);
        setDeltaMovement(initialVelocity);
        updateRotation(initialVelocity);
        // Copying rotation into the previous-tick fields keeps the first rendered frame from
        // interpolating from a zero angle.
        yRotO = getYRot();
        xRotO = getXRot();
    }

    @Override
    public void tick() {
        super.tick();
        // Only a server level can look entities up by UUID; the lookup repeats each tick until the
        // entity is found.
        Entity savedTarget = savedTargetId != null && level() instanceof ServerLevel server ? server.getEntity(savedTargetId) : null;
        if (savedTarget != null) {
            entityData.set(TARGET, savedTarget.getId());
            savedTargetId = null;
        }
        Vec3 velocity = getDeltaMovement();
        Entity target = entityData.get(TARGET) < 0 ? null : level().getEntity(entityData.get(TARGET));
        if (target instanceof LivingEntity living && living.isAlive()) {
            Vec3 targetDelta = living.getEyePosition().subtract(position());
            Vec3 targetDirection = targetDelta.normalize();
            // Dot product of two unit vectors is the cosine of the angle between heading and
            // target, so a positive value means the target is in front.
            double forwardAlignment = velocity.normalize().dot(targetDirection);
            if (approachEstablished && forwardAlignment <= 0.0D) {
                disengageGuidance();
            } else {
                if (forwardAlignment > 0.0D) approachEstablished = true;
                closestTargetDistanceSqr = Math.min(closestTargetDistanceSqr, targetDelta.lengthSqr());
                Vec3 desired = targetDirection.scale(FLIGHT_SPEED);
                // Blends 86% of the current velocity with 14% toward the target, then rescales to
                // constant speed; for example, flying (5,0,0) with the target straight up gives
                // (4.3,0.7,0), a turn of about 9 degrees this tick.
                velocity = velocity.scale(0.86D).add(desired.scale(0.14D)).normalize().scale(FLIGHT_SPEED);
                setDeltaMovement(velocity);
            }
        } else if (!level().isClientSide && entityData.get(TARGET) >= 0) {
            disengageGuidance();
        }

        Vec3 start = position();
        Vec3 end = start.add(velocity);
        // Testing the full segment keeps a 5-block step from passing through thin blocks or small
        // entities.
        HitResult hit = firstSweptHit(start, end, velocity);
        if (hit != null) {
            setPos(hit.getLocation());
            onHit(hit);
            // Returning here skips the move, the trail and the lifetime check, since the hit
            // handling has already run.
            return;
        }

        setPos(end);
        updateRotation(velocity);
        if (!level().isClientSide && level() instanceof ServerLevel server) {
            emitEngineTrail(server, velocity);
            // The missile is removed after 240 ticks or when its block position is no longer in a
            // loaded chunk.
            if (++life > 240 || !level().hasChunkAt(blockPosition())) discard();
        }
    }

    private void updateRotation(Vec3 velocity) {
        setYRot((float) Math.toDegrees(Math.atan2(-velocity.x, -velocity.z)));
        // Pitch is positive when climbing, taken from vertical speed against horizontal speed.
        setXRot((float) Math.toDegrees(Math.atan2(velocity.y, velocity.horizontalDistance())));
    }

    private void disengageGuidance() {
        entityData.set(TARGET, -1);
        closestTargetDistanceSqr = Double.POSITIVE_INFINITY;
        approachEstablished = false;
    }

    private HitResult firstSweptHit(Vec3 start, Vec3 end, Vec3 velocity) {
        Vec3 direction = velocity.normalize();
        Vec3 side = direction.cross(new Vec3(0.0D, 1.0D, 0.0D));
        // Near-vertical flight makes the cross product with the up axis almost zero, so the x axis
        // is used instead.
        if (side.lengthSqr() < 1.0E-6D) side = direction.cross(new Vec3(1.0D, 0.0D, 0.0D));
        side = side.normalize().scale(BODY_RADIUS);
        // This second offset is perpendicular to both the heading and the side offset, giving four
        // rays around the body's edge.
        Vec3 vertical = side.normalize().cross(direction).normalize().scale(BODY_RADIUS);

        Vec3 tail = start.subtract(direction.scale(HALF_LENGTH));
        // Running from the old tail to the new nose covers every point the body occupies during
        // the step.
        Vec3 newNose = end.add(direction.scale(HALF_LENGTH));

        // Casts five rays (centre plus four body-radius offsets) from the old tail
        // to the new nose; the nearest block hit measured along the axis wins.
        BlockHitResult nearestBlock = null;
        double nearestBlockDistance = Double.MAX_VALUE;
        for (Vec3 offset : new Vec3[]{Vec3.ZERO, side, side.scale(-1.0D), vertical, vertical.scale(-1.0D)}) {
            BlockHitResult candidate = level().clip(new ClipContext(
                    tail.add(offset), newNose.add(offset), ClipContext.Block.OUTLINE, ClipContext.Fluid.ANY, this));
            if (candidate.getType() != HitResult.Type.MISS) {
                // Removing the offset projects the hit back onto the centre line, so hits from
                // different rays are compared by progress along the axis.
                double distance = tail.distanceToSqr(candidate.getLocation().subtract(offset));
                if (distance < nearestBlockDistance) {
                    nearestBlock = candidate;
                    nearestBlockDistance = distance;
                }
            }
        }
        // The entity search box spans the swept segment, grown by the body radius on every side.
        AABB sweptBody = new AABB(tail, newNose).inflate(BODY_RADIUS);
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
                level(), this, tail, newNose, sweptBody, this::canHitEntity);

        if (entityHit == null) return nearestBlock;
        if (nearestBlock == null) return entityHit;
        // Both values are squared distances from the tail, so they compare directly.
        return tail.distanceToSqr(entityHit.getLocation()) < nearestBlockDistance ? entityHit : nearestBlock;
    }

    private void emitEngineTrail(ServerLevel server, Vec3 velocity) {
        // Particles spawn 0.1 blocks behind the tail, opposite the direction of travel.
        Vec3 rear = position().subtract(velocity.normalize().scale(HALF_LENGTH + 0.100D));
        server.sendParticles(ParticleTypes.FLAME, rear.x, rear.y, rear.z, 3, 0.045D, 0.045D, 0.045D, 0.008D);
        server.sendParticles(ParticleTypes.SMOKE, rear.x, rear.y, rear.z, 2, 0.065D, 0.065D, 0.065D, 0.012D);
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (!level().isClientSide && level() instanceof ServerLevel server) {
            Entity source = getOwner();
            // Power-10 explosion without fire; when there is no owner, the damage source is null.
            server.explode(this, source == null ? null : source.damageSources().explosion(this, source), null,
                    getX(), getY(), getZ(), 10.0F, false, Level.ExplosionInteraction.MOB);
            discard();
        }
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // Excludes the owner and every Mig29Entity.
        return super.canHitEntity(entity) && entity != getOwner() && !(entity instanceof Mig29Entity);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        life = tag.getInt("Life");
        savedTargetId = tag.hasUUID("Target") ? tag.getUUID("Target") : null;
        closestTargetDistanceSqr = tag.contains("ClosestTargetDistanceSqr")
                ? tag.getDouble("ClosestTargetDistanceSqr") : Double.POSITIVE_INFINITY;
        approachEstablished = tag.getBoolean("ApproachEstablished");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Life", life);
        // The UUID is saved only while the target entity can be found; otherwise the missile
        // reloads with no target.
        Entity target = entityData.get(TARGET) < 0 ? null : level().getEntity(entityData.get(TARGET));
        if (target != null) tag.putUUID("Target", target.getUUID());
        if (Double.isFinite(closestTargetDistanceSqr)) {
            tag.putDouble("ClosestTargetDistanceSqr", closestTargetDistanceSqr);
        }
        tag.putBoolean("ApproachEstablished", approachEstablished);
    }
}
