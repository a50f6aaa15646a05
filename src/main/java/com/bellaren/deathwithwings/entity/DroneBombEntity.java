/*
 * A TNT-based bomb that runs one of four behaviours, picked by synced flags. A plain bomb explodes
 * the moment it touches ground. A blank drifts down and tries to intimidate nearby invaders where
 * it lands. An artillery shell, missile or rocket is steered each server tick toward a stored
 * target and explodes when its flight time ends. tick dispatches on the flags, checking artillery
 * before blank. Flight state is saved to NBT and rebuilt through the configure methods. The
 * strikeDetonated guard makes detonate explode only once, even when outside code also drives the
 * flight through ensureServerStrikeTick or forceCompleteStrike.
 */
package com.bellaren.deathwithwings.entity;

import com.bellaren.deathwithwings.advancement.ModAdvancements;
import com.bellaren.deathwithwings.missile.MissileStrikeService;
import com.bellaren.deathwithwings.network.ModNetworking;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A primed drone bomb based on TNT that explodes on ground impact, or flies to a target as an
 * artillery shell, missile or rocket, or drops as a propaganda blank.
 */
public class DroneBombEntity extends PrimedTnt {
    /**
     * 20 * 60 = 1200 ticks, one minute at 20 ticks per second. Plain bombs keep PrimedTnt's fuse
     * countdown, so this is their longest lifetime if they never land. Blanks use it as a lifetime
     * after which they vanish without effect.
     */
    public static final int GROUND_IMPACT_FUSE = 20 * 60;
    public static final float COLLISION_WIDTH = 0.34F;
    public static final float COLLISION_HEIGHT = 0.82F;

    /**
     * These flags are synced so the client takes the same branch in tick. Missiles and rockets
     * also carry ARTILLERY, and MISSILE or ROCKET only tells which kind of guided flight it is.
     */
    private static final EntityDataAccessor<Boolean> BLANK = SynchedEntityData.defineId(DroneBombEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> ARTILLERY = SynchedEntityData.defineId(DroneBombEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> MISSILE = SynchedEntityData.defineId(DroneBombEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> ROCKET = SynchedEntityData.defineId(DroneBombEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Used only as the distance threshold in sendDistantExplosionSound.
     */
    private static final double VANILLA_EXPLOSION_SOUND_RANGE = 64.0;

    private UUID ownerId;
    private float explosionPower = 6.0F;
    private Vec3 artilleryTarget = Vec3.ZERO;
    private int artilleryFlightTicks;
    private int artilleryElapsedTicks;
    /**
     * Game time of the last server flight step. Long.MIN_VALUE means never stepped, so the first
     * ensureServerStrikeTick call always runs a step.
     */
    private long lastServerStrikeTick = Long.MIN_VALUE;
    /**
     * Set by detonate and never cleared. It is not saved to NBT, so a reloaded bomb starts
     * undetonated.
     */
    private boolean strikeDetonated;
    /**
     * Honoured only for missiles and rockets; see suppressesBlockDrops.
     */
    private boolean suppressBlockDrops;

    public DroneBombEntity(EntityType<? extends PrimedTnt> type, Level level) {
        super(type, level);
        this.setFuse(GROUND_IMPACT_FUSE);
    }

    public void setOwner(LivingEntity owner) {
        this.ownerId = owner.getUUID();
    }

    public void setExplosionPower(float explosionPower) {
        // Negative powers are clamped to zero; the value is used as is for the explosion and the
        // distant sound packet.
        this.explosionPower = Math.max(0.0F, explosionPower);
    }

    public void setSuppressBlockDrops(boolean suppressBlockDrops) {
        this.suppressBlockDrops = suppressBlockDrops;
    }

    public boolean suppressesBlockDrops() {
        // Both the setter flag and a missile or rocket mode are required, so plain bombs, blanks
        // and artillery shells always report false.
        return this.suppressBlockDrops && (this.isMissile() || this.isRocket());
    }

    public void setBlank(boolean blank) {
        this.entityData.set(BLANK, blank);
    }

    public boolean isBlank() {
        return this.entityData.get(BLANK);
    }

    public boolean isArtillery() {
        return this.entityData.get(ARTILLERY);
    }

    public boolean isMissile() {
        return this.entityData.get(MISSILE);
    }

    public boolean isRocket() {
        return this.entityData.get(ROCKET);
    }

    /**
     * Clears MISSILE and ROCKET so a plain shell never keeps an older mode. flightTicks is clamped
     * to at least 1 because tickArtillery divides by the remaining ticks. Gravity is disabled
     * because tickArtillery computes every step itself, and the fuse is reset so the vanilla
     * countdown never cuts the flight short.
     */
    public void configureArtillery(Vec3 target, int flightTicks) {
        this.entityData.set(ARTILLERY, true);
        this.entityData.set(MISSILE, false);
        this.entityData.set(ROCKET, false);
        this.artilleryTarget = target;
        this.artilleryFlightTicks = Math.max(1, flightTicks);
        this.artilleryElapsedTicks = 0;
        this.setNoGravity(true);
        this.setFuse(GROUND_IMPACT_FUSE);
    }

    /**
     * Reuses the artillery setup and then adds the MISSILE flag. noPhysics lets the movement pass
     * through terrain, and tickArtillery never detonates a missile on collision, only when its
     * time runs out.
     */
    public void configureMissile(Vec3 target, int flightTicks) {
        this.configureArtillery(target, flightTicks);
        this.entityData.set(MISSILE, true);
        this.noPhysics = true;
    }

    /**
     * Same as a missile but flagged ROCKET. Unlike a missile, tickArtillery still checks collision
     * and ground flags for rockets.
     */
    public void configureRocket(Vec3 target, int flightTicks) {
        this.configureArtillery(target, flightTicks);
        this.entityData.set(ROCKET, true);
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(BLANK, false);
        builder.define(ARTILLERY, false);
        builder.define(MISSILE, false);
        builder.define(ROCKET, false);
    }

    @Override
    public void tick() {
        // Artillery is checked first, so a bomb flagged both artillery and blank flies as
        // artillery. Neither branch calls super.tick, so the vanilla fuse and gravity do not apply
        // to them.
        if (this.isArtillery()) {
            this.tickArtillery();
            return;
        }
        if (this.isBlank()) {
            this.tickPropaganda();
            return;
        }
        super.tick();
        // Only the server checks for landing, after super.tick has moved the bomb this tick.
        if (!this.level().isClientSide && this.onGround()) {
            ServerPlayer owner = this.getBombOwner();
            double explosionX = this.getX();
            double explosionY = this.getY(0.0625D);
            double explosionZ = this.getZ();
            if (this.isBlank()) {
                this.detonateBlank(owner, explosionX, explosionY, explosionZ);
                this.discard();
                return;
            }

            // The owner may be null when unknown or offline; the explosion still happens, just
            // without a player source. Fire is off and blocks break as TNT would.
            this.level().explode(this, this.level().damageSources().explosion(this, owner), null, explosionX, explosionY, explosionZ, this.explosionPower, false, Level.ExplosionInteraction.TNT);
            this.sendDistantExplosionSound(owner, explosionX, explosionY, explosionZ);
            this.discard();
        }
    }

    private void tickArtillery() {
        if (!this.level().isClientSide) {
            // Recorded before stepping so that an ensureServerStrikeTick call with the same game
            // time does not step the flight a second time.
            this.lastServerStrikeTick = this.level().getGameTime();
        }
        this.baseTick();
        // The client only extrapolates with the synced velocity, turns the model and draws trails.
        // Position and detonation are decided on the server.
        if (this.level().isClientSide) {
            this.move(MoverType.SELF, this.getDeltaMovement());
            this.faceMovement(this.getDeltaMovement());
            if (this.isMissile() || this.isRocket()) {
                this.spawnMissileTrail();
            }
            return;
        }

        // Each step covers an equal share of the remaining distance, recomputed every tick so the
        // shell reaches the target on its last tick even after drifting. For example, 10 blocks
        // away with 5 ticks left gives 2 blocks this tick. The clamp makes any tick past the
        // flight time jump straight to the target.
        int remaining = Math.max(1, this.artilleryFlightTicks - this.artilleryElapsedTicks);
        Vec3 movement = this.artilleryTarget.subtract(this.position()).scale(1.0D / remaining);
        this.setDeltaMovement(movement);
        this.faceMovement(movement);
        this.move(MoverType.SELF, movement);
        this.artilleryElapsedTicks++;

        // Every guided kind explodes when its time is up. Artillery and rockets also explode early
        // on ground contact or any collision.
        if (this.artilleryElapsedTicks >= this.artilleryFlightTicks
                || (!this.isMissile() && (this.onGround() || this.horizontalCollision || this.verticalCollision))) {
            this.detonate();
        }
    }

    /**
     * Lets outside code force one flight step at the given game time. It runs only on the server,
     * for a live artillery-type bomb, and only if tickArtillery has not already run at that time.
     */
    public void ensureServerStrikeTick(long gameTime) {
        if (!this.level().isClientSide
                && this.isArtillery()
                && !this.isRemoved()
                && this.lastServerStrikeTick != gameTime) {
            this.tickArtillery();
        }
    }

    public boolean hasStrikeDetonated() {
        return this.strikeDetonated;
    }

    /**
     * Moves the bomb onto its target and explodes it at once. It does nothing on the client, for
     * non-artillery bombs, or if the strike has already detonated.
     */
    public void forceCompleteStrike() {
        if (!this.level().isClientSide && this.isArtillery() && !this.strikeDetonated) {
            this.setPos(this.artilleryTarget);
            this.detonate();
        }
    }

    private void spawnMissileTrail() {
        Vec3 movement = this.getDeltaMovement();
        // Skips near-zero velocity (speed below 0.001), which could not be normalized into a
        // direction.
        if (movement.lengthSqr() < 0.000001D) {
            return;
        }

        Vec3 direction = movement.normalize();
        // The tail sits 1.35 blocks behind the position along the flight direction, jittered by up
        // to 0.04 on each axis. Exhaust drifts backward at 0.12 per tick.
        Vec3 tail = this.position().subtract(direction.scale(1.35D))
                .add((this.random.nextDouble() - 0.5D) * 0.08D, (this.random.nextDouble() - 0.5D) * 0.08D, (this.random.nextDouble() - 0.5D) * 0.08D);
        Vec3 exhaust = direction.scale(-0.12D);

        this.level().addParticle(ParticleTypes.LARGE_SMOKE, tail.x, tail.y, tail.z, exhaust.x + this.random.nextGaussian() * 0.012D, exhaust.y + this.random.nextGaussian() * 0.012D, exhaust.z + this.random.nextGaussian() * 0.012D);
        this.level().addParticle(ParticleTypes.LARGE_SMOKE, tail.x, tail.y, tail.z, exhaust.x * 0.65D + this.random.nextGaussian() * 0.018D, exhaust.y * 0.65D + this.random.nextGaussian() * 0.018D, exhaust.z * 0.65D + this.random.nextGaussian() * 0.018D);
        // Three flames each tick, each placed 0.18 to 0.56 blocks further behind the tail.
        for (int index = 0; index < 3; index++) {
            double flameDistance = 0.18D + this.random.nextDouble() * 0.38D;
            Vec3 flame = tail.subtract(direction.scale(flameDistance));
            this.level().addParticle(ParticleTypes.FLAME, flame.x + this.random.nextGaussian() * 0.035D, flame.y + this.random.nextGaussian() * 0.035D, flame.z + this.random.nextGaussian() * 0.035D, exhaust.x * 0.35D, exhaust.y * 0.35D, exhaust.z * 0.35D);
        }
    }

    /**
     * Uses Minecraft's angle convention. Moving along +z gives yaw 0 and moving along +x gives
     * -90. Pitch is positive when descending; for example, straight down gives 90.
     */
    private void faceMovement(Vec3 movement) {
        double horizontal = Math.sqrt(movement.x * movement.x + movement.z * movement.z);
        float yaw = (float) Math.toDegrees(Math.atan2(-movement.x, movement.z));
        float pitch = (float) Math.toDegrees(Math.atan2(-movement.y, horizontal));
        this.setYRot(yaw);
        this.setXRot(pitch);
    }

    /**
     * Blanks use their own physics: 0.035 gravity per tick and 0.985 drag. On landing, horizontal
     * speed keeps 70% and vertical speed reverses at 35%. For example, a fall at -0.5 becomes
     * -0.4925 after drag and then 0.172 upward. On the server, landing triggers the blank and
     * removes it; otherwise the fuse counts down to silent removal.
     */
    private void tickPropaganda() {
        this.baseTick();
        if (!this.isNoGravity()) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0D, -0.035D, 0.0D));
        }
        this.move(MoverType.SELF, this.getDeltaMovement());
        Vec3 slowed = this.getDeltaMovement().scale(0.985D);
        if (this.onGround()) {
            slowed = new Vec3(slowed.x * 0.7D, slowed.y * -0.35D, slowed.z * 0.7D);
        }
        this.setDeltaMovement(slowed);

        if (this.level().isClientSide) {
            // A gust puff every 9 ticks marks the drifting blank on the client.
            if (this.tickCount % 9 == 0) {
                this.level().addParticle(ParticleTypes.SMALL_GUST, this.getX(), this.getY() + 0.08D, this.getZ(), 0.0D, 0.0D, 0.0D);
            }
            return;
        }

        if (this.onGround()) {
            ServerPlayer owner = this.getBombOwner();
            this.detonateBlank(owner, this.getX(), this.getY(0.0625D), this.getZ());
            this.discard();
        } else {
            this.setFuse(this.getFuse() - 1);
            if (this.getFuse() <= 0) {
                this.discard();
            }
        }
    }

    /**
     * Target and timing are written only for artillery-type bombs; reading treats them as absent
     * otherwise.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (this.ownerId != null) {
            tag.putUUID("Owner", this.ownerId);
        }
        tag.putFloat("ExplosionPower", this.explosionPower);
        tag.putBoolean("Blank", this.isBlank());
        tag.putBoolean("Artillery", this.isArtillery());
        tag.putBoolean("Missile", this.isMissile());
        tag.putBoolean("Rocket", this.isRocket());
        tag.putBoolean("SuppressBlockDrops", this.suppressBlockDrops);
        if (this.isArtillery()) {
            tag.putDouble("ArtilleryTargetX", this.artilleryTarget.x);
            tag.putDouble("ArtilleryTargetY", this.artilleryTarget.y);
            tag.putDouble("ArtilleryTargetZ", this.artilleryTarget.z);
            tag.putInt("ArtilleryFlightTicks", this.artilleryFlightTicks);
            tag.putInt("ArtilleryElapsedTicks", this.artilleryElapsedTicks);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.ownerId = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        // A missing tag falls back to 6.0, the same as the field's default.
        this.explosionPower = tag.contains("ExplosionPower") ? tag.getFloat("ExplosionPower") : 6.0F;
        this.setBlank(tag.getBoolean("Blank"));
        this.suppressBlockDrops = tag.getBoolean("SuppressBlockDrops");
        // Flight is rebuilt through the configure methods so the flags, no-gravity and noPhysics
        // come back too. Elapsed ticks are restored afterwards because configureArtillery resets
        // them to zero. The configure call also resets the fuse to GROUND_IMPACT_FUSE, replacing
        // the value super read.
        if (tag.getBoolean("Artillery")) {
            Vec3 target = new Vec3(tag.getDouble("ArtilleryTargetX"), tag.getDouble("ArtilleryTargetY"), tag.getDouble("ArtilleryTargetZ"));
            int flightTicks = tag.getInt("ArtilleryFlightTicks");
            if (tag.getBoolean("Missile")) {
                this.configureMissile(target, flightTicks);
            } else if (tag.getBoolean("Rocket")) {
                this.configureRocket(target, flightTicks);
            } else {
                this.configureArtillery(target, flightTicks);
            }
            this.artilleryElapsedTicks = tag.getInt("ArtilleryElapsedTicks");
        }
    }

    /**
     * On the server, every removal (explosion, fuse expiry or unloading) passes the bomb to
     * ModAdvancements.forgetMultiKills.
     */
    @Override
    public void remove(RemovalReason reason) {
        super.remove(reason);
        if (!this.level().isClientSide) {
            ModAdvancements.forgetMultiKills(this);
        }
    }

    /**
     * Works only on a ServerLevel. Invaders within a cube reaching 10 blocks from the landing
     * point on each axis, that are alive and not deserters, each get tryIntimidate with the owner,
     * which may be null.
     */
    private void detonateBlank(ServerPlayer owner, double x, double y, double z) {
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        this.sendPropagandaLandingParticles(serverLevel, x, y, z);
        AABB fearBox = new AABB(x - 10.0D, y - 10.0D, z - 10.0D, x + 10.0D, y + 10.0D, z + 10.0D);
        for (InvaderEntity invader : this.level().getEntitiesOfClass(InvaderEntity.class, fearBox, candidate -> candidate.isAlive() && !candidate.isDeserter())) {
            invader.tryIntimidate(owner);
        }
    }

    private void sendPropagandaLandingParticles(ServerLevel serverLevel, double x, double y, double z) {
        for (ServerPlayer player : serverLevel.players()) {
            // Particles are sent per player with the long-distance flag. Only players within 256
            // blocks receive them.
            if (player.distanceToSqr(x, y, z) > 256.0D * 256.0D) {
                continue;
            }

            serverLevel.sendParticles(player, ParticleTypes.POOF, true, x, y + 0.1D, z, 24, 0.36D, 0.16D, 0.36D, 0.035D);
            serverLevel.sendParticles(player, ParticleTypes.CLOUD, true, x, y + 0.12D, z, 10, 0.28D, 0.12D, 0.28D, 0.018D);
        }
    }

    /**
     * The owner is looked up by UUID on each call. The result is null if no owner was set, on the
     * client, or when that player is offline.
     */
    private ServerPlayer getBombOwner() {
        if (this.ownerId == null || !(this.level() instanceof ServerLevel serverLevel)) {
            return null;
        }

        return serverLevel.getServer().getPlayerList().getPlayer(this.ownerId);
    }

    private void detonate() {
        // The flag is set before exploding, so a second call from tickArtillery or
        // forceCompleteStrike in the same tick does nothing.
        if (this.level().isClientSide || this.strikeDetonated) {
            return;
        }

        this.strikeDetonated = true;
        ServerPlayer owner = this.getBombOwner();
        double explosionX = this.getX();
        double explosionY = this.getY(0.0625D);
        double explosionZ = this.getZ();
        this.level().explode(this, this.level().damageSources().explosion(this, owner), null, explosionX, explosionY, explosionZ, this.explosionPower, false, Level.ExplosionInteraction.TNT);
        if (this.level() instanceof ServerLevel serverLevel) {
            if (this.isMissile()) {
                this.sendMissileExplosionParticles(serverLevel, explosionX, explosionY, explosionZ);
            } else if (this.isRocket()) {
                this.sendRocketExplosionParticles(serverLevel, explosionX, explosionY, explosionZ);
            } else {
                this.sendArtilleryExplosionParticles(serverLevel, explosionX, explosionY, explosionZ);
            }
        }
        this.sendDistantExplosionSound(owner, explosionX, explosionY, explosionZ);
        // Missile bookkeeping in MissileStrikeService is finished by owner UUID even when the
        // owner is offline. Only an online owner is sent missile state 0.
        if (this.isMissile() && this.ownerId != null) {
            MissileStrikeService.missileFinished(this.ownerId);
            if (owner != null) {
                ModNetworking.sendMissileState(owner, 0);
            }
        }
        this.discard();
    }

    private void sendRocketExplosionParticles(ServerLevel serverLevel, double x, double y, double z) {
        for (ServerPlayer player : serverLevel.players()) {
            // Rocket effects reach players within 224 blocks. That lies between artillery's 192
            // and the missile's 512, with particle counts and spread scaled the same way.
            if (player.distanceToSqr(x, y, z) > 224.0D * 224.0D) {
                continue;
            }

            serverLevel.sendParticles(player, ParticleTypes.EXPLOSION_EMITTER, true, x, y + 0.6D, z, 3, 0.9D, 0.55D, 0.9D, 0.025D);
            serverLevel.sendParticles(player, ParticleTypes.EXPLOSION, true, x, y + 0.8D, z, 48, 2.8D, 1.55D, 2.8D, 0.13D);
            serverLevel.sendParticles(player, ParticleTypes.LARGE_SMOKE, true, x, y + 1.1D, z, 72, 3.2D, 2.0D, 3.2D, 0.085D);
            serverLevel.sendParticles(player, ParticleTypes.FLAME, true, x, y + 0.7D, z, 60, 2.9D, 1.45D, 2.9D, 0.15D);
            serverLevel.sendParticles(player, ParticleTypes.CLOUD, true, x, y + 0.8D, z, 38, 3.35D, 1.55D, 3.35D, 0.075D);
        }
    }

    private void sendMissileExplosionParticles(ServerLevel serverLevel, double x, double y, double z) {
        for (ServerPlayer player : serverLevel.players()) {
            // The missile has the widest reach and the largest bursts of the three strike effects.
            if (player.distanceToSqr(x, y, z) > 512.0D * 512.0D) {
                continue;
            }

            serverLevel.sendParticles(player, ParticleTypes.EXPLOSION_EMITTER, true, x, y + 1.0D, z, 10, 3.5D, 2.0D, 3.5D, 0.04D);
            serverLevel.sendParticles(player, ParticleTypes.EXPLOSION, true, x, y + 1.5D, z, 160, 6.0D, 3.5D, 6.0D, 0.18D);
            serverLevel.sendParticles(player, ParticleTypes.LARGE_SMOKE, true, x, y + 2.0D, z, 220, 7.0D, 4.5D, 7.0D, 0.12D);
            serverLevel.sendParticles(player, ParticleTypes.FLAME, true, x, y + 1.0D, z, 180, 6.5D, 3.0D, 6.5D, 0.2D);
            serverLevel.sendParticles(player, ParticleTypes.CLOUD, true, x, y + 1.0D, z, 120, 7.5D, 3.0D, 7.5D, 0.1D);
        }
    }

    private void sendArtilleryExplosionParticles(ServerLevel serverLevel, double x, double y, double z) {
        for (ServerPlayer player : serverLevel.players()) {
            // Artillery has the smallest reach and the fewest particles of the three.
            if (player.distanceToSqr(x, y, z) > 192.0D * 192.0D) {
                continue;
            }

            serverLevel.sendParticles(player, ParticleTypes.EXPLOSION_EMITTER, true, x, y + 0.45D, z, 2, 0.65D, 0.45D, 0.65D, 0.02D);
            serverLevel.sendParticles(player, ParticleTypes.EXPLOSION, true, x, y + 0.65D, z, 36, 2.15D, 1.25D, 2.15D, 0.11D);
            serverLevel.sendParticles(player, ParticleTypes.LARGE_SMOKE, true, x, y + 0.9D, z, 52, 2.55D, 1.7D, 2.55D, 0.075D);
            serverLevel.sendParticles(player, ParticleTypes.FLAME, true, x, y + 0.55D, z, 42, 2.25D, 1.15D, 2.25D, 0.13D);
            serverLevel.sendParticles(player, ParticleTypes.CLOUD, true, x, y + 0.65D, z, 28, 2.7D, 1.25D, 2.7D, 0.065D);
        }
    }

    private void sendDistantExplosionSound(ServerPlayer owner, double x, double y, double z) {
        // Only the owner is considered. An owner within 64 blocks gets nothing extra; a farther
        // owner is sent a sound packet that carries the explosion power.
        if (owner == null) {
            return;
        }

        if (owner.distanceToSqr(x, y, z) <= VANILLA_EXPLOSION_SOUND_RANGE * VANILLA_EXPLOSION_SOUND_RANGE) {
            return;
        }

        ModNetworking.sendExplosionSound(owner, x, y, z, this.explosionPower);
    }
}
