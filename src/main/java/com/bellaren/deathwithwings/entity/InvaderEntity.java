/*
 * Implements a gun-carrying mob with two sides, chosen by a synced deserter flag. Ordinary
 * invaders attack players, villagers, golems, baby turtles, drones and deserters. Deserters serve
 * the player who turned them and fight listed hostile mobs and non-deserter invaders.
 * Target-selector goals pick getTarget; the inner combat goal re-checks that target every tick,
 * moves to a firing spot, aims through a synced pitch, and fires through Ak47Item only when pitch,
 * yaw and a block ray all line up. Ammo lives on the held AK stack and is mirrored into synced
 * data. Deserter commands (follow, guard, march) share fields with the movement goals, which run
 * at lower priority than combat.
 */
package com.bellaren.deathwithwings.entity;

import com.bellaren.deathwithwings.advancement.ModAdvancements;
import com.bellaren.deathwithwings.item.Ak47Item;
import com.bellaren.deathwithwings.item.ModItems;
import com.bellaren.deathwithwings.sound.ModSounds;
import com.bellaren.deathwithwings.world.InvaderSpawnUnlockData;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Turtle;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Every spawn path ends by holding an AK from ensureAkEquipped. Faction-dependent behaviour reads
 * isDeserter() each time it is needed, so flipping the flag changes targeting, sounds, loot and
 * despawning without re-registering goals.
 */
public class InvaderEntity extends PathfinderMob implements Enemy {
    private static final int STARTING_AMMO = 30;
    private static final double SEARCH_RANGE = 20.0;
    /**
     * Squared 20-block radius. Targets beyond it end the combat goal, and fallback targets such as
     * drones or revenge targets must lie inside it.
     */
    private static final double SHOOT_RANGE_SQUARED = 20.0 * 20.0;
    /**
     * Closer than this, the combat goal backs away instead of shooting, and isTargetOnGunLine
     * rejects the shot.
     */
    private static final double MIN_GUN_DISTANCE = 2.0;
    private static final double MIN_GUN_DISTANCE_SQUARED = MIN_GUN_DISTANCE * MIN_GUN_DISTANCE;
    /**
     * Shots are only attempted within this 16-block radius. It also scales the cooldown after a
     * successful shot.
     */
    private static final double AIM_RANGE = 16.0;
    private static final double AIM_RANGE_SQUARED = AIM_RANGE * AIM_RANGE;
    private static final double AIM_EXIT_RANGE = 18.0;
    private static final double AIM_EXIT_RANGE_SQUARED = AIM_EXIT_RANGE * AIM_EXIT_RANGE;
    /**
     * Largest absolute aim pitch, in degrees, at which a shot counts as on the gun line.
     * moveToFiringPosition holds position only below 46 degrees, leaving a 2-degree margin.
     */
    private static final float MAX_GUN_LINE_PITCH = 48.0F;
    /**
     * A shot needs the head yaw to be within this many degrees of the bearing from muzzle to
     * target point.
     */
    private static final float MAX_GUN_LINE_YAW_ERROR = 10.0F;

    /**
     * Client-visible copy of the held AK's ammo. getAkAmmo and setAkAmmo keep it in step with the
     * item stack.
     */
    private static final EntityDataAccessor<Integer> AK_AMMO = SynchedEntityData.defineId(
            InvaderEntity.class,
            EntityDataSerializers.INT
    );
    private static final EntityDataAccessor<Boolean> DESERTER = SynchedEntityData.defineId(
            InvaderEntity.class,
            EntityDataSerializers.BOOLEAN
    );
    /**
     * Pitch the gun is held at, clamped to ±75 by setGunAimPitch. getGunDirection builds the
     * firing direction from it, so the shot follows the synced aim rather than the live target.
     */
    private static final EntityDataAccessor<Float> GUN_AIM_PITCH = SynchedEntityData.defineId(
            InvaderEntity.class,
            EntityDataSerializers.FLOAT
    );
    /**
     * Stored as the enum id; getDeserterCommand maps unknown ids back to FOLLOW.
     */
    private static final EntityDataAccessor<Integer> DESERTER_COMMAND = SynchedEntityData.defineId(
            InvaderEntity.class,
            EntityDataSerializers.INT
    );
    private static final EntityDimensions STANDING_DIMENSIONS = EntityDimensions.scalable(
            0.6F,
            1.8F
    ).withEyeHeight(1.62F);
    /**
     * Used while riding, so a seated mob's box and eye line sit lower than when standing.
     */
    private static final EntityDimensions SITTING_DIMENSIONS = EntityDimensions.scalable(
            0.6F,
            1.21F
    ).withEyeHeight(1.01F);
    private static final float GUN_DAMAGE = 2.5F;

    /**
     * UUID of the player this deserter obeys. It is resolved through getDeserterOwner, which
     * returns null unless that player is online in the same level.
     */
    protected UUID deserterOwnerId;
    /**
     * Set in hurt for non-deserters only, and cleared when the mob deserts or receives a command.
     */
    protected UUID revengeTargetId;
    /**
     * Latches after the first weapon drop, so dropWeaponAndFlee spawns at most one item per mob
     * while the flag stays set.
     */
    private boolean droppedWeapon;
    private BlockPos deserterMarchTarget;
    private BlockPos deserterGuardTarget;
    /**
     * Target that was current when a march order was given. It is excluded from every targeting
     * check until the march ends or another command replaces it. It is not written to NBT.
     */
    private UUID ignoredCommandTargetId;

    /**
     * Zero door malus lets the pathfinder route through open and closed wooden doors at no extra
     * cost, matching the door-capable navigation below.
     */
    public InvaderEntity(EntityType<? extends InvaderEntity> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        this.setCanPickUpLoot(false);
        this.setPathfindingMalus(PathType.DOOR_OPEN, 0.0F);
        this.setPathfindingMalus(PathType.DOOR_WOOD_CLOSED, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.ARMOR, 5.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.FOLLOW_RANGE, SEARCH_RANGE);
    }

    /**
     * Spawn predicate for registered spawns: never on Peaceful, and natural or chunk-generation
     * spawns additionally wait for the server-wide unlock.
     */
    public static boolean checkInvaderSpawnRules(
            EntityType<InvaderEntity> type,
            ServerLevelAccessor level,
            MobSpawnType spawnType,
            BlockPos pos,
            RandomSource random
    ) {
        return level.getDifficulty() != Difficulty.PEACEFUL
                && isSpawnAllowedByProgress(level, spawnType);
    }

    /**
     * Accessors that are not ServerLevelAccessor skip the progress check, because the unlock data
     * is read from the server.
     */
    @Override
    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnType) {
        return level.getDifficulty() != Difficulty.PEACEFUL
                && (!(level instanceof ServerLevelAccessor serverLevel)
                || isSpawnAllowedByProgress(serverLevel, spawnType));
    }

    /**
     * Only NATURAL and CHUNK_GENERATION spawns are gated. Spawn eggs, commands, spawners and other
     * spawn types pass straight through.
     */
    private static boolean isSpawnAllowedByProgress(ServerLevelAccessor level, MobSpawnType spawnType) {
        if (spawnType != MobSpawnType.NATURAL && spawnType != MobSpawnType.CHUNK_GENERATION) {
            return true;
        }
        return InvaderSpawnUnlockData.get(level.getLevel().getServer()).isUnlocked();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(AK_AMMO, STARTING_AMMO);
        builder.define(DESERTER, false);
        builder.define(GUN_AIM_PITCH, 0.0F);
        builder.define(DESERTER_COMMAND, DeserterCommand.FOLLOW.id);
    }

    /**
     * Movement goals share the MOVE flag, so the lowest number wins: swimming and doors, then
     * fleeing fire, then combat, then march, guard post, owner follow and finally strolling.
     * Because combat outranks the command goals, a deserter fights before obeying unless the
     * combat goal itself declines.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(0, new OpenDoorGoal(this, true));
        this.goalSelector.addGoal(1, new SeekWaterWhenBurningGoal(this));
        this.goalSelector.addGoal(2, new SkeletonStyleGunCombatGoal(this));
        this.goalSelector.addGoal(3, new MarchToDeserterCommandGoal(this));
        this.goalSelector.addGoal(4, new ReturnToDeserterGuardPostGoal(this));
        this.goalSelector.addGoal(5, new FollowDeserterOwnerGoal(this));
        this.goalSelector.addGoal(7, new CommandAwareRandomStrollGoal(this, 0.9));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));

        // Each selector predicate reads isDeserter() at scan time, with a 10-tick random interval,
        // mustSee true and mustReach false. A faction change therefore retargets on the next scan
        // without rebuilding goals.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Attacks any invader on the other side. For example, a deserter targets non-deserters and
        // vice versa, and same-side invaders are never picked here.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
                this,
                InvaderEntity.class,
                10,
                true,
                false,
                entity -> entity instanceof InvaderEntity invader && invader.isDeserter() != this.isDeserter()
        ));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(
                this,
                Player.class,
                10,
                true,
                false,
                entity -> !this.isDeserter()
                        && entity instanceof Player player
                        && !player.isCreative()
                        && !player.isSpectator()
        ));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(
                this,
                IronGolem.class,
                10,
                true,
                false,
                entity -> !this.isDeserter()
        ));
        this.targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(
                this,
                Villager.class,
                10,
                true,
                false,
                entity -> !this.isDeserter()
        ));
        this.targetSelector.addGoal(6, new NearestAttackableTargetGoal<>(
                this,
                WanderingTrader.class,
                10,
                true,
                false,
                entity -> !this.isDeserter()
        ));
        this.targetSelector.addGoal(7, new NearestAttackableTargetGoal<>(
                this,
                Turtle.class,
                10,
                true,
                false,
                entity -> !this.isDeserter() && entity instanceof Turtle turtle && turtle.isBaby()
        ));
        // Deserters only: any Mob whose type is on the fixed hostile list.
        this.targetSelector.addGoal(8, new NearestAttackableTargetGoal<>(
                this,
                Mob.class,
                10,
                true,
                false,
                entity -> this.isDeserter() && isListedHostile(entity)
        ));
    }

    /**
     * Floating lets paths cross water, and door passing matches the zero door malus set in the
     * constructor.
     */
    @Override
    protected PathNavigation createNavigation(Level level) {
        GroundPathNavigation navigation = new GroundPathNavigation(this, level);
        navigation.setCanOpenDoors(true);
        navigation.setCanPassDoors(true);
        navigation.setCanFloat(true);
        return navigation;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return this.isDeserter() ? ModSounds.DESERTER_HURT.get() : ModSounds.INVADER_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return this.isDeserter() ? ModSounds.DESERTER_DEATH.get() : ModSounds.INVADER_DEATH.get();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState blockState) {
        // Volume 0.35 keeps footsteps quieter than the hurt and death sounds, which use the
        // default volume.
        this.playSound(this.isDeserter() ? ModSounds.DESERTER_STEP.get() : ModSounds.INVADER_STEP.get(), 0.35F, 1.0F);
    }

    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        ensureAkEquipped();
        setAkAmmo(STARTING_AMMO);
    }

    @Override
    public SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            MobSpawnType spawnType,
            SpawnGroupData spawnGroupData
    ) {
        // Equipping after super guarantees every finalized spawn holds a full magazine of
        // STARTING_AMMO rounds.
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
        ensureAkEquipped();
        setAkAmmo(STARTING_AMMO);
        return data;
    }

    /**
     * Runs every tick after vanilla AI. It re-disables loot pickup, keeps the pose matched to
     * riding, re-arms deserters that lost their gun, and syncs the AK's automatic mode to the
     * faction.
     */
    @Override
    public void aiStep() {
        super.aiStep();
        setCanPickUpLoot(false);
        syncPassengerPose();

        // Only deserters are re-armed. An invader that dropped its gun stays unarmed, so getAkAmmo
        // keeps returning the zeroed synced value and the combat goal keeps it fleeing.
        if (isDeserter() && getMainHandItem().isEmpty()) {
            ensureAkEquipped();
        }
        if (getMainHandItem().is(ModItems.AK47.get())) {
            Ak47Item.setAutomatic(getMainHandItem(), isDeserter());
        }
        // While marching, a target chosen by a selector is dropped if it is the one remembered
        // when the march order was given.
        if (isDeserter() && getDeserterCommand() == DeserterCommand.MARCH && isIgnoredCommandTarget(getTarget())) {
            setTarget(null);
        }
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        if (pose == Pose.SITTING) {
            return SITTING_DIMENSIONS;
        }
        return STANDING_DIMENSIONS;
    }

    /**
     * On a pose change, refreshDimensions swaps in the matching size. While still seated it also
     * refreshes once every 20 ticks (tickCount 0, 20, 40…), so the box keeps being recomputed
     * during the ride.
     */
    private void syncPassengerPose() {
        if (!this.isAlive()) {
            return;
        }

        Pose nextPose = this.isPassenger() ? Pose.SITTING : Pose.STANDING;
        if (this.getPose() != nextPose) {
            this.setPose(nextPose);
            this.refreshDimensions();
        } else if (nextPose == Pose.SITTING && this.tickCount % 20 == 0) {
            this.refreshDimensions();
        }
    }

    /**
     * Revenge is recorded before damage is applied, and only by non-deserters. A creative or
     * spectator player who is the current revenge target clears it instead of replacing it.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        Entity attacker = source.getEntity();
        if (!this.isDeserter() && isValidRevengeTarget(attacker)) {
            this.revengeTargetId = attacker.getUUID();
        } else if (attacker instanceof Player player
                && (player.isCreative() || player.isSpectator())
                && player.getUUID().equals(this.revengeTargetId)) {
            this.revengeTargetId = null;
        }
        return super.hurt(source, amount);
    }

    /**
     * Refusing every stack, together with setCanPickUpLoot(false), keeps the main hand reserved
     * for the AK.
     */
    @Override
    public boolean canHoldItem(ItemStack stack) {
        return false;
    }

    /**
     * Ordinary invaders drop no loot and no experience; only deserters do.
     */
    @Override
    protected boolean shouldDropLoot() {
        return this.isDeserter();
    }

    @Override
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        if (this.isDeserter()) {
            super.dropAllDeathLoot(level, source);
        }
    }

    @Override
    public boolean shouldDropExperience() {
        return this.isDeserter();
    }

    /**
     * The deserter flag is restored before the command, because setDeserterCommand only interrupts
     * and resets state for deserters. The command is set before the march and guard positions are
     * read, because setDeserterCommand nulls those fields; reading them afterwards keeps the saved
     * positions. The Turncoat keys are read only when the Deserter and DeserterOwner keys are
     * absent.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Runs after super has restored the base mob state. Without an AkAmmo key, the mob gets a
        // full STARTING_AMMO magazine.
        setAkAmmo(tag.contains("AkAmmo") ? tag.getInt("AkAmmo") : STARTING_AMMO);
        this.setDeserter(tag.contains("Deserter")
                ? tag.getBoolean("Deserter")
                : tag.getBoolean("Turncoat"));
        this.droppedWeapon = tag.getBoolean("DroppedWeapon");
        if (tag.contains("DeserterCommand")) {
            this.setDeserterCommand(DeserterCommand.byId(tag.getInt("DeserterCommand")));
        } else {
            this.setDeserterCommand(DeserterCommand.FOLLOW);
        }
        this.deserterMarchTarget = tag.contains("DeserterMarchTargetX")
                ? new BlockPos(
                tag.getInt("DeserterMarchTargetX"),
                tag.getInt("DeserterMarchTargetY"),
                tag.getInt("DeserterMarchTargetZ")
        )
                : null;
        this.deserterGuardTarget = tag.contains("DeserterGuardTargetX")
                ? new BlockPos(
                tag.getInt("DeserterGuardTargetX"),
                tag.getInt("DeserterGuardTargetY"),
                tag.getInt("DeserterGuardTargetZ")
        )
                : null;
        this.revengeTargetId = tag.hasUUID("RevengeTarget") ? tag.getUUID("RevengeTarget") : null;
        this.deserterOwnerId = tag.hasUUID("DeserterOwner")
                ? tag.getUUID("DeserterOwner")
                : tag.hasUUID("TurncoatOwner") ? tag.getUUID("TurncoatOwner") : null;
    }

    /**
     * Positions and UUIDs are written only when set, matching the contains/hasUUID checks in
     * readAdditionalSaveData. The ignored command target is not saved, so it is forgotten across a
     * reload.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("AkAmmo", getAkAmmo());
        tag.putBoolean("Deserter", this.isDeserter());
        tag.putBoolean("DroppedWeapon", this.droppedWeapon);
        tag.putInt("DeserterCommand", this.getDeserterCommand().id);
        if (this.deserterMarchTarget != null) {
            tag.putInt("DeserterMarchTargetX", this.deserterMarchTarget.getX());
            tag.putInt("DeserterMarchTargetY", this.deserterMarchTarget.getY());
            tag.putInt("DeserterMarchTargetZ", this.deserterMarchTarget.getZ());
        }
        if (this.deserterGuardTarget != null) {
            tag.putInt("DeserterGuardTargetX", this.deserterGuardTarget.getX());
            tag.putInt("DeserterGuardTargetY", this.deserterGuardTarget.getY());
            tag.putInt("DeserterGuardTargetZ", this.deserterGuardTarget.getZ());
        }
        if (this.revengeTargetId != null) {
            tag.putUUID("RevengeTarget", this.revengeTargetId);
        }
        if (this.deserterOwnerId != null) {
            tag.putUUID("DeserterOwner", this.deserterOwnerId);
        }
    }

    public boolean isDeserter() {
        return this.entityData.get(DESERTER);
    }

    protected void setDeserter(boolean deserter) {
        this.entityData.set(DESERTER, deserter);
    }

    /**
     * Reading ammo also refreshes the synced copy from the held AK. With no AK in hand, the last
     * synced value is returned; it is 0 after fireGun ran dry.
     */
    public int getAkAmmo() {
        ItemStack stack = getMainHandItem();
        if (stack.is(ModItems.AK47.get())) {
            int ammo = Ak47Item.getAmmo(stack);
            this.entityData.set(AK_AMMO, ammo);
            return ammo;
        }
        return this.entityData.get(AK_AMMO);
    }

    public float getGunAimPitch() {
        return this.entityData.get(GUN_AIM_PITCH);
    }

    public DeserterCommand getDeserterCommand() {
        return DeserterCommand.byId(this.entityData.get(DESERTER_COMMAND));
    }

    /**
     * Every command first interrupts combat and clears the ignored target, then drops the
     * positions that belong to other commands. GUARD fixes the post at the mob's current block, so
     * guarding means holding where the order was given.
     */
    public void setDeserterCommand(DeserterCommand command) {
        this.entityData.set(DESERTER_COMMAND, command.id);
        this.interruptForDeserterCommand(false);
        if (command != DeserterCommand.MARCH) {
            this.deserterMarchTarget = null;
            this.clearIgnoredCommandTarget();
        }
        if (command != DeserterCommand.GUARD) {
            this.deserterGuardTarget = null;
        }
        if (command == DeserterCommand.GUARD) {
            this.deserterGuardTarget = this.blockPosition();
            this.getNavigation().stop();
        }
    }

    public void setDeserterCommandOwner(Player player) {
        if (!this.isDeserter() || player == null) {
            return;
        }
        this.deserterOwnerId = player.getUUID();
    }

    /**
     * True only for a following deserter more than 6 blocks (36 squared) from a live owner. The
     * combat goal then yields so FollowDeserterOwnerGoal can close the gap.
     */
    private boolean mustCatchUpWithOwner() {
        if (!this.isDeserter() || this.getDeserterCommand() != DeserterCommand.FOLLOW) {
            return false;
        }

        ServerPlayer owner = this.getDeserterOwner();
        return owner != null && owner.isAlive() && this.distanceToSqr(owner) > 36.0;
    }

    /**
     * Sets the synced command directly instead of calling setDeserterCommand, which would null the
     * march target. The guard post is left untouched, and the current target is remembered as
     * ignored so the march is not cut short by the fight it interrupts.
     */
    public void setDeserterMarchTarget(BlockPos target) {
        this.deserterMarchTarget = target == null ? null : target.immutable();
        this.entityData.set(DESERTER_COMMAND, DeserterCommand.MARCH.id);
        this.interruptForDeserterCommand(true);
    }

    /**
     * Drops the target, revenge, aggression, aim pitch and current path, so a new command takes
     * effect at once rather than after combat ends. Non-deserters are left unchanged.
     */
    private void interruptForDeserterCommand(boolean ignoreCurrentTarget) {
        if (!this.isDeserter()) {
            return;
        }

        if (ignoreCurrentTarget) {
            this.rememberIgnoredCommandTarget();
        } else {
            this.clearIgnoredCommandTarget();
        }
        this.setTarget(null);
        this.revengeTargetId = null;
        this.setAggressive(false);
        this.setGunAimPitch(0.0F);
        this.getNavigation().stop();
    }

    private void rememberIgnoredCommandTarget() {
        LivingEntity currentTarget = this.getTarget();
        // Only a live, non-spectator target is remembered; otherwise any earlier ignored id is
        // cleared.
        this.ignoredCommandTargetId = isLiveTarget(currentTarget) ? currentTarget.getUUID() : null;
    }

    private boolean isIgnoredCommandTarget(Entity entity) {
        return this.ignoredCommandTargetId != null
                && entity != null
                && this.ignoredCommandTargetId.equals(entity.getUUID());
    }

    private void clearIgnoredCommandTarget() {
        this.ignoredCommandTargetId = null;
    }

    /**
     * A player may command a deserter only if they are its stored owner.
     */
    public boolean canReceiveDeserterCommand(Player player) {
        return this.isDeserter()
                && player != null
                && this.isOwnedBy(player.getUUID());
    }

    private BlockPos getDeserterMarchTarget() {
        return this.deserterMarchTarget;
    }

    private BlockPos getDeserterGuardTarget() {
        return this.deserterGuardTarget;
    }

    private boolean isGuardingDeserter() {
        return this.isDeserter() && this.getDeserterCommand() == DeserterCommand.GUARD;
    }

    private void setGunAimPitch(float pitch) {
        this.entityData.set(GUN_AIM_PITCH, Mth.clamp(pitch, -75.0F, 75.0F));
    }

    /**
     * The synced copy never goes below 0. The held AK, if any, receives the value as passed.
     */
    protected void setAkAmmo(int ammo) {
        this.entityData.set(AK_AMMO, Math.max(0, ammo));
        ItemStack stack = getMainHandItem();
        if (stack.is(ModItems.AK47.get())) {
            Ak47Item.setAmmo(stack, ammo);
        }
    }

    /**
     * Server side only, and only for ordinary invaders. Odds fall with nearby non-deserter
     * invaders inside a 20-block inflation of the bounding box: 0 allies gives 0.10, 1 ally gives
     * 0.05, and 2 or more give max(0, …) = 0, so a lone invader is the only one with the full
     * chance.
     */
    public void tryIntimidate(ServerPlayer player) {
        if (this.level().isClientSide || this.isDeserter()) {
            return;
        }

        AABB moraleBox = this.getBoundingBox().inflate(20.0);
        int allies = this.level().getEntitiesOfClass(
                InvaderEntity.class,
                moraleBox,
                invader -> invader != this && invader.isAlive() && !invader.isDeserter()
        ).size();
        double chance = Math.max(0.0, 0.10 - allies * 0.05);
        if (this.random.nextDouble() < chance) {
            becomeDeserter(player);
        }
    }

    /**
     * On a server, the mob is replaced by a fresh entity of the registered DESERTER type. That
     * entity copies position, rotations, velocity and health (at least 1) and is initialised for
     * the player before it is added; the original is discarded. If creation returns null or the
     * level is not a ServerLevel, this mob converts in place instead. The advancement is awarded
     * on both paths.
     */
    private void becomeDeserter(ServerPlayer player) {
        if (this.level() instanceof ServerLevel serverLevel) {
            DeserterEntity deserter = ModEntities.DESERTER.get().create(this.level());
            if (deserter != null) {
                deserter.moveTo(this.getX(), this.getY(), this.getZ(), this.getYRot(), this.getXRot());
                deserter.setYBodyRot(this.getYRot());
                deserter.setYHeadRot(this.getYHeadRot());
                deserter.setDeltaMovement(this.getDeltaMovement());
                deserter.setHealth(Math.max(1.0F, this.getHealth()));
                deserter.initializeDeserter(player);
                serverLevel.addFreshEntity(deserter);
                serverLevel.sendParticles(
                        ParticleTypes.HAPPY_VILLAGER,
                        this.getX(),
                        this.getY() + 1.0,
                        this.getZ(),
                        18,
                        0.35,
                        0.45,
                        0.35,
                        0.02
                );
                this.discard();
                ModAdvancements.awardTurnToFreedom(player);
                return;
            }
        }

        initializeDeserter(player);
        ModAdvancements.awardTurnToFreedom(player);
    }

    /**
     * The flag is set first so ensureAkEquipped builds an automatic gun and setDeserterCommand's
     * interrupt actually runs. The deserter starts in FOLLOW with a full magazine, no revenge
     * target and the weapon-drop latch reset.
     */
    protected void initializeDeserter(ServerPlayer player) {
        this.setDeserter(true);
        this.deserterOwnerId = player != null ? player.getUUID() : null;
        this.revengeTargetId = null;
        this.droppedWeapon = false;
        setAkAmmo(STARTING_AMMO);
        ensureAkEquipped();
        setDeserterCommand(DeserterCommand.FOLLOW);
        this.setAggressive(false);
        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(
                    ParticleTypes.HAPPY_VILLAGER,
                    this.getX(),
                    this.getY() + 1.0,
                    this.getZ(),
                    18,
                    0.35,
                    0.45,
                    0.35,
                    0.02
            );
        }
    }

    /**
     * A missing AK is replaced by a loaded one; an existing AK only has its automatic mode synced
     * to the faction. A main-hand drop chance of 0 keeps the gun out of equipment drops on death.
     */
    protected void ensureAkEquipped() {
        if (!getMainHandItem().is(ModItems.AK47.get())) {
            setItemSlot(EquipmentSlot.MAINHAND, Ak47Item.createLoaded(isDeserter()));
        } else {
            Ak47Item.setAutomatic(getMainHandItem(), isDeserter());
        }
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    /**
     * The held stack is copied before the hand is cleared. An empty hand still produces a gun
     * item, set to 0 ammo. The dropped gun is forced to non-automatic and gets a small 0.08 upward
     * kick.
     */
    private void dropWeaponAndFlee() {
        if (this.droppedWeapon || this.isDeserter()) {
            return;
        }

        this.droppedWeapon = true;
        ItemStack ak = getMainHandItem().copy();
        if (ak.isEmpty()) {
            ak = Ak47Item.createLoaded(false);
            Ak47Item.setAmmo(ak, 0);
        }
        Ak47Item.setAutomatic(ak, false);
        setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        ItemEntity item = spawnAtLocation(ak);
        if (item != null) {
            item.setDeltaMovement(getDeltaMovement().add(0.0, 0.08, 0.0));
        }
        this.setAggressive(false);
    }

    /**
     * The line-of-fire test runs first, so a misaligned shot spends no ammo and returns false; the
     * combat goal then retries after 5 ticks. Non-deserters spend one round per shot and drop the
     * gun on an empty magazine. Deserters fire without consuming ammo.
     */
    private boolean fireGun(Entity target) {
        if (!isTargetOnGunLine(target)) {
            return false;
        }

        ItemStack weapon = getMainHandItem();
        if (weapon.is(ModItems.AK47.get())) {
            Ak47Item.setAutomatic(weapon, this.isDeserter());
        }

        if (!this.isDeserter()) {
            if (!weapon.is(ModItems.AK47.get()) || Ak47Item.getAmmo(weapon) <= 0) {
                setAkAmmo(0);
                dropWeaponAndFlee();
                return false;
            }

            Ak47Item.consumeAmmo(weapon);
            this.entityData.set(AK_AMMO, Ak47Item.getAmmo(weapon));
        }

        // The shot follows the synced aim pitch and head yaw, not a fresh vector to the target.
        // The muzzle is placed from that same direction, so the bullet leaves along the displayed
        // gun line.
        Vec3 direction = getGunDirection();
        Vec3 muzzle = getMuzzlePositionFromDirection(direction);
        Ak47Item.fire(this.level(), this, muzzle, direction);
        return true;
    }

    /**
     * Muzzle used by the aim and clear-shot checks. It sits 0.22 below the eye, 1.05 toward the
     * target point, 0.22 sideways with the sign set by the main arm, and 0.05 lower. For a target
     * straight above or below, the sideways vector is zero and no lateral offset is applied.
     */
    private Vec3 getMuzzlePosition(Vec3 targetPoint) {
        Vec3 eye = this.getEyePosition().add(0.0, -0.22, 0.0);
        Vec3 direction = targetPoint.subtract(eye);
        if (direction.lengthSqr() < 0.00001) {
            direction = this.getLookAngle();
        } else {
            direction = direction.normalize();
        }

        Vec3 right = new Vec3(-direction.z, 0.0, direction.x);
        if (right.lengthSqr() > 0.00001) {
            right = right.normalize();
        }
        double side = this.getMainArm() == HumanoidArm.RIGHT ? -0.22 : 0.22;
        return eye.add(direction.scale(1.05)).add(right.scale(side)).add(0.0, -0.05, 0.0);
    }

    /**
     * Living targets are aimed 0.12 below their eyes at their feet position's x and z. Other
     * entities are aimed at their bounding-box centre.
     */
    private Vec3 getGunTargetPoint(Entity target) {
        AABB bounds = target.getBoundingBox();
        if (target instanceof LivingEntity living) {
            return new Vec3(target.getX(), living.getEyeY() - 0.12, target.getZ());
        }
        return bounds.getCenter();
    }

    private Vec3 getGunDirection() {
        Vec3 direction = Vec3.directionFromRotation(this.getGunAimPitch(), this.getYHeadRot());
        return direction.lengthSqr() < 0.00001 ? this.getLookAngle() : direction.normalize();
    }

    /**
     * Muzzle for an actual shot. The sideways offset comes from the horizontal part of the firing
     * direction, falling back to the head yaw when that part is near zero, so a steep aim still
     * gets an offset.
     */
    private Vec3 getMuzzlePositionFromDirection(Vec3 direction) {
        Vec3 eye = this.getEyePosition().add(0.0, -0.22, 0.0);
        Vec3 horizontalDirection = new Vec3(direction.x, 0.0, direction.z);
        if (horizontalDirection.lengthSqr() < 0.00001) {
            horizontalDirection = Vec3.directionFromRotation(0.0F, this.getYHeadRot());
        }
        horizontalDirection = horizontalDirection.normalize();
        Vec3 right = new Vec3(-horizontalDirection.z, 0.0, horizontalDirection.x).normalize();
        double side = this.getMainArm() == HumanoidArm.RIGHT ? -0.22 : 0.22;
        return eye.add(direction.scale(1.05)).add(right.scale(side)).add(0.0, -0.05, 0.0);
    }

    private void updateGunAimPitch(Entity target) {
        if (target == null) {
            this.setGunAimPitch(0.0F);
            return;
        }

        this.setGunAimPitch(this.getAimPitchTo(target));
    }

    /**
     * Minecraft pitch, negative meaning up. Example: a target point 3 blocks above and 4 across
     * gives atan2(3, 4) ≈ 36.9°, returned as -36.9. Points almost straight above or below snap to
     * -75 or 75.
     */
    private float getAimPitchTo(Entity target) {
        Vec3 targetPoint = getGunTargetPoint(target);
        Vec3 muzzle = getMuzzlePosition(targetPoint);
        Vec3 delta = targetPoint.subtract(muzzle);
        double horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
        if (horizontal < 0.0001) {
            return delta.y > 0.0 ? -75.0F : 75.0F;
        }
        return (float) -Math.toDegrees(Math.atan2(delta.y, horizontal));
    }

    /**
     * Cheapest checks first. The block ray in hasClearGunShot runs only after distance, pitch and
     * yaw all pass.
     */
    private boolean isTargetOnGunLine(Entity target) {
        if (target == null) {
            return false;
        }
        return !isTargetTooCloseForGun(target)
                && isTargetWithinGunPitch(target)
                && isTargetYawAligned(target)
                && hasClearGunShot(target);
    }

    private boolean isTargetTooCloseForGun(Entity target) {
        return target != null && this.distanceToSqr(target) < MIN_GUN_DISTANCE_SQUARED;
    }

    /**
     * Traces block colliders only, ignoring fluids and entities. A block hit still counts as clear
     * if its squared distance plus 0.20 reaches the target's, so a block right at the target point
     * does not block the shot.
     */
    private boolean hasClearGunShot(Entity target) {
        if (target == null) {
            return false;
        }

        Vec3 targetPoint = getGunTargetPoint(target);
        Vec3 muzzle = getMuzzlePosition(targetPoint);
        HitResult hit = this.level().clip(new ClipContext(
                muzzle,
                targetPoint,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this
        ));
        if (hit.getType() == HitResult.Type.MISS) {
            return true;
        }

        double targetDistance = targetPoint.distanceToSqr(muzzle);
        double hitDistance = hit.getLocation().distanceToSqr(muzzle);
        return hitDistance + 0.20 >= targetDistance;
    }

    private boolean isTargetWithinGunPitch(Entity target) {
        return Math.abs(getAimPitchTo(target)) <= MAX_GUN_LINE_PITCH;
    }

    private boolean isTargetYawAligned(Entity target) {
        float targetYaw = getGunYawTo(target);
        float yawError = Math.abs(Mth.degreesDifference(this.getYHeadRot(), targetYaw));
        return yawError <= MAX_GUN_LINE_YAW_ERROR;
    }

    /**
     * Converts the muzzle-to-target bearing into Minecraft yaw by subtracting 90°. Example: a
     * target due south has delta (0, 0, 1), atan2 gives 90°, and the yaw is 0.
     */
    private float getGunYawTo(Entity target) {
        Vec3 targetPoint = getGunTargetPoint(target);
        Vec3 muzzle = getMuzzlePosition(targetPoint);
        Vec3 delta = targetPoint.subtract(muzzle);
        return (float) (Mth.atan2(delta.z, delta.x) * (180.0F / (float) Math.PI)) - 90.0F;
    }

    /**
     * Each call moves body yaw by at most 12°, body rotation by 16° and head by 28° toward the gun
     * bearing. The head therefore reaches the 10° yaw window before the body.
     */
    private void turnBodyTowardGunLine(Entity target) {
        float targetYaw = getGunYawTo(target);
        float yaw = Mth.approachDegrees(this.getYRot(), targetYaw, 12.0F);
        this.setYRot(yaw);
        this.yBodyRot = Mth.approachDegrees(this.yBodyRot, yaw, 16.0F);
        this.setYHeadRot(Mth.approachDegrees(this.getYHeadRot(), targetYaw, 28.0F));
    }

    /**
     * Too close means backing off. If pitch is under 46° and the ray is clear, the mob holds
     * position. Otherwise it looks for a ring spot at a distance chosen so the target sits about
     * 40° above or below. Example: 6 blocks of height gives 6 / tan 40° ≈ 7.2 blocks. The distance
     * is clamped to 5–17 blocks, and bearings are tried at 0, ±25, ±50 and ±80° around the
     * target-to-self direction.
     */
    private void moveToFiringPosition(Entity target) {
        if (isTargetTooCloseForGun(target)) {
            moveAwayFromCloseTarget(target);
            return;
        }

        float pitch = getAimPitchTo(target);
        if (Math.abs(pitch) <= MAX_GUN_LINE_PITCH - 2.0F && hasClearGunShot(target)) {
            this.getNavigation().stop();
            return;
        }

        Vec3 targetCenter = target.getBoundingBox().getCenter();
        Vec3 fromTarget = this.position().subtract(target.position());
        Vec3 horizontal = new Vec3(fromTarget.x, 0.0, fromTarget.z);
        if (horizontal.lengthSqr() < 0.0001) {
            // When the mob stands directly over or under the target, the reverse of its facing
            // direction serves as the away direction.
            horizontal = Vec3.directionFromRotation(0.0F, this.getYRot()).scale(-1.0);
        }
        horizontal = horizontal.normalize();

        double vertical = Math.abs(targetCenter.y - this.getEyeY());
        double desiredDistance = Mth.clamp(vertical / Math.tan(Math.toRadians(40.0)), 5.0, 17.0);
        double[] angles = {0.0, 25.0, -25.0, 50.0, -50.0, 80.0, -80.0};
        double speed = this.isDeserter() ? 1.08 : 1.03;

        for (double angle : angles) {
            Vec3 candidateDirection = horizontal.yRot((float) Math.toRadians(angle));
            Vec3 candidate = target.position().add(candidateDirection.scale(desiredDistance));
            if (moveNavigationTo(new Vec3(candidate.x, this.getY(), candidate.z), speed)) {
                return;
            }
        }

        // If no ring spot is reachable, a random spot away from the target within 10 horizontal
        // and 4 vertical blocks is used; nothing happens if that also fails.
        Vec3 fallback = DefaultRandomPos.getPosAway(this, 10, 4, target.position());
        if (fallback != null) {
            moveNavigationTo(fallback, speed);
        }
    }

    /**
     * Prefers a random spot up to 7 blocks away. If none is found, it tries a point 3 blocks
     * directly away, or behind its facing direction when the positions coincide.
     */
    private void moveAwayFromCloseTarget(Entity target) {
        Vec3 fallback = DefaultRandomPos.getPosAway(this, 7, 4, target.position());
        double speed = this.isDeserter() ? 1.10 : 1.05;
        if (fallback != null) {
            moveNavigationTo(fallback, speed);
            return;
        }

        Vec3 away = this.position().subtract(target.position());
        if (away.lengthSqr() < 0.0001) {
            away = Vec3.directionFromRotation(0.0F, this.getYRot()).scale(-1.0);
        }
        away = away.normalize();
        Vec3 destination = this.position().add(away.scale(3.0));
        moveNavigationTo(destination, speed);
    }

    /**
     * The overloads fall back in a chain. Entity goes to entity path, then the entity's position.
     * BlockPos goes to the block's top centre. Vec3 goes to the exact point, then a nearby
     * standable block. Each returns whether navigation accepted a path.
     */
    private boolean moveNavigationTo(Entity target, double speed) {
        return this.getNavigation().moveTo(target, speed) || moveNavigationTo(target.position(), speed);
    }

    private boolean moveNavigationTo(BlockPos target, double speed) {
        Vec3 center = new Vec3(target.getX() + 0.5, target.getY(), target.getZ() + 0.5);
        return moveNavigationTo(center, speed);
    }

    private boolean moveNavigationTo(Vec3 target, double speed) {
        return this.getNavigation().moveTo(target.x, target.y, target.z, speed)
                || moveNavigationToNearbyStandable(target, speed);
    }

    /**
     * Widens the search one ring at a time (radius 1 to 3, y −1 to +1) and takes the first
     * standable cell with a path. Inner cells are re-checked on each pass, so up to 27, 75 and
     * then 147 cells are tested.
     */
    private boolean moveNavigationToNearbyStandable(Vec3 target, double speed) {
        BlockPos origin = BlockPos.containing(target);
        for (int radius = 1; radius <= 3; radius++) {
            for (BlockPos pos : BlockPos.betweenClosed(
                    origin.offset(-radius, -1, -radius),
                    origin.offset(radius, 1, radius)
            )) {
                if (!isStandableNavigationTarget(pos)) {
                    continue;
                }

                if (this.getNavigation().moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, speed)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Needs a non-air, non-barrier, fluid-free floor and two collision-free, fluid-free blocks
     * above it for a 1.8-tall body.
     */
    private boolean isStandableNavigationTarget(BlockPos pos) {
        BlockState below = this.level().getBlockState(pos.below());
        BlockState feet = this.level().getBlockState(pos);
        BlockState head = this.level().getBlockState(pos.above());
        return !below.isAir()
                && !below.is(Blocks.BARRIER)
                && below.getFluidState().isEmpty()
                && feet.getCollisionShape(this.level(), pos).isEmpty()
                && head.getCollisionShape(this.level(), pos.above()).isEmpty()
                && feet.getFluidState().isEmpty()
                && head.getFluidState().isEmpty();
    }

    /**
     * Returns null on clients or for a null id, so revenge lookups only ever resolve server side.
     */
    private Entity getEntityByUuid(UUID uuid) {
        if (uuid == null || !(this.level() instanceof ServerLevel serverLevel)) {
            return null;
        }
        return serverLevel.getEntity(uuid);
    }

    private static boolean isLiveTarget(Entity entity) {
        return entity != null && entity.isAlive() && !entity.isSpectator();
    }

    private static boolean isDrone(Entity entity) {
        return entity instanceof VampireDroneEntity || entity instanceof FpvDroneEntity;
    }

    /**
     * Target set for ordinary invaders: survival or adventure players, deserters, drones,
     * villagers, wandering traders, iron golems and baby turtles.
     */
    private boolean isHostileTarget(Entity entity) {
        if (!isLiveTarget(entity)) {
            return false;
        }
        if (entity instanceof Player player) {
            return !player.isCreative() && !player.isSpectator();
        }
        if (entity instanceof InvaderEntity invader) {
            return invader.isDeserter();
        }
        return isDrone(entity)
                || entity instanceof Villager
                || entity instanceof WanderingTrader
                || entity instanceof IronGolem
                || entity instanceof Turtle turtle && turtle.isBaby();
    }

    /**
     * Deserters go after non-deserter invaders and listed hostile types, but never themselves or
     * the target ignored for a march.
     */
    private boolean isDeserterTarget(Entity entity) {
        if (!isLiveTarget(entity) || entity == this) {
            return false;
        }
        if (isIgnoredCommandTarget(entity)) {
            return false;
        }
        if (entity instanceof InvaderEntity invader) {
            return !invader.isDeserter();
        }
        return isListedHostile(entity);
    }

    /**
     * Anything that hurt the owner qualifies except the deserter itself, the ignored march target,
     * creative or spectator players and other deserters.
     */
    private boolean isOwnerAttackerTarget(Entity entity) {
        if (!isLiveTarget(entity) || entity == this) {
            return false;
        }
        if (isIgnoredCommandTarget(entity)) {
            return false;
        }
        if (entity instanceof Player player) {
            return !player.isCreative() && !player.isSpectator();
        }
        return !(entity instanceof InvaderEntity invader && invader.isDeserter());
    }

    /**
     * Fixed allow-list of vanilla hostile types plus this mod's invader type. It is compared by
     * exact entity type, so subtypes registered under other types do not match.
     */
    private static boolean isListedHostile(Entity entity) {
        EntityType<?> type = entity.getType();
        return type == EntityType.ZOMBIE
                || type == EntityType.HUSK
                || type == EntityType.DROWNED
                || type == EntityType.SKELETON
                || type == EntityType.STRAY
                || type == EntityType.WITHER_SKELETON
                || type == EntityType.BOGGED
                || type == EntityType.CREEPER
                || type == EntityType.BREEZE
                || type == EntityType.BLAZE
                || type == EntityType.GHAST
                || type == EntityType.MAGMA_CUBE
                || type == EntityType.HOGLIN
                || type == EntityType.PIGLIN_BRUTE
                || type == EntityType.GUARDIAN
                || type == EntityType.ELDER_GUARDIAN
                || type == EntityType.SHULKER
                || type == EntityType.SILVERFISH
                || type == EntityType.ENDERMITE
                || type == EntityType.PHANTOM
                || type == EntityType.PILLAGER
                || type == EntityType.VINDICATOR
                || type == EntityType.EVOKER
                || type == EntityType.VEX
                || type == EntityType.RAVAGER
                || type == EntityType.WITCH
                || type == EntityType.SLIME
                || type == EntityType.WARDEN
                || type == EntityType.ENDER_DRAGON
                || type == EntityType.WITHER
                || type == EntityType.SPIDER
                || type == EntityType.CAVE_SPIDER
                || type == EntityType.ENDERMAN
                || type == EntityType.ZOMBIFIED_PIGLIN
                || type == EntityType.PIGLIN
                || type == ModEntities.INVADER.get();
    }

    /**
     * Scans 20 blocks horizontally but only 10 vertically, excluding this entity and anything dead
     * or spectating.
     */
    private List<Entity> entitiesInRange() {
        AABB box = this.getBoundingBox().inflate(SEARCH_RANGE, 10.0, SEARCH_RANGE);
        return this.level().getEntities(this, box, InvaderEntity::isLiveTarget);
    }

    /**
     * Picks the closest match by squared distance, or null when nothing in range matches.
     */
    private Entity nearestMatching(Predicate<Entity> predicate) {
        return entitiesInRange().stream()
                .filter(predicate)
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
    }

    private Entity findTarget() {
        if (this.isDeserter()) {
            ServerPlayer owner = getDeserterOwner();
            if (owner != null) {
                LivingEntity ownerAttacker = owner.getLastHurtByMob();
                if (isOwnerAttackerTarget(ownerAttacker) && this.distanceToSqr(ownerAttacker) <= SHOOT_RANGE_SQUARED) {
                    return ownerAttacker;
                }
            }
            return nearestMatching(this::isDeserterTarget);
        }

        Entity drone = nearestMatching(InvaderEntity::isDrone);
        if (drone != null) {
            return drone;
        }

        Entity deserter = nearestMatching(entity -> entity instanceof InvaderEntity invader && invader.isDeserter());
        if (deserter != null) {
            return deserter;
        }

        Entity revenge = getEntityByUuid(this.revengeTargetId);
        if (isValidRevengeTarget(revenge) && this.distanceToSqr(revenge) <= SHOOT_RANGE_SQUARED) {
            return revenge;
        }

        Entity player = nearestMatching(entity -> entity instanceof Player playerTarget
                && !playerTarget.isCreative()
                && !playerTarget.isSpectator());
        if (player != null) {
            return player;
        }

        Entity protectedMob = nearestMatching(entity -> entity instanceof Villager
                || entity instanceof WanderingTrader
                || entity instanceof IronGolem);
        if (protectedMob != null) {
            return protectedMob;
        }

        return nearestMatching(entity -> entity instanceof Turtle turtle && turtle.isBaby());
    }

    /**
     * Decides whether the selector-chosen target may still be shot. Deserters accept their owner's
     * attacker or a deserter target. Invaders accept their hostile set or a valid revenge target.
     * The ignored march target is always rejected.
     */
    private boolean isCurrentCombatTarget(Entity entity) {
        if (!isLiveTarget(entity)) {
            return false;
        }
        if (isIgnoredCommandTarget(entity)) {
            return false;
        }
        if (this.isDeserter()) {
            ServerPlayer owner = this.getDeserterOwner();
            LivingEntity ownerAttacker = owner == null ? null : owner.getLastHurtByMob();
            return entity == ownerAttacker && isOwnerAttackerTarget(entity) || isDeserterTarget(entity);
        }
        return isHostileTarget(entity) || isValidRevengeTarget(entity);
    }

    /**
     * Scans a box of (2h+1)²(2v+1) blocks; for 14 and 6 that is 29 × 29 × 13 = 10,933 lookups. It
     * keeps the water cell whose centre is nearest the mob's feet, and immutable() preserves it
     * because betweenClosed reuses one mutable position.
     */
    private BlockPos findNearestWater(int horizontalRange, int verticalRange) {
        BlockPos origin = this.blockPosition();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;

        for (BlockPos pos : BlockPos.betweenClosed(
                origin.offset(-horizontalRange, -verticalRange, -horizontalRange),
                origin.offset(horizontalRange, verticalRange, horizontalRange)
        )) {
            if (!this.level().getFluidState(pos).is(FluidTags.WATER)) {
                continue;
            }

            double dx = pos.getX() + 0.5 - this.getX();
            double dy = pos.getY() + 0.5 - this.getY();
            double dz = pos.getZ() + 0.5 - this.getZ();
            double distance = dx * dx + dy * dy + dz * dz;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = pos.immutable();
            }
        }

        return best;
    }

    /**
     * Flees from the nearest drone, or from a random point within ±4 blocks horizontally when none
     * is in range, so an unarmed invader keeps moving. The destination is up to 16 blocks away at
     * speed 1.25.
     */
    private void moveAwayFromDrones() {
        Entity drone = nearestMatching(InvaderEntity::isDrone);
        Vec3 awayFrom = drone != null
                ? drone.position()
                : this.position().add(this.random.nextDouble() * 8.0 - 4.0, 0.0, this.random.nextDouble() * 8.0 - 4.0);
        Vec3 fleeTarget = DefaultRandomPos.getPosAway(this, 16, 7, awayFrom);
        if (fleeTarget != null) {
            moveNavigationTo(fleeTarget, 1.25);
        }
    }

    /**
     * Other invaders are valid revenge targets only when they are deserters, so friendly fire
     * between ordinary invaders never sets revenge.
     */
    private boolean isValidRevengeTarget(Entity entity) {
        if (!isLiveTarget(entity) || entity == this) {
            return false;
        }
        if (entity instanceof Player player) {
            return !player.isCreative() && !player.isSpectator();
        }
        return !(entity instanceof InvaderEntity invader) || invader.isDeserter();
    }

    /**
     * An offline owner, or one in another level, yields null; every owner-dependent goal then
     * stands down.
     */
    private ServerPlayer getDeserterOwner() {
        if (this.deserterOwnerId == null || this.level().getServer() == null) {
            return null;
        }
        ServerPlayer owner = this.level().getServer().getPlayerList().getPlayer(this.deserterOwnerId);
        return owner != null && owner.level() == this.level() ? owner : null;
    }

    public boolean isOwnedBy(UUID playerId) {
        return this.deserterOwnerId != null && this.deserterOwnerId.equals(playerId);
    }

    /**
     * Deserters are kept through saves and are never despawned for distance. Ordinary invaders
     * keep the vanilla rules.
     */
    @Override
    public boolean requiresCustomPersistence() {
        return this.isDeserter() || super.requiresCustomPersistence();
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return !this.isDeserter() && super.removeWhenFarAway(distanceToClosestPlayer);
    }

    public enum DeserterCommand {
        FOLLOW(0),
        GUARD(1),
        MARCH(2);

        private final int id;

        DeserterCommand(int id) {
            this.id = id;
        }

        public int id() {
            return id;
        }

        /**
         * Linear lookup; any unknown id decodes to FOLLOW.
         */
        public static DeserterCommand byId(int id) {
            for (DeserterCommand command : values()) {
                if (command.id == id) {
                    return command;
                }
            }
            return FOLLOW;
        }
    }

    /**
     * Drives movement and looking while fighting. visibleTicks works as a sight counter in −20..20
     * that must reach 5 before shooting or holding still. Each repositioning mode has its own
     * countdown, so paths are recomputed every few ticks instead of every tick.
     */
    private static final class SkeletonStyleGunCombatGoal extends Goal {
        private final InvaderEntity invader;
        private Entity target;
        private int attackCooldown;
        private int visibleTicks;
        private int fleeCooldown;
        private int pathRecalcTicks;
        private int firingPositionRecalcTicks;

        private SkeletonStyleGunCombatGoal(InvaderEntity invader) {
            this.invader = invader;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /**
         * An unarmed ordinary invader always claims the goal so tick can run the flee branch. A
         * deserter that must catch up with its owner never does.
         */
        @Override
        public boolean canUse() {
            if (!this.invader.isDeserter() && this.invader.getAkAmmo() <= 0) {
                return true;
            }
            if (this.invader.mustCatchUpWithOwner()) {
                return false;
            }
            this.target = this.currentTarget();
            return this.target != null;
        }

        /**
         * Stays active while unarmed and fleeing, or while some valid target exists and the
         * tracked one is within 20 blocks.
         */
        @Override
        public boolean canContinueToUse() {
            if (this.invader.mustCatchUpWithOwner()) {
                return false;
            }
            return !this.invader.isDeserter() && this.invader.getAkAmmo() <= 0
                    || this.currentTarget() != null && this.target != null
                    && this.invader.distanceToSqr(this.target) <= SHOOT_RANGE_SQUARED;
        }

        @Override
        public void start() {
            // The first shot waits at least 20 ticks after the goal starts.
            this.attackCooldown = 20;
            this.visibleTicks = 0;
            this.pathRecalcTicks = 0;
            this.firingPositionRecalcTicks = 0;
        }

        @Override
        public void stop() {
            this.target = null;
            this.visibleTicks = 0;
            this.pathRecalcTicks = 0;
            this.firingPositionRecalcTicks = 0;
            this.invader.getNavigation().stop();
            this.invader.setAggressive(false);
            this.invader.setGunAimPitch(0.0F);
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            // Unarmed branch: the drop runs once thanks to its latch, and a new flee path is
            // picked every 20 ticks.
            if (!this.invader.isDeserter() && this.invader.getAkAmmo() <= 0) {
                this.invader.dropWeaponAndFlee();
                if (--this.fleeCooldown <= 0) {
                    this.fleeCooldown = 20;
                    this.invader.moveAwayFromDrones();
                }
                return;
            }

            this.target = this.currentTarget();
            if (this.target == null) {
                this.invader.setAggressive(false);
                this.invader.setGunAimPitch(0.0F);
                return;
            }

            boolean visible = this.invader.getSensing().hasLineOfSight(this.target);
            if (visible) {
                this.visibleTicks++;
            } else {
                this.visibleTicks--;
            }
            // Clamping limits how long sight or blindness can build up. For example, after a long
            // clear view, 16 blind ticks take the counter from 20 down to 4, below the threshold
            // of 5.
            this.visibleTicks = Mth.clamp(this.visibleTicks, -20, 20);

            double distance = this.invader.distanceToSqr(this.target);
            boolean inAttackRange = distance <= AIM_RANGE_SQUARED;
            boolean tooClose = this.invader.isTargetTooCloseForGun(this.target);
            boolean pitchInRange = visible && !tooClose && this.invader.isTargetWithinGunPitch(this.target);
            boolean clearGunShot = pitchInRange && this.invader.hasClearGunShot(this.target);
            this.invader.getLookControl().setLookAt(this.target, 30.0F, 30.0F);

            // Movement modes in order: guards never move; targets too close trigger a retreat
            // every 8 ticks; a visible, in-range target with a clear shot means stand still; in
            // range but with a bad angle or a blocked ray means reposition every 14 ticks;
            // anything else means chase every 10 ticks.
            if (this.invader.isGuardingDeserter()) {
                this.invader.getNavigation().stop();
            } else if (tooClose) {
                if (--this.firingPositionRecalcTicks <= 0 || this.invader.getNavigation().isDone()) {
                    this.firingPositionRecalcTicks = 8;
                    this.invader.moveToFiringPosition(this.target);
                }
            } else if (inAttackRange && this.visibleTicks >= 5 && clearGunShot) {
                this.invader.getNavigation().stop();
            } else if (inAttackRange && this.visibleTicks >= 5 && (!pitchInRange || !clearGunShot)) {
                if (--this.firingPositionRecalcTicks <= 0 || this.invader.getNavigation().isDone()) {
                    this.firingPositionRecalcTicks = 14;
                    this.invader.moveToFiringPosition(this.target);
                }
            } else if (--this.pathRecalcTicks <= 0 || this.invader.getNavigation().isDone()) {
                this.pathRecalcTicks = 10;
                this.invader.moveNavigationTo(target, this.invader.isDeserter() ? 1.05 : 1.00);
            }

            // Aggression and the synced pitch are set only when every shot condition holds, and
            // the pitch resets to 0 otherwise.
            boolean shouldAim = inAttackRange && visible && !tooClose && pitchInRange && clearGunShot;
            this.invader.setAggressive(shouldAim);
            this.invader.updateGunAimPitch(shouldAim ? this.target : null);
            if (shouldAim) {
                this.invader.turnBodyTowardGunLine(this.target);
            }

            if (this.attackCooldown > 0) {
                this.attackCooldown--;
            }

            // A successful shot sets the cooldown to floor((11 + f × 7) × 2), where f is the
            // distance divided by 16, clamped to 0.1–1. At 8 blocks f = 0.5 gives 29 ticks, at 16
            // blocks 36 ticks, and point blank gives 23. A refused shot retries after 5 ticks.
            if (this.attackCooldown <= 0 && inAttackRange && this.visibleTicks >= 5) {
                if (this.invader.fireGun(this.target)) {
                    double distanceFactor = Mth.clamp(Math.sqrt(distance) / AIM_RANGE, 0.1, 1.0);
                    this.attackCooldown = Mth.floor((11.0 + distanceFactor * 7.0) * 2.0);
                } else {
                    this.attackCooldown = 5;
                }
            } else if (this.attackCooldown < 0) {
                this.attackCooldown = 0;
            }
        }

        /**
         * Uses the selector's target if it is still valid. Otherwise it falls back, within 20
         * blocks, to the nearest drone for ordinary invaders, then to the owner's attacker for
         * deserters or the revenge target for invaders. If none of these is available it returns
         * null.
         */
        private Entity currentTarget() {
            LivingEntity livingTarget = this.invader.getTarget();
            if (livingTarget != null && this.invader.isCurrentCombatTarget(livingTarget)) {
                return livingTarget;
            }

            if (!this.invader.isDeserter()) {
                Entity drone = this.invader.nearestMatching(InvaderEntity::isDrone);
                if (drone != null && this.invader.distanceToSqr(drone) <= SHOOT_RANGE_SQUARED) {
                    return drone;
                }
            }

            if (this.invader.isDeserter()) {
                ServerPlayer owner = this.invader.getDeserterOwner();
                LivingEntity ownerAttacker = owner == null ? null : owner.getLastHurtByMob();
                if (this.invader.isOwnerAttackerTarget(ownerAttacker)
                        && this.invader.distanceToSqr(ownerAttacker) <= SHOOT_RANGE_SQUARED) {
                    return ownerAttacker;
                }
            } else {
                Entity revenge = this.invader.getEntityByUuid(this.invader.revengeTargetId);
                if (this.invader.isValidRevengeTarget(revenge)
                        && this.invader.distanceToSqr(revenge) <= SHOOT_RANGE_SQUARED) {
                    return revenge;
                }
            }

            return null;
        }
    }

    /**
     * Outranks combat, so a burning mob abandons a fight to reach the nearest water within 14
     * blocks across and 6 up or down. It ends once the fire is out or the mob is in water.
     */
    private static final class SeekWaterWhenBurningGoal extends Goal {
        private final InvaderEntity invader;
        private BlockPos waterPos;
        private int recalcPathTicks;

        private SeekWaterWhenBurningGoal(InvaderEntity invader) {
            this.invader = invader;
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (!this.invader.isOnFire() || this.invader.isInWater()) {
                return false;
            }
            this.waterPos = this.invader.findNearestWater(14, 6);
            return this.waterPos != null;
        }

        @Override
        public boolean canContinueToUse() {
            return this.invader.isOnFire() && !this.invader.isInWater() && this.waterPos != null;
        }

        @Override
        public void start() {
            this.recalcPathTicks = 0;
            this.invader.setAggressive(false);
            moveToWater();
        }

        @Override
        public void stop() {
            this.waterPos = null;
            this.recalcPathTicks = 0;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            // Rescans every 10 ticks or when the path ends, switching to nearer water as the mob
            // moves; the old water cell is kept if a rescan finds none.
            if (--this.recalcPathTicks <= 0 || this.invader.getNavigation().isDone()) {
                this.recalcPathTicks = 10;
                BlockPos nearest = this.invader.findNearestWater(14, 6);
                if (nearest != null) {
                    this.waterPos = nearest;
                    moveToWater();
                }
            }
        }

        private void moveToWater() {
            if (this.waterPos != null) {
                this.invader.moveNavigationTo(this.waterPos, 1.25);
            }
        }
    }

    /**
     * Walks a MARCH deserter toward its stored block until within 1.5 blocks (2.25 squared).
     * Because canContinueToUse repeats canUse, the goal ends when the command changes or the mob
     * arrives.
     */
    private static final class MarchToDeserterCommandGoal extends Goal {
        private final InvaderEntity invader;
        private BlockPos target;
        private int recalcTicks;

        private MarchToDeserterCommandGoal(InvaderEntity invader) {
            this.invader = invader;
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            this.target = this.invader.getDeserterMarchTarget();
            return this.invader.isDeserter()
                    && this.invader.getDeserterCommand() == DeserterCommand.MARCH
                    && this.target != null
                    && this.invader.distanceToSqr(this.target.getX() + 0.5, this.target.getY(), this.target.getZ() + 0.5) > 2.25;
        }

        @Override
        public boolean canContinueToUse() {
            return this.canUse();
        }

        @Override
        public void start() {
            this.recalcTicks = 0;
        }

        /**
         * Arrival clears the ignored target so the mob may fight it again. Stopping early for any
         * other reason, such as combat taking over, keeps the ignore in place.
         */
        @Override
        public void stop() {
            if (this.target != null
                    && this.invader.distanceToSqr(this.target.getX() + 0.5, this.target.getY(), this.target.getZ() + 0.5) <= 2.25) {
                this.invader.clearIgnoredCommandTarget();
            }
            this.recalcTicks = 0;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            if (this.target == null) {
                return;
            }

            if (--this.recalcTicks <= 0 || this.invader.getNavigation().isDone()) {
                this.recalcTicks = 10;
                this.invader.moveNavigationTo(this.target, 1.05);
            }
        }
    }

    /**
     * Sends a guarding deserter back to its post when it has no target. It starts beyond 1.5
     * blocks but keeps walking until within 1 block, so it does not stop and restart at the edge.
     */
    private static final class ReturnToDeserterGuardPostGoal extends Goal {
        private final InvaderEntity invader;
        private BlockPos target;
        private int recalcTicks;

        private ReturnToDeserterGuardPostGoal(InvaderEntity invader) {
            this.invader = invader;
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            this.target = this.invader.getDeserterGuardTarget();
            return this.invader.isGuardingDeserter()
                    && this.invader.getTarget() == null
                    && this.target != null
                    && this.invader.distanceToSqr(this.target.getX() + 0.5, this.target.getY(), this.target.getZ() + 0.5) > 2.25;
        }

        @Override
        public boolean canContinueToUse() {
            return this.invader.isGuardingDeserter()
                    && this.invader.getTarget() == null
                    && this.target != null
                    && this.invader.distanceToSqr(this.target.getX() + 0.5, this.target.getY(), this.target.getZ() + 0.5) > 1.0;
        }

        @Override
        public void start() {
            this.recalcTicks = 0;
        }

        @Override
        public void stop() {
            this.recalcTicks = 0;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            if (this.target == null) {
                return;
            }

            if (--this.recalcTicks <= 0 || this.invader.getNavigation().isDone()) {
                this.recalcTicks = 10;
                this.invader.moveNavigationTo(this.target, 1.05);
            }
        }
    }

    /**
     * Follows the owner at speed 1.12, recomputing every 5 ticks. It starts beyond 3 blocks (9
     * squared) and stops within about 2.45 blocks (6 squared), so the two thresholds keep it from
     * flickering on and off.
     */
    private static final class FollowDeserterOwnerGoal extends Goal {
        private final InvaderEntity invader;
        private ServerPlayer owner;
        private int recalcTicks;

        private FollowDeserterOwnerGoal(InvaderEntity invader) {
            this.invader = invader;
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            this.owner = this.invader.getDeserterOwner();
            return this.invader.isDeserter()
                    && this.invader.getDeserterCommand() == DeserterCommand.FOLLOW
                    && this.owner != null
                    && this.invader.distanceToSqr(this.owner) > 9.0;
        }

        @Override
        public void start() {
            this.recalcTicks = 0;
        }

        @Override
        public boolean canContinueToUse() {
            return this.invader.isDeserter()
                    && this.invader.getDeserterCommand() == DeserterCommand.FOLLOW
                    && this.owner != null
                    && this.owner.isAlive()
                    && this.invader.distanceToSqr(this.owner) > 6.0;
        }

        @Override
        public void tick() {
            if (--this.recalcTicks <= 0 || this.invader.getNavigation().isDone()) {
                this.recalcTicks = 5;
                this.invader.moveNavigationTo(this.owner, 1.12);
            }
        }
    }

    /**
     * Wraps vanilla strolling so guarding or marching deserters stay put. Ordinary invaders and
     * following deserters wander as usual.
     */
    private static final class CommandAwareRandomStrollGoal extends RandomStrollGoal {
        private final InvaderEntity invader;

        private CommandAwareRandomStrollGoal(InvaderEntity invader, double speedModifier) {
            super(invader, speedModifier);
            this.invader = invader;
        }

        @Override
        public boolean canUse() {
            return this.canWander() && super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            return this.canWander() && super.canContinueToUse();
        }

        private boolean canWander() {
            return !this.invader.isDeserter() || this.invader.getDeserterCommand() == DeserterCommand.FOLLOW;
        }
    }
}
