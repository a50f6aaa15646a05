/*
 * Implements a flyable drone entity that a player steers remotely while wearing headgear. Ammo,
 * health, control state, body tilt, camera pitch and telemetry live in synched entity data so
 * clients can read them. Each tick first checks for water, which disables the drone for good, then
 * applies the infinite-bombs rule and checks that the pilot is still present. It then runs either
 * controlled flight or idle physics. Pairing goes through interact and beginControl. Inputs arrive
 * through applyControlInput on the server and applyClientControlInput on the client. Control ends
 * only through requestStopControl while parked, pilot loss, water or destruction.
 */
package com.bellaren.deathwithwings.entity;

import com.bellaren.deathwithwings.ModGameRules;
import com.bellaren.deathwithwings.item.DroneItemState;
import com.bellaren.deathwithwings.item.ModItems;
import com.bellaren.deathwithwings.item.RemoteControlHeadgear;
import com.bellaren.deathwithwings.network.ModNetworking;
import com.bellaren.deathwithwings.sound.ModSounds;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class VampireDroneEntity extends Entity {
    /**
     * Sizes of the custom collision box built in makeBoundingBox: 2.45 wide on X and Z, 1.09 tall,
     * with its base 0.25 below the entity position.
     */
    public static final double COLLISION_WIDTH = 2.45D;
    public static final double COLLISION_HEIGHT = 1.09D;
    public static final double COLLISION_BASE_OFFSET = 0.25D;
    /**
     * Caps for the two ammo counters; setAmmo and setBlankAmmo clamp to them, and the
     * infinite-bombs rule refills to them.
     */
    public static final int MAX_BOMBS = 4;
    public static final int MAX_PROPAGANDA = 10;
    public static final float MAX_HEALTH = 30.0F;

    /**
     * TARGET_RANGE is the length in blocks of the target-marker ray. Beyond
     * VANILLA_EXPLOSION_RANGE blocks the controller is sent a separate explosion sound packet.
     */
    private static final double TARGET_RANGE = 20.0D;
    private static final double VANILLA_EXPLOSION_RANGE = 64.0D;
    /**
     * Power given to every bomb dropped by dropBomb, whether it is live or blank.
     */
    private static final float DROPPED_BOMB_POWER = 6.0F;

    /**
     * Synched values the server writes and clients read. Body pitch, roll and speeds are also
     * written on the client by the flight code, which runs on both sides.
     */
    private static final EntityDataAccessor<Integer> AMMO = SynchedEntityData.defineId(VampireDroneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> BLANK_AMMO = SynchedEntityData.defineId(VampireDroneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> HEALTH = SynchedEntityData.defineId(VampireDroneEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> CONTROLLED = SynchedEntityData.defineId(VampireDroneEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> CAMERA_PITCH = SynchedEntityData.defineId(VampireDroneEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> BODY_PITCH = SynchedEntityData.defineId(VampireDroneEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> BODY_ROLL = SynchedEntityData.defineId(VampireDroneEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> HORIZONTAL_SPEED = SynchedEntityData.defineId(VampireDroneEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> VERTICAL_SPEED = SynchedEntityData.defineId(VampireDroneEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> TOTAL_SPEED = SynchedEntityData.defineId(VampireDroneEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> INFINITE_BOMBS = SynchedEntityData.defineId(VampireDroneEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> WATER_DISABLED = SynchedEntityData.defineId(VampireDroneEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * UUID of the piloting player, kept only in memory. It is not saved, and loading clears it, so
     * a reloaded drone always starts unpiloted.
     */
    private UUID controllerId;
    /**
     * Latest pilot inputs, each clamped to -1..1 by applyControlState. requestedYaw is applied to
     * the body only while airborne.
     */
    private int forwardInput;
    private int strafeInput;
    private int verticalInput;
    private float requestedYaw;
    /**
     * Hover anchor: the position captured on the first airborne tick with all inputs zero. Any
     * input or parking clears it, so the next idle spell captures a new anchor.
     */
    private boolean hasHoverAnchor;
    private double hoverAnchorX;
    private double hoverAnchorY;
    private double hoverAnchorZ;
    /**
     * crashing is set only when the pilot dies, and makes the drone explode once it is parked.
     * detonating stops explodeAndDiscard from running twice and makes hurt ignore further damage.
     */
    private boolean crashing;
    private boolean detonating;
    /**
     * Last target name sent to the controller, so the marker packet goes out only when the name
     * changes or on the 20-tick refresh.
     */
    private String lastTargetName = "";

    public VampireDroneEntity(EntityType<? extends VampireDroneEntity> type, Level level) {
        super(type, level);
        // Marks the drone as an entity that stops blocks being placed inside its box.
        this.blocksBuilding = true;
        // Starting requestedYaw at the spawn yaw means the first controlled tick does not snap the
        // body to yaw 0.
        this.requestedYaw = this.getYRot();
    }

    /**
     * Defaults: full live ammo (4), no blank ammo, full health (30), and a camera pitched 20
     * degrees down. disableFromWater restores the same 20.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(AMMO, MAX_BOMBS);
        builder.define(BLANK_AMMO, 0);
        builder.define(HEALTH, MAX_HEALTH);
        builder.define(CONTROLLED, false);
        builder.define(CAMERA_PITCH, 20.0F);
        builder.define(BODY_PITCH, 0.0F);
        builder.define(BODY_ROLL, 0.0F);
        builder.define(HORIZONTAL_SPEED, 0.0F);
        builder.define(VERTICAL_SPEED, 0.0F);
        builder.define(TOTAL_SPEED, 0.0F);
        builder.define(INFINITE_BOMBS, false);
        builder.define(WATER_DISABLED, false);
    }

    @Override
    public void tick() {
        super.tick();
        // Rebuilds the box from makeBoundingBox after super.tick so it keeps the custom size and
        // the offset below the position.
        this.setBoundingBox(this.makeBoundingBox());

        // Only the server detects water. The synched flag then puts clients into the same disabled
        // path, and only loading saved data can set it back.
        if (!this.level().isClientSide && !this.isWaterDisabled() && this.isInWaterOrBubble()) {
            this.disableFromWater();
        }

        // A disabled drone skips ammo upkeep, control, flight and the crash explosion, and only
        // sinks and settles.
        if (this.isWaterDisabled()) {
            this.tickWaterDisabled();
            return;
        }

        if (!this.level().isClientSide) {
            // The game rule is read every tick and mirrored to clients, so ammo is topped up as
            // soon as the rule is on.
            boolean infiniteBombs = this.isInfiniteBombsRuleEnabled();
            this.setInfiniteBombs(infiniteBombs);
            if (infiniteBombs && (this.getAmmo() != MAX_BOMBS || this.getBlankAmmo() != MAX_PROPAGANDA)) {
                this.setAmmo(MAX_BOMBS);
                this.setBlankAmmo(MAX_PROPAGANDA);
            }
        }

        // checkControllerAlive can stop control or start a crash, so isControlled is checked again
        // before the marker update.
        if (!this.level().isClientSide && this.isControlled()) {
            this.checkControllerAlive();
            if (this.isControlled()) {
                this.updateTargetMarker();
            }
        }

        // Runs on both sides. The client flies from its own inputs set by applyClientControlInput,
        // and the server from inputs sent by the pilot.
        if (this.isControlled()) {
            this.tickControlledFlight();
        } else {
            this.tickIdlePhysics();
        }

        // crashing is only set by beginPilotDeathCrash. The uncontrolled drone falls under idle
        // physics until it is parked, then blows up.
        if (!this.level().isClientSide && this.crashing && this.isParkedOnGround()) {
            this.explodeAndDiscard();
        }
    }

    /**
     * Gravity is off and fall distance reset while piloted. When parked, horizontal input and
     * downward input are ignored and yaw is frozen, so the only move allowed is lifting off.
     */
    private void tickControlledFlight() {
        this.setNoGravity(true);
        this.fallDistance = 0.0F;

        boolean parked = this.isParkedOnGround();
        // Copying the current yaw into yRotO first makes the render interpolation cover only this
        // tick's turn.
        this.yRotO = this.getYRot();
        if (!parked) {
            this.setYRot(this.requestedYaw);
        }
        int effectiveForward = parked ? 0 : this.forwardInput;
        int effectiveStrafe = parked ? 0 : this.strafeInput;
        int effectiveVertical = parked ? Math.max(this.verticalInput, 0) : this.verticalInput;

        double yawRad = Math.toRadians(this.getYRot());
        // Unit vectors from yaw. At yaw 0, forward is (0,0,1) and right is (-1,0,0). At yaw 90,
        // forward is (-1,0,0).
        Vec3 forward = new Vec3(-Math.sin(yawRad), 0.0D, Math.cos(yawRad));
        Vec3 right = new Vec3(-Math.cos(yawRad), 0.0D, -Math.sin(yawRad));

        Vec3 horizontalWanted = forward.scale(effectiveForward).add(right.scale(effectiveStrafe));
        // Diagonal input (forward 1, strafe 1) gives length about 1.414, which is scaled back to
        // 1, so flying diagonally is not faster than straight.
        if (horizontalWanted.lengthSqr() > 1.0D) {
            horizontalWanted = horizontalWanted.normalize();
        }
        // Target velocity is 0.54 blocks per tick horizontally and 0.28 vertically at full input.
        Vec3 wanted = horizontalWanted.scale(0.54D).add(0.0D, effectiveVertical * 0.28D, 0.0D);
        // With no input while airborne, the hover correction replaces this target entirely.
        wanted = applyHoverDrift(wanted, parked, effectiveForward, effectiveStrafe, effectiveVertical);

        Vec3 current = this.getDeltaMovement();
        // Horizontal velocity is zeroed both before and after blending while parked, so the drone
        // cannot slide along the ground.
        if (parked) {
            current = new Vec3(0.0D, current.y, 0.0D);
        }
        // Fraction of the gap to the target closed per tick, followed by drag. Example: from vx 0
        // toward 0.54, 0 + 0.54 * 0.10 = 0.054, times 0.992 gives about 0.0536.
        double horizontalResponse = parked ? 0.18D : 0.10D;
        double verticalResponse = parked ? 0.18D : 0.10D;
        Vec3 next = new Vec3(
                current.x + (wanted.x - current.x) * horizontalResponse,
                current.y + (wanted.y - current.y) * verticalResponse,
                current.z + (wanted.z - current.z) * horizontalResponse
        ).multiply(0.992D, 0.988D, 0.992D);
        if (parked) {
            next = new Vec3(0.0D, next.y, 0.0D);
        }

        this.setDeltaMovement(next);
        this.move(MoverType.SELF, next);
        this.setTelemetrySpeeds(next);

        // Full forward gives -14 degrees of pitch. Adding full climb gives -14 - 4 = -18, inside
        // the ±20 clamp. Roll is strafe times 16. Both ease 18% of the way toward their targets
        // each tick.
        float wantedPitch = Mth.clamp(-effectiveForward * 14.0F - effectiveVertical * 4.0F, -20.0F, 20.0F);
        float wantedRoll = Mth.clamp(effectiveStrafe * 16.0F, -22.0F, 22.0F);
        this.setBodyPitch(Mth.lerp(0.18F, this.getBodyPitch(), wantedPitch));
        this.setBodyRoll(Mth.lerp(0.18F, this.getBodyRoll(), wantedRoll));
    }

    /**
     * Returns the caller's target unchanged and clears the anchor whenever the drone is parked or
     * any input is non-zero. Otherwise it returns a small velocity pulling the drone toward a
     * point that sways around the anchor.
     */
    private Vec3 applyHoverDrift(Vec3 wanted, boolean parked, int forward, int strafe, int vertical) {
        if (parked || forward != 0 || strafe != 0 || vertical != 0) {
            this.hasHoverAnchor = false;
            return wanted;
        }

        if (!this.hasHoverAnchor) {
            this.hoverAnchorX = this.getX();
            this.hoverAnchorY = this.getY();
            this.hoverAnchorZ = this.getZ();
            this.hasHoverAnchor = true;
        }

        // The phase is offset by entity id times 31 so drones do not sway in step. At 0.045
        // radians per tick, the X sway repeats about every 140 ticks.
        double time = (this.tickCount + this.getId() * 31) * 0.045D;
        double windX = Math.sin(time) * 0.32D;
        double windY = Math.sin(time * 0.73D + 1.7D) * 0.12D;
        double windZ = Math.cos(time * 0.91D) * 0.32D;

        Vec3 hoverTarget = new Vec3(this.hoverAnchorX + windX, this.hoverAnchorY + windY, this.hoverAnchorZ + windZ);
        // The drone seeks 7% of its offset from the sway point, capped at 0.055 per tick. Example:
        // 0.5 blocks off gives 0.035, uncapped; 1 block off gives 0.07, capped to 0.055.
        Vec3 correction = hoverTarget.subtract(this.position()).scale(0.07D);
        double maxCorrection = 0.055D;
        if (correction.lengthSqr() > maxCorrection * maxCorrection) {
            correction = correction.normalize().scale(maxCorrection);
        }
        return correction;
    }

    /**
     * Unpiloted motion: 0.04 of downward speed is added each tick while airborne, then friction is
     * applied. On the ground horizontal speed is cut to 55% and vertical speed zeroed; in the air
     * the factors are 0.94 and 0.98. Example: from rest in the air, vy = -0.04 * 0.98 = -0.0392.
     */
    private void tickIdlePhysics() {
        this.setNoGravity(false);
        Vec3 current = this.getDeltaMovement();
        if (!this.onGround()) {
            current = current.add(0.0D, -0.04D, 0.0D);
        }
        Vec3 friction = this.onGround() ? new Vec3(0.55D, 0.0D, 0.55D) : new Vec3(0.94D, 0.98D, 0.94D);
        Vec3 next = current.multiply(friction.x, friction.y, friction.z);
        this.setDeltaMovement(next);
        this.move(MoverType.SELF, next);
        this.setTelemetrySpeeds(next);
        // Body tilt eases back to level by 15% per tick.
        this.setBodyPitch(Mth.lerp(0.15F, this.getBodyPitch(), 0.0F));
        this.setBodyRoll(Mth.lerp(0.15F, this.getBodyRoll(), 0.0F));
    }

    /**
     * Server entry for pilot input. It is dropped when the drone is disabled or the sender is not
     * the recorded controller.
     */
    public void applyControlInput(ServerPlayer player, int forward, int strafe, int vertical, float yaw, float cameraPitch) {
        if (this.isWaterDisabled()) {
            return;
        }
        if (!this.isControlledBy(player)) {
            return;
        }
        this.applyControlState(forward, strafe, vertical, yaw, cameraPitch);
    }

    /**
     * Client-side entry that updates the local copy of the inputs for flight on that side. It does
     * not check which player controls the drone.
     */
    public void applyClientControlInput(int forward, int strafe, int vertical, float yaw, float cameraPitch) {
        if (!this.level().isClientSide || this.isWaterDisabled()) {
            return;
        }
        this.applyControlState(forward, strafe, vertical, yaw, cameraPitch);
    }

    /**
     * Each input is clamped to -1..1. Yaw requests are ignored while parked, matching the frozen
     * yaw in flight. Camera pitch is kept between level (0) and straight down (90).
     */
    private void applyControlState(int forward, int strafe, int vertical, float yaw, float cameraPitch) {
        this.forwardInput = Mth.clamp(forward, -1, 1);
        this.strafeInput = Mth.clamp(strafe, -1, 1);
        this.verticalInput = Mth.clamp(vertical, -1, 1);
        if (!this.isParkedOnGround()) {
            this.requestedYaw = yaw;
        }
        this.setCameraPitch(Mth.clamp(cameraPitch, 0.0F, 90.0F));
    }

    /**
     * Server only. Pairing fails when the drone is disabled or another player holds it. The same
     * player can pair again, which resets inputs, yaw and the hover anchor.
     */
    public void beginControl(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        if (this.isWaterDisabled()) {
            serverPlayer.displayClientMessage(Component.translatable("message.deathwithwings.pair_failed"), true);
            return;
        }
        if (this.isControlled() && !this.isControlledBy(serverPlayer)) {
            serverPlayer.displayClientMessage(Component.translatable("message.deathwithwings.pair_failed"), true);
            return;
        }
        this.controllerId = serverPlayer.getUUID();
        // Freezes the pilot's own body before remote flight: velocity is zeroed, sprint, sneak,
        // swim, elytra flight and item use are cleared, and the pose is set to standing.
        stabilizeControllerPlayer(serverPlayer);
        this.setControlled(true);
        this.requestedYaw = this.getYRot();
        this.hasHoverAnchor = false;
        this.forwardInput = 0;
        this.strafeInput = 0;
        this.verticalInput = 0;
        serverPlayer.displayClientMessage(Component.translatable("message.deathwithwings.pair_success"), true);
        ModNetworking.sendStartControl(serverPlayer, this);
    }

    private static void stabilizeControllerPlayer(ServerPlayer player) {
        player.setDeltaMovement(Vec3.ZERO);
        // hurtMarked makes the server send the zeroed velocity to the player's client.
        player.hurtMarked = true;
        player.setSprinting(false);
        player.setShiftKeyDown(false);
        player.setSwimming(false);
        player.stopFallFlying();
        player.stopUsingItem();
        player.setPose(Pose.STANDING);
        player.refreshDimensions();
    }

    /**
     * A pilot can only hand back control while the drone is parked. The stop packet is sent first
     * because stopControl clears the controller.
     */
    public boolean requestStopControl(ServerPlayer player) {
        if (!this.isControlledBy(player) || !this.isParkedOnGround()) {
            return false;
        }
        ModNetworking.sendStopControl(player, this.getId());
        this.stopControl();
        return true;
    }

    /**
     * Clears all pilot state, including any pending crash, and turns gravity back on. It sends no
     * packet, so callers that need the client told must do that themselves.
     */
    public void stopControl() {
        this.controllerId = null;
        this.setControlled(false);
        this.forwardInput = 0;
        this.strafeInput = 0;
        this.verticalInput = 0;
        this.hasHoverAnchor = false;
        this.crashing = false;
        this.lastTargetName = "";
        this.setNoGravity(false);
    }

    public boolean isControlledBy(ServerPlayer player) {
        return this.controllerId != null && this.controllerId.equals(player.getUUID());
    }

    public boolean isControlledBy(UUID playerId) {
        return this.controllerId != null && this.controllerId.equals(playerId);
    }

    /**
     * A controller who is offline (lookup returns null) just releases the drone, which then falls
     * under idle physics. A controller who is online but dead starts a crash instead.
     */
    private void checkControllerAlive() {
        if (this.controllerId == null || this.level().getServer() == null) {
            return;
        }
        ServerPlayer controller = this.level().getServer().getPlayerList().getPlayer(this.controllerId);
        if (controller == null) {
            this.stopControl();
        } else if (!controller.isAlive()) {
            this.beginPilotDeathCrash();
        }
    }

    /**
     * Tells the pilot's client to stop with destroyed false, drops control, and flags the crash so
     * the drone explodes on landing.
     */
    private void beginPilotDeathCrash() {
        this.sendStopToController(false);
        this.controllerId = null;
        this.setControlled(false);
        this.forwardInput = 0;
        this.strafeInput = 0;
        this.verticalInput = 0;
        this.crashing = true;
        this.setNoGravity(false);
        // Keeps 40% of horizontal speed and forces a fall of 0.35 per tick. Example: vx 0.5
        // becomes 0.2.
        this.setDeltaMovement(this.getDeltaMovement().x * 0.4D, -0.35D, this.getDeltaMovement().z * 0.4D);
    }

    /**
     * Parked means on the ground, or barely moving vertically (at most 0.08 per tick) with
     * something solid within 0.12 below the box.
     */
    public boolean isParkedOnGround() {
        if (this.onGround()) {
            return true;
        }
        if (Math.abs(this.getDeltaMovement().y) > 0.08D) {
            return false;
        }
        return !this.level().noCollision(this, this.getBoundingBox().move(0.0D, -0.12D, 0.0D));
    }

    /**
     * Only the controller can drop, and only while airborne. With the infinite rule on, the ammo
     * check is skipped and both counters are refilled afterwards instead of spent.
     */
    public boolean dropBomb(ServerPlayer player, boolean blank) {
        if (!this.isControlledBy(player) || this.isParkedOnGround()) {
            return false;
        }

        boolean infiniteBombs = this.isInfiniteBombsRuleEnabled();
        int available = blank ? this.getBlankAmmo() : this.getAmmo();
        if (!infiniteBombs && available <= 0) {
            player.displayClientMessage(Component.translatable("message.deathwithwings.reload_ammo"), true);
            return false;
        }

        DroneBombEntity bomb = new DroneBombEntity(ModEntities.DRONE_BOMB.get(), this.level());
        bomb.setOwner(player);
        bomb.setBlank(blank);
        // The bomb spawns 0.85 below the drone with the drone's yaw, a ground-impact fuse and the
        // fixed drop power.
        bomb.moveTo(this.getX(), this.getY() - 0.85D, this.getZ(), this.getYRot(), 0.0F);
        bomb.yRotO = this.getYRot();
        bomb.setFuse(DroneBombEntity.GROUND_IMPACT_FUSE);
        bomb.setExplosionPower(DROPPED_BOMB_POWER);
        // The bomb keeps 25% of the drone's horizontal speed and starts falling at 0.08 per tick.
        bomb.setDeltaMovement(this.getDeltaMovement().x * 0.25D, -0.08D, this.getDeltaMovement().z * 0.25D);
        this.level().addFreshEntity(bomb);
        if (infiniteBombs) {
            this.setAmmo(MAX_BOMBS);
            this.setBlankAmmo(MAX_PROPAGANDA);
        } else if (blank) {
            this.setBlankAmmo(this.getBlankAmmo() - 1);
        } else {
            this.setAmmo(this.getAmmo() - 1);
        }
        return true;
    }

    public boolean dropBomb(ServerPlayer player) {
        return this.dropBomb(player, false);
    }

    /**
     * Checks run in a fixed order: a disabled drone fails and off-hand use passes. Then come
     * loading ammo, repairing, pairing through the headgear, and picking the drone up with an
     * empty hand.
     */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (this.isWaterDisabled()) {
            return InteractionResult.FAIL;
        }
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        ItemStack stack = player.getItemInHand(hand);
        if (stack.is(ModItems.BOMB.get()) || stack.is(ModItems.BLANK_BOMB.get())) {
            // Loading happens only on the server and needs the drone parked and unpiloted. Each
            // click adds one round of the held type, and the item is kept in creative mode.
            if (!this.level().isClientSide) {
                if (this.isControlled() || !this.isParkedOnGround()) {
                    return InteractionResult.FAIL;
                }

                // A blank bomb loads into the propaganda counter (max 10), a live bomb into the
                // bomb counter (max 4).
                boolean loadingPropaganda = stack.is(ModItems.BLANK_BOMB.get());
                boolean full = loadingPropaganda ? this.getBlankAmmo() >= MAX_PROPAGANDA : this.getAmmo() >= MAX_BOMBS;
                if (full) {
                    player.displayClientMessage(Component.translatable(stack.is(ModItems.BLANK_BOMB.get())
                            ? "message.deathwithwings.propaganda_full"
                            : "message.deathwithwings.ammo_full"), true);
                } else {
                    if (stack.is(ModItems.BLANK_BOMB.get())) {
                        this.setBlankAmmo(this.getBlankAmmo() + 1);
                    } else {
                        this.setAmmo(this.getAmmo() + 1);
                    }
                    if (!player.getAbilities().instabuild) {
                        stack.shrink(1);
                    }
                }
            }
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }

        if (stack.is(ModItems.DRONE_REPAIR_KIT.get())) {
            if (!this.isParkedOnGround() || this.isControlled()) {
                return InteractionResult.FAIL;
            }
            if (!this.level().isClientSide) {
                // Missing health is rounded up and limited by the kit's remaining durability, and
                // the kit is worn by that amount. Example: health 22.5, so missing is 7.5, rounded
                // to 8. A kit with 5 uses left repairs 5, giving health 27.5.
                float missing = MAX_HEALTH - this.getDroneHealth();
                int available = stack.getMaxDamage() - stack.getDamageValue();
                int repair = Math.min(Mth.ceil(missing), available);
                if (repair > 0) {
                    this.setDroneHealth(this.getDroneHealth() + repair);
                    if (!player.getAbilities().instabuild) {
                        stack.hurtAndBreak(repair, player, LivingEntity.getSlotForHand(hand));
                    }
                    player.displayClientMessage(Component.translatable("message.deathwithwings.drone_repaired"), true);
                }
            }
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }

        // Headgear pairing is reached only when the hand holds neither ammo nor a repair kit.
        // beginControl reports success or failure to the player.
        if (RemoteControlHeadgear.isWearing(player)) {
            if (!this.level().isClientSide) {
                this.beginControl(player);
            }
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }

        // With an empty hand, a parked, unpiloted drone turns back into an item built from its
        // state. The item goes to the inventory, or is dropped at the drone if the inventory is
        // full, and the entity is removed.
        if (stack.isEmpty() && this.isParkedOnGround() && !this.isControlled()) {
            if (!this.level().isClientSide) {
                ItemStack recovered = DroneItemState.createStack(this);
                if (!player.addItem(recovered)) {
                    this.spawnAtLocation(recovered);
                }
                this.discard();
            }
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }

        return super.interact(player, hand);
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    /**
     * Box centred on X and Z with its base below the entity position. Example: at y 64 it spans y
     * 63.75 to 64.84, and X from x-1.225 to x+1.225.
     */
    protected AABB makeBoundingBox() {
        double halfWidth = COLLISION_WIDTH * 0.5D;
        double minY = this.getY() - COLLISION_BASE_OFFSET;
        return new AABB(
                this.getX() - halfWidth,
                minY,
                this.getZ() - halfWidth,
                this.getX() + halfWidth,
                minY + COLLISION_HEIGHT,
                this.getZ() + halfWidth
        );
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

    /**
     * On the client, hits report success without changing anything. On the server, damage is
     * adjusted, and particles and a sound are played for everyone but the controller, who instead
     * gets a feedback packet with the same pitch. Health is then reduced and the drone explodes at
     * zero.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (this.detonating || this.isInvulnerableTo(source) || amount <= 0.0F) {
            return false;
        }
        if (this.level().isClientSide) {
            return true;
        }

        amount = this.adjustDamage(source, amount);
        this.markHurt();
        this.spawnHitParticles();

        float damageSoundPitch = 0.92F + this.random.nextFloat() * 0.16F;
        ServerPlayer controller = this.getControllerPlayer();
        this.level().playSound(controller, this.getX(), this.getY(), this.getZ(), ModSounds.DRONE_DAMAGE.get(), SoundSource.NEUTRAL, 0.75F, damageSoundPitch);
        if (controller != null) {
            ModNetworking.sendDroneDamageFeedback(controller, this.getId(), this.getX(), this.getY(), this.getZ(), damageSoundPitch);
        }

        // With the invincible rule on, hit effects still play but health is left unchanged.
        if (this.level().getGameRules().getBoolean(ModGameRules.INVINCIBLE_DRONE)) {
            return true;
        }

        this.setDroneHealth(this.getDroneHealth() - amount);
        if (this.getDroneHealth() <= 0.0F) {
            this.explodeAndDiscard();
        }
        return true;
    }

    /**
     * Damage is halved when either the direct or the causing entity is one of the drone bombs.
     * Example: 10 becomes 5.
     */
    private float adjustDamage(DamageSource source, float amount) {
        Entity direct = source.getDirectEntity();
        Entity causing = source.getEntity();
        if (direct instanceof DroneBombEntity || causing instanceof DroneBombEntity) {
            return amount * 0.5F;
        }
        return amount;
    }

    /**
     * Ammo is clamped on load, and missing health means full health. Control is never restored,
     * but a stored crash still makes the drone explode once it is parked.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.setAmmo(Mth.clamp(tag.getInt("Ammo"), 0, MAX_BOMBS));
        this.setBlankAmmo(Mth.clamp(tag.getInt("BlankAmmo"), 0, MAX_PROPAGANDA));
        this.setDroneHealth(tag.contains("Health") ? tag.getFloat("Health") : MAX_HEALTH);
        this.setControlled(false);
        this.controllerId = null;
        this.crashing = tag.getBoolean("Crashing");
        this.setWaterDisabled(tag.getBoolean("WaterDisabled"));
    }

    /**
     * The controller and flight inputs are not written, so a save always reloads as an unpiloted
     * drone.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Ammo", this.getAmmo());
        tag.putInt("BlankAmmo", this.getBlankAmmo());
        tag.putFloat("Health", this.getDroneHealth());
        tag.putBoolean("Crashing", this.crashing);
        tag.putBoolean("WaterDisabled", this.isWaterDisabled());
    }

    @Override
    public void remove(RemovalReason reason) {
        super.remove(reason);
    }

    public int getAmmo() {
        return this.entityData.get(AMMO);
    }

    /**
     * Values are clamped to 0..4, so taking one round away at 0 leaves 0.
     */
    public void setAmmo(int ammo) {
        this.entityData.set(AMMO, Mth.clamp(ammo, 0, MAX_BOMBS));
    }

    public int getBlankAmmo() {
        return this.entityData.get(BLANK_AMMO);
    }

    /**
     * Values are clamped to 0..10.
     */
    public void setBlankAmmo(int ammo) {
        this.entityData.set(BLANK_AMMO, Mth.clamp(ammo, 0, MAX_PROPAGANDA));
    }

    /**
     * Sum of live and blank rounds.
     */
    public int getTotalAmmo() {
        return this.getAmmo() + this.getBlankAmmo();
    }

    public boolean hasInfiniteBombs() {
        return this.entityData.get(INFINITE_BOMBS);
    }

    private void setInfiniteBombs(boolean infiniteBombs) {
        this.entityData.set(INFINITE_BOMBS, infiniteBombs);
    }

    /**
     * Read on every tick and on every drop, so the drone follows the current game rule.
     */
    private boolean isInfiniteBombsRuleEnabled() {
        return this.level().getGameRules().getBoolean(ModGameRules.INFINITE_BOMBS);
    }

    public float getDroneHealth() {
        return this.entityData.get(HEALTH);
    }

    /**
     * Kept within 0..30, which limits repair overshoot and negative health.
     */
    public void setDroneHealth(float health) {
        this.entityData.set(HEALTH, Mth.clamp(health, 0.0F, MAX_HEALTH));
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

    public void setCameraPitch(float pitch) {
        this.entityData.set(CAMERA_PITCH, Mth.clamp(pitch, 0.0F, 90.0F));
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

    /**
     * Horizontal, vertical and total speeds are each smoothed separately before they are stored
     * for display.
     */
    private void setTelemetrySpeeds(Vec3 velocity) {
        float horizontal = (float) Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z);
        float vertical = (float) velocity.y;
        float total = (float) velocity.length();

        this.entityData.set(HORIZONTAL_SPEED, this.smoothTelemetry(this.getHorizontalSpeed(), horizontal));
        this.entityData.set(VERTICAL_SPEED, this.smoothTelemetry(this.getVerticalSpeed(), vertical));
        this.entityData.set(TOTAL_SPEED, this.smoothTelemetry(this.getTotalSpeed(), total));
    }

    /**
     * Moves 42% toward the new value and snaps to 0 once both values are below 0.005. Example:
     * previous 1.0 and current 0 give 0.58.
     */
    private float smoothTelemetry(float previous, float current) {
        float smoothed = Mth.lerp(0.42F, previous, current);
        return Math.abs(smoothed) < 0.005F && Math.abs(current) < 0.005F ? 0.0F : smoothed;
    }

    /**
     * Returns null on the client, when no controller is recorded, or when that player is not
     * online.
     */
    private ServerPlayer getControllerPlayer() {
        if (this.controllerId == null || this.level().isClientSide || this.level().getServer() == null) {
            return null;
        }
        return this.level().getServer().getPlayerList().getPlayer(this.controllerId);
    }

    /**
     * Blanks the controller's target marker before sending the stop. destroyed tells the client
     * whether the drone was lost or just released.
     */
    private void sendStopToController(boolean destroyed) {
        ServerPlayer controller = this.getControllerPlayer();
        if (controller == null) {
            return;
        }
        ModNetworking.sendTargetMarker(controller, this.getId(), "");
        ModNetworking.sendStopControl(controller, this.getId(), destroyed);
    }

    /**
     * Sends only when the target changes or every 20 ticks, so the marker refreshes without a
     * packet every tick.
     */
    private void updateTargetMarker() {
        ServerPlayer controller = this.getControllerPlayer();
        if (controller == null) {
            return;
        }

        String targetName = this.findTargetName();
        if (!targetName.equals(this.lastTargetName) || this.tickCount % 20 == 0) {
            this.lastTargetName = targetName;
            ModNetworking.sendTargetMarker(controller, this.getId(), targetName);
        }
    }
    /**
     * Casts a 20-block ray from the eye along the camera pitch and body yaw, cut short at the
     * first solid block. Entities are searched in the box swept along that ray and widened by
     * 1.75. Only living, alive, pickable ones count, and an empty string means no target.
     */
    private String findTargetName() {
        Vec3 start = this.getEyePosition();
        Vec3 view = Vec3.directionFromRotation(this.getCameraPitch(), this.getYRot());
        Vec3 end = start.add(view.scale(TARGET_RANGE));
        HitResult blockHit = this.level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (blockHit.getType() != HitResult.Type.MISS) {
            end = blockHit.getLocation();
        }

        // The last argument is the squared range, 400, matching the 20-block ray.
        AABB box = this.getBoundingBox().expandTowards(view.scale(TARGET_RANGE)).inflate(1.75D);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(this, start, end, box,
                entity -> entity instanceof LivingEntity living && living.isAlive() && entity.isPickable(),
                TARGET_RANGE * TARGET_RANGE);
        if (hit != null && hit.getEntity() instanceof LivingEntity living) {
            return living.getDisplayName().getString();
        }
        return "";
    }

    /**
     * Server-side burst of 18 crit particles around the drone's middle.
     */
    private void spawnHitParticles() {
        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.CRIT, this.getX(), this.getY() + 0.35D, this.getZ(), 18, 0.55D, 0.25D, 0.55D, 0.08D);
        }
    }

    /**
     * Server only, once per drone. Remaining live bombs set the blast: power 1.5 + 0.75 per bomb,
     * clamped to 2..6, so 1 bomb gives 2.25 and 4 give 4.5. Blank rounds do not add power.
     */
    private void explodeAndDiscard() {
        if (this.level().isClientSide || this.detonating || this.isRemoved()) {
            return;
        }
        this.detonating = true;

        // The controller is looked up before anything is cleared. setControlled(false) leaves
        // controllerId set, so sendStopToController can still reach the pilot.
        ServerPlayer controller = this.getControllerPlayer();
        int remainingAmmo = this.getAmmo();
        this.setAmmo(0);
        this.setControlled(false);
        this.crashing = false;

        // With no live bombs left, the drone only puffs smoke.
        if (remainingAmmo > 0) {
            float power = Mth.clamp(1.5F + remainingAmmo * 0.75F, 2.0F, 6.0F);
            this.level().explode(this, this.getX(), this.getY(), this.getZ(), power, Level.ExplosionInteraction.TNT);
            // The explosion sound packet goes only to a controller more than 64 blocks away.
            if (controller != null && controller.distanceToSqr(this) > VANILLA_EXPLOSION_RANGE * VANILLA_EXPLOSION_RANGE) {
                ModNetworking.sendExplosionSound(controller, this.getX(), this.getY(), this.getZ(), power);
            }
        } else if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE, this.getX(), this.getY() + 0.25D, this.getZ(), 28, 0.45D, 0.28D, 0.45D, 0.03D);
            serverLevel.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY() + 0.15D, this.getZ(), 18, 0.35D, 0.18D, 0.35D, 0.02D);
        }

        this.sendStopToController(true);
        this.controllerId = null;
        this.discard();
    }


    public boolean isWaterDisabled() {
        return this.entityData.get(WATER_DISABLED);
    }

    private void setWaterDisabled(boolean disabled) {
        this.entityData.set(WATER_DISABLED, disabled);
    }

    /**
     * Tells the pilot's client to stop with destroyed false, clears all control and tilt, and
     * restores the camera to 20 degrees. It zeroes telemetry and then starts the drone sinking.
     */
    private void disableFromWater() {
        this.sendStopToController(false);
        this.controllerId = null;
        this.setControlled(false);
        this.forwardInput = 0;
        this.strafeInput = 0;
        this.verticalInput = 0;
        this.crashing = false;
        this.hasHoverAnchor = false;
        this.requestedYaw = this.getYRot();
        this.setBodyPitch(0.0F);
        this.setBodyRoll(0.0F);
        this.setCameraPitch(20.0F);
        this.setTelemetrySpeeds(Vec3.ZERO);
        this.setWaterDisabled(true);
        this.setNoGravity(false);
        this.setDeltaMovement(0.0D, -0.06D, 0.0D);
    }

    /**
     * Sinks a disabled drone with gravity on and tilt forced level, and stops it dead once
     * something solid is within 0.08 below the box.
     */
    private void tickWaterDisabled() {
        this.setNoGravity(false);
        this.fallDistance = 0.0F;
        this.setBodyPitch(0.0F);
        this.setBodyRoll(0.0F);
        this.setXRot(0.0F);
        this.xRotO = 0.0F;

        Vec3 current = this.getDeltaMovement();
        boolean solidImmediatelyBelow = !this.level().noCollision(this, this.getBoundingBox().move(0.0D, -0.08D, 0.0D));
        if (solidImmediatelyBelow) {
            this.setDeltaMovement(Vec3.ZERO);
            this.setTelemetrySpeeds(Vec3.ZERO);
            return;
        }

        // Fall speed grows by 0.018 per tick in water or 0.04 out of it, starts from at least 0.06
        // and is capped at 0.22. Example in water: -0.06 becomes -0.078. Horizontal drift is cut
        // to 35% per tick.
        double nextY = Math.max(-0.22D, Math.min(current.y, -0.06D) - (this.isInWaterOrBubble() ? 0.018D : 0.04D));
        Vec3 next = new Vec3(current.x * 0.35D, nextY, current.z * 0.35D);
        this.setDeltaMovement(next);
        this.move(MoverType.SELF, next);
        this.setTelemetrySpeeds(next);
    }
    /**
     * The view uses the synched camera pitch and the body yaw directly; partialTicks is not used,
     * so nothing is interpolated.
     */
    public float getViewXRot(float partialTicks) {
        return this.getCameraPitch();
    }

    public float getViewYRot(float partialTicks) {
        return this.getYRot();
    }
}
