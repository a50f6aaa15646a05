/*
 * Runs a remotely flown, self-detonating drone. It sits still until a player wearing the control
 * headgear interacts with it. While controlled, each server tick re-reads the game rules, checks
 * that the controller is still online, updates the target marker and drains the battery. Flight
 * runs on both sides: the drone steers toward the requested yaw and pitch with rate-limited
 * damping and flies along its camera direction. Input arrives through applyControlInput on the
 * server and applyClientControl for local prediction. Control ends with terminateControl, which
 * discards the drone, or explodeAndDiscard, which detonates it first; both tell the controller to
 * stop.
 */
package com.bellaren.deathwithwings.entity;

import com.bellaren.deathwithwings.ModGameRules;
import com.bellaren.deathwithwings.advancement.ModAdvancements;
import com.bellaren.deathwithwings.item.ModItems;
import com.bellaren.deathwithwings.item.RemoteControlHeadgear;
import com.bellaren.deathwithwings.network.ModNetworking;
import com.bellaren.deathwithwings.sound.ModSounds;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class FpvDroneEntity extends Entity {

    public static final float MAX_HEALTH = 15.0F;
    /**
     * Drains by 1 per controlled server tick, or 2 while boosting, so a full charge lasts 600
     * ticks cruising or 300 boosting.
     */
    public static final int MAX_BATTERY_TICKS = 600;
    /**
     * Speeds are in blocks per tick: 1.0 cruising, 1.5 boosting, 3.0 boosting under the faster
     * rule.
     */
    public static final double BASE_SPEED = 1.0D;
    public static final double BOOST_MULTIPLIER = 1.5D;
    public static final double FASTER_BOOST_MULTIPLIER = 3.0D;
    public static final float EXPLOSION_POWER = 6.0F;
    public static final float COLLISION_WIDTH = 1.32F;
    public static final float COLLISION_HEIGHT = 0.52F;

    /**
     * Used both as the targeting ray length and, squared (400), as the entity search distance
     * limit.
     */
    private static final double TARGET_RANGE = 20.0D;
    /**
     * Turn-rate caps and per-tick rate changes in degrees, used by updateFlightAngles.
     */
    private static final float MAX_YAW_RATE = 8.0F;
    private static final float MAX_PITCH_RATE = 6.5F;
    private static final float YAW_ACCELERATION = 1.15F;
    private static final float PITCH_ACCELERATION = 0.95F;
    private static final float MIN_CAMERA_PITCH = -85.0F;
    private static final float MAX_CAMERA_PITCH = 85.0F;

    /**
     * Synced fields. The server's values replicate to clients; client-side writes from tickFlight
     * only change the local copy.
     */
    private static final EntityDataAccessor<Float> HEALTH =
            SynchedEntityData.defineId(FpvDroneEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> BATTERY =
            SynchedEntityData.defineId(FpvDroneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> CONTROLLED =
            SynchedEntityData.defineId(FpvDroneEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> BOOSTING =
            SynchedEntityData.defineId(FpvDroneEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> CAMERA_PITCH =
            SynchedEntityData.defineId(FpvDroneEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> BODY_PITCH =
            SynchedEntityData.defineId(FpvDroneEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> BODY_ROLL =
            SynchedEntityData.defineId(FpvDroneEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> HORIZONTAL_SPEED =
            SynchedEntityData.defineId(FpvDroneEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> VERTICAL_SPEED =
            SynchedEntityData.defineId(FpvDroneEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> TOTAL_SPEED =
            SynchedEntityData.defineId(FpvDroneEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> INFINITE_POWER =
            SynchedEntityData.defineId(FpvDroneEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> FASTER_FPV =
            SynchedEntityData.defineId(FpvDroneEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Not saved: readAdditionalSaveData clears it, so control never survives a reload.
     */
    private UUID controllerId;
    /**
     * Targets the angle controller steers toward; the rates are the current angular velocities in
     * degrees per tick.
     */
    private float requestedYaw;
    private float requestedPitch;
    private float yawRate;
    private float pitchRate;
    /**
     * Set before exploding so that hurt and explodeAndDiscard ignore re-entry during the blast.
     */
    private boolean detonating;
    /**
     * Stays false on a client until applyClientControl runs; until then the client copies the
     * synced angles instead of predicting.
     */
    private boolean clientHasControlInput;
    /**
     * Client-predicted angles; the previous values let getClientViewYaw and getClientViewPitch
     * interpolate between ticks.
     */
    private boolean clientFlightAnglesInitialized;
    private float clientPreviousYaw;
    private float clientFlightYaw;
    private float clientPreviousPitch;
    private float clientFlightPitch;
    /**
     * Last name sent to the controller; an empty string means no target.
     */
    private String lastTargetName = "";

    public FpvDroneEntity(EntityType<? extends FpvDroneEntity> type, Level level) {
        super(type, level);
        this.blocksBuilding = true;
        this.requestedYaw = getYRot();
        // Re-applied every tick as well, so the drone never falls even while idle.
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // New drones start with full health and a full battery.
        builder.define(HEALTH, MAX_HEALTH);
        builder.define(BATTERY, MAX_BATTERY_TICKS);
        builder.define(CONTROLLED, false);
        builder.define(BOOSTING, false);
        builder.define(CAMERA_PITCH, 0.0F);
        builder.define(BODY_PITCH, 0.0F);
        builder.define(BODY_ROLL, 0.0F);
        builder.define(HORIZONTAL_SPEED, 0.0F);
        builder.define(VERTICAL_SPEED, 0.0F);
        builder.define(TOTAL_SPEED, 0.0F);
        builder.define(INFINITE_POWER, false);
        builder.define(FASTER_FPV, false);
    }

    @Override
    public void tick() {
        super.tick();
        this.setNoGravity(true);
        this.fallDistance = 0.0F;
        // An idle drone does no flight update and so does not move on its own.
        if (!isControlled()) {
            return;
        }

        if (!this.level().isClientSide) {
            // Rules are read every tick, so toggling them takes effect mid-flight; the faster mode
            // needs infinite power too.
            boolean infinitePower = isInfinitePowerRuleEnabled();
            setInfinitePower(infinitePower);
            setFasterFpv(infinitePower && isFasterFpvRuleEnabled());
            if (!checkController()) {
                terminateControl();
                return;
            }
            // Runs before the battery drain, so the marker is still refreshed on the tick the
            // battery empties.
            updateTargetMarker();

            if (!infinitePower) {
                // Example: 1 tick left while boosting gives 1 - 2 = -1, clamped to 0 by
                // setBatteryTicks, which ends control.
                int drain = isBoosting() ? 2 : 1;
                setBatteryTicks(getBatteryTicks() - drain);
                if (getBatteryTicks() <= 0) {
                    terminateControl();
                    return;
                }
            }
        }

        // Runs on both sides, so a client can move the drone locally between server updates.
        tickFlight();
    }

    private void tickFlight() {
        // Captured before the angle update so yRotO and xRotO hold last tick's angles for render
        // interpolation.
        float oldYaw = this.level().isClientSide && this.clientFlightAnglesInitialized
                ? this.clientFlightYaw
                : getYRot();
        float oldPitch = this.level().isClientSide && this.clientFlightAnglesInitialized
                ? this.clientFlightPitch
                : getCameraPitch();
        // A client with no input of its own follows the synced angles and does no local steering.
        if (this.level().isClientSide && !this.clientHasControlInput) {
            this.requestedYaw = getYRot();
            this.requestedPitch = getCameraPitch();
            this.yawRate = 0.0F;
            this.pitchRate = 0.0F;
        } else {
            updateFlightAngles();
        }
        // Mirrors the camera pitch into the entity pitch.
        setXRot(getCameraPitch());
        this.yRotO = oldYaw;
        this.xRotO = oldPitch;

        Vec3 wantedDirection = Vec3.directionFromRotation(getCameraPitch(), getYRot()).normalize();
        double boostMultiplier = hasFasterFpv() ? FASTER_BOOST_MULTIPLIER : BOOST_MULTIPLIER;
        double targetSpeed = BASE_SPEED * (isBoosting() ? boostMultiplier : 1.0D);
        Vec3 current = getDeltaMovement();
        double currentSpeed = current.length();

        // A near-stopped drone is given a kick of 0.18 along its heading so it never stalls.
        if (currentSpeed < 0.05D) {
            current = wantedDirection.scale(0.18D);
            currentSpeed = 0.18D;
        }

        // Speed changes by at most +0.055 or -0.07 per tick within [0.18, top speed]. Example: at
        // 1.0 with boost, +0.5 is clamped to +0.055, giving 1.055; releasing boost at 1.5 gives
        // 1.43. Only the speed carries over, since the heading is replaced by wantedDirection.
        double nextSpeed = Mth.clamp(currentSpeed + Mth.clamp(targetSpeed - currentSpeed, -0.07D, 0.055D), 0.18D, BASE_SPEED * boostMultiplier);
        Vec3 movement = wantedDirection.scale(nextSpeed);
        // The server checks the path ahead before moving and detonates at the current position.
        if (!this.level().isClientSide && willImpact(movement)) {
            explodeAndDiscard();
            return;
        }

        setDeltaMovement(movement);
        move(MoverType.SELF, movement);

        // Covers contact the ray test missed, such as the box edges hitting a wall; only the
        // server detonates.
        if (!this.level().isClientSide && (this.horizontalCollision || this.verticalCollision)) {
            explodeAndDiscard();
            return;
        }

        // Telemetry uses the intended movement, not the displacement move actually achieved.
        setTelemetrySpeeds(movement);
        // Body pitch eases 35% toward the camera pitch each tick. Roll banks against the turn: at
        // the maximum yaw rate of 8, the target is -25.6 degrees, within the ±28 limit.
        setBodyPitch(Mth.lerp(0.35F, getBodyPitch(), getCameraPitch()));
        setBodyRoll(Mth.lerp(0.34F, getBodyRoll(), Mth.clamp(-this.yawRate * 3.2F, -28.0F, 28.0F)));
    }

    /**
     * A damped controller: acceleration is proportional to the error, minus a term proportional to
     * the current rate, both clamped.
     */
    private void updateFlightAngles() {
        float currentYaw = this.level().isClientSide && this.clientFlightAnglesInitialized
                ? this.clientFlightYaw
                : getYRot();
        // Wrapped so the drone turns the short way: requested 170 from -170 gives an error of -20,
        // not 340.
        float yawError = Mth.wrapDegrees(this.requestedYaw - currentYaw);
        // Example: error 90 at rate 0 gives 9.9, clamped to 1.15, so yaw moves 1.15 degrees this
        // tick and speeds up from there.
        float yawAcceleration = Mth.clamp(yawError * 0.11F - this.yawRate * 0.32F, -YAW_ACCELERATION, YAW_ACCELERATION);
        this.yawRate = Mth.clamp(this.yawRate + yawAcceleration, -MAX_YAW_RATE, MAX_YAW_RATE);
        float nextYaw;
        // Snaps exactly onto the target once error and rate are both tiny, so it does not creep
        // forever.
        if (Math.abs(yawError) < 0.08F && Math.abs(this.yawRate) < 0.08F) {
            this.yawRate = 0.0F;
            nextYaw = this.requestedYaw;
        } else {
            nextYaw = Mth.wrapDegrees(currentYaw + this.yawRate);
        }
        setYRot(nextYaw);

        float currentPitch = this.level().isClientSide && this.clientFlightAnglesInitialized
                ? this.clientFlightPitch
                : getCameraPitch();
        // Not wrapped, because pitch stays within [-85, 85].
        float pitchError = this.requestedPitch - currentPitch;
        float pitchAcceleration = Mth.clamp(pitchError * 0.13F - this.pitchRate * 0.38F, -PITCH_ACCELERATION, PITCH_ACCELERATION);
        this.pitchRate = Mth.clamp(this.pitchRate + pitchAcceleration, -MAX_PITCH_RATE, MAX_PITCH_RATE);

        float nextPitch;
        if (Math.abs(pitchError) < 0.06F && Math.abs(this.pitchRate) < 0.06F) {
            this.pitchRate = 0.0F;
            nextPitch = this.requestedPitch;
        } else {
            nextPitch = currentPitch + this.pitchRate;
        }

        float clampedPitch = Mth.clamp(nextPitch, MIN_CAMERA_PITCH, MAX_CAMERA_PITCH);
        // Hitting a pitch limit zeroes the rate so the drone does not keep pushing into the limit.
        if (clampedPitch != nextPitch) {
            nextPitch = clampedPitch;
            this.pitchRate = 0.0F;
        }
        setActualCameraPitch(nextPitch);
        // Stores the previous and new predicted angles for the client's interpolated view.
        if (this.level().isClientSide) {
            this.clientPreviousYaw = currentYaw;
            this.clientFlightYaw = nextYaw;
            this.clientPreviousPitch = currentPitch;
            this.clientFlightPitch = getCameraPitch();
        }
    }

    /**
     * Casts from mid-height along this tick's movement. Any fluid counts as a hit, so flying into
     * water detonates.
     */
    private boolean willImpact(Vec3 movement) {
        Vec3 start = position().add(0.0D, getBbHeight() * 0.5D, 0.0D);
        Vec3 end = start.add(movement);
        HitResult blockHit = level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, this));
        if (blockHit.getType() != HitResult.Type.MISS) {
            return true;
        }

        // Entities are found in the swept box, then tested with the same center ray against their
        // boxes inflated by 0.08.
        AABB swept = getBoundingBox().expandTowards(movement).inflate(0.08D);
        for (Entity entity : level().getEntities(this, swept, this::canImpact)) {
            if (entity.getBoundingBox().inflate(0.08D).clip(start, end).isPresent()) {
                return true;
            }
        }

        return false;
    }

    private boolean canImpact(Entity entity) {
        if (entity.isRemoved() || entity.isSpectator()) {
            return false;
        }
        // The controller is ignored only during the drone's first 8 ticks; this counts from the
        // drone's tick count, not from when control began.
        if (this.tickCount < 8 && this.controllerId != null && this.controllerId.equals(entity.getUUID())) {
            return false;
        }
        return true;
    }

    /**
     * Order matters: the controller is recorded and stabilized before control is switched on. The
     * requested angles are set to the current ones so the drone holds its heading, and only then
     * is the start packet sent.
     */
    public void beginControl(ServerPlayer player) {
        this.controllerId = player.getUUID();
        stabilizeControllerPlayer(player);
        setControlled(true);
        this.requestedYaw = getYRot();
        this.requestedPitch = getCameraPitch();
        this.yawRate = 0.0F;
        this.pitchRate = 0.0F;
        ModNetworking.sendStartControl(player, this);
    }

    private static void stabilizeControllerPlayer(ServerPlayer player) {
        // Stop the controlling player's movement and reset their pose while they fly the drone.
        player.setDeltaMovement(Vec3.ZERO);
        // Flags the player so the zeroed velocity is pushed to their client.
        player.hurtMarked = true;
        player.setSprinting(false);
        player.setShiftKeyDown(false);
        player.setSwimming(false);
        player.stopFallFlying();
        player.stopUsingItem();
        player.setPose(Pose.STANDING);
        // Recomputes the hitbox for the standing pose that was just set.
        player.refreshDimensions();
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // Only the main hand acts, so one click is not handled twice.
        if (hand != InteractionHand.MAIN_HAND) {
            return super.interact(player, hand);
        }

        if (player.getItemInHand(hand).is(ModItems.DRONE_REPAIR_KIT.get())) {
            // Repair is refused while the drone is being flown.
            if (isControlled()) {
                return InteractionResult.FAIL;
            }
            if (!this.level().isClientSide) {
                float missing = MAX_HEALTH - getDroneHealth();
                int available = player.getItemInHand(hand).getMaxDamage() - player.getItemInHand(hand).getDamageValue();
                // Example: health 11.5 means 3.5 missing, rounded up to 4; a kit with 10
                // durability left heals 4 (health clamps to 15) and takes 4 damage. With 2 left it
                // heals 2. At full health repair is 0 and nothing happens.
                int repair = Math.min(Mth.ceil(missing), available);
                if (repair > 0) {
                    setDroneHealth(getDroneHealth() + repair);
                    if (!player.getAbilities().instabuild) {
                        player.getItemInHand(hand).hurtAndBreak(repair, player, LivingEntity.getSlotForHand(hand));
                    }
                    player.displayClientMessage(Component.translatable("message.deathwithwings.drone_repaired"), true);
                }
            }
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }

        // Reports success even when the drone is already controlled, but then does not take it
        // over.
        if (RemoteControlHeadgear.isWearing(player)) {
            if (!this.level().isClientSide && player instanceof ServerPlayer serverPlayer && !isControlled()) {
                beginControl(serverPlayer);
            }
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }

        return super.interact(player, hand);
    }

    public void applyControlInput(ServerPlayer player, int forward, float yaw, float pitch) {
        // Input from anyone but the recorded controller is dropped.
        if (!isControlledBy(player)) {
            return;
        }
        this.requestedYaw = Mth.wrapDegrees(yaw);
        this.requestedPitch = Mth.clamp(pitch, MIN_CAMERA_PITCH, MAX_CAMERA_PITCH);
        // Only a positive forward value boosts; zero and negative values cruise.
        setBoosting(forward > 0);
    }

    public void applyClientControl(float yaw, float pitch, boolean boosting) {
        if (!this.level().isClientSide) {
            return;
        }
        // The first call seeds the prediction from the synced angles so the view does not jump.
        if (!this.clientFlightAnglesInitialized) {
            this.clientFlightYaw = getYRot();
            this.clientPreviousYaw = this.clientFlightYaw;
            this.clientFlightPitch = getCameraPitch();
            this.clientPreviousPitch = this.clientFlightPitch;
            this.yawRate = 0.0F;
            this.pitchRate = 0.0F;
            this.clientFlightAnglesInitialized = true;
        }
        this.requestedYaw = Mth.wrapDegrees(yaw);
        this.requestedPitch = Mth.clamp(pitch, MIN_CAMERA_PITCH, MAX_CAMERA_PITCH);
        setBoosting(boosting);
        this.clientHasControlInput = true;
    }

    private boolean checkController() {
        // Fails on a client, since there is no server there, and when no controller is recorded.
        if (this.controllerId == null || level().getServer() == null) {
            return false;
        }
        ServerPlayer player = level().getServer().getPlayerList().getPlayer(this.controllerId);
        return player != null && player.isAlive() && !player.isDeadOrDying();
    }

    private boolean isControlledBy(ServerPlayer player) {
        return this.controllerId != null && this.controllerId.equals(player.getUUID());
    }

    private ServerPlayer getController() {
        if (this.controllerId == null || level().getServer() == null) {
            return null;
        }
        return level().getServer().getPlayerList().getPlayer(this.controllerId);
    }


    /** Public server-side view of the controlling player. */
    public ServerPlayer getControllerForRewards() {
        return getController();
    }

    private void terminateControl() {
        // Only the server ends control; it discards the drone without an explosion, for a lost
        // controller or a flat battery.
        if (this.level().isClientSide || isRemoved()) {
            return;
        }

        ServerPlayer controller = getController();
        if (controller != null) {
            // An empty name clears the controller's target marker before the stop message.
            ModNetworking.sendTargetMarker(controller, getId(), "");
            ModNetworking.sendStopControl(controller, getId(), true);
        }

        setControlled(false);
        this.controllerId = null;
        discard();
    }

    private void explodeAndDiscard() {
        if (this.level().isClientSide || this.detonating || isRemoved()) {
            return;
        }

        // Set first so the blast hitting the drone cannot trigger a second detonation through
        // hurt.
        this.detonating = true;
        ServerPlayer controller = getController();
        setControlled(false);
        // The damage is credited to the controller if online, otherwise to the drone; power 6, no
        // fire, and blocks break as with TNT.
        this.level().explode(
                this,
                this.level().damageSources().explosion(this, controller != null ? controller : this),
                null,
                getX(),
                getY(),
                getZ(),
                EXPLOSION_POWER,
                false,
                Level.ExplosionInteraction.TNT
        );

        if (controller != null) {
            ModNetworking.sendTargetMarker(controller, getId(), "");
            ModNetworking.sendStopControl(controller, getId(), true);
        }
        this.controllerId = null;
        discard();
    }

    private void updateTargetMarker() {
        ServerPlayer controller = getController();
        if (controller == null) {
            return;
        }

        String targetName = findTargetName();
        // Sends on any change and also every 20 ticks as a refresh.
        if (!targetName.equals(this.lastTargetName) || this.tickCount % 20 == 0) {
            this.lastTargetName = targetName;
            ModNetworking.sendTargetMarker(controller, getId(), targetName);
        }
    }

    private String findTargetName() {
        Vec3 start = getEyePosition();
        Vec3 view = Vec3.directionFromRotation(getCameraPitch(), getYRot());
        Vec3 end = start.add(view.scale(TARGET_RANGE));
        // Fluids are ignored here, unlike willImpact, so targets can be marked through water; a
        // block hit shortens the ray.
        HitResult blockHit = level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (blockHit.getType() != HitResult.Type.MISS) {
            end = blockHit.getLocation();
        }

        // The wide box inflated by 1.75 only gathers candidates; the filter keeps living, alive,
        // pickable entities.
        AABB box = getBoundingBox().expandTowards(view.scale(TARGET_RANGE)).inflate(1.75D);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                this,
                start,
                end,
                box,
                entity -> entity instanceof LivingEntity living && living.isAlive() && entity.isPickable(),
                TARGET_RANGE * TARGET_RANGE
        );
        if (hit != null && hit.getEntity() instanceof LivingEntity living) {
            return living.getDisplayName().getString();
        }
        return "";
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Returns false during detonation, for immune sources and for non-positive damage.
        if (this.detonating || isInvulnerableTo(source) || amount <= 0.0F) {
            return false;
        }
        // The client reports the hit without changing anything; health is changed only on the
        // server.
        if (this.level().isClientSide) {
            return true;
        }

        markHurt();
        // Pitch is random in [0.98, 1.12).
        float damageSoundPitch = 0.98F + this.random.nextFloat() * 0.14F;
        ServerPlayer controller = getController();
        // Passing the controller excludes them from this broadcast; they get the same pitch
        // through the feedback packet instead.
        this.level().playSound(
                controller,
                getX(),
                getY(),
                getZ(),
                ModSounds.DRONE_DAMAGE.get(),
                SoundSource.NEUTRAL,
                0.65F,
                damageSoundPitch
        );
        if (controller != null) {
            ModNetworking.sendDroneDamageFeedback(controller, getId(), getX(), getY(), getZ(), damageSoundPitch);
        }

        if (this.level().getGameRules().getBoolean(ModGameRules.INVINCIBLE_DRONE)) {
            // Invincible drones still give hit feedback but lose no health.
            return true;
        }

        // Example: 15 health hit for 20 clamps to 0 and detonates.
        setDroneHealth(getDroneHealth() - amount);
        if (getDroneHealth() <= 0.0F) {
            explodeAndDiscard();
        }
        return true;
    }

    /**
     * These overrides let the drone be clicked, collided with, hit by projectiles and attacked.
     */
    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean canBeCollidedWith() {
        return true;
    }

    @Override
    public boolean canBeHitByProjectile() {
        return true;
    }

    @Override
    public boolean isAttackable() {
        return true;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Missing keys default to full health and a full battery.
        setDroneHealth(tag.contains("Health") ? tag.getFloat("Health") : MAX_HEALTH);
        setBatteryTicks(tag.contains("Battery") ? tag.getInt("Battery") : MAX_BATTERY_TICKS);
        // A loaded drone always starts idle.
        setControlled(false);
        this.controllerId = null;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Only health and battery persist.
        tag.putFloat("Health", getDroneHealth());
        tag.putInt("Battery", getBatteryTicks());
    }

    @Override
    public void remove(RemovalReason reason) {
        // On the server, the drone is also passed to ModAdvancements.forgetMultiKills after
        // removal.
        super.remove(reason);
        if (!this.level().isClientSide) {
            ModAdvancements.forgetMultiKills(this);
        }
    }

    public float getDroneHealth() {
        return this.entityData.get(HEALTH);
    }

    private void setDroneHealth(float health) {
        // Clamped to [0, MAX_HEALTH], so overheal and negative health are impossible.
        this.entityData.set(HEALTH, Mth.clamp(health, 0.0F, MAX_HEALTH));
    }

    public int getBatteryTicks() {
        return this.entityData.get(BATTERY);
    }

    private void setBatteryTicks(int ticks) {
        this.entityData.set(BATTERY, Mth.clamp(ticks, 0, MAX_BATTERY_TICKS));
    }

    public float getBatteryPercent() {
        // Example: 300 ticks gives 50.0.
        return getBatteryTicks() * 100.0F / MAX_BATTERY_TICKS;
    }

    public boolean hasInfinitePower() {
        return this.entityData.get(INFINITE_POWER);
    }

    private void setInfinitePower(boolean infinitePower) {
        this.entityData.set(INFINITE_POWER, infinitePower);
    }

    private boolean isInfinitePowerRuleEnabled() {
        return this.level().getGameRules().getBoolean(ModGameRules.INFINITE_POWER);
    }

    public boolean hasFasterFpv() {
        return this.entityData.get(FASTER_FPV);
    }

    private void setFasterFpv(boolean fasterFpv) {
        this.entityData.set(FASTER_FPV, fasterFpv);
    }

    private boolean isFasterFpvRuleEnabled() {
        return this.level().getGameRules().getBoolean(ModGameRules.FASTER_FPV);
    }

    public boolean isBoosting() {
        return this.entityData.get(BOOSTING);
    }

    private void setBoosting(boolean boosting) {
        this.entityData.set(BOOSTING, boosting);
    }

    public boolean isControlled() {
        return this.entityData.get(CONTROLLED);
    }

    private void setControlled(boolean controlled) {
        this.entityData.set(CONTROLLED, controlled);
    }

    public float getCameraPitch() {
        return this.entityData.get(CAMERA_PITCH);
    }

    /**
     * rotLerp wraps, so going from 179 to -179 at 0.5 gives 180 instead of sweeping through 0.
     */
    public float getClientViewYaw(float partialTick) {
        return this.clientFlightAnglesInitialized
                ? Mth.rotLerp(partialTick, this.clientPreviousYaw, this.clientFlightYaw)
                : Mth.rotLerp(partialTick, this.yRotO, getYRot());
    }

    public float getClientViewPitch(float partialTick) {
        return this.clientFlightAnglesInitialized
                ? Mth.lerp(partialTick, this.clientPreviousPitch, this.clientFlightPitch)
                : Mth.lerp(partialTick, this.xRotO, getCameraPitch());
    }

    /**
     * Sets the requested and actual pitch together, so the camera jumps instead of easing there.
     */
    public void setCameraPitch(float pitch) {
        this.requestedPitch = Mth.clamp(pitch, MIN_CAMERA_PITCH, MAX_CAMERA_PITCH);
        setActualCameraPitch(this.requestedPitch);
    }

    private void setActualCameraPitch(float pitch) {
        this.entityData.set(CAMERA_PITCH, Mth.clamp(pitch, MIN_CAMERA_PITCH, MAX_CAMERA_PITCH));
    }

    public float getBodyPitch() {
        return this.entityData.get(BODY_PITCH);
    }

    private void setBodyPitch(float pitch) {
        this.entityData.set(BODY_PITCH, pitch);
    }

    public float getBodyRoll() {
        return this.entityData.get(BODY_ROLL);
    }

    private void setBodyRoll(float roll) {
        this.entityData.set(BODY_ROLL, roll);
    }

    public float getHorizontalSpeed() {
        return this.entityData.get(HORIZONTAL_SPEED);
    }

    public float getVerticalSpeed() {
        return this.entityData.get(VERTICAL_SPEED);
    }

    public float getTotalSpeed() {
        return this.entityData.get(TOTAL_SPEED);
    }

    private void setTelemetrySpeeds(Vec3 velocity) {
        // Example: movement (0.6, -0.8, 0) gives horizontal 0.6, vertical -0.8 and total 1.0.
        this.entityData.set(HORIZONTAL_SPEED, (float) Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z));
        this.entityData.set(VERTICAL_SPEED, (float) velocity.y);
        this.entityData.set(TOTAL_SPEED, (float) velocity.length());
    }

    @Override
    public float getViewXRot(float partialTicks) {
        return getCameraPitch();
    }

    @Override
    public float getViewYRot(float partialTicks) {
        return getYRot();
    }

}
