// Stand-in for Minecraft's net.minecraft.world.entity.Entity.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    protected static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Integer> DATA_AIR_SUPPLY_ID = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_NO_GRAVITY = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BOOLEAN);
    protected static final EntityDataAccessor<Pose> DATA_POSE = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.POSE);
    private static final int FLAG_ONFIRE = 0;
    private static final int FLAG_SHIFT_KEY_DOWN = 1;
    private static final int FLAG_SPRINTING = 3;
    private static final int FLAG_SWIMMING = 4;
    private static final int FLAG_INVISIBLE = 5;
    private static final int FLAG_FALL_FLYING = 7;

    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean verticalCollisionBelow;
    public boolean hurtMarked;
    public boolean hasImpulse;
    public boolean noPhysics;
    public boolean blocksBuilding;
    public float fallDistance;
    public float walkDist;
    public float walkDistO;
    private float nextStep = 1.0F;
    public int tickCount;
    public int invulnerableTime;
    protected boolean firstTick = true;
    protected boolean wasTouchingWater;
    protected boolean wasEyeInWater;
    private boolean wasTouchingLava;
    private int remainingFireTicks;
    private boolean invulnerable;
    @Nullable
    private Component customName;
    /**
     * Plain field here, like customName; the game keeps both in synced entity data.
     */
    private boolean silent;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    @Nullable
    private RemovalReason removalReason;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable
    private Entity vehicle;
    private EntityDimensions dimensions;
    private float eyeHeight;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.eyeHeight = this.dimensions.eyeHeight();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        builder.define(DATA_SHARED_FLAGS_ID, (byte) 0);
        builder.define(DATA_AIR_SUPPLY_ID, this.getMaxAirSupply());
        builder.define(DATA_NO_GRAVITY, false);
        builder.define(DATA_POSE, Pose.STANDING);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
        this.setPos(0.0, 0.0, 0.0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        if (DATA_POSE.equals(accessor)) {
            this.refreshDimensions();
        }
    }

    // ---- identity ----

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public EntityType<?> getType() {
        return this.type;
    }

    public Level level() {
        return this.level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Nullable
    public MinecraftServer getServer() {
        return this.level.getServer();
    }

    public RegistryAccess registryAccess() {
        return this.level.registryAccess();
    }

    public SynchedEntityData getEntityData() {
        return this.entityData;
    }

    public RandomSource getRandom() {
        return this.random;
    }

    public DamageSources damageSources() {
        return this.level.damageSources();
    }

    // ---- position ----

    public Vec3 position() {
        return this.position;
    }

    public double getX() {
        return this.position.x;
    }

    public double getY() {
        return this.position.y;
    }

    public double getZ() {
        return this.position.z;
    }

    public double getY(double scale) {
        return this.position.y + this.getBbHeight() * scale;
    }

    public BlockPos blockPosition() {
        return this.blockPosition;
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(this.blockPosition);
    }

    /**
     * Always the block 0.2 below the feet; the game first uses the supporting block found during
     * movement and only falls back to this offset.
     */
    public BlockPos getOnPos() {
        return BlockPos.containing(this.position.x, this.position.y - 0.2, this.position.z);
    }

    public final void setPosRaw(double x, double y, double z) {
        if (this.position.x != x || this.position.y != y || this.position.z != z) {
            this.position = new Vec3(x, y, z);
            this.blockPosition = BlockPos.containing(x, y, z);
        }
    }

    public void setPos(double x, double y, double z) {
        this.setPosRaw(x, y, z);
        this.setBoundingBox(this.makeBoundingBox());
    }

    public void setPos(Vec3 pos) {
        this.setPos(pos.x, pos.y, pos.z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        this.setPosRaw(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.xOld = x;
        this.yOld = y;
        this.zOld = z;
        this.setYRot(yRot);
        this.setXRot(xRot);
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
        this.setBoundingBox(this.makeBoundingBox());
    }

    public void moveTo(double x, double y, double z) {
        this.moveTo(x, y, z, this.getYRot(), this.getXRot());
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.getX() - x;
        double dy = this.getY() - y;
        double dz = this.getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) {
        return this.distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(Entity other) {
        return this.distanceToSqr(other.position());
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(this.distanceToSqr(other));
    }

    // ---- rotation ----

    public float getYRot() {
        return this.yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    public float getXRot() {
        return this.xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) {
            this.xRot = xRot;
        }
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? this.getXRot() : Mth.lerp(partialTick, this.xRotO, this.getXRot());
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? this.getYRot() : Mth.lerp(partialTick, this.yRotO, this.getYRot());
    }

    public final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * (float) (Math.PI / 180.0);
        float yaw = -yRot * (float) (Math.PI / 180.0);
        float cosYaw = Mth.cos(yaw);
        float sinYaw = Mth.sin(yaw);
        float cosPitch = Mth.cos(pitch);
        float sinPitch = Mth.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public Vec3 getViewVector(float partialTick) {
        return this.calculateViewVector(this.getViewXRot(partialTick), this.getViewYRot(partialTick));
    }

    public Vec3 getLookAngle() {
        return this.calculateViewVector(this.getXRot(), this.getYRot());
    }

    // ---- size and box ----

    public final AABB getBoundingBox() {
        return this.bb;
    }

    public final void setBoundingBox(AABB box) {
        this.bb = box;
    }

    protected AABB makeBoundingBox() {
        return this.dimensions.makeBoundingBox(this.position);
    }

    public EntityDimensions getDimensions(Pose pose) {
        return this.type.getDimensions();
    }

    public void refreshDimensions() {
        // Applies the new size at once; the game may also shift a grown non-player entity out of
        // blocks it would now overlap.
        EntityDimensions next = this.getDimensions(this.getPose());
        this.dimensions = next;
        this.eyeHeight = next.eyeHeight();
        this.setBoundingBox(this.makeBoundingBox());
    }

    public float getBbWidth() {
        return this.dimensions.width();
    }

    public float getBbHeight() {
        return this.dimensions.height();
    }

    public final float getEyeHeight() {
        return this.eyeHeight;
    }

    public final double getEyeY() {
        return this.position.y + this.eyeHeight;
    }

    public final Vec3 getEyePosition() {
        return new Vec3(this.getX(), this.getEyeY(), this.getZ());
    }

    public final Vec3 getEyePosition(float partialTick) {
        double x = Mth.lerp(partialTick, this.xo, this.getX());
        double y = Mth.lerp(partialTick, this.yo, this.getY()) + this.eyeHeight;
        double z = Mth.lerp(partialTick, this.zo, this.getZ());
        return new Vec3(x, y, z);
    }

    public Pose getPose() {
        return this.entityData.get(DATA_POSE);
    }

    public void setPose(Pose pose) {
        this.entityData.set(DATA_POSE, pose);
    }

    public float maxUpStep() {
        return 0.0F;
    }

    // ---- motion ----

    public Vec3 getDeltaMovement() {
        return this.deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        this.setDeltaMovement(new Vec3(x, y, z));
    }

    public void addDeltaMovement(Vec3 motion) {
        this.setDeltaMovement(this.getDeltaMovement().add(motion));
    }

    public void push(double x, double y, double z) {
        this.setDeltaMovement(this.getDeltaMovement().add(x, y, z));
        this.hasImpulse = true;
    }

    public void push(Entity other) {
        if (this.isPassengerOfSameVehicle(other) || other.noPhysics || this.noPhysics) {
            return;
        }
        double dx = other.getX() - this.getX();
        double dz = other.getZ() - this.getZ();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max >= 0.01) {
            max = Math.sqrt(max);
            dx /= max;
            dz /= max;
            double scale = Math.min(1.0, 1.0 / max) * 0.05;
            dx *= scale;
            dz *= scale;
            if (!this.isVehicle() && this.isPushable()) {
                this.push(-dx, 0.0, -dz);
            }
            if (!other.isVehicle() && other.isPushable()) {
                other.push(dx, 0.0, dz);
            }
        }
    }

    public boolean isPushable() {
        return false;
    }

    public boolean canCollideWith(Entity other) {
        return other.canBeCollidedWith() && !this.isPassengerOfSameVehicle(other);
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean onGround() {
        return this.onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return this.entityData.get(DATA_NO_GRAVITY);
    }

    public void setNoGravity(boolean noGravity) {
        this.entityData.set(DATA_NO_GRAVITY, noGravity);
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public final double getGravity() {
        return this.isNoGravity() ? 0.0 : this.getDefaultGravity();
    }

    protected void applyGravity() {
        double gravity = this.getGravity();
        if (gravity != 0.0) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0, -gravity, 0.0));
        }
    }

    /** Moves by the given offset, stopped by full-cube blocks (boxes the level reports for the swept area). */
    public void move(MoverType type, Vec3 movement) {
        if (this.noPhysics) {
            this.setPos(this.getX() + movement.x, this.getY() + movement.y, this.getZ() + movement.z);
            // Flags and ground state are cleared here; the game's no-physics move only shifts the
            // position and leaves them as they were.
            this.horizontalCollision = false;
            this.verticalCollision = false;
            this.verticalCollisionBelow = false;
            this.onGround = false;
            return;
        }
        // Only block boxes stop movement; the game also collides with collidable entities and the
        // world border, slows the entity in cobwebs and similar blocks, and limits piston pushes.
        Vec3 allowed = this.collide(movement);
        double lengthSqr = allowed.lengthSqr();
        if (lengthSqr > 1.0E-7) {
            this.setPos(this.getX() + allowed.x, this.getY() + allowed.y, this.getZ() + allowed.z);
            this.walkDist += (float) allowed.horizontalDistance() * 0.6F;
        }
        if (this.onGround && type == MoverType.SELF && this.walkDist > this.nextStep && !this.level.isClientSide) {
            this.nextStep = this.walkDist + 1.0F;
            BlockPos below = this.getOnPos();
            BlockState state = this.level.getBlockState(below);
            if (!state.isAir() && !this.isSilent()) {
                this.playStepSound(below, state);
            }
        }
        boolean xBlocked = Math.abs(movement.x - allowed.x) > 1.0E-5;
        boolean zBlocked = Math.abs(movement.z - allowed.z) > 1.0E-5;
        this.horizontalCollision = xBlocked || zBlocked;
        this.verticalCollision = movement.y != allowed.y;
        this.verticalCollisionBelow = this.verticalCollision && movement.y < 0.0;
        this.onGround = this.verticalCollisionBelow;
        if (this.onGround) {
            if (this.fallDistance > 0.0F && !this.level.isClientSide) {
                // Damage is taken directly; the game routes landing through the block below, so
                // hay bales cut it and slime blocks can cancel it.
                this.causeFallDamage(this.fallDistance);
            }
            this.fallDistance = 0.0F;
        } else if (allowed.y < 0.0) {
            this.fallDistance -= (float) allowed.y;
        }
        if (this.horizontalCollision || this.verticalCollision) {
            Vec3 motion = this.getDeltaMovement();
            // Vertical motion is always zeroed; in the game the landing block decides, so slime
            // blocks and beds bounce the entity instead.
            this.setDeltaMovement(xBlocked ? 0.0 : motion.x, this.verticalCollision ? 0.0 : motion.y, zBlocked ? 0.0 : motion.z);
        }
    }

    private Vec3 collide(Vec3 movement) {
        AABB box = this.getBoundingBox();
        Vec3 result = collideWithBoxes(box, movement, this.level.getBlockCollisions(this, box.expandTowards(movement)));
        float step = this.maxUpStep();
        boolean wasGrounded = this.onGround || (movement.y != result.y && movement.y < 0.0);
        boolean blockedSideways = movement.x != result.x || movement.z != result.z;
        if (step > 0.0F && wasGrounded && blockedSideways) {
            Vec3 up = new Vec3(movement.x, step, movement.z);
            AABB sweep = box.expandTowards(up);
            List<AABB> boxes = this.level.getBlockCollisions(this, sweep);
            Vec3 stepped = collideWithBoxes(box, up, boxes);
            if (stepped.horizontalDistanceSqr() > result.horizontalDistanceSqr()) {
                AABB raised = box.move(stepped);
                Vec3 down = collideWithBoxes(raised, new Vec3(0.0, -stepped.y + movement.y, 0.0),
                        this.level.getBlockCollisions(this, raised.expandTowards(0.0, -stepped.y + movement.y, 0.0)));
                return stepped.add(down);
            }
        }
        return result;
    }

    private static Vec3 collideWithBoxes(AABB box, Vec3 movement, List<AABB> boxes) {
        double dx = movement.x;
        double dy = movement.y;
        double dz = movement.z;
        if (boxes.isEmpty()) {
            return movement;
        }
        if (dy != 0.0) {
            dy = collideAxis(1, box, boxes, dy);
            box = box.move(0.0, dy, 0.0);
        }
        boolean zFirst = Math.abs(dx) < Math.abs(dz);
        if (zFirst && dz != 0.0) {
            dz = collideAxis(2, box, boxes, dz);
            box = box.move(0.0, 0.0, dz);
        }
        if (dx != 0.0) {
            dx = collideAxis(0, box, boxes, dx);
            box = box.move(dx, 0.0, 0.0);
        }
        if (!zFirst && dz != 0.0) {
            dz = collideAxis(2, box, boxes, dz);
        }
        return new Vec3(dx, dy, dz);
    }

    private static double collideAxis(int axis, AABB box, List<AABB> boxes, double offset) {
        final double eps = 1.0E-7;
        for (AABB other : boxes) {
            if (axis != 0 && (other.maxX <= box.minX + eps || other.minX >= box.maxX - eps)) {
                continue;
            }
            if (axis != 1 && (other.maxY <= box.minY + eps || other.minY >= box.maxY - eps)) {
                continue;
            }
            if (axis != 2 && (other.maxZ <= box.minZ + eps || other.minZ >= box.maxZ - eps)) {
                continue;
            }
            double boxMin = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
            double boxMax = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
            double otherMin = axis == 0 ? other.minX : axis == 1 ? other.minY : other.minZ;
            double otherMax = axis == 0 ? other.maxX : axis == 1 ? other.maxY : other.maxZ;
            if (offset > 0.0 && otherMin >= boxMax - eps) {
                double gap = otherMin - boxMax;
                if (gap < offset) {
                    offset = Math.max(0.0, gap);
                }
            } else if (offset < 0.0 && otherMax <= boxMin + eps) {
                double gap = otherMax - boxMin;
                if (gap > offset) {
                    offset = Math.min(0.0, gap);
                }
            }
        }
        return offset;
    }

    /** Called when the entity lands after falling; living entities take damage from it. */
    protected void causeFallDamage(float distance) {
    }

    // ---- ticking ----

    public void tick() {
        this.baseTick();
    }

    public void baseTick() {
        if (this.isPassenger() && this.getVehicle().isRemoved()) {
            this.stopRiding();
        }
        this.xOld = this.getX();
        this.yOld = this.getY();
        this.zOld = this.getZ();
        this.xo = this.getX();
        this.yo = this.getY();
        this.zo = this.getZ();
        this.xRotO = this.getXRot();
        this.yRotO = this.getYRot();
        this.walkDistO = this.walkDist;
        this.updateInWaterStateAndDoFluidPushing();
        this.updateLavaState();
        if (this.invulnerableTime > 0) {
            this.invulnerableTime--;
        }
        if (!this.level.isClientSide && this.remainingFireTicks > 0) {
            // A fire-immune entity loses all fire at once here; in the game its fire burns down
            // four ticks per tick.
            if (this.fireImmune() || this.isInWaterOrRain()) {
                this.remainingFireTicks = 0;
            } else {
                if (this.remainingFireTicks % 20 == 0 && !this.isInLava()) {
                    this.hurt(this.damageSources().onFire(), 1.0F);
                }
                this.remainingFireTicks--;
            }
        }
        // Fall distance is kept in lava; the game halves it each tick while the entity is in lava.
        if (this.isInLava() && !this.fireImmune()) {
            this.lavaHurt();
        }
        if (!this.level.isClientSide) {
            this.setSharedFlag(FLAG_ONFIRE, this.remainingFireTicks > 0);
        }
        if (this.getY() < this.level.getMinBuildHeight() - 64) {
            this.onBelowWorld();
        }
        this.firstTick = false;
        this.tickCount++;
    }

    protected void onBelowWorld() {
        this.discard();
    }

    public void rideTick() {
        this.setDeltaMovement(Vec3.ZERO);
        this.tick();
        if (this.isPassenger()) {
            this.getVehicle().positionRider(this);
        }
    }

    // ---- fluids and fire ----

    protected boolean updateInWaterStateAndDoFluidPushing() {
        // Records contact only; in the game flowing water and lava also push the entity along
        // their flow.
        this.wasTouchingWater = this.isTouchingFluid(true);
        if (this.wasTouchingWater) {
            this.fallDistance = 0.0F;
            this.clearFire();
        }
        this.wasEyeInWater = this.isEyeInFluid(true);
        return this.wasTouchingWater;
    }

    private void updateLavaState() {
        this.wasTouchingLava = this.isTouchingFluid(false);
    }

    private boolean isTouchingFluid(boolean water) {
        AABB box = this.getBoundingBox().deflate(0.001);
        int minX = Mth.floor(box.minX);
        int maxX = Mth.ceil(box.maxX);
        int minY = Mth.floor(box.minY);
        int maxY = Mth.ceil(box.maxY);
        int minZ = Mth.floor(box.minZ);
        int maxZ = Mth.ceil(box.maxZ);
        for (int x = minX; x < maxX; x++) {
            for (int y = minY; y < maxY; y++) {
                for (int z = minZ; z < maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    FluidState fluid = this.level.getFluidState(pos);
                    if (fluid.isEmpty() || !fluid.is(water ? FluidTags.WATER : FluidTags.LAVA)) {
                        continue;
                    }
                    double top = y + fluid.getHeight(this.level, pos);
                    if (top >= box.minY) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isEyeInFluid(boolean water) {
        double eyeY = this.getEyeY() - 0.11111111;
        BlockPos pos = BlockPos.containing(this.getX(), eyeY, this.getZ());
        FluidState fluid = this.level.getFluidState(pos);
        if (fluid.isEmpty() || !fluid.is(water ? FluidTags.WATER : FluidTags.LAVA)) {
            return false;
        }
        return eyeY < pos.getY() + fluid.getHeight(this.level, pos);
    }

    public boolean isInWater() {
        return this.wasTouchingWater;
    }

    public boolean isInWaterOrBubble() {
        // Bubble columns do not count here as they do in the game.
        return this.wasTouchingWater;
    }

    public boolean isInWaterOrRain() {
        // Rain does not count here; the game also counts rain falling on the entity's position.
        return this.wasTouchingWater;
    }

    public boolean isUnderWater() {
        // Eye in water alone is enough here; the game also requires the body to be touching water.
        return this.wasEyeInWater;
    }

    public boolean isInLava() {
        return this.wasTouchingLava;
    }

    public void lavaHurt() {
        if (!this.fireImmune()) {
            // No burn sound plays on a hit here, unlike the game.
            this.igniteForSeconds(15.0F);
            this.hurt(this.damageSources().lava(), 4.0F);
        }
    }

    public boolean fireImmune() {
        return this.type.fireImmune();
    }

    public boolean isOnFire() {
        boolean client = this.level != null && this.level.isClientSide;
        return !this.fireImmune() && (this.remainingFireTicks > 0 || client && this.getSharedFlag(FLAG_ONFIRE));
    }

    public void igniteForSeconds(float seconds) {
        this.igniteForTicks(Mth.floor(seconds * 20.0F));
    }

    public void igniteForTicks(int ticks) {
        if (this.remainingFireTicks < ticks) {
            this.remainingFireTicks = ticks;
        }
    }

    public void clearFire() {
        this.remainingFireTicks = 0;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public int getAirSupply() {
        return this.entityData.get(DATA_AIR_SUPPLY_ID);
    }

    public void setAirSupply(int air) {
        this.entityData.set(DATA_AIR_SUPPLY_ID, air);
    }

    // ---- shared flags ----

    protected boolean getSharedFlag(int flag) {
        return (this.entityData.get(DATA_SHARED_FLAGS_ID) & 1 << flag) != 0;
    }

    protected void setSharedFlag(int flag, boolean set) {
        byte flags = this.entityData.get(DATA_SHARED_FLAGS_ID);
        this.entityData.set(DATA_SHARED_FLAGS_ID, (byte) (set ? flags | 1 << flag : flags & ~(1 << flag)));
    }

    public boolean isShiftKeyDown() {
        return this.getSharedFlag(FLAG_SHIFT_KEY_DOWN);
    }

    public void setShiftKeyDown(boolean down) {
        this.setSharedFlag(FLAG_SHIFT_KEY_DOWN, down);
    }

    public boolean isSprinting() {
        return this.getSharedFlag(FLAG_SPRINTING);
    }

    public void setSprinting(boolean sprinting) {
        this.setSharedFlag(FLAG_SPRINTING, sprinting);
    }

    public boolean isSwimming() {
        return this.getSharedFlag(FLAG_SWIMMING);
    }

    public void setSwimming(boolean swimming) {
        this.setSharedFlag(FLAG_SWIMMING, swimming);
    }

    public boolean isInvisible() {
        return this.getSharedFlag(FLAG_INVISIBLE);
    }

    public void setInvisible(boolean invisible) {
        this.setSharedFlag(FLAG_INVISIBLE, invisible);
    }

    public boolean isFallFlying() {
        return this.getSharedFlag(FLAG_FALL_FLYING);
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isSilent() {
        return this.silent;
    }

    // ---- life ----

    public boolean isAlive() {
        return !this.isRemoved();
    }

    public final boolean isRemoved() {
        return this.removalReason != null;
    }

    public void remove(RemovalReason reason) {
        this.setRemoved(reason);
    }

    protected void setRemoved(RemovalReason reason) {
        if (this.removalReason == null) {
            this.removalReason = reason;
        }
        // Unlike the game, no level callback is told of the removal, and riding stops by the
        // reason passed in rather than the first reason kept.
        if (reason.shouldDestroy()) {
            this.stopRiding();
        }
        for (Entity passenger : this.getPassengers()) {
            passenger.stopRiding();
        }
    }

    public void discard() {
        this.remove(RemovalReason.DISCARDED);
    }

    public boolean hurt(DamageSource source, float amount) {
        if (this.isInvulnerableTo(source)) {
            return false;
        }
        this.markHurt();
        return false;
    }

    public boolean isInvulnerableTo(DamageSource source) {
        return this.isRemoved()
                || this.invulnerable && !source.bypassesInvulnerability() && !source.isCreativePlayer()
                || source.isFire() && this.fireImmune();
    }

    public boolean isInvulnerable() {
        return this.invulnerable;
    }

    protected void markHurt() {
        this.hurtMarked = true;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean canBeHitByProjectile() {
        return this.isAlive() && this.isPickable();
    }

    public float getPickRadius() {
        return 0.0F;
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public InteractionResult interactAt(Player player, Vec3 location, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean skipAttackInteraction(Entity attacker) {
        return false;
    }

    /** Client only in the game (distance culling); the stand-in draws every entity in range. */
    public boolean shouldRender(double x, double y, double z) {
        return true;
    }

    /** The game keeps a base position for compact movement packets; the stand-in syncs exact positions, so nothing to do. */
    public void syncPacketPositionCodec(double x, double y, double z) {
    }

    // ---- names ----

    public Component getName() {
        Component custom = this.getCustomName();
        return custom != null ? custom : this.getTypeName();
    }

    protected Component getTypeName() {
        return this.type.getDescription();
    }

    public Component getDisplayName() {
        return this.getName();
    }

    @Nullable
    public Component getCustomName() {
        return this.customName;
    }

    @Override
    public String toString() {
        // Default-locale formatting, so decimals may print with a comma; the game formats with
        // Locale.ROOT and adds the level and removal reason.
        return this.getClass().getSimpleName() + "[" + this.getName().getString() + "/" + this.id + ", x=" + String.format("%.2f", this.getX())
                + ", y=" + String.format("%.2f", this.getY()) + ", z=" + String.format("%.2f", this.getZ()) + "]";
    }

    // ---- sounds, drops ----

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!this.isSilent()) {
            this.level.playSound(null, this.getX(), this.getY(), this.getZ(), sound, this.getSoundSource(), volume, pitch);
        }
    }

    /**
     * Empty here, so nothing sounds unless a subclass overrides it; the game plays the step sound
     * of the block's sound type.
     */
    protected void playStepSound(BlockPos pos, BlockState state) {
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) {
        return this.spawnAtLocation(stack, 0.0F);
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || this.level.isClientSide) {
            return null;
        }
        ItemEntity drop = new ItemEntity(this.level, this.getX(), this.getY() + yOffset, this.getZ(), stack);
        drop.setDefaultPickUpDelay();
        this.level.addFreshEntity(drop);
        return drop;
    }

    // ---- passengers ----

    public boolean startRiding(Entity vehicle) {
        return this.startRiding(vehicle, false);
    }

    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this) {
            return false;
        }
        for (Entity v = vehicle; v != null; v = v.vehicle) {
            if (v == this) {
                return false;
            }
        }
        if (!force && (!this.canRide(vehicle) || !vehicle.canAddPassenger(this))) {
            return false;
        }
        if (this.isPassenger()) {
            this.stopRiding();
        }
        this.setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        vehicle.positionRider(this);
        return true;
    }

    protected boolean canRide(Entity vehicle) {
        // No boarding cooldown here; the game also refuses for 60 ticks after the entity leaves a
        // vehicle.
        return !this.isShiftKeyDown();
    }

    protected boolean canAddPassenger(Entity passenger) {
        return this.passengers.isEmpty();
    }

    protected void addPassenger(Entity passenger) {
        if (passenger.getVehicle() != this) {
            throw new IllegalStateException("Use x.startRiding(y), not y.addPassenger(x)");
        }
        // Always appends; on the server the game puts a player in front when the first passenger
        // is not a player.
        this.passengers.add(passenger);
    }

    protected void removePassenger(Entity passenger) {
        if (passenger.getVehicle() == this) {
            throw new IllegalStateException("Use x.stopRiding(y), not y.removePassenger(x)");
        }
        this.passengers.remove(passenger);
    }

    public void removeVehicle() {
        if (this.vehicle != null) {
            Entity old = this.vehicle;
            this.vehicle = null;
            old.removePassenger(this);
        }
    }

    public void stopRiding() {
        Entity old = this.vehicle;
        this.removeVehicle();
        if (old != null && old != this.vehicle) {
            // Every entity is moved to the dismount spot here; the game's base version only
            // detaches, and living entities are moved on the server side.
            Vec3 exit = old.getDismountLocationForPassenger(this);
            this.moveTo(exit.x, exit.y, exit.z);
        }
    }

    public Vec3 getDismountLocationForPassenger(Entity passenger) {
        return new Vec3(this.getX(), this.getBoundingBox().maxY, this.getZ());
    }

    public void ejectPassengers() {
        for (int i = this.passengers.size() - 1; i >= 0; i--) {
            this.passengers.get(i).stopRiding();
        }
    }

    public List<Entity> getPassengers() {
        return List.copyOf(this.passengers);
    }

    @Nullable
    public Entity getFirstPassenger() {
        return this.passengers.isEmpty() ? null : this.passengers.get(0);
    }

    public boolean hasPassenger(Entity entity) {
        return this.passengers.contains(entity);
    }

    public boolean isVehicle() {
        return !this.passengers.isEmpty();
    }

    public boolean isPassenger() {
        return this.vehicle != null;
    }

    @Nullable
    public Entity getVehicle() {
        return this.vehicle;
    }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.vehicle != null) {
            root = root.vehicle;
        }
        return root;
    }

    public boolean isPassengerOfSameVehicle(Entity other) {
        return this.getRootVehicle() == other.getRootVehicle();
    }

    @Nullable
    public LivingEntity getControllingPassenger() {
        return null;
    }

    /** True on the side that moves this entity: the server unless a player on this side controls it. */
    public boolean isControlledByLocalInstance() {
        LivingEntity controller = this.getControllingPassenger();
        if (controller instanceof Player player) {
            return player.isLocalPlayer();
        }
        return this.isEffectiveAi();
    }

    public boolean isEffectiveAi() {
        return !this.level.isClientSide;
    }

    public void positionRider(Entity passenger) {
        if (this.hasPassenger(passenger)) {
            Vec3 attach = this.getPassengerRidingPosition(passenger);
            // Passenger feet go straight to the attachment point; the game also subtracts the
            // passenger's own vehicle attachment offset.
            passenger.setPos(attach.x, attach.y, attach.z);
        }
    }

    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return this.position().add(this.getPassengerAttachmentPoint(passenger, this.dimensions, 1.0F));
    }

    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        return new Vec3(0.0, dimensions.height(), 0.0);
    }

    // ---- saving ----

    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", newDoubleList(this.getX(), this.getY(), this.getZ()));
        Vec3 motion = this.getDeltaMovement();
        tag.put("Motion", newDoubleList(motion.x, motion.y, motion.z));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(this.getYRot()));
        rotation.add(FloatTag.valueOf(this.getXRot()));
        tag.put("Rotation", rotation);
        tag.putFloat("FallDistance", this.fallDistance);
        tag.putInt("Fire", this.remainingFireTicks);
        tag.putInt("Air", this.getAirSupply());
        tag.putBoolean("OnGround", this.onGround);
        tag.putBoolean("Invulnerable", this.invulnerable);
        tag.putUUID("UUID", this.getUUID());
        if (this.customName != null) {
            // Saved as plain text and read back as a literal, so styling and translation keys are
            // lost; the game stores the name as component JSON.
            tag.putString("CustomName", this.customName.getString());
        }
        if (this.isNoGravity()) {
            tag.putBoolean("NoGravity", true);
        }
        this.addAdditionalSaveData(tag);
        if (this.isVehicle()) {
            ListTag riders = new ListTag();
            // Every passenger is written, players included; the game skips passengers that are
            // removed or whose type cannot be saved, such as players.
            for (Entity passenger : this.passengers) {
                CompoundTag riderTag = new CompoundTag();
                riderTag.putString("id", EntityType.getKey(passenger.type).toString());
                passenger.saveWithoutId(riderTag);
                riders.add(riderTag);
            }
            tag.put("Passengers", riders);
        }
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", 6);
        ListTag motion = tag.getList("Motion", 6);
        ListTag rotation = tag.getList("Rotation", 5);
        if (motion.size() == 3) {
            // Motion is taken as stored; the game zeroes any component whose size exceeds 10.
            this.setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        }
        // A list of the wrong length leaves the old value; the game reads missing entries as zero,
        // clamps the position to the world's coordinate limits and throws on non-finite values.
        if (pos.size() == 3) {
            this.setPosRaw(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
            this.xo = this.getX();
            this.yo = this.getY();
            this.zo = this.getZ();
            this.xOld = this.getX();
            this.yOld = this.getY();
            this.zOld = this.getZ();
        }
        if (rotation.size() == 2) {
            this.setYRot(rotation.getFloat(0));
            this.setXRot(rotation.getFloat(1));
            this.yRotO = this.getYRot();
            this.xRotO = this.getXRot();
            this.setYHeadRot(this.getYRot());
            this.setYBodyRot(this.getYRot());
        }
        this.fallDistance = tag.getFloat("FallDistance");
        this.remainingFireTicks = tag.getInt("Fire");
        if (tag.contains("Air")) {
            this.setAirSupply(tag.getInt("Air"));
        }
        this.onGround = tag.getBoolean("OnGround");
        this.invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) {
            this.uuid = tag.getUUID("UUID");
        }
        if (tag.contains("CustomName")) {
            this.customName = Component.literal(tag.getString("CustomName"));
        }
        this.setNoGravity(tag.getBoolean("NoGravity"));
        this.setBoundingBox(this.makeBoundingBox());
        this.readAdditionalSaveData(tag);
    }

    private static ListTag newDoubleList(double... values) {
        ListTag list = new ListTag();
        for (double value : values) {
            list.add(DoubleTag.valueOf(value));
        }
        return list;
    }

    /**
     * Three of the game's reasons; it also has UNLOADED_TO_CHUNK and CHANGED_DIMENSION, and each
     * reason there also says whether the entity is saved.
     */
    public enum RemovalReason {
        KILLED(true),
        DISCARDED(true),
        UNLOADED_WITH_PLAYER(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() {
            return this.destroy;
        }
    }
}
