/*
 * Simulates a remotely piloted drone that moves through water, or lava when isLavaVariant allows
 * it, and explodes on command or when its health runs out. Each tick runs on both sides: the
 * server first drops a controller who is offline or dead, refreshes the target marker, then moves
 * the body, while the client only adds propeller bubbles. Control starts from interact, which
 * calls beginControl; after that the controller's packets set the input fields through
 * applyControlInput and setDetonationHeld, and tickDetonation reads them. Health, control state,
 * camera pitch, roll, speed telemetry and detonation progress live in synced entity data so the
 * client can render them.
 */
package com.bellaren.deathwithwings.entity;

import com.bellaren.deathwithwings.ModGameRules;
import com.bellaren.deathwithwings.item.ModItems;
import com.bellaren.deathwithwings.item.RemoteControlHeadgear;
import com.bellaren.deathwithwings.item.TolokaItemState;
import com.bellaren.deathwithwings.network.ModNetworking;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Health, control flag, camera pitch, roll, the three speed readings and detonation progress are
 * synced entity data, so clients read the server's values. Inputs, the controller's UUID and the
 * target name are plain fields that the server alone sets from packets, except the inputs, which
 * the client may also set locally.
 */
public class TolokaEntity extends Entity {
    public static final float MAX_HEALTH = 30.0F;
    public static final float EXPLOSION_POWER = 15.0F;
    public static final int DETONATION_TICKS = 20;
    public static final float MODEL_SCALE = 0.07F;
    public static final float COLLISION_WIDTH = 1.148F;
    public static final float COLLISION_HEIGHT = 0.64F;
    public static final float COLLISION_LENGTH = 2.8F;
    /**
     * Height of the hull's centre above the entity's base. Fluid samples, the explosion origin and
     * the surface clamp are all measured from this point.
     */
    public static final float BODY_CENTER_FROM_BASE = 0.43F;
    public static final float CAMERA_HEIGHT_FROM_BASE = 1.15F;
    /**
     * How far the hull centre stays below the top of the highest fluid block when
     * clampToWaterSurface limits upward motion.
     */
    public static final float SURFACE_SUBMERGENCE = 0.02F;

    private static final double FORWARD_SPEED = 0.30D;
    private static final double REVERSE_SPEED = 0.20D;
    private static final double VERTICAL_SPEED = 0.12D;
    /**
     * Fractions of the gap to the target velocity closed each tick. For example, from rest toward
     * FORWARD_SPEED the first tick gives 0.16 * 0.30 = 0.048.
     */
    private static final double HORIZONTAL_RESPONSE = 0.16D;
    private static final double VERTICAL_RESPONSE = 0.20D;
    /**
     * Ascent uses a stronger response than sinking or holding depth, so climbing reaches
     * VERTICAL_SPEED faster: 0.55 * 0.12 = 0.066 on the first tick.
     */
    private static final double ASCENT_RESPONSE = 0.55D;
    private static final double OUT_OF_FLUID_GRAVITY = 0.04D;
    private static final double OUT_OF_FLUID_HORIZONTAL_DRAG = 0.91D;
    private static final double MAX_FALL_SPEED = 0.70D;
    /**
     * Degrees of yaw added per tick while the pilot is both driving and steering.
     */
    private static final float TURN_RATE = 2.4F;
    private static final double TARGET_RANGE = 96.0D;
    /**
     * Offsets of the two propeller outlets from the base, used only to place bubble particles.
     */
    private static final double PROPELLER_HALF_SPACING = 0.43D;
    private static final double PROPELLER_REAR_OFFSET = 0.49D;
    private static final double PROPELLER_HEIGHT_FROM_BASE = 0.45D;

    private static final EntityDataAccessor<Float> HEALTH = SynchedEntityData.defineId(TolokaEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> CONTROLLED = SynchedEntityData.defineId(TolokaEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> CAMERA_PITCH = SynchedEntityData.defineId(TolokaEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> BODY_ROLL = SynchedEntityData.defineId(TolokaEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> HORIZONTAL_SPEED = SynchedEntityData.defineId(TolokaEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> VERTICAL_SPEED_DATA = SynchedEntityData.defineId(TolokaEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> TOTAL_SPEED = SynchedEntityData.defineId(TolokaEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DETONATION_PROGRESS = SynchedEntityData.defineId(TolokaEntity.class, EntityDataSerializers.INT);

    /**
     * UUID of the piloting player. It is meaningful only on the server and is null whenever the
     * drone is free.
     */
    private UUID controllerId;
    /**
     * Each input is kept in the range -1 to 1. The server zeroes all three when the drone is out
     * of fluid at the time input arrives.
     */
    private int forwardInput;
    private int turnInput;
    private int verticalInput;
    private boolean detonationHeld;
    private boolean detonating;
    /**
     * Yaw of the pilot's camera, kept separate from the body yaw, so targeting follows the camera
     * while the hull turns only by steering.
     */
    private float viewYaw;
    /**
     * The last name sent to the pilot. An empty string means nothing is targeted.
     */
    private String lastTargetName = "";

    public TolokaEntity(EntityType<? extends TolokaEntity> type, Level level) {
        super(type, level);
        // Marks the entity as an obstacle when players place blocks. Gravity is disabled because
        // the movement methods apply their own gravity.
        this.blocksBuilding = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(HEALTH, MAX_HEALTH);
        builder.define(CONTROLLED, false);
        builder.define(CAMERA_PITCH, 0.0F);
        builder.define(BODY_ROLL, 0.0F);
        builder.define(HORIZONTAL_SPEED, 0.0F);
        builder.define(VERTICAL_SPEED_DATA, 0.0F);
        builder.define(TOTAL_SPEED, 0.0F);
        builder.define(DETONATION_PROGRESS, 0);
    }

    /**
     * Order matters here: an invalid controller is released before movement runs, so a dead or
     * disconnected pilot never steers one more tick. Movement runs on both sides, because the
     * client predicts using inputs from applyClientControlInput, while detonation is resolved only
     * on the server.
     */
    @Override
    public void tick() {
        super.tick();
        // Gravity is disabled again and fall distance is reset every tick, so the built-in gravity
        // and fall damage never act on top of the custom physics.
        this.setNoGravity(true);
        this.fallDistance = 0.0F;

        if (!this.level().isClientSide && this.isControlled() && !this.hasValidController()) {
            this.endControl(false);
        }

        if (!this.level().isClientSide && this.isControlled()) {
            this.updateTargetMarker();
        }

        if (this.isControlled()) {
            this.tickControlledMovement();
        } else {
            this.tickIdleMovement();
        }

        if (this.level().isClientSide) {
            this.tickPropellerBubbles();
        }

        if (!this.level().isClientSide) {
            this.tickDetonation();
        }
    }

    /**
     * Emits bubbles from two outlets behind the hull, only while piloted, moving and with water at
     * 0.25 above the hull centre. Faster motion means more bubbles: at speed 0.3 there are two
     * bubbles per outlet every tick, with jet speed 0.025 + min(0.055, 0.06) = 0.08 pushed
     * backward along the hull axis.
     */
    private void tickPropellerBubbles() {
        float speed = this.getTotalSpeed();
        if (!this.isControlled() || speed < 0.008F || !this.isSubmergedInWater()) {
            return;
        }

        int interval = speed >= 0.08F ? 1 : 2;
        if (this.tickCount % interval != 0) {
            return;
        }

        double yawRadians = Math.toRadians(this.getYRot());
        Vec3 forward = new Vec3(-Math.sin(yawRadians), 0.0D, Math.cos(yawRadians));
        // A horizontal vector perpendicular to forward. The two outlets sit PROPELLER_HALF_SPACING
        // to each side of the exhaust centre along it.
        Vec3 right = new Vec3(Math.cos(yawRadians), 0.0D, Math.sin(yawRadians));
        Vec3 exhaustCenter = this.position()
                .add(0.0D, PROPELLER_HEIGHT_FROM_BASE, 0.0D)
                .subtract(forward.scale(PROPELLER_REAR_OFFSET));

        double jetSpeed = 0.025D + Math.min(0.055D, speed * 0.20D);
        int bubblesPerPropeller = speed >= 0.18F ? 2 : 1;

        for (double side : new double[] { -1.0D, 1.0D }) {
            Vec3 outlet = exhaustCenter.add(right.scale(PROPELLER_HALF_SPACING * side));

            for (int i = 0; i < bubblesPerPropeller; i++) {
                double spreadX = (this.random.nextDouble() - 0.5D) * 0.045D;
                double spreadY = (this.random.nextDouble() - 0.5D) * 0.035D;
                double spreadZ = (this.random.nextDouble() - 0.5D) * 0.045D;
                this.level().addParticle(
                        ParticleTypes.BUBBLE,
                        outlet.x + spreadX,
                        outlet.y + spreadY,
                        outlet.z + spreadZ,
                        -forward.x * jetSpeed + spreadX * 0.15D,
                        0.006D + this.random.nextDouble() * 0.008D,
                        -forward.z * jetSpeed + spreadZ * 0.15D);
            }
        }
    }

    /**
     * Eases the velocity toward a target built from the inputs, moves by it, then keeps the hull
     * under the surface. Out of fluid, it falls through tickOutOfFluidMovement instead and the
     * roll eases back to level.
     */
    private void tickControlledMovement() {
        if (!this.isOperationalInFluid()) {
            this.tickOutOfFluidMovement();
            this.setBodyRoll(Mth.lerp(0.20F, this.getBodyRoll(), 0.0F));
            return;
        }

        this.yRotO = this.getYRot();
        // Turning needs forward or reverse input, so the drone cannot spin in place. When
        // reversing, the turn direction flips, like a boat backing up. The bounding box is rebuilt
        // because its X and Z extents depend on yaw.
        if (this.forwardInput != 0 && this.turnInput != 0) {
            float reverseSteering = this.forwardInput > 0 ? 1.0F : -1.0F;
            this.setYRot(Mth.wrapDegrees(this.getYRot() + this.turnInput * TURN_RATE * reverseSteering));
            this.setBoundingBox(this.makeBoundingBox());
        }

        double yawRadians = Math.toRadians(this.getYRot());
        Vec3 forward = new Vec3(-Math.sin(yawRadians), 0.0D, Math.cos(yawRadians));
        double targetForwardSpeed = this.forwardInput > 0 ? FORWARD_SPEED : this.forwardInput < 0 ? -REVERSE_SPEED : 0.0D;
        Vec3 target = forward.scale(targetForwardSpeed).add(0.0D, this.verticalInput * VERTICAL_SPEED, 0.0D);

        Vec3 current = this.getDeltaMovement();
        double verticalResponse = this.verticalInput > 0 ? ASCENT_RESPONSE : VERTICAL_RESPONSE;
        Vec3 next = new Vec3(
                Mth.lerp(HORIZONTAL_RESPONSE, current.x, target.x),
                Mth.lerp(verticalResponse, current.y, target.y),
                Mth.lerp(HORIZONTAL_RESPONSE, current.z, target.z));
        // When the hull core is above the fluid, for example when only the bottom is wet at the
        // surface, a gravity step pulls it back down. This step is skipped while the pilot is
        // climbing, so they can still push up against it.
        if (!hasSupportedFluidAtHullCore(this.position()) && this.verticalInput <= 0) {
            next = next.add(0.0D, -OUT_OF_FLUID_GRAVITY, 0.0D);
        }
        this.setDeltaMovement(next);
        this.move(MoverType.SELF, next);
        this.clampToWaterSurface();
        // Speed along a blocked axis is zeroed, so the lerp restarts from rest instead of pressing
        // into the wall.
        if (this.horizontalCollision) {
            this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
        }
        if (this.verticalCollision) {
            this.setDeltaMovement(this.getDeltaMovement().x, 0.0D, this.getDeltaMovement().z);
        }
        this.setTelemetry(this.getDeltaMovement());

        // Banks against the turn whenever the drone is driven. Since 1.2 * 6 = 7.2 clamps to 7,
        // every turn targets ±7 degrees, reached by 20% steps: 0, 1.4, 2.52, and so on.
        float wantedRoll = this.forwardInput == 0 ? 0.0F
                : Mth.clamp(-this.turnInput * 1.2F * 6.0F, -7.0F, 7.0F);
        this.setBodyRoll(Mth.lerp(0.20F, this.getBodyRoll(), wantedRoll));
    }

    /**
     * An unpiloted drone in fluid coasts, losing 28% of its speed per tick. It sinks when its core
     * is above the fluid and snaps to rest below a squared speed of 1e-5.
     */
    private void tickIdleMovement() {
        if (!this.isOperationalInFluid()) {
            this.tickOutOfFluidMovement();
            this.setBodyRoll(Mth.lerp(0.20F, this.getBodyRoll(), 0.0F));
            return;
        }

        Vec3 movement = this.getDeltaMovement().multiply(0.72D, 0.72D, 0.72D);
        if (!hasSupportedFluidAtHullCore(this.position())) {
            movement = movement.add(0.0D, -OUT_OF_FLUID_GRAVITY, 0.0D);
        }
        if (movement.lengthSqr() < 1.0E-5D) {
            movement = Vec3.ZERO;
        }
        this.setDeltaMovement(movement);
        // Comparing by identity works because movement is set to the same ZERO constant above. A
        // resting drone skips move and the surface clamp entirely.
        if (movement != Vec3.ZERO) {
            this.move(MoverType.SELF, movement);
            this.clampToWaterSurface();
        }
        this.setTelemetry(movement);
        this.setBodyRoll(Mth.lerp(0.20F, this.getBodyRoll(), 0.0F));
    }

    /**
     * Ballistic fall out of fluid: 0.04 gravity per tick, capped at a falling speed of 0.70, with
     * 0.91 horizontal drag per tick. Landing or hitting a ceiling clears vertical speed and halves
     * horizontal speed.
     */
    private void tickOutOfFluidMovement() {
        Vec3 current = this.getDeltaMovement();
        Vec3 falling = new Vec3(
                current.x * OUT_OF_FLUID_HORIZONTAL_DRAG,
                Math.max(current.y - OUT_OF_FLUID_GRAVITY, -MAX_FALL_SPEED),
                current.z * OUT_OF_FLUID_HORIZONTAL_DRAG);
        this.setDeltaMovement(falling);
        this.move(MoverType.SELF, falling);
        if (this.horizontalCollision) {
            this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
        }
        if (this.verticalCollision || this.onGround()) {
            this.setDeltaMovement(this.getDeltaMovement().x * 0.5D, 0.0D, this.getDeltaMovement().z * 0.5D);
        }
        this.setTelemetry(this.getDeltaMovement());
    }

    /**
     * True if any block overlapped by the hull box holds a supported fluid whose surface rises
     * above the box bottom. The box is shrunk slightly first, so blocks that only touch a face,
     * such as the one above a box ending exactly on an integer Y, are not scanned.
     */
    private boolean hasSupportedFluidAroundBody(Vec3 basePosition) {
        AABB body = this.makeBoundingBoxAt(basePosition).deflate(0.0001D);
        int minX = Mth.floor(body.minX);
        int maxX = Mth.floor(body.maxX);
        int minY = Mth.floor(body.minY);
        int maxY = Mth.floor(body.maxY);
        int minZ = Mth.floor(body.minZ);
        int maxZ = Mth.floor(body.maxZ);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    cursor.set(x, y, z);
                    FluidState fluid = this.level().getFluidState(cursor);
                    if (!this.isSupportedFluid(cursor)) {
                        continue;
                    }
                    // The fluid's surface height within its block. For example, a fluid block at Y
                    // 62 whose height is h counts only if the box bottom is below 62 + h.
                    double fluidTop = y + fluid.getHeight(this.level(), cursor);
                    if (body.maxY > y && body.minY < fluidTop) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks the block holding a point 0.16 below the hull centre, that is 0.27 above the base.
     * The base must sit below that fluid's surface, and the fluid must be a source or a flowing
     * fluid below the full amount of 8.
     */
    private boolean hasSupportedFluidAtHullCore(Vec3 basePosition) {
        BlockPos core = BlockPos.containing(basePosition.x, basePosition.y + BODY_CENTER_FROM_BASE - 0.16D, basePosition.z);
        if (!this.isSupportedFluid(core)) {
            return false;
        }

        FluidState fluid = this.level().getFluidState(core);
        double fluidTop = core.getY() + fluid.getHeight(this.level(), core);
        if (basePosition.y >= fluidTop) {
            return false;
        }

        return fluid.isSource() || fluid.getAmount() < 8;
    }

    public boolean isOperationalInWater() {
        return this.isOperationalInFluid();
    }

    public boolean isOperationalInFluid() {
        return this.hasSupportedFluidAroundBody(this.position());
    }

    /**
     * Samples water only, at 0.68 above the base. Bubble particles use this check, so they appear
     * only when the upper hull is in water, and never in lava.
     */
    public boolean isSubmergedInWater() {
        BlockPos sample = BlockPos.containing(this.getX(), this.getY() + BODY_CENTER_FROM_BASE + 0.25D, this.getZ());
        return this.level().getFluidState(sample).is(FluidTags.WATER);
    }

    public boolean isOperatingInLava() {
        BlockPos sample = BlockPos.containing(this.getX(), this.getY() + BODY_CENTER_FROM_BASE - 0.16D, this.getZ());
        return this.level().getFluidState(sample).is(FluidTags.LAVA);
    }

    /**
     * Water always counts. Lava counts only when isLavaVariant is true, and in this class it is
     * false.
     */
    protected boolean isSupportedFluid(BlockPos pos) {
        return this.level().getFluidState(pos).is(FluidTags.WATER)
                || this.isLavaVariant() && this.level().getFluidState(pos).is(FluidTags.LAVA);
    }

    public boolean isLavaVariant() {
        return false;
    }

    /**
     * Finds the highest block in the fluid column above the hull, searching at most 32 blocks up,
     * and keeps the hull centre 0.02 below that block's top. For example, if the top fluid block
     * is at Y 62, the base is capped at 62 + 1 - 0.43 - 0.02 = 62.55, and any upward speed is cut
     * to zero.
     */
    private void clampToWaterSurface() {
        BlockPos sample = BlockPos.containing(this.getX(), this.getY() + BODY_CENTER_FROM_BASE - 0.5D, this.getZ());
        if (!this.isSupportedFluid(sample)) {
            return;
        }

        BlockPos.MutableBlockPos cursor = sample.mutable();
        for (int i = 0; i < 32; i++) {
            if (!this.isSupportedFluid(cursor.above())) {
                break;
            }
            cursor.move(Direction.UP);
        }

        double maximumBaseY = cursor.getY() + 1.0D - BODY_CENTER_FROM_BASE - SURFACE_SUBMERGENCE;
        if (this.getY() > maximumBaseY) {
            this.setPos(this.getX(), maximumBaseY, this.getZ());
            this.setDeltaMovement(this.getDeltaMovement().x, Math.min(0.0D, this.getDeltaMovement().y), this.getDeltaMovement().z);
        }
    }

    /**
     * Only one pilot at a time: a call while controlled is ignored, even from the current pilot.
     * Inputs and detonation state are reset before the start packet, so stale values from an
     * earlier session cannot act.
     */
    public void beginControl(ServerPlayer player) {
        if (this.isControlled()) {
            return;
        }

        this.controllerId = player.getUUID();
        this.setControlled(true);
        this.forwardInput = 0;
        this.turnInput = 0;
        this.verticalInput = 0;
        this.detonationHeld = false;
        this.setDetonationProgress(0);
        stabilizeController(player);
        ModNetworking.sendStartControl(player, this);
    }

    /**
     * Accepts input only from the current pilot and clamps each axis to -1..1. While out of fluid
     * all movement input is discarded, so the pilot cannot steer during a fall. Camera pitch is
     * clamped to ±85 degrees by setCameraPitch.
     */
    public void applyControlInput(ServerPlayer player, int forward, int turn, int vertical, float cameraYaw, float cameraPitch) {
        if (!this.isControlledBy(player)) {
            return;
        }
        boolean operational = this.isOperationalInWater();
        this.forwardInput = operational ? Mth.clamp(forward, -1, 1) : 0;
        this.turnInput = operational ? Mth.clamp(turn, -1, 1) : 0;
        this.verticalInput = operational ? Mth.clamp(vertical, -1, 1) : 0;
        this.viewYaw = Mth.wrapDegrees(cameraYaw);
        this.setCameraPitch(cameraPitch);
    }

    /**
     * Client-side copy of the inputs, so the local simulation in tickControlledMovement predicts
     * movement. It has no effect on the server.
     */
    public void applyClientControlInput(int forward, int turn, int vertical, float cameraPitch) {
        if (!this.level().isClientSide) {
            return;
        }
        this.forwardInput = Mth.clamp(forward, -1, 1);
        this.turnInput = Mth.clamp(turn, -1, 1);
        this.verticalInput = Mth.clamp(vertical, -1, 1);
        this.setCameraPitch(cameraPitch);
    }

    /**
     * Releasing the trigger resets the countdown at once, so detonation needs an unbroken hold.
     * Once detonating has begun, changes are ignored.
     */
    public void setDetonationHeld(ServerPlayer player, boolean held) {
        if (!this.isControlledBy(player) || this.detonating) {
            return;
        }
        this.detonationHeld = held;
        if (!held) {
            this.setDetonationProgress(0);
        }
    }

    public void requestStopControl(ServerPlayer player) {
        if (this.isControlledBy(player)) {
            this.endControl(false);
        }
    }

    /**
     * Counts held ticks on the server, so after DETONATION_TICKS (20) held ticks the drone
     * explodes. Losing control or releasing clears any leftover progress.
     */
    private void tickDetonation() {
        if (!this.isControlled() || !this.detonationHeld || this.detonating) {
            if (!this.detonationHeld && this.getDetonationProgress() != 0) {
                this.setDetonationProgress(0);
            }
            return;
        }

        int progress = this.getDetonationProgress() + 1;
        this.setDetonationProgress(progress);
        if (progress >= DETONATION_TICKS) {
            this.explodeUnderwater();
        }
    }

    /**
     * Setting detonating before explode means damage the blast deals to this entity returns early
     * in hurt, and cannot trigger a second explosion. The pilot is looked up before control is
     * cleared, so the damage source credits them and they get the stop packet with destroyed set
     * to true.
     */
    private void explodeUnderwater() {
        if (this.level().isClientSide || this.detonating || this.isRemoved()) {
            return;
        }

        this.detonating = true;
        ServerPlayer controller = this.getController();
        this.setControlled(false);
        this.level().explode(
                this,
                this.level().damageSources().explosion(this, controller != null ? controller : this),
                null,
                this.getX(),
                this.getY() + BODY_CENTER_FROM_BASE,
                this.getZ(),
                EXPLOSION_POWER,
                false,
                Level.ExplosionInteraction.TNT);
        if (this.level() instanceof ServerLevel serverLevel) {
            breakSubmergedBlocks(serverLevel);
        }
        if (controller != null) {
            ModNetworking.sendStopControl(controller, this.getId(), true);
        }
        this.controllerId = null;
        this.discard();
    }

    /**
     * Extra destruction for blocks in or beside fluid within a sphere of radius 9 around the hull
     * centre, which the regular explosion may not break. Air and blocks with a negative destroy
     * speed are skipped. The chance falls linearly from 1 at the centre to 0.4 at the edge; at
     * distance 4.5 it is 1 - 0.5 * 0.6 = 0.7. Broken blocks drop items.
     */
    private void breakSubmergedBlocks(ServerLevel level) {
        BlockPos center = BlockPos.containing(this.getX(), this.getY() + BODY_CENTER_FROM_BASE, this.getZ());
        int radius = 9;
        double radiusSquared = radius * radius;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    double distanceSquared = x * x + y * y + z * z;
                    if (distanceSquared > radiusSquared) {
                        continue;
                    }

                    cursor.set(center.getX() + x, center.getY() + y, center.getZ() + z);
                    BlockState state = level.getBlockState(cursor);
                    if (state.isAir() || state.getDestroySpeed(level, cursor) < 0.0F || !this.touchesSupportedFluid(level, cursor)) {
                        continue;
                    }

                    double normalizedDistance = Math.sqrt(distanceSquared) / radius;
                    if (level.random.nextDouble() <= 1.0D - normalizedDistance * 0.60D) {
                        level.destroyBlock(cursor, true, this);
                    }
                }
            }
        }
    }

    /**
     * A block qualifies if it holds a supported fluid itself or shares a face with one.
     */
    private boolean touchesSupportedFluid(ServerLevel level, BlockPos pos) {
        if (this.isSupportedFluid(pos)) {
            return true;
        }
        for (Direction direction : Direction.values()) {
            if (this.isSupportedFluid(pos.relative(direction))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fails when the pilot is offline, since getController then returns null, as well as when the
     * pilot is dead or dying.
     */
    private boolean hasValidController() {
        ServerPlayer player = this.getController();
        return player != null && player.isAlive() && !player.isDeadOrDying();
    }

    private boolean isControlledBy(ServerPlayer player) {
        return this.controllerId != null && this.controllerId.equals(player.getUUID());
    }

    /**
     * Resolves the UUID against the server's online players. The result is null on the client,
     * where there is no server, or when the player has left.
     */
    private ServerPlayer getController() {
        if (this.controllerId == null || this.level().getServer() == null) {
            return null;
        }
        return this.level().getServer().getPlayerList().getPlayer(this.controllerId);
    }

    /**
     * Clears the pilot's target marker before sending the stop packet, and resets inputs and
     * detonation, so a later pilot starts clean. Does nothing on the client.
     */
    private void endControl(boolean destroyed) {
        if (this.level().isClientSide) {
            return;
        }
        ServerPlayer controller = this.getController();
        this.setControlled(false);
        this.forwardInput = 0;
        this.turnInput = 0;
        this.verticalInput = 0;
        this.detonationHeld = false;
        this.setDetonationProgress(0);
        if (controller != null) {
            ModNetworking.sendTargetMarker(controller, this.getId(), "");
            ModNetworking.sendStopControl(controller, this.getId(), destroyed);
        }
        this.controllerId = null;
    }

    /**
     * Sends the marker when the target name changes, and also every 20 ticks even when it has not,
     * which repeats the current value periodically.
     */
    private void updateTargetMarker() {
        ServerPlayer controller = this.getController();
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
     * Casts a 96-block ray from camera height along the camera pitch and viewYaw, not the body
     * yaw. Fluids are ignored so targets underwater stay visible, and the ray is cut at the first
     * solid block. Only living, alive, pickable entities count, and the result is the hit entity's
     * display name or an empty string.
     */
    private String findTargetName() {
        Vec3 start = this.position().add(0.0D, CAMERA_HEIGHT_FROM_BASE, 0.0D);
        Vec3 view = Vec3.directionFromRotation(this.getCameraPitch(), this.viewYaw);
        Vec3 end = start.add(view.scale(TARGET_RANGE));
        HitResult blockHit = this.level().clip(new ClipContext(
                start,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this));
        if (blockHit.getType() != HitResult.Type.MISS) {
            end = blockHit.getLocation();
        }

        // The search box sweeps the hull box along the whole ray and grows it by 1.75, so entities
        // near the ray are candidates before the exact intersection test.
        AABB box = this.getBoundingBox().expandTowards(view.scale(TARGET_RANGE)).inflate(1.75D);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                this,
                start,
                end,
                box,
                entity -> entity instanceof LivingEntity living && living.isAlive() && entity.isPickable(),
                TARGET_RANGE * TARGET_RANGE);
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living.getDisplayName().getString() : "";
    }

    /**
     * Main hand only. The checks run in a fixed order: a repair kit while the drone is free, then
     * headgear to take control, then an empty hand to pick the drone up. A player holding a kit
     * while wearing headgear repairs first and does not take control.
     */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        ItemStack held = player.getItemInHand(hand);
        if (held.is(ModItems.DRONE_REPAIR_KIT.get()) && !this.isControlled()) {
            if (!this.level().isClientSide) {
                // Repairs one point per point of kit durability, rounding missing health up. For
                // example, at health 22.5 with 5 durability left the repair is min(8, 5) = 5,
                // giving 27.5. Creative players use no durability.
                float missing = MAX_HEALTH - this.getDroneHealth();
                int available = held.getMaxDamage() - held.getDamageValue();
                int repair = Math.min(Mth.ceil(missing), available);
                if (repair > 0) {
                    this.setDroneHealth(this.getDroneHealth() + repair);
                    if (!player.getAbilities().instabuild) {
                        held.hurtAndBreak(repair, player, LivingEntity.getSlotForHand(hand));
                    }
                    player.displayClientMessage(Component.translatable("message.deathwithwings.drone_repaired"), true);
                }
            }
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }

        if (RemoteControlHeadgear.isWearing(player)) {
            if (!this.level().isClientSide && player instanceof ServerPlayer serverPlayer) {
                this.beginControl(serverPlayer);
            }
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }

        if (held.isEmpty() && !this.isControlled()) {
            if (!this.level().isClientSide) {
                // The drone becomes an item built from its current state. If the inventory is full
                // the item drops at the drone's position, and the entity is removed either way.
                ItemStack recovered = TolokaItemState.createStack(this);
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
    protected AABB makeBoundingBox() {
        return makeBoundingBoxAt(this.position());
    }

    /**
     * Wraps the rotated hull footprint in an axis-aligned box. At yaw 0 the half extents are X
     * 0.574 and Z 1.4; at 90 degrees they swap; at 45 degrees both are 0.7071 * 1.974 ≈ 1.396.
     */
    private AABB makeBoundingBoxAt(Vec3 basePosition) {
        double halfWidth = COLLISION_WIDTH * 0.5D;
        double halfLength = COLLISION_LENGTH * 0.5D;
        double yaw = Math.toRadians(this.getYRot());
        double sin = Math.abs(Math.sin(yaw));
        double cos = Math.abs(Math.cos(yaw));
        double halfX = cos * halfWidth + sin * halfLength;
        double halfZ = sin * halfWidth + cos * halfLength;
        return new AABB(
                basePosition.x - halfX,
                basePosition.y,
                basePosition.z - halfZ,
                basePosition.x + halfX,
                basePosition.y + COLLISION_HEIGHT,
                basePosition.z + halfZ);
    }

    /**
     * Freezes the pilot in a plain standing pose. Setting hurtMarked makes the server send the
     * zeroed velocity to the client.
     */
    private static void stabilizeController(ServerPlayer player) {
        player.setDeltaMovement(Vec3.ZERO);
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
     * Publishes smoothed speeds for the client: horizontal, signed vertical and total length of
     * the movement vector.
     */
    private void setTelemetry(Vec3 movement) {
        float horizontal = (float) Math.sqrt(movement.x * movement.x + movement.z * movement.z);
        this.entityData.set(HORIZONTAL_SPEED, smoothTelemetry(this.entityData.get(HORIZONTAL_SPEED), horizontal));
        this.entityData.set(VERTICAL_SPEED_DATA, smoothTelemetry(this.entityData.get(VERTICAL_SPEED_DATA), (float) movement.y));
        this.entityData.set(TOTAL_SPEED, smoothTelemetry(this.entityData.get(TOTAL_SPEED), (float) movement.length()));
    }

    /**
     * Moves 35% of the way to the new reading each tick, for example from 0 toward 0.3 it gives
     * 0.105. Readings with a magnitude below 0.0005 become exactly 0 so the display settles.
     */
    private static float smoothTelemetry(float current, float target) {
        float value = Mth.lerp(0.35F, current, target);
        return Math.abs(value) < 0.0005F ? 0.0F : value;
    }

    /**
     * The client reports a hit without changing health. The invincible-drone game rule still
     * reports a hit but keeps health unchanged. Otherwise health is clamped at 0, and reaching 0
     * detonates the drone.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (this.detonating || this.isInvulnerableTo(source) || amount <= 0.0F) {
            return false;
        }

        if (this.level().isClientSide) {
            return true;
        }

        if (this.level().getGameRules().getBoolean(ModGameRules.INVINCIBLE_DRONE)) {
            return true;
        }

        this.setDroneHealth(this.getDroneHealth() - amount);
        if (this.getDroneHealth() <= 0.0F) {
            this.explodeUnderwater();
        }
        return true;
    }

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

    /**
     * Only health is saved, and it defaults to MAX_HEALTH when missing. Control and detonation are
     * always reset on load, so a reloaded drone is never piloted.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.setDroneHealth(tag.contains("Health") ? tag.getFloat("Health") : MAX_HEALTH);
        this.setControlled(false);
        this.controllerId = null;
        this.detonationHeld = false;
        this.setDetonationProgress(0);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", this.getDroneHealth());
    }

    public float getDroneHealth() {
        return this.entityData.get(HEALTH);
    }

    /**
     * Keeps health between 0 and MAX_HEALTH, so overflowing repairs and overkill damage both stay
     * in range.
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

    private void setCameraPitch(float pitch) {
        this.entityData.set(CAMERA_PITCH, Mth.clamp(pitch, -85.0F, 85.0F));
    }

    public float getBodyPitch() {
        return 0.0F;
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
        return this.entityData.get(VERTICAL_SPEED_DATA);
    }

    public float getTotalSpeed() {
        return this.entityData.get(TOTAL_SPEED);
    }

    public int getDetonationProgress() {
        return this.entityData.get(DETONATION_PROGRESS);
    }

    /**
     * Progress stays between 0 and DETONATION_TICKS.
     */
    private void setDetonationProgress(int ticks) {
        this.entityData.set(DETONATION_PROGRESS, Mth.clamp(ticks, 0, DETONATION_TICKS));
    }

    /**
     * Camera angles for the pilot view: the synced camera pitch with the body yaw. partialTicks is
     * not used, so there is no interpolation.
     */
    public float getViewXRot(float partialTicks) {
        return this.getCameraPitch();
    }

    public float getViewYRot(float partialTicks) {
        return this.getYRot();
    }
}
